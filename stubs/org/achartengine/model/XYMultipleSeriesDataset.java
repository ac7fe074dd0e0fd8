// Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset (the library is not
// served by any registry here): the ordered list of series one chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds and reads series only, with no removal as in the library.
 */
public class XYMultipleSeriesDataset {
    private final List<XYSeries> series = new ArrayList<>();

    public synchronized void addSeries(XYSeries s) {
        series.add(s);
    }

    public synchronized XYSeries getSeriesAt(int index) {
        return series.get(index);
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }
}
