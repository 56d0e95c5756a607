/*
 * Lets callers open or close the accounts drawer and switch to another profile without knowing the
 * concrete activity.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailboxProfile;

/** The activity that shows the accounts drawer. */
public interface AccountsDrawerHost {

    void showAccountDrawer();

    void closeAccountDrawer();

    void switchAccount(MailboxProfile profile);
}
