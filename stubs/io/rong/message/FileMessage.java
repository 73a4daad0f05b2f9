// Stand-in for the IM SDK's file message.
package io.rong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag("IM:File")
public class FileMessage extends MessageContent {
}
