// Stand-in for AChartEngine's org.achartengine.tools.ZoomEvent (the library is not served by any
// registry here): says whether a zoom went in or out.
package org.achartengine.tools;

public class ZoomEvent {
    private final boolean zoomIn;

    public ZoomEvent(boolean zoomIn) {
        this.zoomIn = zoomIn;
    }

    public boolean isZoomIn() {
        return zoomIn;
    }
}
