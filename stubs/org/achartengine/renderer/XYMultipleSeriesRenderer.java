// Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer (the library is not
// served by any registry here): the settings of one line chart and its per-series renderers.
// The axis bounds start unset, min at -Double.MAX_VALUE and max at +Double.MAX_VALUE; the chart then
// spans the data until a caller sets them (the callers set only the x bounds). Background tasks read and write the x bounds while the
// UI thread draws, so the settings are volatile.
package org.achartengine.renderer;

import android.graphics.Paint;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class XYMultipleSeriesRenderer {
    private final List<XYSeriesRenderer> seriesRenderers = new CopyOnWriteArrayList<>();

    private volatile double xAxisMin = -Double.MAX_VALUE;
    private volatile double xAxisMax = Double.MAX_VALUE;
    /**
     * The y bounds are fixed unset and have no setters, unlike the library, so y always spans the
     * data.
     */
    private final double yAxisMin = -Double.MAX_VALUE;
    private final double yAxisMax = Double.MAX_VALUE;

    /** Top, left, bottom, right, in pixels. */
    private volatile int[] margins;
    /**
     * Text sizes start at 0, not at the library's non-zero defaults.
     */
    private volatile float axisTitleTextSize;
    private volatile float chartTitleTextSize;
    private volatile float labelsTextSize;
    private volatile float legendTextSize;

    private volatile String chartTitle = "";
    private volatile String xTitle = "";
    private volatile String yTitle = "";

    private volatile boolean applyBackgroundColor;
    /**
     * Colours start at 0, which is transparent, unlike the library's defaults such as light grey
     * axes.
     */
    private volatile int backgroundColor;
    private volatile int marginsColor;
    private volatile int axesColor;
    private volatile boolean showGrid;

    /**
     * Panning starts off here, whereas the library starts with it on.
     */
    private volatile boolean panXEnabled;
    private volatile boolean clickEnabled;
    private volatile boolean externalZoomEnabled;

    // Series renderers, matched to the dataset's series by index.

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public XYSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    // Axis bounds.

    public double getXAxisMin() {
        return xAxisMin;
    }

    public void setXAxisMin(double min) {
        xAxisMin = min;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public void setXAxisMax(double max) {
        xAxisMax = max;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    // Layout and text sizes.

    public int[] getMargins() {
        // This is null until setMargins is called, whereas the library's renderer starts with a
        // default four-value array.
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public void setAxisTitleTextSize(float size) {
        axisTitleTextSize = size;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public void setChartTitleTextSize(float size) {
        chartTitleTextSize = size;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float getLegendTextSize() {
        return legendTextSize;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    /** The stand-in draws no legend. */
    public void setFitLegend(boolean fit) {
    }

    /** The stand-in draws no y labels. */
    public void setYLabelsAlign(Paint.Align align) {
    }

    // Titles.

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String title) {
        chartTitle = title;
    }

    public String getXTitle() {
        return xTitle;
    }

    public void setXTitle(String title) {
        xTitle = title;
    }

    public String getYTitle() {
        return yTitle;
    }

    public void setYTitle(String title) {
        yTitle = title;
    }

    // Colours and grid.

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
    }

    // Interaction.

    public void setPanEnabled(boolean x, boolean y) {
        // The y flag is ignored, whereas the library keeps it and pans y.
        panXEnabled = x;
    }

    public boolean isPanXEnabled() {
        return panXEnabled;
    }

    /** The stand-in has no zoom. */
    public void setZoomEnabled(boolean x, boolean y) {
    }

    public boolean isClickEnabled() {
        return clickEnabled;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public boolean isExternalZoomEnabled() {
        return externalZoomEnabled;
    }

    public void setExternalZoomEnabled(boolean enabled) {
        externalZoomEnabled = enabled;
    }
}
