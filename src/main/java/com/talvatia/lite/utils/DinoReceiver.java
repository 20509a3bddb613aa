/*
 * Answers device-status requests sent as broadcasts. On the request action it sends back a
 * text/plain broadcast saying whether the camera is connected over Wi-Fi, with the device serial
 * when it is.
 */
package com.talvatia.lite.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvatia.lite.base.CONNECTION_STATE;
import com.talvatia.lite.pc.LiteCamera;

public class DinoReceiver extends BroadcastReceiver {
	private static final String TAG = "DINO";
	
	@Override
	public void onReceive(final Context context, Intent receive) {
		String action = receive.getAction();
		Intent in = new Intent();
		
		Log.v(TAG, "receive? action : " + action);
		// Every other action is ignored and gets no reply.
		if("com.talvatia.service.req.status".equals(action)) {
			in.setAction("com.dinnoplus.service.res.status");
			in.addCategory("android.intent.category.DEFAULT");
			in.setType("text/plain");
			
			// Only the Wi-Fi connection state counts as connected; every other state reports "0".
			boolean isConnected = LiteCamera.getConnectionState() == CONNECTION_STATE.CONNECTION_STATE_WIFI;
			in.putExtra("deviceConn", isConnected ? "1" : "0");
			if(isConnected) {
				in.putExtra("deviceId", LitePreference.getCurrentDevice(context).getSerial());
				// Both branches set the same mode value as deviceConn, "1" or "0".
				in.putExtra("mode", "1");
				context.sendBroadcast(in);
			} else {
				in.putExtra("mode", "0");
				context.sendBroadcast(in);
				Log.v(TAG, "return broadcast");
			}
		}
	}

}
