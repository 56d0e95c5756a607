package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import com.my.mail.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.ui.fragments.mailbox.MailViewFragment;

/** Job 5: the screen of a thread lists its letters, and a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class ReadThreadMailsActivityTest {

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
    public void threadListsItsLettersAndOpensOne() {
        MailThread thread = new MailThread();
        thread.setId("t1");
        thread.setAccountName(MailApiFixture.LOGIN);
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setMailThread(thread);
        representation.setSubject("Lunch on Friday");
        Intent intent = new Intent(app.getString(R.string.action_view_thread)).setPackage(app.getPackageName())
                .putExtra("thread_representation", (android.os.Parcelable) representation);
        assertEquals(ReadThreadMailsActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ReadThreadMailsActivity activity = Robolectric.buildActivity(ReadThreadMailsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.read_fragment_container) instanceof MailViewFragment);
    }
}
