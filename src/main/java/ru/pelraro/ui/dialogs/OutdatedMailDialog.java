/*
 * Shows a non-cancelable prompt about outdated mail waiting to be sent, with the count and the age
 * threshold in its message. Send hands the mail to SendMailService.sendOutdated and Delete hands
 * it to discardOutdated. Each button then dismisses the dialog and logs the chosen action. The
 * count must come in through newInstance, because buildMessage reads it back from the arguments.
 */
package ru.pelraro.ui.dialogs;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.my.mail.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.config.ConfigurationRepository;
import ru.pelraro.logic.sendmessage.SendMailService;
import ru.pelraro.uikit.dialog.AlertDialogHelper.AlertDialogBuilder;

public class OutdatedMailDialog extends BaseDialogFragment {

	/**
	 * The count is stored in the fragment arguments rather than a field, so it is still available
	 * when the fragment is recreated.
	 */
	public static OutdatedMailDialog newInstance(int mailsCount) {
		OutdatedMailDialog dialog = new OutdatedMailDialog();
		Bundle args = new Bundle();
		args.putInt("extra_outdated_mails_count", mailsCount);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With canceling turned off, back or an outside tap cannot close the dialog, so the user
		// has to choose send or delete.
		setCancelable(false);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle state) {
		return new AlertDialogBuilder(getContext())
				.setTitle(R.string.outdated_mail_sending)
				.setMessage(buildMessage())
				.setPositiveButton(R.string.send_outdated, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sendOutdatedMail();
					}
				})
				.setNegativeButton(R.string.delete_outdated, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						discardOutdatedMail();
					}
				})
				.create()
				.getDialog();
	}

	@Analytics
	private void sendOutdatedMail() {
		SendMailService.sendOutdated(getContext());
		dismiss();
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new AnalyticsAware();
		}
		Map<String, String> map = new LinkedHashMap<>();
		map.put("action", String.valueOf("send"));
		if (!(activity instanceof AnalyticsAware)) {
			AnalyticsTracker.from(activity).logEvent("OutdateSendingConfirmation_Action", map);
		}
	}

	@Analytics
	private void discardOutdatedMail() {
		SendMailService.discardOutdated(getContext());
		dismiss();
		ContextWrapper activity;
		if (isAdded()) {
			activity = getActivity();
		} else {
			activity = new AnalyticsAware();
		}
		Map<String, String> map = new LinkedHashMap<>();
		map.put("action", String.valueOf("discard"));
		if (!(activity instanceof AnalyticsAware)) {
			AnalyticsTracker.from(activity).logEvent("OutdateSendingConfirmation_Action", map);
		}
	}

	private int getOutdatedMailsCount() {
		return getArguments().getInt("extra_outdated_mails_count");
	}

	private int getOutdatedDays() {
		// The configured period is in seconds and is truncated to whole days, for example 259200
		// becomes 3 and 100000 becomes 1.
		return (int) TimeUnit.SECONDS.toDays(ConfigurationRepository.from(getContext()).getConfiguration().getOutdatedMailPeriod());
	}

	private String buildMessage() {
		int outdatedMailsCount = getOutdatedMailsCount();
		int outdatedDays = getOutdatedDays();
		// The two plural strings are joined with a space and end with a period. Each picks its
		// plural form from its own number and also formats that number in.
		return getResources().getQuantityString(R.plurals.outdated_mail_sendings, outdatedMailsCount, outdatedMailsCount) + " " +
				getResources().getQuantityString(R.plurals.outdated_days, outdatedDays, outdatedDays) + ".";
	}
}
