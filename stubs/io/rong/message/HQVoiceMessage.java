// Stand-in for the IM SDK's high-quality voice message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:HQVoice")
public class HQVoiceMessage extends MessageContent {
}
