/*
 * Draws a level gauge from three stored angles. updateAngles saves them and invalidates, and
 * onDraw recomputes every shape from the view's current size and those angles. The rim, cross
 * hairs and centre ring are fixed. The bubble is placed by scaling roll and pitch against MAX_TILT
 * and clamping to a circle, and a tick on the rim is rotated by the azimuth. Paints are built once
 * in the constructor and reused on every draw.
 */
package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view for drawing a bubble level. The bubble moves away from the centre with the roll (along x)
 * and the pitch (along y), and a mark on the rim shows the azimuth.
 */
public final class LevelToolView extends View {

    /**
     * The tilt, in degrees, that puts the bubble against the rim. Larger tilts are clamped there.
     */
    private static final float MAX_TILT = 90f;

    // Paint to draw the rim, the centre ring and the cross hairs
    private Paint rimPaint, ringPaint, crossPaint;
    // Paint to draw the bubble
    private Paint bubblePaint;
    // Paint to draw the azimuth mark
    private Paint azimuthPaint;
    // Current angles, in degrees
    private float azimuth, pitch, roll;

    /**
     * Constructor
     *
     * @param context The context
     * @param attrs   The attributes
     */
    public LevelToolView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Initialize the paints
     */
    private void initPaints() {
        rimPaint = strokePaint(4f, Color.WHITE);
        ringPaint = strokePaint(2f, Color.rgb(76, 175, 80));
        crossPaint = strokePaint(1f, Color.GRAY);
        // Its stroke width is also the margin subtracted from the radius in onDraw, so changing it
        // resizes the whole gauge.
        azimuthPaint = strokePaint(6f, Color.rgb(211, 47, 47));

        // Filled rather than stroked, unlike the paints strokePaint builds.
        bubblePaint = new Paint();
        bubblePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        bubblePaint.setColor(Color.rgb(79, 195, 247));
        bubblePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * An anti-aliased paint that strokes lines of this width and colour
     */
    private static Paint strokePaint(float width, int color) {
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(width);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    /*
     * Setters
     */

    /**
     * Set the angles to show
     *
     * @param azimuth The azimuth in degrees, measured clockwise from the top of the view
     * @param pitch   The pitch in degrees; a positive pitch moves the bubble down
     * @param roll    The roll in degrees; a positive roll moves the bubble right
     */
    public void updateAngles(final float azimuth, final float pitch, final float roll) {
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
        // The smoothing task runs on the main looper's handler, so this is the UI thread.
        invalidate();
    }

    /*
     * Events
     */

    @Override
    protected void onDraw(final Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The level fills the smaller side, less room for the rim stroke and the azimuth mark.
        float radius = Math.min(getWidth(), getHeight()) / 2f - azimuthPaint.getStrokeWidth();
        // A view that is too small, or still has zero size before layout, gives a radius of zero
        // or less, and then nothing is drawn.
        if (radius <= 0) {
            return;
        }
        float bubbleRadius = radius * .15f;

        // The rim, the cross hairs and the ring the bubble sits in when the device is level
        canvas.drawCircle(centerX, centerY, radius, rimPaint);
        canvas.drawLine(centerX - radius, centerY, centerX + radius, centerY, crossPaint);
        canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius, crossPaint);
        // The ring is 1.3 bubble radii, so a centred bubble sits inside it with a gap.
        canvas.drawCircle(centerX, centerY, bubbleRadius * 1.3f, ringPaint);

        // The bubble: MAX_TILT reaches the rim, and the offset is clamped so that the bubble
        // stays inside the circle. For example roll 45 and pitch 0 put it halfway to the right.
        float maxOffset = radius - bubbleRadius;
        // Scaling is linear. With radius 144, the bubble radius is 21.6 and maxOffset is 122.4, so
        // roll 45 puts the bubble 61.2 pixels right.
        float offsetX = roll / MAX_TILT * maxOffset;
        float offsetY = pitch / MAX_TILT * maxOffset;
        float distance = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
        // The clamp uses the combined distance, so the bubble stays within a circle rather than a
        // square. Roll 90 and pitch 90 give about 173.1 pixels from centre, which is scaled back
        // to 122.4 along the diagonal.
        if (distance > maxOffset) {
            offsetX = offsetX / distance * maxOffset;
            offsetY = offsetY / distance * maxOffset;
        }
        canvas.drawCircle(centerX + offsetX, centerY + offsetY, bubbleRadius, bubblePaint);

        // The azimuth mark: a short tick across the rim, 0 at the top and growing clockwise
        double angle = Math.toRadians(azimuth);
        // Sine goes to x and minus cosine to y because screen y grows downward. Azimuth 90 gives
        // sin 1 and cos 0, putting the tick at the right of the rim.
        float sin = (float) Math.sin(angle);
        float cos = (float) Math.cos(angle);
        // The tick spans the outer 15 percent of the radius and ends on the rim.
        float inner = radius * .85f;
        canvas.drawLine(centerX + inner * sin, centerY - inner * cos,
                centerX + radius * sin, centerY - radius * cos, azimuthPaint);
    }

}
