package ru.pelraro.ui.folder;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import java.lang.reflect.Proxy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import com.my.mail.R;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.ui.SlideStackActivity;
import ru.pelraro.ui.fragments.mailbox.PresenterFactory;
import ru.pelraro.utils.Locator;

@RunWith(RobolectricTestRunner.class)
public class FoldersDrawerTest {
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
        mail.box.folder(950, "Spam");
        mail.box.letter("s1", 950, null, "Spammer <s@spam.example>", "Win", "Now", 1000);
        PresenterFactory real = Locator.locate(app, PresenterFactory.class);
        app.getLocator().register(PresenterFactory.class, (PresenterFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PresenterFactory.class}, (proxy, method, args) -> {
                    if (method.getName().equals("create") || method.getName().equals("createPresenter")) {
                        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {method.getReturnType()}, (p, m, a) -> null);
                    }
                    return method.invoke(real, args);
                }));
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    @Test
    public void drawer() throws Exception {
        SlideStackActivity activity = Robolectric.buildActivity(SlideStackActivity.class, new Intent()).setup().get();
        ShadowLooper.idleMainLooper();
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.bottom_hamburger).performClick();
        ShadowLooper.idleMainLooper();
        android.support.v4.app.DialogFragment drawer = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("folders_drawer");
        ListView list = drawer.getDialog().findViewById(R.id.folder_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            System.out.println("ITEM " + i + " " + list.getAdapter().getItem(i));
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ru.pelraro.logic.content.BaseMailFolder) {
                ru.pelraro.logic.content.BaseMailFolder f = (ru.pelraro.logic.content.BaseMailFolder) item;
                System.out.println("FOLDER " + f.getId() + " " + f.getName() + " " + f.getUnreadCount());
            }
        }
    }
}
