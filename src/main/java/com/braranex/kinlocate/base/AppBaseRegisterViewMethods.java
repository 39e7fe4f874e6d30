/*
 * Start-info request for registration screens, with a waitToFinishProgress flag that can keep the
 * wait dialog up until navigation. Its fields hide the same-named ones in AppBaseActivity, and its
 * one- and two-argument forms override the base versions and route into the three-argument form.
 * The reply is stored in MainApplication.startData, and the "response" attribute of the first
 * kinlocate element selects ParentView, KidView, JoinView or a restart. For the parent and kid
 * branches, the email to validate comes from the XML rather than a text field.
 * launchRegisterRolView moves to the role screen and finishes this one.
 */
package com.braranex.kinlocate.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.JoinView;
import com.braranex.kinlocate.view.KidView;
import com.braranex.kinlocate.view.ParentView;
import com.braranex.kinlocate.view.RegisterRolView;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AppBaseRegisterViewMethods extends AppBaseActivity
{
	
	String lastXML;
	ProgressDialog progressDialog;
	AppServerMethods serverMethods = null;
	Context contextActivity = null;
	
	protected void appBaseGetStartInfo()
	{
		this.appBaseGetStartInfo(false);
	}
	
	protected void appBaseGetStartInfo(final boolean ShowProgress)
	{
		this.appBaseGetStartInfo(ShowProgress, false);
	}
	
	/**
	 * On every path the dialog is eventually dismissed when ShowProgress is true, whether the
	 * reply succeeds, fails, is unknown or cannot be parsed.
	 */
	protected void appBaseGetStartInfo(final boolean ShowProgress, final boolean waitToFinishProgress)
	{
		contextActivity = this;
		
		if ( ShowProgress )
		{
			if ( progressDialog == null || !progressDialog.isShowing() )
				progressDialog = new ProgressDialog(contextActivity);
			if( progressDialog != null )
			{
				if ( !progressDialog.isShowing() )
				{
					progressDialog.setMessage(contextActivity.getString(R.string.Wait));
					progressDialog.show();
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
				// With waitToFinishProgress false the dialog closes at once; with true it stays
				// until a branch below closes it, just before the next screen starts or once a
				// failure is known.
				if ( !waitToFinishProgress )
				{
					if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
					{
						progressDialog.dismiss();
					}
				}
				
				// A finishing activity only closes its dialog and skips parsing.
				if ( isFinishing() )
				{
					if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
					{
						progressDialog.dismiss();
					}
				}
				else
				{
					if (bResult)
					{
						try
						{
							lastXML = sResponse;
						
							MainApplication.startData.setValuesFromXML(lastXML);
						
							XMLParser parser = new XMLParser();
							Document doc = parser.getDomElement(lastXML);
							NodeList nl = doc.getElementsByTagName("kinlocate");
							
							String responseAtt = "";
				            if ( nl.getLength() > 0 )
				            {
				            	responseAtt = ((Element)nl.item(0)).getAttribute("response");
				            }
		                    
			            	if ( responseAtt.equals( "parentview") )
			            	{
			            		Intent intent = new Intent(AppBaseRegisterViewMethods.this, ParentView.class);
			            		// The dialog is closed before this activity finishes a few lines
			            		// later.
			            		if ( ShowProgress && progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
			            		Bundle b = new Bundle();
			            		b.putString("com.braranex.kinlocate.xml", lastXML);
			                    intent.putExtras(b);
			                    
			            		startActivity(intent);
			            		
								
								Element e = (Element)nl.item(0);

					            // Reads the email value from the first kinlocate element, so this
					            // path needs no email field in the layout.
					            String email = parser.getValue(e, "email");
					            
			            		
			            		finish();
								AppServerMethods appServer = new AppServerMethods();
								// Fire-and-forget validation; its reply is ignored.
								appServer.validateEmail(AppBaseRegisterViewMethods.this, email, new AppServerMethods.OnFinishListener()
								{
									@Override
									public void onData(boolean bResult, String sResponse)
									{
									}
								});
			            		
			            	}
			            	else if ( responseAtt.equals ("kidview") )
		                    {
			            		Intent intent = new Intent(AppBaseRegisterViewMethods.this, KidView.class);
			            		if ( ShowProgress && progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
			            		Bundle b = new Bundle();
			            		b.putString("com.braranex.kinlocate.xml", lastXML);
			                    intent.putExtras(b);
			                    
			            		startActivity(intent);
			            		finish();
								
								AppServerMethods appServer = new AppServerMethods();
								Element e = (Element)nl.item(0);

					            String email = parser.getValue(e, "email");
								appServer.validateEmail(AppBaseRegisterViewMethods.this, email, new AppServerMethods.OnFinishListener()
								{
									@Override
									public void onData(boolean bResult, String sResponse)
									{
									}
								});
		                    }
			            	else if ( responseAtt.equals( "registerview")  )
			            	{
			            		// Restarts this screen with its own launch intent after closing
			            		// the dialog.
			            		Intent intent = getIntent();
			            		if ( ShowProgress && progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
			            		finish();
			            		startActivity(intent);
			            	}
		                    else if ( responseAtt.equals("joinview") )
		                    {
			            		Intent intent = new Intent(AppBaseRegisterViewMethods.this, JoinView.class);
			            		if ( ShowProgress && progressDialog != null && progressDialog.isShowing() ) progressDialog.dismiss();
			            		Bundle b = new Bundle();
			            		b.putString("com.braranex.kinlocate.xml", lastXML);
			                    intent.putExtras(b);
			                    
			            		startActivity(intent);
			            		finish();
		            		
			            	}
			            	else
			            	{
								// An unknown or empty response attribute only closes the dialog
								// and leaves this screen in place.
								if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
								{
									progressDialog.dismiss();
								}
								
			            	}
						}
						catch (Exception error)
						{
							Log.e( "kinlocate", "Error decoding response:" + error.getMessage() );
							// Closes the dialog so it does not remain after a failed parse.
							if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
							{
								progressDialog.dismiss();
							}
						}
					}
					else
					{
						// A failed request closes the dialog and stays on this screen.
						if ( ShowProgress && progressDialog != null && progressDialog.isShowing() )
						{
							progressDialog.dismiss();
						}
		                 
					}
				}
			}
		});
	}
	/**
	 * Opens RegisterRolView and finishes this activity so back does not return here.
	 */
	protected void launchRegisterRolView()
	{
		Intent intent = new Intent(this, RegisterRolView.class);
		startActivity(intent);
		finish();
	}
	
	
	

}
