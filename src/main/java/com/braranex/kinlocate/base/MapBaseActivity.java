/*
 * Base for map screens: it joins an app-wide finish broadcast, sends a screen-view hit to the app
 * tracker on start, tracks whether it sits between onResume and onPause, and passes toast,
 * refresh, drawable and analytics work to AppMethods. Subclasses call registerBaseActivityReceiver
 * and unRegisterBaseActivityReceiver as a pair, and closeAllActivities sends the broadcast that
 * makes every registered receiver finish its activity. It also offers an alpha helper that holds
 * transparency through an animation and a helper that lays a cyan-to-red heat map over a
 * GoogleMap.
 */
package com.braranex.kinlocate.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.common.AppMethods;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.maps.android.heatmaps.Gradient;
import com.google.maps.android.heatmaps.HeatmapTileProvider;

import java.util.List;

public abstract class MapBaseActivity extends FragmentActivity implements
        BaseViewInterface, OnMapReadyCallback {
    /**
     * Same action string as in PreferenceBaseActivity, so a finish broadcast from either base
     * class reaches receivers of both.
     */
    public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.braranex.kinlocate.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
    public static final String RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.braranex.kinlocate.RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION";

    /**
     * Built once when the class loads and shared by every instance; nothing in this class adds
     * actions beyond the two above.
     */
    public static final IntentFilter INTENT_FILTER = createIntentFilter();

    protected String activityNameForAnalytics = "";
    private boolean actvityRunning = false;
    protected static final int HEAT_MAP_ZOOM = 12;
    /**
     * Holds the provider from the latest addHeatMap call; each call replaces it.
     */
    private HeatmapTileProvider mHeatmapProvider;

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
            // A finish broadcast ends this activity whichever activity sent it, including the
            // sender if it registered.
            if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                finish();
            } else if (intent.getAction().equals(RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION)) {
                // Reload requires no action here
            }
        }
    }

    protected void registerBaseActivityReceiver() {
        registerReceiver(baseActivityReceiver, INTENT_FILTER);
    }

    /**
     * Call only after registerBaseActivityReceiver; Android throws IllegalArgumentException for a
     * receiver that is not registered.
     */
    protected void unRegisterBaseActivityReceiver() {
        unregisterReceiver(baseActivityReceiver);
    }

    protected void closeAllActivities() {
        Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
        sendBroadcast(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Only a null name skips the hit; the empty default still sends a screen view.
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
        // Cleared here and set in onResume, so isActivityRunning is true only while the activity
        // is in the foreground.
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

    @Override
    public void refreshAction(boolean bAction) {
        AppMethods.refreshAction(this, bAction);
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

    public void setAlpha(View view, float aplahaValue) {
        // Values below 1 are applied through an animation; 1 or more clears that animation so the
        // held transparency goes away.
        if (aplahaValue < 1) {
            // A fixed alpha animation holds the transparency after it ends
            AlphaAnimation alphaAnimation = new AlphaAnimation(aplahaValue, aplahaValue);
            // A 1 ms duration makes the change show at once.
            alphaAnimation.setDuration(1);
            alphaAnimation.setFillAfter(true);
            view.startAnimation(alphaAnimation);
        } else {
            view.clearAnimation();
            view.invalidate();
        }
    }

    // Used to add a gradient in the map
    public TileOverlay addHeatMap(List<LatLng> listHeatMapLocations, GoogleMap mMap) {
        // Intensity at 0.02 of the maximum maps to cyan, rising to red at full intensity.
        int[] colors = {Color.rgb(0, 220, 220), Color.rgb(255, 0, 0)};
        float[] startPoints = {0.02f, 1f + 0f};
        Gradient gradient = new Gradient(colors, startPoints);
        // Create a heat map
        mHeatmapProvider = new HeatmapTileProvider.Builder()
                .data(listHeatMapLocations).gradient(gradient).opacity(.7).radius(20).build();

        // Building the provider runs outside the try, so only a failure while adding the overlay
        // becomes a null return.
        TileOverlay heatMap = null;
        try {
            heatMap = mMap.addTileOverlay(new TileOverlayOptions().tileProvider(mHeatmapProvider));
            return heatMap;
        } catch (Exception e) {
            return heatMap;
        }
    }
}
