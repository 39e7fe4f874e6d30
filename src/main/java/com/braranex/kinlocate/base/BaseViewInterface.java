/*
 * Declares the UI helpers a base activity provides: refresh, notifications, analytics, the
 * no-network toast, drawable cleanup and a resumed check.
 */
package com.braranex.kinlocate.base;

public interface BaseViewInterface
{
	public void refreshAction(boolean bAction);
	public void drawNotifications(String sNotifications);
	public void eventAnalytics(String category, String action, String label);
	public void showNotNetToast();
	public void hideNotNetToast();
	public void unbindDrawables();
	public boolean isActivityRunning();
}
