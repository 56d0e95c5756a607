/*
 * Turns a ToolbarActionsBuilder's configuration into the entries of a MassOperationsToolBar.
 * bindToolbar reads the builder's list config, adds a menu action for each configured operation,
 * sets the action button or a plain title, and then hands the builder to the toolbar's applyState.
 * Actions come from a static table of RotatingCursor templates that is copied for each use. A
 * cursor's first item is used when the builder is not unread, and its next one when it is. The
 * mute entry depends on the push filter from the optional MuteStateProvider.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.my.mail.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.config.Configuration;
import ru.pelraro.logic.pushfilters.PushFilter;
import ru.pelraro.ui.MassOperationsToolBar;
import ru.pelraro.ui.fragments.mailbox.UiRole;

public class MassOperationsToolbarController {
    /**
     * Every instance shares these templates, so callers copy a cursor before reading it, because
     * next() moves its position.
     */
    private static final Map<Configuration.MassOperation, RotatingCursor<ToolbarAction>> actionsByOperation = new HashMap<>();

    static {
        // This is the only two-item entry: copy().current() gives ENTER_EDIT_MODE, and
        // copy().next() gives EXIT_EDIT_MODE with the cancel label.
        actionsByOperation.put(Configuration.MassOperation.EDIT, RotatingCursor.of(
                new ToolbarAction(UiRole.ENTER_EDIT_MODE, R.string.massive_operation_edit),
                new ToolbarAction(UiRole.EXIT_EDIT_MODE, R.string.cancel)));
        actionsByOperation.put(Configuration.MassOperation.DELETE_ALL, RotatingCursor.of(
                new ToolbarAction(UiRole.DELETE_ALL, R.string.massive_operation_delete_all)));
        actionsByOperation.put(Configuration.MassOperation.SELECT_ALL, RotatingCursor.of(
                new ToolbarAction(UiRole.SELECT_ALL, R.string.select_all)));
        actionsByOperation.put(Configuration.MassOperation.MARK_ALL_READ, RotatingCursor.of(
                new ToolbarAction(UiRole.MARK_ALL_READ, R.string.massive_operation_mark_all_read)));
        actionsByOperation.put(Configuration.MassOperation.MUTE_NOTIFICATIONS, RotatingCursor.of(
                new ToolbarAction(UiRole.MUTE_NOTIFICATIONS, R.string.massive_operation_mute)));
        actionsByOperation.put(Configuration.MassOperation.UNMUTE_NOTIFICATIONS, RotatingCursor.of(
                new ToolbarAction(UiRole.UNMUTE_NOTIFICATIONS, R.string.massive_operation_unmute)));
    }

    private final Context context;
    private final MuteStateProvider muteStateProvider;

    public MassOperationsToolbarController(@NonNull Context context, MuteStateProvider muteStateProvider) {
        this.context = context;
        this.muteStateProvider = muteStateProvider;
    }

    public void bindToolbar(@NonNull MassOperationsToolBar toolBar, @NonNull ToolbarActionsBuilder actionsBuilder) {
        // This stays null until applyConfiguration has run on the builder, so that call must come
        // first.
        Configuration.MassOperationsConfig listConfig = actionsBuilder.getListConfig();
        MassOperationsToolBar.ActionsBuilder builder = toolBar.createActionsBuilder();

        // The builder's unread flag, as stored by setUnread, decides which action of each cursor
        // is taken, both here and for the action button.
        addOperations(builder, listConfig.getMenuOperations(), actionsBuilder.isUnread(), actionsBuilder.isAlternate());
        applyOperation(builder, listConfig.getActionButtonOperation(), actionsBuilder);

        toolBar.applyState(actionsBuilder);
    }

    private void addOperations(MassOperationsToolBar.ActionsBuilder builder,
                               List<Configuration.MassOperation> massOperations,
                               boolean isActionsEnabled,
                               boolean alternate) {
        for (Configuration.MassOperation operation : massOperations) {
            if (isMuteUnmuteOperation(operation)) {
                addMuteAction(operation, isActionsEnabled, alternate, builder);
            } else {
                addAction(operation, isActionsEnabled, alternate, builder);
            }
        }
    }

    private boolean isMuteUnmuteOperation(Configuration.MassOperation operation) {
        return Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation;
    }

    private void addAction(Configuration.MassOperation operation, boolean isUnread, boolean alternate, MassOperationsToolBar.ActionsBuilder builder) {
        // Only operations placed in the static table have cursors. A one-item cursor also yields
        // its single action for next(), since the backing buffer wraps.
        RotatingCursor<ToolbarAction> actions = actionsByOperation.get(operation).copy();
        ToolbarAction action = isUnread ? actions.next() : actions.current();
        builder.addMenuAction(action, alternate);
    }

    private void addMuteAction(Configuration.MassOperation operation,
                               boolean isUnread, boolean alternate,
                               MassOperationsToolBar.ActionsBuilder builder) {
        if (Configuration.MassOperation.MUTE_UNMUTE_NOTIFICATIONS == operation) {
            // Without a provider, the mute/unmute entry is left out.
            if (muteStateProvider != null) {
                PushFilter pushFilter = muteStateProvider.getPushFilter();
                if (pushFilter != null) {
                    // A filter whose state is true offers MUTE_NOTIFICATIONS; otherwise
                    // UNMUTE_NOTIFICATIONS is offered.
                    Configuration.MassOperation muteUnmuteOperation = pushFilter.getState()
                            ? Configuration.MassOperation.MUTE_NOTIFICATIONS : Configuration.MassOperation.UNMUTE_NOTIFICATIONS;
                    addAction(muteUnmuteOperation, isUnread, alternate, builder);
                } else {
                    // When there is no filter, nothing is added and the provider is told through
                    // onNoFilter.
                    muteStateProvider.onNoFilter();
                }
            }
        }
    }

    private void applyOperation(MassOperationsToolBar.ActionsBuilder builder,
                                Configuration.MassOperation operation,
                                ToolbarActionsBuilder actionsBuilder) {
        // JUST_TEXT shows the no-unread text as the title instead of an action button.
        if (operation == Configuration.MassOperation.JUST_TEXT) {
            builder.setTitle(getString(R.string.massive_operation_no_unread));
        } else {
            RotatingCursor<ToolbarAction> cursor = actionsByOperation.get(operation).copy();
            ToolbarAction action = actionsBuilder.isUnread() ? cursor.next() : cursor.current();
            // In alternate mode, the same action is shown as a disabled button.
            if (actionsBuilder.isAlternate()) {
                builder.setDisabledActionButton(action);
            } else {
                builder.setActionButton(action);
            }
        }
    }

    private String getString(@StringRes int resId) {
        // The string is resolved through the application context's resources.
        return context.getApplicationContext().getResources().getString(resId);
    }


    /**
     * Supplies the current push filter for the mute entry and is told when there is none.
     */
    public interface MuteStateProvider {
        PushFilter getPushFilter();
        void onNoFilter();
    }
}
