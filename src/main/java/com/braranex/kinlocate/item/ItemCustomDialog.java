/*
 * Shows a dialog that cancels itself after mTime milliseconds, counted from show(), when a nonzero
 * time was set; any touch on the dialog also cancels it. show() starts a background thread that
 * polls the clock and posts the cancel to the main looper. dismiss() notifies the listener,
 * interrupts the thread and clears mainThread, so a stale timer cannot close a later showing.
 * setTime must come before show() to take effect.
 */
package com.braranex.kinlocate.item;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class ItemCustomDialog extends Dialog {
	/**
	 * Durations are in milliseconds and are compared with elapsed wall-clock time in show();
	 * LENGTH_LONGER works out to 5500 + 1500 = 7000.
	 */
	public static final double LENGTH_SHORT = 2500;
	public static final double LENGTH_LONG = 5500;
	public static final double LENGTH_LONGER = LENGTH_LONG+1500;
	public static final double LENGTH_PLUS_LONGER = 10000;
	Thread mainThread = null;
	private double mTime = 0;
	private OnEventDialogListener mListener = null;

	public ItemCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		super.show();

		if (mTime != 0) {
			mainThread = new Thread(new Runnable() {
				@Override
				public void run() {

					double timeInit = System.currentTimeMillis();

					while (1 == 1) {
						double timeNow = System.currentTimeMillis();

						// The clock is checked every 100 ms, so the cancel can come up to about
						// 100 ms after mTime.
						if (Math.abs(timeInit - timeNow) > mTime) {
							break;
						}

						try {
							Thread.sleep(100);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
							break;
						}
					}

					// dismiss() interrupts this thread and clears mainThread, so a dialog that was
					// already closed is not cancelled again. The cancel runs on the main thread.
					final Thread self = Thread.currentThread();
					if (self.isInterrupted() == false) {
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								// If dismiss() ran or a newer show() replaced mainThread, self no
								// longer matches and the posted cancel does nothing.
								if (mainThread == self) {
									cancel();
								}
							}
						});
					}
				}
			});

			mainThread.start();
		}
	}

	@Override
	public void dismiss() {
		if (mListener != null) {
			mListener.onData(true);
			// The listener is cleared after notifying it, so repeated dismiss calls report only
			// once.
			mListener = null;
		}

		if (mainThread != null) {
			mainThread.interrupt();
			mainThread = null;
		}

		super.dismiss();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean resul = super.dispatchTouchEvent(ev);

		cancel();

		return resul;
	}

	public void setTime(double lTime) {
		mTime = lTime;
	}

	public void setOnEventDialogListener(OnEventDialogListener listener) {
		mListener = listener;
	}

	public interface OnEventDialogListener {
		public abstract void onData(boolean bFinished);
	}
}
