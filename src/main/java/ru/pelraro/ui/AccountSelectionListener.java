/*
 * A single callback that receives the MailboxProfile the user picked.
 */
package ru.pelraro.ui;

import ru.pelraro.data.entities.MailboxProfile;

/** Makes the account the user chose the current one. */
public interface AccountSelectionListener {

    void onAccountSelected(MailboxProfile profile);
}
