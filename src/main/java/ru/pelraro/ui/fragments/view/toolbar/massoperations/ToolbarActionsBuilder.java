/*
 * Carries toolbar state to MassOperationsToolbarController. A subclass's createApplier picks a
 * ConfigApplier, and applyConfiguration runs it to fill listConfig and actionsConfig. The setters
 * store the unread and alternate flags, and each returns this for chaining. The unread argument of
 * applyConfiguration only chooses the config list; isUnread reports only what setUnread stored.
 */
package ru.pelraro.ui.fragments.view.toolbar.massoperations;

import android.support.annotation.NonNull;

import ru.pelraro.config.Configuration;

public abstract class ToolbarActionsBuilder {
    /**
     * These fields are package-private so that the appliers in subclasses can write them, and both
     * stay null until applyConfiguration runs.
     */
    Configuration.MassOperationsConfig listConfig;
    Configuration.ToolbarActionsConfig actionsConfig;

    private boolean unread;
    private boolean alternate;

    public ToolbarActionsBuilder setUnread(boolean unread) {
        this.unread = unread;
        return this;
    }

    protected abstract ConfigApplier createApplier(Configuration configuration);

    public ToolbarActionsBuilder applyConfiguration(@NonNull Configuration configuration, boolean unread) {
        ConfigApplier configApplier = createApplier(configuration);
        configApplier.apply(configuration, unread);
        return this;
    }

    public ToolbarActionsBuilder setAlternate(boolean alternate) {
        this.alternate = alternate;
        return this;
    }

    public boolean isAlternate() {
        return alternate;
    }

    public boolean isUnread() {
        return unread;
    }

    public Configuration.ToolbarActionsConfig getActionsConfig() {
        return actionsConfig;
    }

    public Configuration.MassOperationsConfig getListConfig() {
        return listConfig;
    }

    protected interface ConfigApplier {
        void apply(Configuration configuration, boolean unread);
    }
}
