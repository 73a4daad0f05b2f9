// Stand-in for the IM kit's UIMessage: a message as shown in the chat list.
package io.rong.imkit.model;

import io.rong.imlib.model.Message;

public class UIMessage {
    final Message message;

    public UIMessage(Message message) {
        this.message = message;
    }
}
