package ru.pelraro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import com.my.mail.R;
import config.server.ConfigServer;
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
import ru.pelraro.config.ServedConfig;

/** Hints over the app's screens: the edit-mode tutorial (ui 49). */
@RunWith(RobolectricTestRunner.class)
public class PromoHintsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;
    private ConfigServer config;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServers() {
        mail.server.stop();
        if (config != null) {
            config.stop();
        }
    }

    /** ui 49: the tutorial over a letter's avatar goes on a touch elsewhere, and a tap on the avatar turns the list's edit mode on. */
    @Test
    public void editModeTutorialTapOnTheAvatarTurnsEditModeOn() throws Exception {
        config = ServedConfig.serve(app, "{'config_v': '2', 'config': {'edit_mode_tutorial': {'enabled': true,"
                + " 'edit_mode_tutorial_slide': {'add_close_on_edit_mode_tutorial_slide': true}}}}");
        ServedConfig.fetch(app);
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        RecyclerView list = activity.findViewById(R.id.mails_list);
        Await.until(() -> {
            ShadowLooper.idleMainLooper();
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
        });
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.findViewHolderForAdapterPosition(0).itemView;

        View slide = showTutorial(activity, row);
        assertEquals(View.VISIBLE, tutorial(activity).getView().findViewById(R.id.tutorial_close).getVisibility());
        touch(slide, slide.getWidth() - 1, slide.getHeight() - 1);
        assertNull(tutorial(activity));
        assertFalse(activity.getMailsFragment().isInEditMode());

        slide = showTutorial(activity, row);
        int[] rowAt = new int[2];
        int[] slideAt = new int[2];
        row.getLocationInWindow(rowAt);
        slide.getLocationInWindow(slideAt);
        int radius = app.getResources().getDimensionPixelSize(R.dimen.mail_list_avatar_small) / 2;
        touch(slide, rowAt[0] - slideAt[0] + row.getPaddingLeft() + radius, rowAt[1] - slideAt[1] + row.getPaddingTop() + radius);
        assertNull(tutorial(activity));
        assertTrue(activity.getMailsFragment().isInEditMode());
    }

    private static View showTutorial(SlideStackActivity activity, View row) {
        ((ActivityTutorialDelegate) activity.getTutorialDelegate()).showEditModeTutorial(row);
        ShadowLooper.idleMainLooper();
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return tutorial(activity).getView().findViewById(R.id.tutorial_view);
    }

    private static Fragment tutorial(SlideStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("edit_mode_tutorial");
    }

    private static void touch(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper();
    }
}
