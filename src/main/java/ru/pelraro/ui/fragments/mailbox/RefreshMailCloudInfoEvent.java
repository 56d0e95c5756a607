/*
 * Fetches mail cloud info for a view through its DataManager. access first checks that the mail
 * cloud feature is supported, and reports onCloudUnavailable if not. When needsCloudInfoRefresh
 * says so, it starts refreshCloudInfo with this event; otherwise it shows the cached info at once.
 * The handler from getCallHandler shows loaded info, or on failure the cached info marked as
 * failed. Every path ends in showCloudInfo, which picks the view callback. Cancellation tells the
 * view through onRequestCancelled.
 */
package ru.pelraro.ui.fragments.mailbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.AccessibilityException;
import ru.pelraro.logic.content.ContentFeature;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.DataOwner;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.UserMailCloudInfo;
import ru.pelraro.logic.event.BasePresenterEvent;
import ru.pelraro.presenter.EventOwner;
import ru.pelraro.util.log.Level;
import ru.pelraro.util.log.Log;
import ru.pelraro.util.log.LogConfig;

@LogConfig(logTag = "RefreshMailCloudInfoEvent", logLevel = Level.D)
public class RefreshMailCloudInfoEvent<T extends RefreshMailCloudInfoEvent.MailCloudView> extends BasePresenterEvent<T, DataManager.CloudInfoCallHandler> {

	private static final long serialVersionUID = 813661503124541573L;
	private static final Log log = Log.getLog(RefreshMailCloudInfoEvent.class);

	/**
	 * Loaded or cached info, including null, reaches the view through onCloudInfoReceived.
	 * onCloudUnavailable is called when the feature is off or the info says it is unavailable.
	 */
	public interface MailCloudView extends DataOwner, EventOwner<MailCloudView> {
		void onCloudInfoReceived(@Nullable UserMailCloudInfo info);
		void onCloudUnavailable();
		void onRequestCancelled();
	}

	public RefreshMailCloudInfoEvent(EventOwner<T> owner) {
		super(owner);
	}

	@Override
	public boolean onCancelled() {
		EventOwner<T> owner = getOwner();
		if (null != owner) {
			owner.getTarget().onRequestCancelled();
		}
		// Returns false when the owner is already gone, in which case no view is notified.
		return owner != null;
	}

	@Override
	public void access(AccessHolder holder) throws AccessibilityException {
		// Unlike the null checks elsewhere, access relies on getOwnerOrThrow to get a live owner.
		T plate = getOwnerOrThrow().getTarget();
		DataManager dataManager = plate.getDataManager();
		if (dataManager.isFeatureSupported(ContentFeature.MAIL_CLOUD, new Context[]{dataManager.getContext()})) {
			MailboxContext mailboxContext = dataManager.getMailboxContext();
			if (dataManager.needsCloudInfoRefresh(mailboxContext)) {
				dataManager.refreshCloudInfo(mailboxContext, this);
			} else {
				showCloudInfo(dataManager.getCloudInfo(mailboxContext), plate);
			}
		} else {
			plate.onCloudUnavailable();
		}
	}

	@Override
	protected @NonNull DataManager.CloudInfoCallHandler getCallHandler(@NonNull final EventOwner<T> owner) {
		DataManager.CloudInfoCallHandler callHandler = new DataManager.CloudInfoCallHandler() {
			@Override
			public void onCloudInfoLoaded(UserMailCloudInfo value) {
				showCloudInfo(value, owner.getTarget());
			}
			@Override
			public void onLoadFailed() {
				// Fall back to the cached info and mark it as failed
				DataManager dataManager = owner.getTarget().getDataManager();
				UserMailCloudInfo cloudInfo = dataManager.getCloudInfo(dataManager.getMailboxContext());
				if (cloudInfo != null) {
					cloudInfo.setLoadFailed(true);
				}
				showCloudInfo(cloudInfo, owner.getTarget());
			}
		};
		return callHandler;
	}

	private void showCloudInfo(@Nullable UserMailCloudInfo cloudInfo, T plate) {
		final String cloudInfoView = cloudInfo != null? cloudInfo.toString() : null;
		log.d("On handle ui button state with CloudInfo : " + cloudInfoView);
		// Null info is passed through to onCloudInfoReceived; only non-null info marked
		// unavailable goes to onCloudUnavailable.
		if (cloudInfo != null && cloudInfo.isUnavailable()) {
			plate.onCloudUnavailable();
		} else {
			plate.onCloudInfoReceived(cloudInfo);
		}
	}

}
