// Stand-in for the IM kit's RongIM: init, registrations, listeners, user info cache, connect, send and
// opening the app's chat screen by URI.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.HQVoiceMessage;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.ReferenceMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RongIM {
    public enum VoiceMessageType { Ordinary, HighQuality }

    public interface ConversationClickListener {
        boolean onUserPortraitClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId);

        boolean onUserPortraitLongClick(Context context, Conversation.ConversationType type, UserInfo userInfo, String targetId);

        boolean onMessageClick(Context context, View view, Message message);

        boolean onMessageLinkClick(Context context, String link, Message message);

        boolean onMessageLongClick(Context context, View view, Message message);
    }

    private static final RongIM instance = new RongIM();
    private static Context appContext;
    /** Message templates by the content class they draw. */
    public static final Map<Class<?>, IContainerItemProvider.MessageProvider<?>> templates = new HashMap<>();
    public static final Map<String, UserInfo> users = new HashMap<>();
    public static ConversationClickListener clickListener;
    VoiceMessageType voiceMessageType = VoiceMessageType.Ordinary;

    public static RongIM getInstance() {
        return instance;
    }

    /** A new app starts from nothing; the kit's default extension module is registered once. */
    public static void init(Context context, String appKey) {
        Log.i("RongIM", "init " + appKey);
        Context app = context.getApplicationContext();
        RongExtensionManager ext = RongExtensionManager.getInstance();
        if (app != appContext) {
            appContext = app;
            RongIMClient.reset();
            templates.clear();
            users.clear();
            clickListener = null;
            ext.modules.clear();
            ext.phrases.clear();
        }
        for (Class<? extends MessageContent> type : Arrays.asList(TextMessage.class, ImageMessage.class, GIFMessage.class,
                VoiceMessage.class, HQVoiceMessage.class, LocationMessage.class, FileMessage.class, ReferenceMessage.class)) {
            RongIMClient.types.put(Message.objectName(type), type);
        }
        for (IExtensionModule m : ext.modules) {
            if (m instanceof DefaultExtensionModule) return;
        }
        ext.registerExtensionModule(new DefaultExtensionModule());
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.types.put(Message.objectName(type), type);
        Log.i("RongIM", "message type " + Message.objectName(type));
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider<?> provider) {
        templates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
        Log.i("RongIM", "message template " + provider.getClass().getSimpleName());
    }

    public void setVoiceMessageType(VoiceMessageType type) {
        voiceMessageType = type;
        Log.i("RongIM", "voice message type " + type);
    }

    public static void setConversationClickListener(ConversationClickListener listener) {
        clickListener = listener;
        Log.i("RongIM", "conversation click listener set");
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageWrapperListener listener) {
        RongIMClient.receiveListener = listener;
        Log.i("RongIM", "receive listener set");
    }

    public static void connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
    }

    public void disconnect() {
        RongIMClient.getInstance().disconnect();
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
        Log.i("RongIM", "user info " + userInfo.getUserId() + " " + userInfo.getName());
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        refreshUserInfoCache(userInfo);
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title, Bundle bundle) {
        Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName()).appendPath("conversation")
                .appendPath(type.name().toLowerCase(Locale.ROOT)).appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * pushContent and pushData are ignored here, while the kit uses them for the offline push
     * notification.
     */
    public void sendMessage(Message message, String pushContent, String pushData, IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, callback);
    }
}
