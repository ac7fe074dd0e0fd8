// Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer (the library is not served
// by any registry here): the colour and line width of one series' line.
package org.achartengine.renderer;

public class XYSeriesRenderer {
    /**
     * Colour and width start at 0, not at the library's blue and width 1.
     */
    private volatile int color;
    private volatile float lineWidth;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }
}
