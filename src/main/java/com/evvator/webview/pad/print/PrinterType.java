/*
 * Printer brands. PrintFactory builds drivers only for Zebra and Tsc, so UnKnown gives
 * DriverNotImpl.
 */
package com.evvator.webview.pad.print;

public enum PrinterType {
    UnKnown,
    Zebra,
    Tsc,
}
