/* Stand-in for the sponsored-data SDK's timer manager: keeps the delay it is given; nothing in this part runs on it. */
package com.lordatra.smi.timer;

public final class TimerManager {
	private static final TimerManager instance = new TimerManager();
	long delay;

	public static TimerManager getInstance() {
		return instance;
	}

	public void schedule(long delay) {
		this.delay = delay;
	}
}
