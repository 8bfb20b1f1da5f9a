/*
 * Shared UI helpers: an alert dialog whose buttons report to a MyListener, show and dismiss
 * helpers for a caller-owned ProgressDialog, cancellation of a group of AsyncTasks, and removal of
 * Vietnamese diacritics. The class keeps no state; each method acts only on the objects passed in.
 */
package com.seldatix.dmshyperion.dmsmt.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.text.Normalizer;
import java.util.regex.Pattern;

public class Common {

    /**
     * Hộp thoại thông báo; chỉ hiện nút có chữ: neutral, negative, positive gọi functionNeutral, functionNegative, functionPositive.
     */
    public static void showAlertDialog(Context context, String message, String title, String neutral, String negative,
                                       String positive, final MyListener listener) {
        // The dialog is not cancelable, so back and outside taps do nothing and it closes only
        // through a button. If all three labels are empty, it has no button at all.
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false);
        // Labels that are blank or only whitespace count as empty, so passing "" or " " leaves
        // that button out.
        if (!StringUtil.isNullOrEmpty(neutral)) {
            builder.setNeutralButton(neutral, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // listener is dereferenced only when a button is pressed, so a null listener
                    // fails at that moment, not when the dialog is built.
                    listener.functionNeutral();
                }
            });
        }
        if (!StringUtil.isNullOrEmpty(negative)) {
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.functionNegative();
                }
            });
        }
        if (!StringUtil.isNullOrEmpty(positive)) {
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    listener.functionPositive();
                }
            });
        }
        builder.show();
    }

    /**
     * Marks the dialog not cancelable before showing it, so it must be closed through
     * FinishProgressDialog or a direct dismiss.
     */
    public static void showProgressDialog(ProgressDialog progressDialog, String title, String message) {
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void FinishProgressDialog(ProgressDialog progressDialog) {
        // Does nothing for a null dialog or one that is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Huỷ các task còn chạy khi màn hình đóng, để onPostExecute không chạy trên fragment đã rời đi (bỏ qua null).
     */
    public static void cancelTasks(AsyncTask<?, ?, ?>... tasks) {
        for (AsyncTask<?, ?, ?> task : tasks) {
            if (task != null) {
                // Passing true interrupts a task that is already running, and a cancelled task
                // gets onCancelled instead of onPostExecute.
                task.cancel(true);
            }
        }
    }

    /**
     * Bỏ dấu tiếng Việt: "Đường Lê Lợi" -> "Duong Le Loi".
     */
    public static String deAccent(String str) {
        // NFD splits an accented letter into a base letter plus combining marks, and the pattern
        // strips the marks: "ế" becomes "e". Đ and đ do not decompose, so they are replaced by
        // hand afterwards. A null str fails inside normalize.
        String nfd = Normalizer.normalize(str, Normalizer.Form.NFD);
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(nfd).replaceAll("")
                .replace('đ', 'd').replace('Đ', 'D');
    }
}
