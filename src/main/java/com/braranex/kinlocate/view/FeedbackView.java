/*
 * Collects a name, email and comment and sends them to the server as feedback. onCreate pre-fills
 * the name and, when it looks usable, the email from the launching intent's extras. onclickSubmit
 * validates the fields, asks the user to confirm the email, and calls sendComment only on Yes.
 * sendComment has buildRequestSendComment serialize an XML request, encrypts and URL-encodes it
 * into a GET query, and closes the screen on success. btnback is disabled from confirmation until
 * the request fails, and the static contextActivity is the Activity that every dialog here is
 * shown on.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.util.EDUtil;
import com.braranex.kinlocate.util.XMLParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.Header;

public class FeedbackView extends AppBaseActivity {
	// Constants
	private static final String TAG = "kinlocate";
	// Vars
    String EGOUserName = "";
    /**
     * Filled from the intent extras in onCreate; the email pre-fills the form and the role only
     * feeds the analytics label in onclickSubmit.
     */
    String EGOUserEmail = "";
    String EGOUserRol = "";
    

	/**
	 * Static pointer to the live instance, used as the Activity for dialogs.
	 */
	private static Context contextActivity = null;

	/*
	 * Activity Methods
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterBaseActivityReceiver(); // BaseActivity
		// Checking identity first means a newer FeedbackView that replaced the pointer before this
		// one was destroyed keeps its reference.
		if (contextActivity == this) {
			contextActivity = null;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call in onDestroy.
		registerBaseActivityReceiver(); // BaseActivity
		setContentView(R.layout.feedback);

        contextActivity = this;

		// Get current user data
        Bundle b = getIntent().getExtras();
        // The extras bundle is read without a check, so the launching intent must carry it.
        EGOUserName = b.getString("com.braranex.kinlocate.name");
        EGOUserEmail = b.getString("com.braranex.kinlocate.email");
        EGOUserRol = b.getString("com.braranex.kinlocate.rol");
        
		boolean emailValidated = false;
		((TextView) findViewById(R.id.editTextName)).setText(EGOUserName);
		findViewById(R.id.btnback).setVisibility(View.VISIBLE);

		if (EGOUserEmail.length() > 4) {
			((TextView) findViewById(R.id.editTextEmail)).setText(EGOUserEmail);
			((TextView) findViewById(R.id.editComment)).requestFocus();
		}
		else
		{
			((TextView) findViewById(R.id.editTextEmail)).requestFocus();
		}

		if (emailValidated) {
			((TextView) findViewById(R.id.editTextEmail)).setEnabled(false);
		}

	}

	/*
	 * Control Methods
	 */
	// Send feedback to the server
	public void onclickSubmit(View v) {
        // Values are read at click time, so edits made after onCreate's pre-fill are what gets
        // sent.
        String name = ((TextView) findViewById(R.id.editTextName)).getText()
                .toString();
        String email = ((TextView) findViewById(R.id.editTextEmail)).getText()
                .toString();
        String comment = ((TextView) findViewById(R.id.editComment)).getText()
                .toString();

        Pattern pattern = Patterns.EMAIL_ADDRESS;

		if (!email.trim().equals("") && pattern.matcher(email).matches()) {
			if (comment.trim().equals("")) {
				AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.PleaseComment), 5500.0);
			} else {
                // The confirmation text embeds the entered email; the second button is Yes, and
                // choosing it arrives as bResult true.
                String message = getString(R.string.checkMailFeedback, email);
                AppDialogs.msgDialogWithButtons((Activity)contextActivity, null, message, getString(R.string.No), getString(R.string.Yes), null, new ItemCustomDialog.OnEventDialogListener() {
                    @Override
                    public void onData(boolean bResult) {
                        // The analytics event is recorded for either answer, before the Yes check.
                        eventAnalytics("OtherButtons", "SendQuestions", AppMethods.getRolLabelForAnalytics(EGOUserRol));
                        if (bResult == true) {
                            // btnback stays disabled while the request is pending; only
                            // sendComment's failure paths re-enable it, and on success the
                            // activity finishes instead.
                            findViewById(R.id.btnback).setEnabled(false);
                            sendComment(name, email, comment);
                        }
                    }
                });

			}
		} else {
			AppDialogs.msgDialog((Activity)contextActivity, null, getString(R.string.PleaseEmail), 5500.0);

		}

	}

	/*
	 * xml functions
	 */
	// XML Build the XML request to send comment to the server
	private String buildRequestSendComment(String name,
			String email, String comment) {
		String strXML = null;
		try {

			// XMLParser supplies the request document for the "sendFeedback" operation; its root
			// gets one data child carrying the three values as attributes, which the serializer
			// escapes.
			org.w3c.dom.Document doc = XMLParser.buildDocumentRequest(contextActivity, "sendFeedback");
			org.w3c.dom.Element root = doc.getDocumentElement();

			// Add Data node
			org.w3c.dom.Element nodedata = doc.createElement("data");
			nodedata.setAttribute("name", name);
			nodedata.setAttribute("email", email);
			nodedata.setAttribute("feedback", comment);

			root.appendChild(nodedata);

			// Save XML to String
			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			// Output is indented XML 1.0 with a UTF-8 declaration kept at the top.
			Properties outFormat = new Properties();
			outFormat.setProperty(OutputKeys.INDENT, "yes");
			outFormat.setProperty(OutputKeys.METHOD, "xml");
			outFormat.setProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
			outFormat.setProperty(OutputKeys.VERSION, "1.0");
			outFormat.setProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperties(outFormat);
			// Only the root element is serialized, into an in-memory buffer.
			DOMSource domSource = new DOMSource(doc.getDocumentElement());
			OutputStream output = new ByteArrayOutputStream();

			StreamResult result = new StreamResult(output);
			transformer.transform(domSource, result);
			strXML = output.toString();
		} catch (TransformerException ex) {
			// Request not built, null is returned
		}
		// Null is returned when serialization throws TransformerException.
		return strXML;
	}

	
	// Send the encrypted feedback request to the server
	private void sendComment(String name,String email, String comment) {
		    AsyncHttpClient client = new AsyncHttpClient();
			final EDUtil ed = new EDUtil();
			final String keyPrefix = "SECRET_KEY_PART_1";

			try {

				String xmlString= buildRequestSendComment(name, email, comment);
				// A null request skips the network call entirely.
				if (xmlString != null) {

					// The encryption key is assembled from several parts
					String t = URLEncoder.encode(
							ed.encrypt(xmlString, (keyPrefix + "SECRET_KEY_PART_2" + XMLParser.cc)),
							"UTF-8");
					// The key is keyPrefix, a second literal and XMLParser.cc joined in that
					// order; the ciphertext is URL-encoded as UTF-8 and sent as the single query
					// parameter t.
					String URL = "https://api.familytracker.example/KLRequests.aspx?t=" + t;
					    client.get(URL, new AsyncHttpResponseHandler() {
					        @Override
					        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						    	// Any success status thanks the user and closes the screen; the
						    	// response body is not inspected.
						    	Toast.makeText(getApplicationContext(), getString(R.string.Thanks),	Toast.LENGTH_LONG).show();
					            finish();
					        }

					        @Override
					        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                                // On failure the user sees the no-network toast and can use
                                // btnback again.
                                showNotNetToast();
					        	findViewById(R.id.btnback).setEnabled(true);
					        }
					    });
					
				}
			} catch (Exception e) {
				// Only exceptions raised while building, encrypting or encoding land here; the
				// HTTP callbacks run later, outside this try.
				Log.e(TAG,
						"addInvitation - Error creating http request:"
								+ e.getMessage());
				findViewById(R.id.btnback).setEnabled(true);
			}
		
	}
	/*
	 * Utils Methods
	 */
	public void hideKeyboard(View v) {
		// Hides the soft keyboard using the window token of each of the three input fields in
		// turn.
		InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				((TextView) findViewById(R.id.editTextName)).getWindowToken(),
				0);
		imm.hideSoftInputFromWindow(
				((TextView) findViewById(R.id.editTextEmail)).getWindowToken(),
				0);
		imm.hideSoftInputFromWindow(
				((TextView) findViewById(R.id.editComment)).getWindowToken(), 0);
	}

}
