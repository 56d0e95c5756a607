/*
 * Drives the search screen against the MailApiFixture mailbox: it types a query, fires the
 * keyboard's search action and waits for the result list. It checks that a result opens
 * ReadActivity with the letter's header, that a date range and then a word from a body narrow the
 * results, and that a query with no match shows the empty view. subject lays the list out again on
 * every poll, so that the first row can be read once it is bound.
 */
package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import com.my.mail.R;
import java.util.Date;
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
import ru.pelraro.logic.header.HeaderInfo;
import ru.pelraro.ui.readmail.ReadActivity;

/** A search finds the letters that hold a word in their subject or text (within a range of dates), opens one, and says when none match. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        // A new fixture for every test, so the results come from its starting letters only.
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void searchFindsLettersByAWordAndSaysWhenNoneMatch() {
        // The extra key is used exactly as the search screen reads it.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("exta_use_arrow_as_nav_icon", true)).setup().get();
        EditText query = activity.findViewById(R.id.search_query);
        RecyclerView list = activity.findViewById(R.id.mails_list);
        TextView empty = activity.findViewById(R.id.empty_list);

        query.setText("lunch");
        // The editor action stands in for the keyboard's search key. Setting the text alone does
        // not start a search.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // "lunch" matches the two Lunch on Friday letters.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        // A tap starts ReadActivity, and the subject in its header shows which result was first.
        assertEquals(ReadActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Re: Lunch on Friday", ((HeaderInfo) opened.getParcelableExtra(ReadActivity.EXTRA_HEADER)).getSubject());

        // the range keeps the older letter only; a word of a letter's text finds it too
        activity.onDateRangeSelected(new Date(2900_000L), new Date(3200_000L));
        Await.until(() -> list.getAdapter().getItemCount() == 1 && "Lunch on Friday".equals(subject(list)));
        // The date range chosen above stays in force for this query.
        query.setText("noon");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Await.until(() -> list.getAdapter().getItemCount() == 1 && "Lunch on Friday".equals(subject(list)));

        query.setText("invoice");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The empty view becomes visible only once the search for "invoice" returns nothing.
        Await.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.search_nothing_found), empty.getText().toString());
    }

    /** The subject the list's first row shows. */
    private static String subject(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        TextView subject = row == null ? null : row.itemView.findViewById(R.id.subject);
        return subject == null ? null : subject.getText().toString();
    }
}
