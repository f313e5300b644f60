/*
 * Keeps one WebSocket connection to the chat server alive and lets only one write be outstanding
 * at a time. send reconnects if needed and waits until the previous write is acknowledged. After a
 * successful write it keeps writes locked until the server sends the heartbeat reply or a response
 * message, or the socket opens or closes. A timer sends heartbeats and closes the link after too
 * long without activity, while incoming messages are parsed by MsgAnalysis and handed to the
 * SocketClientBC callback. Each connect attempt posts addFinalTask to the main thread, and each
 * close or failed attempt posts removeFinalTask.
 */
package com.fendabex.comlib.socketclient;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.MyApplicationL;
import com.fendabex.frame.P;

import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;

class SocketClient {


    /**
     * Replaced on each new connection and cleared in onClose; callbacks compare against it to
     * ignore stale clients.
     */
    private volatile WebSocketClient webSocket;
    private Timer heartBeatTask;
    /**
     * Time in milliseconds of the last send, received message, open or connect attempt. The
     * heartbeat compares it against the idle limit.
     */
    private volatile long liveLast = -1;

    private MyApplicationL application;

    private SocketClientBC mChatClientBC;
    /**
     * True from a connect attempt until close(). send writes only while it is true, and onClose
     * keeps the heartbeat timer running while it is true so that the timer can reconnect.
     */
    private volatile boolean isConnect;
    private static final String heartBeat = "~H#C~", heartBeatRespone = "~H#S~";
    /**
     * Used as both the first delay and the period of the heartbeat timer, in milliseconds.
     */
    private static final int heartBeatTime = 50000;

    public void setChatClientBC(SocketClientBC mChatClientBC) {
        this.mChatClientBC = mChatClientBC;
    }


    /**
     * The application must be a MyApplicationL, otherwise the cast throws ClassCastException.
     */
    public SocketClient(Application application) {

        this.application = (MyApplicationL) application;
    }

    /**
     * Clearing isConnect first marks the coming onClose as an intended close, and send writes
     * nothing until the next connect sets it again.
     */
    public synchronized void close() {
        isConnect = false;
        if (webSocket != null) {
            webSocket.close();
        }
        if (heartBeatTask != null) {
            heartBeatTask.cancel();
        }
        heartBeatTask = null;
    }

    /**
     * Only one timer exists at a time. A tick closes the link when the app allows it and the idle
     * time exceeds disChatDelayedSecond seconds; with 120 seconds, a tick 130000 ms after the last
     * activity closes. Otherwise the tick reconnects if needed and sends a heartbeat only when no
     * write is pending, so the timer thread does not block in lockWrite.
     */
    private synchronized void startHeartBeatTask() {
        if (heartBeatTask == null) {
            heartBeatTask = new Timer();
            heartBeatTask.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (System.currentTimeMillis() - liveLast > application
                            .getAppBridge().disChatDelayedSecond() * 1000&&application
                            .getAppBridge().isCanDisChat()) {
                        close();
                    } else {
                        holdConnect();
                        if (isWriteAble.get())
                            send(heartBeat);
                    }
                }
            }, heartBeatTime, heartBeatTime);
        }
    }

    private void live() {
        liveLast = System.currentTimeMillis();
    }

    /**
     * Waits for at most one notification and does not claim the write slot, unlike lockWrite.
     */
    private void waitResponse() {
        if (!isWriteAble.get()) {
            synchronized (writeLock) {
                try {
                    FXBM.D();
                    writeLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * True when a new write may be sent; false while a write awaits its reply or before the socket
     * opens.
     */
    private final AtomicBoolean isWriteAble = new AtomicBoolean(false);
    /**
     * A fresh String instance rather than a literal, so no other code shares this monitor.
     */
    private final Object writeLock = new String();

    /**
     * Loops because notifyAll wakes every waiter. Only send calls this, and send is synchronized,
     * so the separate check and set are not raced by another writer.
     */
    private void lockWrite() {
        while (!isWriteAble.get()) {
            synchronized (writeLock) {
                try {
                    FXBM.D();
                    writeLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        isWriteAble.set(false);
    }


    /**
     * Called from socket callbacks that do not take this object's monitor, so they can release a
     * send blocked in lockWrite.
     */
    private void unLockWrite() {
        isWriteAble.set(true);
        synchronized (writeLock) {
            writeLock.notifyAll();
        }
    }


    /**
     * Reconnects only when there is no client or the client is neither open nor connecting; a
     * client that is still connecting is left alone.
     */
    public synchronized void holdConnect() {
        System.out.println("==============holdConnect " + this.hashCode());
        if (webSocket == null || (!webSocket.isOpen() && !webSocket.isConnecting())) {
            System.out.println("==============holdConnect not " + this.hashCode());
            webSocket = null;
            connect();
        }
    }

    public synchronized boolean isConnect() {
        return webSocket != null
                && (webSocket.isOpen() || webSocket.isConnecting());
    }

    /**
     * Blocks, while holding this object's monitor, until the previous write is acknowledged. On
     * success the write slot stays claimed until a reply arrives. On failure, including when
     * isConnect is false, the slot is released at once so the next send does not hang. Liveness is
     * refreshed even when nothing was written.
     */
    public synchronized boolean send(String s) {
        holdConnect();
        lockWrite();
        boolean isSuccess = false;
        try {
            if (webSocket != null && isConnect) {
                webSocket.send(s);
                isSuccess = true;
            }
            live();
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        logMessage("=============写入" + (isSuccess ? "ok" : "失败"));
        if (!isSuccess) {
            unLockWrite();
        }
        return isSuccess;
    }

    public synchronized boolean connect() {
        return conne(0);
    }

    private void logMessage(String s) {
        P.p(Thread.currentThread().getName() + s);
    }

    /**
     * Does nothing and returns true when a client already exists. The delay sleeps while holding
     * the monitor, and writes stay locked until onOpen. Returns false only for a malformed URI, in
     * which case the final task added above is removed again.
     */
    private synchronized boolean conne(int delay) {
        boolean result = true;
        if (webSocket == null) {
            live();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SocketClient.this.application.addFinalTask();
                }
            });
            isConnect = true;
            isWriteAble.set(false);
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Map<String, String> heard = new HashMap<>();

            try {
                webSocket = new MWebSocketClient(new URI(AppBridge.getInstance(application).getChatWebSocketUri()), onCreateHead(heard));

            } catch (URISyntaxException e) {
                result = false;
                webSocket = null;
                e.printStackTrace();
            }
            if (null != webSocket) {
                webSocket.connect();
            }
            if (webSocket != null) {
                startHeartBeatTask();
            }
            if (webSocket == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        SocketClient.this.application.removeFinalTask();
                    }
                });
            }
        }
        return result;
    }

    /**
     * Hook for extra handshake headers; by default the given map comes back unchanged.
     */
    public Map<String, String> onCreateHead(Map<String, String> heard) {
        return heard;
    }

    private class MWebSocketClient extends WebSocketClient {
        public MWebSocketClient(URI serverURI, Map<String, String> heard) {
            super(serverURI, new Draft_17(), heard, 0);
        }

        /**
         * Supplies a plain Socket with TCP keep-alive before the library opens the connection.
         */
        @Override
        public void connect() {
            Socket socket = new Socket();
            // The client applies its own no-delay flag to the socket when it connects.
            setTcpNoDelay(true);
            try {
                socket.setKeepAlive(true);
            } catch (SocketException e) {
                e.printStackTrace();
            }
            setSocket(socket);
            super.connect();
        }

        /**
         * Every message counts as activity. The heartbeat reply and any response envelope release
         * the write slot. Every parsed envelope, responses included, goes to the callback; text
         * that does not parse is only logged.
         */
        @Override
        public void onMessage(String message) {
            live();
            if (heartBeatRespone.equals(message)) {
                unLockWrite();
            } else {
                MsgAnalysis<?> ma = MsgAnalysis.fromJson(message);
                if (ma != null) {

                    if (ma.isRespond()) {
                        unLockWrite();
                        logMessage("=============信息接收ok");
                    }
                    if (mChatClientBC != null) {
                        mChatClientBC.onMessage(ma);
                    }
                }

            }
            logMessage("======got: " + message + "\n");
        }

        /**
         * Releasing the write slot here lets the first send after a connect proceed.
         */
        @Override
        public void onOpen(ServerHandshake handshakedata) {
            live();
            unLockWrite();
            if (mChatClientBC != null) {
                mChatClientBC.onConnectSuccess();
            }
            logMessage("==============onOpen 链接成功=You are connected to ChatServer: " + getURI() + "\n");

        }

        /**
         * removeFinalTask is posted for every client, stale or current, matching the addFinalTask
         * of its connect. Only the current client goes on to release writers and notify the
         * callback. The timer is stopped only after an intended close(); otherwise it keeps
         * running and reconnects on its next tick.
         */
        @Override
        public void onClose(int code, String reason, boolean remote) {
            boolean current = webSocket == this;
            if (current) {
                webSocket = null;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    SocketClient.this.application.removeFinalTask();
                }
            });
            if (!current) {
                return;
            }
            if (!isConnect) {
                if (heartBeatTask != null) {
                    heartBeatTask.cancel();
                }
                heartBeatTask = null;
            }
            unLockWrite();
            if (mChatClientBC != null) {
                mChatClientBC.onClose();
            }
            logMessage("===============onClose");
            logMessage("You have been disconnected from: " + getURI() + "; Code: " + code + " " + reason + "\n");
        }

        /**
         * Only logs; cleanup and the release of writers happen in onClose.
         */
        @Override
        public void onError(Exception ex) {
            logMessage("===============onError isOpen" + (webSocket == null ? false : webSocket.isOpen()));
            logMessage("Exception occured ...\n" + ex + "\n");
            ex.printStackTrace();
        }
    }

    /**
     * These are invoked from the socket library's callback threads, not posted to the main thread.
     */
    public static interface SocketClientBC {
        public void onMessage(MsgAnalysis<?> ma);

        void onConnectSuccess();

        public void onClose();

    }

    @Deprecated
    public interface SendListening {
        /**
         * 回调发送等待中
         */
        void onSendWaitSend();

        /**
         * 回调发送成功等待响应
         */
        void onSendOkWaitRespond();

        /**
         * 回调发送失败
         */
        void onSendFail();

    }
}
