/*
 * Inserts threads and letters for two accounts and runs MoveFoldersCommand on one account's
 * folders 1, 2 and 3 with target 500002. It then checks that only that account's representations
 * and letters moved, while the other account's rows in folder 1 stay put.
 */
package ru.pelraro.data.cmd.database.folders.move;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.cmd.database.AsyncDbHandler;
import ru.pelraro.data.cmd.database.action.InsertMailEntitiesDbAction;
import ru.pelraro.data.cmd.database.folders.FolderInfo;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.ContentItem;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.utils.Locator;

import static ru.pelraro.data.cmd.database.action.MailEntitiesDbActionsTest.message;
import static ru.pelraro.data.cmd.database.action.MailEntitiesDbActionsTest.thread;

@RunWith(RobolectricTestRunner.class)
public class MoveFoldersCommandTest {

    @Test
    public void movesTheThreadsOfTwoFoldersOfTheAccountIntoTheTarget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DatabaseHelper db = Locator.locate(context, DatabaseHelper.class);
        // Thread t2 already has a representation in the target 500002 as well as one in folder 2.
        new InsertMailEntitiesDbAction(db).insertEntities(Arrays.<ContentItem<?>>asList(
                thread("a@x", "t1", 5, 1), message("a@x", "m1", 1, "t1", 5),
                thread("a@x", "t2", 6, 2, 500002), message("a@x", "m2", 2, "t2", 6),
                thread("b@x", "t3", 7, 1), message("b@x", "m3", 1, "t3", 7)));

        // folder 3 holds no threads and moves nothing
        Object result = new MoveFoldersCommand(context, new FolderDataManager(new MailboxProfile("a@x")),
                Arrays.asList(new FolderInfo(1, 0, ""), new FolderInfo(2, 0, ""), new FolderInfo(3, 0, "")), 500002)
                .execute(Locator.locate(context, ArbiterContext.class)).get();

        // The response reports a count of two, matching the moving account's two threads in the
        // source folders.
        assertEquals(2, ((AsyncDbHandler.CommonResponse<?, ?>) result).getCount());
        assertEquals(1, db.threadRepresDaoOf().queryBuilder().where().eq("folder_id", 1).countOf());
        // Only two representations sit in 500002, although t1 moved in and t2 had two. So t2's
        // folder-2 representation is merged into its existing 500002 one rather than added as a
        // second.
        assertEquals(2, db.threadRepresDaoOf().queryBuilder().where().eq("folder_id", 500002).countOf());
        // Every representation except the other account's t3 must now be in the target.
        for (MailThreadRepresentation representation : db.threadRepresDaoOf().queryForAll()) {
            assertEquals(representation.getMailThreadId().equals("t3") ? 1 : 500002, representation.getFolderId());
        }
        // Letters follow their threads: both letters of the moving account end up in 500002, and
        // the other account's letter stays in 1.
        for (MailMessage message : db.messagesDaoOf().queryForAll()) {
            assertEquals(message.getAccountName().equals("b@x") ? 1 : 500002, message.getFolderId());
        }
    }
}
