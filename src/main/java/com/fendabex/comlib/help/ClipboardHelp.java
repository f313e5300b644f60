/*
 * Copies plain text to the system clipboard, choosing the clipboard API by platform level.
 */
package com.fendabex.comlib.help;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

public class ClipboardHelp {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void Copy(Context context,String text)
    {
        // From API 11 the content-based ClipboardManager takes a ClipData with an empty label.
        // Older releases use the text-only android.text.ClipboardManager.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData textCd = ClipData.newPlainText("", text);
            cmb.setPrimaryClip(textCd);
        } else {
            android.text.ClipboardManager cmb = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        }
    }
}
