/*
 * Robolectric tests of PrinterSettingActivity that work it only through its views. open() builds a
 * resumed screen, and select, type and click change its spinners, fields and buttons. shown()
 * flattens the lists, fields and panels into one string that is compared with a literal. save()
 * confirms, checks the toast and that the screen closes, then reads the stored printer back
 * through SPUtils; because that store outlives each activity, a second open() shows whether the
 * saved choices come back. open() must run before any other helper, since they all act on the
 * latest screen.
 */
package com.evvator.webview.pad.print;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.activity.PrinterSettingActivity;
import com.evvator.webview.pad.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.List;

/** The printer settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingActivityTest {
    /**
     * SPUtils reads the saved printer from this context, so what one screen saves, the next open()
     * in the same test finds.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until open(), and replaced by each later open().
     */
    PrinterSettingActivity screen;

    void open() {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before a test touches them.
        screen = Robolectric.buildActivity(PrinterSettingActivity.class).setup().get();
    }

    void select(int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        // Spinner posts its selection callback to the main looper, so without idling the screen
        // would not yet have switched panels when shown() reads them.
        ShadowLooper.idleMainLooper();
    }

    void type(int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    void click(int button) {
        screen.findViewById(button).performClick();
    }

    /** Brand and connection type as chosen, the connection's fields, and which panels show. */
    String shown() {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.printer_select, R.id.connect_type_select, R.id.usbSettings}) {
            Spinner spinner = screen.findViewById(id);
            for (int i = 0; i < spinner.getCount(); i++) {
                // Each item is followed by a space and the selected one gets a leading "*": brand
                // Zebra, TSC at position 1 gives "Zebra *TSC ". An empty list adds nothing, which
                // is why in the network case the IP follows the connection types directly.
                s.append(spinner.getSelectedItemPosition() == i ? "*" : "").append(spinner.getItemAtPosition(i)).append(' ');
            }
        }
        for (int id : new int[] {R.id.ipSettings, R.id.portSettings, R.id.bluetoothMacSettings, R.id.bluetoothPinSettings, R.id.dpiSettings}) {
            // An empty field still adds its space, so port 9101 with no MAC and no PIN before DPI
            // 203 reads "9101   203".
            s.append(((TextView) screen.findViewById(id)).getText()).append(' ');
        }
        for (int id : new int[] {R.id.setting_network, R.id.setting_usb, R.id.setting_bluetooth}) {
            // The order is network, USB, Bluetooth, and anything not VISIBLE counts as "-", so
            // "+--" means that only the network panel shows.
            s.append(screen.findViewById(id).getVisibility() == View.VISIBLE ? "+" : "-");
        }
        return s.toString();
    }

    /** Saves, and gives what the app reads back. */
    String save() {
        click(R.id.sure_select);
        assertEquals(app.getString(R.string.printer_configure_successful), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        // This is null when nothing was saved, and then the next line throws.
        PrinterInfo p = SPUtils.getSelectPrinterInfo(app);
        // An empty PIN leaves two spaces, as in "9101  203".
        return p.getPrinterType() + " " + p.getPrinterConnectType() + " " + p.getAddress() + " " + p.getPort() + " " + p.getPin() + " " + p.getDpi();
    }

    @Test
    public void savesEachConnectionTypeAndShowsItAgain() {
        UsbManager usb = app.getSystemService(UsbManager.class);
        for (int vendorId : new int[] {2655, 4611, 1234}) {
            // The true grants USB permission for the device. Vendor id 1234 belongs to neither
            // brand, so it is never listed below.
            shadowOf(usb).addOrUpdateUsbDevice(PrintTest.device(vendorId), true);
        }
        open();
        String network = "Zebra *TSC *网络 USB 蓝牙 127.0.0.1 9101   203 +--";
        // Position 1 is TSC; the connection type stays at position 0, network.
        select(R.id.printer_select, 1);
        type(R.id.ipSettings, "127.0.0.1");
        type(R.id.portSettings, "9101");
        type(R.id.dpiSettings, "203");
        assertEquals(network, shown());
        assertEquals("Tsc Network 127.0.0.1 9101  203", save());
        open();
        // The same literal after reopening proves that every network value was restored.
        assertEquals(network, shown());

        select(R.id.printer_select, 0);
        // Position 2 is Bluetooth. The port 9101 left in its field is saved with this record too,
        // as the next assertion shows.
        select(R.id.connect_type_select, 2);
        type(R.id.bluetoothMacSettings, "00:11:22:33:44:55");
        type(R.id.bluetoothPinSettings, "1234");
        assertEquals("Zebra Bluetooth 00:11:22:33:44:55 9101 1234 203", save());
        open();
        // The IP field is empty now, since the saved address is the MAC.
        assertEquals("*Zebra TSC 网络 USB *蓝牙  9101 00:11:22:33:44:55 1234 203 --+", shown());

        // USB lists the devices of the chosen brand: Zebra's vendor id is 2655, TSC's 4611
        select(R.id.connect_type_select, 1);
        assertEquals("*Zebra TSC 网络 *USB 蓝牙 */dev/bus/usb/001/2655  9101 00:11:22:33:44:55 1234 203 -+-", shown());
        select(R.id.printer_select, 1);
        click(R.id.usbRefresh);
        // The list is read after the refresh that follows the brand change, and it then holds only
        // the TSC device.
        assertEquals("Zebra *TSC 网络 *USB 蓝牙 */dev/bus/usb/001/4611  9101 00:11:22:33:44:55 1234 203 -+-", shown());
        type(R.id.dpiSettings, ""); // the default, 300
        // For USB the saved address is the device path.
        assertEquals("Tsc Usb /dev/bus/usb/001/4611 9101 1234 300", save());
        open();
        // After reopening, the MAC field is empty, while the PIN 1234 and the DPI 300 come back.
        assertEquals("Zebra *TSC 网络 *USB 蓝牙 */dev/bus/usb/001/4611  9101  1234 300 -+-", shown());
    }

    @Test
    public void anEmptyFieldToastsItsMessageAndSavesNothing() {
        open();
        List<String> toasts = new ArrayList<>();
        type(R.id.portSettings, "");
        // The first pass fails on the empty IP. The IP is typed after each pass, so the second
        // pass, also network, fails on the port. Bluetooth fails on the MAC, and USB fails because
        // this test registers no USB device.
        for (int connectType : new int[] {0, 0, 2, 1}) {
            select(R.id.connect_type_select, connectType);
            click(R.id.sure_select);
            toasts.add(ShadowToast.getTextOfLatestToast());
            type(R.id.ipSettings, "127.0.0.1");
        }
        assertEquals(List.of(app.getString(R.string.printer_ip_error), app.getString(R.string.printer_port_error),
                app.getString(R.string.printer_mac_error), app.getString(R.string.printer_usb_error)), toasts);
        assertNull(SPUtils.getSelectPrinterInfo(app));
        // Every failure leaves the screen open.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void testConnectionPrintsTheTestImage() throws Exception {
        PrintTest.Printer printer = new PrintTest.Printer(0); // a Zebra, the brand first listed
        open();
        type(R.id.ipSettings, "127.0.0.1");
        type(R.id.portSettings, "" + printer.port);
        type(R.id.dpiSettings, ""); // the default, 300
        click(R.id.connect_test);
        // The toast is shown before printing ends, hence the wait below.
        assertEquals(app.getString(R.string.printer_connect_successful), ShadowToast.getTextOfLatestToast());
        // assets/print/test.png is 160 x 80: one label of 20 bytes a row
        PrintTest.await(() -> printer.text().endsWith("^XZ"));
        assertEquals(1, PrintTest.labels(printer.text()));
        // 160 pixels / 8 = 20 bytes a row, times 80 rows = 1600 bytes, the two byte counts in the
        // ^GFA command.
        assertTrue(printer.text().startsWith("^XA^FO0,0^GFA,1600,1600,20,"));

        printer.server.close();
        click(R.id.connect_test);
        // With the server closed the connection fails.
        assertEquals(app.getString(R.string.printer_connect_failed), ShadowToast.getTextOfLatestToast());
        // A test connection never saves the printer, whether it succeeds or fails.
        assertNull(SPUtils.getSelectPrinterInfo(app));
    }
}
