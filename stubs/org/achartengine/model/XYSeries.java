// Stand-in for AChartEngine's org.achartengine.model.XYSeries (the library is not served by any
// registry here): a list of (x, y) points whose bounds are kept as points are added.
// Points are added on the UI thread while background tasks read getMaxX, so access is synchronized.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final List<double[]> points = new ArrayList<>();
    private double minX, maxX, minY, maxY;

    /**
     * The title is dropped, whereas the library keeps it for getTitle and the legend.
     */
    public XYSeries(String title) {
        resetBounds();
    }

    private void resetBounds() {
        // An empty series has "no" bounds: min at +MAX_VALUE, max at -MAX_VALUE.
        minX = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxY = -Double.MAX_VALUE;
    }

    public synchronized void add(double x, double y) {
        // Points stay in insertion order and repeated x values are kept, whereas the library
        // orders points by x and nudges a repeated x.
        points.add(new double[] {x, y});
        minX = Math.min(minX, x);
        maxX = Math.max(maxX, x);
        minY = Math.min(minY, y);
        maxY = Math.max(maxY, y);
    }

    public synchronized void clear() {
        points.clear();
        resetBounds();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getX(int index) {
        return points.get(index)[0];
    }

    public synchronized double getY(int index) {
        return points.get(index)[1];
    }

    public synchronized double getMinX() {
        return minX;
    }

    public synchronized double getMaxX() {
        return maxX;
    }

    public synchronized double getMinY() {
        return minY;
    }

    public synchronized double getMaxY() {
        return maxY;
    }
}
