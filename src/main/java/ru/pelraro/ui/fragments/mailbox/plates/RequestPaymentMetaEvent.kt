/*
 * Access event that asks the data manager for a message's payment metadata and, on success, tells
 * the owning MailViewFragment that the metadata was updated.
 */
package ru.pelraro.ui.fragments.mailbox.plates

import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.FragmentAccessEvent
import ru.pelraro.ui.fragments.mailbox.MailViewFragment

class RequestPaymentMetaEvent(fragment: MailViewFragment, private val messageId: String, private val folderId: Long, private val threadId: String?) : FragmentAccessEvent<MailViewFragment, DataManager.CleanFolderCallback>(fragment) {

    @Throws(AccessibilityException::class)
    override fun access(holder: AccessHolder) {
        val dataManager = dataManager
        // When no data manager is available, nothing is requested and no callback fires; otherwise
        // the event itself is passed as the callback holder.
        dataManager?.requestPaymentsMeta(messageId, folderId, threadId, this)
    }

    override fun getCallHandler(fragment: MailViewFragment): DataManager.CleanFolderCallback {
        return object : DataManager.CleanFolderCallback {
            override fun onSuccess() {
                // The owner can be gone by the time the reply arrives, so the update is skipped
                // when it is null; errors are ignored.
                val owner = owner
                owner?.onPaymentsMetaUpdated()
            }

            override fun onError() {
            }
        }
    }

    companion object {
        private const val serialVersionUID = 3820812600215327330L
    }
}
