/*
 * Base of the transitions. A clone captures start values of the root's direct children, the layout
 * changes, the clone captures end values, and then playTransition asks the subclass for an
 * animator per child in the end values and starts them. Running animators are tracked so pause and
 * resume can reach them, and so listeners hear one end after the last animator finishes. All
 * per-use state sits in maps and lists that clone replaces, so one configured transition can be
 * cloned for each use without sharing values.
 */
package app.transition;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Animates the direct children of a scene root from the values captured before a change (start
 * values) to the values captured after it (end values). A subclass decides, per child, what to
 * animate. Each use works on a clone, which gathers its own values, listeners and animations.
 */
public abstract class SceneTransition implements Cloneable {
    /** Length of each animation, in milliseconds. */
    static final long DURATION = 300;

    /**
     * A child's bounds in the scene root's coordinates, and its visibility.
     */
    static final class Values {
        final int left;
        final int top;
        final int right;
        final int bottom;
        final int visibility;

        /**
         * Read once at capture, so later layout changes do not alter it. getLeft and the others
         * are relative to the parent, which is the scene root for its direct children.
         */
        Values(View view) {
            left = view.getLeft();
            top = view.getTop();
            right = view.getRight();
            bottom = view.getBottom();
            visibility = view.getVisibility();
        }

        boolean sameBounds(Values other) {
            // Visibility is left out here; createAnimator weighs it separately.
            return left == other.left && top == other.top && right == other.right
                    && bottom == other.bottom;
        }
    }

    /**
     * Keyed by child view. A child present only in startValues was removed, and playTransition
     * never looks at it.
     */
    private HashMap<View, Values> startValues = new HashMap<>();
    private HashMap<View, Values> endValues = new HashMap<>();
    private ArrayList<TransitionListener> listeners = new ArrayList<>();
    /**
     * Animators started by playTransition that have not yet ended. When the list becomes empty
     * again, the transition is over.
     */
    private ArrayList<Animator> runningAnimators = new ArrayList<>();

    /**
     * Returns the animator that takes the view from its start values to its end values, not yet
     * started, or null when nothing changed. Start is null for a child that was not there when the
     * start values were captured.
     */
    abstract Animator createAnimator(ViewGroup sceneRoot, View view, Values start, Values end);

    /**
     * The copy starts with no values and no animations, and with its own list holding the
     * listeners added so far.
     */
    @Override
    public SceneTransition clone() {
        SceneTransition copy;
        try {
            copy = (SceneTransition) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
        copy.startValues = new HashMap<>();
        copy.endValues = new HashMap<>();
        // A new list, so listeners added to the copy later do not reach the original, although the
        // listener objects themselves are shared.
        copy.listeners = new ArrayList<>(listeners);
        copy.runningAnimators = new ArrayList<>();
        return copy;
    }

    public void addListener(TransitionListener listener) {
        listeners.add(listener);
    }

    /**
     * Replaces the start or the end values with those of the root's direct children now.
     */
    void captureValues(ViewGroup sceneRoot, boolean start) {
        HashMap<View, Values> values = start ? startValues : endValues;
        // Cleared first, so a child removed since an earlier capture leaves no stale entry.
        values.clear();
        for (int i = 0; i < sceneRoot.getChildCount(); i++) {
            View child = sceneRoot.getChildAt(i);
            values.put(child, new Values(child));
        }
    }

    void clearValues(boolean start) {
        (start ? startValues : endValues).clear();
    }

    void pause(View sceneRoot) {
        for (Animator animator : runningAnimators) {
            // Only animators that have not ended are in the list, so ended ones are not touched.
            animator.pause();
        }
    }

    void resume(View sceneRoot) {
        for (Animator animator : runningAnimators) {
            animator.resume();
        }
    }

    /**
     * Starts an animation for each child that changed between the start and end values. Children
     * that were removed from the root are not animated. Listeners are told of the end once every
     * animation has ended, or at once when there is none.
     */
    void playTransition(ViewGroup sceneRoot) {
        ArrayList<Animator> animators = new ArrayList<>();
        for (View view : endValues.keySet()) {
            // startValues.get returns null for a child added since the start capture, which
            // createAnimator treats as a child that was not there before.
            Animator animator = createAnimator(sceneRoot, view, startValues.get(view),
                    endValues.get(view));
            if (animator != null) {
                animators.add(animator);
            }
        }
        if (animators.isEmpty()) {
            notifyEnd();
            return;
        }
        // All are running before any starts, so one that ends at once does not end the transition.
        runningAnimators.addAll(animators);
        for (Animator animator : animators) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // remove returns false for an animator already removed, so a repeated end
                    // cannot notify twice. Only the animator whose end empties the list triggers
                    // notifyEnd.
                    if (runningAnimators.remove(animation) && runningAnimators.isEmpty()) {
                        notifyEnd();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Each listener receives this instance, the clone that played.
     */
    private void notifyEnd() {
        // A copy, so a listener may add listeners while being told.
        for (TransitionListener listener : new ArrayList<>(listeners)) {
            listener.onTransitionEnd(this);
        }
    }
}
