/*
 * Loads mail lists through the DataManager's use cases, against a MailApiFixture server, and
 * checks what a Screen listener is told. Each use case gets a Screen before it is started. Results
 * arrive asynchronously, so the tests poll the screen's fields with Await. The tests cover paging
 * of a folder, the thread list and one thread, the counts of a server search, and keeping the
 * stored letters when a reload fails.
 */
package ru.pelraro.logic.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxSearch;
import ru.pelraro.logic.content.AccessHolder;
import ru.pelraro.logic.content.ContentErrorInfo;
import ru.pelraro.logic.content.ContentResult;
import ru.pelraro.logic.content.DataManager;
import ru.pelraro.logic.content.RefreshResult;
import ru.pelraro.logic.usecase.MailItemsUseCase;

/** The mail lists as the data manager hands them to the list events, loaded from the mail API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MailListsTest {

    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    private final DataManager dataManager = app.getDataManager();
    private final AccessHolder holder = new AccessHolder(null, null);
    private MailApiFixture mail;

    @Before
    public void startServer() throws Exception {
        mail = new MailApiFixture(app);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /** What a list's screen is told. */
    private static class Screen<T> implements MailItemsUseCase.Listener<ContentResult<T>> {
        final List<String> ids = new ArrayList<>();
        boolean more;
        RefreshResult refreshed;
        int count;

        @Override
        public void onItemsLoaded(ContentResult<T> data) {
            // Each call delivers the whole list so far, not just a page, so the ids are replaced
            // rather than appended.
            ids.clear();
            for (T item : data.getItems()) {
                // A thread is identified by its last message's id, a letter by its own id.
                ids.add(item instanceof MailMessage ? ((MailMessage) item).getId() : ((MailThreadRepresentation) item).getLastMessageId());
            }
            count = data.getCount();
        }

        @Override
        public void onMoreAvailable(boolean moreAvailable) {
            more = moreAvailable;
        }

        @Override
        public void onRefreshResult(RefreshResult refreshResult) {
            refreshed = refreshResult;
        }

        @Override
        public void onCounterChanged(long count) {
        }

        @Override
        public void onError(ContentErrorInfo contentErrorInfo) {
        }

        @Override
        public void onRefreshing(boolean refreshing) {
        }

        @Override
        public void onDataChanged() {
        }
    }

    private static <ID, T> Screen<T> start(MailItemsUseCase<ID, ContentResult<T>> useCase) {
        Screen<T> screen = new Screen<>();
        // The listener is set before start(), so the first callbacks are not missed.
        useCase.setListener(screen);
        useCase.start();
        return screen;
    }

    @Test
    public void foldersAndThreadsLoadFromTheServerAPageAtATime() {
        for (int i = 0; i < 62; i++) {
            // Folder 7 gets 62 letters whose last argument rises with i, so w61 comes first in the
            // list and w0 last.
            mail.box.letter("w" + i, 7, null, "Carl <carl@mail.example>", "Report " + i, "Figures", 1000 + i);
        }
        MailItemsUseCase<Long, ContentResult<MailMessage>> work = dataManager.getMessageListUseCase(holder, 7, false);
        Screen<MailMessage> letters = start(work);
        // The first load shows 60 letters, with 2 still on the server.
        Await.until(() -> letters.ids.size() == 60 && letters.refreshed == RefreshResult.SUCCESS);
        assertEquals("w61", letters.ids.get(0));
        assertTrue(letters.more);
        // After loadMore, the remaining 2 arrive: 62 letters, w0 last, and more turns false.
        work.loadMore(59);
        Await.until(() -> letters.ids.size() == 62);
        assertEquals("w0", letters.ids.get(61));
        assertFalse(letters.more);

        Screen<MailThreadRepresentation> threads = start(dataManager.getThreadRepresentationListUseCase(holder, 0, false));
        Await.until(() -> threads.ids.size() == 2);
        // The thread list of folder 0 shows two threads, identified by their last letters m2 and
        // m3.
        assertEquals(Arrays.asList("m2", "m3"), threads.ids);
        Screen<MailMessage> thread = start(dataManager.getMessageListInThreadUseCase(holder, "t1", false));
        Await.until(() -> thread.ids.size() == 2);
        assertEquals(Arrays.asList("m2", "m1"), thread.ids);
    }

    @Test
    public void aSearchShowsTheLettersTheServerFound() {
        MailboxSearch search = new MailboxSearch("lunch");
        Screen<MailMessage> found = start(dataManager.getSearchMessagesUseCase(holder, search, false, true));
        Await.until(() -> found.ids.size() == 2);
        assertEquals(Arrays.asList("m2", "m1"), found.ids);
        // The search records the server's count of 2, and the screen gets the same count.
        assertEquals(2, search.getServerItemsCount());
        assertEquals(2, found.count);
    }

    @Test
    public void anUnreachableServerLeavesTheStoredListAndTellsTheRefreshFailed() {
        MailItemsUseCase<Long, ContentResult<MailMessage>> inbox = dataManager.getMessageListUseCase(holder, 0, false);
        Screen<MailMessage> letters = start(inbox);
        // The test first waits for a successful refresh showing the three stored letters.
        Await.until(() -> letters.refreshed == RefreshResult.SUCCESS && letters.ids.size() == 3);
        // With the server stopped, reload() can only fail.
        mail.server.stop();
        inbox.reload();
        Await.until(() -> letters.refreshed == RefreshResult.ERROR);
        // The failed refresh leaves the stored list exactly as it was.
        assertEquals(Arrays.asList("m2", "m1", "m3"), letters.ids);
    }
}
