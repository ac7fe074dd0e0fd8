// Stand-in for AChartEngine's org.achartengine.model.SeriesSelection (the library is not served by
// any registry here): GraphicalView gives one when a point lies under the last touch.
package org.achartengine.model;

/**
 * Empty, unlike the library's, which carries series and point indices and values.
 */
public class SeriesSelection {
}
