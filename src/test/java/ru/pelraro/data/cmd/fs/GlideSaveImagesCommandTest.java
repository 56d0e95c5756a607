/*
 * Starts a local mail API server that answers one image path and runs GlideSaveImagesCommand on
 * that URL. It then checks that the command reports OK and that the server actually received the
 * request.
 */
package ru.pelraro.data.cmd.fs;

import static org.junit.Assert.assertTrue;

import java.util.Collections;
import mailserver.MailApiServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.Await;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.mailbox.cmd.CommandStatus;
import ru.pelraro.utils.Locator;

/** The images of letters are fetched into the image cache for offline reading. */
@RunWith(RobolectricTestRunner.class)
public class GlideSaveImagesCommandTest {

    @Test
    public void imagesAreFetchedIntoTheCache() throws Exception {
        MailApiServer server = new MailApiServer().start();
        try {
            server.route("/img/a.png", request -> new MailApiServer.Answer(200, new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
            Object status = new GlideSaveImagesCommand(RuntimeEnvironment.getApplication(), Collections.singletonList(server.url() + "/img/a.png"),
                    Collections.emptyList(), null).execute(Locator.locate(RuntimeEnvironment.getApplication(), ArbiterContext.class)).get();
            assertTrue(status instanceof CommandStatus.OK);
            // An OK status alone doesn't show the image was requested, so the test polls the
            // server's request log for the path.
            Await.until(() -> !server.requests("/img/a.png").isEmpty());
        } finally {
            // Stopped in finally, so a failing assertion doesn't leave the server running.
            server.stop();
        }
    }
}
