/*
 * Stand-in for androidx.fragment.app.FragmentTransaction: a batch of replace operations that the
 * FragmentManager applies on commit, optionally recorded on its back stack.
 */
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public final class FragmentTransaction {
    /** One replace: the fragment put into the container, and those it took out (filled in on apply). */
    static final class Op {
        final int containerId;
        final Fragment fragment;
        final List<Fragment> removed = new ArrayList<>();

        Op(int containerId, Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager manager;
    final List<Op> ops = new ArrayList<>();
    boolean addToBackStack;

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    /** Nothing looks fragments up by tag, so the tag is not kept. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        ops.add(new Op(containerViewId, fragment));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        this.addToBackStack = true;
        return this;
    }

    /** Applies the transaction now (or right after the one being applied); returns its back stack index or -1. */
    public int commit() {
        // A second commit runs the ops again; the library throws IllegalStateException when a
        // transaction is committed twice.
        return manager.enqueue(this);
    }
}
