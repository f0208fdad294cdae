package com.lenovo.livestorage.util;

import android.content.Context;
import android.widget.Toast;

import com.lenovo.livestorage.R;
import com.lenovo.livestorage.dialog.LiveStorageAlertDialog;

/**
 * Short messages to the user: toasts by text or string id, and the common error notices.
 */
public class ToastUtils {

    public static void show(Context context, CharSequence text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showShort(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    public static void showLong(Context context, int resId) {
        show(context, resId, Toast.LENGTH_LONG);
    }

    public static void showConnectErrorToast(Context context) {
        showShort(context, R.string.common_error_network_interrupt);
    }

    public static void showTimeOutToast(Context context) {
        showShort(context, R.string.common_error_network_timeout);
    }

    public static void showErrorDialog(Context context) {
        new LiveStorageAlertDialog.Builder(context).setTitle(R.string.dialog_error_title)
                .setMessage(R.string.dialog_error_message)
                .setPositiveButton(R.string.common_button_confirm, null).show();
    }
}
