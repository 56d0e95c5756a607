/*
 * Turns toolbar show and hide animation requests into callbacks instead of animating. Each create
 * method forwards the request to the HideCallbacks, marks the request pending and returns
 * ToolbarManager.NO_ANIMATOR. Callers read the flag with isPending and reset it with clearPending.
 */
package ru.pelraro.ui.fragments.view.toolbar;

import android.animation.Animator;
import android.support.annotation.NonNull;

import ru.pelraro.ui.HiddenViewDelegate.HideCallbacks;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

public class ToolbarAnimationListener implements ToolbarManager.AnimatorFactory {

    /**
     * Set by either create method and cleared only by clearPending, so it stays true across any
     * number of further requests.
     */
    private boolean pending;
    private final HideCallbacks delegate;

    public ToolbarAnimationListener(@NonNull HideCallbacks callback){
        delegate = callback;
    }

    @Override
    public Animator createShowAnimator(int duration) {
        delegate.onShowRequested();
        pending = true;
        return ToolbarManager.NO_ANIMATOR;
    }

    @Override
    public Animator createHideAnimator(int duration) {
        delegate.onHideRequested();
        pending = true;
        return ToolbarManager.NO_ANIMATOR;
    }

    public boolean isPending(){
        return pending;
    }

    public void clearPending(){
        pending = false;
    }
}
