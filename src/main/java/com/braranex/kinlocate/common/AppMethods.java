/*
 * Static helpers that activities call for shared behaviour. One group starts the map and status
 * screens, passing the XML and images as bundle extras, but only after Google Play services report
 * success. Another reads contact names and photos by phone number. The push registration id is
 * kept in the default preferences next to the versionCode it was saved under, so
 * storeRegistrationId must run before getRegistrationId returns anything. Other helpers build
 * notifications that open TableView and keep a newest-first history string, and show custom toasts
 * held in static fields so repeat calls do not stack. The rest covers view teardown, share, SMS,
 * camera and gallery intents, analytics events and keyword XML joining.
 */
package com.braranex.kinlocate.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.BaseViewInterface;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.AfterInviteView;
import com.braranex.kinlocate.view.CarMap;
import com.braranex.kinlocate.view.FaceMap;
import com.braranex.kinlocate.view.TableView;
import com.braranex.kinlocate.view.TryingToLocateView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

//
//  Manage app methods to re utilizate, share with other classes
//
public class AppMethods {
    
    // toasts
    static Toast noNetToast = null;
    /**
     * Each toast field holds the last toast its show method built. A show call returns early while
     * that toast's view is still shown, and the matching hide method cancels it. Being static, the
     * fields outlive the activity whose layout was inflated into the toast.
     */
    static Toast kissToast = null;
    static Toast alertViewToast = null;
    

    /**
     * Passes -1 as kin, which the full overload treats as "no kin" and so leaves out of the
     * bundle.
     */
    public static void launchFaceMapActivity(Activity ownActivity, String id, String lastXML,
             Bitmap EGOPicture) {
        launchFaceMapActivity(ownActivity, id, lastXML, EGOPicture, -1);
    }
            
    /**
     * Sends an analytics event labelled with the ego's role, then opens FaceMap only when Play
     * services return SUCCESS. Otherwise it shows the library's resolution dialog (request code
     * 9000) or a plain message dialog. ownActivity must implement BaseViewInterface, or the cast
     * throws ClassCastException before anything is shown.
     */
    public static void launchFaceMapActivity(Activity ownActivity, String id, String lastXML,
            			Bitmap EGOPicture, int kin) {
        // Track GA event
        XMLParser parser = new XMLParser();
        // Reads the role from the first ego element; lastXML must contain one, since item(0)
        // yields null when there is none.
        Element e = (Element) parser.getDomElement(lastXML).getElementsByTagName("ego").item(0);
        String EGOUserRol = parser.getValue(e, "rol");
        ((BaseViewInterface) ownActivity).eventAnalytics("MapView", "SeeMap",getRolLabelForAnalytics(EGOUserRol));
        
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(ownActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.d("kinlocate", "Location - Google services not found");
            // isUserResolvableError separates failures the user can fix, such as an outdated or
            // disabled Play services install, from devices that cannot run it at all.
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(ownActivity, resultCode,
                        9000).show();
            } else {
                Log.d("kinlocate", "Location - This device is not supported.");
                AppDialogs.msgDialog(ownActivity, null,ownActivity.getString(R.string.deviceSupported),5500.0);
            }
        } else {
            Intent intent = new Intent(ownActivity, FaceMap.class);
            Bundle b = new Bundle();
            b.putString("com.braranex.kinlocate.xml", lastXML);
            // The caller's id string itself becomes a key with value true, rather than a value
            // under a fixed key.
            b.putBoolean(id, true);
            b.putParcelable("com.braranex.kinlocate.egopicture_id", EGOPicture);
            // -1 is the no-kin sentinel; any other value, including 0, is forwarded.
            if (kin != -1)
            	b.putInt("com.braranex.kinlocate.kin", kin);
            intent.putExtras(b);
            // Request code 69 is shared with launchCarMapActivity, so a result handler cannot tell
            // the two maps apart by code alone.
            ownActivity.startActivityForResult(intent, 69);
        }
    }
    
    /**
     * Same check-then-launch flow as the full launchFaceMapActivity, but it logs under its own
     * analytics category and opens CarMap with the car index.
     */
    public static void launchCarMapActivity(Activity ownActivity, String lastXML, int indexCar) {
        // Track GA event
        XMLParser parser = new XMLParser();
        Element e = (Element) parser.getDomElement(lastXML).getElementsByTagName("ego").item(0);
        String EGOUserRol = parser.getValue(e, "rol");
        ((BaseViewInterface) ownActivity).eventAnalytics("dondeEstaCar", "SeeMap",getRolLabelForAnalytics(EGOUserRol));
        
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int resultCode = googleAPI.isGooglePlayServicesAvailable(ownActivity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.d("kinlocate", "Location - Google services not found");
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(ownActivity, resultCode,
                        9000).show();
            } else {
                Log.d("kinlocate", "Location - This device is not supported.");
                AppDialogs.msgDialog(ownActivity, null,ownActivity.getString(R.string.deviceSupported),5500.0);
            }
        } else {
            Intent intent = new Intent(ownActivity, CarMap.class);
            Bundle b = new Bundle();
            b.putString("com.braranex.kinlocate.xml", lastXML);
            b.putInt("com.braranex.kinlocate.carIndex", indexCar);
            intent.putExtras(b);
            ownActivity.startActivityForResult(intent, 69);
        }
    }
    
    /**
     * Starts TryingToLocateView only when its getShowStatus reports false for this activity. It
     * returns whether the screen was started, so callers can tell a skipped launch from a real
     * one.
     */
    public static boolean launchTryingToLocateActivity(Activity ownActivity, String sRole, 
    		String sName, Bitmap EGOPicture) {
    	boolean bRet = false;
        
    	if (!TryingToLocateView.getShowStatus(ownActivity)) {
	        Intent intent = new Intent(ownActivity, TryingToLocateView.class);
	        Bundle b = new Bundle();
	        b.putString("com.braranex.kinlocate.name", sName);
	        b.putString("com.braranex.kinlocate.rol", sRole);
	        b.putParcelable("com.braranex.kinlocate.egopicture_id", EGOPicture);
	        intent.putExtras(b); 
	        ownActivity.startActivity(intent);
	        bRet = true;
    	}
        return bRet;
    }
    
    /**
     * The bundle is passed through as the intent's extras, and the result is true on every call
     * that returns.
     */
    public static boolean launchAfterInviteActivity(Activity ownActivity, Bundle b) {
        Intent intent = new Intent(ownActivity, AfterInviteView.class);
        intent.putExtras(b); 
        ownActivity.startActivity(intent);
        return true;
    }
    
    /**
     * Matches the number through the PhoneLookup filter URI, which compares it with stored numbers
     * instead of needing the exact string. Returns null when no contact matches or when any
     * exception occurs, such as a missing contacts permission.
     */
    public static String getContactName(String phoneNumber, Activity activity) {
        String sContactName    = null;
        Cursor contact = null;
        Uri phoneUri = null;
        ContentResolver cr = null;
        
        try {
            // Uri.encode escapes characters such as '+' and spaces, so the number stays a single
            // path segment.
            phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
                    Uri.encode(phoneNumber));
            cr = activity.getContentResolver();
            contact = cr.query(phoneUri, new String[] { PhoneLookup.DISPLAY_NAME },
                              null, null, null);
            // Only the first matching row is used when several contacts share the number.
            if (contact.moveToFirst()){
                int index = contact.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME);
                if (index >= 0)
					sContactName = contact.getString(index);
			} else
				sContactName = null;

        } catch (Exception e) {
        	Log.e("kinlocate", "getContactName - Error getting name:"+e.getMessage());
        	sContactName = null;
        } finally {
        	// Runs on every path; contact stays null when the query failed before it was assigned.
        	if (contact != null)
        		contact.close();
        }
        return sContactName;
    }
    
    /**
     * Resolves the number to a contact _ID through PhoneLookup, then opens that contact's photo
     * stream and decodes it. Returns null when no contact matches, the contact has no photo, or
     * any exception occurs.
     */
    public static Bitmap getContactListPhoto(String phoneNumber, Activity activity) {
        Bitmap bitmap;
        InputStream input;
        Cursor contact = null;
        Uri phoneUri = null;
        ContentResolver cr = null;
        long userId;
        
        try {
	    	phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
	        cr = activity.getContentResolver();
	        contact = cr.query(phoneUri, new String[] {PhoneLookup._ID},null, null, null);
	        // This early return still runs the finally block, so the cursor is closed.
	        if (contact.moveToFirst() == false)
	        	return null;
	        
	        userId = contact.getLong(contact.getColumnIndex(PhoneLookup._ID));
	
	        // The PhoneLookup _ID serves as the row id in ContactsContract.Contacts, giving the
	        // contact URI the photo call expects.
	        Uri photoUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
	        if (photoUri != null) {
	            // A null stream means the contact has no photo, which becomes a null bitmap below.
	            input = ContactsContract.Contacts.openContactPhotoInputStream(cr, photoUri);
	            if (input != null)
	                bitmap = BitmapFactory.decodeStream(input);
	            else
	            	bitmap = null;
	        }
	        else
				bitmap = null;
        } catch (Exception e) {
        	Log.e("kinlocate", "getContactPhoto - Error getting picture:"+e.getMessage());
        	bitmap = null;
        } finally {
        	if (contact != null)
        		contact.close();
        }
        return bitmap;
    }
        
    //****************************************
    // GCM
    //****************************************
    
	/**
	 * Gets the current registration ID for application on GCM service, if there is one.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID or the app version has changed.
	 */
	public static String getRegistrationId(Context context) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    String registrationId = prefs.getString("com.braranex.kinlocate.registration_id", "");
	    if (registrationId.equals("")) {
	        Log.i("kinlocate", "Registration not found.");
	        return "";
	    }
	    // Check if app was updated; if so, the stored registration ID is discarded
	    int registeredVersion = prefs.getInt("com.braranex.kinlocate.appVersion", Integer.MIN_VALUE);
	    // Example: an id saved under versionCode 12, read while running 13, fails this comparison,
	    // so the caller gets "" and must register again. When the version key was never written,
	    // the default Integer.MIN_VALUE stands for "no version stored".
	    int currentVersion = getAppVersion(context);
	    if (registeredVersion != currentVersion) {
	        Log.i("kinlocate", "App version changed.");
	        return "";
	    }
	    return registrationId;
	}
	
	/**
	 * Gets the stored registration id regardless of the app version.
	 *
	 * @return registration ID, or empty string if there is none.
	 */
	public static String isGcmPushId(Context context) {
	    // Reads the same key as getRegistrationId but skips the version check, so it can return an
	    // id that getRegistrationId would reject as stale.
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    String registrationId = prefs.getString("com.braranex.kinlocate.registration_id", "");
	    if (registrationId.equals("")) {
	        Log.i("kinlocate", "Registration not found.");
	        return "";
	    }
	    return registrationId;
	}
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public static int getAppVersion(Context context) {
		try {
			// Flag 0 asks for the basic package info, which is enough to read versionCode.
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is expected to resolve, so this branch turns a checked
			// exception into an unchecked one and callers need no try block.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context Context.
	 * @param regId registration ID.
	 */
	public static void storeRegistrationId(Context context, String regId) {
	    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // getRegistrationId later compares against this versionCode, so the id and the version are
	    // written in the same commit.
	    int appVersion = getAppVersion(context);
	    Log.i("kinlocate", "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("com.braranex.kinlocate.registration_id", regId);
	    editor.putInt("com.braranex.kinlocate.appVersion", appVersion);
	    // commit() writes synchronously; its boolean result is not checked.
	    editor.commit();
	}
	
    //****************************************
    // Notifications
    //****************************************

	public static void sendNotification(Context context, String sTitle, String sText,
			String sTicker, String analyticAction, String analyticLabel, String type) {
		// with a type, the text is prepended to the stored notification history
		String notifications = sText;
		// Only notifications with a type are added to the history, newest first. Example: with
		// "B\nC" stored and new text "A", the saved value becomes "A\nB\nC". Notifications without
		// a type leave the preferences untouched.
		if (type != null) {
		    SharedPreferences settings = context.getSharedPreferences("com.braranex.kinlocate", 0);
		    String tempNotifications = settings.getString("notifications", "");
		    
		    if (tempNotifications.length() > 0) {
		    	notifications = notifications + "\n" + tempNotifications;
		    }
		    
			SharedPreferences.Editor editor = settings.edit();
		    editor.putString("notifications", notifications);
		    editor.commit();
		}

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// The expanded text shows the whole history on API 14 and above but only the new text
		// below that; the collapsed line is the new text on every version.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.ic_stat_notify)
		.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		.setContentTitle(sTitle)
		.setTicker(sTicker)
		.setStyle(new NotificationCompat.BigTextStyle()
				.bigText((android.os.Build.VERSION.SDK_INT >= 14) ? notifications : sText)) 
				.setContentText(sText)
		.setAutoCancel(true)
		.setDefaults(Notification.DEFAULT_SOUND);

		Intent notificationIntent = new Intent(context,TableView.class);
		notificationIntent.putExtra("com.braranex.kinlocate.notification", true);
		notificationIntent.putExtra("analyticAction", analyticAction);
		notificationIntent.putExtra("analyticLabel", analyticLabel);
		notificationIntent.putExtra("type", type);

		// CLEAR_TOP reuses an existing TableView and drops the activities above it, instead of
		// stacking another copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent whose
		// extras are replaced each time. An older notification tapped later therefore carries the
		// newest analytics and type extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.setContentIntent(contentIntent);
		// Below API 14, typed notifications get a time-based id so each stays separate. From API
		// 14 on, cancelAll removes every posted notification, including the untyped one, and id 0
		// then shows the full history. Untyped notifications reuse id 1, so each replaces the one
		// before.
		if (type != null) {
			if (android.os.Build.VERSION.SDK_INT < 14) {
				// The cast keeps the low 32 bits of the millisecond clock; the ids only need to
				// differ between calls.
				mNotificationManager.notify((int) System.currentTimeMillis(),
						mBuilder.build());
			} else {
				mNotificationManager.cancelAll();
				mNotificationManager.notify(0, mBuilder.build());
			}
		} else {
			mNotificationManager.notify(1, mBuilder.build());
		}

	}

	public static boolean isDebuggable(Activity contextActivity){
	    // Masks FLAG_DEBUGGABLE out of the application flags, so the result is true only for
	    // builds marked debuggable.
	    return ( 0 != ( contextActivity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) );    
	}

	public static void refreshAction(Context ownActivity, boolean bAction) {
		// true shows the progress bar in place of the refresh button, and false restores the
		// button. The context must be an Activity whose layout holds both views, or findViewById
		// returns null.
		if (bAction) {
	    	((Activity) ownActivity).findViewById(R.id.refreshButton).setVisibility(View.INVISIBLE);
	    	((Activity) ownActivity).findViewById(R.id.MainProgressBar).setVisibility(View.VISIBLE);
		} else {
	    	((Activity) ownActivity).findViewById(R.id.refreshButton).setVisibility(View.VISIBLE);
	    	((Activity) ownActivity).findViewById(R.id.MainProgressBar).setVisibility(View.INVISIBLE);
		}
		
	}

	// sNotifications are numbers
	public static void drawNotifications(Context ownActivity, String sNotifications) {
    	// Nothing happens on layouts without this button. sNotifications must be a decimal integer
    	// string, since anything else makes parseInt throw. Example: "0" or "-1" hides the badge,
    	// and "3" shows it with the text 3.
    	Button buttonNotification = (Button) ((Activity) ownActivity).findViewById(R.id.imageNewNotification);
    	if (buttonNotification != null) {
			if (Integer.parseInt(sNotifications) <= 0) {
			 	buttonNotification.setVisibility(Button.INVISIBLE);
			} else {
			 	buttonNotification.setVisibility(Button.VISIBLE);
			 	buttonNotification.setText(sNotifications);
			}
    	}
    }
	
    /**
     * Returns without showing anything when the activity is finishing or when the earlier
     * no-network toast is still on screen.
     */
    public static void showNotNetToast(Context contextActivity) {
    	
    	// Check if activity is alive    	
    	if (((Activity) contextActivity).isFinishing()) return;
    	
    	// First chec if there is one active
    	if (noNetToast != null && noNetToast.getView().isShown())
    		return;
    	
		LayoutInflater inflater = ((Activity) contextActivity).getLayoutInflater();
	    // Inflation uses the activity's inflater, so the toast layout takes the activity's theme.
	    View layout = inflater.inflate(R.layout.custom_toast_network_failure,
	      (ViewGroup) ((Activity) contextActivity).findViewById(R.id.toast_layout_root));

		TextView text = (TextView) layout.findViewById(R.id.text);
		text.setText(contextActivity.getString(R.string.toastMsgNotNet));
		// The toast gets the application context, not the activity, so it is not tied to the
		// activity's lifetime.
		noNetToast = new Toast(contextActivity.getApplicationContext());
		// FILL_HORIZONTAL with BOTTOM stretches the toast across the bottom of the screen.
		noNetToast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM, 0, 0);
		noNetToast.setDuration(Toast.LENGTH_LONG);
		noNetToast.setView(layout);
		noNetToast.show();
    }
    
    /**
     * The field keeps its reference after cancel, so the next show call finds the view no longer
     * shown and builds a fresh toast.
     */
    public static void staticHideNotNetToast() {
    	if (noNetToast != null) {
    		noNetToast.cancel();
    	}
    }
	
	/**
	 * Same one-at-a-time pattern as showNotNetToast, but centred and with no text set, so the
	 * layout supplies its content.
	 */
	public static void showKissToast(Context contextActivity) {
		
		// First chec if there is one active
		if (kissToast != null && kissToast.getView().isShown())
			return;
		
		LayoutInflater inflater = ((Activity) contextActivity).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_toast_send_kiss,
		  (ViewGroup) ((Activity) contextActivity).findViewById(R.id.toast_layout_root));
		kissToast = new Toast(contextActivity.getApplicationContext());
		kissToast.setGravity(Gravity.CENTER, 0, 0);
		kissToast.setDuration(Toast.LENGTH_LONG);
		kissToast.setView(layout);
		kissToast.show();
	}
	
	/**
	 * Vibrates for 500 ms, shows the kiss toast, then sends the "KLKISS" message to all through
	 * AppServerMethods. An exception in any step is only logged, so a failure part-way leaves the
	 * earlier steps done.
	 */
	public static void sendKiss(Context contextActivity) {
		try {
            Vibrator vitrator = (Vibrator) contextActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // getSystemService can return null when no vibrator service exists, hence the check.
            if (vitrator != null)
                vitrator.vibrate(500);
            
			showKissToast((Activity) contextActivity);
			AppServerMethods serverMethods = new AppServerMethods();
			// The context must be an Activity, since both this call and the toast cast it.
			serverMethods.setSendMessageAll((Activity) contextActivity, "KLKISS", null);
	    } catch (Exception e) {
	    	Log.e("kinlocate", "Error send kiss fail" + e.getMessage());
	    }
	}
	
    /**
     * Shows a dialog-style layout as a long toast with the given title and message. Tapping the
     * toast cancels it, and a second call while it is shown is ignored.
     */
    public static void showAlertViewToast(Context contextActivity, String sTitle, String sMessage) {
		// First chec if there is one active
		if (alertViewToast != null && alertViewToast.getView().isShown())
			return;
		
		LayoutInflater inflater = ((Activity) contextActivity).getLayoutInflater();
		View layout = inflater.inflate(R.layout.custom_alertview_dialog,
		  	(ViewGroup) ((Activity) contextActivity).findViewById(R.id.layout_root));
		
		TextView vTitle = (TextView) layout.findViewById(R.id.customDialogTitle);
		vTitle.setText(sTitle);
		
		TextView vMessage = (TextView) layout.findViewById(R.id.customDialogMessage);
		vMessage.setText(sMessage);
		
		alertViewToast = new Toast(contextActivity.getApplicationContext());
		alertViewToast.setGravity(Gravity.CENTER, 0, 0);
		alertViewToast.setDuration(Toast.LENGTH_LONG);
		alertViewToast.setView(layout);
		// OnClick
		alertViewToast.getView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At click time the static field still refers to this toast, because a new one
					// is built only once the old one is no longer shown.
					staticHideAlertViewToast();
				}
		});
		alertViewToast.show();
    }
    
    public static void staticHideAlertViewToast() {
    	if (alertViewToast != null) {
    		alertViewToast.cancel();
    	}
    }
    
    //****************************************
    // View funcions: 
    //****************************************
    
    // Unbind Drawables from view and release memory for GC
	public static void unbindDrawables(Activity activity) {
		
		// android.R.id.content is the root of the activity's own layout, below the window
		// decoration.
		View view = activity.getWindow().getDecorView().findViewById(android.R.id.content); 
		if (view != null) {
	        unbindDrawables(view);
	    }
	}
	
	/**
	 * Walks the tree depth-first and clears each background drawable's callback, so the drawable
	 * no longer refers to its view. It removes every ViewGroup's children only after they are
	 * processed. An exception, such as removeAllViews on an AdapterView, is printed and ends the
	 * walk at that level.
	 */
	public static void unbindDrawables(View view) {

		try {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup ) {
				// Children are removed only after this loop, so the indices stay valid during the
				// recursion.
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    //****************************************
    // Intent funcions: 
    //****************************************
    
    public static boolean isIntentAvailable(Context context, String action) {
		// Manually check if the target Intent is available on the device
		PackageManager packageManager = context.getPackageManager();
		Intent intent = new Intent(action);
		// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones a plain
		// startActivity can reach; the result is false when none match.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}
    
    public static void dispatchTakePictureIntent(Activity contextActivity, int actionCode) {
        // The camera app writes the full image to the file URI from setImageUri, and the result
        // comes back under actionCode.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = setImageUri();
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        contextActivity.startActivityForResult(takePictureIntent, actionCode);
    }
    
    public static Uri setImageUri() {
        // Store image in dcim
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "dondeesta.png");
        Uri imgUri = Uri.fromFile(file);
        return imgUri;
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void dispatchGalleryIntent(Activity contextActivity, int actionCode) {
	    Intent intent = new Intent();
	    intent.setType("image/*");
	    intent.setAction(Intent.ACTION_GET_CONTENT);
	    // CATEGORY_OPENABLE limits the choices to content that can be opened as a stream.
	    intent.addCategory(Intent.CATEGORY_OPENABLE);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);

	    contextActivity.startActivityForResult(intent, actionCode);
	}
        
    //****************************************
    // Analytics: 
    //****************************************
    
    public static void eventAnalytics(Activity activity, String category, String action, String sRolLabel) {
    	// The activity's Application must be MainApplication, whose APP_TRACKER receives the
    	// event.
    	Tracker t = ((MainApplication) activity.getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
       	t.send(new HitBuilders.EventBuilder()
        .setCategory(category)
        .setAction(action)
        .setLabel(sRolLabel)
        .build());
    }
    
    /**
     * Maps the four XML role values to capitalised labels, for example "mother" to "Mom"; any
     * other value is returned unchanged. A null rol throws NullPointerException.
     */
    public static String getRolLabelForAnalytics(String rol) {
        if (rol.equals("father"))
        	rol = "Dad";
        else if (rol.equals("mother"))
        	rol = "Mom";
        else if (rol.equals("son"))
        	rol = "Son";
        else if (rol.equals("daughter"))
        	rol = "Daughter";

        return rol;
    }
    
    public static void dialogShareForRecommended(Activity ownContext, String message, int result) {   
		// Opens the system chooser for plain-text sharing, with the app name as both subject and
		// chooser title; result is the request code for the answer.
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = message;
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ownContext.getString(R.string.app_name));
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        ownContext.startActivityForResult(
			Intent.createChooser(sharingIntent, ownContext.getString(R.string.app_name)),
				result);	
    }
    
	public static boolean sendWhatsappMessage(Activity ownContext, String message, int result) {
		// check if whatsapp are installed
		boolean installed = isAppInstalled(ownContext,"com.whatsapp");
		// Returns false without starting anything when the target package is absent; otherwise the
		// text is sent through a chooser limited to that package.
		if (!installed) {
			return false;
		}
		else {
			Intent waIntent = new Intent(Intent.ACTION_SEND);
			waIntent.setType("text/plain");
			waIntent.setPackage("com.whatsapp");
			waIntent.putExtra(Intent.EXTRA_TEXT, message);
			ownContext.startActivityForResult(Intent.createChooser(waIntent,"Share with"), result);
			return true;
		}
	}

    public static void sendMessage(Activity ownContext, String message, String sNumber, int result) {
        
        // for sms use the contacts data
        String msgSMS;
        String uri;
    	// The SMS body comes from the SMSText string resource, and the mms-sms type with the
    	// address and sms_body extras opens the messaging app's compose screen.
    	msgSMS = ownContext.getString(R.string.SMSText); 
    	uri = "vnd.android-dir/mms-sms";
    	Log.d("kinlocate", "Going to send sms to " + sNumber + " msg: " + msgSMS);
        
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType(uri);
        smsIntent.putExtra("address", sNumber);
        smsIntent.putExtra("sms_body", msgSMS);
        ownContext.startActivityForResult(smsIntent, result);
    }
    
    /**
     * Asks for the package's info: a NameNotFoundException means it is absent. uri holds a package
     * name.
     */
    public static boolean isAppInstalled(Activity ownContext, String uri) {
    	boolean app_installed = false;
    	PackageManager packageManager = ownContext.getPackageManager();
    	try {
    	    packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
    	    app_installed = true;
    	}
    	catch (PackageManager.NameNotFoundException e) {
    	    app_installed = false;
    	}
    	
    	return app_installed;
    }
    
	/**
	 * Expects a kinlocate root holding a schoolKeywords element with keyword children, and joins
	 * their text with "|". Example: keywords a, b, c give "a|b|c". With no keyword elements it
	 * returns null rather than an empty string.
	 */
	public static String parseKeyworks(String keyworksXml) {
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(keyworksXml);
		NodeList nKinlocate = doc.getElementsByTagName("kinlocate");
		// item(0) is null when an element is missing, so if either level is absent the call on the
		// cast result throws NullPointerException.
		NodeList nSchoolKeywords = ((Element) nKinlocate.item(0)).getElementsByTagName("schoolKeywords");
		NodeList nKeyword = ((Element) nSchoolKeywords.item(0)).getElementsByTagName("keyword");
		String sKeywords = null;
		
		// join all keyword values with "|"
		for (int j = 0; j < nKeyword.getLength(); j++) {
		    Element eKeyword = (Element) nKeyword.item(j);
		    
		    if (sKeywords == null)
		    	sKeywords = parser.getElementValue(eKeyword);
		    else {
		    	sKeywords = sKeywords + "|";
		    	sKeywords = sKeywords + parser.getElementValue(eKeyword);
		    }
		}
		
		return sKeywords;

	}
}
