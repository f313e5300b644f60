/*
 * Static dispatch points that route chat events to the open ConsultChatActivity, a tips dialog and
 * the AppBridge user cycle. The AtUI methods touch screens or dialogs. The AtBack methods that
 * persist, through ConsultMsgSuccessPersite or ChatMsgP, do so before forwarding the same
 * arguments to the user cycle, so storage is already updated when the user cycle sees the event.
 */
package com.fendabex.comlib.socketclient;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.im.ChatMsgP;
import com.fendabex.comlib.im.consult_chat.ConsultChatActivity;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.ui.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgListening {
    /**
     * Delivers to the chat screen only when it is open on the same consult, as a one-element list,
     * or as null for pre-loaded data. The user cycle is always called and is told whether the
     * screen took the message.
     */
    public static void onReceiveChatMsgAtUI(Application application, long consultId, ChatMsgEntity c, boolean isPreData) {
        System.out.println("===========onReceiveChatMsg");

        boolean isConsultChatRecevier = false;
        if (ConsultChatActivity.MConsultChatActivity != null) {
            if (consultId == ConsultChatActivity.MConsultChatActivity.getConsultId()) {
                List<ChatMsgEntity> cs = new ArrayList<ChatMsgEntity>();
                cs.add(c);
                ConsultChatActivity.MConsultChatActivity.onRecevier(isPreData ? null : cs);
                isConsultChatRecevier = true;
            }
        }
        AppBridge.getInstance(application).getUserCycle().onReceiveChatMsgAtUI(application, consultId, c, isConsultChatRecevier, isPreData);
    }

    /**
     * Every message is saved. For pre-loaded data, the consult's websocket data version, keyed by
     * the consult id as a string, is also invalidated.
     */
    public static void onAddMsgAtBack(Context c, ConsultMsgSendPo cm, boolean isPreData) {
        ConsultMsgSuccessPersite.save(c, cm);
        if (isPreData) {
            ConsultMsgSuccessPersite.invalidateWebSocketDataVersion(c, cm.cons_id + "");
        }
        AppBridge.getInstance(c).getUserCycle().onAddMsgAtBack(c, cm, isPreData);
    }

    /**
     * Updates the file's record with its image url and saves the message before forwarding.
     */
    public static void onSendFileSuccessAtBack(Context c, long consultId, FileEntity file, ConsultMsgSendPo cm) {
        ChatMsgP.onSendFileSuccess(c, consultId, file.imageUrl);
        ConsultMsgSuccessPersite.save(c, cm);

        AppBridge.getInstance(c).getUserCycle().onSendFileSuccessAtBack(c, consultId, file, cm);
    }

    public static void onSendFileFailAtBack(Context c, long consultId, FileEntity file) {
        AppBridge.getInstance(c).getUserCycle().onSendFileFailAtBack(c, consultId, file);
    }

    public static void onConsultEndAtBack(Context c, String consultId) {
        AppBridge.getInstance(c).getUserCycle().onConsultEndAtBack(c, consultId);
    }

    /**
     * Shows at most one tips dialog at a time. The application object key is set when the dialog
     * opens and removed when it is cancelled or dismissed. Errors are logged and swallowed.
     */
    public static void onReceiveChatTipsAtUI(ConsultMsgTipsTo cmt) {
        FXBM.D();
        try {
            // An entry stored under this class name means a tips dialog is already open, so tips
            // arriving meanwhile are not shown.
            if (MyApplicationL.application.getObj(ChatTipsDialogOnCancelListener.class.getName()) == null) {
                Dialog d = ViewHelp.showAlertDialog(BaseFragmentActivity.getLastActivity(), cmt.msg, null, null);
                ChatTipsDialogOnCancelListener l = new ChatTipsDialogOnCancelListener();
                d.setOnCancelListener(l);
                d.setOnDismissListener(l);
                MyApplicationL.application.setObj(ChatTipsDialogOnCancelListener.class.getName(), "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class ChatTipsDialogOnCancelListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            MyApplicationL.application.removeObj(ChatTipsDialogOnCancelListener.class.getName());
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            MyApplicationL.application.removeObj(ChatTipsDialogOnCancelListener.class.getName());
        }

    }

    /**
     * Uses the static application object because the main-thread handler holds only the client.
     */
    public static void onChatClientConnectSuccess(ChatClient cc) {
        AppBridge.getInstance(MyApplicationBase.application).getUserCycle().onChatClientConnectSuccess(cc);
    }
}
