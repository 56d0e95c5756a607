package ru.pelraro.ui.fragments.view.toolbar.style;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toolbar;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import ru.pelraro.utils.StatusBarUtils;

/**
 * Builds a presenter, attaches it and returns it, so callers never receive an unattached one.
 * <p>
 * Made for a screen's toolbar layout, it also shows and hides that toolbar over the screen's
 * content; its listeners' animators run together with its own.
 */
public class ToolbarManager {

    /** What a listener gives when it changes its views itself, without an animator. */
    public static final Animator NO_ANIMATOR = null;
    private static final int DURATION = 250;

    @Nullable
    private final View container;
    @Nullable
    private final View toolbarLayout;
    private final Set<AnimatorFactory> listeners = new LinkedHashSet<>();
    private boolean expanded = true;
    private boolean fixed;
    private final boolean hasTabs;

    public ToolbarManager() {
        this(null, null, false);
    }

    /** With tabs under it, the toolbar stays shown. */
    public ToolbarManager(@Nullable View container, @Nullable View toolbarLayout, boolean hasTabs) {
        this.container = container;
        this.toolbarLayout = toolbarLayout;
        this.fixed = hasTabs;
        this.hasTabs = hasTabs;
    }

    public void addListener(AnimatorFactory listener) {
        listeners.add(listener);
    }

    public void removeListener(AnimatorFactory listener) {
        listeners.remove(listener);
    }

    public boolean isExpanded() {
        return expanded;
    }

    /** Shows or hides the toolbar; a fixed one (a letter is open beside the list) stays shown. */
    public void update(boolean expanded, boolean fixed) {
        this.fixed = fixed;
        setExpanded(expanded || fixed, !fixed);
    }

    /** Puts the toolbar back where its state says, at once. */
    public void refresh() {
        setExpanded(expanded, false);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        expanded = expanded || fixed || hasTabs;
        this.expanded = expanded;
        List<Animator> animators = new ArrayList<>();
        for (AnimatorFactory listener : new ArrayList<>(listeners)) {
            Animator animator = expanded ? listener.createShowAnimator(DURATION) : listener.createHideAnimator(DURATION);
            if (animator != NO_ANIMATOR) {
                animators.add(animator);
            }
        }
        if (toolbarLayout != null) {
            float toolbarY = expanded ? 0 : -toolbarLayout.getHeight();
            animators.add(ObjectAnimator.ofFloat(toolbarLayout, View.TRANSLATION_Y, toolbarY));
            if (container != null) {
                animators.add(ObjectAnimator.ofFloat(container, View.TRANSLATION_Y, expanded ? 0 : toolbarY));
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(animate ? DURATION : 0);
        set.start();
    }

    /** Told when the screen's action mode starts or ends and when the user toggles the toolbar. */
    public interface ToolbarDelegate {
        void onActionModeChanged(boolean actionModeInitiated);

        void onToolbarToggled(boolean expanded);
    }

    public static class ToolbarCallback implements ToolbarDelegate {
        @Override
        public void onActionModeChanged(boolean actionModeInitiated) {
        }

        @Override
        public void onToolbarToggled(boolean expanded) {
        }
    }

    /** Gives the animators that show or hide a listener's views along with the toolbar. */
    public interface AnimatorFactory {
        Animator createShowAnimator(int duration);

        Animator createHideAnimator(int duration);
    }

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity, @NonNull ToolbarTextStyler textStyler) {
        // Passes no view, so no visibility is applied.
        return createToolbar(activity, textStyler, null);
    }

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity, @NonNull Toolbar toolbar) {
        // A fresh style is built on each call from the application context, so the factory holds
        // no Activity.
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        // With the feature off this still yields BaseToolbarManager and the toolbar argument is
        // unused.
        BaseToolbarPresenter presenter = new ToolbarPresenterFactory(applicationContext).createPresenter(activity, style, toolbar);
        presenter.attach();
        return presenter;
    }

    public BaseToolbarPresenter createToolbar(@NonNull Activity activity,
                                              @NonNull ToolbarTextStyler textStyler,
                                              final @Nullable View view) {
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        BaseToolbarPresenter presenter = new ToolbarPresenterFactory(applicationContext).createPresenter(activity, style, textStyler);
        presenter.attach();
        // Visibility is applied only after attach, and only when a view was given.
        if (view != null) {
            view.setVisibility(style.getVisibility());
        }
        return presenter;
    }

    public void setStatusBarColor(@NonNull Activity activity) {
        Context applicationContext = activity.getApplicationContext();
        ToolbarStyleFactory styleFactory = new ToolbarStyleFactory(applicationContext);
        ToolbarStyle style = styleFactory.createStyle();
        // Uses the primary color, not getStatusBarColor.
        StatusBarUtils.setStatusBarColor(activity, style.getPrimaryColor());
    }
}
