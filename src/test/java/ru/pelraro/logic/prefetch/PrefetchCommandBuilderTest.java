/*
 * Checks PrefetchCommandProvider.buildCommands for one profile. With threads off it builds a
 * single SyncCommand. After threads are enabled, it builds one command whose run fetches message
 * bodies from the server and stores them as MailMessageContent rows. A repeat run after a new
 * letter arrives must fetch only the new letter's body.
 */
package ru.pelraro.logic.prefetch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.cmd.SyncCommand;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.BaseMailCommand;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.ui.fragments.settings.ThreadPreferenceActivity;
import ru.pelraro.utils.Locator;

/** The background prefetch of the newest mail, against the mail API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PrefetchCommandBuilderTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final MailboxProfile profile = new MailboxProfile(MailApiFixture.LOGIN);
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    private Object run(BaseMailCommand<?, ?> command) throws Exception {
        return command.execute(Locator.locate(app, ArbiterContext.class)).get();
    }

    @Test
    public void inThreadViewThePrefetchBringsTheBodiesOfTheNewestLetters() throws Exception {
        // Threads are off by default, so the single command is a SyncCommand.
        List<BaseMailCommand<?, ?>> commands = new PrefetchCommandProvider(app, new FolderDataManager(profile)).buildCommands();
        assertEquals(1, commands.size());
        assertTrue(commands.get(0) instanceof SyncCommand);

        // Turning threads on for the profile changes which command the provider builds.
        ThreadPreferenceActivity.setThreadsEnabled(app, profile, true);
        commands = new PrefetchCommandProvider(app, new FolderDataManager(profile)).buildCommands();
        assertEquals(1, commands.size());
        // run executes the command on the arbiter and waits for its status.
        assertTrue(run(commands.get(0)) instanceof CommandStatus.OK);
        Dao<MailMessageContent, Object> bodies = Locator.locate(app, DatabaseHelper.class).getDao(MailMessageContent.class);
        List<String> bodiesOf = new ArrayList<>();
        for (MailMessageContent content : bodies.queryForAll()) {
            bodiesOf.add(content.getId() + ": " + content.getBody());
        }
        // sort(null) uses natural order, so the assertion does not depend on the order rows come
        // back from the database.
        bodiesOf.sort(null);
        assertEquals("[m1: Shall we meet at noon?, m2: Or at one., m3: Sales]", bodiesOf.toString());

        // bodies once stored are not asked for again
        int read = mail.server.requests("/cgi-bin/readmsg").size();
        mail.box.letter("m4", 0, null, "Dan <dan@mail.example>", "Hello", "Hi Ann", 4000);
        run(new PrefetchCommandProvider(app, new FolderDataManager(profile)).buildCommands().get(0));
        // Exactly one more read is made: m4's body. The bodies of m1 to m3 are already stored and
        // are not fetched again.
        assertEquals(read + 1, mail.server.requests("/cgi-bin/readmsg").size());
    }
}
