/* Stand-in for the AnyChat SDK (com.bairuitech.anychat.AnyChatCoreSDK) and its cloud: an in-process
 * cloud (the static state below) keeps logged-in users, rooms and pending calls. Every answer reaches
 * the events registered on the addressed client at delivery time, asynchronously on the main thread.
 * getInstance() is the app's shared client; newClient() gives another one (a test or the host plays
 * the remote user with it). setCloudReachable(false) and refusedNames play the network and the cloud. */
package com.bairuitech.anychat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class AnyChatCoreSDK {
    private static final int ERR_LOGIN_REFUSED = 200, ERR_ALREADY_ONLINE = 201, ERR_ROOM = 303, ERR_LINK_LOST = 100;
    private static final int CALL_REQUEST = 1, CALL_REPLY = 2, CALL_START = 3, CALL_FINISH = 4;
    private static final int CALL_OFFLINE = 100102, CALL_DISCONNECT = 100106;

    /** Login names the cloud refuses. */
    public static final Set<String> refusedNames = Collections.synchronizedSet(new HashSet<>());
    private static final Object CLOUD = new Object();
    private static final Map<Integer, Integer> intOptions = new HashMap<>();
    private static final Map<Integer, String> strOptions = new HashMap<>();
    private static boolean cloudReachable = true;
    private static final Set<AnyChatCoreSDK> linked = new HashSet<>();            // connected clients
    private static final Map<String, Integer> ids = new HashMap<>();              // login name -> id
    private static final Map<Integer, AnyChatCoreSDK> online = new HashMap<>();   // id -> client
    private static final Map<Integer, Set<Integer>> rooms = new HashMap<>();      // room -> member ids
    private static final Map<Integer, Integer> pending = new HashMap<>();         // caller id -> callee id
    private static int nextUserId = 1001, nextRoomId = 5001;
    private static AnyChatCoreSDK shared;

    private volatile AnyChatBaseEvent baseEvent;
    private volatile AnyChatVideoCallEvent callEvent;
    private boolean inited;
    private int userId;      // 0: not logged in
    private int roomId = -1;

    public static synchronized AnyChatCoreSDK getInstance(Context context) {
        if (shared == null) shared = new AnyChatCoreSDK();
        return shared;
    }

    public static AnyChatCoreSDK newClient() {
        return new AnyChatCoreSDK();
    }

    /** Host side: forget every user, room and call and make the cloud reachable again. */
    public static void resetCloud() {
        synchronized (CLOUD) {
            for (AnyChatCoreSDK c : linked) {
                c.userId = 0;
                c.roomId = -1;
            }
            linked.clear(); ids.clear(); online.clear(); rooms.clear(); pending.clear(); refusedNames.clear();
            cloudReachable = true;
            nextUserId = 1001;
            nextRoomId = 5001;
        }
    }

    /** Host side: off plays a network failure; connected clients lose their link. */
    public static void setCloudReachable(boolean reachable) {
        synchronized (CLOUD) {
            cloudReachable = reachable;
            if (reachable) return;
            for (AnyChatCoreSDK c : new ArrayList<>(linked)) {
                c.logout();
                c.base(e -> e.OnAnyChatLinkCloseMessage(ERR_LINK_LOST));
            }
            linked.clear();
        }
    }

    /**
     * Options are only stored in a static map and read back, with 0 for an unset integer option;
     * in the SDK they configure the native engine.
     */
    public static void SetSDKOptionInt(int option, int value) {
        synchronized (intOptions) { intOptions.put(option, value); }
    }

    public static int GetSDKOptionInt(int option) {
        synchronized (intOptions) { Integer v = intOptions.get(option); return v == null ? 0 : v; }
    }

    public static void SetSDKOptionString(int option, String value) {
        synchronized (strOptions) { strOptions.put(option, value); }
    }

    public static String GetSDKOptionString(int option) {
        synchronized (strOptions) { return strOptions.get(option); }
    }

    public void SetBaseEvent(AnyChatBaseEvent e) {
        baseEvent = e;
    }

    public void SetVideoCallEvent(AnyChatVideoCallEvent e) {
        callEvent = e;
    }

    public void InitSDK(int osVersion, int flags) {
        synchronized (CLOUD) { inited = true; }
    }

    /**
     * Host and port are ignored: the SDK opens a network link to that server, while this stub
     * joins its in-process cloud whenever InitSDK ran and the cloud is reachable.
     */
    public void Connect(String host, int port) {
        synchronized (CLOUD) {
            boolean ok = inited && cloudReachable;
            if (ok) linked.add(this);
            base(e -> e.OnAnyChatConnectMessage(ok));
        }
    }

    /** Without a link nothing is answered: the failed connect has been reported already. */
    public void Login(String user, String pwd) {
        synchronized (CLOUD) {
            if (!linked.contains(this)) return;
            logout();
            int code = 0;
            Integer known = user == null ? null : ids.get(user);
            if (user == null || user.isEmpty() || refusedNames.contains(user)) code = ERR_LOGIN_REFUSED;
            else if (known != null && online.containsKey(known)) code = ERR_ALREADY_ONLINE;
            else {
                userId = known != null ? known : nextUserId++;
                ids.put(user, userId);
                online.put(userId, this);
            }
            int id = userId, err = code;
            base(e -> e.OnAnyChatLoginMessage(id, err));
        }
    }

    public void EnterRoom(int room, String pwd) {
        synchronized (CLOUD) {
            if (userId == 0 || room < 0) {
                base(e -> e.OnAnyChatEnterRoomMessage(room, ERR_ROOM));
                return;
            }
            leaveRoom();
            Set<Integer> members = rooms.computeIfAbsent(room, k -> new LinkedHashSet<>());
            int me = userId;
            members.add(me);
            roomId = room;
            int num = members.size();
            base(e -> e.OnAnyChatEnterRoomMessage(room, 0));
            base(e -> e.OnAnyChatOnlineUserMessage(num, room));
            for (int m : members) if (m != me) online.get(m).base(e -> e.OnAnyChatUserAtRoomMessage(me, true));
        }
    }

    /** -1 leaves whatever room this client is in. */
    public void LeaveRoom(int room) {
        synchronized (CLOUD) {
            if (room == -1 || room == roomId) leaveRoom();
        }
    }

    public void Logout() {
        synchronized (CLOUD) { logout(); }
    }

    public void Release() {
        synchronized (CLOUD) {
            logout();
            linked.remove(this);
        }
        baseEvent = null;
        callEvent = null;
    }

    public void VideoCallControl(int type, int peer, int errorCode, int flags, int param, String userStr) {
        synchronized (CLOUD) {
            int me = userId;
            if (me == 0) return;
            AnyChatCoreSDK other = online.get(peer);
            boolean asked = Integer.valueOf(me).equals(pending.get(peer));   // peer has called me
            switch (type) {
                case CALL_REQUEST:
                    if (other == null) {
                        call(CALL_REPLY, peer, CALL_OFFLINE, 0, 0, "");
                    } else {
                        pending.put(me, peer);
                        other.call(CALL_REQUEST, me, 0, flags, param, userStr);
                    }
                    break;
                case CALL_REPLY:
                    if (asked) pending.remove(peer);
                    if (Integer.valueOf(peer).equals(pending.get(me))) pending.remove(me);
                    if (other == null) {
                        if (errorCode == 0) call(CALL_REPLY, peer, CALL_OFFLINE, 0, 0, "");
                    } else if (errorCode != 0) {
                        other.call(CALL_REPLY, me, errorCode, flags, param, userStr);
                    } else if (asked) {
                        int room = nextRoomId++;
                        other.call(CALL_START, me, 0, 0, room, "");
                        call(CALL_START, peer, 0, 0, room, "");
                    }
                    break;
                case CALL_FINISH:
                    if (other != null) other.call(CALL_FINISH, me, 0, 0, param, "");
                    call(CALL_FINISH, peer, 0, 0, param, "");
                    break;
                default:
                    break;
            }
        }
    }

    /** The other users in this client's room. */
    public int[] GetOnlineUser() {
        synchronized (CLOUD) {
            Set<Integer> members = rooms.get(roomId);
            if (members == null) return new int[0];
            return members.stream().filter(m -> m != userId).mapToInt(Integer::intValue).toArray();
        }
    }

    public String GetUserName(int id) {
        synchronized (CLOUD) {
            for (Map.Entry<String, Integer> e : ids.entrySet()) if (e.getValue() == id) return e.getKey();
            return "";
        }
    }

    private void leaveRoom() {
        Set<Integer> members = rooms.get(roomId);
        int me = userId;
        roomId = -1;
        if (members == null || !members.remove(me)) return;
        if (members.isEmpty()) rooms.values().remove(members);
        for (int m : members) online.get(m).base(e -> e.OnAnyChatUserAtRoomMessage(me, false));
    }

    private void logout() {
        int me = userId;
        if (me == 0) return;
        leaveRoom();
        for (Iterator<Map.Entry<Integer, Integer>> it = pending.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Integer> p = it.next();
            if (p.getKey() != me && p.getValue() != me) continue;
            it.remove();
            AnyChatCoreSDK other = online.get(p.getKey() == me ? p.getValue() : p.getKey());
            if (other != null) other.call(CALL_REPLY, me, CALL_DISCONNECT, 0, 0, "");
        }
        online.remove(me);
        userId = 0;
    }

    private void base(Consumer<AnyChatBaseEvent> f) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AnyChatBaseEvent e = baseEvent;
            if (e != null) f.accept(e);
        });
    }

    private void call(int type, int user, int err, int flags, int param, String str) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AnyChatVideoCallEvent e = callEvent;
            if (e != null) e.OnAnyChatVideoCallEvent(type, user, err, flags, param, str);
        });
    }
}
