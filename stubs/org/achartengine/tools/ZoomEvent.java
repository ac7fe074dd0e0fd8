// Stand-in for AChartEngine's org.achartengine.tools.ZoomEvent (the library is not served by any
// registry here): says whether a zoom went in or out. The stand-in's charts do not zoom, so none is made.
package org.achartengine.tools;

public class ZoomEvent {
    public boolean isZoomIn() {
        // Always false, whereas the library reports the zoom's direction.
        return false;
    }
}
