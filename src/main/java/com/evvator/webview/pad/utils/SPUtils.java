/*
 * Reads and writes string values in named private SharedPreferences files. It also rebuilds the
 * selected printer from a JSON map stored in the PRINTER_INFO file under the PRINTER_SELECTED key,
 * and callers such as the PDF renderer use that printer's dpi.
 */
package com.evvator.webview.pad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.evvator.webview.pad.print.PrinterConnectType;
import com.evvator.webview.pad.print.PrinterInfo;
import com.evvator.webview.pad.print.PrinterType;

import java.util.HashMap;
import java.util.Map;

public class SPUtils {

    public final static String PRINTER_INFO = "PRINTER_INFO";

    public final static String PRINTER_SELECTED = "PRINTER_SELECTED";

    public final static String PRINTER_LAST_FILE = "PRINTER_LAST_FILE";

    public final static String PRINTER_LAST_FILE_COPIES = "PRINTER_LAST_FILE_COPIES";

    public static String getString(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // A missing key comes back as an empty string, never null; getSelectPrinterInfo relies on
        // this to spot "no printer chosen".
        return sharedPreferences.getString(key, "");
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * 写入String类型值
     *
     * @param context
     * @param key
     * @param value
     */
    public static void putString(Context context, String fileName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // apply() updates memory right away and writes to disk in the background, so a read
        // straight after this sees the new value.
        editor.apply();
    }


    /**
     * 获取选中的打印机
     *
     * @param context
     * @return
     */
    public static PrinterInfo getSelectPrinterInfo(Context context) {
        String json = getString(context, PRINTER_INFO, PRINTER_SELECTED);
        if ("".equals(json)) {
            return null;
        }
        // Gson reads the JSON object into a plain map, and the fields below are taken out by name.
        Map<String, String> printerMap = new Gson().fromJson(json, HashMap.class);
        // Port defaults to 9100 and dpi to 300 when those keys are absent; stored values are
        // parsed as decimal strings.
        int port = 9100;
        if (printerMap.get("port") != null) {
            port = Integer.parseInt(printerMap.get("port"));
        }
        int dpi = 300;
        if (printerMap.get("dpi") != null) {
            dpi = Integer.parseInt(printerMap.get("dpi"));
        }
        return new PrinterInfo(
                PrinterType.valueOf(printerMap.get("printerType")),
                PrinterConnectType.valueOf(printerMap.get("connectType")),
                printerMap.get("address"),
                printerMap.get("pin"),
                port,
                printerMap.get("printerName"),
                printerMap.get("serialNumber"),
                dpi
        );
    }
}
