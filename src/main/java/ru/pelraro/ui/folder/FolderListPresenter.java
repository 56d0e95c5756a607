/*
 * Logs folder list analytics: folder clicks, meta folder clicks, and views of meta folders in the
 * current adapter. Views are logged only between activate and deactivate, and each meta folder id
 * is logged at most once per activation. activate clears the record of logged ids and rescans at
 * once, and onFoldersReady rescans whenever folders arrive. Every event is skipped when the
 * context is AnalyticsAware.
 */
package ru.pelraro.ui.folder;

import android.content.Context;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.ui.folder.presenter.FolderPresenter;
import ru.pelraro.ui.fragments.adapter.folders.FolderAdapter;
import ru.pelraro.ui.fragments.mailbox.FoldersFragment;

public class FolderListPresenter implements FolderPresenter.FolderClickListener {

	private FolderAdapter folderAdapter;
	private Context context;
	/**
	 * Meta folder ids already logged as viewed during the current activation.
	 */
	private HashSet<Long> metaFoldersShown = new HashSet<Long>();
	private boolean isActive = false;

	public FolderListPresenter(FolderAdapter folderAdapter, Context context) {
		this.folderAdapter = folderAdapter;
		this.context = context;
	}

	/**
	 * Swapping the adapter does not rescan it; the next onFoldersReady or activate call does.
	 */
	public void setFolderAdapter(FolderAdapter folderAdapter) {
		this.folderAdapter = folderAdapter;
	}

	@Analytics
	@Override
	public void onFolderClicked(Long folderId) {
		Context context = getContext();
		Map<String, String> map = new LinkedHashMap<>();
		map.put("Action", "Folder_Click");
		FoldersFragment.FolderStatisticName statisticName = new FoldersFragment.FolderStatisticName();
		// The statistic name is looked up first, and isSkipped is then read from the same instance
		// to decide whether to log.
		map.put("Folder_name", String.valueOf(statisticName.getStatisticName(folderId)));
		boolean skip = statisticName.isSkipped();
		if (!(context instanceof AnalyticsAware) && !skip) {
			AnalyticsTracker.from(context).logEvent("FolderList_Action", map);
		}
	}

	@Override
	public void onFoldersReady() {
		// Nothing is scanned before an adapter is set or while the presenter is inactive.
		if (folderAdapter == null || !isActive) {
			return;
		}
		for (int i = 0; i < folderAdapter.getCount(); i++) {
			long id = folderAdapter.getFolder(i).getId();
			if (MailBoxFolder.isMetaFolder(id) && !metaFoldersShown.contains(id)) {
				trackMetaFolderView();
				metaFoldersShown.add(id);
			}
		}
	}

	@Analytics
	private void trackMetaFolderView() {
		Context context = getContext();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).logEvent("MetaThread_Folder_View", map);
		}
	}

	public void activate() {
		// Clearing first means every meta folder on screen is logged again on each new activation.
		metaFoldersShown.clear();
		isActive = true;
		onFoldersReady();
	}

	public void deactivate() {
		isActive = false;
	}

	@Analytics
	@Override
	public void onMetaFolderClicked() {
		Context context = getContext();
		LinkedHashMap<String, String> map = new LinkedHashMap<>();
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).logEvent("MetaThread_Folder_Click_Action", map);
		}
	}

	public Context getContext() {
		return context;
	}
}
