// Stand-in for AChartEngine's org.achartengine.GraphicalView (the library is not served by any
// registry here): a plain line chart. It fills the margins and background colours, draws a grid,
// the axes and the titles, and each series as a polyline in its renderer's colour and width. The x
// range is the renderer's where set (not ±Double.MAX_VALUE), else the data's; the y range likewise.
// A one-finger drag pans the x range when x panning is enabled and tells the pan listeners; there
// is no zoom gesture, so zoom listeners are never told. getCurrentSeriesAndPoint reports the point
// nearest the last touch when it lies within a finger's reach of it.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.SeriesSelection;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike the library's view, it draws no axis labels, tick values or legend, and it ignores the
 * renderer's click and zoom settings.
 */
public class GraphicalView extends View {
    private static final int GRID_LINES = 5;

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final List<PanListener> panListeners = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private boolean touched;
    private float touchX;
    private float touchY;
    private float lastDragX;

    public GraphicalView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /** Redraws the chart; safe from any thread. */
    public void repaint() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * The listener is dropped, so zoomApplied and zoomReset are never called, whereas the library
     * calls them when the chart zooms.
     */
    public void addZoomListener(ZoomListener listener, boolean onButtons, boolean onPinch) {
    }

    public void addPanListener(PanListener listener) {
        panListeners.add(listener);
    }

    /** A selection when a point lies near the last touch, else null. */
    public SeriesSelection getCurrentSeriesAndPoint() {
        if (!touched) {
            return null;
        }
        RectF plot = plotArea();
        double[] xr = xRange();
        double[] yr = yRange();
        float reach = 24 * getResources().getDisplayMetrics().density;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            int count = series.getItemCount();
            for (int i = 0; i < count; i++) {
                double x = series.getX(i);
                double y = series.getY(i);
                double dx = toPixelX(x, xr, plot) - touchX;
                double dy = toPixelY(y, yr, plot) - touchY;
                if (dx * dx + dy * dy <= reach * reach) {
                    // The selection carries nothing, unlike the library's, which holds the series
                    // index, point index and values. It is the first point within reach in series
                    // order.
                    return new SeriesSelection();
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The View's own handling stays on, so the fragments' long-click listeners still fire.
        super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = true;
                touchX = event.getX();
                touchY = event.getY();
                lastDragX = touchX;
                break;
            case MotionEvent.ACTION_MOVE:
                touchX = event.getX();
                touchY = event.getY();
                float dragged = touchX - lastDragX;
                lastDragX = touchX;
                RectF plot = plotArea();
                // Only the x range moves; the library also pans y when y panning is on and stops
                // at any pan limits that are set.
                if (renderer.isPanXEnabled() && dragged != 0 && plot.width() > 0) {
                    double[] xr = xRange();
                    double shift = dragged * (xr[1] - xr[0]) / plot.width();
                    renderer.setXAxisMin(xr[0] - shift);
                    renderer.setXAxisMax(xr[1] - shift);
                    for (PanListener listener : panListeners) {
                        listener.panApplied();
                    }
                    invalidate();
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        RectF plot = plotArea();

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getMarginsColor());
        canvas.drawRect(0, 0, w, h, paint);
        if (renderer.isApplyBackgroundColor()) {
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(plot, paint);
        }

        // Grid and axes.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1f);
        if (renderer.isShowGrid()) {
            paint.setColor(renderer.getAxesColor());
            paint.setAlpha(60);
            for (int i = 1; i < GRID_LINES; i++) {
                float gx = plot.left + plot.width() * i / GRID_LINES;
                float gy = plot.top + plot.height() * i / GRID_LINES;
                canvas.drawLine(gx, plot.top, gx, plot.bottom, paint);
                canvas.drawLine(plot.left, gy, plot.right, gy, paint);
            }
        }
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(plot.left, plot.top, plot.left, plot.bottom, paint);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);

        drawTitles(canvas, plot, w);

        // Series, clipped to the plot area.
        double[] xr = xRange();
        double[] yr = yRange();
        canvas.save();
        canvas.clipRect(plot);
        paint.setStyle(Paint.Style.STROKE);
        int renderers = renderer.getSeriesRendererCount();
        for (int s = 0; s < dataset.getSeriesCount() && s < renderers; s++) {
            XYSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            paint.setColor(seriesRenderer.getColor());
            paint.setStrokeWidth(seriesRenderer.getLineWidth());
            drawSeries(canvas, dataset.getSeriesAt(s), xr, yr, plot);
        }
        canvas.restore();
    }

    private void drawSeries(Canvas canvas, XYSeries series, double[] xr, double[] yr, RectF plot) {
        path.reset();
        boolean penDown = false;
        int count = series.getItemCount();
        for (int i = 0; i < count; i++) {
            double x = series.getX(i);
            // Skips points whose segments on both sides lie wholly outside the x range.
            boolean prevIn = i > 0 && series.getX(i - 1) >= xr[0] && series.getX(i - 1) <= xr[1];
            boolean nextIn = i + 1 < count && series.getX(i + 1) >= xr[0]
                    && series.getX(i + 1) <= xr[1];
            boolean in = x >= xr[0] && x <= xr[1];
            if (!in && !prevIn && !nextIn) {
                penDown = false;
                continue;
            }
            float px = toPixelX(x, xr, plot);
            float py = toPixelY(series.getY(i), yr, plot);
            if (penDown) {
                path.lineTo(px, py);
            } else {
                path.moveTo(px, py);
                penDown = true;
            }
        }
        canvas.drawPath(path, paint);
    }

    private void drawTitles(Canvas canvas, RectF plot, int w) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(renderer.getAxesColor());
        paint.setTextAlign(Paint.Align.CENTER);
        String chartTitle = renderer.getChartTitle();
        if (chartTitle != null && !chartTitle.isEmpty()) {
            paint.setTextSize(renderer.getChartTitleTextSize());
            canvas.drawText(chartTitle, w / 2f, Math.max(plot.top - 4, paint.getTextSize()), paint);
        }
        paint.setTextSize(renderer.getAxisTitleTextSize());
        String xTitle = renderer.getXTitle();
        if (xTitle != null && !xTitle.isEmpty()) {
            canvas.drawText(xTitle, plot.centerX(), getHeight() - 4, paint);
        }
        String yTitle = renderer.getYTitle();
        if (yTitle != null && !yTitle.isEmpty()) {
            canvas.save();
            canvas.rotate(-90, paint.getTextSize(), plot.centerY());
            canvas.drawText(yTitle, paint.getTextSize(), plot.centerY(), paint);
            canvas.restore();
        }
    }

    /** The plot area inside the renderer's margins (top, left, bottom, right). */
    private RectF plotArea() {
        int[] m = renderer.getMargins();
        float r = Math.max(m[1], getWidth() - m[3]);
        float b = Math.max(m[0], getHeight() - m[2]);
        return new RectF(m[1], m[0], r, b);
    }

    private double[] xRange() {
        double[] data = dataBounds();
        return range(renderer.getXAxisMin(), renderer.getXAxisMax(), data[0], data[1], 0);
    }

    private double[] yRange() {
        double[] data = dataBounds();
        return range(renderer.getYAxisMin(), renderer.getYAxisMax(), data[2], data[3], 0.05);
    }

    /** Min x, max x, min y and max y over the series that have points (unset without any). */
    private double[] dataBounds() {
        double[] bounds = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            if (series.getItemCount() > 0) {
                bounds[0] = Math.min(bounds[0], series.getMinX());
                bounds[1] = Math.max(bounds[1], series.getMaxX());
                bounds[2] = Math.min(bounds[2], series.getMinY());
                bounds[3] = Math.max(bounds[3], series.getMaxY());
            }
        }
        return bounds;
    }

    /**
     * The renderer's bound where set, else the data's (padded by the given fraction); a usable
     * non-empty range in any case.
     */
    private static double[] range(double min, double max, double dataMin, double dataMax,
            double pad) {
        if (isSet(dataMin) && isSet(dataMax) && pad > 0) {
            double extra = (dataMax - dataMin) * pad;
            dataMin -= extra;
            dataMax += extra;
        }
        double lo = isSet(min) ? min : dataMin;
        double hi = isSet(max) ? max : dataMax;
        if (!isSet(lo) || !isSet(hi)) {
            lo = 0;
            hi = 1;
        }
        if (hi < lo) {
            double t = lo;
            lo = hi;
            hi = t;
        }
        if (hi == lo) {
            lo -= 0.5;
            hi += 0.5;
        }
        return new double[] {lo, hi};
    }

    private static boolean isSet(double v) {
        return v != Double.MAX_VALUE && v != -Double.MAX_VALUE && !Double.isNaN(v)
                && !Double.isInfinite(v);
    }

    private static float toPixelX(double x, double[] xr, RectF plot) {
        return (float) (plot.left + (x - xr[0]) / (xr[1] - xr[0]) * plot.width());
    }

    private static float toPixelY(double y, double[] yr, RectF plot) {
        return (float) (plot.bottom - (y - yr[0]) / (yr[1] - yr[0]) * plot.height());
    }
}
