/*
 * Checks that a layout change made after TransitionManager.beginDelayedTransition is animated. A
 * 100×100 box moves from left 0 to 200 through in-between positions, the listener is called once,
 * and the manager keeps no running or pending entry for the root. The choreographer is paused, so
 * frames advance only as the test steps the main looper 16 ms at a time. The @After hook unpauses
 * it for later tests.
 */
package app.transition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerTest {
	@After
	public void resume() {
		ShadowChoreographer.setPaused(false);
	}

	@Test
	public void layoutChangeAfterBeginDelayedTransitionMovesFromOldBoundsToNew() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		View box = new View(activity);
		root.addView(box, new FrameLayout.LayoutParams(100, 100));
		activity.setContentView(root);
		// Runs the first layout so the box's starting bounds are set.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, box.getLeft());

		List<SceneTransition> ended = new ArrayList<>();
		AutoTransition transition = new AutoTransition();
		transition.addListener(ended::add);
		// From here on, frames run only when the looper is stepped below.
		ShadowChoreographer.setPaused(true);
		// Must come before the layout change so the old bounds are captured.
		TransitionManager.beginDelayedTransition(root, transition);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) box.getLayoutParams();
		params.leftMargin = 200;
		box.setLayoutParams(params);

		List<Integer> lefts = new ArrayList<>();
		// At most 40 frames of 16 ms, stopping once the listener has fired.
		for (int frame = 0; frame < 40 && ended.isEmpty(); frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			lefts.add(box.getLeft());
		}
		assertTrue("passes between the old and new bounds: " + lefts,
				lefts.stream().anyMatch(left -> left > 0 && left < 200));
		assertEquals(200, box.getLeft());
		assertEquals(1, ended.size());
		// The root has either no list or an empty list of running transitions after the end.
		assertTrue(TransitionManager.getRunningTransitions().get(root) == null
				|| TransitionManager.getRunningTransitions().get(root).isEmpty());
		assertTrue(TransitionManager.pendingSceneRoots.isEmpty());
	}
}
