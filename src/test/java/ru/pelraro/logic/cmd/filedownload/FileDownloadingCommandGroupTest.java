/*
 * Serves a fixed four-byte body from a JDK HttpServer on a free local port and checks where and
 * when FileDownloadingCommandGroup stores downloads in the shared file cache. A hit counter shows
 * that a second request for the same URL is answered from the cache. The test also covers an empty
 * file already in the cache and a URL the server does not have.
 */
package ru.pelraro.logic.cmd.filedownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import ru.pelraro.arbiter.ArbiterContext;
import ru.pelraro.util.DirectoryRepository;
import ru.pelraro.utils.Locator;

@RunWith(RobolectricTestRunner.class)
public class FileDownloadingCommandGroupTest {

    @Test
    public void downloadsAFileIntoTheSharedCacheOnceAndFindsItThereAfterwards() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArbiterContext arbiter = Locator.locate(context, ArbiterContext.class);
        byte[] image = {1, 2, 3, 4};
        AtomicInteger hits = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back from getAddress() to build
        // the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/image.png", exchange -> {
            hits.incrementAndGet();
            // The declared length equals the body's four bytes.
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(image);
            }
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            File file = (File) new FileDownloadingCommandGroup(context, base + "/image.png", "png").execute(arbiter).get();
            assertEquals(DirectoryRepository.from(context).getSharedFileCacheDir(), file.getParentFile());
            assertArrayEquals(image, Files.readAllBytes(file.toPath()));
            // The same URL returns the same File, and hits stays at 1, so nothing was downloaded
            // again.
            assertEquals(file, new FileDownloadingCommandGroup(context, base + "/image.png", "png").execute(arbiter).get());
            assertEquals(1, hits.get());
            // an empty file left in the cache counts as missing and is downloaded again
            String other = base + "/image.png?size=2";
            // A cached file is named by the URL's String.hashCode() plus the extension, so the
            // test can plant an empty file under the name this URL will use.
            File empty = new File(file.getParentFile(), other.hashCode() + ".png");
            assertTrue(empty.createNewFile());
            assertEquals(empty, new FileDownloadingCommandGroup(context, other, "png").execute(arbiter).get());
            // The planted file now holds the four downloaded bytes.
            assertEquals(4, empty.length());

            // a URL the server does not have gives no file, and none is left in the cache
            String missing = base + "/missing.png";
            // HttpServer answers a path with no context with 404, and the command then returns
            // null.
            assertNull(new FileDownloadingCommandGroup(context, missing, "png").execute(arbiter).get());
            assertFalse(new File(file.getParentFile(), missing.hashCode() + ".png").exists());
        } finally {
            // Stopped in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }
}
