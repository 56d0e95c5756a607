/*
 * Picks the icon drawable for each mail folder in the folder list and passes the item layout and
 * clean listener up to BaseFolderListAdapter, which is handed the item layout and the clean
 * listener; only the icon lookup is overridden here.
 */
package ru.pelraro.ui.fragments.adapter.folders

import android.content.Context

import com.my.mail.R

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.BaseMailFolder

class FolderListAdapter(context: Context, cleanListener: BaseFolderListAdapter.CleanListener<BaseMailFolder>) : BaseFolderListAdapter(context, cleanListener, R.layout.leeloo_folder_list_item, false) {

    override fun getIconRes(folder: BaseMailFolder): Int {
        // The checks run top to bottom and the first match wins, so a restricted folder always
        // shows the lock icon even if it is also, for example, the inbox. A folder matching none
        // of the listed kinds gets the generic folder icon.
        return when {
            folder.isAccessRestricted -> R.drawable.leeloo_ic_folder_lock
            MailBoxFolder.isIncoming(folder) -> R.drawable.leeloo_ic_folder_inbox
            MailBoxFolder.isSpam(folder) -> R.drawable.leeloo_ic_folder_spam
            MailBoxFolder.isSent(folder) -> R.drawable.leeloo_ic_folder_sent
            MailBoxFolder.isDraft(folder) -> R.drawable.leeloo_ic_folder_drafts
            MailBoxFolder.isTrash(folder) -> R.drawable.leeloo_ic_folder_trash
            MailBoxFolder.isAllMail(folder) -> R.drawable.leeloo_ic_folder_archive
            MailBoxFolder.isVirtualFlagged(folder) -> R.drawable.leeloo_ic_folder_flagged
            MailBoxFolder.isVirtualUnread(folder) -> R.drawable.leeloo_ic_folder_unread
            MailBoxFolder.isVirtualWithAttachments(folder) -> R.drawable.leeloo_ic_folder_attachments
            MailBoxFolder.isDiscounts(folder) -> R.drawable.ic_folder_discounts
            MailBoxFolder.isMailings(folder) -> R.drawable.leeloo_ic_folder_mailings
            MailBoxFolder.isSocials(folder) -> R.drawable.leeloo_ic_folder_users
            MailBoxFolder.isOutbox(folder) -> R.drawable.leeloo_ic_folder_outbox
            else -> R.drawable.leeloo_ic_folder
        }
    }
}
