/*
 * Base for preference screens that mirrors the map base: it sends a screen-view hit on start,
 * tracks foreground state between onResume and onPause, and passes toast, drawable and analytics
 * work to AppMethods. Its receiver finishes the activity on the shared finish action, and also on
 * a broadcast whose action equals the activity's simple class name, which
 * registerBaseActivityReceiver adds to the filter before registering.
 */
package com.braranex.kinlocate.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceActivity;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.common.AppMethods;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class PreferenceBaseActivity extends PreferenceActivity
        implements BaseViewInterface {

    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.braranex.kinlocate.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final String RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.braranex.kinlocate.RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION";

    /**
     * Static, so class names added by registerBaseActivityReceiver stay in it and come with every
     * later registration of any subclass in the process.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();

    protected String activityNameForAnalytics = "";
    private boolean actvityRunning = false;

    private static IntentFilter createIntentFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        intentFilter.addAction(RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION);
        return intentFilter;
    }

    private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Matching uses the receiving context's class name, so a name-targeted broadcast ends
            // only an activity whose context class has that name, even when other subclasses share
            // the filter holding it.
            String className = context.getClass().getSimpleName();
            if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                finish();
            } else if (intent.getAction().equals(className)) {
                finish();
            }
        }
    }

    protected void registerBaseActivityReceiver() {
        // For example, a subclass named SettingsActivity would then also finish on a broadcast
        // whose action is SettingsActivity.
        final String className = getClass().getSimpleName();
        INTENT_FILTER.addAction(className);
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    protected void unRegisterBaseActivityReceiver() {
        // Call only after registerBaseActivityReceiver; unregistering an unknown receiver throws
        // IllegalArgumentException.
        unregisterReceiver(baseActivityReceiver);
    }

    protected void closeAllActivities() {
        Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        if (activityNameForAnalytics != null) {
            MainApplication application = (MainApplication) getApplication();
            Tracker t = application.getTracker(MainApplication.TrackerName.APP_TRACKER);
            t.setScreenName(activityNameForAnalytics);
            t.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideNotNetToast();
        actvityRunning = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        actvityRunning = true;
    }

    @Override
    public boolean isActivityRunning() {
        return actvityRunning;
    }

    /**
     * Refresh and notification drawing do nothing here, unlike the map base, which forwards
     * refresh to AppMethods.
     */
    @Override
    public void refreshAction(boolean bAction) {
    }

    @Override
    public void drawNotifications(String sNotifications) {
    }

    @Override
    public void showNotNetToast() {
        AppMethods.showNotNetToast(this);
    }

    @Override
    public void hideNotNetToast() {
        AppMethods.staticHideNotNetToast();
    }

    @Override
    public void unbindDrawables() {
        AppMethods.unbindDrawables(this);
    }

    @Override
    public void eventAnalytics(String sCategory, String sAction, String sLabel) {
        AppMethods.eventAnalytics(this, sCategory, sAction, sLabel);
    }
}
