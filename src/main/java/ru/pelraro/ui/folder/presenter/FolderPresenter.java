/*
 * Contracts for loading folders and selecting one, for a view that displays them, and for a
 * listener that receives folder click and ready events.
 */
package ru.pelraro.ui.folder.presenter;

import java.util.List;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.BaseMailFolder;
import ru.pelraro.logic.content.DataOwner;

/**
 * DataOwner supplies the base contract for data ownership here.
 */
public interface FolderPresenter extends DataOwner {

	void setFolders(List<? extends MailBoxFolder> list);

	void reload();

	void selectFolder(long id);

	boolean isDataLoaded();

	interface FolderView {

		boolean isReady();

		void showItems(List<? extends BaseMailFolder> items);

		void showFolder(long id);
	}

	/**
	 * FolderListPresenter implements this listener to log folder analytics.
	 */
	interface FolderClickListener {

		void onFolderClicked(Long folderId);

		void onFoldersReady();

		void onMetaFolderClicked();
	}
}
