/*
 * Handles files for the printing flow inside the app's external cache directory under print/png.
 * It writes raw bytes to timestamped temp files and copies asset trees out to disk. It renders
 * each PDF page to a white-backed bitmap sized for the selected printer's dpi, then saves bitmaps
 * as PNG files and returns their paths. pdfToBitmap reads the printer setting through SPUtils;
 * when none is stored it shows the error itself and returns null.
 */
package com.evvator.webview.pad.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.Toast;

import com.zhangke.zlog.ZLog;
import com.evvator.webview.pad.print.PrintErrorDialog;
import com.evvator.webview.pad.print.PrintResult;
import com.evvator.webview.pad.print.PrinterInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    private final static String TEMP_FILE_PATH = "/print/png/";

    /**
     * 保存至Cache缓存目录
     * @param context
     * @param bytes
     * @return
     */
    public static String saveToTempFile(Context context, byte[] bytes, String fileType) {
        // The directory sits under the external cache, so the files can be cleared with the app's
        // cache.
        String dirPath = context.getExternalCacheDir().getAbsolutePath() + File.separator + TEMP_FILE_PATH;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file is named by the current milliseconds and the caller's extension; the method
        // returns null if the write fails.
        File tempFile = new File(dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + "."+ fileType);
        try (FileOutputStream fileOutputStream = new FileOutputStream(tempFile);) {
            fileOutputStream.write(bytes, 0, bytes.length);
            fileOutputStream.flush();
            return  tempFile.getAbsolutePath();
        } catch (Exception e) {
            ZLog.e("FileUtils", "saveToTempFile catch exception::", e, true);
        }
        return null;
    }

    /**
     * 压缩
     * @param bitmap
     * @param file
     */
    private static String compress(Bitmap bitmap, File file) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int options = 90;
            bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
            // Re-encodes in steps of 10, from 90 down to 10, while the PNG is over 200 KB. That
            // allows at most eight more encodes, and the last result is written whatever its size.
            while (baos.toByteArray().length / 1024 > 200 && options > 10) {
                baos.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.PNG, options, baos);
            }
            // The result is written next to the input file, with "after-" added in front of its
            // name.
            File afterCompressFile = new File(file.getParent() + File.separator + "after-" + file.getName());
            try (FileOutputStream out = new FileOutputStream(afterCompressFile); ) {
                byte[] bytes = baos.toByteArray();
                out.write(bytes);
                out.flush();
            }
            return afterCompressFile.getAbsolutePath();
        } catch (Exception e) {
            ZLog.e("FileUtils", "compress catch exception::", e, true);
        }
        return null;
    }

    /**
     * 拷贝assets文件夹内容到缓存目录
     * @param context
     * @param path
     * @param tempPath
     */
    public static void copyAssetsToTemp(Context context, String path, String tempPath){
        try{
            String[] listString = context.getAssets().list(path);
            // An entry that lists children is treated as a directory and copied recursively. An
            // empty list is treated as a file, so an empty asset directory reaches open() and its
            // failure is only logged.
            if(listString.length > 0){//如果是目录
                File file = new File(tempPath);
                file.mkdirs();//如果文件夹不存在，则递归
                for(String fileName:listString){
                    copyAssetsToTemp(context, path + "/" + fileName, tempPath+"/"+fileName);
                }
            }
            else{//如果是文件
                InputStream inputStream = context.getAssets().open(path);
                FileOutputStream fos = new FileOutputStream(new File(tempPath));
                byte[] buffer = new byte[1024];
                int byteCount=0;
                while((byteCount=inputStream.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                inputStream.close();
                fos.close();
            }
        }  catch (Exception e) {
            ZLog.e("FileUtils", "copyAssetsToTemp catch exception::", e, true);
        }
    }


    /**
     * 将指定的文件转成分辩率为dpi的图片集
     *
     * @param file 要转换的文件
     * @return 图片集
     */
    public static ArrayList<Bitmap> pdfToBitmap(Activity activity, Context context, File file) {
        ArrayList<Bitmap> list = new ArrayList<>();
        try {
            PdfRenderer pdfRenderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            final int pageCount = pdfRenderer.getPageCount();
            ZLog.i("FileUtils", "图片张数：" + pageCount, true);
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                PrinterInfo printerInfo = SPUtils.getSelectPrinterInfo(context);
                if (printerInfo == null) {
                    Toast.makeText(context, "请先配置打印机", Toast.LENGTH_LONG).show();
                    PrintErrorDialog.show(activity, PrintResult.fail(PrintResult.Code.NotConfigured));
                    page.close();
                    pdfRenderer.close();
                    return null;
                }
                // PDF page sizes are in points, 72 to the inch, so scaling by dpi/72 gives printer
                // pixels; a 612-point width at 300 dpi becomes 2550 pixels.
                int width = (int) (1f * printerInfo.getDpi() / 72 * page.getWidth());
                int height = (int) (1f * printerInfo.getDpi() / 72 * page.getHeight());
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // The page is filled white first because render paints only the page content, and
                // transparent areas would otherwise stay transparent.
                canvas.drawColor(Color.WHITE);
                canvas.drawBitmap(bitmap, 0, 0, null);
                Rect dirty = new Rect(0, 0, width, height);
                page.render(bitmap, dirty, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                // Each page is stored as a rebuilt copy made by getTranslateImage.
                list.add(getTranslateImage(bitmap, 255));
                page.close();
            }
            pdfRenderer.close();
        } catch (Exception e) {
            ZLog.e("FileUtils", "pdfToBitmap catch exception::", e, true);
            // A document that did not render whole is not printed in part.
            return null;
        }
        return list;
    }

    /**
     * Copies the image pixel by pixel into a new ARGB_8888 bitmap and leaves the source bitmap as
     * it was.
     */
    public static Bitmap getTranslateImage(Bitmap image, int alpha) {
        int width = image.getWidth();
        int height = image.getHeight();
        Bitmap newImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int A, R, G, B;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int pixelColor = image.getPixel(j, i);
                A = (pixelColor >> 24) & 0xff;
                R = (pixelColor >> 16) & 0xff;
                G = (pixelColor >> 8) & 0xff;
                B = (pixelColor) & 0xff;
                // Shifting by 256 three times puts A, R, G and B back in the same bit positions,
                // so the value equals the original pixel; it wraps to a negative int when A is 128
                // or more.
                R = ((((A * 256) + R) * 256) + G) * 256 + B;
                newImage.setPixel(j, i, R);
            }
        }
        return newImage;
    }

    /**
     * 保存PDF转换的图片到本地
     *
     * @param bit
     */
    public static List<String> saveImageToLocalFile(Context mContext, List<Bitmap> bit) {
        List<String> filePaths = new ArrayList<>();
        File dirFile = new File(mContext.getExternalCacheDir().getAbsolutePath() + File.separator + TEMP_FILE_PATH);
        for (int i = 0; i < bit.size(); i++) {
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            FileOutputStream fos = null;
            try {
                // Names combine the current milliseconds with the page index, so pages saved in
                // the same millisecond still get different names.
                String fileName = System.currentTimeMillis() + "-" + i + ".png";
                File localFile = new File(dirFile, fileName);
                ZLog.i("FileUtils", "图片全路径localFile = " + dirFile.getAbsolutePath() + fileName, true);
                fos = new FileOutputStream(localFile);
                bit.get(i).compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
                // A page whose write fails is logged and left out, so the returned list can be
                // shorter than the input, and its positions then no longer match the page indexes.
                filePaths.add(localFile.getAbsolutePath());
            } catch (IOException e) {
                ZLog.e("FileUtils", "saveImageToLocalFile catch exception::", e, true);
            } finally {
                try {
                    if (null != fos) {
                        fos.close();
                        // Each bitmap is recycled once its stream was opened, so callers must not
                        // use the input bitmaps after this call.
                        bit.get(i).recycle();
                    }
                } catch (IOException e) {
                    ZLog.e("FileUtils", "saveImageToLocalFile catch exception 2::", e, true);
                }
            }
        }
        return filePaths;
    }
}
