/*
 * Checks that the drawer on the main screen has a cloud row, and that its text reports used and
 * total cloud space as the fixture's mail server reports them. Before each test a new
 * MailApiFixture is built, and its server is stopped after the test. The test first seeds the
 * box's quota and one file. It then serves and fetches a config that turns the cloud feature on,
 * and only after that builds the activity, so the drawer starts with the feature already on. The
 * expected text comes from the same string resource and Formatter calls, and the drawer is polled
 * until it matches.
 */
package ru.pelraro.ui.cloud;

import android.content.Intent;
import android.text.format.Formatter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.config.ServedConfig;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.adapter.FolderSectionListAdapter;

/** The drawer (the folders fragment, without the drawer redesign) shows the account's cloud usage the server tells. */
@RunWith(RobolectricTestRunner.class)
public class CloudSectionViewTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void theCloudRowShowsTheServersUsage() throws Exception {
        // 8L << 30 is 8 × 2^30 bytes, which is 8 GiB. The L suffix makes the shift happen in long,
        // because in int it would overflow.
        mail.box.cloudQuota = 8L << 30;
        // The only file holds 3000 bytes, so the expected used space is formatShortFileSize(3000).
        mail.box.cloudFiles.put("photo.jpg", new byte[3000]);
        ServedConfig.serve(app, "{'config_v': '2', 'config': {'features': ['leeloo_design', 'new_toolbar', 'bottom_app_bar', 'mail_cloud']}}");
        // The fetch must finish before the activity is built, so that the features served above
        // are already stored when the drawer is created.
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ListView drawer = activity.findViewById(R.id.folder_list);
        String usage = app.getString(R.string.cloud_usage, app.getString(R.string.cloud_title),
                Formatter.formatShortFileSize(app, 3000), Formatter.formatShortFileSize(app, 8L << 30));

        // The drawer fills its rows asynchronously, and cloudRow returns null until the cloud row
        // exists, so the test polls instead of asserting once.
        Await.until(() -> usage.equals(cloudRow(drawer)));
    }

    /** The text of the drawer's cloud row, or null while it isn't shown. */
    private static String cloudRow(ListView drawer) {
        ListAdapter rows = drawer.getAdapter();
        // Scans every adapter position and returns on the first SectionItem whose label equals the
        // cloud title string. It returns null when the adapter is empty or has no such row.
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof FolderSectionListAdapter.SectionItem
                    && drawer.getContext().getString(R.string.cloud_title).equals(((FolderSectionListAdapter.SectionItem) row).getLabel())) {
                // Passing a null convertView makes the adapter inflate and bind a new row, so the
                // text is read from the adapter's own binding and not from a view already on
                // screen.
                return ((TextView) rows.getView(i, null, drawer).findViewById(R.id.text)).getText().toString();
            }
        }
        return null;
    }
}
