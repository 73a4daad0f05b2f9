// Stand-in for the IM SDK's GIF message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:Gif")
public class GIFMessage extends MessageContent {
}
