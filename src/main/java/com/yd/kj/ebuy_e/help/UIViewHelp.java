/*
 * Builds the app's shared dialogs on top of ViewHelp: a reload-or-back prompt that cannot be
 * cancelled, a text-input dialog, and alert dialogs with a title. The input dialog sets its own
 * layout on a dialog from ViewHelp.showDialog. Both of its buttons share one click listener, which
 * runs the matching callback and then dismisses the dialog. The alert overloads chain: the gravity
 * variant calls the titled variant, which asks ViewHelp for an alert built from the titled layout
 * and then fills in the title view.
 */
package com.yd.kj.ebuy_e.help;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.ViewHelp;
import com.yd.kj.ebuy_e.R;

public class UIViewHelp {

    /**
     * 重试对话框
     */
    public static Dialog showLoadFailReLoadDialog(Context context, Runnable run, Runnable exit) {
        Dialog d = ViewHelp.showAlertDialog(context, "数据加载失败，重新加载？", "重新加载", "返回", run, exit);
        // With cancelling disabled, neither the back key nor an outside touch can close the
        // prompt, so the user must press one of the two buttons.
        d.setCancelable(false);
        return d;
    }

    /**
     * Delegates with fixed confirm and cancel labels.
     */
    public static Dialog showInputDialog(Context context, String tips, String input, String hint, int input_type, final RunnablePR<CharSequence, Void> okRun, final Runnable cancleRun) {
        return showInputDialog(context, tips, input, hint, "确认", "取消", input_type, okRun, cancleRun);
    }

    public static Dialog showInputDialog(Context context, String tips, String input, String hint, String okBtn, String cancleBtn, int input_type, final RunnablePR<CharSequence, Void> okRun, final Runnable cancleRun) {
        final Dialog ad = ViewHelp.showDialog(context);
        Window window = ad.getWindow();
        // The content view must be set before the window lookups below, because otherwise the ids
        // are not in the view tree and findViewById finds nothing.
        ad.setContentView(R.layout.dialog_input);

        TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
        // The tips view is optional in the layout, so its absence is tolerated.
        if (tv_tips != null) {
            tv_tips.setText(tips);
        }

        TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
        TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);

        // A null label leaves the text the layout already gives the button.
        if (okBtn != null) {
            tv_ok.setText(okBtn);
        }

        if (cancleBtn != null) {
            tv_cancle.setText(cancleBtn);
        }
        EditText edit_content = (EditText) ad.findViewById(R.id.edit_content);
        edit_content.setHint(hint);
        edit_content.setText(input);
        // Moves the cursor to the end of the prefilled text; null or empty input skips this, since
        // input.length() cannot be read on null.
        if (!TextUtils.isEmpty(input)) {
            edit_content.setSelection(input.length());
        }
        edit_content.setInputType(input_type);

        // Any clicked view other than tv_ok counts as cancel. The dialog is dismissed after the
        // callback runs, even when that callback is null.
        View.OnClickListener oc = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.tv_ok) {
                    if (okRun != null) {
                        // Hands over the EditText's current text as read at click time, which
                        // includes the user's edits and not just the initial input.
                        okRun.run(((TextView) ad.findViewById(R.id.edit_content)).getText());
                    }
                } else {
                    if (cancleRun != null) {
                        cancleRun.run();
                    }
                }

                ad.dismiss();
            }
        };

        tv_ok.setOnClickListener(oc);
        tv_cancle.setOnClickListener(oc);


        return ad;
    }

    /**
     * Same as the titled alert, but also sets the gravity of the tips text, for example to centre
     * it.
     */
    public static Dialog showAlertDialog(Context context, String title, String tips, String okBtn, String cancleBtn, Runnable okRun, Runnable cancleRun, int gravity) {
        Dialog d = showAlertDialog(context, title, tips, okBtn, cancleBtn, okRun, cancleRun);
        TextView tv_tips = (TextView) d.findViewById(R.id.tv_tips);
        tv_tips.setGravity(gravity);

        return d;
    }

    public static Dialog showAlertDialog(Context context, String title, String tips, String okBtn, String cancleBtn, Runnable okRun, Runnable cancleRun) {
        // Passes the titled layout, so both tv_title here and tv_tips in the gravity overload are
        // found in this dialog.
        Dialog d = ViewHelp.showAlertDialog(context, R.layout.dialog_common_alert_title, tips, okBtn, cancleBtn, okRun, cancleRun);
        TextView tv_title = (TextView) d.findViewById(R.id.tv_title);
        tv_title.setText(title);
        return d;
    }
}
