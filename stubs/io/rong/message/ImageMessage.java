// Stand-in for the IM SDK's image message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:Img")
public class ImageMessage extends MessageContent {
}
