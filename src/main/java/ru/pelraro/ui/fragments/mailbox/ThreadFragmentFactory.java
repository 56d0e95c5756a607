/*
 * Builds a ThreadFragment with the thread id in its arguments bundle, which the system keeps when
 * it recreates the fragment.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.os.Bundle;

/** Makes the screen of a thread's letters. */
public final class ThreadFragmentFactory {

    private ThreadFragmentFactory() {
    }

    public static ThreadFragment newInstance(String threadId) {
        ThreadFragment fragment = new ThreadFragment();
        Bundle args = new Bundle();
        // The fragment reads the id back under this same key, so both sides must use
        // ThreadFragment.EXTRA_THREAD_ID.
        args.putString(ThreadFragment.EXTRA_THREAD_ID, threadId);
        fragment.setArguments(args);
        return fragment;
    }
}
