/*
 * Talks to a network label printer over a raw TCP socket using text commands such as CLS, BITMAP
 * and PRINT. openport_thread must succeed first, because it sets the connected flag that every
 * send method checks before writing. After that, clearbuffer, sendcommand, sendpicture and
 * printlabel write to the one shared output stream. closeport ends the session. sendpicture turns
 * an image file into a one-bit raster by running it through bitmap2Gray and then gray2Binary
 * before it packs the bits.
 */
package com.evvator.webview.pad.print.tsc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.StrictMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class WifiPrintUtils {
    private InputStream InStream = null;
    private OutputStream OutStream = null;
    private Socket socket = null;
    private String printerstatus = "";
    /**
     * Holds 1 after a successful connect and 0 otherwise; each send method returns "-1" without
     * writing while it is 0.
     */
    private int port_connected = 0;

    public String openport_thread(String address, int port)
    {
        //设置线程策略
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        try {
            socket = new Socket();
            //设置连接超时
            socket.connect(new InetSocketAddress(address, port), 2000);
            InStream = socket.getInputStream();
            OutStream = socket.getOutputStream();
            port_connected = 1;
        } catch (Exception e)
        {
            port_connected = 0;
        }
        return String.valueOf(port_connected);
    }
    public void sendpicture(int nLeft, int nTop, String strFile)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPurgeable = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bmp = BitmapFactory.decodeFile(strFile, opt);
        Bitmap imgBGray = bitmap2Gray(bmp);
        Bitmap imgBBlackWhite = gray2Binary(imgBGray);

        // Builds the header "BITMAP x,y,widthBytes,height,0,". The width is given in bytes,
        // rounded up: 203 pixels give (203+7)/8 = 26 bytes per row.
        String strCoordinates ="BITMAP " + Integer.toString(nLeft) + ","
                + Integer.toString(nTop) + ","
                +Integer.toString((imgBBlackWhite.getWidth() + 7) / 8) + ","
                + Integer.toString(imgBBlackWhite.getHeight()) + ","
                + Integer.toString(0) + ",";

        byte[] imgStream  = new byte [(imgBBlackWhite.getWidth() + 7) / 8 * imgBBlackWhite.getHeight()];

        int nBytesPerScanline = (imgBBlackWhite.getWidth() + 7) / 8;
        int nWidth = imgBBlackWhite.getWidth();
        int nHeight = imgBBlackWhite.getHeight();

        int n = 0;
        int nTotalBytes = nHeight * nBytesPerScanline;

        // Every bit starts set. Only pixels found black below clear their bit, so any padding bits
        // past the image width stay set.
        for (n = 0;n < nTotalBytes; n++) {
            imgStream[n] =(byte)0xff;
        }

        int i,j;
        for(i = 0; i < nHeight; i++) {
            for(j = 0; j < nWidth; j++) {
                int col = imgBBlackWhite.getPixel(j, i);
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = (col & 0x000000FF);

                // gray2Binary leaves only 0 or 255 in each channel, so an average of 0 picks
                // exactly the pixels that were thresholded to black.
                if(((red + green + blue) / 3) == 0)
                {
                    // XOR clears the bit for column j, most significant bit first; for j = 10 that
                    // is byte 1 of the row with mask 0x80 >> 2 = 0x20.
                    imgStream[i * nBytesPerScanline + j/8] ^= 0x80 >> (j%8);
                }
            }
        }

        // Header, raw raster bytes and the closing CRLF go out as three writes in this order; the
        // printer reads them as one BITMAP command.
        sendcommand(strCoordinates);
        sendcommand(imgStream);
        sendcommand("\r\n");
        // All three bitmaps are freed here, so none of them can be used after this method returns.
        bmp.recycle();
        imgBGray.recycle();
        imgBBlackWhite.recycle();
    }
    public String printlabel(int setquantity,int copyquantity) {
        String strPrinterStatus = "";
        if (port_connected == 0) {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        try {
            // The set count and the copy count go straight into "PRINT m, n"; "1" only means the
            // bytes were written to the socket.
            String print = "PRINT " + setquantity + ", " + copyquantity
                    + "\r\n";
            byte[] print_ =print.getBytes();
            OutStream.write(print_);
            strPrinterStatus = "1";
        } catch (IOException e) {
            strPrinterStatus = "-1";
        }
        return strPrinterStatus;
    }
    public String sendcommand(byte[] cmd) {
        String strPrinterStatus ="";
        if (port_connected == 0) {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        try {
            OutStream.write(cmd);
            strPrinterStatus="1";
        } catch (IOException e) {
            strPrinterStatus = "-1";
        }
        return strPrinterStatus;
    }
    public String sendcommand(String command)
    {
        String strPrinterStatus = "";
        if(port_connected == 0)
        {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        // getBytes uses the platform default charset, so any non-ASCII text in a command is
        // encoded that way.
        byte[] cmd = command.getBytes();
        try {
            OutStream.write(cmd);
            strPrinterStatus = "1";
        } catch (IOException e) {
            strPrinterStatus = "-1";
        }
        return strPrinterStatus;
    }
    public String clearbuffer()
    {
        String strPrinterStatus = "";
        if(port_connected == 0)
        {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        byte cmd[] = ("CLS" + "\r\n").getBytes();
        try {
            OutStream.write(cmd);
            strPrinterStatus = "1";
        } catch (IOException e) {
            strPrinterStatus = "-1";
        }
        return strPrinterStatus;
    }
    public String closeport(int waittime)
    {
        String strPrinterStatus = "";
        try {
            // Waits waittime milliseconds before closing; an interrupt is only printed and the
            // close still happens.
            Thread.sleep(waittime);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        if (port_connected == 0) {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        try
        {
            socket.close();
        }
        catch (IOException e)
        {
            strPrinterStatus = "-1";
            return strPrinterStatus;
        }
        try
        {
            Thread.sleep(100);
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        strPrinterStatus = "1";
        return strPrinterStatus;
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a new RGB_565 bitmap, which
     * drops colour and leaves only luminance.
     */
    public Bitmap bitmap2Gray(Bitmap bmSrc) {
        int width = bmSrc.getWidth();
        int height = bmSrc.getHeight();
        Bitmap bmpGray = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGray);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmSrc, 0, 0, paint);
        return bmpGray;
    }

    public Bitmap gray2Binary(Bitmap graymap) {
        int width =graymap.getWidth();
        int height =graymap.getHeight();
        // Works on a mutable ARGB_8888 copy so setPixel can write to it; the gray input is left as
        // it was.
        Bitmap binarymap = graymap.copy(Bitmap.Config.ARGB_8888, true);
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
// 得到每点的像素值
                int col = binarymap.getPixel(i, j);
                int alpha = col & 0xFF000000;
                int red = (col & 0x00FF0000) >> 16;
                int green = (col & 0x0000FF00) >> 8;
                int blue = (col & 0x000000FF);
// 用公式X = 0.3×R+0.59×G+0.11×B计算出X代替原来的RGB
                int gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
//对图像进行二值化处理
                if (gray <= 127) {
                    gray = 0;
                } else {
                    gray = 255;
                }
// 新的ARGB
                int newColor = alpha | (gray << 16) | (gray << 8) | gray;
//设置新图像的RGB值
                binarymap.setPixel(i, j, newColor);
            }
        }
        return binarymap;
    }
}
