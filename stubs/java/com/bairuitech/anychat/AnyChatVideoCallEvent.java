/* Stand-in for the AnyChat SDK (com.bairuitech.anychat): call control events
 * (type 1 request, 2 reply, 3 start with the room in dwParam, 4 finish). */
package com.bairuitech.anychat;

public interface AnyChatVideoCallEvent {
    void OnAnyChatVideoCallEvent(int dwEventType, int dwUserId, int dwErrorCode, int dwFlags, int dwParam, String userStr);
}
