/*
 * Wraps a lazily created SocketClient as the chat transport. Its callbacks first do persistence
 * work on the thread that calls them, then pass the same event to InternalHandler for UI work on
 * the main looper. A SendMsgTask saves and writes one outgoing message on a background executor.
 * After a successful write it becomes curTask, the single message waiting for the server's respond
 * frame. A respond frame completes curTask, while a failure frame or a close fails it, and each of
 * these clears it on the UI side.
 */
package com.fendabex.comlib.socketclient;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.im.ChatMsgP;
import com.fendabex.comlib.im.o.ChatMsgEntity;
import com.fendabex.comlib.netapi.APIURLL;
import com.fendabex.comlib.task.AutoAuthoTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatClient implements SocketClient.SocketClientBC {
    private SocketClient mSocketClient;
    private MyApplicationL application;
    private static final int MESSAGE_onMessage = 1;
    private static final int MESSAGE_onClose = 2;
    private static final int MESSAGE_onConnectSuccess = 3;
    /**
     * The one written message still waiting for a respond frame. onSendSuccessAtUI sets it
     * unconditionally, so a second write that succeeds before a reply replaces the first. The
     * respond, failure and close paths clear it on the main thread.
     */
    private SendMsgTask curTask;
    /**
     * Bound to the main looper, so handleMessage runs the UI half of every socket callback on the
     * main thread whatever thread SocketClient calls back on.
     */
    private final InternalHandler sHandler = new InternalHandler(Looper.getMainLooper());
    private List<OnConnectSuccessListening> mOnConnectSuccessListenings;

    /**
     * Creates the listener list on first use. removeOnConnectSuccessListening checks the field
     * first, so removing never allocates the list.
     */
    private List<OnConnectSuccessListening> holdOnConnectSuccessListening() {
        if (mOnConnectSuccessListenings == null) {
            mOnConnectSuccessListenings = new ArrayList<ChatClient.OnConnectSuccessListening>();
        }
        return mOnConnectSuccessListenings;
    }

    public void addOnConnectSuccessListening(OnConnectSuccessListening l) {
        holdOnConnectSuccessListening().add(l);
    }

    public void removeOnConnectSuccessListening(OnConnectSuccessListening l) {
        if (mOnConnectSuccessListenings != null) {
            holdOnConnectSuccessListening().remove(l);
        }
    }

    public ChatClient(MyApplicationL application) {
        this.application = application;
    }

    /**
     * Returns the client held by the application object and does not create one here.
     */
    public static ChatClient getInstance(MyApplicationL application) {
        ChatClient mChatClient = application.getChatClient();
        return mChatClient;
    }

    /**
     * Creates the MSocketClient on the first call under this object's lock and returns that same
     * instance afterwards, so connect and send share one socket.
     */
    private SocketClient getSocketClient() {
        SocketClient mSocketClient;
        synchronized (this) {
            if (this.mSocketClient == null) {
                synchronized (this) {
                    if (this.mSocketClient == null) {
                        synchronized (this) {
                            this.mSocketClient = new MSocketClient(application);
                        }
                    }
                }
            }
            mSocketClient = this.mSocketClient;
        }
        return mSocketClient;
    }

    private class MSocketClient extends SocketClient {
        public MSocketClient(Application application) {
            super(application);
            setChatClientBC(ChatClient.this);
        }

        /**
         * Adds the cached user uuid as the Sec-WebSocket-Protocol header, plus a client type of 2
         * in the doctor app or 1 otherwise, on top of the parent's headers.
         */
        @Override
        public Map<String, String> onCreateHead(Map<String, String> heard) {
            Map<String, String> map = super.onCreateHead(heard);
            map.put("Sec-WebSocket-Protocol", MyApplicationL.getInstance(ChatClient.this.application).getUserInfoCache().uuid);
            map.put("Sec-client-type", MyApplicationL.getInstance(ChatClient.this.application).isDoctorApp() ? "2" : "1");
            map.put("from_id", "2");
            return map;
        }
    }

    public void holdConnect() {
        getSocketClient().holdConnect();
    }

    public void isConnect() {
        getSocketClient().isConnect();
    }

    /**
     * Closes only a socket that already exists and never creates one just to close it.
     */
    public void close() {
        if (mSocketClient != null)
            mSocketClient.close();
    }

    /**
     * Runs the background half first, then posts the same message to the main thread. On success
     * every message, respond or post, is saved through onAddMsgAtBack, and a respond also marks
     * curTask as answered. A failure carrying data is read as a ConsultMsgTipsTo: the pending task
     * is recorded as failed, and if the tip closes the consult, the consult-end event is raised.
     * This half only reads curTask and leaves clearing to the UI half, so both halves act on the
     * same task.
     */
    @Override
    public void onMessage(MsgAnalysis<?> message) {
        if (message != null) {
            if (message.isSuccess()) {
                ConsultMsgSendPo d = (ConsultMsgSendPo) message.data;
                if (message.isRespond() && message.data != null) {
                    onSendRespodSuccessAtBack(d);
                } else if (message.isPost() && message.data != null) {
                }
                ChatMsgListening.onAddMsgAtBack(application, d, false);
            } else {
                if (message.data != null) {
                    onSendFailAtBack();
                    ConsultMsgTipsTo cmt = (ConsultMsgTipsTo) message.data;
                    if (cmt.isCloseConsult()) {
                        ChatMsgListening.onConsultEndAtBack(application, cmt.cons_id);
                    }
                }
            }
            Message msg = sHandler.obtainMessage(MESSAGE_onMessage, new Object[]{ChatClient.this, message});
            sHandler.sendMessage(msg);
        }
    }

    /**
     * Bumps the stored websocket data version before the UI half fails any pending task.
     */
    @Override
    public void onClose() {
        ConsultMsgSuccessPersite.UpWebSocketDataVersion(application);
        Message msg = sHandler.obtainMessage(MESSAGE_onClose, new Object[]{ChatClient.this});
        sHandler.sendMessage(msg);
    }

    /**
     * As on close, the data version is bumped first, and listeners are then called on the main
     * thread.
     */
    @Override
    public void onConnectSuccess() {
        ConsultMsgSuccessPersite.UpWebSocketDataVersion(application);
        Message msg = sHandler.obtainMessage(MESSAGE_onConnectSuccess, new Object[]{ChatClient.this});
        sHandler.sendMessage(msg);
    }

    /**
     * Fails and clears the pending task on the main thread; a null curTask is ignored.
     */
    protected void onSendFailAtUI() {
        if (curTask != null) {
            curTask.onSendFailAtUI();
        }
        curTask = null;
    }

    /**
     * Records the pending task's failure in storage from the callback thread without clearing
     * curTask, which onSendFailAtUI does afterwards on the main thread.
     */
    protected synchronized void onSendFailAtBack() {
        SendMsgTask task = getCurTaskSync();
        if (task != null) {
            task.onSendFailAtBack(task.getContext(), task.mChatMsgEntity);
        }
    }

    private void onCloseAtUI() {
        if (curTask != null) {
            curTask.onSendFailAtUI();
        }
        curTask = null;
    }

    /**
     * Called from onEnd once the frame was written, so the task now waits for the server's respond
     * frame.
     */
    private void onSendSuccessAtUI(SendMsgTask task) {
        curTask = task;
    }

    /**
     * Clears curTask before calling the task, then gives the task the server's copy of the message
     * when one came back.
     */
    private void onSendRespodSuccessAtUI(ConsultMsgSendPo mCousultMsgTo) {
        SendMsgTask task = curTask;
        curTask = null;
        if (task != null) {
            if (mCousultMsgTo != null) {
                task.mConsultMsgSendPo = mCousultMsgTo;
            }
            task.onSendRespodSuccessAtUI();
        }
    }

    private synchronized SendMsgTask getCurTaskSync() {
        return curTask;
    }

    /**
     * Copies the server's message into the task under the task's lock, then lets the task mark its
     * stored entity as answered.
     */
    private synchronized void onSendRespodSuccessAtBack(ConsultMsgSendPo mCousultMsgTo) {
        SendMsgTask task = getCurTaskSync();
        if (task != null) {
            synchronized (task) {
                if (mCousultMsgTo != null) {
                    task.mConsultMsgSendPo = mCousultMsgTo;
                }
            }
            task.onSendRespodSuccessAtBack();
        }
    }

    /**
     * URL-encodes msg in place, so the passed object keeps the encoded text, then sends it as the
     * data field of a Gson-serialized MsgAnalysis. The boolean result from SocketClient.send is
     * what SendMsgTask uses to choose success or failure.
     */
    boolean send(ConsultMsgSendPo mCousultMsgTo) {
        MsgAnalysis<ConsultMsgSendPo> msg = new MsgAnalysis<ConsultMsgSendPo>();
        msg.data = mCousultMsgTo;

        mCousultMsgTo.msg = APIURLL.URLEncoder(mCousultMsgTo.msg);

        String s = new Gson().toJson(msg);
        System.out.println("===========send " + s);

        return getSocketClient().send(s);

    }

    /**
     * The handler passes false here, so the entity gets state -1, marking it as a message from the
     * other side.
     */
    private void onReceiveAtUI(ConsultMsgSendPo c, boolean isMESend) {
        ChatMsgListening.onReceiveChatMsgAtUI(application, c.cons_id, ConsultMsgSendPo.createChatMsgEntity(c, isMESend), false);
    }

    private static class InternalHandler extends Handler {
        public InternalHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public void handleMessage(Message msg) {
            // Each posted message carries an Object array whose first element is the client, which
            // lets the handler class be static. For MESSAGE_onMessage the second element is the
            // MsgAnalysis.
            Object[] os = (Object[]) msg.obj;
            ChatClient mChatClient = (ChatClient) os[0];
            switch (msg.what) {
                case MESSAGE_onMessage:
                    MsgAnalysis<?> message = (MsgAnalysis<?>) os[1];
                    if (message.isSuccess()) {
                        if (message.isRespond() && message.data != null) {
                            ConsultMsgSendPo c = (ConsultMsgSendPo) message.data;
                            mChatClient.onSendRespodSuccessAtUI(c);
                        } else if (message.isPost() && message.data != null) {
                            ConsultMsgSendPo c = (ConsultMsgSendPo) message.data;
                            mChatClient.onReceiveAtUI(c, !true);
                        }
                    } else {
                        if (message.data != null) {
                            mChatClient.onSendFailAtUI();
                            ConsultMsgTipsTo cmt = (ConsultMsgTipsTo) message.data;
                            ChatMsgListening.onReceiveChatTipsAtUI(cmt);
                        }

                    }

                    break;
                case MESSAGE_onClose:

                    mChatClient.onCloseAtUI();

                    FXBM.D();
                    break;
                case MESSAGE_onConnectSuccess:
                    // The general connect-success event and the listeners run only once a listener
                    // list exists, that is, after some addOnConnectSuccessListening call.
                    if (mChatClient.mOnConnectSuccessListenings != null) {
                        ChatMsgListening.onChatClientConnectSuccess(mChatClient);
                        for (OnConnectSuccessListening l : mChatClient.mOnConnectSuccessListenings) {
                            l.onConnectSuccess();
                        }
                    }

                    break;

                default:
                    break;
            }

        }
    }


    public static interface OnConnectSuccessListening {
        public void onConnectSuccess();
    }

    public static abstract class SendMsgTask extends
            AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
        protected ConsultMsgSendPo mConsultMsgSendPo;
        private ChatClient mChatClient;
        protected ChatMsgEntity mChatMsgEntity;

        /**
         * Shared by every send task. While the single-thread executor stays reachable, the tasks
         * it receives run one after another; once it has been collected, the next call creates a
         * new one.
         */
        private static WeakReference<ExecutorService> mExecutorService;

        @Override
        public Executor getTaskExecutor() {
            ExecutorService e = null;
            if (mExecutorService != null) {
                e = mExecutorService.get();
            }
            if (e == null) {
                e = Executors.newSingleThreadExecutor();
                mExecutorService = new WeakReference<ExecutorService>(e);
            }

            return e;
        }

        /**
         * The key passed to AutoAuthoTask is the class name plus the message time, and the client
         * comes from the application object.
         */
        public SendMsgTask(MyApplicationL application, ChatMsgEntity cme) {
            super(SendMsgTask.class.getName() + cme.getTime(), application, null);
            mChatClient = ChatClient.getInstance(application);
            mChatMsgEntity = cme;
        }

        /**
         * Builds the outgoing record on the calling thread, then queues it. The array order
         * (context, client, entity, record, resend flag) must match the indexes onExecuting reads.
         */
        public void send(boolean isReSend) {
            String myuuid = MyApplicationL.getInstance(getContext())
                    .getUserInfoCache().uuid;
            mConsultMsgSendPo = ConsultMsgSendPo.createSendMsg(getContext(), myuuid, mChatMsgEntity);
            execTask(new Object[]{getContext(), mChatClient,
                    mChatMsgEntity, mConsultMsgSendPo, isReSend});
        }

        @Override
        public ResponEntity<Void> onExecuting(Object[] param) {
            int ip = -1;

            ip++;
            Context c = (Context) param[ip];
            ip++;
            mChatClient = (ChatClient) param[ip];
            ip++;
            ChatMsgEntity mChatMsgEntity = (ChatMsgEntity) param[ip];
            ip++;
            ConsultMsgSendPo mConsultMsgSendPo = (ConsultMsgSendPo) param[ip];
            ip++;
            boolean isReSend = (Boolean) param[ip];
            // A first send stores the entity before writing; a resend does not store it again.
            if (!isReSend) {
                ChatMsgP.save(c, mChatMsgEntity);
            }
            ResponEntity<Void> r;
            // A failed write is recorded in storage here on the executor thread, and onEnd then
            // runs the UI failure.
            if (mChatClient.send(mConsultMsgSendPo)) {
                r = ResponEntity.success(null);
            } else {
                onSendFailAtBack(c, mChatMsgEntity);
                r = ResponEntity.Fail();
            }

            return r;
        }

        @Override
        public void onEnd(ResponEntity<Void> r, boolean isCancel) {
            // Success only means the frame was written. The task then becomes the client's curTask
            // until a respond, failure or close arrives.
            if (r.isSuccess()) {
                mChatClient.onSendSuccessAtUI(SendMsgTask.this);
            } else {
                onSendFailAtUI();
            }
        }

        protected synchronized void onSendFailAtBack(Context c,
                                                     ChatMsgEntity mChatMsgEntity) {
            ChatMsgP.onSendFail(c, mChatMsgEntity.consult_id,
                    mChatMsgEntity.contentType, mChatMsgEntity.serialNumber);
        }

        protected abstract void onSendFailAtUI();

        /**
         * Marks the stored entity, found by consult id, content type and serial number, as
         * answered by the server. A null entity only logs.
         */
        public synchronized void onSendRespodSuccessAtBack() {
            com.fendabex.frame.P.p("=========onSendRespodSuccessAtBack "
                    + (mChatMsgEntity == null ? "null" : ""));
            if (mChatMsgEntity != null) {
                ChatMsgP.onSendRespodSuccess(getContext(),
                        mChatMsgEntity.consult_id,
                        mChatMsgEntity.contentType,
                        mChatMsgEntity.serialNumber);
            }
        }

        protected abstract void onSendRespodSuccessAtUI();

    }
}
