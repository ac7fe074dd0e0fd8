/*
 * Animates changes a caller makes to a view hierarchy between one call and the next frame.
 * beginDelayedTransition clones a transition, pauses transitions already running on the same root,
 * captures values and exits the current scene. A GroupDrawListener then waits for the next
 * pre-draw, captures values again, resumes the paused transitions and plays the new one. Roots
 * waiting for that pre-draw are kept in the static pendingSceneRoots list, and running transitions
 * per root are kept in a per-thread map held weakly.
 */
package app.transition;

import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TransitionManager {
    private static SceneTransition defaultTransition = new AutoTransition();
    /**
     * Held through a WeakReference, so the map can be garbage collected when nothing else holds
     * it; getRunningTransitions then makes a new empty one.
     */
    private static ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<SceneTransition>>>>
            sceneRootTransitions = new ThreadLocal<>();

    /**
     * A root stays here from beginDelayedTransition until its pre-draw or detach, and while it
     * does, further calls for that root are ignored.
     */
    static ArrayList<ViewGroup> pendingSceneRoots = new ArrayList<>();

    public static void beginDelayedTransition(final ViewGroup sceneRoot,
                                              SceneTransition transition) {

        // Nothing happens for a root that has not been laid out yet or already has a transition
        // waiting.
        if (!pendingSceneRoots.contains(sceneRoot) && sceneRoot.isLaidOut()) {
            pendingSceneRoots.add(sceneRoot);
            if (transition == null) {
                transition = defaultTransition;
            }
            // Every later step uses this copy, not the caller's object or defaultTransition.
            transition = transition.clone();
            prepareTransition(sceneRoot, transition);

            // Clears the root's current scene after its exit() has run in prepareTransition.
            Scene.setCurrentScene(sceneRoot, null);

            startTransition(sceneRoot, transition);
        }
    }

    static ArrayMap<ViewGroup, ArrayList<SceneTransition>> getRunningTransitions() {
        WeakReference<ArrayMap<ViewGroup, ArrayList<SceneTransition>>> runningTransitions =
                sceneRootTransitions.get();
        if (runningTransitions != null) {
            ArrayMap<ViewGroup, ArrayList<SceneTransition>> transitions = runningTransitions.get();
            if (transitions != null) {
                return transitions;
            }
        }
        ArrayMap<ViewGroup, ArrayList<SceneTransition>> transitions = new ArrayMap<>();
        runningTransitions = new WeakReference<>(transitions);
        sceneRootTransitions.set(runningTransitions);
        return transitions;
    }

    private static void startTransition(final ViewGroup sceneRoot, SceneTransition transition) {
        if (transition != null && sceneRoot != null) {
            GroupDrawListener listener = new GroupDrawListener(transition, sceneRoot);
            sceneRoot.addOnAttachStateChangeListener(listener);
            sceneRoot.getViewTreeObserver().addOnPreDrawListener(listener);
        }
    }

    private static void prepareTransition(ViewGroup sceneRoot, SceneTransition transition) {
        ArrayList<SceneTransition> runningTransitions = getRunningTransitions().get(sceneRoot);
        // Running transitions are paused here and resumed in onPreDraw, or in
        // onViewDetachedFromWindow if the root leaves the window first.
        if (runningTransitions != null && runningTransitions.size() > 0) {
            for (SceneTransition runningTransition : runningTransitions) {
                runningTransition.pause(sceneRoot);
            }
        }
        if (transition != null) {
            // This pass, with true, runs before the caller changes the views; the pass with false
            // runs in onPreDraw after the change is laid out.
            transition.captureValues(sceneRoot, true);
        }

        Scene scene = Scene.getCurrentScene(sceneRoot);
        if (scene != null) {
            scene.exit();
        }
    }

    private static class GroupDrawListener implements ViewTreeObserver.OnPreDrawListener,
            View.OnAttachStateChangeListener {
        SceneTransition transition;
        ViewGroup sceneRoot;

        GroupDrawListener(SceneTransition transition, ViewGroup sceneRoot) {
            this.transition = transition;
            this.sceneRoot = sceneRoot;
        }

        private void removeListeners() {
            sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
            sceneRoot.removeOnAttachStateChangeListener(this);
        }

        @Override
        public boolean onPreDraw() {
            // The listener serves one frame only, so it removes itself from both the tree observer
            // and the root before anything else.
            removeListeners();
            if (!pendingSceneRoots.remove(sceneRoot)) {
                // A root no longer pending gets no transition, and returning true still lets the
                // frame draw.
                return true;
            }
            // Add to running list, handle end to remove it
            final ArrayMap<ViewGroup, ArrayList<SceneTransition>> runningTransitions
                    = getRunningTransitions();
            ArrayList<SceneTransition> currentTransitions = runningTransitions.get(sceneRoot);
            ArrayList<SceneTransition> previousRunningTransitions = null;
            if (currentTransitions == null) {
                currentTransitions = new ArrayList<>();
                runningTransitions.put(sceneRoot, currentTransitions);
            } else if (currentTransitions.size() > 0) {
                // Copied before the new transition is added, so only the older transitions, paused
                // earlier, are resumed below.
                previousRunningTransitions = new ArrayList<>(currentTransitions);
            }
            currentTransitions.add(transition);
            transition.addListener(new TransitionListener() {
                @Override
                public void onTransitionEnd(SceneTransition transition) {
                    ArrayList<SceneTransition> currentTransitions = runningTransitions.
                            get(sceneRoot);
                    currentTransitions.remove(transition);
                }
            });
            transition.captureValues(sceneRoot, false);
            if (previousRunningTransitions != null) {
                for (SceneTransition runningTransition : previousRunningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.playTransition(sceneRoot);

            return true;
        }

        @Override
        public void onViewAttachedToWindow(View v) {
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            removeListeners();
            pendingSceneRoots.remove(sceneRoot);
            ArrayList<SceneTransition> runningTransitions = getRunningTransitions().get(sceneRoot);
            if (runningTransitions != null && runningTransitions.size() > 0) {
                for (SceneTransition runningTransition : runningTransitions) {
                    runningTransition.resume(sceneRoot);
                }
            }
            transition.clearValues(true);
        }
    }

}
