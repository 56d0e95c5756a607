/*
 * Loads mail folders through an event executor and passes them to a FolderView as
 * MailBoxFolderEntry items, reporting folder readiness and clicks to analytics. reload starts a
 * LoadFoldersEvent. setFolders converts a folder list and shows it. selectFolder records the click
 * before telling the view to show the folder.
 */
package ru.pelraro.ui.folder.presenter

import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.logic.content.MailBoxFolderEntry
import ru.pelraro.logic.content.MailBoxFolderEntryImpl
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.event.LoadFoldersEvent

class FolderListPresenter(
    private val view: FolderPresenter.FolderView,
    eventExecutorFactory: EventExecutorFactory<FolderPresenter>,
    private val analytics: FolderPresenter.FolderClickListener,
    override val dataManager: CommonDataManager
) : FolderPresenter {

    private val eventExecutor: EventExecutor<FolderPresenter> = eventExecutorFactory.create(this)

    override fun reload() {
        eventExecutor.executeByClass(LoadFoldersEvent::class.java) { LoadFoldersEvent(it) }
    }

    override fun setFolders(folders: List<MailBoxFolder>) {
        // The view receives the new list before analytics reads it from the adapter.
        val converted: List<MailBoxFolderEntry> = toFolderEntries(folders)
        view.showItems(converted)
        analytics.onFoldersReady()
    }

    override fun selectFolder(id: Long) {
        // Every click is recorded, and a meta folder id adds a second event, so such a click makes
        // two analytics calls before showFolder.
        analytics.onFolderClicked(id)
        if (MailBoxFolder.isMetaFolder(id)) {
            analytics.onMetaFolderClicked()
        }
        view.showFolder(id)
    }

    override fun isDataLoaded(): Boolean {
        // Reports the view's readiness; it does not check any loaded folder data.
        return view.isReady()
    }

    fun toFolderEntries(allFolders: List<MailBoxFolder>): List<MailBoxFolderEntry> {
        // Copies six fields per folder into a new list in the same order, so an empty input gives
        // an empty list.
        val folders = ArrayList<MailBoxFolderEntry>()
        for (folder in allFolders) {
            folders.add(
                MailBoxFolderEntryImpl(
                    folder.id,
                    folder.name,
                    folder.isSubFolder,
                    folder.messagesCount,
                    folder.isAccessRestricted,
                    folder.unreadCount
                )
            )
        }
        return folders
    }
}
