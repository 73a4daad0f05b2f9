// Stand-in for the IM SDK's voice message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:Voice")
public class VoiceMessage extends MessageContent {
}
