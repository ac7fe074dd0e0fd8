package app.transition;

/**
 * Told when a transition has finished playing.
 */
public interface TransitionListener {

    /**
     * Called once, after the last of the transition's animations has ended, or at once when the
     * transition found nothing to animate.
     */
    void onTransitionEnd(SceneTransition transition);
}
