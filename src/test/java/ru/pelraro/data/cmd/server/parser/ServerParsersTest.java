/*
 * Feeds JSON, written with single quotes and converted by json, to the server parsers and checks
 * the mapped entities. MailThreadsParser sorts a thread list into meta threads, letters and
 * threads, and NewMailPushParser turns a push into an unread letter. AdsProviderParser keeps the
 * supported providers and records entries for the rest, and each cloud-attachment parser picks
 * only its own attachment type. The ads rejection notes are read back after parsing by passing an
 * EntryVisitor to each of the parser's entries.
 */
package ru.pelraro.data.cmd.server.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.data.cmd.server.parser.entries.ParserEntry;
import ru.pelraro.data.cmd.server.parser.entries.visitor.EntryVisitor;
import ru.pelraro.data.entities.AdsProvider;
import ru.pelraro.data.entities.AdsStatistic;
import ru.pelraro.data.entities.AttachCloud;
import ru.pelraro.data.entities.AttachCloudStock;
import ru.pelraro.data.entities.MailMessage;
import ru.pelraro.data.entities.MailMessageContent;
import ru.pelraro.data.entities.MailThread;
import ru.pelraro.logic.content.MailItemTransactionCategory;
import ru.pelraro.util.push.NewMailPush;

/** The parsers of the server's and the push service's JSON. */
@RunWith(RobolectricTestRunner.class)
public class ServerParsersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONArray json(String text) throws Exception {
        return new JSONArray(text.replace('\'', '"'));
    }

    @Test
    public void sortsAThreadListIntoLettersMetaThreadsAndThreads() throws Exception {
        // The list holds a meta-thread entry, a letter wrapped under base_message with its own
        // outer snippet, and a thread with two folder entries. The second constructor argument is
        // 10, matching the 10-character snippet asserted below.
        MailThreadsParser.ThreadsResult result = new MailThreadsParser("a@x", 10).parse(json("["
                + "{'meta_folder': 12, 'last': 5, 'unread': 3},"
                + "{'base_message': {'id': 'm1', 'folder': 0, 'subject': 'A long subject', 'snippet': 'inner', 'date': 7,"
                + "  'correspondents': {'from': [{'name': 'Bob', 'email': 'b@x'}], 'to': [{'email': 'a@x'}]}}, 'snippet': 'Outer snippet text'},"
                + "{'id': 't1', 'folders': [{'folder': 0, 'last': 6, 'unread': 2, 'last_message': 'm2', 'from': [{'email': 'c@x'}]},"
                + "  {'folder': 500002, 'last': 4, 'last_message': 'm3', 'from': []}]}]"));
        assertEquals(3, result.getItems().size());
        assertEquals(12, result.getMetaThreads().get(0).getFolderId());
        // The meta entry's unread value becomes its new-email count.
        assertEquals(3, result.getMetaThreads().get(0).getNewEmailsCount());
        MailMessage letter = result.getMessages().get(0);
        // the snippet is the wrapper's, cut to the limit; the subject to half of it
        assertEquals("Outer snip", letter.getSnippet());
        // 'A long subject' keeps its first 5 characters, half of the 10 that turn the outer
        // snippet into 'Outer snip'.
        assertEquals("A lon", letter.getSubject());
        // From is the sender's name followed by the address in angle brackets.
        assertEquals("Bob <b@x>", letter.getFrom());
        assertTrue(letter.isUnread());
        // The date 7 comes out multiplied by 1000.
        assertEquals(7000, letter.getDate());
        MailThread thread = result.getThreads().get(0);
        assertEquals(2, thread.getMailThreadRepresentations().size());
        // Each folder entry becomes a representation keyed by its folder and carrying that entry's
        // last_message.
        assertEquals("m3", thread.getRepresentationByFolder(500002).getLastMessageId());
        // Items keep the input order, so the thread is the third.
        assertEquals(result.getItems().get(2), thread);
    }

    @Test
    public void turnsANewMailPushIntoAnUnreadLetter() {
        // Thirty repetitions of the eight-character word make a 240-character subject, which the
        // parser cuts to 100.
        StringBuilder subject = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            subject.append("Subject ");
        }
        NewMailPush push = new NewMailPush("m9", 0, "a@x", "t9", 1234, "Bob <b@x>", subject.toString(), "Hi",
                true, MailItemTransactionCategory.BILLS);
        MailMessage letter = new NewMailPushParser(context).toMailMessage(push);
        assertEquals(100, letter.getSubject().length());
        // The push gives no recipient, so To is empty. The date 1234 is kept as given, unlike the
        // thread list's dates, which are multiplied by 1000.
        assertEquals("", letter.getTo());
        assertEquals(1234, letter.getDate());
        assertTrue(letter.isUnread() && letter.hasAttaches());
        assertEquals("t9", letter.getMailThreadId());
    }

    @Test
    public void keepsSupportedProvidersAndNotesTheRejectedOnes() throws Exception {
        AdsProviderParser parser = new AdsProviderParser();
        // Five entries: facebook with one known and one unknown statistic type, an empty object, a
        // carousel with two cards, a bare rb_server, and an unrecognized name with parallax
        // extras.
        List<AdsProvider> providers = parser.parseArray(json("["
                + "{'name': 'facebook', 'timeout': 3, 'statistics': [{'type': 'show', 'url': 'u1'}, {'type': 'odd', 'url': 'u2'}],"
                + "  'call-to-action': {'title': 'Buy', 'color': '#ff0000'}},"
                + "{},"
                + "{'name': 'rb_server_carousel', 'timeout': 1, 'extras': {'cards': [{'cardID': 1}, {'cardID': 2}]}},"
                + "{'name': 'rb_server', 'timeout': 1},"
                + "{'name': 'something', 'timeout': 2, 'extras': {'title': 'Own', 'type': 'parallax', 'frame_thickness': 2,"
                + "  'parallax_image': [{'url': 'p', 'size': ' 300x250 '}]}}]"));
        // Only facebook and the parallax entry are kept. The bare rb_server at index 3 is dropped
        // without a note, as the notes below show.
        assertEquals(2, providers.size());
        AdsProvider facebook = providers.get(0);
        assertEquals(AdsProvider.Type.FACEBOOK, facebook.getType());
        // The 'odd' statistic is dropped, leaving the 'show' one.
        assertEquals(1, facebook.getStatistics().size());
        assertEquals(AdsStatistic.ActionType.SHOW, facebook.getStatistics().iterator().next().getActionType());
        assertEquals("Buy", facebook.getCtaTitle());
        // '#ff0000' parses to opaque red.
        assertEquals(Color.RED, facebook.getCtaColor());
        AdsProvider own = providers.get(1);
        // The entry named 'something' comes back typed RB_SERVER with a parallax banner.
        assertEquals(AdsProvider.Type.RB_SERVER, own.getType());
        assertEquals(AdsProvider.BannerType.PARALLAX, own.getBannerType());
        // The size ' 300x250 ' is read after trimming, width first and then height, which gives a
        // height of 250.
        assertEquals(250, own.getParallaxImages().get(0).getHeight());
        assertEquals(2, own.getFrameThicknessSize());

        List<String> notes = new ArrayList<>();
        // Each entry reports itself through the visitor, and only the two overridden callbacks add
        // notes, in entry order.
        for (ParserEntry entry : parser.getEntries()) {
            entry.accept(new EntryVisitor() {
                @Override
                public void onProviderRejected(String label, int index, AdsProvider.Type type, String payload) {
                    notes.add(index + " " + type + " " + payload);
                }

                @Override
                public void onInvalidObject(String tag, String label, int index) {
                    notes.add(index + " invalid");
                }
            });
        }
        assertEquals(2, notes.size());
        assertEquals("1 invalid", notes.get(0));
        // The carousel at index 2 is noted as rejected, with its type and the payload '2'.
        assertEquals("2 RB_SERVER_CAROUSEL 2", notes.get(1));
    }

    @Test
    public void readsCloudAttachmentsOfTheirOwnTypeWithAPrefetchPath() throws Exception {
        MailMessageContent content = new MailMessageContent();
        content.setId("m1");
        content.setAccountName("a@x");
        // Three attachments: a cloud one with a download link, one with no type, and a cloud_stock
        // one with an empty href.
        JSONArray attaches = json("[{'type': 'cloud', 'id': 'c1', 'name': 'film.mp4', 'size': 5, 'href': {'download': 'https://d/c1'}},"
                + "{'id': 'a1', 'name': 'photo.png'},"
                + "{'type': 'cloud_stock', 'id': 's1', 'name': 'doc.pdf', 'content_type': 'application/pdf', 'href': {}}]");
        // The cloud parser keeps only the 'cloud' entry and ties it to the given message content.
        List<?> clouds = new AttachCloudParser(context, content).parseArray(attaches);
        assertEquals(1, clouds.size());
        AttachCloud cloud = (AttachCloud) clouds.get(0);
        assertEquals("https://d/c1", cloud.getDownloadLink());
        assertEquals(content, cloud.getMessageContent());
        // The prefetch path ends in prefetch, then the account, the message id, and the attachment
        // id joined to its name.
        assertTrue(cloud.getPrefetchPath().endsWith("/prefetch/a@x/m1/c1_film.mp4"));

        // The same array run through the stock parser yields only the cloud_stock entry.
        List<?> stocks = new AttachCloudStockParser(context, content).parseArray(attaches);
        AttachCloudStock stock = (AttachCloudStock) stocks.get(0);
        assertEquals(1, stocks.size());
        assertEquals("application/pdf", stock.getContentType());
        // The stock entry has no size, so it comes out 0, and a prefetch path is still built even
        // though href is empty.
        assertEquals(0, stock.getSize());
        assertFalse(stock.getPrefetchPath().isEmpty());
    }
}
