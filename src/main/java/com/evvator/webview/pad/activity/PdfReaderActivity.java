/*
 * Downloads the PDF at the "url" extra on a background thread into one fixed cache file. Back on
 * the UI thread, it opens that file with the platform PdfRenderer and shows a single page as a
 * bitmap. The back, last and next buttons drive showPage, which is the only place pageIndex
 * changes. Download, open and render errors all go through fail, which shows the message and
 * closes the screen, and onDestroy closes the renderer.
 */
package com.evvator.webview.pad.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvator.webview.pad.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * PDF预览: downloads the PDF given as extra "url" into the cache dir and shows one page at a time.
 */
public class PdfReaderActivity extends AppCompatActivity {

    private ImageView imageView;
    private View progress;
    private PdfRenderer renderer;
    /**
     * Changes only after a page has rendered, so the last and next buttons always step from the
     * page on screen.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pafreader);
        imageView = findViewById(R.id.imageView);
        progress = findViewById(R.id.pro);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        findViewById(R.id.last).setOnClickListener(v -> showPage(pageIndex - 1));
        findViewById(R.id.next).setOnClickListener(v -> showPage(pageIndex + 1));

        final String url = getIntent().getStringExtra("url");
        // The name is fixed, so each preview overwrites the previous download.
        final File file = new File(getCacheDir(), "preview.pdf");
        new Thread(() -> {
            try (InputStream in = new URL(url).openStream(); FileOutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } catch (Exception e) {
                // fail touches views and finishes the activity, so it has to run on the UI thread,
                // like open below.
                runOnUiThread(() -> fail(e));
                return;
            }
            runOnUiThread(() -> open(file));
        }).start();
    }

    private void open(File file) {
        // The download can finish after the user has left, and opening the file then would render
        // into a closing screen.
        if (isFinishing()) {
            return;
        }
        try {
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            progress.setVisibility(View.GONE);
            showPage(0);
        } catch (Exception e) {
            fail(e);
        }
    }

    private void showPage(int index) {
        // Makes "last" on page 0 and "next" on the final page do nothing. It also ignores clicks
        // before the file is open, while renderer is still null.
        if (renderer == null || index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            // The bitmap is twice the page size in each direction. For example, a 595 x 842 page
            // gives a 1190 x 1684 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
            // Areas the page does not paint would stay transparent, so the white fill gives a
            // paper background.
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            imageView.setImageBitmap(bitmap);
            pageIndex = index;
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        Toast.makeText(this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (renderer != null) {
            renderer.close();
        }
    }
}
