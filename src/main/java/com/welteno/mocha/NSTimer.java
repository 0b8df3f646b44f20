/*
 * Invokes a selector on the main thread's looper after a delay in seconds, passing the timer
 * itself as the argument. After each run it posts itself again while repeats is set. The
 * constructor schedules the first run, so a timer is live as soon as it is created.
 */
package com.welteno.mocha;

import android.os.Handler;
import android.os.Looper;

import com.welteno.mocha.support.Selector;

public class NSTimer implements Runnable {

	public static NSTimer scheduledTimerWithTimeIntervalTargetSelectorUserInfoAndRepeats(
			double timeIntervalS, 
			Object target, 
			Selector selector, 
			Object userInfo, 
			boolean repeats) {
		
		return new NSTimer(timeIntervalS, target, selector, userInfo, repeats);
	}
	
	private final Handler handler;
	
	private volatile boolean repeats;
	private boolean paused;
	
	private final double intervalS;
	private final Object target;
	private final Selector selector;
	
	public NSTimer(double timeIntervalS, Object target, Selector selector, Object userInfo, boolean repeats) {
		intervalS = timeIntervalS;
		this.target = target;
		this.selector = selector;
		this.repeats = repeats;

		handler = new Handler(Looper.getMainLooper());
		schedule();
	}
	
	/**
	 * While paused, the call is skipped but rescheduling goes on. A selector that calls invalidate
	 * clears repeats before the check below, so no new post follows.
	 */
	public void run() {
		
		if ( !paused )
			selector.invokeWithOptionalParametersWithError( null, target, this );

		if ( repeats )
			schedule();
	}
	
	private void schedule() {
		// Seconds become whole milliseconds by truncation: 1.5 gives 1500, and 0.0004 gives 0.
		handler.postDelayed(this, (long)(intervalS*1000));
	}
	
	public void invalidate() {
		repeats = false;
		handler.removeCallbacks( this );
	}

	public void pause() {
		paused = true;
	}
	
	public void resume() {
		paused = false;
	}

}
