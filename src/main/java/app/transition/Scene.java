/*
 * Tracks which Scene each scene root shows, in a static map shared by all instances.
 * setCurrentScene records or clears an entry, and exit clears only the instance's own entry.
 */
package app.transition;

import android.view.View;
import android.view.ViewGroup;

import java.util.WeakHashMap;

/**
 * The scene a scene root currently shows. Recorded per root in a weak map, so a root that is no
 * longer used can still be collected.
 */
final class Scene {
    private static final WeakHashMap<View, Scene> currentScenes = new WeakHashMap<>();

    private final ViewGroup sceneRoot;

    Scene(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    /**
     * Returns null when no scene is recorded for the root.
     */
    static Scene getCurrentScene(View sceneRoot) {
        return currentScenes.get(sceneRoot);
    }

    /**
     * A null scene removes the record for the root.
     */
    static void setCurrentScene(View sceneRoot, Scene scene) {
        if (scene == null) {
            currentScenes.remove(sceneRoot);
        } else {
            currentScenes.put(sceneRoot, scene);
        }
    }

    /**
     * Leaving the scene: its root no longer records it as current. Another scene recorded since is
     * left as it is.
     */
    void exit() {
        // Compared by identity, so a different Scene recorded for the same root later stays
        // current.
        if (getCurrentScene(sceneRoot) == this) {
            setCurrentScene(sceneRoot, null);
        }
    }
}
