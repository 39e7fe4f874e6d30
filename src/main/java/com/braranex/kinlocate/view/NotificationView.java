/*
 * Loads the user's notification list from the server each time the screen resumes, restarts or is
 * refreshed, and shows it as a list or as a message when there is nothing to show or no network.
 * Each XML "notification" element in the response becomes both an adapter row and a Notification
 * record. Both are appended in the same order, so a row's position also indexes the record list.
 * On resume the screen also cancels the app's posted notifications and empties the stored
 * "notifications" preference. Tapping a row unmarks it, sends an analytics event, and then either
 * sets the application's openActivity and closes or opens a dialog.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemAdapterListView;
import com.braranex.kinlocate.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NotificationView extends AppBaseActivity {
	/**
	 * Static so the click handler can show dialogs with it; set in onCreate and cleared in
	 * onDestroy.
	 */
	private static Context contextActivity = null;

	/**
	 * Rebuilt on every parsed response; entry i belongs to adapter row i, which the click handler
	 * relies on.
	 */
	List<Notification> listNotifications = new ArrayList<Notification>();

	private TextView textViewMessage = null;
	private ListView listView = null;

	/**
	 * Replaced by a new adapter on every parse and destroyed when the activity is destroyed.
	 */
	ItemAdapterListView adapterListView = null;
	
	
	/*****************************************************************/
	/***********************     APP EVENTS     **********************/
	/*****************************************************************/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_view);

		// Paired with unRegisterBaseActivityReceiver in onDestroy.
		registerBaseActivityReceiver();

		// GoogleAnalytics.
		activityNameForAnalytics = "Notifications";

		contextActivity = this;
		
		textViewMessage = (TextView)findViewById(R.id.textViewMessage);
		listView = (ListView)findViewById(R.id.listView1);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Another instance may already have stored itself here, so the field is cleared only if it
		// still points to this one.
		if(contextActivity == this) {
			contextActivity = null;
		}
		if(adapterListView != null) {
			adapterListView.destroy();
			adapterListView = null;
		}
		unRegisterBaseActivityReceiver();
		unbindDrawables();		
	}


	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	protected void onRestart() {
		super.onRestart();
		getNotifications();
	}


	@Override
	protected void onResume() {
		super.onResume();
		getNotifications();

		// Cancels every notification this app has posted, because the screen is now showing the
		// list.
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();

		// Mode 0 is private mode; commit writes the emptied value synchronously before onResume
		// returns.
		SharedPreferences settings = getSharedPreferences("com.braranex.kinlocate", 0);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putString("notifications", "");
    	editor.commit();
	}

	/**
	 * Takes a View so it can act as a click handler; the argument is not read.
	 */
	public void refreshView(View v) {
		getNotifications();
	}
	
	public void onBack(View v) {
		finish();
	}	



	/**
	 * True shows the message and hides the list, false does the reverse; INVISIBLE keeps each
	 * view's layout space.
	 */
	private void showMessage(boolean bAction) {
		if(bAction) {
			textViewMessage.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			textViewMessage.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void getNotifications() {
		// Turns the refresh indicator on; the callback turns it off again once it has updated the
		// views.
		refreshAction(true);
		AppServerMethods serverMethods = new AppServerMethods();
		serverMethods.getNotificationList(this, new AppServerMethods.OnFinishListener() {
			
			@Override
			public void onData(boolean bResult, String sResponse) {
				// If the activity is finishing, the callback returns before touching any view.
				if (isFinishing()) {
					return;
				}
				if (bResult) {
					// A successful call with no notification elements shows the "nothing" message,
					// and a failed call shows the no-network message.
					if(!getInfoResponse(sResponse)) {
						textViewMessage.setText( getString(R.string.notificationMsgNothig) );
						showMessage(true);
					} else {
						showMessage(false);
					}
				} else {
					textViewMessage.setText( getString(R.string.notificationMsgNotNet) );
					showMessage(true);
				}				
				refreshAction(false);
			}
		});
	}
	
	/**
	 * Returns true only if the document holds at least one "notification" element; in that case it
	 * also attaches the new adapter to the list view.
	 */
	private boolean getInfoResponse(String sResponse)
	{
		XMLParser parser = new XMLParser();
		org.w3c.dom.Document doc = parser.getDomElement(sResponse);
		NodeList nl = doc.getElementsByTagName("notification");
		String sTicker, sTitle, sText, analyticAction, analyticLabel, sDateTime, sType, sUrlLink, sNew, sPicturePath, sPicturePath2, sPath;
		sTicker = sTitle = sText = analyticAction = analyticLabel = sDateTime = sType = sUrlLink = sNew = sPicturePath = sPicturePath2 = sPath = "";
		boolean bAction = false;
		Notification auxNotification;

		// A fresh adapter and a cleared list mean repeated refreshes replace the rows rather than
		// add to them.
		adapterListView = new ItemAdapterListView(this, R.layout.loader_item_row);
		listNotifications.clear();
		// Cargamos todas las notificaciones.
		if (nl.getLength() > 0) {
			for(int i = 0; i < nl.getLength(); i++) {
				Element e = (Element) nl.item(i);
				sTicker = parser.getValue(e, "ticker");
				sTitle = parser.getValue(e, "title");
				sText = parser.getValue(e, "text");
				analyticAction = parser.getValue(e, "analyticAction");
				analyticLabel = parser.getValue(e, "analyticLabel");
				sDateTime = parser.getValue(e, "dateTime");
				sType = parser.getValue(e, "type");
				sUrlLink = parser.getValue(e, "urlLink");
				sNew = parser.getValue(e, "new");
				// The element's relative picturePath is appended to a fixed base address, so an
				// empty value still yields the bare base.
				sPicturePath = "http://pic.locator.example/dataimages/" + parser.getValue(e, "picturePath");
				sPath = null;
				byte bFlags = 0;
		    	int iType = -1;
		    	// A missing or non-numeric type becomes -1, matches no case, and leaves sPath null
		    	// and bFlags 0.
		    	try { iType = Integer.parseInt(sType); } catch (NumberFormatException ex) { iType = -1; }
		    	// Chooses a drawable path and sets the custom alignment flag for the listed types;
		    	// for example "46" gives icon_store with the flag, while "5" gives null and 0.
		    	// Types 37 to 40 all share icon_premium.
		    	switch (iType){
		    		case 23:
		    			sPath = "drawable/icon_star"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING;
		    		break;
		    		case 4: sPath = "drawable/icon_warning"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 46: sPath = "drawable/icon_store"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 24: sPath = "drawable/icon_facebook"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 26: sPath = "drawable/icon_twitter"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 37: sPath = "drawable/icon_premium"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 38: sPath = "drawable/icon_premium"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 39: sPath = "drawable/icon_premium"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    		case 40: sPath = "drawable/icon_premium"; bFlags |= ItemAdapterListView.FLAG_BACK_TEXT_CUSTOM_ALING; break;
		    	}
		    	sPicturePath2 = sPath;
				// Only the exact string "true" marks the row; "TRUE" or an empty value leaves it
				// unmarked.
				if(sNew.compareTo("true")==0) {
					bAction=true;
					adapterListView.addItem(sTitle, sDateTime, sPicturePath, sPicturePath2, bAction, bFlags);
				} else {
					bAction=false;
					adapterListView.addItem(sTitle, sDateTime, sPicturePath, sPicturePath2, bAction, bFlags);
				}		
				// Added after the row for the same element, so the record keeps the same index as
				// its row.
				auxNotification = new Notification(sTicker, sTitle, sText, analyticAction, analyticLabel, sDateTime, sType, sUrlLink, sNew, sPicturePath, sPicturePath2);
				listNotifications.add(auxNotification);
			}
	
			listViewManagement(adapterListView);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The parameter hides the field of the same name, and the local listView is looked up again by
	 * id.
	 */
	void listViewManagement(ItemAdapterListView adapterListView) {
		final ListView listView = (ListView)findViewById(R.id.listView1);
		listView.setAdapter(adapterListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				((ItemAdapterListView)(listView.getAdapter())).setMarkItem(position, false);
				((ItemAdapterListView)(listView.getAdapter())).notifyDataSetChanged();				
				// Looks up the record at the tapped position, which matches because rows and
				// records were appended together.
				String sTitle = listNotifications.get(position).getsTitle();
				String sText = listNotifications.get(position).getsText();
				String sUrl = listNotifications.get(position).getsUrlLink();
				String sType = listNotifications.get(position).getsType();
				String sPicturePath2 = listNotifications.get(position).getsPicturePath2();
				String analyticAction = listNotifications.get(position).getAnalyticAction();
				String analyticLabel = listNotifications.get(position).getAnalyticLabel();

				eventAnalytics("Notifications", analyticAction, analyticLabel);
				int iType = -1;
				try { iType = Integer.parseInt(sType); } catch (NumberFormatException ex) { iType = -1; }
				// Types 37 to 40 and 46 leave a request in the application object ("premium" or
				// "store") and close this screen. For example, type "38" sets "premium".
				if(iType>=37 && iType<=40) {
					((MainApplication)getApplicationContext()).openActivity = "premium";
					finish();
				} else if(iType==46) {
					((MainApplication)getApplicationContext()).openActivity = "store";
					finish();
				} else {
					// For any other type, a non-empty URL opens the URL dialog; otherwise a
					// message dialog shows the title, text and the icon path chosen during
					// parsing.
					if(sUrl.length()>0)	{
						AppDialogs.urlDialog((Activity) contextActivity, sTitle, sUrl);
					} else {
						AppDialogs.msgDialog((Activity) contextActivity, sTitle, sText, sPicturePath2, 5500);
					}
				}		
			}
		});
	}
		
	/**
	 * Holds the strings parsed from one notification element, with picturePath already prefixed
	 * and picturePath2 set to the drawable path or null.
	 */
	class Notification {
		private String sTicker;
		private String sTitle;
		private String sText;
		private String analyticAction;
		private String analyticLabel;
		private String sDateTime;
		private String sType;
		private String sUrlLink;
		private String sNew;
		private String sPicturePath;
		private String sPicturePath2;
		
		/**
		 * Stores every argument as given, with no checks or conversion.
		 */
		public Notification (
			String sTicker,
			String sTitle,
			String sText,
			String analyticAction,
			String analyticLabel,
			String sDateTime,
			String sType,
			String sUrlLink,
			String sNew,
			String sPicturePath,
			String sPicturePath2			
		){
			this.sTicker = sTicker;
			this.sTitle = sTitle;
			this.sText = sText;
			this.analyticAction = analyticAction;
			this.analyticLabel = analyticLabel;
			this.sDateTime = sDateTime;
			this.sType = sType;
			this.sUrlLink = sUrlLink;
			this.sNew = sNew;
			this.sPicturePath = sPicturePath;
			this.sPicturePath2 = sPicturePath2;
		}
		
		public String getsTicker() {
			return sTicker;
		}
		public void setsTicker(String sTicker) {
			this.sTicker = sTicker;
		}
		public String getsTitle() {
			return sTitle;
		}
		public void setsTitle(String sTitle) {
			this.sTitle = sTitle;
		}
		public String getsText() {
			return sText;
		}
		public void setsText(String sText) {
			this.sText = sText;
		}
		public String getAnalyticAction() {
			return analyticAction;
		}
		public String getAnalyticLabel() {
			return analyticLabel;
		}
		public String getsDateTime() {
			return sDateTime;
		}
		public void setsDateTime(String sDateTime) {
			this.sDateTime = sDateTime;
		}
		public String getsUrlLink() {
			return sUrlLink;
		}
		public void setsUrlLink(String sUrlLink) {
			this.sUrlLink = sUrlLink;
		}
		public String getsNew() {
			return sNew;
		}
		public void setsNew(String sNew) {
			this.sNew = sNew;
		}
		public String getsType() {
			return sType;
		}
		public void setsType(String sType) {
			this.sType = sType;
		}
		public String getsPicturePath() {
			return sPicturePath;
		}
		public void setsPicturePath(String sPicturePath) {
			this.sPicturePath = sPicturePath;
		}
		public String getsPicturePath2() {
			return sPicturePath2;
		}
		public void setsPicturePath2(String sPicturePath2) {
			this.sPicturePath2 = sPicturePath2;
		}	
	}
}
