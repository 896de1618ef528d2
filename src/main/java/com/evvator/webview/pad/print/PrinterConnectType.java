/*
 * Transports that PrintFactory.print switches on to choose a driver method.
 */
package com.evvator.webview.pad.print;

public enum PrinterConnectType {
    Network,
    Usb,
    Bluetooth,
}
