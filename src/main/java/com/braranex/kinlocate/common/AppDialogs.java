/*
 * Builds and shows the app's dialogs for a calling Activity. Most methods inflate a layout, fill
 * its views from the arguments, wire click handlers and show the dialog at once. Results go back
 * through callback interfaces: ItemCustomDialog's OnEventDialogListener and the nested
 * OnDialogListener, OnDialogCarInfoListener and OnDialogCountryListener, called with a boolean for
 * the button pressed plus any entered text or colour. Static fields hold shared state: iWebState
 * tracks urlDialog's load stage, colorSelected holds the car dialog's colour, and
 * selectPhoneListener must be registered through setDialogPhoneListener before a row in
 * customSelectPhoneDialog is tapped. Two dialogs read default SharedPreferences flags so the user
 * can stop them from appearing again.
 */
package com.braranex.kinlocate.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.item.ItemAdapterListView;
import com.braranex.kinlocate.item.ItemCountries;
import com.braranex.kinlocate.item.ItemCustomButton;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemCustomDialog.OnEventDialogListener;
import com.braranex.kinlocate.util.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * Every method is static, so each caller passes the Activity that owns the dialog. The static
 * fields below are shared by every dialog opened from any screen, not kept per dialog.
 */
public class AppDialogs {
    
    /**
     * Keys that the listener version of customSharedDialog passes as the text argument of
     * OnDialogListener.onData, telling the caller which share row was picked.
     */
    public static final String SHARE_DIALOG_MESSAGE = "message";
    public static final String SHARE_DIALOG_WHATSAPP = "whatsapp";
    public static final String SHARE_DIALOG_MORE = "more";
    private static final int STROKE_WHITE = 2;
    private static final int STROKE_DEFAULT = 4;
    
    /**
     * Load stage of urlDialog's web view: 0 while the first page loads under a spinner, 1 once
     * that page has finished and the dialog is visible, 2 after a URL has been handed to the
     * browser. Each urlDialog call resets it to 0, and since it is static every open web dialog
     * reads and writes the same value.
     */
    private static int iWebState = 0;
    /**
     * Car dialog state. editCarInfoDialog seeds both fields from its arguments, and each colour
     * tap overwrites colorSelected, which the accept button reports.
     */
    private static String colorSelected = null;
    private static String nameSelected = null;
    
    /**
     * Unicode check mark written as the text of whichever colour button is selected.
     */
    static final String CHECK_CHARACTER = "\u2713";
    
    /**
     * Warns when network location is off, showing a tick or cross for GPS, network location and
     * Wi-Fi, and offers to open the system location settings. Only the network provider's state
     * decides whether the dialog appears; GPS being on does not suppress it. Nothing is shown once
     * the user has ticked the box stored under the locationDialog preference key.
     */
    public static void locationDialog(final Activity contextActivity) {
        // All three flags start false, so a failed or skipped check is shown as a cross.
        boolean gps_enabled = false;
        boolean network_enabled = false;
        boolean wifi_enabled = false;
        
        LocationManager lm = (LocationManager) contextActivity.getSystemService(Context.LOCATION_SERVICE);
        
        // Any exception from the provider lookup is swallowed and leaves the flag false, so that
        // provider is shown as off rather than crashing the caller.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        
        // Wi-Fi is only queried while network location is off; otherwise wifi_enabled stays false.
        // The dialog is only built in that same case, so the Wi-Fi row always shows the real state
        // whenever it is visible.
        if (!network_enabled) {
            WifiManager connManager = (WifiManager) contextActivity.getSystemService(Context.WIFI_SERVICE);
            if (connManager.isWifiEnabled()) {
                wifi_enabled = true;
            }
        }
        
        // Example: GPS on, network off, Wi-Fi on gives tick, cross, tick. With network on the
        // method returns without building any dialog.
        if (!network_enabled) {
            
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
            
            // get value if is activated do not show messagge.
            Boolean locationDialog = prefs.getBoolean("com.braranex.kinlocate.locationDialog", false);
            // The flag defaults to false, so the warning shows on first run; only the checkbox
            // below writes it.
            if (!locationDialog) {
                AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
                
                LayoutInflater inflater = contextActivity.getLayoutInflater();
                // Inflated with no parent because setView attaches it to the AlertDialog; the zero
                // spacing passed to setView removes the default padding around the custom layout.
                final View dialogView = inflater.inflate(R.layout.custom_not_gps_dialog, null);
                
                // Each icon is set in both branches, so the images the layout declares are always
                // replaced.
                if (gps_enabled)
                    ((ImageView) dialogView.findViewById(R.id.imageGps)).setImageResource(R.drawable.icon_check);
                else
                    ((ImageView) dialogView.findViewById(R.id.imageGps)).setImageResource(R.drawable.icon_cross);
                
                if (network_enabled)
                    ((ImageView) dialogView.findViewById(R.id.imageWireles)).setImageResource(R.drawable.icon_check);
                else
                    ((ImageView) dialogView.findViewById(R.id.imageWireles)).setImageResource(R.drawable.icon_cross);
                
                if (wifi_enabled)
                    ((ImageView) dialogView.findViewById(R.id.imageWifi)).setImageResource(R.drawable.icon_check);
                else
                    ((ImageView) dialogView.findViewById(R.id.imageWifi)).setImageResource(R.drawable.icon_cross);
                
                // The dialog is created before the buttons are wired so their listeners can
                // capture alerDialog and dismiss it.
                final AlertDialog alerDialog = builder.create();
                
                alerDialog.setView(dialogView, 0, 0, 0, 0);
                
                CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox1);
                // The flag is written through on every toggle with a synchronous commit, so
                // unticking before closing restores false and the warning shows again next time.
                // The listener reads the checkbox again instead of using isChecked; both hold the
                // same value.
                checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (((CheckBox) dialogView.findViewById(R.id.checkBox1)).isChecked()) {
                            Editor editor = prefs.edit();
                            editor.putBoolean("com.braranex.kinlocate.locationDialog", true);
                            // write values
                            editor.commit();
                        } else {
                            Editor editor = prefs.edit();
                            editor.putBoolean("com.braranex.kinlocate.locationDialog", false);
                            // write values
                            editor.commit();
                        }
                        
                    }
                });
                
                // Accept opens the system location settings and then dismisses; neither button
                // reports anything back to the caller.
                Button acceptButton = (Button) dialogView.findViewById(R.id.ButtonAccept);
                acceptButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        
                        contextActivity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        alerDialog.dismiss();
                    }
                });
                
                // Cancel only dismisses. The dialog keeps the default cancelable behaviour, so
                // back also closes it without touching the preference.
                Button cancelButton = (Button) dialogView.findViewById(R.id.ButtonCancel);
                cancelButton.setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alerDialog.dismiss();
                    }
                });
                
                alerDialog.show();
            }
        }
        
    }
    
    /**
     * The msgDialog overloads fill in defaults and all end in the seven-argument form: picture
     * null keeps the layout's image, time 0.0, listener null, and cancelable true.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, final OnEventDialogListener listener) {
        msgDialog(contextActivity, sTitle, sMessage, null, 0.0, listener);
    }
    
    /**
     * Plain message with title and text only; nothing is reported when it closes.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage) {
        msgDialog(contextActivity, sTitle, sMessage, null, 0.0, null);
    }
    
    /**
     * sPicture is a resource name resolved by name at run time, as in the full form below.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, String sPicture, final OnEventDialogListener listener) {
        msgDialog(contextActivity, sTitle, sMessage, sPicture, 0.0, listener);
    }
    
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, String sPicture) {
        msgDialog(contextActivity, sTitle, sMessage, sPicture, 0.0, null);
    }
    
    /**
     * time is passed unchanged to ItemCustomDialog.setTime, which decides what a nonzero value
     * does.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, double time, final OnEventDialogListener listener) {
        msgDialog(contextActivity, sTitle, sMessage, null, time, listener);
    }
    
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, double time) {
        msgDialog(contextActivity, sTitle, sMessage, null, time, null);
    }
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, String sPicture, double time) {
        msgDialog(contextActivity, sTitle, sMessage, sPicture, time, null);
    }
    
    /**
     * Only this path fixes cancelable to true; callers that need a dialog back cannot dismiss must
     * use the seven-argument form.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, String sPicture, double time,
            final OnEventDialogListener listener) {
        msgDialog(contextActivity, sTitle, sMessage, sPicture, time, true, listener);
    }
    
    /**
     * Generic message dialog. A null sTitle keeps the layout's title text, a null sPicture keeps
     * its image, and the message is always set, so sMessage is the one required text.
     */
    public static void msgDialog(final Activity contextActivity, String sTitle, String sMessage, String sPicture, double time, boolean cancelable,
            final OnEventDialogListener listener) {
        // ItemCustomDialog is used rather than a plain Dialog because it offers setTime and
        // setOnEventDialogListener, which this method needs.
        final ItemCustomDialog dialog = new ItemCustomDialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        if (sTitle != null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((TextView) dialogView.findViewById(R.id.customDialogMessage)).setText(sMessage);
        
        if (sPicture != null) {
            // sPicture is a type-qualified resource name such as "drawable/icon_messaging", looked
            // up in this app's package; getIdentifier returns 0 when no resource has that name.
            int imageResource = contextActivity.getResources().getIdentifier(sPicture, null, contextActivity.getPackageName());

            ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(imageResource);
        }
        
        dialog.setContentView(dialogView);
        // With cancelable false, back and outside touches do not close the dialog.
        dialog.setCancelable(cancelable);
        dialog.setTime(time);
        // With no listener none is registered, so the dialog closes without telling anyone.
        if (listener != null)
            dialog.setOnEventDialogListener(listener);
        dialog.show();
        
    }
    
    /**
     * Weather popup. One temperature string is shown, chosen from the value KLPhone.getMcc
     * returns, and the second temperature view is made invisible in both branches. The dialog is
     * always cancelable, and time goes to ItemCustomDialog.setTime as in msgDialog.
     */
    public static void weatherDialog(final Activity contextActivity, String title, int icon, String tempC, String tempF, String weatherDescription,
            double time) {
        final ItemCustomDialog dialog = new ItemCustomDialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.weather_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        ((TextView) dialogView.findViewById(R.id.weatherTitle)).setText(title);
        // A new KLPhone is built from the activity every time this dialog opens.
        KLPhone p = new KLPhone(contextActivity);
        // Values 310 to 316 inclusive show tempF; any other value shows tempC. Example: a value of
        // 214 fails the first test and takes the else branch, so tempC is shown.
        if ((p.getMcc() >= 310) && (p.getMcc() <= 316)) {
            ((TextView) dialogView.findViewById(R.id.weatherTemp)).setText(tempF);
            ((TextView) dialogView.findViewById(R.id.weatherTemp2)).setVisibility(View.INVISIBLE);
        } else {
            ((TextView) dialogView.findViewById(R.id.weatherTemp)).setText(tempC);
            ((TextView) dialogView.findViewById(R.id.weatherTemp2)).setVisibility(View.INVISIBLE);
        }
        ((ImageView) dialogView.findViewById(R.id.weatherIcon)).setImageResource(icon);
        ((TextView) dialogView.findViewById(R.id.weatherDescription)).setText(weatherDescription);
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        dialog.setTime(time);
        dialog.show();
        
    }
    
    /**
     * Same pattern as locationDialog under its own lordatraDialog preference key: shown only while
     * the flag is false, and the checkbox writes the flag on every toggle with a synchronous
     * commit.
     */
    public static void freeDataDialog(final Activity contextActivity) {
        
        // show the message unless the user chose not to see it again
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
        Boolean lordatra = prefs.getBoolean("com.braranex.kinlocate.lordatraDialog", false);
        if (!lordatra) {
            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
            
            LayoutInflater inflater = contextActivity.getLayoutInflater();
            // Inflated with no parent since setView attaches it; the zero spacing removes the
            // dialog's default padding.
            final View dialogView = inflater.inflate(R.layout.free_data_info_dialog, null);
            
            AlertDialog alerDialog;
            alerDialog = builder.create();
            alerDialog.setView(dialogView, 0, 0, 0, 0);
            
            CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBoxFreeData);
            checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (((CheckBox) dialogView.findViewById(R.id.checkBoxFreeData)).isChecked()) {
                        Editor editor = prefs.edit();
                        editor.putBoolean("com.braranex.kinlocate.lordatraDialog", true);
                        // write values
                        editor.commit();
                    } else {
                        Editor editor = prefs.edit();
                        editor.putBoolean("com.braranex.kinlocate.lordatraDialog", false);
                        // write values
                        editor.commit();
                    }
                }
            });
            
            // The OK control is an ItemCustomButton; pressing it only dismisses, and the caller
            // gets no callback.
            ItemCustomButton acceptButton = (ItemCustomButton) dialogView.findViewById(R.id.okFreeButton);
            acceptButton.setOnClickListener(new ItemCustomButton.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alerDialog.dismiss();
                }
            });
            
            alerDialog.show();
        }
        
    }
    
    /**
     * Two-button store prompt: the cancel button reports onData(false), the store button
     * onData(true), and both then cancel the dialog. A null listener still lets either button
     * close it.
     */
    public static void storeDialog(final Activity contextActivity, String text, final OnEventDialogListener listener) {
        // A plain Dialog is used here because there is no timer or event listener to attach.
        final Dialog dialog = new Dialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.store_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        TextView textView = (TextView) dialogView.findViewById(R.id.tvText);
        textView.setText(text);
        
        Button buttonLeft = (Button) dialogView.findViewById(R.id.btnCancel);
        Button buttonRight = (Button) dialogView.findViewById(R.id.btnStore);
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(false);
                dialog.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        // Not cancelable, so back and outside touches are ignored and one of the two buttons must
        // close it; the listener is therefore told about every close.
        dialog.setCancelable(false);
        
        dialog.show();
    }
    
    /**
     * Banner variant: tapping the banner image reports onData(true) and the button below it
     * reports onData(false), and both then cancel.
     */
    public static void storeBannerDialog(final Activity contextActivity, final OnEventDialogListener listener) {
        final Dialog dialog = new Dialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.store_banner_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        ImageView imageView = (ImageView) dialogView.findViewById(R.id.ivStoreBanner);
        Button button = (Button) dialogView.findViewById(R.id.btnStoreBannerPremium);
        
        imageView.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                dialog.cancel();
            }
        });
        
        button.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onData(false);
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        // Unlike storeDialog this one is cancelable, and closing it with back or an outside touch
        // calls no listener.
        dialog.setCancelable(true);
        
        dialog.show();
    }
    
    /**
     * Two-row form with a title; passing null and 0 for the third row leaves its frame untouched.
     */
    public static void msgInfoDialog(final Activity contextActivity, String sTitle, String sMessage1, int imageResource1, String sMessage2,
            int imageResource2, double time) {
        msgInfoDialog(contextActivity, sTitle, sMessage1, imageResource1, sMessage2, imageResource2, null, 0, time);
    }
    
    /**
     * Three-row form without a title; the null title keeps the layout's own title text.
     */
    public static void msgInfoDialog(final Activity contextActivity, String sMessage1, int imageResource1, String sMessage2, int imageResource2,
            String sMessage3, int imageResource3, double time) {
        msgInfoDialog(contextActivity, null, sMessage1, imageResource1, sMessage2, imageResource2, sMessage3, imageResource3, time);
    }
    
    /**
     * Info dialog with up to three icon-and-text rows. Rows one and two are always filled, so both
     * image ids must be valid drawables.
     */
    public static void msgInfoDialog(final Activity contextActivity, String sTitle, String sMessage1, int imageResource1, String sMessage2,
            int imageResource2, String sMessage3, int imageResource3, double time) {
        final ItemCustomDialog dialog = new ItemCustomDialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_info_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        if (sTitle != null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        // set first layout
        ((ImageView) dialogView.findViewById(R.id.customDialogIcon1)).setImageResource(imageResource1);
        ((TextView) dialogView.findViewById(R.id.customDialogMessage1)).setText(sMessage1);
        ((ImageView) dialogView.findViewById(R.id.customDialogIcon2)).setImageResource(imageResource2);
        ((TextView) dialogView.findViewById(R.id.customDialogMessage2)).setText(sMessage2);
        
        // The third frame is made visible only when sMessage3 is non-null and imageResource3 is
        // positive; otherwise the frame is left as the layout declares it. Example: passing "Hi"
        // with 0 skips the block.
        if ((sMessage3 != null) && (imageResource3 > 0)) {
            ((FrameLayout) dialogView.findViewById(R.id.FramecustomDialog3)).setVisibility(View.VISIBLE);
            ((ImageView) dialogView.findViewById(R.id.customDialogIcon3)).setImageResource(imageResource3);
            ((TextView) dialogView.findViewById(R.id.customDialogMessage3)).setText(sMessage3);
        }
        
        dialog.setContentView(dialogView);
        dialog.setCancelable(true);
        // Always cancelable; time is handed to ItemCustomDialog like in msgDialog.
        dialog.setTime(time);
        dialog.show();
    }
    
    /**
     * Two-button dialog with an optional picture name: the left button reports onData(false), the
     * right onData(true), and both cancel.
     */
    public static void msgDialogWithButtons(final Activity contextActivity, String sTitle, String sMessage, String sTextButtonLeft,
            String sTextButtonRight, String sPicture, final OnEventDialogListener listener) {
        final Dialog dialog = new Dialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_with_buttons_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        // The picture name is resolved the same way as in msgDialog; null keeps the layout's
        // image.
        if (sPicture != null) {
            int imageResource = contextActivity.getResources().getIdentifier(sPicture, null, contextActivity.getPackageName());

            ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(imageResource);
        }
        
        // A null title falls back to the app_name string, unlike msgDialog, where null keeps the
        // layout text.
        if (sTitle == null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(contextActivity.getString(R.string.app_name));
        else
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((TextView) dialogView.findViewById(R.id.customDialogMessage)).setText(sMessage);
        
        Button buttonLeft = (Button) dialogView.findViewById(R.id.ButtonLeft);
        Button buttonRight = (Button) dialogView.findViewById(R.id.ButtonRight);
        
        // Null button texts keep the labels declared in the layout.
        if (sTextButtonLeft != null)
            buttonLeft.setText(sTextButtonLeft);
        if (sTextButtonRight != null)
            buttonRight.setText(sTextButtonRight);
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(false);
                
                dialog.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        // Not cancelable, so one of the buttons must close it and the listener hears every close.
        dialog.setCancelable(false);
        
        dialog.show();
    }
    
    /**
     * One-button variant: the single button always reports onData(true) and then cancels; the
     * dialog cannot be cancelled any other way.
     */
    public static void msgDialogWithButtons(final Activity contextActivity, String sTitle, String sMessage, String sTextButton, String sPicture,
            final OnEventDialogListener listener) {
        final Dialog dialog = new Dialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_with_one_button_dialog,
                (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        if (sPicture != null) {
            int imageResource = contextActivity.getResources().getIdentifier(sPicture, null, contextActivity.getPackageName());

            ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(imageResource);
        }
        
        if (sTitle == null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(contextActivity.getString(R.string.app_name));
        else
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((TextView) dialogView.findViewById(R.id.customDialogMessage)).setText(sMessage);
        
        Button button = (Button) dialogView.findViewById(R.id.Button);
        
        if (sTextButton != null)
            button.setText(sTextButton);
        
        button.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        
        dialog.show();
    }
    
    /**
     * Two-button dialog with an icon id instead of a picture name, returning the shown dialog so
     * the caller can later rewire it with setListener or replace its content with
     * updateDialogWithDialogWithButtons.
     */
    public static Dialog msgDialogWithButtons(final Activity contextActivity, String sTitle, String sMessage, String sTextButtonLeft,
            String sTextButtonRight, int icon, final OnEventDialogListener listener) {
        final Dialog dialog = new Dialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_with_buttons_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(icon);
        
        if (sTitle == null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(contextActivity.getString(R.string.app_name));
        else
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((TextView) dialogView.findViewById(R.id.customDialogMessage)).setText(sMessage);
        
        Button buttonLeft = (Button) dialogView.findViewById(R.id.ButtonLeft);
        Button buttonRight = (Button) dialogView.findViewById(R.id.ButtonRight);
        
        if (sTextButtonLeft != null)
            buttonLeft.setText(sTextButtonLeft);
        if (sTextButtonRight != null)
            buttonRight.setText(sTextButtonRight);
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(false);
                
                dialog.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        
        dialog.show();
        // The returned dialog is already visible and non-cancelable; closing it is up to the
        // buttons or the caller.
        return dialog;
    }
    
    /**
     * Replaces the click handlers on a dialog that already holds one of the button layouts.
     * ButtonLeft, ButtonRight and the single Button are looked up through the dialog, and any that
     * are missing are skipped. Left reports false, right and the single button report true;
     * autocancel decides whether the dialog then closes, so with false the caller must close it.
     */
    public static void setListener(Dialog dialog, boolean autocancel, OnEventDialogListener listener) {
        Button buttonLeft = (Button) dialog.findViewById(R.id.ButtonLeft);
        Button buttonRight = (Button) dialog.findViewById(R.id.ButtonRight);
        Button button = (Button) dialog.findViewById(R.id.Button);
        if (buttonLeft != null) {
            // Copied into finals so the anonymous listener can capture them; the same pattern
            // repeats for each button.
            final OnEventDialogListener mlistener = listener;
            final boolean mautocancel = autocancel;
            final Dialog mdialog = dialog;
            buttonLeft.setOnClickListener(new Button.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (mlistener != null)
                        mlistener.onData(false);
                    
                    if (mautocancel)
                        mdialog.cancel();
                }
            });
        }
        if (buttonRight != null) {
            final OnEventDialogListener mlistener = listener;
            final boolean mautocancel = autocancel;
            final Dialog mdialog = dialog;
            buttonRight.setOnClickListener(new Button.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    if (mlistener != null)
                        mlistener.onData(true);
                    
                    if (mautocancel)
                        mdialog.cancel();
                }
            });
        }
        if (button != null) {
            final OnEventDialogListener mlistener = listener;
            final boolean mautocancel = autocancel;
            final Dialog mdialog = dialog;
            button.setOnClickListener(new Button.OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    
                    if (mlistener != null)
                        mlistener.onData(true);
                    
                    if (mautocancel)
                        mdialog.cancel();
                }
            });
        }
    }
    
    /**
     * Reuses an existing dialog, such as one returned by the int-icon msgDialogWithButtons,
     * swapping its content for the one-button layout with a new icon, title and message. The
     * button reports onData(true) and cancels; the dialog is made non-cancelable and shown again.
     */
    public static void updateDialogWithDialogWithButtons(final Activity contextActivity, final Dialog dialog, String sTitle, String sMessage,
            String sTextButton, int icon, final OnEventDialogListener listener) {
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_alertview_with_one_button_dialog,
                (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        dialog.setContentView(dialogView);
        
        ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(icon);
        
        // A null title falls back to the app_name string, as in the other button dialogs.
        if (sTitle == null)
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(contextActivity.getString(R.string.app_name));
        else
            ((TextView) dialogView.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((TextView) dialogView.findViewById(R.id.customDialogMessage)).setText(sMessage);
        
        Button button = (Button) dialogView.findViewById(R.id.Button);
        
        if (sTextButton != null)
            button.setText(sTextButton);
        
        button.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View arg0) {
                if (listener != null)
                    listener.onData(true);
                
                dialog.cancel();
            }
        });
        
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        
        dialog.show();
    }
    
    /**
     * Shows only an image, looked up by resource name as in msgDialog; a null name keeps the
     * layout's image. cancelable and time go straight to ItemCustomDialog.
     */
    public static void imageDialog(final Activity contextActivity, String sPicture, double time, boolean cancelable) {
        final ItemCustomDialog dialog = new ItemCustomDialog(contextActivity, R.style.CustomDialogTheme);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.custom_image_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        if (sPicture != null) {
            
            int imageResource = contextActivity.getResources().getIdentifier(sPicture, null, contextActivity.getPackageName());

            ((ImageView) dialogView.findViewById(R.id.imageView1)).setImageResource(imageResource);
        }
        
        dialog.setContentView(dialogView);
        dialog.setCancelable(cancelable);
        dialog.setTime(time);
        
        dialog.show();
    }
    
    /**
     * Defaults to overview mode with a wide viewport.
     */
    public static void urlDialog(final Activity contextActivity, String sTitle, String sUrl) {
        urlDialog(contextActivity, sTitle, sUrl, true);
    }
    
    /**
     * Loads sUrl into a WebView and shows the dialog only after the first page finishes loading
     * under a progress spinner. From then on, the first resource the page loads is opened in the
     * external browser and the dialog closes. If the spinner is not showing when the page
     * finishes, for example because the user cancelled it, the web dialog never appears.
     */
    public static void urlDialog(final Activity contextActivity, String sTitle, String sUrl, boolean overviewAndViewPortStatus) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        // 0: loading, 1: page loaded, further loads go to the browser, 2: handed off to the browser
        iWebState = 0;
        
        // Create a new WebView
        WebView webView = new WebView(contextActivity);
        // Together these settings let the page use its declared viewport width and start zoomed
        // out to fit the dialog; with false the WebView keeps its defaults.
        if (overviewAndViewPortStatus) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
        }
        
        // The dialog is created now but shown only from onPageFinished, so the user never sees a
        // blank web view.
        final AlertDialog alerDialog = builder.create();
        alerDialog.setView(webView, 0, 0, 0, 0);
        
        webView.setWebViewClient(new WebViewClient() {
            // One spinner per web client, created together with it and never reassigned.
            ProgressDialog progressDialog = new ProgressDialog(contextActivity);
            
            // Show loader on url load
            public void onLoadResource(WebView view, String url) {
                // In state 0 the first resource load shows the spinner. It can be cancelled by
                // back but not by an outside touch.
                if (iWebState == 0) {
                    if (progressDialog != null) {
                        if (!progressDialog.isShowing()) {
                            progressDialog.setMessage(contextActivity.getString(R.string.Wait));
                            progressDialog.show();
                            
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setCancelable(true);
                        }
                    }
                } else if (iWebState == 1) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    contextActivity.startActivity(browserIntent);
                    
                    if (alerDialog != null)
                        alerDialog.dismiss();
                    
                    iWebState = 2;
                }
                
            }
            
            // Only the finish that closes a visible spinner moves to state 1 and reveals the
            // dialog; later finishes find the spinner hidden and do nothing.
            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        
                        iWebState = 1;
                        
                        progressDialog.dismiss();
                        alerDialog.show();
                        
                    }
                }
            }
        });
        
        // Load the url into the WebView
        webView.loadUrl(sUrl);
        
    }
    
    /**
     * Opens the system share chooser with the SMSText string as plain text. name only goes into
     * the chooser title, after the Invite string and a space. The request code 73 is the same one
     * customSharedDialog uses for its SMS and WhatsApp intents.
     */
    public static void InviteViaShare(final Activity ownContext, String name, String lnumber) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        final String shareBody = ownContext.getString(R.string.SMSText);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        ownContext.startActivityForResult(Intent.createChooser(sharingIntent, ownContext.getString(R.string.Invite) + " " + name), 73);
    }
    
    /**
     * Lists the countries from itemCountries in list order, so the position passed to
     * listener.onData indexes the same getListCountries list. listener must be non-null because
     * the click calls it without a check.
     */
    public static void customCountriesDialog(final Activity contextActivity, ItemCountries itemCountries, final OnDialogCountryListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        final View dialogView = contextActivity.getLayoutInflater().inflate(R.layout.custom_countries_dialog, null);
        
        // create the list item adapter
        ItemAdapterListView adapterListView = new ItemAdapterListView(contextActivity, R.layout.country_item_row);
        
        List<ItemCountries.Country> listCountries = itemCountries.getListCountries();
        
        for (int i = 0; i < listCountries.size(); i++) {
            ItemCountries.Country country = listCountries.get(i);
            
            String picture = country.picture;
            String sCountry = country.country;
            
            // Only the country name and its picture name go to the adapter; the other two fields
            // are null.
            adapterListView.addItem(sCountry, null, picture, null);
        }
        
        // Cancelable, so back or an outside touch closes the list without any callback.
        final AlertDialog alert = builder.create();
        alert.setView(dialogView, 0, 0, 0, 0);
        alert.setCancelable(true);
        alert.show();
        
        ListView listView = (ListView) dialogView.findViewById(R.id.listView1);
        listView.setAdapter(adapterListView);
        
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                
                // The position is the row index, equal to the country's index in listCountries
                // since every country was added.
                listener.onData(position);
                
                alert.dismiss();
            }
            
        });
    }
    
    /**
     * Offers share channels and reports only the choice; sending is left to the caller. Rows are
     * messaging, WhatsApp when installed, then more, so positions shift when WhatsApp is missing.
     * With bFinishActivity the calling activity is finished right after the dialog closes.
     */
    public static void customSharedDialog(final Activity contextActivity, final String sNumber, final boolean bFinishActivity,
            final OnDialogListener listener) {
        
        // A null activity is only logged; nothing is shown and the listener is never called.
        if (contextActivity == null) {
            Log.e("kinlocate", "AppDialogs:customSharedDialog Context NULL!");
        } else {
            // AppMethods.isAppInstalled checks the WhatsApp package once, when the dialog is
            // built; the same value decides both the rows and how position 1 is read.
            boolean installed = AppMethods.isAppInstalled(contextActivity, "com.whatsapp");
            
            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
            final View sharedDialogView = contextActivity.getLayoutInflater().inflate(R.layout.custom_share_dialog, null);
            
            // create the list item adapter
            ItemAdapterListView adapterListView = new ItemAdapterListView(contextActivity, R.layout.default_item_row);
            
            // Row positions: 0 messaging, 1 WhatsApp or, without it, more, 2 more only when
            // WhatsApp is listed. Example: without WhatsApp the list has two rows, so position 2
            // never occurs.
            String sAux = "";
            sAux = contextActivity.getString(R.string.shareMessaging);
            adapterListView.addItem(sAux, null, "drawable/icon_messaging", null);
            if (installed) {
                sAux = contextActivity.getString(R.string.shareWhatsapp);
                adapterListView.addItem(sAux, null, "drawable/icon_whatsapp", null);
            }
            sAux = contextActivity.getString(R.string.shareMore);
            adapterListView.addItem(sAux, null, null, null);
            
            final AlertDialog alert = builder.create();
            alert.setView(sharedDialogView, 0, 0, 0, 0);
            // Not cancelable, so the user must pick a row; every close therefore goes through one
            // of the cases below.
            alert.setCancelable(false);
            
            alert.show();
            
            ListView listView = (ListView) sharedDialogView.findViewById(R.id.listView1);
            listView.setAdapter(adapterListView);
            
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            if (listener != null)
                                listener.onData(true, SHARE_DIALOG_MESSAGE);
                            alert.dismiss();
                            
                            if (bFinishActivity)
                                contextActivity.finish();
                            
                        break;
                        // The second row is more when WhatsApp is missing, so the key reported
                        // follows the same installed flag used to build the list.
                        case 1:
                            // without WhatsApp the second row is "more"
                            if (listener != null)
                                listener.onData(true, installed ? SHARE_DIALOG_WHATSAPP : SHARE_DIALOG_MORE);
                            
                            alert.dismiss();
                            
                            if (bFinishActivity)
                                contextActivity.finish();
                            
                        break;
                        // Reached only when WhatsApp is installed, since the list otherwise has
                        // just two rows.
                        case 2:
                            if (listener != null)
                                listener.onData(true, SHARE_DIALOG_MORE);
                            
                            alert.dismiss();
                            
                            if (bFinishActivity)
                                contextActivity.finish();
                            
                        break;
                        default:
                        break;
                    }
                }
            });
        }
    }
    
    /**
     * Same list and row order as the listener version, but it acts on the choice itself: an SMS to
     * sNumber, a WhatsApp share, or the generic chooser through InviteViaShare. Every send uses
     * request code 73, and bFinishActivity finishes the activity after the dialog closes.
     */
    public static void customSharedDialog(final Activity contextActivity, final String sNumber, final String name, final boolean bFinishActivity) {
        
        if (contextActivity == null) {
            Log.e("kinlocate", "AppDialogs:customSharedDialog Context NULL!");
        } else {
            
            // Checked once, as in the other customSharedDialog; the row layout and the meaning of
            // position 1 both depend on it.
            boolean installed = AppMethods.isAppInstalled(contextActivity, "com.whatsapp");
            
            AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
            final View sharedDialogView = contextActivity.getLayoutInflater().inflate(R.layout.custom_share_dialog, null);
            
            // create the list item adapter
            ItemAdapterListView adapterListView = new ItemAdapterListView(contextActivity, R.layout.default_item_row);
            
            String sAux = "";
            sAux = contextActivity.getString(R.string.shareMessaging);
            adapterListView.addItem(sAux, null, "drawable/icon_messaging", null);
            if (installed) {
                sAux = contextActivity.getString(R.string.shareWhatsapp);
                adapterListView.addItem(sAux, null, "drawable/icon_whatsapp", null);
            }
            sAux = contextActivity.getString(R.string.shareMore);
            adapterListView.addItem(sAux, null, null, null);
            
            final AlertDialog alert = builder.create();
            alert.setView(sharedDialogView, 0, 0, 0, 0);
            alert.setCancelable(false);
            
            alert.show();
            
            ListView listView = (ListView) sharedDialogView.findViewById(R.id.listView1);
            listView.setAdapter(adapterListView);
            
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        case 0:
                            String msgSMS = contextActivity.getString(R.string.SMSText);
                            // Logs the target number and the full message text before sending.
                            Log.d("kinlocate", "Going to send sms to " + sNumber + " msg: " + msgSMS);
                            
                            // Create the text message with a string
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            // The mms-sms type with the address and sms_body extras opens the
                            // platform messaging app with the number and SMSText filled in; the
                            // user still has to send.
                            smsIntent.setType("vnd.android-dir/mms-sms");
                            smsIntent.putExtra("address", sNumber);
                            smsIntent.putExtra("sms_body", msgSMS);
                            contextActivity.startActivityForResult(smsIntent, 73);
                            
                            alert.dismiss();
                            
                            if (bFinishActivity)
                                contextActivity.finish();
                        
                        break;
                        // Each branch of the if ends with its own break, so control never falls
                        // through into case 2.
                        case 1:
                            if (installed) {
                                // Create the text message with a string
                                Intent waIntent = new Intent(Intent.ACTION_SEND);
                                waIntent.setType("text/plain");
                                final String text = contextActivity.getString(R.string.SMSText);
                                // setPackage limits the share to WhatsApp; the chooser title is
                                // the fixed text "Share with".
                                waIntent.setPackage("com.whatsapp");
                                waIntent.putExtra(Intent.EXTRA_TEXT, text);
                                contextActivity.startActivityForResult(Intent.createChooser(waIntent, "Share with"), 73);
                                alert.dismiss();
                                
                                if (bFinishActivity)
                                    contextActivity.finish();
                                
                                break;
                            } else {
                                AppDialogs.InviteViaShare(contextActivity, name, sNumber);
                                alert.dismiss();
                                
                                if (bFinishActivity)
                                    contextActivity.finish();
                                
                                break;
                            }
                        case 2:
                            AppDialogs.InviteViaShare(contextActivity, name, sNumber);
                            alert.dismiss();
                            
                            if (bFinishActivity)
                                contextActivity.finish();
                        
                        break;
                        default:
                        break;
                    }
                }
            });
        }
    }
    
    /**
     * Lists the phone numbers in pCur for the contact name. A tap hands name, sfRol and the tapped
     * number to the static selectPhoneListener through launchNumSelect, so setDialogPhoneListener
     * must have been called first. The dialog keeps the default cancelable behaviour, and closing
     * it that way reports nothing.
     */
    public static void customSelectPhoneDialog(final Activity contextActivity, Cursor pCur, final String name, final String sfRol) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        final View sharedDialogView = contextActivity.getLayoutInflater().inflate(R.layout.custom_select_phone_dialog, null);
        
        // create the list item adapter
        ItemAdapterListView adapterListView = new ItemAdapterListView(contextActivity, R.layout.default_item_row);
        
        TextView tvTitle = (TextView) sharedDialogView.findViewById(R.id.textView1);
        // The title is the phoneDialogTitle string, a space, then the contact name.
        String sTitle = contextActivity.getString(R.string.phoneDialogTitle) + " " + name;
        tvTitle.setText(sTitle);
        
        // Reads every row after the cursor's current position, which is all rows for a fresh
        // cursor. The cursor is neither reset nor closed here, so the caller owns it.
        while (pCur.moveToNext()) {
            
            // Rows whose number Tools.normalizeNumber turns into an empty string are skipped.
            String sNumber = Tools.normalizeNumber(pCur);
            if (sNumber.length() > 0) {
                // The TYPE column is read as a string and parsed as an int to look up its
                // localised label; a non-numeric value throws NumberFormatException.
                String sTypeNumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
                String sNameType = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(contextActivity.getResources(),
                        Integer.parseInt(sTypeNumber), "");
                
                adapterListView.addItem(sNumber, sNameType, null, null);
            }
            
        }
        
        final AlertDialog alert = builder.create();
        alert.setView(sharedDialogView, 0, 0, 0, 0);
        // Shown after the list is built; a cursor with no usable numbers still opens the dialog
        // with only its title.
        alert.show();
        
        ListView listView = (ListView) sharedDialogView.findViewById(R.id.listView1);
        listView.setAdapter(adapterListView);
        
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                
                // The number is read back from the row's mainText view, so the listener gets
                // exactly the displayed text.
                TextView text = (TextView) view.findViewById(R.id.mainText);
                String sNumber = text.getText().toString();
                
                launchNumSelect(name, sfRol, sNumber);
                
                alert.dismiss();
            }
            
        });
    }
    
    /**
     * Single text-entry prompt. Left reports onData(false, null) and closes; right reports
     * onData(true, text) and closes only when the text is non-empty, otherwise the tap is ignored
     * and the dialog stays. The AlertDialog keeps the default cancelable behaviour, so back closes
     * it with no callback.
     */
    public static void customEditTextDialog(final Activity contextActivity, String message, String content, String hint, final OnDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View setNameDialogView = inflater.inflate(R.layout.custom_set_name_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        final AlertDialog alert = builder.create();
        alert.setView(setNameDialogView, 0, 0, 0, 0);
        alert.show();
        
        final Button buttonLeft = (Button) setNameDialogView.findViewById(R.id.ButtonLeft);
        final Button buttonRight = (Button) setNameDialogView.findViewById(R.id.ButtonRight);
        ((TextView) setNameDialogView.findViewById(R.id.textViewMessage)).setText(message);
        ((EditText) setNameDialogView.findViewById(R.id.editTextContent)).setHint(hint);
        // content pre-fills the field; null leaves it empty with only the hint showing.
        if (content != null)
            ((EditText) setNameDialogView.findViewById(R.id.editTextContent)).setText(content);
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onData(false, null);
                alert.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String content = ((EditText) setNameDialogView.findViewById(R.id.editTextContent)).getText().toString();
                
                // Length is checked without trimming, so a single space counts as input and is
                // accepted.
                if (content.length() > 0) {
                    if (listener != null)
                        listener.onData(true, content);
                    
                    alert.cancel();
                }
            }
        });
        
    }
    
    /**
     * Same accept and reject rules as customEditTextDialog, with optional title, message and
     * button labels, where null keeps the layout text. The field's input type is set to email
     * text, which picks an email-address keyboard.
     */
    public static void customEmailEditTextDialog(final Activity contextActivity, String title, String message, String content, String hint,
            String negativeButton, String positiveButton, final OnDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View setDialogView = inflater.inflate(R.layout.custom_alertview_with_edit_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        final AlertDialog alert = builder.create();
        alert.setView(setDialogView, 0, 0, 0, 0);
        alert.show();
        
        final Button buttonLeft = (Button) setDialogView.findViewById(R.id.ButtonLeft);
        final Button buttonRight = (Button) setDialogView.findViewById(R.id.ButtonRight);
        
        if (negativeButton != null)
            buttonLeft.setText(negativeButton);
        if (positiveButton != null)
            buttonRight.setText(positiveButton);
        
        if (title != null)
            ((TextView) setDialogView.findViewById(R.id.customDialogTitle)).setText(title);
        if (message != null)
            ((TextView) setDialogView.findViewById(R.id.customDialogMessage)).setText(message);
        
        if (content != null)
            ((EditText) setDialogView.findViewById(R.id.editTextContent)).setText(content);
        if (hint != null)
            ((EditText) setDialogView.findViewById(R.id.editTextContent)).setHint(hint);
        
        ((EditText) setDialogView.findViewById(R.id.editTextContent)).setInputType(
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onData(false, null);
                alert.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so edits up to the moment of the tap are
                // reported.
                String content = ((EditText) setDialogView.findViewById(R.id.editTextContent)).getText().toString();
                
                if (content.length() > 0) {
                    if (listener != null)
                        listener.onData(true, content);
                    
                    alert.cancel();
                }
            }
        });
    }
    
    /**
     * Same flow as the email dialog, but the field starts masked with a password transformation
     * and a toggle button shows or hides the text. A null message hides the message view instead
     * of keeping the layout text.
     */
    public static void customPasswordEditTextDialog(final Activity contextActivity, String title, String message, String content, String hint,
            String negativeButton, String positiveButton, final OnDialogListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View setDialogView = inflater.inflate(R.layout.custom_alertview_with_password_dialog, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        final AlertDialog alert = builder.create();
        alert.setView(setDialogView, 0, 0, 0, 0);
        alert.show();
        
        final Button buttonLeft = (Button) setDialogView.findViewById(R.id.ButtonLeft);
        final Button buttonRight = (Button) setDialogView.findViewById(R.id.ButtonRight);
        
        if (negativeButton != null)
            buttonLeft.setText(negativeButton);
        if (positiveButton != null)
            buttonRight.setText(positiveButton);
        
        if (title != null)
            ((TextView) setDialogView.findViewById(R.id.customDialogTitle)).setText(title);
        // Unlike the email dialog, a null message collapses the message view with GONE so it takes
        // no space.
        if (message != null)
            ((TextView) setDialogView.findViewById(R.id.customDialogMessage)).setText(message);
        else
            ((TextView) setDialogView.findViewById(R.id.customDialogMessage)).setVisibility(View.GONE);
        
        if (content != null)
            ((EditText) setDialogView.findViewById(R.id.editTextContent)).setText(content);
        if (hint != null)
            ((EditText) setDialogView.findViewById(R.id.editTextContent)).setHint(hint);
        
        ((EditText) setDialogView.findViewById(R.id.editTextContent)).setTransformationMethod(
                new PasswordTransformationMethod());
        final ImageButton buttonShowHide = (ImageButton) setDialogView.findViewById(R.id.buttonShowHide);
        buttonShowHide.setOnClickListener(new ImageButton.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A null transformation means the text is visible, so the tap masks it again;
                // otherwise the mask is removed. Example: starting masked, the first tap shows the
                // text and the second hides it.
                if (((EditText) setDialogView.findViewById(R.id.editTextContent)).getTransformationMethod() == null) {
                    ((EditText) setDialogView.findViewById(R.id.editTextContent)).setTransformationMethod(
                            new PasswordTransformationMethod());
                } else {
                    ((EditText) setDialogView.findViewById(R.id.editTextContent)).setTransformationMethod(null);
                }
            }
        });

        // Swaps the eye icon while the button is held down; returning false leaves the event
        // unconsumed, so the click listener above still gets the tap.
        buttonShowHide.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    buttonShowHide.setImageResource(R.drawable.icon_eyes_soft);
                if (event.getAction() == MotionEvent.ACTION_UP)
                    buttonShowHide.setImageResource(R.drawable.icon_eyes);

                return false;
            }
        });
        
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onData(false, null);
                alert.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String content = ((EditText) setDialogView.findViewById(R.id.editTextContent)).getText().toString();
                
                // An empty field keeps the dialog open and sends nothing; a non-empty one is
                // reported as typed, untrimmed.
                if (content.length() > 0) {
                    if (listener != null)
                        listener.onData(true, content);
                    
                    alert.cancel();
                }
            }
        });
        
    }
    
    /**
     * Picture source chooser: gallery, camera when an image-capture activity exists, and cancel.
     * Gallery goes through AppMethods.dispatchGalleryIntent with code 2, camera through
     * dispatchTakePictureIntent with code 1; cancel closes without any callback.
     */
    public static void customPictureDialog(final Activity contextActivity, final String tittle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        final View photodDialogView = contextActivity.getLayoutInflater().inflate(R.layout.custom_picture_dialog, null);
        ((TextView) photodDialogView.findViewById(R.id.pictureDialogTittle)).setText(tittle);
        
        // create the list item adapter
        ItemAdapterListView adapterListView = new ItemAdapterListView(contextActivity, R.layout.default_item_row);
        
        String sAux = "";
        String sAux2 = "";
        sAux = contextActivity.getString(R.string.pictureDialogGallery);
        sAux2 = contextActivity.getString(R.string.pictureDialogSubGallery);
        adapterListView.addItem(sAux, sAux2, "drawable/icon_gallery", null);
        
        // AppMethods.isIntentAvailable decides whether the camera row is added, which shifts the
        // cancel row from position 2 to 1.
        boolean intentCameraAvailable = false;
        if (AppMethods.isIntentAvailable(contextActivity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            intentCameraAvailable = true;
            sAux = contextActivity.getString(R.string.pictureDialogCamera);
            sAux2 = contextActivity.getString(R.string.pictureDialogSubCamera);
            adapterListView.addItem(sAux, sAux2, "drawable/icon_camera", null);
        }
        sAux = contextActivity.getString(R.string.Cancel);
        adapterListView.addItem(sAux, null, null, null);
        
        final AlertDialog alert = builder.create();
        alert.setView(photodDialogView, 0, 0, 0, 0);
        alert.show();
        
        ListView listView = (ListView) photodDialogView.findViewById(R.id.listView1);
        listView.setAdapter(adapterListView);
        
        // Records which list was built, so position 1 can be read as camera or as cancel. Example:
        // with no camera app the rows are gallery and cancel, and tapping row 1 cancels.
        final boolean z = intentCameraAvailable;
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        AppMethods.dispatchGalleryIntent(contextActivity, 2);
                        alert.dismiss();
                    break;
                    case 1:
                        if (z) {
                            Log.d("kinlocate", "Launch camera");
                            AppMethods.dispatchTakePictureIntent(contextActivity, 1);
                            alert.dismiss();
                        } else {
                            // Here row 1 is the cancel row. cancel also runs any cancel listener
                            // before dismissing, but none is set here, so both calls just close
                            // the dialog.
                            alert.cancel();
                        }
                    break;
                    case 2:
                        alert.cancel();
                    break;
                    default:
                    break;
                }
            }
        });
    }
    
    /**
     * Clears the check mark from every colour button. The two lists are filled in parallel, so
     * index i refers to the same colour in both.
     */
    private static void disableColorButtons(ArrayList<GradientDrawable> colorShapes, ArrayList<Button> colorButtons) {
        for (int i = 0; i < colorShapes.size(); i++) {
            GradientDrawable drawable = colorShapes.get(i);
            colorButtons.get(i).setText("");
        }
    }
    
    /**
     * Clears every mark, then ticks the button for the given colour name using the fixed index
     * order white, black, blue, red, green, yellow, orange, purple in which editCarInfoDialog adds
     * them. An unrecognised name keeps the default index 0, so white gets the mark; a null name
     * throws on equals.
     */
    private static void selectColorButtons(String color, ArrayList<GradientDrawable> colorShapes, ArrayList<Button> colorButtons) {
        disableColorButtons(colorShapes, colorButtons);
        // Select
        Button button = colorButtons.get(0);
        if (color.equals("white")) {
            button = colorButtons.get(0);
            
        } else if (color.equals("black")) {
            button = colorButtons.get(1);
            
        } else if (color.equals("blue")) {
            button = colorButtons.get(2);
            
        } else if (color.equals("red")) {
            button = colorButtons.get(3);
            
        } else if (color.equals("green")) {
            button = colorButtons.get(4);
            
        } else if (color.equals("yellow")) {
            button = colorButtons.get(5);
            
        } else if (color.equals("orange")) {
            button = colorButtons.get(6);
            
        } else if (color.equals("purple")) {
            button = colorButtons.get(7);
            
        }
        if (button != null) {
            // The mark is drawn as white text on top of the tinted swatch.
            button.setText(CHECK_CHARACTER);
            button.setTextColor(Color.WHITE);
        }
    }
    
    /**
     * Edits a car's name and colour. The name field starts with name, the eight swatches are
     * tinted, and the one matching color is ticked. A swatch tap stores its colour name in the
     * static colorSelected and moves the tick; accept reports onData(true, name, colorSelected)
     * only for a non-empty name, cancel reports onData(false, null, null). color must be non-null,
     * since selectColorButtons calls equals on it.
     */
    public static void editCarInfoDialog(final Activity contextActivity, String sTitle, String hint, String name, String color,
            final OnDialogCarInfoListener listener) {
        // Seeded from the arguments, so accepting without a swatch tap reports the incoming
        // colour.
        colorSelected = color;
        nameSelected = name;
        
        AlertDialog.Builder builder = new AlertDialog.Builder(contextActivity);
        
        LayoutInflater inflater = contextActivity.getLayoutInflater();
        final View setCarInfoDialog = inflater.inflate(R.layout.dialog_edit_car_info, (ViewGroup) contextActivity.findViewById(R.id.layout_root));
        
        final AlertDialog alert = builder.create();
        alert.setView(setCarInfoDialog, 0, 0, 0, 0);
        alert.show();
        
        final Button buttonLeft = (Button) setCarInfoDialog.findViewById(R.id.ButtonLeft);
        final Button buttonRight = (Button) setCarInfoDialog.findViewById(R.id.ButtonRight);
        
        // A null title falls back to app_name, matching the button dialogs.
        if (sTitle == null)
            ((TextView) setCarInfoDialog.findViewById(R.id.customDialogTitle)).setText(contextActivity.getString(R.string.app_name));
        else
            ((TextView) setCarInfoDialog.findViewById(R.id.customDialogTitle)).setText(sTitle);
        
        ((EditText) setCarInfoDialog.findViewById(R.id.editTextContent)).setHint(hint);
        if (name != null)
            ((EditText) setCarInfoDialog.findViewById(R.id.editTextContent)).setText(name);
        
        // Parallel lists: each swatch's shape and button go in at the same index, in the order
        // selectColorButtons expects.
        final ArrayList<GradientDrawable> colorShapes = new ArrayList<GradientDrawable>();
        final ArrayList<Button> colorButtons = new ArrayList<Button>();
        
        Button buttonWhite = (Button) setCarInfoDialog.findViewById(R.id.editCarColorWhite);
        // Each swatch background must be a LayerDrawable whose layer 1 is a GradientDrawable, or
        // these casts throw ClassCastException. getCurrent returns the shape itself for a plain
        // GradientDrawable, and that shape is the one recoloured.
        LayerDrawable layer = (LayerDrawable) buttonWhite.getBackground();
        Drawable drawable = (GradientDrawable) layer.getDrawable(1);
        GradientDrawable shapeWhite = (GradientDrawable) drawable.getCurrent();
        shapeWhite.setColor(contextActivity.getResources().getColor(R.color.carColorWhite));
        colorShapes.add(shapeWhite);
        colorButtons.add(buttonWhite);
        
        Button buttonBlack = (Button) setCarInfoDialog.findViewById(R.id.editCarColorBlack);
        LayerDrawable layer1 = (LayerDrawable) buttonBlack.getBackground();
        Drawable drawable1 = (GradientDrawable) layer1.getDrawable(1);
        GradientDrawable shapeBlack = (GradientDrawable) drawable1.getCurrent();
        // Black uses the platform constant; every other swatch takes its colour from an app colour
        // resource.
        shapeBlack.setColor(Color.BLACK);
        colorShapes.add(shapeBlack);
        colorButtons.add(buttonBlack);
        
        Button buttonBlue = (Button) setCarInfoDialog.findViewById(R.id.editCarColorBlue);
        LayerDrawable layer2 = (LayerDrawable) buttonBlue.getBackground();
        Drawable drawable2 = (GradientDrawable) layer2.getDrawable(1);
        GradientDrawable shapeBlue = (GradientDrawable) drawable2.getCurrent();
        shapeBlue.setColor(contextActivity.getResources().getColor(R.color.carColorBlue));
        colorShapes.add(shapeBlue);
        colorButtons.add(buttonBlue);
        
        Button buttonRed = (Button) setCarInfoDialog.findViewById(R.id.editCarColorRed);
        LayerDrawable layer3 = (LayerDrawable) buttonRed.getBackground();
        Drawable drawable3 = (GradientDrawable) layer3.getDrawable(1);
        GradientDrawable shapeRed = (GradientDrawable) drawable3.getCurrent();
        shapeRed.setColor(contextActivity.getResources().getColor(R.color.carColorRed));
        colorShapes.add(shapeRed);
        colorButtons.add(buttonRed);
        
        Button buttonGreen = (Button) setCarInfoDialog.findViewById(R.id.editCarColorGreen);
        LayerDrawable layer4 = (LayerDrawable) buttonGreen.getBackground();
        Drawable drawable4 = (GradientDrawable) layer4.getDrawable(1);
        GradientDrawable shapeGreen = (GradientDrawable) drawable4.getCurrent();
        shapeGreen.setColor(contextActivity.getResources().getColor(R.color.carColorGreen));
        colorShapes.add(shapeGreen);
        colorButtons.add(buttonGreen);
        
        Button buttonYellow = (Button) setCarInfoDialog.findViewById(R.id.editCarColorYellow);
        LayerDrawable layer5 = (LayerDrawable) buttonYellow.getBackground();
        Drawable drawable5 = (GradientDrawable) layer5.getDrawable(1);
        GradientDrawable shapeYellow = (GradientDrawable) drawable5.getCurrent();
        shapeYellow.setColor(contextActivity.getResources().getColor(R.color.carColorYellow));
        colorShapes.add(shapeYellow);
        colorButtons.add(buttonYellow);
        
        Button buttonOrange = (Button) setCarInfoDialog.findViewById(R.id.editCarColorOrange);
        LayerDrawable layer6 = (LayerDrawable) buttonOrange.getBackground();
        Drawable drawable6 = (GradientDrawable) layer6.getDrawable(1);
        GradientDrawable shapeOrange = (GradientDrawable) drawable6.getCurrent();
        shapeOrange.setColor(contextActivity.getResources().getColor(R.color.carColorOrange));
        colorShapes.add(shapeOrange);
        colorButtons.add(buttonOrange);
        
        Button buttonPurple = (Button) setCarInfoDialog.findViewById(R.id.editCarColorPurple);
        LayerDrawable layer7 = (LayerDrawable) buttonPurple.getBackground();
        Drawable drawable7 = (GradientDrawable) layer7.getDrawable(1);
        GradientDrawable shapePurple = (GradientDrawable) drawable7.getCurrent();
        shapePurple.setColor(contextActivity.getResources().getColor(R.color.carColorPurple));
        colorShapes.add(shapePurple);
        colorButtons.add(buttonPurple);
        
        // Ticks the starting colour once all eight buttons are in both lists; calling it earlier
        // would index missing entries.
        selectColorButtons(color, colorShapes, colorButtons);
        
        // Each swatch click overwrites the shared colorSelected and refreshes the ticks; the value
        // stays in the static field after the dialog closes until the next editCarInfoDialog call
        // seeds it again.
        buttonWhite.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "white";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonBlack.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "black";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonBlue.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "blue";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonRed.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "red";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonGreen.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "green";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonYellow.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "yellow";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonOrange.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "orange";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        buttonPurple.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                colorSelected = "purple";
                
                selectColorButtons(colorSelected, colorShapes, colorButtons);
            }
        });
        // Cancel reports nulls for both name and colour and closes even without a listener.
        buttonLeft.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onData(false, null, null);
                alert.cancel();
            }
        });
        
        buttonRight.setOnClickListener(new Button.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                String sName = ((EditText) setCarInfoDialog.findViewById(R.id.editTextContent)).getText().toString();
                
                // An empty name keeps the dialog open and sends nothing; the colour reported is
                // whatever colorSelected holds at that moment.
                if (sName.length() > 0) {
                    if (listener != null)
                        listener.onData(true, sName, colorSelected);
                    
                    alert.cancel();
                }
            }
        });
    }
    
    /**
     * Result of the text-entry dialogs and the share dialog. response false is the negative
     * choice, and the text dialogs then pass null text.
     */
    public interface OnDialogListener {
        public void onData(boolean response, String text);
    }
    
    /**
     * Result of editCarInfoDialog: response true with the entered name and the selected colour
     * name, or false with both null.
     */
    public interface OnDialogCarInfoListener {
        public void onData(boolean response, String name, String color);
    }
    
    /**
     * Receives the tapped row index from customCountriesDialog.
     */
    public interface OnDialogCountryListener {
        public void onData(int position);
    }
    
    /**
     * Receives from customSelectPhoneDialog the contact name, the sfRol string passed in as type,
     * and the tapped number.
     */
    public static interface OnDialogPhoneListener {
        
        public void numSelect(String name, String type, String num);
    }
    
    /**
     * A single static listener shared by every phone-selection dialog; registering a new one
     * replaces the old one for all later taps.
     */
    static OnDialogPhoneListener selectPhoneListener;
    
    /**
     * Called on a row tap in customSelectPhoneDialog; throws NullPointerException if no listener
     * has been registered.
     */
    public static void launchNumSelect(String name, String type, String num) {
        
        selectPhoneListener.numSelect(name, type, num);
    }
    
    /**
     * Stores the listener in the static field, where it stays until replaced by another call.
     */
    public static void setDialogPhoneListener(OnDialogPhoneListener listener) {
        
        selectPhoneListener = listener;
    }
}
