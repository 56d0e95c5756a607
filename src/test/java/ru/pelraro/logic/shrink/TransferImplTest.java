/*
 * Tests TransferImpl, which copies the shared source database into another DatabaseHelper file and
 * keeps only some letters, together with the rows that hang on them. The test seeds the source
 * with one account, three folders, three letters with their contents and attachments, a thread and
 * two whitelist rows. It then runs one transfer whose keep-going check answers false and one whose
 * check answers true. The assertions fix what the trimmed copy holds and check that the source
 * still has all its letters.
 */
package ru.pelraro.logic.shrink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.pelraro.data.cmd.database.action.MailEntitiesDbActionsTest.message;
import static ru.pelraro.data.cmd.database.action.MailEntitiesDbActionsTest.thread;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.karma.KarmaWhitelist;
import ru.pelraro.utils.Locator;
import ru.pelraro.utils.TimeUtils;

@RunWith(RobolectricTestRunner.class)
public class TransferImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The source is the app's located helper. Each destination is opened by its own file name, so
     * it is a separate database from the source and from the other copy.
     */
    private final DatabaseHelper source = Locator.locate(context, DatabaseHelper.class);

    /**
     * A new TransferImpl is built on every call, so the cancelled run and the full run share no
     * state. The lambda always answers the given flag, so passing false makes the run stop at its
     * first check. Copying TABLES into a LinkedHashSet keeps their list order.
     */
    private TransferResult transfer(DatabaseHelper destination, boolean running) {
        // Three letters sit in folder 0 and the assertions expect two of them, m2 and m3, to
        // survive, which agrees with the 2 passed here.
        return new TransferImpl(2, new LinkedHashSet<>(DatabaseHelper.TABLES), new TransferImpl.TransferConfig(new TimeUtils.Clock(), 7))
                .transfer(source, destination, () -> running);
    }

    @Test
    public void copiesTheNewestLettersOfEachFolderWithTheirContentsIntoATrimmedDatabase() throws Exception {
        SQLiteDatabase db = source.getWritableDatabase();
        // Only a@x gets an account row. The b@x folder and the b@x whitelist row below belong to
        // no inserted account.
        db.execSQL("INSERT INTO accounts (_id) VALUES (?)", new Object[]{"a@x"});
        // The rows are folders 0 and 1 of a@x and folder 0 of b@x. Only two folders reach the
        // copy, which matches dropping the b@x one.
        for (Object[] folder : new Object[][]{{0, "a@x"}, {1, "a@x"}, {0, "b@x"}}) {
            db.execSQL("INSERT INTO folder (_id, account) VALUES (?, ?)", folder);
        }
        // All three letters are in folder 0, with last arguments 1, 2 and 3. m1 and m2 share
        // thread t1 and m3 has none.
        new InsertMailEntitiesDbAction(source).insertEntities(Arrays.<ContentItem<?>>asList(
                message("a@x", "m1", 0, "t1", 1), message("a@x", "m2", 0, "t1", 2), message("a@x", "m3", 0, null, 3),
                thread("a@x", "t1", 2, 0)));
        for (String id : new String[]{"m1", "m2", "m3"}) {
            // Each content row is keyed by its message id, so it follows its letter into or out of
            // the copy.
            db.execSQL("INSERT INTO mail_message_content (_id, account) VALUES (?, ?)", new Object[]{id, "a@x"});
            // The attachment points at the content row's generated id column rather than at the
            // message id, so it follows its content row.
            db.execSQL("INSERT INTO attach (mMessageContent_id) SELECT id FROM mail_message_content WHERE _id = ?", new Object[]{id});
        }
        source.getDao(KarmaWhitelist.class).create(Arrays.asList(new KarmaWhitelist("s@y", "a@x"), new KarmaWhitelist("s@y", "b@x")));

        DatabaseHelper cancelled = new DatabaseHelper(context, "cancelled.db");
        // a transfer stopped at its start fails and leaves the copy empty
        assertTrue(TransferResult.isFailure(transfer(cancelled, false)));
        // The sum is 0 only when neither the messages table nor the folders table received a row.
        assertEquals(0, cancelled.messagesDaoOf().countOf() + cancelled.foldersDaoOf().countOf());

        DatabaseHelper copy = new DatabaseHelper(context, "trimmed.db");
        assertTrue(transfer(copy, true) instanceof TransferResult.Success);

        List<String> letters = new ArrayList<>();
        // Ordering by _id makes the list comparison below independent of the order the rows were
        // stored in.
        for (MailMessage message : copy.messagesDaoOf().queryBuilder().orderBy("_id", true).query()) {
            letters.add(message.getId());
        }
        // m1, the letter with the lowest last value, is left out.
        assertEquals(Arrays.asList("m2", "m3"), letters);
        // m1's content row and its attachment are dropped along with m1, leaving 2 of each.
        assertEquals(2, copy.messageContentsDaoOf().countOf());
        assertEquals(2, copy.attachesDaoOf().countOf());
        // The thread is kept because m2 still belongs to t1.
        assertEquals("t1", copy.threadRepresDaoOf().queryForAll().get(0).getMailThreadId());
        assertEquals(2, copy.foldersDaoOf().countOf());
        assertEquals("a@x", copy.getDao(KarmaWhitelist.class).queryForAll().get(0).getAccount());
        assertEquals(1, copy.getDao(KarmaWhitelist.class).countOf());
        // The transfer only reads the source, so all three letters stay there.
        assertEquals(3, source.messagesDaoOf().countOf());
    }
}
