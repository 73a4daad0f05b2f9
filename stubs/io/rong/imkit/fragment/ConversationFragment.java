// Stand-in for the IM kit's chat screen: the conversation's messages (drawn by their templates, else as text),
// quick phrases, an input with a send button, and a "+" board with the registered modules' plugins.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {
    private Conversation.ConversationType type;
    private String targetId;
    private LinearLayout list;
    private EditText input;
    private final Runnable watcher = () -> new Handler(Looper.getMainLooper()).post(this::refresh);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context c = requireContext();
        Uri data = requireActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(data.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = data.getQueryParameter("targetId");
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(c);
        list = new LinearLayout(c);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setTag("messages");
        scroll.addView(list);
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1));
        LinearLayout phrases = new LinearLayout(c);
        phrases.setTag("phrases");
        LinearLayout bar = new LinearLayout(c);
        LinearLayout board = new LinearLayout(c);
        board.setOrientation(LinearLayout.VERTICAL);
        board.setTag("plugins");
        board.setVisibility(View.GONE);
        root.addView(phrases);
        root.addView(bar);
        root.addView(board);
        input = new EditText(c);
        input.setTag("input");
        bar.addView(input, new LinearLayout.LayoutParams(0, -2, 1));
        for (String p : RongExtensionManager.getInstance().getPhraseList()) {
            phrases.addView(button(c, p, v -> input.setText(p)));
        }
        bar.addView(button(c, "+", v -> onPluginToggleClick(v, board)));
        bar.addView(button(c, "发送", v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) return;
            onSendToggleClick(v, text);
            input.setText("");
        }));
        bar.getChildAt(1).setTag("plus");
        bar.getChildAt(2).setTag("send");
        return root;
    }

    private static Button button(Context c, String text, View.OnClickListener l) {
        Button b = new Button(c);
        b.setText(text);
        b.setOnClickListener(l);
        return b;
    }

    @Override
    public void onResume() {
        super.onResume();
        RongIMClient.watcher = watcher;
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (RongIMClient.watcher == watcher) RongIMClient.watcher = null;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void refresh() {
        if (getContext() == null) return;
        list.removeAllViews();
        Conversation conversation = RongIMClient.conversation(type, targetId, false);
        if (conversation == null) return;
        conversation.clearUnread();
        List<Message> messages = conversation.getMessages();
        for (int i = 0; i < messages.size(); i++) {
            Message m = messages.get(i);
            UIMessage ui = new UIMessage(m);
            IContainerItemProvider.MessageProvider p = RongIM.templates.get(m.getContent().getClass());
            View v;
            if (p != null) {
                v = p.newView(getContext(), list);
                p.bindView(v, i, m.getContent(), ui);
            } else {
                // Content with no registered template is shown here as one line of text, while the
                // kit draws its built-in message types with its own item providers.
                UserInfo u = RongIM.users.get(m.getSenderUserId());
                v = new TextView(getContext());
                ((TextView) v).setText((u == null ? m.getSenderUserId() : u.getName()) + ": "
                        + (m.getContent() instanceof TextMessage ? ((TextMessage) m.getContent()).getContent() : "[" + m.getObjectName() + "]"));
            }
            int position = i;
            // Only message clicks reach the RongIM listener here, while the kit also calls it for
            // portrait, long-press and link clicks.
            v.setOnClickListener(x -> {
                RongIM.ConversationClickListener l = RongIM.clickListener;
                if ((l == null || !l.onMessageClick(x.getContext(), x, m)) && p != null) p.onItemClick(x, position, m.getContent(), ui);
            });
            list.addView(v);
        }
    }

    public void onSendToggleClick(View v, String text) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type, TextMessage.obtain(text)), null, null, null);
    }

    public void onPluginToggleClick(View v, ViewGroup pluginBoard) {
        if (pluginBoard.getVisibility() == View.VISIBLE) {
            pluginBoard.setVisibility(View.GONE);
            return;
        }
        pluginBoard.removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (IPluginModule plugin : module.getPluginModules(type)) {
                int position = pluginBoard.getChildCount();
                // Each plugin appears here as a text button with its title, while the kit shows
                // the plugin's icon and title in a grid.
                pluginBoard.addView(button(getContext(), plugin.obtainTitle(getContext()), x -> onPluginClicked(plugin, position)));
            }
        }
        pluginBoard.setVisibility(View.VISIBLE);
    }

    public void onPluginClicked(IPluginModule plugin, int position) {
        plugin.onClick(this);
    }

    public void onLocationResult(double lat, double lng, String imgUri, Uri locationUri) {
        RongIM.getInstance().sendMessage(Message.obtain(targetId, type,
                LocationMessage.obtain(lat, lng, String.valueOf(locationUri))), null, null, null);
    }
}
