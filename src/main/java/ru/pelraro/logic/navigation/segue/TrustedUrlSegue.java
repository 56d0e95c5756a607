/*
 * Opens a url in AuthorizedWebViewActivity when isMailApp holds and TrustedUrlChecker returns a
 * domain for that url. Before building the intent it records a click event for that domain. In
 * every other case it returns null.
 */
package ru.pelraro.logic.navigation.segue;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.analytics.Analytics;
import ru.pelraro.analytics.AnalyticsAware;
import ru.pelraro.analytics.AnalyticsTracker;
import ru.pelraro.logic.navigation.NavigationTarget2;
import ru.pelraro.logic.navigation.target.IntentNavigation;
import ru.pelraro.ui.webview.AuthorizedWebViewActivity;
import ru.pelraro.util.TrustedUrlChecker;

public class TrustedUrlSegue extends BaseSegue {

	public TrustedUrlSegue(@NonNull Context context) {
		super(context);
	}

	@Nullable
	@Override
	public NavigationTarget2 createSegue(@NonNull String url) {
		if (isMailApp()) {
			TrustedUrlChecker urlChecker = new TrustedUrlChecker(getContext());

			String domain = urlChecker.getDomain(url);
			// A null domain means the checker does not recognise the url, so control falls through
			// to the null result.
			if (domain != null) {
				trackUrlClick(domain);
				Intent intent = new Intent(getContext(), AuthorizedWebViewActivity.class);
				// The activity receives the url unchanged under the "extra_url" key.
				intent.putExtra("extra_url", url);
				return new IntentNavigation(intent);
			}
		}
		return null;
	}

	// Compares against the application id this build was made with
	private static boolean isMailApp() {
		return "com.my.mail".equals("ru.pelraro.mailapp");
	}

	@Analytics
	private void trackUrlClick(String domain) {
		Context context = getContext();
		Map<String, String> params = new LinkedHashMap<>();
		// The domain is never null at this point, so String.valueOf just passes it through.
		params.put("type", String.valueOf(domain));
		// Nothing is tracked when the context implements AnalyticsAware; the event goes out only
		// for other contexts.
		if (!(context instanceof AnalyticsAware)) {
			AnalyticsTracker.from(context).trackEvent("TrustedURLClick_Action", params);
		}
	}
}
