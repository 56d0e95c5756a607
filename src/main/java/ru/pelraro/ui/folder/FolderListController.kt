/*
 * Connects the folder list UI to a FolderPresenter. The presenter pushes folders through showItems
 * into the adapter, and clicks go from onItemClick to presenter.selectFolder and back through
 * showFolder to the ActivityReceiver. A feature flag picks the adapter, which exists only after
 * attachOptionsAdapter; that method also hands the adapter to folderModel. Actions on the spam or
 * trash folder open a confirmation dialog whose result goes to the hosting fragment.
 */
package ru.pelraro.ui.folder

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.widget.AdapterView
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.BaseMailFolder
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.ActivityReceiver
import ru.pelraro.ui.Navigator
import ru.pelraro.ui.RequestCode
import ru.pelraro.ui.dialogs.CleanConfirmDialog
import ru.pelraro.ui.fragments.adapter.AdapterItemWrapper
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter
import ru.pelraro.ui.fragments.adapter.folders.FolderAdapter
import ru.pelraro.ui.fragments.adapter.folders.FolderListAdapter
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.ui.folder.presenter.FolderPresenter

class FolderListController(
    private val context: Context,
    private val navigator: Navigator,
    presenterFactory: PresenterFactory,
    lifecycle: Lifecycle,
    accessProcessorState: AccessProcessorState,
    errorDelegate: ErrorDelegate,
    private var listener: ActivityReceiver?,
    private val fragment: Fragment
) : FolderPresenter.FolderView, FolderAdapter.FolderActionListener<BaseMailFolder> {

    /**
     * Null until attachOptionsAdapter runs; showFolder, showItems and onItemClick skip their
     * adapter work while it is null.
     */
    private var adapter: FolderAdapter? = null
    /**
     * Built while adapter is still null; it gets the real adapter later through setFolderAdapter.
     */
    private val folderModel: FolderListPresenter = FolderListPresenter(adapter, context)
    private val presenter: FolderPresenter =
        presenterFactory.createFolderPresenter(this, folderModel, lifecycle, accessProcessorState, errorDelegate, context)

    override fun showFolder(id: Long) {
        // Skipped after detachListener, but the adapter is redrawn either way.
        listener?.onFolderSelected(id)

        adapter?.notifyDataSetChanged()
    }

    override fun showItems(folders: List<BaseMailFolder>) {
        adapter?.updateFolders(folders)
    }

    fun onItemClick(parent: AdapterView<*>, position: Int) {
        // The item is read from the clicked parent's adapter; this.adapter only decides whether
        // the click is handled.
        if (adapter != null) {
            // The parent's adapter must hold a BaseMailFolder at this position, otherwise the
            // cast throws.
            val folder = parent.adapter.getItem(position) as BaseMailFolder
            presenter.selectFolder(folder.id)
        }
    }

    override fun isReady(): Boolean {
        return navigator.isNavigationReady()
    }

    override fun onFolderAction(item: BaseMailFolder?) {
        // Null items and ids other than spam and trash are ignored.
        if (item != null) {
            // 950 is the spam folder, 500002 the trash folder
            when (item.id) {
                MailBoxFolder.FOLDER_ID_SPAM -> showClearSpamDialog()
                MailBoxFolder.FOLDER_ID_TRASH -> showClearBinDialog()
            }
        }
    }

    fun attachOptionsAdapter(optionsAdapter: FolderSectionListAdapter) {
        // The flag is read on each attach: true gives FolderListAdapter and false gives
        // FolderAdapter.
        adapter = if (isNewAdapterEnabled())
            FolderListAdapter(context, this)
        else
            FolderAdapter(context, this)
        // folderModel gets the same instance that goes into the options list.
        folderModel.setFolderAdapter(adapter)
        optionsAdapter.add(AdapterItemWrapper.Item(adapter))
    }

    fun onStart() {
        presenter.reload()
    }

    fun detachListener() {
        listener = null
    }

    fun onResume() {
        folderModel.deactivate()
    }

    fun onPause() {
        folderModel.activate()
    }

    private fun showClearSpamDialog() {
        val dialog = CleanConfirmDialog.newInstance(MailBoxFolder.FOLDER_ID_SPAM)
        // The request code lets the fragment tell this result apart from the trash dialog's
        // result.
        dialog.setTarget(fragment, RequestCode.CLEAR_SPAM)
        val fragmentManager: FragmentManager? = fragment.fragmentManager
        // With no fragment manager, as when the fragment is not attached, no dialog is shown.
        if (fragmentManager != null) {
            val transaction: FragmentTransaction? = fragmentManager.beginTransaction()
            if (transaction != null) {
                val dialogTransaction: FragmentTransaction? = transaction.add(dialog, "CleanConfirmDialog")
                if (dialogTransaction != null) {
                    // commitAllowingStateLoss lets the dialog be added even after the fragment's
                    // state is saved, at the cost that it may be lost on restore.
                    dialogTransaction.commitAllowingStateLoss()
                }
            }
        }
    }

    private fun showClearBinDialog() {
        // Same steps as showClearSpamDialog, but with the trash id and CLEAR_BIN; both dialogs use
        // the same tag.
        val dialog = CleanConfirmDialog.newInstance(MailBoxFolder.FOLDER_ID_TRASH)
        dialog.setTarget(fragment, RequestCode.CLEAR_BIN)
        val fragmentManager: FragmentManager? = fragment.fragmentManager
        if (fragmentManager != null) {
            val transaction: FragmentTransaction? = fragmentManager.beginTransaction()
            if (transaction != null) {
                val dialogTransaction: FragmentTransaction? = transaction.add(dialog, "CleanConfirmDialog")
                if (dialogTransaction != null) {
                    dialogTransaction.commitAllowingStateLoss()
                }
            }
        }
    }

    fun isNewAdapterEnabled(): Boolean {
        // Looked up through CommonDataManager on every call.
        return CommonDataManager.from(context).isFeatureEnabled(ContentFeature.NEW_FOLDER_ADAPTER, context)
    }

    companion object
}
