package com.elsarix.extension.pdfreader.pdfview.tasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

/**
 * Job: a caller executes the task with URL, destination and cache policy, against a server on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest
{
    @Rule
    public final TemporaryFolder temp = new TemporaryFolder();
    private final byte[] body = new byte[10000];
    private final List<String> cacheHeaders = new ArrayList<>();
    private final CountDownLatch firstPartSent = new CountDownLatch(1);
    private final CountDownLatch cancelled = new CountDownLatch(1);
    private HttpServer server;
    private File out;

    @Before
    public void startServer() throws Exception
    {
        // The fixed seed 1 gives the same bytes on every run.
        new Random(1).nextBytes(body);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.pdf", exchange -> {
            // Absent headers show up as the text null, so a request with neither header is
            // recorded as "null null".
            cacheHeaders.add(exchange.getRequestHeaders().getFirst("Pragma") + " " + exchange.getRequestHeaders().getFirst("Expires"));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody())
            {
                output.write(body);
            }
        });
        server.createContext("/missing.pdf", exchange -> {
            cacheHeaders.add(exchange.getRequestHeaders().getFirst("Pragma") + " " + exchange.getRequestHeaders().getFirst("Expires"));
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/slow.pdf", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream output = exchange.getResponseBody())
            {
                output.write(body, 0, 4096);
                output.flush();
                firstPartSent.countDown();
                // Holding the rest of the body until the test cancels makes sure cancellation
                // lands while the transfer is still running.
                cancelled.await();
                output.write(body, 4096, body.length - 4096);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that catching InterruptedException cleared.
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        // The file doesn't exist yet, which lets the 404 test check that a refused request creates
        // nothing.
        out = new File(temp.getRoot(), "download.pdf");
    }

    @After
    public void stopServer()
    {
        server.stop(0);
    }

    private String url(String path)
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void writesTheBodyPublishingProgressAndAsksForNoCacheWhenNever() throws Exception
    {
        final List<Integer> progress = new ArrayList<>();
        DownloadTask task = new DownloadTask()
        {
            @Override
            protected void onProgressUpdate(Integer... values)
            {
                progress.add(values[0]);
            }
        };

        // A null result means success; get blocks until doInBackground has returned.
        assertNull(task.execute(url("/file.pdf"), out.getPath(), "never").get());
        // Progress updates are posted to the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(body, Files.readAllBytes(out.toPath()));
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertEquals("[no-cache 0]", cacheHeaders.toString());
    }

    @Test
    public void returnsTheStatusTextWhenTheServerRefusesAndCachesOtherwise() throws Exception
    {
        String result = new DownloadTask().execute(url("/missing.pdf"), out.getPath(), "default").get();

        assertEquals("Server returned HTTP 404 Not Found", result);
        assertFalse(out.exists());
        // The default policy sends neither header.
        assertEquals("[null null]", cacheHeaders.toString());
    }

    @Test
    public void returnsTheMessageOfAMalformedUrl() throws Exception
    {
        // The task returns the message of the exception that java.net.URL throws for a URL without
        // a protocol.
        assertEquals("no protocol: file.pdf", new DownloadTask().execute("file.pdf", out.getPath(), "never").get());
    }

    @Test
    public void stopsTheTransferWhenCancelled() throws Exception
    {
        final String[] result = new String[1];
        final CountDownLatch finished = new CountDownLatch(1);
        DownloadTask task = new DownloadTask()
        {
            @Override
            protected String doInBackground(String... params)
            {
                result[0] = super.doInBackground(params);
                finished.countDown();
                return result[0];
            }
        };

        task.execute(url("/slow.pdf"), out.getPath(), "never");
        firstPartSent.await();
        // cancel(false) doesn't interrupt the worker thread, so the transfer can stop only through
        // the task's own check for cancellation.
        task.cancel(false);
        cancelled.countDown();
        finished.await();

        assertEquals("Cancelled", result[0]);
        // Fewer than the 10000 bytes reached the file, so the copy stopped partway.
        assertTrue(out.length() < body.length);
    }
}
