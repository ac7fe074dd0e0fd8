/*
 * Stand-in for androidx.fragment.app.FragmentManager: keeps the fragments of one FragmentActivity,
 * applies transactions synchronously, keeps the back stack, and moves every fragment to the
 * activity's lifecycle state (created with its view in its container, started, resumed).
 */
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final FragmentActivity activity;
    /** Fragments shown in a container, in order of addition. */
    private final List<Fragment> added = new ArrayList<>();
    /** Fragments that a back stack entry took out of their container; they keep their instance. */
    private final List<Fragment> parked = new ArrayList<>();
    private final List<FragmentTransaction> backStack = new ArrayList<>();
    private final List<FragmentTransaction> pending = new ArrayList<>();
    private int activityState = Fragment.INITIALIZING;
    private boolean busy;

    FragmentManager(FragmentActivity activity) {
        this.activity = activity;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    int enqueue(FragmentTransaction transaction) {
        int index = -1;
        if (transaction.addToBackStack) {
            backStack.add(transaction);
            index = backStack.size() - 1;
        }
        pending.add(transaction);
        // Runs the transaction before commit returns; the library schedules a commit on the main
        // thread and needs executePendingTransactions or commitNow to run it at once.
        runPending();
        return index;
    }

    private void runPending() {
        if (busy) {
            return;
        }
        busy = true;
        try {
            while (!pending.isEmpty()) {
                apply(pending.remove(0));
            }
        } finally {
            busy = false;
        }
    }

    private void apply(FragmentTransaction transaction) {
        for (FragmentTransaction.Op op : transaction.ops) {
            for (Fragment old : new ArrayList<>(added)) {
                if (old.containerId == op.containerId && old != op.fragment) {
                    op.removed.add(old);
                    remove(old, transaction.addToBackStack);
                }
            }
            op.fragment.containerId = op.containerId;
            parked.remove(op.fragment);
            if (!added.contains(op.fragment)) {
                added.add(op.fragment);
            }
            moveToState(op.fragment, activityState);
        }
    }

    /** Takes a fragment out of its container; one kept for the back stack stays created. */
    private void remove(Fragment fragment, boolean keep) {
        added.remove(fragment);
        if (keep) {
            parked.add(fragment);
            moveToState(fragment, Math.min(activityState, Fragment.CREATED));
        } else {
            moveToState(fragment, Fragment.INITIALIZING);
        }
    }

    public int getBackStackEntryCount() {
        return backStack.size();
    }

    /** Undoes the last back stack entry; false when the back stack is empty. */
    boolean popBackStackImmediate() {
        if (backStack.isEmpty()) {
            return false;
        }
        FragmentTransaction transaction = backStack.remove(backStack.size() - 1);
        boolean wasBusy = busy;
        busy = true;
        try {
            for (int i = transaction.ops.size() - 1; i >= 0; i--) {
                FragmentTransaction.Op op = transaction.ops.get(i);
                if (added.remove(op.fragment)) {
                    moveToState(op.fragment, Fragment.INITIALIZING);
                }
                for (Fragment old : op.removed) {
                    parked.remove(old);
                    added.add(old);
                    moveToState(old, activityState);
                }
            }
        } finally {
            busy = wasBusy;
        }
        runPending();
        return true;
    }

    /** Called by the activity on each of its lifecycle steps. */
    void dispatchState(int state) {
        activityState = state;
        boolean wasBusy = busy;
        busy = true;
        try {
            for (Fragment fragment : new ArrayList<>(added)) {
                if (added.contains(fragment)) {
                    moveToState(fragment, state);
                }
            }
            for (Fragment fragment : new ArrayList<>(parked)) {
                if (parked.contains(fragment)) {
                    moveToState(fragment, Math.min(state, Fragment.CREATED));
                }
            }
        } finally {
            busy = wasBusy;
        }
        runPending();
    }

    private void moveToState(Fragment f, int target) {
        while (f.state < target) {
            switch (f.state) {
                case Fragment.INITIALIZING:
                    // Only the manager is set; the library calls onAttach and onCreate at this
                    // step.
                    f.manager = this;
                    f.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    ViewGroup container = activity.findViewById(f.containerId);
                    if (container == null) {
                        // No container yet (before setContentView): retried at the next dispatch.
                        return;
                    }
                    // The saved state is always null here, and no onViewCreated follows as it does
                    // in the library.
                    f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
                    if (f.view != null && f.view.getParent() == null) {
                        container.addView(f.view);
                    }
                    f.state = Fragment.VIEW_CREATED;
                    break;
                case Fragment.VIEW_CREATED:
                    // Unlike the library, no onStart is called on this step.
                    f.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    f.state = Fragment.RESUMED;
                    break;
                default:
                    return;
            }
        }
        while (f.state > target) {
            switch (f.state) {
                case Fragment.RESUMED:
                    f.onPause();
                    f.state = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    f.onStop();
                    f.state = Fragment.VIEW_CREATED;
                    break;
                case Fragment.VIEW_CREATED:
                    f.onDestroyView();
                    View view = f.view;
                    if (view != null && view.getParent() instanceof ViewGroup) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    f.view = null;
                    f.state = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    // Unlike the library, no onDestroy or onDetach is called.
                    f.manager = null;
                    f.state = Fragment.INITIALIZING;
                    break;
                default:
                    return;
            }
        }
    }
}
