/*
 * Exercises the database actions around folder pages. InsertMailEntitiesDbAction writes letters,
 * threads and meta threads, and a MailEntityReferenceFactory turns each written item into a folder
 * reference. LoadEntitiesInFolderFromReferencesDbAction reads a page back through those
 * references, and AccountDataDeleter removes the account's rows that no reference reaches. An item
 * belongs to a page only once insertPage has stored its reference; inserting it alone is not
 * enough. The letter and thread builders are public so other tests can build the same rows.
 */
package ru.pelraro.data.cmd.database.action;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MetaThread;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.MailEntityContainerType;
import ru.pelraro.logic.content.MailEntityReference;
import ru.pelraro.logic.content.MailEntityReferenceFactory;
import ru.pelraro.logic.content.MailEntityType;
import ru.pelraro.utils.Locator;

/** Mail items written to the app's database, a folder page read back and an account's orphans deleted. */
@RunWith(RobolectricTestRunner.class)
public class MailEntitiesDbActionsTest {

    /**
     * Located from the Robolectric application, and every DAO used below comes from this helper.
     */
    private final DatabaseHelper db = Locator.locate(RuntimeEnvironment.getApplication(), DatabaseHelper.class);

    public static MailMessage message(String account, String id, long folder, String thread, long date) {
        MailMessage message = new MailMessage();
        message.setAccountName(account);
        message.setId(id);
        message.setFolderId(folder);
        message.setMailThreadId(thread);
        message.setDate(date);
        return message;
    }

    /**
     * Each listed folder gets its own representation, all sharing the same last value, so a thread
     * in two folders gives two representation rows.
     */
    public static MailThread thread(String account, String id, long last, long... folders) {
        MailThread thread = new MailThread();
        thread.setAccountName(account);
        thread.setId(id);
        for (long folder : folders) {
            MailThreadRepresentation representation = new MailThreadRepresentation();
            representation.setFolderId(folder);
            representation.setLast(last);
            thread.addRepresentation(representation);
        }
        return thread;
    }

    private void insertPage(long folder, List<ContentItem<?>> items) throws Exception {
        // The entities are written before the references that point at them.
        new InsertMailEntitiesDbAction(db).insertEntities(items);
        MailEntityReferenceFactory references = new MailEntityReferenceFactory(folder);
        for (ContentItem<?> item : items) {
            // The visitor builds a reference to the item inside the given folder, and this is the
            // only place the tests create references for real rows.
            db.referencesDaoOf().create(item.acceptVisitor(references));
        }
    }

    @Test
    public void insertsAFolderPageAndReadsItBackThroughItsReferences() throws Exception {
        MetaThread meta = new MetaThread();
        meta.setAccount("a@x");
        meta.setFolderId(500006);
        meta.setLast(10);
        MailMessage letter = message("a@x", "m1", 0, null, 30);
        MailThread thread = thread("a@x", "t1", 20, 0, 500002);
        // The count asserted below adds one for the letter, one for the thread, two for its
        // representations in folders 0 and 500002, and one for the meta thread, giving 5.
        InsertMailEntitiesDbAction insert = new InsertMailEntitiesDbAction(db);
        // the thread gives its row and both representations
        assertEquals(5, insert.insertEntities(Arrays.<ContentItem<?>>asList(letter, thread, meta)));
        // The same items are inserted a second time together with their folder-0 references. The
        // later count of one letter shows this re-insert adds no rows.
        insertPage(0, Arrays.<ContentItem<?>>asList(letter, thread, meta));
        // a reference whose letter was never stored is skipped
        db.referencesDaoOf().create(new MailEntityReference(0, "a@x", MailEntityContainerType.FOLDER, "0",
                MailEntityType.MESSAGE, "gone", "0000000000000000040"));

        // the same letter again updates its row
        letter.setGeneratedId(0);
        // Even with its generated id cleared, the letter lands on the existing row, so the match
        // doesn't rely on that id. The new date 31 must show up in the page.
        letter.setDate(31);
        assertEquals(1, insert.insertEntities(new ArrayList<ContentItem<?>>(Arrays.asList(letter))));
        assertEquals(1, db.messagesDaoOf().countOf());

        // Reading folder 0 of the account with the last flag false gives three items: the letter,
        // the thread's folder-0 representation rather than the thread itself, and the meta thread.
        // The dangling reference adds nothing.
        List<ContentItem<?>> page = new LoadEntitiesInFolderFromReferencesDbAction(db)
                .loadEntitiesInFolder("a@x", 0, 0, 10, false);
        assertEquals(3, page.size());
        assertEquals(31, ((MailMessage) page.get(0)).getDate());
        MailThreadRepresentation representation = (MailThreadRepresentation) page.get(1);
        assertEquals(0, representation.getFolderId());
        assertEquals("t1", representation.getMailThreadId());
        assertEquals(500006, ((MetaThread) page.get(2)).getFolderId());
        // With the last argument true, the same read returns two items.
        assertEquals(2, new LoadEntitiesInFolderFromReferencesDbAction(db)
                .loadEntitiesInFolder("a@x", 0, 0, 10, true).size());
    }

    @Test
    public void deletesOnlyTheUnreferencedRowsOfTheAccount() throws Exception {
        MailMessage kept = message("a@x", "m1", 0, "t1", 3);
        MailThread keptThread = thread("a@x", "t1", 3, 0);
        MailMessage orphan = message("a@x", "m2", 1, "t2", 2);
        MailThread orphanThread = thread("a@x", "t2", 2, 1);
        MetaThread orphanMeta = new MetaThread();
        orphanMeta.setAccount("a@x");
        orphanMeta.setFolderId(500006);
        // Only the kept letter and thread get references in folder 0. The first account's orphans
        // and the other account's matching rows are inserted without any.
        insertPage(0, Arrays.<ContentItem<?>>asList(kept, keptThread));
        new InsertMailEntitiesDbAction(db).insertEntities(Arrays.<ContentItem<?>>asList(orphan, orphanThread, orphanMeta,
                message("b@x", "m2", 1, "t2", 2), thread("b@x", "t2", 2, 1)));
        // There is a content row for each of the first account's letters, so the deleter must keep
        // the one whose letter is referenced and drop the other.
        for (String id : new String[]{"m1", "m2"}) {
            MailMessageContent content = new MailMessageContent();
            content.setAccountName("a@x");
            content.setId(id);
            db.messageContentsDaoOf().create(content);
        }

        AccountDataDeleter deleter = new AccountDataDeleter(db);
        // an account without rows loses nothing
        assertEquals(0, deleter.deleteAccountData("c@x", true));
        // representation, letter, thread, content and meta thread of a@x
        assertEquals(5, deleter.deleteAccountData("a@x", true));

        // The letters left are m1 of the first account and m2 of the other account. The other
        // account's rows survive even though nothing references them either.
        assertEquals(Arrays.asList("m1", "m2"), ids(db.messagesDaoOf().queryForAll()));
        assertEquals("a@x", db.messagesDaoOf().queryForAll().get(0).getAccountName());
        assertEquals(Arrays.asList("t1", "t2"), threadIds(db.threadsDaoOf().queryForAll()));
        assertEquals("b@x", db.threadsDaoOf().queryForAll().get(1).getAccountName());
        // Two representations remain: t1's in folder 0 and the other account's t2 in folder 1.
        assertEquals(2, db.threadRepresDaoOf().countOf());
        assertEquals("m1", db.messageContentsDaoOf().queryForAll().get(0).getId());
        assertEquals(1, db.messageContentsDaoOf().countOf());
        // The meta thread had no reference, so it goes too.
        assertEquals(0, db.metaThreadsDaoOf().countOf());
    }

    private static List<String> ids(List<MailMessage> messages) {
        List<String> ids = new ArrayList<>();
        for (MailMessage message : messages) {
            ids.add(message.getId());
        }
        return ids;
    }

    private static List<String> threadIds(List<MailThread> threads) {
        List<String> ids = new ArrayList<>();
        for (MailThread thread : threads) {
            ids.add(thread.getId());
        }
        return ids;
    }
}
