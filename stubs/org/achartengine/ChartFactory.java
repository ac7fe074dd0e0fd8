// Stand-in for AChartEngine's org.achartengine.ChartFactory (the library is not served by any
// registry here): builds the line-chart view the fragments put into their layouts.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public final class ChartFactory {
    private ChartFactory() {
    }

    public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        // Skips the library's check that both have equal series counts.
        return new GraphicalView(context, dataset, renderer);
    }
}
