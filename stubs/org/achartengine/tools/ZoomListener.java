// Stand-in for AChartEngine's org.achartengine.tools.ZoomListener (the library is not served by any
// registry here). GraphicalView keeps these listeners; the stand-in has no zoom gesture of its own.
package org.achartengine.tools;

public interface ZoomListener {
    void zoomApplied(ZoomEvent e);

    void zoomReset();
}
