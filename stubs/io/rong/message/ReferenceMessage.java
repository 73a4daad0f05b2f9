// Stand-in for the IM SDK's reference message: a reply quoting another message, with the reply's text.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:Reference")
public class ReferenceMessage extends MessageContent {
    private String editSendText;

    public ReferenceMessage(String editSendText) {
        this.editSendText = editSendText;
    }

    public String getEditSendText() {
        return editSendText;
    }
}
