/* Stand-in for the WebRTC engine: one peer of a call. It joins a room of the RoomServer stand-in,
 * hears when the call is connected or the far side hangs up, and holds its local audio track's
 * enabled state. The app's call screen uses one; a test or the host plays the far side with another. */
package org.webrtc;

public class PeerConnectionClient {
    /** Called on the room server's background thread. */
    public interface Events {
        void onConnected();

        void onRemoteHangUp();
    }

    final Events events;
    volatile boolean connected;
    private volatile boolean micEnabled = true;
    private String room;

    public PeerConnectionClient(Events events) {
        this.events = events;
    }

    /** Joins the room (leaving any earlier one); false when the room is full. */
    public synchronized boolean connect(String roomId) {
        disconnect();
        if (!RoomServer.join(roomId, this)) return false;
        room = roomId;
        return true;
    }

    /** Leaves the room; a connected far side hears the hang-up. */
    public synchronized void disconnect() {
        if (room == null) return;
        RoomServer.leave(room, this);
        room = null;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public void setMicEnabled(boolean enabled) {
        micEnabled = enabled;
    }
}
