/*
 * Subclasses implement onProgressUpdate and fetch the target themselves through getProgressTarget.
 * The constructor attaches the first target, and a screen that comes back calls onAttach again.
 */
package ru.pelraro.logic.content;

import android.os.Handler;
import android.os.Looper;

import java.io.Serializable;
import java.lang.ref.WeakReference;

/** Tells the progress of a request, on the main thread, to the screen attached at that moment; one that is gone is told nothing. */
public abstract class ProgressDetachable<T, P> implements Detachable<T>, Serializable {

    private static final long serialVersionUID = -4563418095310458716L;

    /**
     * Transient, so after deserialization it is null and no update is shown until onAttach; weak,
     * so it never keeps a screen alive.
     */
    private transient WeakReference<T> target;

    protected ProgressDetachable(T progressTarget) {
        onAttach(progressTarget);
    }

    public T getProgressTarget() {
        return target == null ? null : target.get();
    }

    @Override
    public void onAttach(T owner) {
        target = new WeakReference<>(owner);
    }

    @Override
    public void onDetach() {
        target = null;
    }

    public void updateProgress(final P progress) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable runs, not when it is posted, so a detach in between
                // drops the update.
                if (getProgressTarget() != null) {
                    onProgressUpdate(progress);
                }
            }
        });
    }

    protected abstract void onProgressUpdate(P progress);
}
