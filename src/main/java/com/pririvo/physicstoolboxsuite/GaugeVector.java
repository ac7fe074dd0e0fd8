package com.pririvo.physicstoolboxsuite;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A view for drawing an acceleration vector in a Cartesian plane
 */
public final class GaugeVector extends View {

    /**
     * Tag for the log messages below.
     */
    private static final String TAG = GaugeVector.class.getSimpleName();

    /**
     * Holds the axes drawn once per size change. It stays null until the first onSizeChanged, and
     * until then onDraw only logs a warning.
     */
    private Bitmap backgroundBitmap;
    // Paint to draw the lines
    private Paint axisPaint, vectorPaint, verticalPaint, horizontalPaint;
    // Paint to draw the anti aliased backgroundBitmap
    private Paint bitmapPaint;
    // The bounds of the view
    private RectF bounds;
    // Current acceleration
    private float accelX, accelY;

    /**
     * Used only when the parent gives no bound (UNSPECIFIED) for a dimension.
     */
    private int getPreferredSize() {
        return 300;
    }

    /**
     * Figure out an appropriated size based on the
     * current measurement mode
     *
     * @param mode The measure mode
     * @param size The measured size
     * @return The appropriate size to use
     */
    private int resolveDimension(int mode, int size) {
        // Only UNSPECIFIED reaches the fallback; AT_MOST and EXACTLY both take the parent's size
        // as-is.
        if (mode != MeasureSpec.AT_MOST && mode != MeasureSpec.EXACTLY) {
            // No value specified: use the preferred size
            return getPreferredSize();
        }
        // If -wrap_content- is used, we choose to use the specified
        // size. The same goes if -match_parent- or an exact value
        // is used
        return size;
    }

    /**
     * Draw the axis background
     *
     * @param canvas The canvas to draw on
     */
    private void drawGrid(Canvas canvas) {
        // The axes of the Cartesian plane
        canvas.drawLine(bounds.centerX(), bounds.top, bounds.centerX(), bounds.bottom, axisPaint);
        canvas.drawLine(bounds.left, bounds.centerY(), bounds.right, bounds.centerY(), axisPaint);
        // draw the arrowheads at the ends of the axes
        Path verticalArrowHead = new Path();
        // Coordinates are fractions of the view width, because the canvas is scaled by getWidth().
        // This is an arrowhead at the top of the vertical axis: two strokes 0.05 long, started
        // 0.002 apart so they cross at the tip.
        verticalArrowHead.setFillType(Path.FillType.EVEN_ODD);
        verticalArrowHead.moveTo(bounds.centerX() - .002f, bounds.top);
        verticalArrowHead.lineTo(bounds.centerX() + .05f, bounds.top + .05f);
        verticalArrowHead.moveTo(bounds.centerX() + .002f, bounds.top);
        verticalArrowHead.lineTo(bounds.centerX() - .05f, bounds.top + .05f);
        canvas.drawPath(verticalArrowHead, axisPaint);
        Path horizontalArrowHead = new Path();
        horizontalArrowHead.setFillType(Path.FillType.EVEN_ODD);
        // The same arrowhead, turned to point right at the end of the horizontal axis.
        horizontalArrowHead.moveTo(bounds.right, bounds.centerY() + .002f);
        horizontalArrowHead.lineTo(bounds.right - .05f, bounds.centerY() - .05f);
        horizontalArrowHead.moveTo(bounds.right, bounds.centerY() - .002f);
        horizontalArrowHead.lineTo(bounds.right - .05f, bounds.centerY() + .05f);
        canvas.drawPath(horizontalArrowHead, axisPaint);
    }

    /**
     * Draw the vector components
     */
    private void drawComponents(Canvas canvas) {
        // Vertical Component
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX(), bounds.centerY() + accelY, verticalPaint);
        // Horizontal Component
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX() - accelX, bounds.centerY(), horizontalPaint);
    }

    /**
     * Draw the background
     */
    private void drawBackground(Canvas canvas) {
        if (backgroundBitmap == null) {
            Log.w(TAG, "Background not created");
        } else {
            // Drawn before onDraw scales the canvas, so the bitmap maps 1:1 onto view pixels.
            canvas.drawBitmap(backgroundBitmap, 0, 0, bitmapPaint);
        }
    }

    /**
     * Draw the vector
     *
     * @param canvas The canvas to draw on
     */
    private void drawVector(Canvas canvas) {
        //Vector
        canvas.drawLine(bounds.centerX(), bounds.centerY(), bounds.centerX() - accelX, bounds.centerY() + accelY, vectorPaint);
        //Tip of the vector
        float magnitude = (float) Math.sqrt(Math.pow(accelX, 2) + Math.pow(accelY, 2));
        // The arrowhead arms are 0.125 × magnitude long, e.g. 0.05 at magnitude 0.4. Magnitude is
        // at most about 0.566 after clamping.
        float vectorLong = magnitude * 2.5f;
        double angle = Math.toDegrees(Math.atan2(accelY, accelX));
        // Rotates about the vector tip. The unrotated head points up, and adding 450 (90 + 360)
        // keeps the dividend positive, so % gives 0..360. Example: accelX 0.4, accelY 0 gives
        // angle 0 and rotation -90, so the head points left. The rotation is not undone here;
        // onDraw's restore undoes it.
        canvas.rotate((float) -((angle + 450) % 360), bounds.centerX() - accelX, bounds.centerY() + accelY);
        canvas.drawLine(bounds.centerX() - accelX + .002f, bounds.centerY() + accelY, bounds.centerX() - accelX - vectorLong * .05f, bounds.centerY() + accelY + vectorLong * .05f, vectorPaint);
        canvas.drawLine(bounds.centerX() - accelX - .002f, bounds.centerY() + accelY, bounds.centerX() - accelX + vectorLong * .05f, bounds.centerY() + accelY + vectorLong * .05f, vectorPaint);
    }

    /**
     * Constructor
     *
     * @param context The context
     * @param attrs   The attributes
     */
    public GaugeVector(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialize the object
     */
    private void init() {
        initPaints();
    }

    /**
     * Initialize the paints
     */
    private void initPaints() {
        // The bounds of the cartesian plane
        bounds = new RectF(.1f, .1f, .9f, .9f);

        // Stroke 0.01 is 1% of the view width, e.g. 3 px at the 300 px preferred size.
        axisPaint = new Paint();
        axisPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        axisPaint.setStrokeWidth(0.01f);
        axisPaint.setColor(Color.WHITE);
        axisPaint.setStyle(Paint.Style.STROKE);

        vectorPaint = new Paint();
        vectorPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        vectorPaint.setStrokeWidth(0.01f);
        vectorPaint.setColor(Color.rgb(76, 175, 80));
        vectorPaint.setStyle(Paint.Style.STROKE);

        verticalPaint = new Paint();
        verticalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        verticalPaint.setStrokeWidth(.01f);
        verticalPaint.setColor(Color.rgb(211, 47, 47));
        verticalPaint.setStyle(Paint.Style.STROKE);

        horizontalPaint = new Paint();
        horizontalPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        horizontalPaint.setStrokeWidth(.01f);
        horizontalPaint.setColor(Color.rgb(79, 195, 247));
        horizontalPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        bitmapPaint.setFilterBitmap(true);
    }

    /**
     * Redraw the background of the meter
     */
    private void redrawBackground() {
        // Frees the previous pixel buffer before it is replaced at the new size.
        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
        }

        // Needs a positive width and height; createBitmap throws otherwise.
        backgroundBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas backgroundCanvas = new Canvas(backgroundBitmap);
        // The width scales both axes. onMeasure keeps the view square, so 1.0 is also the full
        // height.
        float scale = (float) getWidth();
        backgroundCanvas.scale(scale, scale);
        drawGrid(backgroundCanvas);
    }

    /*
     * Setters
     */

    /**
     * Set the Acceleration
     *
     * @param x The acceleration along the X-axis
     * @param y The acceleration along the Y-axis
     */
    public void setAcceleration(final float x, final float y) {
        // Each component is clamped to ±g, then mapped to ±0.4. With the plane centred at 0.5, a
        // full g reaches the 0.1/0.9 bounds. Example: x = 4.903 gives 0.2, which is 60 px on a 300
        // px view.
        accelX = x > SensorManager.GRAVITY_EARTH ? SensorManager.GRAVITY_EARTH : x;
        accelX = accelX < -SensorManager.GRAVITY_EARTH ? -SensorManager.GRAVITY_EARTH : accelX;
        accelX = accelX / SensorManager.GRAVITY_EARTH * .4f;
        accelY = y > SensorManager.GRAVITY_EARTH ? SensorManager.GRAVITY_EARTH : y;
        accelY = accelY < -SensorManager.GRAVITY_EARTH ? -SensorManager.GRAVITY_EARTH : accelY;
        accelY = accelY / SensorManager.GRAVITY_EARTH * .4f;
        // Schedules onDraw with the new values.
        invalidate();
    }

    /*
     * Events
     */

    @SuppressLint("WrongConstant")
    @Override
    protected void onDraw(final Canvas canvas) {
        drawBackground(canvas);
        float scale = (float) getWidth();
        // Save/restore undoes both this scale and the rotation left by drawVector.
        canvas.save();
        canvas.scale(scale, scale);
        drawComponents(canvas);
        // Must come last before restore, because it leaves the canvas rotated.
        drawVector(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Resolve the width and height
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the smaller side so a square fits, e.g. 1080 wide by 600 tall gives 600x600.
        int size = Math.min(resolveDimension(widthMode, widthSize), resolveDimension(heightMode, heightSize));
        // Use the same value for width and height
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        Log.d(TAG, "Size changed to " + w + "x" + h);
        // Rebuilds the axes bitmap to match the new pixel size.
        redrawBackground();
    }

}
