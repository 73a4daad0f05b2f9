// Stand-in for the IM kit's "+" board plugin: a title, and what a tap does on the chat screen.
package io.rong.imkit.plugin;

import android.content.Context;

import io.rong.imkit.fragment.ConversationFragment;

public interface IPluginModule {
    String obtainTitle(Context context);

    default void onClick(ConversationFragment fragment) {
    }
}
