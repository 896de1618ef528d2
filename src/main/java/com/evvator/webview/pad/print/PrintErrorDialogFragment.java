/*
 * Dialog fragment that turns a PrintResult.Code into a message and up to three buttons, and
 * reports the tapped button's action to a listener. newInstance stores the code name in the
 * arguments, onCreate reads it back, and onCreateDialog builds the view and chooses the buttons
 * with configButtons. Each button carries its PrintErrorDialog.Action as a view tag, so one click
 * handler serves all three. A back-press cancel reports DISMISS through onCancel.
 */
package com.evvator.webview.pad.print;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialogFragment;

import com.evvator.webview.pad.R;
import com.evvator.webview.pad.activity.PrinterSettingActivity;

public class PrintErrorDialogFragment extends AppCompatDialogFragment {

    /**
     * PrintErrorDialog uses this tag to find and dismiss a leftover instance after a timeout.
     */
    private static final String TAG = "print_error_dialog";
    private static final String ARG_CODE = "print_error_code";

    public interface ActionListener {
        void onAction(PrintErrorDialog.Action action);
    }

    private PrintResult.Code code;
    /**
     * The listener lives only in this field and not in the arguments, so an instance the system
     * recreates has none, and its buttons then only dismiss.
     */
    private ActionListener listener;

    public static PrintErrorDialogFragment newInstance(PrintResult.Code code) {
        PrintErrorDialogFragment f = new PrintErrorDialogFragment();
        Bundle args = new Bundle();
        // A null code is stored as UnknownError, so onCreate always finds a valid enum name.
        args.putString(ARG_CODE, (code == null ? PrintResult.Code.UnknownError : code).name());
        f.setArguments(args);
        return f;
    }

    public static String tag() {
        return TAG;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // With no arguments, the code falls back to UnknownError, matching newInstance.
        String codeName = args != null
                ? args.getString(ARG_CODE, PrintResult.Code.UnknownError.name())
                : PrintResult.Code.UnknownError.name();
        code = PrintResult.Code.valueOf(codeName);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog with the custom layout is used, without a title bar and with a
        // transparent window background, so the layout draws its own frame.
        Dialog dialog = new Dialog(requireActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_print_error);
        // Only outside taps are blocked. The back key still cancels, which reaches onCancel.
        dialog.setCanceledOnTouchOutside(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            window.setLayout(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }

        TextView titleView = dialog.findViewById(R.id.print_dialog_title);
        TextView messageView = dialog.findViewById(R.id.print_dialog_message);
        TextView btnNeutral = dialog.findViewById(R.id.print_dialog_btn_neutral);
        TextView btnSecondary = dialog.findViewById(R.id.print_dialog_btn_secondary);
        TextView btnPrimary = dialog.findViewById(R.id.print_dialog_btn_primary);

        titleView.setText(R.string.print_dialog_title);
        messageView.setText(messageFor(code));

        configButtons(code, btnNeutral, btnSecondary, btnPrimary);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A button without an Action tag is treated as DISMISS.
                Object tag = v.getTag();
                PrintErrorDialog.Action action = (tag instanceof PrintErrorDialog.Action)
                        ? (PrintErrorDialog.Action) tag
                        : PrintErrorDialog.Action.DISMISS;
                // The settings screen is started before dismissing and before the listener runs,
                // so the worker receives GO_SETTINGS after the launch has been requested.
                if (action == PrintErrorDialog.Action.GO_SETTINGS) {
                    if (getActivity() != null) {
                        getActivity().startActivity(new Intent(getActivity(), PrinterSettingActivity.class));
                    }
                }
                // Dismissing through a button does not call onCancel, so the listener is notified
                // here exactly once per click.
                dismiss();
                if (listener != null) {
                    listener.onAction(action);
                }
            }
        };
        btnNeutral.setOnClickListener(clickListener);
        btnSecondary.setOnClickListener(clickListener);
        btnPrimary.setOnClickListener(clickListener);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onAction(PrintErrorDialog.Action.DISMISS);
        }
    }

    /**
     * Success has no case of its own and falls to the unknown-error text, but PrintErrorDialog
     * never shows the fragment for a success.
     */
    private String messageFor(PrintResult.Code code) {
        switch (code) {
            case NotConfigured:
                return getString(R.string.print_not_configure);
            case DriverNotImpl:
                return getString(R.string.print_driver_not_imp);
            case ConnectFailed:
                return getString(R.string.print_error_connect_hint);
            case UsbPermissionDenied:
                return getString(R.string.usb_unauthorized);
            case PrintFailed:
                return getString(R.string.print_error_during);
            case DataInvalid:
                return getString(R.string.print_error_data_invalid);
            case UnknownError:
            default:
                return getString(R.string.print_error_unknown);
        }
    }

    /**
     * Each case sets all three buttons explicitly. For example, ConnectFailed shows Cancel, Go to
     * settings and Retry, while NotConfigured hides the middle one and its primary button leads to
     * settings.
     */
    private void configButtons(PrintResult.Code code,
                               TextView neutral, TextView secondary, TextView primary) {
        switch (code) {
            case NotConfigured:
                setupButton(neutral, PrintErrorDialog.Action.DISMISS, R.string.cancel_btn);
                secondary.setVisibility(View.GONE);
                setupButton(primary, PrintErrorDialog.Action.GO_SETTINGS, R.string.print_btn_go_settings);
                break;
            case ConnectFailed:
                setupButton(neutral, PrintErrorDialog.Action.DISMISS, R.string.cancel_btn);
                setupButton(secondary, PrintErrorDialog.Action.GO_SETTINGS, R.string.print_btn_go_settings);
                setupButton(primary, PrintErrorDialog.Action.RETRY, R.string.print_btn_retry);
                break;
            case UsbPermissionDenied:
            case PrintFailed:
            case UnknownError:
                setupButton(neutral, PrintErrorDialog.Action.DISMISS, R.string.cancel_btn);
                secondary.setVisibility(View.GONE);
                setupButton(primary, PrintErrorDialog.Action.RETRY, R.string.print_btn_retry);
                break;
            case DriverNotImpl:
            case DataInvalid:
            default:
                // 单按钮提示, neutral/secondary 隐藏
                neutral.setVisibility(View.GONE);
                secondary.setVisibility(View.GONE);
                setupButton(primary, PrintErrorDialog.Action.DISMISS, R.string.print_btn_got_it);
                break;
        }
    }

    /**
     * The button is made visible again, so a fragment reused with a different code does not keep a
     * button hidden by an earlier call.
     */
    private void setupButton(TextView btn, PrintErrorDialog.Action action, int stringResId) {
        btn.setText(stringResId);
        btn.setTag(action);
        btn.setVisibility(View.VISIBLE);
    }
}
