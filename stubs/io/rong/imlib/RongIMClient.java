// Stand-in for the IM SDK's client, with its in-process server: connection, conversations per user and target,
// send, list, remove, and (server side) deliver(), which pushes a message to the connected user.
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {
    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public enum ConnectionErrorCode { RC_CONN_TOKEN_INCORRECT }

    public enum ErrorCode { NOT_CONNECTED }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus code);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    private static final RongIMClient instance = new RongIMClient();
    /** Registered message types by object name. */
    public static final Map<String, Class<? extends MessageContent>> types = new HashMap<>();
    public static OnReceiveMessageWrapperListener receiveListener;
    /** Run after a conversation changed (the open chat screen refreshes). */
    public static Runnable watcher;
    private static final Map<String, Map<String, Conversation>> stores = new HashMap<>();
    private static String userId;
    private static int lastId;

    public static RongIMClient getInstance() {
        return instance;
    }

    /** A fresh app (new data directory): nothing connected, stored or registered. */
    public static void reset() {
        types.clear();
        stores.clear();
        receiveListener = null;
        watcher = null;
        userId = null;
    }

    /** The token names its user: the part before the first ':'. */
    public static void connect(String token, ConnectCallback callback) {
        if (TextUtils.isEmpty(token)) {
            Log.e("RongIMClient", "connect failed: " + ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT);
            return;
        }
        callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
        userId = token.split(":", 2)[0];
        callback.onSuccess(userId);
    }

    public void disconnect() {
        userId = null;
    }

    /** The conversation, made when asked to create it; null when none or not connected. */
    public static Conversation conversation(Conversation.ConversationType type, String targetId, boolean create) {
        if (userId == null) return null;
        Map<String, Conversation> store = stores.computeIfAbsent(userId, k -> new LinkedHashMap<>());
        String key = type + "/" + targetId;
        return create ? store.computeIfAbsent(key, k -> new Conversation(type, targetId)) : store.get(key);
    }

    private static void store(Message m, boolean unread) {
        Conversation c = conversation(m.getConversationType(), m.getTargetId(), true);
        if (c != null) c.add(m, unread);
        if (watcher != null) watcher.run();
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        if (userId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        List<Conversation> list = new ArrayList<>();
        for (Conversation c : stores.getOrDefault(userId, new HashMap<>()).values()) {
            if (Arrays.asList(types).contains(c.getConversationType()) && c.getLatestMessage() != null) list.add(c);
        }
        list.sort((a, b) -> b.getLatestMessageId() - a.getLatestMessageId());
        callback.onSuccess(list);
    }

    public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
        if (userId == null) {
            callback.onError(ErrorCode.NOT_CONNECTED);
            return;
        }
        Map<String, Conversation> store = stores.get(userId);
        callback.onSuccess(store != null && store.remove(type + "/" + targetId) != null);
        if (watcher != null) watcher.run();
    }

    public void sendMessage(Message message, IRongCallback.ISendMessageCallback callback) {
        message.stamp(++lastId, userId);
        if (callback != null) callback.onAttached(message);
        if (userId == null) {
            if (callback != null) callback.onError(message, ErrorCode.NOT_CONNECTED);
            return;
        }
        store(message, false);
        if (callback != null) callback.onSuccess(message);
    }

    /** Server side: sends content from fromUserId to the connected user, through encode and decode as on the wire.
     *  Stored and handed to the receive listener on the main thread. False when nobody is connected or the
     *  type is not registered. */
    public static boolean deliver(String fromUserId, MessageContent content) {
        Class<? extends MessageContent> type = types.get(Message.objectName(content.getClass()));
        if (userId == null || type == null) return false;
        byte[] wire = content.encode();
        MessageContent decoded;
        try {
            decoded = type.getConstructor(byte[].class).newInstance(wire);
        } catch (NoSuchMethodException e) {
            decoded = new Gson().fromJson(new String(wire, StandardCharsets.UTF_8), type);
        } catch (ReflectiveOperationException e) {
            return false;
        }
        Message m = Message.obtain(fromUserId, Conversation.ConversationType.PRIVATE, decoded);
        m.stamp(++lastId, fromUserId);
        new Handler(Looper.getMainLooper()).post(() -> {
            store(m, true);
            if (receiveListener != null) receiveListener.onReceived(m, 0, false, false);
        });
        return true;
    }
}
