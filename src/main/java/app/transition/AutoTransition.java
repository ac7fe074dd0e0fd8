/*
 * Chooses, for each child of a scene root, one of three animations from its captured start and end
 * values: a bounds move, a fade in or a fade out. createAnimator picks the case from visibility
 * alone. move drives the view's four edges through setBounds on each frame, and again after any
 * layout while it runs. The fades animate alpha and restore the view's own alpha at the end; a
 * fade out also restores its end visibility. Every animator lasts DURATION.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * The default transition. A child that stays visible and changed its bounds moves from the old
 * bounds to the new. A child that becomes visible fades in, and one that stops being visible fades
 * out and then takes its new visibility.
 */
public class AutoTransition extends SceneTransition {

    public AutoTransition() {
    }

    @Override
    Animator createAnimator(ViewGroup sceneRoot, View view, Values start, Values end) {
        // A null start means the child was absent when start values were captured, which counts as
        // not visible, so a newly added visible child fades in.
        boolean startVisible = start != null && start.visibility == View.VISIBLE;
        boolean endVisible = end.visibility == View.VISIBLE;
        if (startVisible && endVisible) {
            // Unchanged bounds give null, so an unchanged child gets no animator and
            // playTransition does not wait on it.
            return start.sameBounds(end) ? null : move(view, start, end);
        }
        if (endVisible) {
            return fadeIn(view);
        }
        if (startVisible) {
            return fadeOut(view, end.visibility);
        }
        // Neither state is visible, for example GONE to INVISIBLE, so there is nothing to show and
        // no animation.
        return null;
    }

    /**
     * Sets the bounds directly, without a layout pass, for every frame from start to end. A layout
     * pass while it runs (a fading view that was gone is shown again) would put the view at its
     * laid out bounds for a frame, so the animated bounds are set again after each one.
     */
    private static Animator move(final View view, final Values start, final Values end) {
        // This is a bare fraction from 0 to 1. The bounds are computed from it instead of being
        // animated as properties, so one animator covers all four sides.
        final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setBounds(view, start, end, animation.getAnimatedFraction());
            }
        });
        final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Reads the animator's current fraction, so the bounds reapplied after a layout
                // match the last animated frame.
                setBounds(view, start, end, animator.getAnimatedFraction());
            }
        };
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is added on start and removed on end, so it only acts while the
                // animation runs.
                view.addOnLayoutChangeListener(layoutListener);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.removeOnLayoutChangeListener(layoutListener);
            }
        });
        return animator;
    }

    private static void setBounds(View view, Values start, Values end, float fraction) {
        setHorizontal(view, between(start.left, end.left, fraction),
                between(start.right, end.right, fraction));
        setVertical(view, between(start.top, end.top, fraction),
                between(start.bottom, end.bottom, fraction));
    }

    private static Animator fadeIn(final View view) {
        // The view's current alpha is the target, so a view at 0.5 fades from 0 to 0.5 and keeps
        // 0.5.
        final float alpha = view.getAlpha();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, 0f, alpha);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set explicitly because a cancelled animator also reports an end without reaching
                // its final value.
                view.setAlpha(alpha);
            }
        });
        return animator;
    }

    /**
     * The view is shown while it fades, then gets its end visibility and its alpha back.
     */
    private static Animator fadeOut(final View view, final int endVisibility) {
        final float alpha = view.getAlpha();
        // A GONE or INVISIBLE view would not draw the fade, so it is made visible for its
        // duration.
        view.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ALPHA, alpha, 0f);
        animator.setDuration(DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(endVisibility);
                // Alpha was animated down to 0. Restoring it means the view shows at its old alpha
                // when it is made visible again.
                view.setAlpha(alpha);
            }
        });
        return animator;
    }

    private static int between(int from, int to, float fraction) {
        // A linear step rounded to the nearest pixel. From 10 to 30 at fraction 0.25 gives 15;
        // from 10 to 11 at 0.5 gives round(10.5) = 11.
        return Math.round(from + (to - from) * fraction);
    }

    /**
     * The side that moves toward the other is set last, so the width never goes below zero.
     */
    private static void setHorizontal(View view, int left, int right) {
        // Example: moving from 0..10 to 20..30, the new left 20 exceeds the current right 10, so
        // right becomes 30 first and the width stays non-negative.
        if (left > view.getRight()) {
            view.setRight(right);
            view.setLeft(left);
        } else {
            view.setLeft(left);
            view.setRight(right);
        }
    }

    private static void setVertical(View view, int top, int bottom) {
        if (top > view.getBottom()) {
            view.setBottom(bottom);
            view.setTop(top);
        } else {
            view.setTop(top);
            view.setBottom(bottom);
        }
    }
}
