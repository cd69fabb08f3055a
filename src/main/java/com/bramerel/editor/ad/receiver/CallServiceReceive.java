/*
 * Handles a broadcast with the action com.firebasecallservicereceive by posting, one second later
 * on the main thread, initialization of the RemoteConfigManager singleton; any Throwable is
 * swallowed.
 */
package com.bramerel.editor.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.bramerel.editor.ad.RemoteConfigManager;

public class CallServiceReceive extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		
		try {
			final String action = intent.getAction();
			// A null action makes compareTo throw, which the outer catch absorbs.
			if(0 == "com.firebasecallservicereceive".compareTo(action)) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							RemoteConfigManager.getInstance(context)
				            	.init();
						} catch (Throwable t) {
							
						}
					}
				}, 1000);
			}
			
		} catch ( Throwable t )	{
			
		}
	}
}
