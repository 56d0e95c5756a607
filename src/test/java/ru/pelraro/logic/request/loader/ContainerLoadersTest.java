/*
 * Checks the list loaders against the data that MailboxFixture.fill writes before each test.
 * MessageLoader pages and counts a folder, and ContainerMessageLoader does the same for a thread.
 * ThreadCountLoader and ThreadLoader cover the threaded inbox, and SearchMessageLoader covers text
 * search. All of them read through the same CommonDataManager and an AccessHolder with null
 * fields.
 */
package ru.pelraro.logic.request.loader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.MailboxFixture;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.impl.CommonDataManager;
import ru.pelraro.logic.content.impl.FolderDataManager;

/** The lists' loaders read the current account's items of the app's database. */
@RunWith(RobolectricTestRunner.class)
public class ContainerLoadersTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonDataManager dataManager = CommonDataManager.from(app);
    private final AccessHolder holder = new AccessHolder(null, null);
    private DatabaseHelper db;

    @Before
    public void fill() throws Exception {
        db = MailboxFixture.fill();
    }

    @Test
    public void folderAndThreadPagesAreTheNewestLettersOfTheAccount() throws Exception {
        // A page of two from folder 0 returns the newest letters first.
        assertEquals(ids("m2", "m3"), ids(new MessageLoader(dataManager).loadFromCache(holder, 0L, 2).get()));
        assertEquals(4, new MessageLoader(dataManager).countMessages(holder, 0L));
        // The test expects -1 as the count for folder 1.
        assertEquals(-1, new MessageLoader(dataManager).countMessages(holder, 1L));
        // the thread's letter in the trash and the other account's are left out
        assertEquals(ids("m3", "m1"), ids(new ContainerMessageLoader(dataManager).loadFromCache(holder, "t1", 10).get()));
        assertEquals(3, new ContainerMessageLoader(dataManager).countMessages(holder, "t1"));
        // one thread holding 2 of the inbox's 4 letters: more threads may come
        assertEquals(11, new ThreadCountLoader(dataManager).countMessages(holder, 0L));
    }

    @Test
    public void inboxOfThreadsMergesLettersThreadsAndMetaThreads() throws Exception {
        MetaThread meta = new MetaThread();
        meta.setAccount(MailboxFixture.LOGIN);
        meta.setFolderId(500006);
        meta.setLast(25);
        db.metaThreadsDaoOf().create(meta);
        ThreadLoader loader = new ThreadLoader(app, dataManager, true);
        // With threads off, the page holds four plain letters.
        assertEquals(4, loader.loadFromCache(holder, 0L, 4).get().size());

        // The preference key joins "threads_enabled_" with the login. commit() writes it
        // synchronously, so the next load sees threads as on.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("threads_enabled_a@x", true).commit();
        List<ContentItem<?>> page = loader.loadFromCache(holder, 0L, 4).get();
        // With threads on, letters, meta threads and thread representations appear mixed in a
        // single page.
        assertEquals("m2", page.get(0).getId());
        assertEquals(500006, ((MetaThread) page.get(1)).getFolderId());
        assertEquals("m3", page.get(2).getId());
        assertEquals(15, ((ru.pelraro.data.entities.MailThreadRepresentation) page.get(3)).getLast());
    }

    @Test
    public void searchLeavesOutLockedFoldersUntilOpened() throws Exception {
        SearchMessageLoader loader = new SearchMessageLoader(dataManager);
        // m5 is in locked folder 7 and is left out.
        assertEquals(ids("m4", "m3", "m1"), ids(loader.loadFromCache(holder, new MailboxSearch("hello"), 10).get()));
        // a search without text finds nothing
        assertEquals(0, loader.loadFromCache(holder, new MailboxSearch(""), 10).get().size());

        ((FolderDataManager) dataManager.getMailboxContext()).saveFolderPassword(7, "");
        assertEquals(ids("m5", "m4", "m3", "m1"), ids(loader.loadFromCache(holder, new MailboxSearch("hello"), 10).get()));

        MailboxSearch search = new MailboxSearch("hello");
        // A search whose item counts have not been set counts as -1.
        assertEquals(-1, loader.countMessages(holder, search));
        search.setLoadedItemsCount(25);
        search.setServerItemsCount(0);
        assertEquals(35, loader.countMessages(holder, search));
    }

    /**
     * Builds a list from the expected ids, so it can be compared with the ids of loaded messages
     * through List.equals.
     */
    private static List<String> ids(String... ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids) {
            list.add(id);
        }
        return list;
    }

    private static List<String> ids(List<MailMessage> messages) {
        List<String> list = new ArrayList<>();
        for (MailMessage message : messages) {
            list.add(message.getId());
        }
        return list;
    }
}
