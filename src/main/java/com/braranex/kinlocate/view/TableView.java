package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.braranex.kinlocate.LocationLockService;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * TableView contains the dispatcher shows the view of the child or the parent. <br>
 * Initialize several parameters of the application and  Register GCM ID and
 * stores it locally.
 */

public class TableView extends AppBaseActivity {


    /**
     * The full start reply. It is forwarded unchanged to whichever activity comes next.
     */
    String lastXML;

    // Variable to save registration id
    String regid;
    // Variable to save Global Context for Activity.

    Context contextActivity;

    String totale = "";
    GoogleCloudMessaging gcm;

    // Id - google project number.
    String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /**
     * Kept as a field so onDestroy can cancel the pending start request.
     */
    AppServerMethods serverMethods = new AppServerMethods();
    /**
     * Time the start request was sent, used to keep the welcome screen visible for a minimum time.
     */
    long current_time = 0;

    /**
     * Initializacion Function. <br>
     * Call method to set the service of location. <br>
     * Call method to register GCM. <br>
     * Call method to know the kind of user.
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The memory class is logged only in debuggable builds.
        if (AppMethods.isDebuggable(this)) {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            int memoryClass = am.getMemoryClass();
            Log.i("kinlocate", "Memory Class of device:" + Integer.toString(memoryClass));
        }

        registerBaseActivityReceiver();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // A launch from a notification shows no UI here. It records analytics, picks the
            // screen to open, and restarts.
            boolean bResult = bundle.getBoolean("com.braranex.kinlocate.notification");
            if (bResult) {
                String analyticAction = bundle.getString("analyticAction");
                String analyticLabel = bundle.getString("analyticLabel");
                String type = bundle.getString("type");

                eventAnalytics("Notifications",analyticAction,analyticLabel);

                if (type != null) {

                    MainApplication mainApplication = (MainApplication) getApplicationContext();
                    // Types 37 to 40 open premium, 46 opens store, and any other number clears the
                    // choice. A null type leaves openActivity unchanged. A non-numeric type throws
                    // NumberFormatException, which is not caught here.
                    if ((Integer.parseInt(type) >= 37) && (Integer.parseInt(type) <= 40 )){
                        mainApplication.openActivity = "premium";
                    }else if (Integer.parseInt(type) == 46) {
                        mainApplication.openActivity = "store";
                    } else {
                        mainApplication.openActivity = null;
                    }
                }
                // The new TableView intent carries no extras, so the relaunch takes the normal
                // start path. The return skips the layout and requests in this instance.
                restart();
                return;
            }
        }

        // User only will see the view of data by child or parents,
        setContentView(R.layout.activity_start_view);

        // Set the starting up object for the library
        contextActivity = this;

        // Initialize  and start the application´s location Service.
        startLocService();

        // Initialize  and start the google cloud message.
        registerGCM();

        // Make all initialization and load data user
        getStartInfo();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * DestroyFuction. <br>
     * <br>
     * Cancels the pending request and deactive broadcast listener. <br>
     *
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling the start request keeps its callback from acting on a destroyed activity.
        if (serverMethods != null) {
            serverMethods.cancelRequest(contextActivity);
        }

        unRegisterBaseActivityReceiver();

        unbindDrawables();

    }

    /**
     * Start the location Service of the application
     */
    private void startLocService() {
        // A failure to start the service is only logged, so the start flow continues.
        try {
            Intent locationServiceIntent = new Intent(getApplicationContext(), LocationLockService.class);
            startService(locationServiceIntent);
        } catch (Exception e) {
            Log.e("kinlocate", "ERROR - startLocService:" + e.toString());
        }
    }

    /**
     * restart method
     */
    private void restart(){
        closeAllActivities();
        finish();
        Intent intent = new Intent(this, TableView.class);
        startActivity(intent);
    }
    /**
     * Request the information to the (kinlocate) Server
     */
    private void getStartInfo() {

        // Call controller for communication with server.
        if (serverMethods == null) {
            serverMethods = new AppServerMethods();
        }

        // Get current time, it needs to be checked for time required to show the welcome screen.
        current_time = System.currentTimeMillis();

        // Send the request using the controller server
        serverMethods = new AppServerMethods();
        // The reply decides which screen follows this one.
        serverMethods.setStart(contextActivity,new AppServerMethods.OnFinishListener() {
            @Override
            public void onData(boolean bResult, String sResponse) {
                // A reply arriving after finish is ignored.
                if (TableView.this.isFinishing()){
                    return;
                }

                if (!bResult) {
                    // The request failed: show error message.
                    if (!TableView.this.isFinishing()) {
                        ShowCriticalError(getString(R.string.ErrorData));
                    }
                } else {
                    // Can start the normal execution of the application, we have data for the parent or child
                    try {

                        long final_time = System.currentTimeMillis();
                        // If the reply took under 1000 ms, the thread sleeps for 3000 minus the
                        // elapsed time. A 400 ms reply sleeps 2600 ms. Replies of 1000 ms or more
                        // do not wait. Thread.sleep blocks whichever thread delivers this
                        // callback.
                        long dTime = Math.abs(current_time - final_time);
                        if (dTime < 1000) {
                            // Keep the welcome screen visible for a while when the answer came quickly.
                            long timeSleep = Math.abs(3000 - dTime);
                            try {
                                Thread.sleep(timeSleep);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        lastXML = sResponse;

                        // This method may throwing Exception
                        MainApplication.startData.setValuesFromXML(lastXML);

                        // Each known value forwards the full XML under the same extra key and
                        // finishes this activity, so Back does not return here. An unknown value
                        // shows the error dialog. A null value throws and reaches the catch below.
                        String responseAtt = MainApplication.startData.response;

                        // based on the response of the server opens the corresponding view
                        if (responseAtt.equals("parentview")) {
                            Intent intent = new Intent(TableView.this, ParentView.class);
                            Bundle b = new Bundle();
                            b.putString("com.braranex.kinlocate.xml", lastXML); //put XML
                            intent.putExtras(b);
                            startActivity(intent);
                            finish(); // finish activity

                        } else if (responseAtt.equals("kidview")) {

                            Intent intent = new Intent(TableView.this, KidView.class);
                            Bundle b = new Bundle();
                            b.putString("com.braranex.kinlocate.xml", lastXML); //put XML
                            intent.putExtras(b);
                            startActivity(intent);
                            finish(); // finish activity

                        } else if(responseAtt.equals("registerview")){
                            // Request the login, or request the number of the user


                            Intent intent = new Intent(TableView.this, RegisterPhoneView.class);
                            Bundle b = new Bundle();
                            b.putString("com.braranex.kinlocate.xml", lastXML); //put XML
                            intent.putExtras(b);
                            startActivity(intent);
                            finish(); // finish activity

                        }
                        else if(responseAtt.equals("joinview")){

                            Intent intent = new Intent(TableView.this, JoinView.class);
                            Bundle b = new Bundle();
                            b.putString("com.braranex.kinlocate.xml", lastXML); //put XML
                            intent.putExtras(b);
                            startActivity(intent);
                            finish(); // finish activity
                        }
                        else {
                            // possible error, but the response comes XML not available in this version or did not understand
                            ShowCriticalError(getString(R.string.ErrorData));
                        }

                    } catch (Exception e) {
                        // Any exception from parsing or routing ends in the same error dialog.
                        Log.e("kinlocate","Error decoding response:" + e.getMessage());
                        // If an error, there is a problem coming information or XML generates Fatal Error .
                        if (!TableView.this.isFinishing()) {
                            ShowCriticalError(getString(R.string.ErrorData));
                        }
                    }
                }
            }
        });
    }

    /**
     * If the dialog returns true, this activity relaunches with its original intent, which repeats
     * the start request. If it returns false, the activity finishes. No dialog is shown once the
     * activity is finishing.
     */
    private void ShowCriticalError(String msg) {

        if (!((Activity) contextActivity).isFinishing()) {
            AppDialogs.msgDialogWithButtons((Activity)contextActivity, getString(R.string.app_name), msg, getString(R.string.Exit), getString(R.string.TryAgain), null, new ItemCustomDialog.OnEventDialogListener() {
                @Override
                public void onData(boolean bResult) {
                    if (bResult) {
                        Intent intent = getIntent();
                        finish();
                        startActivity(intent);
                    } else {
                        finish();
                    }
                }
            });
        }
    }


    /**
     * Registration runs only when Play Services is available, and only when no id is stored (an
     * empty string). A stored id is reused as is.
     */
    private void registerGCM() {

        // Check device for Play Services APK. If available, we do the registration.
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(contextActivity.getApplicationContext()) == ConnectionResult.SUCCESS) {

            Log.d("kinlocate", "StartView - Google services found");
            gcm = GoogleCloudMessaging.getInstance(contextActivity);
            regid = AppMethods.getRegistrationId(contextActivity);

            if (regid.equals("")) {

                RegisterInBackground registerInBackground = new RegisterInBackground();
                registerInBackground.execute(null, null, null);
            }
        } else {
            Log.d("kinlocate", "StartView - Google services not found");
        }
    }


    /**
     * Registers the device with GCM and stores the registration id.
     */
    private class RegisterInBackground extends
            AsyncTask<String, Integer, String> {

        /**
         * Runs off the main thread because gcm.register does network I/O. On IOException no id is
         * stored, so the next launch tries again.
         */
        @Override
        protected String doInBackground(String... params) {
            // Local variables.
            String msg = "";
            try {
                if (gcm == null) {
                    gcm = GoogleCloudMessaging.getInstance(contextActivity.getApplicationContext());
                }
                regid = gcm.register(SENDER_ID);
                msg = "Device registered, registration ID=" + regid;
                // Store the registration Id in SharedPreferences.
                AppMethods.storeRegistrationId(contextActivity.getApplicationContext(), regid);
            } catch (IOException ex) {
                msg = "Error :" + ex.getMessage();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
        }
    }

}
