/*
 * Mutable settings for one printer: brand, transport, address, network port, Bluetooth pin,
 * resolution, name and serial number. PrintFactory reads the type and transport to choose a driver
 * and method, and passes the address, port or pin and dpi to it. Each constructor fills only the
 * fields its transport needs, and the rest keep Java defaults.
 */
package com.evvator.webview.pad.print;

public class PrinterInfo {
    /**
     * 打印机品牌
     */
    private PrinterType printerType;
    /**
     * 打印机连接类型
     */
    private PrinterConnectType printerConnectType;
    /**
     * 打印机名称
     */
    private String printerName;
    /**
     * 连接地址
     */
    private String address;
    /**
     * 序列号
     */
    private String serialNumber;
    /**
     * 网络打印机端口
     */
    private int port;
    /**
     * 打印机分辨率
     */
    private int dpi;

    /**
     * 蓝牙打印机配对码
     */
    private String pin;

    /**
     * Leaves every field null or 0, so the type and transport must be set before use.
     */
    public PrinterInfo() {
    }

    /**
     * For network printers. pin stays null, and the name and serial number stay null.
     */
    public PrinterInfo(PrinterType printerType, PrinterConnectType printerConnectType, String address, int port, int dpi) {
        this.printerType = printerType;
        this.printerConnectType = printerConnectType;
        this.address = address;
        this.port = port;
        this.dpi = dpi;
    }

    /**
     * For Bluetooth printers. port stays 0, which the Bluetooth path does not use.
     */
    public PrinterInfo(PrinterType printerType, PrinterConnectType printerConnectType, String address, String pin, int dpi) {
        this.printerType = printerType;
        this.printerConnectType = printerConnectType;
        this.address = address;
        this.pin = pin;
        this.dpi = dpi;
    }

    /**
     * For USB printers, where the address is the device name. port stays 0 and pin stays null.
     */
    public PrinterInfo(PrinterType printerType, PrinterConnectType printerConnectType, String address, int dpi) {
        this.printerType = printerType;
        this.printerConnectType = printerConnectType;
        this.address = address;
        this.dpi = dpi;
    }

    /**
     * Fills every field, whatever the transport.
     */
    public PrinterInfo(PrinterType printerType, PrinterConnectType printerConnectType, String address, String pin, int port, String printerName, String serialNumber, int dpi) {
        this.printerType = printerType;
        this.printerConnectType = printerConnectType;
        this.printerName = printerName;
        this.address = address;
        this.pin = pin;
        this.port = port;
        this.serialNumber = serialNumber;
        this.dpi = dpi;
    }

    /**
     * 获取网络打印机端口
     */
    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public PrinterType getPrinterType() {
        return printerType;
    }

    public void setPrinterType(PrinterType printerType) {
        this.printerType = printerType;
    }

    public PrinterConnectType getPrinterConnectType() {
        return printerConnectType;
    }

    public void setPrinterConnectType(PrinterConnectType printerConnectType) {
        this.printerConnectType = printerConnectType;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    /**
     * Holds an IP, a USB device name or a MAC address, depending on printerConnectType.
     */
    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /**
     * Passed unchanged as the dpi argument of every driver print call.
     */
    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
