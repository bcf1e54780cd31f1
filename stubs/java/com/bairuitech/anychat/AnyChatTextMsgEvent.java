/* Stand-in for the AnyChat SDK (com.bairuitech.anychat): text message event. */
package com.bairuitech.anychat;

public interface AnyChatTextMsgEvent {
    void OnAnyChatTextMessage(int dwFromUserId, int dwToUserId, boolean bSecret, String message);
}
