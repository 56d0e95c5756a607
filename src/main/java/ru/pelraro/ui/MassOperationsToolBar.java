/*
 * Shows a toolbar for acting on a group of selected items. It inflates a container holding a title
 * text and a main button, and callers fill that container and the overflow menu through
 * ActionsBuilder; each click runs the action's role against the current ToolBarListener. Showing
 * and hiding go through HiddenViewDelegate, and configureToolbar picks between binding the
 * controller and registering the selection helper, or hiding and unregistering it. applyState
 * colours the background, main button, title and overflow icon from the actions config, with
 * resource colours as fallbacks. setMuteStateProvider must run before setItemsListener, or binding
 * is skipped.
 */
package ru.pelraro.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.my.mail.R;

import ru.pelraro.config.Configuration;
import ru.pelraro.config.text.TextViewUtils;
import ru.pelraro.ui.fragments.view.toolbar.ToolbarAnimationListener;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.MassOperationsToolbarController;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarAction;
import ru.pelraro.ui.fragments.view.toolbar.massoperations.ToolbarActionsBuilder;
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarManager;
import ru.pelraro.util.ViewTagHelper;

public class MassOperationsToolBar extends Toolbar implements HiddenViewDelegate.HideCallbacks {

    @Nullable
    private ToolBarListener listener;
    /**
     * Null until setMuteStateProvider runs; setItemsListener does nothing while it is null.
     */
    private MassOperationsToolbarController toolbarController;
    private Context context;
    private TextView unreadTextView;
    private TextView mainButton;
    private final HiddenViewDelegate hiddenViewDelegate;
    /**
     * Added to the ToolbarManager while in group mode and removed on hide; while it reports
     * pending, configureToolbar does not request showing.
     */
    private ToolbarAnimationListener selectionHelper = new ToolbarAnimationListener(this);
    /**
     * Opens the overflow menu first, then notifies the listener; attachOverflowClick installs it
     * on the menu view.
     */
    private final OnClickListener overflowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showOverflowMenu();
            if(listener != null) {
                listener.onOverflowClick();
            }
        }
    };


    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // The delegate must exist before init(), because setupHiddenViewListener registers on it.
        hiddenViewDelegate = new HiddenViewDelegate(this, context);
        hiddenViewDelegate.readAttributes(attrs, defStyleAttr);
        init();
    }

    public MassOperationsToolBar(Context context) {
        this(context, null);
    }

    public MassOperationsToolBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Clears any navigation icon, so the inflated container is the leading content.
        setNavigationIcon(null);
        inflateMainContainer();
        setupHiddenViewListener();
        // Mutated once here, so later recolouring in setBackgroundColorValue does not change other
        // views sharing the same drawable state.
        mutateBackground();
    }

    private void setupHiddenViewListener() {
        hiddenViewDelegate.addListener(new HiddenViewDelegate.StateListener() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }

            @Override
            public void onHidden() {
            }
        });
    }

    @Override
    public void setMuteStateProvider(@Nullable MassOperationsToolbarController.MuteStateProvider muteStateProvider) {
        // Each call replaces the controller with a new one built from the stored context; a null
        // provider is passed through as is.
        toolbarController = new MassOperationsToolbarController(context, muteStateProvider);
    }

    @Override
    public void setToolBarListener(@Nullable ToolBarListener listener) {
        this.listener = listener;
    }

    @Override
    public void setActionCallback(ToolbarManager toolbarManager) {
        // Runs the same steps as the non-group branch of configureToolbar: request hide, drop the
        // pending state and unregister the helper.
        onHideRequested();
        if (selectionHelper != null) {
            selectionHelper.clearPending();
            if (toolbarManager != null) {
                toolbarManager.removeListener(this.selectionHelper);
            }
        }
    }

    private void mutateBackground() {
        if (getBackground() != null) {
            setBackground(getBackground().mutate());
        }
    }

    private void inflateMainContainer() {
        // Inflated with no parent, so the layout params are set explicitly on the next line: wrap
        // width, full toolbar height.
        ViewGroup mainContainer = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.meta_thread_toolbar_main_container, null);
        mainContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        unreadTextView = (TextView) mainContainer.findViewById(R.id.unread_text);
        mainButton = (TextView) mainContainer.findViewById(R.id.main_button);
        addView(mainContainer);
    }

    /**
     * For each colour, the config value is used when non-null and a resource colour otherwise; the
     * background falls back to white. In the alternate state the main button takes the disabled
     * colour and ignores the config colour.
     */
    public void applyState(ToolbarActionsBuilder state) {
        Configuration.ToolbarActionsConfig config = state.getActionsConfig();
        if (config.getBackgroundColor() != null) {
            setBackgroundColorValue(config.getBackgroundColor());
        } else {
            setBackgroundColorValue(Color.WHITE);
        }
        if (state.isAlternate()) {
            mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary_disabled));
        } else {
            if (config.getMainButtonColor() != null) {
                mainButton.setTextColor(config.getMainButtonColor());
            } else {
                mainButton.setTextColor(ContextCompat.getColor(getContext(), R.color.contrast_primary));
            }
        }
        if (config.getUnreadTextColor() != null) {
            unreadTextView.setTextColor(config.getUnreadTextColor());
        } else {
            unreadTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.meta_thread_toolbar_unread_text));
        }
        Drawable icon = getOverflowIcon();
        if (icon != null) {
            // Mutated before tinting, so the tint stays on this toolbar's overflow icon.
            icon = icon.mutate();
            if (config.getOverflowIconColor() != null) {
                icon.setTint(config.getOverflowIconColor());
            } else {
                icon.setTint(ContextCompat.getColor(getContext(), R.color.contrast_primary));
            }
        }
    }

    /**
     * For a LayerDrawable background, only the layer with id background is recoloured, and the
     * colour is stored as a view tag; the cast requires that layer to be a GradientDrawable. If
     * the layer is absent, nothing changes. Any other background is recoloured as a whole.
     */
    private void setBackgroundColorValue(@ColorInt final int newColor) {
        if (getBackground() instanceof LayerDrawable) {
            GradientDrawable gradientDrawable = (GradientDrawable) ((LayerDrawable) getBackground()).findDrawableByLayerId(R.id.background);
            if (gradientDrawable != null) {
                new ViewTagHelper().setTag(this, R.id.toolbar_background_color_tag, Integer.valueOf(newColor));
                gradientDrawable.setColor(newColor);
            }
        } else {
            setBackgroundColor(newColor);
        }
    }

    public ActionsBuilder createActionsBuilder() {
        // Clears earlier menu items so rebuilding does not stack duplicates; title and main button
        // state are left until the builder sets them.
        getMenu().clear();
        return new ActionsBuilder();
    }

    @Override
    public void onHideRequested() {
        hiddenViewDelegate.show();
    }

    @Override
    public void configureToolbar(ToolbarManager toolbarManager, boolean toGroupMode, boolean startFromListFragment, boolean deleteFromMailView,ToolbarActionsBuilder toolbarStateBuilder) {
        // Group mode is entered only when it starts from the list fragment or from delete in the
        // mail view; every other combination takes the hide path.
        if (toGroupMode && (startFromListFragment || deleteFromMailView)) {
            setItemsListener(toolbarStateBuilder);
            if (toolbarManager != null) {
                toolbarManager.addListener(selectionHelper);
            }
            // Showing is requested here only when the selection helper reports nothing pending.
            if (!selectionHelper.isPending()) {
                onShowRequested();
            }
        } else {
            onHideRequested();
            if (selectionHelper != null) {
                selectionHelper.clearPending();
                if (toolbarManager != null) {
                    toolbarManager.removeListener(this.selectionHelper);
                }
            }
        }
    }

    @Override
    public void setItemsListener(ToolbarActionsBuilder actionFactory) {
        if (this.toolbarController != null) {
            toolbarController.bindToolbar(this, actionFactory);
        }
    }

    @Override
    public void onShowRequested() {
        hiddenViewDelegate.hide();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Skipped in the layout editor preview, so the delegate and menu views are not touched
        // there.
        if (!isInEditMode()) {
            hiddenViewDelegate.syncWithState();
            // Runs after every layout, so the listener ends up on whatever view is first in the
            // menu view at that moment.
            attachOverflowClick();
        }
    }

    // Routes clicks on the first child of the action menu view through the overflow listener.
    private void attachOverflowClick() {
        // Only the first ActionMenuView child is handled; the loop stops there even when it has no
        // children.
        for (int i = 0; i < getChildCount(); i++) {
            if (!(getChildAt(i) instanceof ActionMenuView)) {
                continue;
            }
            final ActionMenuView menuView = (ActionMenuView) getChildAt(i);
            if (menuView.getChildCount() > 0) {
                menuView.getChildAt(0).setOnClickListener(overflowClickListener);
            }
            break;
        }
    }

    /**
     * Builder calls switch the container between title mode (setTitle) and button mode
     * (setActionButton or setDisabledActionButton), and append menu items in call order. Being an
     * inner class, its listeners read the toolbar's listener field at click time, so a listener
     * set after building still receives clicks.
     */
    public class ActionsBuilder {

        private class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {
            private final ToolbarAction action;

            MenuItemClickListener(ToolbarAction action) {
                this.action = action;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    action.getRole().execute(listener);
                }
                // The click is reported as handled even when no listener is set.
                return true;
            }
        }

        private class ButtonClickListener implements View.OnClickListener {
            private final ToolbarAction action;

            ButtonClickListener(ToolbarAction action) {
                this.action = action;
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    action.getRole().execute(listener);
                }
            }
        }

        public ActionsBuilder setTitle(@NonNull String title) {
            unreadTextView.setText(title);
            unreadTextView.setVisibility(VISIBLE);
            mainButton.setVisibility(GONE);
            return this;
        }

        public ActionsBuilder setActionButton(ToolbarAction action) {
            unreadTextView.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            mainButton.setEnabled(true);
            TextViewUtils.setText(mainButton, action.getTitleRes());
            mainButton.setOnClickListener(new ButtonClickListener(action));
            return this;
        }

        public ActionsBuilder setDisabledActionButton(ToolbarAction action) {
            unreadTextView.setVisibility(GONE);
            mainButton.setVisibility(VISIBLE);
            // The disabled button also drops its click listener, not just its enabled state.
            mainButton.setEnabled(false);
            TextViewUtils.setText(mainButton, action.getTitleRes());
            mainButton.setOnClickListener(null);
            return this;
        }

        public ActionsBuilder addMenuAction(ToolbarAction action, boolean disabled) {
            MenuItem menuItem = getMenu().add(action.getTitleRes());
            menuItem.setOnMenuItemClickListener(new MenuItemClickListener(action));
            // Items start enabled unless disabled is true.
            menuItem.setEnabled(!disabled);
            return this;
        }
    }

    /**
     * Receives the toolbar's clicks: menu and main-button actions arrive through their roles,
     * onOverflowClick comes after the overflow menu opens, and onCancelClick is raised when the
     * hidden-view delegate reports shown.
     */
    public interface ToolBarListener{
        void onNavigationClick();

        void onSearchClick();

        void onSelectAllClick();

        void onDeleteClick();

        void onMoveClick();

        void onArchiveClick();

        void onSpamClick();

        void onOverflowClick();

        void onCancelClick();

        void onEditClick();

        void onMarkAllReadClick();

        void onMuteClick(boolean mute);
    }
}
