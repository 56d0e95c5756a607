/*
 * Wraps one MailboxProfile as a MailboxContext and leaves the rest of the interface to subclasses.
 * A feature is supported when isAvailable allows it and the configuration's enabled features list
 * it. The static from builds a FolderDataManager whose profile carries only the system account's
 * name.
 */
package ru.pelraro.logic.content.impl;

import android.accounts.Account;
import android.content.Context;

import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.MailboxContext;

/** A mailbox context for an account's profile. */
public abstract class BaseMailboxContext implements MailboxContext {

    private final MailboxProfile profile;

    protected BaseMailboxContext(MailboxProfile profile) {
        this.profile = profile;
    }

    /** The mailbox context of an account of the system's account manager. */
    public static MailboxContext from(Account account, Context context) {
        return new FolderDataManager(new MailboxProfile(account.name));
    }

    @Override
    public MailboxProfile getProfile() {
        return profile;
    }

    /** Every account of the app is one of the mail API, which offers all of the features. */
    @Override
    public boolean isAvailable(ContentFeature feature) {
        return true;
    }

    @Override
    public boolean isFeatureSupported(ContentFeature feature, Context... contexts) {
        // Only the first context is read, so at least one must be passed or the array access
        // throws.
        return isAvailable(feature)
                && ConfigurationRepository.from(contexts[0]).getConfiguration().getEnabledFeatures().contains(feature);
    }
}
