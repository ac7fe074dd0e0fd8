// Stand-in for AChartEngine's org.achartengine.tools.PanListener (the library is not served by any
// registry here): told by GraphicalView after a drag has moved the chart's x range.
package org.achartengine.tools;

public interface PanListener {
    void panApplied();
}
