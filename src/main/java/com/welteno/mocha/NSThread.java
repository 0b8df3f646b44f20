/*
 * Reports whether the caller is on the main looper's thread, and runs a selector with one argument
 * on a new thread that gets its own looper.
 */
package com.welteno.mocha;

import android.os.Handler;
import android.os.Looper;

import com.welteno.mocha.support.Selector;

public class NSThread extends NSObject {

	public static boolean isMainThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}
	
	public static void detachNewThreadSelectorToTargetWithObject(final Selector selector, final Object target, final Object object) {
		new Thread(new Runnable() {
			
			public void run() {
				// prepare gives this thread a queue, so the selector can create Handlers; loop
				// runs their posts until the quit runnable.
				Looper.prepare();
				
				selector.invokeWithOptionalParametersWithError(null, target, object);
				
				// Quit the looper once the handlers already posted have run
				new Handler().post(new Runnable() {
					public void run() {
						Looper.myLooper().quit();
					}
				});

				Looper.loop();
			}
		}).start();
	}
}
