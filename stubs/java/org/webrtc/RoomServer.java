/* Stand-in for the WebRTC room (signalling) server: an in-process server keyed by room id holding at
 * most two peers. When the second peer joins, both are connected; when one leaves, the other hears a
 * hang-up. Peers are told on the server's background thread. */
package org.webrtc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class RoomServer {
    private static final Map<String, List<PeerConnectionClient>> rooms = new HashMap<>();
    private static final ExecutorService signalling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "room-server");
        t.setDaemon(true);
        return t;
    });

    private RoomServer() {
    }

    /** False when the room already holds two peers. */
    static synchronized boolean join(String room, PeerConnectionClient peer) {
        List<PeerConnectionClient> peers = rooms.computeIfAbsent(room, k -> new ArrayList<>());
        if (peers.size() >= 2) return false;
        peers.add(peer);
        if (peers.size() == 2) {
            for (PeerConnectionClient p : peers) {
                p.connected = true;
                signalling.execute(p.events::onConnected);
            }
        }
        return true;
    }

    static synchronized void leave(String room, PeerConnectionClient peer) {
        List<PeerConnectionClient> peers = rooms.get(room);
        if (peers == null || !peers.remove(peer)) return;
        peer.connected = false;
        for (PeerConnectionClient p : peers) {
            if (!p.connected) continue;
            p.connected = false;
            signalling.execute(p.events::onRemoteHangUp);
        }
        if (peers.isEmpty()) rooms.remove(room);
    }

    /** The peers now in a room (the host checks who joined and their microphone). */
    public static synchronized List<PeerConnectionClient> peers(String room) {
        List<PeerConnectionClient> peers = rooms.get(room);
        return peers == null ? new ArrayList<>() : new ArrayList<>(peers);
    }
}
