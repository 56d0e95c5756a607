/*
 * Checks that a letter's payment meta JSON is written both to its MailMessage row and to its
 * thread's MailThreadRepresentation row. Before each test, thread t1, a folder-0 representation of
 * it and message m1 are created for LOGIN. A server refresh command, a save of the full array and
 * a payment_meta push each update both rows, and stored and assertStored read them back. The last
 * test checks the names TransactionCategoryParser accepts.
 */
package ru.pelraro.logic.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import java.sql.SQLException;
import java.util.Arrays;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import push.PushService;
import ru.pelraro.Await;
import ru.pelraro.MailApiFixture;
import ru.pelraro.MailApplication;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.data.cmd.server.parser.TransactionCategoryParser;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.data.entities.MailThreadRepresentation;
import ru.pelraro.data.entities.MailboxProfile;
import ru.pelraro.data.sqlitehelper.DatabaseHelper;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.logic.content.MailPaymentsMeta;
import ru.pelraro.logic.content.impl.FolderDataManager;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

/**
 * A letter's payment data in the message row and its thread's row: refreshed from the mail API
 * stand-in and changed by a push; transaction categories.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentMetaTest {

    private static final String LOGIN = MailApiFixture.LOGIN;
    private final MailApplication app = (MailApplication) RuntimeEnvironment.getApplication();
    /**
     * Commands run on this arbiter, and get() on the returned future waits for their status.
     */
    private final ArbiterContext arbiter = Locator.locate(app, ArbiterContext.class);
    private MailApiFixture mail;
    private Dao<MailMessage, Object> messages;
    private Dao<MailThreadRepresentation, Object> representations;

    @Before
    public void storeLetter() throws Exception {
        mail = new MailApiFixture(app);
        DatabaseHelper db = Locator.locate(app, DatabaseHelper.class);
        messages = db.getDao(MailMessage.class);
        representations = db.getDao(MailThreadRepresentation.class);
        MailThread thread = new MailThread();
        thread.setId("t1");
        thread.setAccountName(LOGIN);
        // The thread row is created before the representation and the message that point to it.
        db.getDao(MailThread.class).create(thread);
        MailThreadRepresentation representation = new MailThreadRepresentation();
        representation.setFolderId(0);
        representation.setMailThread(thread);
        representations.create(representation);
        MailMessage message = new MailMessage();
        message.setId("m1");
        message.setAccountName(LOGIN);
        message.setMailThreadId("t1");
        messages.create(message);
    }

    @After
    public void stopServer() {
        mail.server.stop();
    }

    /**
     * Swapping single quotes for double quotes lets JSON be written without escapes: "{'a': 1}"
     * becomes {"a": 1}. Any apostrophe inside a value is swapped as well.
     */
    private static String json(String text) {
        return text.replace('\'', '"');
    }

    /**
     * Only one message and one representation exist, so get(0) is always the row under test.
     */
    private String stored(boolean thread) {
        try {
            return thread ? representations.queryForAll().get(0).getMailPaymentsMeta() : messages.queryForAll().get(0).getMailPaymentsMeta();
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Both sides are parsed and printed again through JSONArray, so differences in whitespace do
     * not matter.
     */
    private void assertStored(String metas) throws Exception {
        String expected = new JSONArray(json(metas)).toString();
        assertEquals(expected, new JSONArray(stored(false)).toString());
        assertEquals(expected, new JSONArray(stored(true)).toString());
    }

    private Object refresh(String messageId) throws Exception {
        return new RequestPaymentMetaUpdateCommandGroup(new RequestPaymentMetaUpdateCommandGroup.Params(app,
                new FolderDataManager(new MailboxProfile(LOGIN)), messageId, 0, "t1")).execute(arbiter).get();
    }

    @Test
    public void aServerRefreshStoresTheKnownMetasOfTheLetter() throws Exception {
        // The server's letter carries two metas. Only the MailRuBill one is expected to be kept.
        mail.box.letters.get("m1").metas = json("[{'@type': 'MailRuBill', 'status': 'default', 'amount': '120'}, {'@type': 'Flight'}]");

        assertTrue(refresh("m1") instanceof CommandStatus.OK);
        assertStored("[{'@type': 'MailRuBill', 'status': 'default', 'amount': '120'}]");

        // The refresh of an id the server does not have ends in ERROR and leaves the stored metas
        // as they were.
        assertTrue(refresh("m9") instanceof CommandStatus.ERROR);
        assertStored("[{'@type': 'MailRuBill', 'status': 'default', 'amount': '120'}]");
    }

    /**
     * Builds a push-style update of the index-th MailRuBill meta, with the given fields.
     */
    private Object save(int index, String fields) throws Exception {
        return new SavePaymentMetaInDatabaseCommandGroup(app, new SavePaymentMetaInDatabaseCommandGroup.MetaUpdateFromPushParams(
                LOGIN, "m1", "t1", 0, index, MailPaymentsMeta.Type.MAILRU_BILL, new JSONObject(json(fields)))).execute(arbiter).get();
    }

    @Test
    public void aPushChangesTheIndexthMetaOfItsType() throws Exception {
        String metas = json("[{'@type': 'MailRuBill', 'status': 'default', 'amount': '1'}, {'@type': 'Order'},"
                + " {'@type': 'MailRuBill', 'status': 'awaiting', 'amount': '2'}]");
        // First stores three metas in full. Two of them are MailRuBill, at positions 0 and 2.
        new SavePaymentMetaInDatabaseCommandGroup(app, new SavePaymentMetaInDatabaseCommandGroup.FullMetaArrayUpdateParams(
                LOGIN, "m1", "t1", 0, metas)).execute(arbiter).get();
        // Index 1 counts only metas of the named type, so it selects the MailRuBill at position 2.
        // The Order between them is skipped. The fields are merged: status is replaced, paid is
        // added and amount stays.
        PushService.deliver(app, "type", "payment_meta", "account", LOGIN, "message_id", "m1", "thread_id", "t1", "folder_id", "0",
                "meta_type", "MailRuBill", "index", "1", "fields", json("{'status': 'success', 'paid': 'yes'}"));

        String paid = "[{'@type': 'MailRuBill', 'status': 'default', 'amount': '1'}, {'@type': 'Order'},"
                + " {'@type': 'MailRuBill', 'status': 'success', 'amount': '2', 'paid': 'yes'}]";
        // The push is handled asynchronously, so the test waits until both rows show the new
        // status.
        Await.until(() -> stored(false).contains("success") && stored(true).contains("success"));
        assertStored(paid);
        // The test expects a later error status for the same meta to leave the stored paid state
        // unchanged.
        save(1, "{'status': 'error'}");
        assertStored(paid);
    }

    @Test
    public void categoriesAreReadByTheirServerNames() throws Exception {
        TransactionCategoryParser parser = new TransactionCategoryParser();
        assertEquals(MailItemTransactionCategory.BILLS, parser.parseObject(new JSONObject(json("{'transaction_category': 'bills'}"))));
        // An object without a transaction_category reads as NO_CATEGORIES.
        assertEquals(MailItemTransactionCategory.NO_CATEGORIES, parser.parseCategory(new JSONObject()));
        // Both capitalisations of the bills name map to BILLS. The unknown name is dropped from
        // the list.
        assertEquals(Arrays.asList(MailItemTransactionCategory.BILLS), parser.parseArray(new JSONArray(json("['Bills', 'lottery']"))));
    }
}
