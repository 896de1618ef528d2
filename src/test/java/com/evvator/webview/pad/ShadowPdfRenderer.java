/*
 * Robolectric shadow for PdfRenderer. The constructor reads the whole file as ASCII and collects
 * the width and height of each page whose /MediaBox begins "0 0", in order. openPage builds a real
 * Page, whose constructor ShadowPage replaces with a no-op, and gives that shadow its index and
 * size. pdf() writes bytes this parser accepts, so tests can make documents with chosen page
 * sizes. rendered is static and keeps entries across renders until it is cleared.
 */
package com.evvator.webview.pad;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The platform's PDF renderer does not run under Robolectric; this test shadow reports the pages
 * of the PDF it is given ("/Type /Page ... /MediaBox [0 0 w h]") and records each page rendered.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    /**
     * [^>]* stops at '>', so a match stays inside one object dictionary. \b keeps "/Type /Pages"
     * from matching.
     */
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b[^>]*/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*\\]");
    public static final List<Integer> rendered = new ArrayList<>();
    private final List<int[]> sizes = new ArrayList<>();
    @RealObject private PdfRenderer realRenderer;

    /** Bytes of a PDF whose pages have the given sizes in points, {width, height} each. */
    public static byte[] pdf(int[]... pages) {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        for (int i = 0; i < pages.length; i++) {
            // For example, pdf(new int[]{200, 300}) writes "1 0 obj << /Type /Page /MediaBox [0 0
            // 200 300] >> endobj".
            pdf.append(i + 1).append(" 0 obj << /Type /Page /MediaBox [0 0 ").append(pages[i][0]).append(' ')
                    .append(pages[i][1]).append("] >> endobj\n");
        }
        return pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        byte[] bytes;
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        Matcher m = PAGE.matcher(new String(bytes, StandardCharsets.US_ASCII));
        while (m.find()) {
            sizes.add(new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))});
        }
        // Input with no matching page throws the constructor's declared IOException, which sends
        // callers down their error path.
        if (sizes.isEmpty()) {
            throw new IOException("not a PDF");
        }
    }

    @Implementation
    protected int getPageCount() {
        return sizes.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The Page constructor is shadowed, so this call runs ShadowPage's empty __constructor__
        // and no native code.
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
        ShadowPage shadow = Shadow.extract(page);
        shadow.index = index;
        // An index outside the parsed pages throws from sizes.get.
        shadow.size = sizes.get(index);
        return page;
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int index;
        private int[] size;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        /** Draws a black bar across the page's top quarter. */
        @Implementation
        protected void render(Bitmap bitmap, Rect clip, Matrix transform, int mode) {
            rendered.add(index);
            // Fills rows 0 to height/4 - 1, so a 400 x 600 bitmap gets rows 0 to 149 black, which
            // sets a rendered page apart from the white fill.
            for (int y = 0; y < bitmap.getHeight() / 4; y++) {
                for (int x = 0; x < bitmap.getWidth(); x++) {
                    bitmap.setPixel(x, y, 0xFF000000);
                }
            }
        }

        @Implementation
        protected void close() {
        }
    }
}
