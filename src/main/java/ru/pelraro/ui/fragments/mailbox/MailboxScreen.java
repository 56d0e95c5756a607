/*
 * Gives the toolbar the icon of the folder a mailbox screen shows.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.graphics.drawable.Drawable;

/** A screen of a mailbox folder, as the toolbar shows it. */
public interface MailboxScreen {

    Drawable getFolderIcon();
}
