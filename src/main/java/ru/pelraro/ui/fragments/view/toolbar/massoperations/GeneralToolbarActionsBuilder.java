/*
 * Fills the toolbar settings with the general lists, which don't depend on a folder: each applier
 * it creates stores the general unread or read mass operations, chosen by the unread flag, and the
 * general actions.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import ru.pelraro.config.Configuration;

public class GeneralToolbarActionsBuilder extends ToolbarActionsBuilder {

    @Override
    protected ConfigApplier createApplier(Configuration configuration) {
        return new DefaultConfigApplier();
    }

    private class DefaultConfigApplier implements ConfigApplier {
        @Override
        public void apply(Configuration configuration, boolean unread) {
            listConfig = unread ? configuration.getGeneralUnreadMassOperations() : configuration.getGeneralReadMassOperations();
            actionsConfig = configuration.getGeneralActions();
        }
    }
}
