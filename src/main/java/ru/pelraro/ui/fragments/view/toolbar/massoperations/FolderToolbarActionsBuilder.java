/*
 * Chooses the mass-operation lists and toolbar actions for one mailbox folder. createApplier
 * checks whether the folder's id is among the configuration's special folder ids and returns the
 * special or the regular applier. applyConfiguration in the base class then runs that applier,
 * which writes the inherited listConfig and actionsConfig and takes the unread or read operation
 * list by its flag.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import android.support.annotation.NonNull;

import ru.pelraro.config.Configuration;
import ru.pelraro.data.entities.MailBoxFolder;

public class FolderToolbarActionsBuilder extends ToolbarActionsBuilder {

    private final MailBoxFolder folder;

    public static FolderToolbarActionsBuilder of(@NonNull MailBoxFolder folder) {
        return new FolderToolbarActionsBuilder(folder);
    }

    private FolderToolbarActionsBuilder(@NonNull MailBoxFolder folder) {
        this.folder = folder;
    }

    @Override
    protected ConfigApplier createApplier(Configuration configuration) {
        // The check runs on each applyConfiguration call, so a changed list of special ids is
        // picked up the next time.
        if (configuration.getSpecialFolderIds().contains(folder.getId())) {
            return new SpecialFolderApplier();
        } else {
            return new RegularFolderApplier();
        }
    }

    private class RegularFolderApplier implements ConfigApplier {
        @Override
        public void apply(Configuration configuration, boolean unread) {
            listConfig = unread ? configuration.getFolderUnreadMassOperations() : configuration.getFolderReadMassOperations();
            actionsConfig = configuration.getFolderActions();
        }
    }

    private class SpecialFolderApplier implements ConfigApplier {

        @Override
        public void apply(Configuration configuration, boolean unread) {
            listConfig = unread ? configuration.getSpecialFolderUnreadMassOperations() : configuration.getSpecialFolderReadMassOperations();
            actionsConfig = configuration.getSpecialFolderActions();
        }
    }
}
