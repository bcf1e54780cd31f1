/*
 * Ends a call from the client side by sending an implicit broadcast that carries only the call-off
 * action.
 */
package com.calbetor.webrtc.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WebrtcConnectionUtil {

    public static void endCallByClient(Context context){

        Log.d("rtcdebug", "endCallByClient");

        Intent in = new Intent();
        in.setAction("com.calbetor.smarthat.calloff");
        // No package or permission is set, so any receiver registered for this action gets it.
        context.sendBroadcast(in);

    }

}
