/*
 * Slides a view out of place along Y by its own height, up or down as a styled attribute chooses,
 * and back to translation 0. A state machine orders these moves: it tracks hidden, hiding, shown
 * and showing states and starts animated or immediate changes through the animator. A request made
 * during an animation is kept as pending until the animator's end action reports completion. The
 * animator notifies every registered StateListener, the state machine included. syncWithState
 * snaps the view to a settled state without animating.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.HashSet;
import java.util.Set;

import ru.pelraro.mailapp.R;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolbarController;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarActionsBuilder;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;

public class HiddenViewDelegate {
    private final HideAnimator animator = new HideAnimator();
    private HideDirection hideDirection = HideDirection.DOWN;
    private final Context context;
    /**
     * Needs animator to be initialised above it; the state machine registers itself as the
     * animator's listener.
     */
    private final StateMachine stateMachine = new StateMachine(animator);
    private final View view;

    HiddenViewDelegate(View view, Context context) {
        this.view = view;
        this.context = context;
    }

    void addListener(StateListener listener) {
        animator.addListener(listener);
    }

    void readAttributes(@Nullable AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.getTheme()
                    .obtainStyledAttributes(attrs, R.styleable.HiddenView, defStyleAttr, 0);
            // Reads attribute index 0 as an ordinal; when attrs is given but the attribute is
            // absent, the default 0 selects UP, not the field's initial DOWN.
            hideDirection = HideDirection.fromOrdinal(typedArray.getInt(0, 0));
            typedArray.recycle();
        }
    }

    public void show() {
        stateMachine.startHiding();
    }

    public void hide() {
        stateMachine.startShowing();
    }

    /**
     * Only settled states are reapplied; during HIDING or SHOWING nothing changes.
     */
    protected void syncWithState() {
        StateMachine.State state = stateMachine.getState();
        if (state == StateMachine.State.HIDDEN) {
            animator.hideImmediately();
        } else if (state == StateMachine.State.SHOWN) {
            animator.showImmediately();
        }
    }

    public interface HideCallbacks {
        void onShowRequested();
        void onHideRequested();
        void setItemsListener(ToolbarActionsBuilder itemsListener);
        void setToolBarListener(MassOperationsToolBar.ToolBarListener listener);
        void setMuteStateProvider(@Nullable MassOperationsToolbarController.MuteStateProvider muteStateProvider);
        void configureToolbar(ToolbarManager toolbarManager, boolean uncheck, boolean settingsVisibility, boolean moreIsVisible, ToolbarActionsBuilder itemsListener);
        void setActionCallback(ToolbarManager toolbarManager);
    }

    public enum HideDirection {
        UP {
            @Override
            float getHideDy(@NonNull View view) {
                // Example: a 120-pixel-tall view moves to -120, above its laid-out position.
                return -view.getHeight();
            }
        },

        DOWN {
            @Override
            float getHideDy(@NonNull View view) {
                return view.getHeight();
            }
        };

        static HideDirection fromOrdinal(int index) {
            // An ordinal outside 0..1 throws ArrayIndexOutOfBoundsException.
            return HideDirection.values()[index];
        }
        abstract float getHideDy(@NonNull View view);
    }

    protected interface StateListener {
        void onShown();
        void onHidden();
    }

    // Requests arriving during an animation are kept as pending and applied when it ends
    protected static class StateMachine implements StateListener {

        /**
         * The machine starts HIDDEN while the view itself is untouched until a request or
         * syncWithState moves it.
         */
        private State state = State.HIDDEN;
        @Nullable
        private State pendingState = null;
        private final HideAnimator animator;

        StateMachine(@NonNull HideAnimator animator) {
            this.animator = animator;
            animator.addListener(this);
        }

        /**
         * Jumps straight to shown from HIDDEN; while hiding it defers, and when already shown or
         * showing it only clears any pending request.
         */
        void requestShow() {
            if (state == State.HIDDEN) {
                animator.showImmediately();
                state = State.SHOWN;
            } else if (state == State.HIDING) {
                pendingState = State.SHOWN;
            } else {
                pendingState = null;
            }
        }

        void requestHide() {
            if (state == State.SHOWN) {
                animator.hideImmediately();
                state = State.HIDDEN;
            } else if (state == State.SHOWING) {
                pendingState = State.HIDDEN;
            } else {
                pendingState = null;
            }
        }

        /**
         * Animates from HIDDEN; a request during HIDING waits for onHidden, and in the other
         * states any pending request is dropped.
         */
        void startShowing() {
            if (state == State.HIDDEN) {
                state = State.SHOWING;
                animator.animateShow();
            } else if (state == State.HIDING) {
                pendingState = State.SHOWING;
            } else {
                pendingState = null;
            }
        }

        void startHiding() {
            if (state == State.SHOWN) {
                state = State.HIDING;
                animator.animateHide();
            } else if (state == State.SHOWING) {
                pendingState = State.HIDING;
            } else {
                pendingState = null;
            }
        }

        @Override
        public void onShown() {
            state = State.SHOWN;
            // Example: startHiding during SHOWING leaves HIDING pending, so once the show
            // animation ends the hide animation starts at once.
            if (pendingState == State.HIDDEN) {
                requestHide();
            } else if (pendingState == State.HIDING) {
                startHiding();
            }
            // Cleared after the transition so the request applied above is not replayed; the calls
            // made from a settled state never set it.
            pendingState = null;
        }

        @Override
        public void onHidden() {
            state = State.HIDDEN;
            if (pendingState == State.SHOWN) {
                requestShow();
            } else if (pendingState == State.SHOWING) {
                startShowing();
            }
            pendingState = null;
        }

        State getState() {
            return state;
        }

        enum State {
            HIDDEN, HIDING, SHOWN, SHOWING
        }
    }

    private class HideAnimator {
        /**
         * A set, so adding the same listener twice notifies it once; notification order is not
         * defined.
         */
        private final Set<StateListener> listeners = new HashSet<>();
        @Nullable
        private ViewPropertyAnimator animation;
        private final Runnable showEndAction = new Runnable() {
            @Override
            public void run() {
                notifyShown();
            }
        };
        private final Runnable hideEndAction = new Runnable() {
            @Override
            public void run() {
                // The view becomes invisible before listeners run, so they see it hidden.
                HiddenViewDelegate.this.view.setVisibility(View.INVISIBLE);
                notifyHidden();
            }
        };

        void addListener(@NonNull StateListener listener) {
            listeners.add(listener);
        }

        void animateShow() {
            // Snapping to the hidden offset first makes every show animation start from fully
            // hidden.
            hideImmediately();
            HiddenViewDelegate.this.view.setVisibility(View.VISIBLE);
            // withEndAction runs only when the animation finishes, not when it is cancelled, so an
            // immediate change that cancels it sends no shown or hidden notice.
            animation = HiddenViewDelegate.this.view.animate()
                    .translationY(0)
                    .withEndAction(showEndAction)
                    .setDuration(250L);
            animation.start();
        }

        void showImmediately() {
            cancelAnimation();
            HiddenViewDelegate.this.view.setVisibility(View.VISIBLE);
            HiddenViewDelegate.this.view.setTranslationY(0);
        }

        void animateHide() {
            // Resetting to translation 0 first lets translationYBy move exactly one hide offset
            // from the shown position.
            showImmediately();
            HiddenViewDelegate.this.view.setVisibility(View.VISIBLE);
            animation = HiddenViewDelegate.this.view.animate()
                    .translationYBy(hideDirection.getHideDy(HiddenViewDelegate.this.view))
                    .withEndAction(hideEndAction)
                    .setDuration(250L);
            animation.start();
        }

        void hideImmediately() {
            cancelAnimation();
            HiddenViewDelegate.this.view.setVisibility(View.INVISIBLE);
            // The offset follows the current height, so a view with height 0 stays in place though
            // invisible.
            float hideDy = hideDirection.getHideDy(HiddenViewDelegate.this.view);
            HiddenViewDelegate.this.view.setTranslationY(hideDy);
        }

        private void cancelAnimation() {
            if (animation != null) {
                animation.cancel();
            }
        }

        private void notifyShown() {
            for (StateListener listener : listeners) {
                listener.onShown();
            }
        }

        private void notifyHidden() {
            for (StateListener listener : listeners) {
                listener.onHidden();
            }
        }
    }
}
