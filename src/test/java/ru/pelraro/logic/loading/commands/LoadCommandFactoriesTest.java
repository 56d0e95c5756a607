/*
 * Runs the database-side list commands on rows from MailboxFixture.fill(), with no server.
 * MailMessagesCommandFactory and ThreadMessagesCommandFactory each build a command from
 * LoadMailsParams, and the command returns a CommonResponse page of letters.
 * SearchCommandFactory's onResult records into the MailboxSearch how many local letters matched.
 */
package ru.pelraro.logic.loading.commands;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailboxFixture;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.cmd.LoadMailsParams;
import ru.pelraro.logic.content.MailboxContext;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.utils.Locator;

/** The lists' database commands read a page of a container; the local search counts its finds. */
@RunWith(RobolectricTestRunner.class)
public class LoadCommandFactoriesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ArbiterContext arbiter = Locator.locate(app, ArbiterContext.class);

    @Test
    public void pagesOfFoldersAndThreadsAndTheLocalSearchCount() throws Exception {
        MailboxFixture.fill();
        MailboxContext mailbox = CommonDataManager.from(app).getMailboxContext();
        // For folder 0 with the numbers 1 and 2, the page holds two letters, m3 then m1.
        List<?> page = ((AsyncDbHandler.CommonResponse<?, ?>) new MailMessagesCommandFactory(app)
                .createCommand(new LoadMailsParams<>(mailbox, 0L, 1, 2)).execute(arbiter).get()).getItems();
        assertEquals("m3", ((MailMessage) page.get(0)).getId());
        assertEquals("m1", ((MailMessage) page.get(1)).getId());
        page = ((AsyncDbHandler.CommonResponse<?, ?>) new ThreadMessagesCommandFactory(app)
                .createCommand(new LoadMailsParams<>(mailbox, "t1", 0, 10)).execute(arbiter).get()).getItems();
        assertEquals(3, page.size());

        MailboxSearch search = new MailboxSearch("hello");
        LoadMailsParams<MailboxSearch> params = new LoadMailsParams<>(mailbox, search, 0, 60);
        SearchCommandFactory factory = new SearchCommandFactory(app, CommonDataManager.from(app));
        // The count is written onto the search only when the command's result is passed to
        // onResult.
        factory.onResult(params, factory.createCommand(params).execute(arbiter).get());
        // all of a@x's letters but m2; not b@x's m6
        assertEquals(4, search.getLoadedItemsCount());
    }
}
