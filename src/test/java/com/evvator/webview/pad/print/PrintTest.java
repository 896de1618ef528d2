/*
 * Drives printing through the web page's JavaScript bridge the way a script would. It calls
 * printByPng and rePrintLast by reflection on a background thread with its own Looper, while the
 * test thread pumps the main looper, where the print error dialog appears. Printers are faked at
 * each transport: Printer is a loopback TCP server, UsbOut and UsbAsk shadow the USB connection
 * and the permission request, and Robolectric's Bluetooth socket gets a capturing output stream.
 * The selected printer is written as JSON into the PRINTER_INFO preferences before each call, and
 * the output is checked by parsing it back as TSPL for Tsc or ZPL for Zebra. Every wait goes
 * through await, which is bounded at 20 s.
 */
package com.evvator.webview.pad.print;

import static com.evvator.webview.pad.print.PrintErrorDialog.Action.DISMISS;
import static com.evvator.webview.pad.print.PrintErrorDialog.Action.GO_SETTINGS;
import static com.evvator.webview.pad.print.PrintErrorDialog.Action.RETRY;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.bluetooth.BluetoothAdapter;
import android.hardware.usb.*;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.ShadowPdfRenderer;
import com.evvator.webview.pad.activity.IndexActivity;
import com.evvator.webview.pad.activity.PrinterSettingActivity;
import com.evvator.webview.pad.print.PrintResult.Code;
import com.evvator.webview.pad.utils.SPUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;
import java.util.regex.*;

/** Printing through the bridge's printByPng and rePrintLast, and the print error dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class, PrintTest.UsbOut.class, PrintTest.UsbAsk.class})
public class PrintTest {
    final Application app = RuntimeEnvironment.getApplication();
    // onePage is a single 36 x 18 point PDF page; at the 144 dpi that save writes, it becomes 72 x
    // 36 dots, so 9 bytes a row and 36 rows, the 9x36 seen throughout.
    final String local = "127.0.0.1", mac = "00:11:22:33:44:55", onePage = "[\"" + pdf(new int[] {36, 18}) + "\"]";
    IndexActivity index;
    // The object that the web view exposes to scripts as MESConfiguration, found through the
    // shadow; it is set before every test.
    Object bridge;

    @Before
    public void openMainScreen() {
        // An address must be saved, or the main screen hands over to the settings screen instead
        // of building its web view; no printer is chosen here, which the first failure test relies
        // on.
        SPUtils.putString(app, "serverInfo", "serverAddress", "http://127.0.0.1:1/");
        index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        bridge = shadowOf((android.webkit.WebView) IndexActivity.webView.getChildAt(0)).getJavascriptInterface("MESConfiguration");
    }

    @Test
    public void printByPngPrintsEveryPageOfEachPdfCopiesTimes() throws Exception {
        int[] wide = {72, 36}; // both PDFs start with it: page files are named by the millisecond
        // The job is a JSON array of typed entries: a two-page PDF, a PNG entry and a one-page
        // PDF.
        String job = "[\"" + pdf(wide, new int[] {36, 72}) + "\",\"type:png;AAAA\",\"" + pdf(wide) + "\"]";
        Printer tsc = new Printer(0);
        save("Tsc", "Network", local, tsc.port);
        // With two copies, each of the three PDF pages becomes one label printed twice, and the
        // PNG entry adds none to the expected list; the 36 x 72 page becomes 72 x 144 dots, so 9
        // bytes a row over 144 rows.
        assertEquals(true, result(call("printByPng", job, 2, true)));
        // 144 dpi: a 72 x 36 point page is 144 x 72 dots, 18 bytes a row
        assertEquals("[18x72*2, 9x144*2, 18x72*2]", tspl(tsc.done()));

        Printer zebra = new Printer(0);
        save("Zebra", "Network", local, zebra.port);
        assertEquals(true, result(call("printByPng", job, 2, true)));
        String zpl = zebra.done();
        // Zebra sends each copy as its own label: three pages times two copies make six ZPL
        // labels.
        assertEquals(6, labels(zpl));
        assertTrue("the rendered page is printed", zpl.contains("FF"));
    }

    @Test
    public void usbAndBluetoothForBothBrands() throws Exception {
        // Granted up front so that the Bluetooth half of each round may open its socket.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        UsbManager usb = app.getSystemService(UsbManager.class);
        UsbDevice device = null;
        for (String brand : new String[] {"Tsc", "Zebra"}) {
            // Each brand gets its own vendor id, and therefore its own device name, because
            // device() puts the id into the path.
            device = device(brand.equals("Tsc") ? 4611 : 2655);
            // true grants USB permission for the device, so this round goes straight to the bulk
            // transfer.
            shadowOf(usb).addOrUpdateUsbDevice(device, true);
            save(brand, "Usb", device.getDeviceName(), 0);
            // UsbOut.data is static and collects every transfer, so it is cleared before each USB
            // print.
            UsbOut.data.reset();
            assertEquals(true, result(call("printByPng", onePage, 1, true)));
            String viaUsb = UsbOut.data.toString(ISO_8859_1);

            ShadowBluetoothDevice.reset(); // a new socket for each connection, as on a device
            ByteArrayOutputStream viaBt = new ByteArrayOutputStream();
            // The socket fetched here for this device and UUID is the one the app's print writes
            // into, so the stream set on it catches the job; the write override copies each block
            // into viaBt, so no connected pipe reader is needed.
            shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(
                    UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).setOutputStream(new PipedOutputStream() {
                        @Override
                        public void write(byte[] b, int off, int len) {
                            viaBt.write(b, off, len);
                        }
                    });
            save(brand, "Bluetooth", mac, 0);
            assertEquals(true, result(call("printByPng", onePage, 1, true)));

            // Both transports must carry the same job: one 9 x 36 label for Tsc, and one ZPL label
            // for Zebra.
            for (String data : new String[] {viaUsb, viaBt.toString(ISO_8859_1)}) {
                assertEquals(brand, brand.equals("Tsc") ? "[9x36*1]" : "1", brand.equals("Tsc") ? tspl(data) : labels(data) + "");
            }
        }
        // After the loop, device is the Zebra printer; removing it leaves the saved USB name
        // pointing at nothing, so the print shows the connect hint and returns false.
        shadowOf(usb).removeUsbDevice(device);
        save("Zebra", "Usb", device.getDeviceName(), 0);
        Future<Object> print = call("printByPng", onePage, 1, true);
        press(DISMISS, R.string.print_error_connect_hint);
        assertEquals(false, result(print));

        // no USB permission yet: the user allows it, and the system says so in the PendingIntent
        shadowOf(usb).addOrUpdateUsbDevice(device, false);
        UsbOut.data.reset();
        Future<Object> asked = call("printByPng", onePage, 1, true);
        // The print thread is now waiting for the answer, and UsbAsk has recorded the request
        // instead of showing a prompt.
        await(() -> UsbAsk.asked != null);
        // Permission is granted in the manager before the answer is sent, so the app finds the
        // device usable when it resumes.
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
        UsbAsk.asked.send(app, 0, new Intent().putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        assertEquals(true, result(asked));
        // The brand is still Zebra from the earlier save, so the output is one ZPL label.
        assertEquals(1, labels(UsbOut.data.toString(ISO_8859_1)));
    }

    @Test
    public void failuresShowTheDialogAndTheFailedJobIsReprinted() throws Exception {
        // No printer has been saved in this test, so the job stops at the not-configured dialog.
        Future<Object> print = call("printByPng", onePage, 1, true);
        press(GO_SETTINGS, R.string.print_not_configure);
        assertEquals(PrinterSettingActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
        await(() -> print.isDone() || dialog(false) != null); // a further dialog is not part of the job
        if (!print.isDone()) {
            press(DISMISS, 0);
        }
        assertEquals(false, result(print));

        // closedPort gives a port with no listener, so each connect attempt is refused until a
        // Printer binds it.
        int port = closedPort();
        save("Tsc", "Network", local, port);
        // The three copies survive the retries, so the final output is one label printed three
        // times.
        Future<Object> retried = call("printByPng", onePage, 3, true);
        press(RETRY, R.string.print_error_connect_hint);
        // Retry runs the job again; it fails again, and the dialog returns.
        dialog(true); // printed again, and failed again
        // Binding the port only now makes the second retry the one that connects.
        Printer printer = new Printer(port);
        press(RETRY, R.string.print_error_connect_hint);
        assertEquals(true, result(retried));
        assertEquals("[9x36*3]", tspl(printer.done()));

        save("Tsc", "Network", local, port = closedPort());
        // Dismissing ends the call with false, but the failed job is kept, and rePrintLast later
        // sends it with its two copies to the printer that is now listening.
        Future<Object> cancelled = call("printByPng", onePage, 2, true);
        press(DISMISS, R.string.print_error_connect_hint);
        assertEquals(false, result(cancelled));
        printer = new Printer(port);
        result(call("rePrintLast"));
        assertEquals("[9x36*2]", tspl(printer.done()));

        // a Zebra reprint closes its connection too
        save("Zebra", "Network", local, port = closedPort());
        Future<Object> failed = call("printByPng", onePage, 1, true);
        press(DISMISS, R.string.print_error_connect_hint);
        result(failed);
        // done() waits until a connection has ended, so this check completes only if the Zebra
        // reprint closed its socket.
        printer = new Printer(port);
        result(call("rePrintLast"));
        assertEquals(1, labels(printer.done()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a missing file decodes to null, as on a device
    public void aReprintWhoseFileIsGoneFailsAndClosesTheTscPort() throws Exception {
        // The last-job record points at a PNG that does not exist, with one copy, so rePrintLast
        // connects, has nothing to decode and reports an unknown error.
        SPUtils.putString(app, "PRINTER_INFO", "PRINTER_LAST_FILE", app.getExternalCacheDir() + "/print/png/gone.png");
        SPUtils.putString(app, "PRINTER_INFO", "PRINTER_LAST_FILE_COPIES", "1");
        Printer printer = new Printer(0);
        save("Tsc", "Network", local, printer.port);
        Future<Object> reprint = call("rePrintLast");
        dialog(true);
        assertEquals("the port closes before the error shows", 1, printer.ends);
        press(DISMISS, R.string.print_error_unknown);
        result(reprint);
        // Only the clear command reached the printer before the missing file stopped the job.
        assertEquals("CLS\r\n", printer.done());

        // The same reprint over Bluetooth must also leave the socket closed once the error has
        // been dismissed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        save("Tsc", "Bluetooth", mac, 0);
        reprint = call("rePrintLast");
        press(DISMISS, R.string.print_error_unknown);
        result(reprint);
        assertFalse(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")).isConnected());
    }

    @Test
    public void dialogButtonsForEachCode() throws Exception {
        // c cancel, s settings, r retry, o got it; - hidden
        String keys = "csro";
        int[] texts = {R.string.cancel_btn, R.string.print_btn_go_settings, R.string.print_btn_retry, R.string.print_btn_got_it};
        PrintErrorDialog.Action[] actions = {DISMISS, GO_SETTINGS, RETRY, DISMISS};
        // Each value gives the three buttons in the order that buttons() returns them: neutral,
        // secondary, primary. ConnectFailed, csr, shows Cancel, Go settings and Retry, which
        // return DISMISS, GO_SETTINGS and RETRY; DriverNotImpl, --o, shows only Got it on the
        // primary button, which also returns DISMISS.
        Map<Code, String> buttons = Map.of(Code.NotConfigured, "c-s", Code.ConnectFailed, "csr", Code.UsbPermissionDenied, "c-r",
                Code.PrintFailed, "c-r", Code.UnknownError, "c-r", Code.DriverNotImpl, "--o", Code.DataInvalid, "--o");
        for (Code code : buttons.keySet()) {
            String want = buttons.get(code);
            // Each visible button is pressed once, on a newly shown dialog, because a press closes
            // the dialog.
            for (int pressed = 0; pressed < 3; pressed++) {
                if (want.charAt(pressed) == '-') {
                    continue;
                }
                // show is called off the main thread and returns the chosen action, so it runs in
                // the background and its future holds the result.
                Future<Object> shown = background(() -> PrintErrorDialog.show(index, PrintResult.fail(code)));
                TextView[] views = buttons(dialog(true));
                for (int i = 0; i < 3; i++) {
                    int k = keys.indexOf(want.charAt(i));
                    // A hidden button counts as empty text, which matches '-', for which
                    // keys.indexOf gives -1.
                    assertEquals(code + " " + i, k < 0 ? "" : app.getString(texts[k]),
                            views[i].getVisibility() == View.VISIBLE ? views[i].getText().toString() : "");
                }
                views[pressed].performClick();
                assertEquals(code + " " + pressed, actions[keys.indexOf(want.charAt(pressed))], result(shown));
            }
        }
    }

    /** Calls the bridge on a thread with a Looper, as the web view's bridge thread is. */
    Future<Object> call(String name, Object... args) {
        // Picks the first public method whose name and argument count match, regardless of types;
        // invoke unboxes the boxed ints and booleans. A missing method throws inside the future,
        // so result reports it as an ExecutionException.
        return background(() -> {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    m.setAccessible(true);
                    return m.invoke(bridge, args);
                }
            }
            throw new NoSuchMethodException(name);
        });
    }

    // Prepares a Looper on a fresh thread before the work runs, so the work can create handlers
    // there; as a daemon, a call that never returns cannot keep the JVM alive. The FutureTask is
    // both the thread's body and the future returned.
    static Future<Object> background(Callable<Object> work) {
        FutureTask<Object> task = new FutureTask<>(() -> {
            Looper.prepare();
            return work.call();
        });
        Thread thread = new Thread(task);
        thread.setDaemon(true);
        thread.start();
        return task;
    }

    // Pumps the main looper while waiting, because the call may be blocked on a dialog or on other
    // work that only runs there; get then rethrows any failure as an ExecutionException.
    static Object result(Future<Object> f) throws Exception {
        await(f::isDone);
        return f.get();
    }

    /** Runs the main looper until the condition holds, for at most 20 s. */
    static void await(BooleanSupplier condition) {
        // 20_000_000_000 ns is the 20 s limit; each pass checks the condition, fails once past the
        // limit, runs the main looper and then sleeps 5 ms.
        for (long end = System.nanoTime() + 20_000_000_000L; !condition.getAsBoolean(); sleep(5)) {
            assertTrue("timed out", System.nanoTime() < end);
            ShadowLooper.idleMainLooper();
        }
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    /** The print error dialog on screen, after waiting for one if asked. */
    Dialog dialog(boolean wait) {
        if (wait) {
            await(() -> dialog(false) != null);
        }
        // Found by the tag the dialog fragment is added under; a fragment whose dialog is gone or
        // no longer showing counts as none, so a dismissed dialog is not found again.
        DialogFragment f = (DialogFragment) index.getSupportFragmentManager().findFragmentByTag("print_error_dialog");
        return f == null || f.getDialog() == null || !f.getDialog().isShowing() ? null : f.getDialog();
    }

    static TextView[] buttons(Dialog d) {
        return new TextView[] {d.findViewById(R.id.print_dialog_btn_neutral),
                d.findViewById(R.id.print_dialog_btn_secondary), d.findViewById(R.id.print_dialog_btn_primary)};
    }

    /** Presses the action's button on the dialog (with that message unless 0). */
    void press(PrintErrorDialog.Action action, int message) {
        Dialog d = dialog(true);
        if (message != 0) {
            assertEquals(app.getString(message), ((TextView) d.findViewById(R.id.print_dialog_message)).getText().toString());
        }
        for (TextView b : buttons(d)) {
            // Each button carries its Action as its view tag, so the match is by identity on the
            // enum constant; hidden buttons are skipped.
            if (b.getVisibility() == View.VISIBLE && b.getTag() == action) {
                b.performClick();
                return;
            }
        }
        throw new AssertionError("no " + action);
    }

    void save(String type, String connectType, String address, int port) {
        // The selected printer is stored as one JSON string; port is written as a quoted number
        // and is 0 where unused, and dpi is always 144, which fixes the dot sizes expected above.
        SPUtils.putString(app, "PRINTER_INFO", "PRINTER_SELECTED", String.format(
                "{\"printerType\":\"%s\",\"connectType\":\"%s\",\"address\":\"%s\",\"port\":\"%d\",\"pin\":\"\",\"dpi\":\"144\"}",
                type, connectType, address, port));
    }

    static String pdf(int[]... pages) {
        // Builds a job entry: the type prefix followed by the Base64 of a PDF with one page per
        // size pair, given as width then height in points.
        return "type:pdf;" + Base64.getEncoder().encodeToString(ShadowPdfRenderer.pdf(pages));
    }

    /** The labels of a TSPL job, after its one CLS, as "bytes a row x rows * copies". */
    static String tspl(String s) {
        assertTrue(s, s.startsWith("CLS\r\n"));
        List<String> labels = new ArrayList<>();
        Matcher bitmap = Pattern.compile("BITMAP 0,0,(\\d+),(\\d+),0,").matcher(s);
        Matcher print = Pattern.compile("\r\nPRINT 1, (\\d+)\r\n").matcher(s);
        // Parsing starts after the 5 characters of CLS\r\n and resumes at the end of each PRINT
        // line. ISO-8859-1 makes each byte one char, so skipping w * h chars skips the bitmap
        // exactly: BITMAP 0,0,9,36,0, then 324 bytes, then PRINT 1, 3 reads as 9x36*3. Math.min
        // keeps the region inside the string, so truncated data fails the assertion instead of
        // throwing.
        for (int at = 5; at < s.length(); at = print.end()) {
            assertTrue(s, bitmap.region(at, s.length()).lookingAt());
            int w = Integer.parseInt(bitmap.group(1)), h = Integer.parseInt(bitmap.group(2));
            assertTrue(s, print.region(Math.min(bitmap.end() + w * h, s.length()), s.length()).lookingAt());
            labels.add(w + "x" + h + "*" + print.group(1));
        }
        return labels.toString();
    }

    /** The number of ZPL labels, each one graphic field. */
    static int labels(String zpl) {
        // The whole text must consist only of labels with one graphic field each; splitting on ^XA
        // leaves an empty piece before the first label, hence the minus one, since two labels give
        // three pieces.
        assertTrue(zpl, zpl.matches("(\\^XA\\^FO0,0\\^GFA,\\d+,\\d+,\\d+,[0-9A-F]+\\^FS\\^XZ)+"));
        return zpl.split("\\^XA").length - 1;
    }

    static int closedPort() throws IOException {
        // Binds a free loopback port and closes it at once, so the number returned has no listener
        // until a Printer binds it.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return s.getLocalPort();
        }
    }

    /** A USB printer: one interface with a bulk-out endpoint. */
    static UsbDevice device(int vendorId) {
        UsbInterface intf = new UsbInterface(0, 0, null, 7, 1, 2);
        intf.setEndpoints(new UsbEndpoint[] {new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration config = new UsbConfiguration(1, null, 0, 0);
        config.setInterfaces(new UsbInterface[] {intf});
        // The device name embeds the vendor id, so the two brands' devices differ; the serial
        // reader answers an empty serial to any package.
        return new UsbDevice.Builder("/dev/bus/usb/001/" + vendorId, vendorId, 1, 7, 1, 2, null, null, "1",
                new UsbConfiguration[] {config}, null, false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "";
                    }
                });
    }

    /** A network printer on 127.0.0.1 that keeps what it is sent. */
    static class Printer extends Thread {
        final ServerSocket server = new ServerSocket();
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final int port;
        /**
         * Counts the connections read to the end; it is volatile because the test thread polls it
         * while this thread increments it.
         */
        volatile int ends;

        Printer(int port) throws IOException {
            // Reuse is set before bind so that a port just released by closedPort can be bound
            // again; port 0 picks a free port, and port keeps the one actually bound.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress("127.0.0.1", port));
            this.port = server.getLocalPort();
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            byte[] b = new byte[4096];
            try {
                while (true) {
                    // Connections are taken one at a time and all go into the same buffer; a read
                    // idle for 20 s times out, and that IOException, like the one that close()
                    // causes in accept, ends the thread.
                    try (Socket s = server.accept()) {
                        s.setSoTimeout(20_000);
                        for (int n; (n = s.getInputStream().read(b)) > 0; ) {
                            data.write(b, 0, n);
                        }
                        ends++;
                    }
                }
            } catch (IOException closed) {
                return;
            }
        }

        String text() {
            return data.toString(ISO_8859_1);
        }

        /**
         * Waits for at least one connection to end, then closes the server so that run stops, and
         * returns everything received so far.
         */
        String done() throws IOException {
            await(() -> ends > 0);
            server.close();
            return text();
        }
    }

    /** The system's USB permission request: keeps the PendingIntent that carries the answer. */
    @Implements(UsbManager.class)
    public static class UsbAsk extends ShadowUsbManager {
        /**
         * Volatile because the app's print thread sets it and the test thread polls it.
         */
        static volatile PendingIntent asked;

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            // Only keeps the intent and sends no answer, so the app waits until the test sends
            // one.
            asked = pi;
        }
    }

    /** Keeps all bulk transfers (the platform's pipe holds 1 KB). */
    @Implements(UsbDeviceConnection.class)
    public static class UsbOut extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream data = new ByteArrayOutputStream();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Every transfer is recorded and reported as fully sent.
            data.write(buffer, offset, length);
            return length;
        }
    }
}
