/*
 * Lets the user pick a printer model and a connection type, fill in network, Bluetooth or USB
 * details, test the connection and save the choice. initPrinter fills the form from the
 * PrinterInfo that SPUtils returns and makes the connect-type spinner show one settings section;
 * initClick wires the save, test and USB refresh buttons. Save and test both pass
 * checkParamIsValid first, then read the form through wrapPrinterInfoMap. Spinner positions map to
 * enum names through the printers_value and connectType_value arrays, whose entries must match
 * PrinterType and PrinterConnectType constants exactly for valueOf to succeed.
 */
package com.evvator.webview.pad.activity;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.evvator.webview.pad.R;
import com.evvator.webview.pad.print.PrintFactory;
import com.evvator.webview.pad.print.PrinterConnectType;
import com.evvator.webview.pad.print.PrinterInfo;
import com.evvator.webview.pad.print.PrinterType;
import com.evvator.webview.pad.utils.SPUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrinterSettingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_setting);

        // Replaces this thread's policy with one that permits everything, so disk or network work
        // done directly in this activity's handlers, including the connection test that runs
        // inline on click, raises no StrictMode penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        initPrinter();

        initClick();
    }


    /**
     * 如果以前已经配置过，将以前的配置显示出来。
     * 重要的几个配置如下：
     * 1. 打印机类型
     * 2. IP地址，端口。
     * 3. 蓝牙：MAC、PIN码
     */
    private void initPrinter() {
        final EditText ipSettings = findViewById(R.id.ipSettings);
        final EditText portSettings = findViewById(R.id.portSettings);
        final EditText dpiSettings = findViewById(R.id.dpiSettings);
        final EditText bluetoothMacSettings = findViewById(R.id.bluetoothMacSettings);
        final EditText bluetoothPinSettings = findViewById(R.id.bluetoothPinSettings);
        Spinner connectTypeSelect = findViewById(R.id.connect_type_select);

        Spinner printerSelect = findViewById(R.id.printer_select);

        final LinearLayout networkLayout = findViewById(R.id.setting_network);
        final LinearLayout bluetoothLayout = findViewById(R.id.setting_bluetooth);
        final LinearLayout usbLayout = findViewById(R.id.setting_usb);

        String[] printerValues = getResources().getStringArray(R.array.printers_value);
        String[] connectTypeValues = getResources().getStringArray(R.array.connectType_value);

        // With nothing saved the form keeps its layout defaults; otherwise each spinner moves to
        // the position whose value string equals the saved enum's name, and a name not found
        // (index -1) leaves that spinner as it is.
        PrinterInfo printerInfo = SPUtils.getSelectPrinterInfo(PrinterSettingActivity.this);
        if (printerInfo != null) {
            int index = Arrays.asList(printerValues).indexOf(printerInfo.getPrinterType().name());
            if (index != -1) {
                printerSelect.setSelection(index);
            }

            index = Arrays.asList(connectTypeValues).indexOf(printerInfo.getPrinterConnectType().name());
            if (index != -1) {
                connectTypeSelect.setSelection(index);
            }

            // Port and dpi are shown through string concatenation, so a saved int 9100 appears as
            // the text "9100".
            portSettings.setText("" + printerInfo.getPort());
            dpiSettings.setText("" + printerInfo.getDpi());
            bluetoothPinSettings.setText(printerInfo.getPin());
            // The saved address goes into the IP or the MAC field depending on the connection
            // type; a USB address is not restored here, because the USB spinner is refilled by
            // findUsbPrinter when the USB type is selected.
            final PrinterConnectType pct = printerInfo.getPrinterConnectType();
            switch (pct) {
                case Network:
                    ipSettings.setText(printerInfo.getAddress());
                    break;
                case Bluetooth:
                    bluetoothMacSettings.setText(printerInfo.getAddress());
                    break;
                case Usb:
                    break;
            }
        }

        // Shows only the section for the chosen connection type and hides the other two; choosing
        // USB also rescans attached devices so the device list matches the currently selected
        // printer model.
        connectTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] values = getResources().getStringArray(R.array.connectType_value);
                // position indexes connectType_value, so that array must stay aligned, entry for
                // entry, with the items the spinner shows.
                PrinterConnectType pct = PrinterConnectType.valueOf(values[position]);
                switch (pct) {
                    case Bluetooth:
                        bluetoothLayout.setVisibility(View.VISIBLE);
                        usbLayout.setVisibility(View.GONE);
                        networkLayout.setVisibility(View.GONE);
                        break;
                    case Usb:
                        usbLayout.setVisibility(View.VISIBLE);
                        bluetoothLayout.setVisibility(View.GONE);
                        networkLayout.setVisibility(View.GONE);

                        findUsbPrinter();
                        break;
                    case Network:
                        networkLayout.setVisibility(View.VISIBLE);
                        bluetoothLayout.setVisibility(View.GONE);
                        usbLayout.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    private void initClick() {
        Button sureSelect = findViewById(R.id.sure_select);
        // The form is saved as Gson JSON of the wrapPrinterInfoMap result under the PRINTER_INFO
        // and PRINTER_SELECTED names passed to SPUtils.putString; Gson writes the enums by name,
        // while port and dpi go in as strings because the map holds the field text. The activity
        // closes only after a save.
        sureSelect.setOnClickListener(v -> {
            if(checkParamIsValid()){
                //将数据保存在SharedPreferences中
                Map<String, Object> printerInfoMap = wrapPrinterInfoMap();
                SPUtils.putString(PrinterSettingActivity.this ,"PRINTER_INFO", "PRINTER_SELECTED", new Gson().toJson(printerInfoMap));
                Toast.makeText(PrinterSettingActivity.this, R.string.printer_configure_successful, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        final Button connectTest = findViewById(R.id.connect_test);
        connectTest.setOnClickListener(v -> {
            // The button is disabled while the handler runs; since the test call is synchronous on
            // the UI thread, it is re-enabled at the end whether validation failed or the test
            // finished.
            connectTest.setEnabled(false);
            if (checkParamIsValid()) {
                PrintFactory printFactory = new PrintFactory(PrinterSettingActivity.this);
                Map<String, Object> printerInfo = wrapPrinterInfoMap();
                // A fresh PrinterInfo is built from the on-screen values, so the test uses exactly
                // what is typed and nothing is persisted.
                PrinterInfo testPrinterInfo = new PrinterInfo();
                testPrinterInfo.setPrinterType(PrinterType.valueOf(printerInfo.get("printerType").toString()));
                testPrinterInfo.setPrinterConnectType(PrinterConnectType.valueOf(printerInfo.get("connectType").toString()));
                testPrinterInfo.setAddress(printerInfo.get("address").toString());
                // Port and dpi are parsed from the field text; 9100 and 300 are used when the field
                // is empty, which leaves the key out of the map.
                testPrinterInfo.setPort(printerInfo.get("port") == null ? 9100 : Integer.parseInt(printerInfo.get("port").toString()));
                testPrinterInfo.setPin(printerInfo.get("pin").toString());
                testPrinterInfo.setDpi(printerInfo.get("dpi") == null ? 300 : Integer.parseInt(printerInfo.get("dpi").toString()));
                // Only the success flag of the returned result is read to choose between the two
                // toasts.
                if (printFactory.testConnection(testPrinterInfo).isSuccess()) {
                    Toast.makeText(PrinterSettingActivity.this, R.string.printer_connect_successful, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(PrinterSettingActivity.this, R.string.printer_connect_failed, Toast.LENGTH_SHORT).show();
                }
            }

            connectTest.setEnabled(true);
        });

        // Rescans USB devices on demand, for example after plugging a printer in, without
        // reselecting the connection type.
        final Button usbRefresh = findViewById(R.id.usbRefresh);
        usbRefresh.setOnClickListener(v -> {
            findUsbPrinter();
        });
    }

    /**
     * Reads the form at call time into the map that both save and test consume. The address comes
     * from one source chosen by connection type: the selected USB device name, the IP text or the
     * MAC text. pin is always included, and printerName and serialNumber are always empty strings.
     */
    private Map<String, Object> wrapPrinterInfoMap() {
        EditText ipSettings = findViewById(R.id.ipSettings);
        EditText portSettings = findViewById(R.id.portSettings);
        EditText dpiSettings = findViewById(R.id.dpiSettings);
        EditText bluetoothMacSettings = findViewById(R.id.bluetoothMacSettings);
        EditText bluetoothPinSettings = findViewById(R.id.bluetoothPinSettings);
        Spinner connectTypeSelect = findViewById(R.id.connect_type_select);

        Spinner printerSelect = findViewById(R.id.printer_select);

        String[] printer_values = getResources().getStringArray(R.array.printers_value);
        String[] connectType_values = getResources().getStringArray(R.array.connectType_value);

        PrinterConnectType connectType = PrinterConnectType.valueOf(getResources().getStringArray(R.array.connectType_value)[connectTypeSelect.getSelectedItemPosition()]);
        String address = "";
        switch (connectType.name()) {
            case "Usb":
                Spinner usb = findViewById(R.id.usbSettings);
                // Expects a USB device to be selected; both callers run checkParamIsValid first,
                // which rejects a null selection.
                address = usb.getSelectedItem().toString();
                break;
            case "Network":
                address = ipSettings.getText().toString();
                break;
            case "Bluetooth":
                address = bluetoothMacSettings.getText().toString();
                break;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("printerType", PrinterType.valueOf(printer_values[printerSelect.getSelectedItemPosition()]));
        param.put("connectType", PrinterConnectType.valueOf(connectType_values[connectTypeSelect.getSelectedItemPosition()]));
        param.put("address", address);
        // An empty port or dpi is left out, so readers fall back to 9100 and 300.
        if (!"".equals(portSettings.getText().toString())) {
            param.put("port", portSettings.getText().toString());
        }
        param.put("pin", bluetoothPinSettings.getText().toString());
        param.put("printerName", "");
        param.put("serialNumber", "");
        if (!"".equals(dpiSettings.getText().toString())) {
            param.put("dpi", dpiSettings.getText().toString());
        }
        return param;
    }


    /**
     * Checks only the fields the selected connection type needs and toasts the first problem
     * found: USB needs a selected device, network needs a non-empty IP and then a non-empty port,
     * Bluetooth needs a MAC. Values are not checked for format, and dpi and PIN are not checked
     * here.
     */
    public boolean checkParamIsValid() {

        Spinner connectTypeSelect = findViewById(R.id.connect_type_select);

        PrinterConnectType connectType = PrinterConnectType.valueOf(getResources().getStringArray(R.array.connectType_value)[connectTypeSelect.getSelectedItemPosition()]);
        switch (connectType.name()) {
            case "Usb":
                Spinner usb = findViewById(R.id.usbSettings);
                if (usb.getSelectedItem() == null) {
                    Toast.makeText(getApplicationContext(), R.string.printer_usb_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "Network":
                EditText ipSettings = findViewById(R.id.ipSettings);
                EditText portSettings = findViewById(R.id.portSettings);
                String address = ipSettings.getText().toString();
                String port = portSettings.getText().toString();
                if ("".equals(address)) {
                    Toast.makeText(getApplicationContext(), R.string.printer_ip_error, Toast.LENGTH_SHORT).show();
                    return false;
                } else if ("".equals(port)) {
                    Toast.makeText(getApplicationContext(), R.string.printer_port_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            case "Bluetooth":
                EditText macSettings = findViewById(R.id.bluetoothMacSettings);
                String mac = macSettings.getText().toString();
                if ("".equals(mac)) {
                    Toast.makeText(getApplicationContext(), R.string.printer_mac_error, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
        }
        return true;
    }

    /**
     * Lists attached USB devices whose vendor ID is in the table for the selected printer model:
     * position 0 uses zq_usbInfo, position 1 uses tsc_usbInfo, and any other position yields an
     * empty list. The device names fill the usbSettings spinner through a new adapter that
     * replaces the previous list.
     */
    private void findUsbPrinter() {
        Spinner printerSelect = findViewById(R.id.printer_select);
        // USB打印机的 VendorID
        int[] zq_usbInfo = {2655};
        // Arrays.binarySearch needs each table sorted ascending; a one-element table is, but added
        // IDs must keep that order. A match returns an index of 0 or more, a miss a negative
        // value.
        int[] tsc_usbInfo = {4611};

        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        List<String> devices = new ArrayList<String>();
        for (UsbDevice device : deviceList.values()) {
            if (printerSelect.getSelectedItemPosition() == 0 && Arrays.binarySearch(zq_usbInfo, device.getVendorId()) >= 0) {
                devices.add(device.getDeviceName());
            }
            if (printerSelect.getSelectedItemPosition() == 1 && Arrays.binarySearch(tsc_usbInfo, device.getVendorId()) >= 0) {
                devices.add(device.getDeviceName());
            }
        }

        Spinner usbSelect = findViewById(R.id.usbSettings);
        // An empty list leaves the spinner with no selected item, which checkParamIsValid reports
        // as a USB error.
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.layout_printer_usb_item, devices);
        usbSelect.setAdapter(adapter);
    }

}
