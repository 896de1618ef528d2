/*
 * Exercises the PDF preview end to end: a JDK HttpServer on a free loopback port serves a PDF
 * built by ShadowPdfRenderer, the activity downloads it from its url extra, and the shadow records
 * the index of each page it is asked to render. The paging buttons are checked by the exact
 * sequence of rendered indexes. A refused connection must show the exception text as a toast, and
 * the activity must then finish.
 */
package com.evvator.webview.pad.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.ShadowPdfRenderer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Arrays;

/** The PDF preview: download, show a page, page through it, leave. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
public class PdfReaderActivityTest {

    // Set only by the download test; the @After hook stops it so that its port and threads do not
    // outlive the test.
    private HttpServer http;

    @After
    public void stopServer() {
        if (http != null) {
            http.stop(0);
        }
    }

    // Passes the address in the url extra and runs the activity through setup, which starts the
    // download.
    private PdfReaderActivity open(String url) {
        return Robolectric.buildActivity(PdfReaderActivity.class,
                new Intent().putExtra("url", url)).setup().get();
    }

    @Test
    public void downloadsShowsAndPagesThroughThePdf() throws Exception {
        byte[] pdf = ShadowPdfRenderer.pdf(new int[]{100, 50}, new int[]{100, 50}, new int[]{100, 50});
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/files/a.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        http.start();
        // The list of rendered indexes is static and shared, so it is emptied before the reader
        // starts rendering.
        ShadowPdfRenderer.rendered.clear();
        PdfReaderActivity reader = open("http://127.0.0.1:" + http.getAddress().getPort() + "/files/a.pdf");
        IndexActivityTest.await(() -> !ShadowPdfRenderer.rendered.isEmpty());
        ImageView image = reader.findViewById(R.id.imageView);
        // A page 100 points wide becomes a 200 pixel bitmap, a scale of two, so the 50 point
        // height gives 100 rows and (0, 99) is the bottom-left pixel, which must be opaque white.
        assertEquals(200, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertEquals(0xFFFFFFFF, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 99));

        // Tracing the clicks from page 0: last on the first page renders nothing, the two nexts
        // render 1 and 2, next on the last page renders nothing, and last returns to 1, which
        // gives 0, 1, 2, 1.
        reader.findViewById(R.id.last).performClick();
        reader.findViewById(R.id.next).performClick();
        reader.findViewById(R.id.next).performClick();
        reader.findViewById(R.id.next).performClick();
        reader.findViewById(R.id.last).performClick();
        assertEquals(Arrays.asList(0, 1, 2, 1), ShadowPdfRenderer.rendered);

        reader.findViewById(R.id.back).performClick();
        assertTrue(reader.isFinishing());
    }

    @Test
    public void anAddressThatFailsShowsTheErrorAndFinishes() throws Exception {
        // Nothing is expected to listen on port 1 of the loopback address, so the download fails
        // and its exception message becomes the toast.
        PdfReaderActivity reader = open("http://127.0.0.1:1/files/missing.pdf");
        IndexActivityTest.await(reader::isFinishing);
        assertEquals("Connection refused", ShadowToast.getTextOfLatestToast());
    }
}
