/*
 * Base for the app's activities: it tracks whether the activity is resumed, sends a screen-view
 * hit on start when a name is set, forwards the BaseViewInterface calls to AppMethods, and lets
 * any component close activities by broadcast. appBaseGetStartInfo asks the server for start data
 * through AppServerMethods and stores it in MainApplication.startData. It then reads the
 * "response" attribute of the first kinlocate element to open ParentView, KidView or JoinView, or
 * to restart the current activity. registerBaseActivityReceiver must run before
 * unRegisterBaseActivityReceiver, because unregistering a receiver that was never registered
 * throws.
 */
package com.braranex.kinlocate.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.JoinView;
import com.braranex.kinlocate.view.KidView;
import com.braranex.kinlocate.view.ParentView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class AppBaseActivity  extends Activity implements BaseViewInterface
{
	public static final String FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION = "com.braranex.kinlocate.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION";
	public static final String RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION  = "com.braranex.kinlocate.RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION";
	/**
	 * One filter is shared by every instance; it starts with the finish-all and reload actions,
	 * and each call to registerBaseActivityReceiver adds the caller's simple class name to it.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	
	/**
	 * True only between onResume and onPause; isActivityRunning reads it.
	 */
	private boolean actvityRunning = false;
	private static IntentFilter createIntentFilter() 
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		filter.addAction(RELOAD_ALL_ACTIVITIES_ACTIVITY_ACTION);
		
		return filter;
	}
	
	/**
	 * Extras for the after-invite screen; while it is null, showAfterInvite does nothing.
	 */
	protected Bundle afterInviteBundle = null;
	
	/**
	 * Screen name for the analytics hit in onStart; it must be set before onStart runs, for
	 * example in onCreate, or no hit is sent.
	 */
	protected String activityNameForAnalytics = null;
	
	/**
	 * Registering the simple class name as an action lets a broadcast whose action is, for
	 * example, "KidView" close a matching activity; the receiver decides this by comparing against
	 * the class of the context it is handed.
	 */
	protected void registerBaseActivityReceiver() 
	{
		String name = getClass().getSimpleName();
		INTENT_FILTER.addAction(name);
		registerReceiver(baseActivityReceiver, INTENT_FILTER);
	}

	protected void unRegisterBaseActivityReceiver() 
	{
		unregisterReceiver(baseActivityReceiver);
	}

	/**
	 * One receiver per instance; the same object must reach both registerReceiver and
	 * unregisterReceiver.
	 */
	private BaseActivityReceiver baseActivityReceiver = new BaseActivityReceiver();

	/**
	 * Every activity whose receiver is registered gets this action and calls finish on itself.
	 */
	protected void closeAllActivities() {
		Intent intent = new Intent(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION);
		sendBroadcast(intent);
	}

	@Override
	public void onStart() 
	{
	   super.onStart();
	   if ( this.activityNameForAnalytics != null )
	   {
			Tracker t = ((MainApplication) getApplication()).getTracker(MainApplication.TrackerName.APP_TRACKER);
			t.setScreenName(activityNameForAnalytics);
			t.send(new HitBuilders.AppViewBuilder().build());	       
	   }
	}
	
	@Override
	public void onStop() 
	{
	   super.onStop();
	}
	
	@Override
	protected void onPause() 
	{
		super.onPause();
		// Hides the no-network toast so it does not stay on screen after this activity leaves the
		// foreground.
		hideNotNetToast();
		actvityRunning  =false;
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
		actvityRunning  = true;
	}
	
	public boolean isActivityRunning()
	{
		return actvityRunning;
	}
	
	
	@Override
	public void refreshAction(boolean bAction)
	{
		AppMethods.refreshAction(this, bAction);
	}

	@Override
	public void drawNotifications(String sNotifications)
	{
		AppMethods.drawNotifications(this, sNotifications);
	}
	
	@Override
	public void showNotNetToast()
	{
		AppMethods.showNotNetToast(this);
	}
	
	@Override
	public void hideNotNetToast()
	{
		AppMethods.staticHideNotNetToast();
	}
	
	
	
	public void showAfterInvite()
	{
		if ( afterInviteBundle != null )
		{
			AppMethods.launchAfterInviteActivity(this, afterInviteBundle);
		}
	}
	
	@Override
	public void unbindDrawables() 
	{
		AppMethods.unbindDrawables(this);
	}
	
	@Override
	public void eventAnalytics(String category, String action, String label)
	{
		AppMethods.eventAnalytics(this, category, action, label);
	}
	
	/**
	 * State for appBaseGetStartInfo: the last server reply, its wait dialog, the request object
	 * and the context used inside the callback.
	 */
	String lastXML;
	ProgressDialog progressDialog;
	AppServerMethods serverMethods = null;
	Context contextActivity = null;
	
	protected void appBaseGetStartInfo()
	{
		this.appBaseGetStartInfo(false);
	}
	
	/**
	 * When ShowProgress is true and a dialog is already showing, the method returns before sending
	 * anything, so repeated calls while waiting produce only one request.
	 */
	protected void appBaseGetStartInfo(final boolean ShowProgress)
	{
		contextActivity = this;
		
		if ( ShowProgress )
		{
			// A new dialog is built only when none is showing, so the null check below always
			// passes after this step.
			if ( progressDialog == null || !progressDialog.isShowing() )
				progressDialog = new ProgressDialog(contextActivity);
			if( progressDialog != null )
			{
				if ( !progressDialog.isShowing() )
				{
					progressDialog.setMessage(contextActivity.getString(R.string.Wait));
					progressDialog.show();
					// Back can cancel the dialog, but a touch outside it cannot.
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.setCancelable(true);
				}
				else
					return;
			}
		}
		
		serverMethods = new AppServerMethods();
		serverMethods.setStart(contextActivity, new AppServerMethods.OnFinishListener()
		{
			@Override
			public void onData(boolean bResult, String sResponse)
			{
				// The dialog is closed on every reply, success or failure, before the activity
				// state is checked.
				if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
				{
					progressDialog.dismiss();
				}
				// A reply that arrives after finish() or with bResult false only closes the
				// dialog.
				if ( !isFinishing() && bResult)
				{
					try
					{
						lastXML = sResponse;
					
						// The parsed start data is stored globally before any navigation, so the
						// next screen can read it.
						MainApplication.startData.setValuesFromXML(lastXML);
					
						XMLParser parser = new XMLParser();
						Document doc = parser.getDomElement(lastXML);
						NodeList nl = doc.getElementsByTagName("kinlocate");
						
						// Stays empty when there is no kinlocate element; it then matches no
						// branch and this activity stays open.
						String responseAtt = "";
			            if ( nl.getLength() > 0 )
			            {
			            	responseAtt = ((Element)nl.item(0)).getAttribute("response");
			            }
	                    
		            	// The current layout must contain editTextEmail; otherwise the lookup
		            	// yields null, and the exception reaches the catch below after navigation
		            	// has already started. The reply to the validation request is ignored.
		            	if ( responseAtt.equals( "parentview") )
		            	{
		            		Intent intent = new Intent(AppBaseActivity.this, ParentView.class);
		            		Bundle b = new Bundle();
		            		b.putString("com.braranex.kinlocate.xml", lastXML);
		                    intent.putExtras(b);
		                    
		            		startActivity(intent);
		            		finish();
							
							AppServerMethods appServer = new AppServerMethods();
							final String email = ((EditText)findViewById(R.id.editTextEmail)).getText().toString();
							appServer.validateEmail(AppBaseActivity.this, email, new AppServerMethods.OnFinishListener()
							{
								@Override
								public void onData(boolean bResult, String sResponse)
								{
								}
							});
		            		
		            	}
	                    else if ( responseAtt.equals ("kidview") )
	                    {
		            		// Same as the parentview branch but opens KidView, again validating
		            		// the email typed into editTextEmail.
		            		Intent intent = new Intent(AppBaseActivity.this, KidView.class);
		            		Bundle b = new Bundle();
		            		b.putString("com.braranex.kinlocate.xml", lastXML);
		                    intent.putExtras(b);
		                    
		            		startActivity(intent);
		            		finish();
							
							AppServerMethods appServer = new AppServerMethods();
							final String email = ((EditText)findViewById(R.id.editTextEmail)).getText().toString();
							appServer.validateEmail(AppBaseActivity.this, email, new AppServerMethods.OnFinishListener()
							{
								@Override
								public void onData(boolean bResult, String sResponse)
								{
								}
							});
	                    }
		            	else if ( responseAtt.equals( "registerview")  )
		            	{
		            		// Restarts this screen by finishing it and then starting its own
		            		// launch intent again.
		            		Intent intent = getIntent();
		            		finish();
		            		startActivity(intent);
		            	}
	                    else if ( responseAtt.equals("joinview") )
	                    {
		            		// Opens JoinView with the full XML and finishes, without any email
		            		// validation.
		            		Intent intent = new Intent(AppBaseActivity.this, JoinView.class);
		            		Bundle b = new Bundle();
		            		b.putString("com.braranex.kinlocate.xml", lastXML);
		                    intent.putExtras(b);
		                    
		            		startActivity(intent);
		            		finish();
	
		            	}
					}
					catch (Exception error)
					{
						// Parse or navigation errors are only logged; no screen change follows.
						Log.e( "kinlocate", "Error decoding response:" + error.getMessage() );
					}
				}
			}
		});
	}
	
	/**
	 * Being an inner class, its finish() calls act on the enclosing activity.
	 */
	public class BaseActivityReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String name = context.getClass().getSimpleName();
			// Finish-all always closes the activity; any other action closes it only when it
			// equals the simple class name of the context passed in.
			if (intent.getAction().equals(FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION)) 
			{
				finish();
			}
			else if ( intent.getAction().equals(name) )
			{
				finish();
			}
		}
	}
	
	
}
