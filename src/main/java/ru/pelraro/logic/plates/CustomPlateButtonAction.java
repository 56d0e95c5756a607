/*
 * Lists the actions a custom plate button can trigger, each constant overriding execute with the
 * plate and its host activity. MARK_ALL_AS_READ shows a confirmation dialog for the current
 * folder. POSTPONE does nothing. ENABLE_META_THREADS turns on meta threads. UNSUBSCRIBE_WORST and
 * KEEP_NEWS_LETTER_SENDER hand off to KarmaManager.
 */
package ru.pelraro.logic.plates;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import ru.pelraro.data.entities.MailBoxFolder;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.karma.KarmaManager;
import ru.pelraro.ui.RequestCode;
import ru.pelraro.ui.dialogs.MarkAllAsReadDialog;
import ru.pelraro.ui.fragments.adapter.ExecutionFlag;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.ui.presentation.Plate;

public enum  CustomPlateButtonAction {
	MARK_ALL_AS_READ() {
		private static final String TAG_MARK_ALL_AS_READ = "mark_all_as_read_confirm";

		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			FragmentManager manager = activity.getSupportFragmentManager();
			CommonDataManager dataManager = CommonDataManager.from(activity);
			long folderId = dataManager.getCurrentFolderId();
			int messagesCount = countUnreadMessages(dataManager, folderId);
			// The plate's link text is flagged as executed before the dialog is shown, so the flag
			// is set whether or not the user confirms.
			new ExecutionFlag(activity.getApplicationContext(), plate.getLinkText()).markExecuted();
			MarkAllAsReadDialog fragment = MarkAllAsReadDialog.newInstance(folderId, plate, messagesCount);
			fragment.setRequestCode(RequestCode.MARK_ALL_AS_READ);
			// commitAllowingStateLoss lets the dialog be added even after the activity has saved
			// its state; in that case the transaction may be lost on restore.
			manager.beginTransaction().add(fragment, TAG_MARK_ALL_AS_READ).commitAllowingStateLoss();
		}

		private int countUnreadMessages(CommonDataManager dataManager, long folderId) {
			MailBoxFolder folder = (MailBoxFolder) dataManager.getStorage().getFolderStorage().getById(folderId);
			// A folder not found in storage counts as 0 unread; the cast assumes getById returns a
			// MailBoxFolder for this id.
			return folder != null ? folder.getUnreadMessagesCount() : 0;

		}
	},
	POSTPONE() {
		@Override
		public void execute(Plate plate, FragmentActivity context) {
			// do nothing
		}
	},
	ENABLE_META_THREADS() {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			ThreadPreferenceActivity.enableMetaThreads(activity.getApplicationContext());
		}
	},
	UNSUBSCRIBE_WORST() {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			KarmaManager.from(activity.getApplicationContext()).unsubscribe();
		}
	},
	KEEP_NEWS_LETTER_SENDER() {
		@Override
		public void execute(Plate plate, FragmentActivity activity) {
			KarmaManager.from(activity.getApplicationContext()).whitelistSender();
		}
	};

	/**
	 * The activity serves as a context source for every constant and, for MARK_ALL_AS_READ, also
	 * as the fragment host.
	 */
	public abstract void execute(Plate plate, FragmentActivity activity);
}
