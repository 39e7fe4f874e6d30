/*
 * Drives the sign-up flow of this screen from name and email entry to the hand-off to the family
 * screens. The user fills a chalkboard with name, email and a terms checkbox; a successful
 * setNameEmail request leads to getMsisdn, and an empty phone result lowers a second board where a
 * country code and number are entered and sent with setMsisdn. If the response names both a
 * referrer and a role, JoinView is opened; otherwise four family faces drop down and a confirmed
 * role is sent with setRol. After an "ok", setStart's response attribute picks ParentView, KidView
 * or JoinView, or restarts this screen. Server results are kept in shared fields (lastXML,
 * MSISDNregistered, the referred and invited values), and every callback checks isFinishing before
 * it touches views.
 */
package com.braranex.kinlocate.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.AppBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppDialogs.OnDialogCountryListener;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.common.AppServerMethods.OnFinishListener;
import com.braranex.kinlocate.item.ItemCountries;
import com.braranex.kinlocate.item.ItemCountries.Country;
import com.braranex.kinlocate.item.ItemCustomDialog.OnEventDialogListener;
import com.braranex.kinlocate.util.Tools;
import com.braranex.kinlocate.util.XMLParser;

import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Deprecated platform APIs such as PreferenceManager and Resources.getDrawable(int) are used
 * below, so their warnings are suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class RegisterView extends AppBaseActivity {

	private static final String TAG = "kinlocate";

	Context contextActivity;

	/**
	 * Dialing prefix set by editCountryCode, or by the raw mcc fallback in editBoardPhoneNumber;
	 * it stays 0 if country setup throws. It is shown with a "+" in the confirm dialog and
	 * prepended without one when the number is sent.
	 */
	int finalCountryCode;

	/**
	 * Holds the "response" attribute of the last getMsisdn or setMsisdn reply; an empty value
	 * means no number is known and leads to the manual phone prompt. It starts as "" so equals()
	 * checks never meet null.
	 */
	String MSISDNregistered = "";
	/**
	 * When both referredName and referredRol are non-empty, askJoinFamilyOrSelectRole opens
	 * JoinView instead of the role picker.
	 */
	String referredName = "";
	String referredRol = "";
	/**
	 * The invited values and referredIMEI are copied from the same kinlocate element attributes as
	 * the referred fields.
	 */
	String invitedName = "";
	String invitedRol = "";
	String invitedPhoneNumber = "";
	String referredIMEI = "";

	/**
	 * Latest server XML: it first comes from the launching intent, is replaced by each parsed
	 * response, and is forwarded to JoinView, ParentView and KidView.
	 */
	String lastXML;

	/**
	 * Created each time the first face animation starts in showFamilyRole; it is cancelled when
	 * that animation ends and in onPause.
	 */
	Timer timer;

	final Handler mHandler = new Handler();
	/**
	 * Each of setRol, checkHasMSISDN, setManuallyMSISDN and getStartInfo replaces this with a
	 * fresh instance, so onDestroy cancels only the request of the most recent one.
	 */
	AppServerMethods serverMethods = new AppServerMethods();
	
	ItemCountries itemCountries = null;
	EditText editTextPhone = null;
	Boolean mFormatting = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablelayout);

		registerBaseActivityReceiver();

		contextActivity = this;

		// get additional info, if any
		Bundle extras = getIntent().getExtras();
		// The XML handed over by the launching activity under this key becomes the first lastXML,
		// which may later be passed to JoinView.
		lastXML = extras.getString("com.braranex.kinlocate.xml");

		// Resets "locationStatus" to 0 in the default preferences; commit() writes synchronously,
		// before the board is shown.
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("locationStatus", 0);
		editor.commit();

		// The screen always opens on the name and email board, with its chalkboard animating down.
		showControlsRegisterUser();

	}

	public void onPause() {
		super.onPause();

		// Stops the delayed face refresh scheduled by showFamilyRole so it cannot fire while the
		// screen is paused; any exception from cancel is swallowed.
		try {
			if (timer != null) {
				timer.cancel();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// cancel pending request, if any
		if (serverMethods != null) {
			// Asks the current helper to cancel its outstanding request; helpers created locally,
			// such as the validateEmail ones in getStartInfo, are not reached here.
			serverMethods.cancelRequest(contextActivity);
		}

		unRegisterBaseActivityReceiver();

		unbindDrawables();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		// Code 76 is the JoinView request from askJoinFamilyOrSelectRole: OK moves on to TableView
		// and closes this screen, while a cancel falls back to the role picker.
		if (requestCode == 76) {
			if (resultCode == RESULT_OK) {
				// finish view
				Intent tableView = new Intent(RegisterView.this, TableView.class);
				startActivity(tableView);
				finish();
			} else if (resultCode == RESULT_CANCELED) {
				showFamilyRole();
			}
		}
		
		// Code 82 comes from the terms link set up in showControlsRegisterUser; any result, cancel
		// included, ticks the acceptance checkbox. The two codes are tested separately, not with
		// else-if.
		if (requestCode == 82) {
			// checkbox Terms & Conditions
			CheckBox checkboxAccept = (CheckBox) findViewById(R.id.checkBoxAccept);
			checkboxAccept.setChecked(true);
		}
		
	}

	/**
	 * Called once a phone number is known; if either referred field is empty (absent attributes
	 * read as ""), the user picks a role, otherwise they are sent to join the referring family.
	 */
	private void askJoinFamilyOrSelectRole() {
		// we need to review if we have information regarding this device
		// and go to the join family view or select your roler view
		
		if (referredName.equals("") || referredRol.equals("")) {
			showFamilyRole();
		} else {
			// JoinView gets the latest XML, a type_view of 4 and the email still typed on the
			// first board, and is started with code 76 so onActivityResult handles its outcome.
			Intent joinFamilyView = new Intent(RegisterView.this, JoinView.class);
			Bundle b = new Bundle();
			b.putString("com.braranex.kinlocate.xml", lastXML);
			b.putInt("com.braranex.kinlocate.type_view", 4);
			EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
			final String email = editTextEmail.getText().toString();
			b.putString("com.braranex.kinlocate.email", email); 
			joinFamilyView.putExtras(b);
			startActivityForResult(joinFamilyView, 76);
		}
		
	}
	
	/**
	 * Runs after checkHasMSISDN has parsed a reply: it hides the spinner, then an empty
	 * MSISDNregistered opens the phone board and anything else goes on to the join or role step.
	 */
	private void updateResultsInUi() {
		// Handle a successful operation
		// show messages
		View progress = findViewById(R.id.progressBarSmall);
		progress.setVisibility(View.INVISIBLE);
		View loading = findViewById(R.id.loadingText);
		loading.setVisibility(View.INVISIBLE);

		if (MSISDNregistered.equals("")) {
			// no msisdn
			promptMSISDNManually();
		} else {
			askJoinFamilyOrSelectRole();
		}
	}

	private void promptMSISDNManually() {
		promptMSISDNManually(null);
	}

	/**
	 * Order matters: editBoardPhoneNumber creates itemCountries and sets the prefix before the
	 * board drops, and the flag and country listeners attached last open a picker that reads that
	 * same itemCountries.
	 */
	private void promptMSISDNManually(final String phoneNumber) {

		// Show a manual phone number entry
		editBoardPhoneNumber();
		downBoardPhoneNumber();
		managementEventPhoneNumber();
	}

	/**
	 * Maps the role key to its localized label, with every key other than father, mother and son
	 * shown as the daughter label. The raw key, not the label, is passed on to setRol, and only
	 * when the dialog listener reports true.
	 */
	private void askRol(String rol) {
		final String rolSelected = rol;

		// All set, rol and name ok, set Rol
		String rolName;
		if (rolSelected.equals("father")) {
			rolName = getString(R.string.RolFather);
		} else if (rolSelected.equals("mother")){
			rolName = getString(R.string.RolMother);
		} else if (rolSelected.equals("son")){
			rolName = getString(R.string.RolSon);
		} else {
			rolName = getString(R.string.RolDaughter);
		}
		
		// Buttons are No then Yes, and nothing happens when the listener reports false, so the
		// faces stay down for another choice.
		AppDialogs.msgDialogWithButtons(
				(Activity) contextActivity,
				getString(R.string.ConfirmRolTitle),
				getString(R.string.SetFamilyRol) + " " + rolName + "?",
				getString(R.string.No), getString(R.string.Yes), null,
				new OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) {
						if (bResult){
							setRol(rolSelected);
						}						
					}
				});		
		
	}
	
	/**
	 * Records the tutorial analytics event and opens TutorialView without finishing, so the user
	 * comes back to this screen afterwards.
	 */
	public void onclickTakeTour(View view) {
		
		eventAnalytics("OtherButtons", "Tutorial", "register");
		
		Intent tutorialView = new Intent(RegisterView.this,
				TutorialView.class);
		
		startActivity(tutorialView);		
	}

	/**
	 * Each role handler passes a fixed key ("father", "mother", "son", "daughter") that askRol
	 * labels and setRol sends to the server.
	 */
	public void onclickRolFather(View view) {
		askRol("father");
	}

	public void onclickRolMother(View view) {
		askRol("mother");
	}

	public void onclickRolSon(View view) {
		askRol("son");
	}

	public void onclickRolDaughter(View view) {
		askRol("daughter");
	}

	/**
	 * Checks run in order name, email, terms, and only the first failure shows its dialog; when
	 * all pass, registerUser sends the name and email.
	 */
	public void onclickRegister(View view) {
		
		// event Analytics
		eventAnalytics("Register", "AddInfo", "PhoneNumber");

		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		String name = editTextName.getText().toString();
		
		EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		String email = editTextEmail.getText().toString();
		
		if (email == null){
			email = "";
		}
		
		// A whitespace-only email becomes "", so the next check reports it as missing rather than
		// as malformed.
		if (email.trim().equals(""))
		{
			email = "";
		}
		
		CheckBox checkboxAccept = (CheckBox) findViewById(R.id.checkBoxAccept);

		if (name.trim().equals("")) {
			AppDialogs.msgDialog(this, getString(R.string.ValidateNameTitle),
					getString(R.string.PleaseName),
					5500.0);
		} else if (email.trim().equals("") || !android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			AppDialogs.msgDialog(this, getString(R.string.ValidateEmailTitle),
					getString(R.string.PleaseEmail),
					5500.0);
		} else if (!checkboxAccept.isChecked()) {
			AppDialogs.msgDialog(this,
					getString(R.string.ValidateTermsTitle),
					getString(R.string.PleaseTaC),
					5500.0);
		} else {
			// Needs to create an user
			registerUser(name, email);
		}
			
	}

	public void onclickRegisterPhone(View view) {

		// event Analytics
		eventAnalytics("Register", "AddInfo", "PhoneNumber");

		final EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		final String phoneNumber = editTextPhone.getText().toString();

		// Any input of four characters or fewer is refused: "1234" shows the needPhoneNumber
		// dialog, while "12345" goes on to confirmation.
		if (phoneNumber.length() <= 4) {
			AppDialogs.msgDialog((Activity) contextActivity,
					getString(R.string.ConfirmPhoneTitle),
					getString(R.string.needPhoneNumber),
					5500.0);
		} else {
			// Shows the number as the user will read it, e.g. prefix 34 and "600111222" give "+34
			// 600111222".
			final String msgPhoneNumber = contextActivity.getString(R.string.confirmPhone) + " +" + Integer.toString(finalCountryCode) + " " + phoneNumber;
			
			// Buttons are Edit then Confirm; nothing is sent unless the listener reports true, so
			// Edit leaves the board down for changes.
			AppDialogs.msgDialogWithButtons((Activity) contextActivity,
					getString(R.string.ConfirmPhoneTitle),
					msgPhoneNumber, getString(R.string.Edit),
					getString(R.string.Confirm), null,
					new OnEventDialogListener() {
						@Override
						public void onData(boolean bResult) {
							if (bResult) {
								// hide the keyboard, if any shown
								final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(
										editTextPhone.getWindowToken(), 0);

								// Register Phone
								final String finalPhoneNumber = Integer.toString(finalCountryCode) + phoneNumber;
								setManuallyMSISDN(finalPhoneNumber);

								// The board is raised at once while the request runs;
								// setManuallyMSISDN lowers it again if the request fails, so the
								// user can retry.
								upBoardPhoneNumber()
										.setAnimationListener(
												new AnimationListener() {
													@Override
													public void onAnimationStart(
															Animation animation) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationEnd(
															Animation animation) {
													}
												});

							}
						}
					});
		}
	}

	/**
	 * Shows the spinner, sends the name and email, and raises the first board at once without
	 * waiting for the reply.
	 */
	protected void registerUser(String name, String email) {

		if (serverMethods == null) {
			serverMethods = new AppServerMethods();
		}

		showLoadingControls(true);

		OnFinishListener finishListener = new AppServerMethods.OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				// The reply can arrive after the screen has started finishing, so view work is
				// skipped in that case.
				if (!isFinishing()) {
					showLoadingControls(false);

					if (bResult) {
						boolean bResponse = AppServerMethods.checkResponse(
								sResponse, "registerUser - setNameEmail", false);
						if (bResponse) {
							Log.d(TAG,
									"TableView - registerUser - register name succes");
							// Clears the phone and referral values so that only the getMsisdn
							// reply requested next decides the following step.
							MSISDNregistered = "";
							referredName = "";
							referredRol = "";
							checkHasMSISDN(); // hasMsisdn or not
						}
					} else {
						// request failed, show the register controls again
						showControlsRegisterUser();
					}
				}
			}
		};
		// setNameEmail takes its listener from the helper, so the listener has to be set before
		// the call.
		serverMethods.setFinishListener(finishListener);
		serverMethods.setNameEmail(contextActivity, null, name, email, true, false, null);

		upChalkboard().setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

	}

	/**
	 * Passing true shows the loading text and small progress bar; false makes both INVISIBLE, so
	 * they keep their layout space.
	 */
	private void showLoadingControls(boolean bAction) {
		/*
		 * Show or hide controls, depending on request proccess
		 */
		View loading;
		View progress;

		if (bAction) {
			loading = findViewById(R.id.loadingText);
			loading.setVisibility(View.VISIBLE);
			progress = findViewById(R.id.progressBarSmall);
			progress.setVisibility(View.VISIBLE);
		} else {
			loading = findViewById(R.id.loadingText);
			loading.setVisibility(View.INVISIBLE);
			progress = findViewById(R.id.progressBarSmall);
			progress.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Makes the name board inert (buttons not clickable, terms link hidden, fields unfocusable)
	 * before the upboard animation, and returns the Animation so the caller can attach a listener.
	 */
	private Animation upChalkboard() {
		/*
		 * Chalkboard up register user name
		 */
		
		findViewById(R.id.btnregister).setClickable(false);
		findViewById(R.id.btntour).setClickable(false);
		
		findViewById(R.id.tandc).setVisibility(View.INVISIBLE);
		findViewById(R.id.tandc).setClickable(false);
		
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		editTextName.setFocusable(false);
		
		EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextEmail.setFocusable(false);
		
		Animation moveUpBoard = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.upboard);
		findViewById(R.id.chalkboard).startAnimation(moveUpBoard);

		return moveUpBoard;
	}

	/**
	 * Used at start-up and after a failed request: it restores visibility and clickability,
	 * re-attaches the terms link and drops the board. setFocusableInTouchMode(true) also makes the
	 * fields focusable again, which undoes upChalkboard's setFocusable(false).
	 */
	private void showControlsRegisterUser() {
		/*
		 * Show Controls: table, name, button . . .
		 */
		// show user fields
		findViewById(R.id.bcktable).setVisibility(View.VISIBLE);
		findViewById(R.id.tableimg).setVisibility(View.VISIBLE);
		findViewById(R.id.chairsimg).setVisibility(View.VISIBLE);
		findViewById(R.id.tandc).setVisibility(View.VISIBLE);
		findViewById(R.id.editTextName).setVisibility(View.VISIBLE);
		findViewById(R.id.editTextEmail).setVisibility(View.VISIBLE);		
		findViewById(R.id.btnregister).setVisibility(View.VISIBLE);
		findViewById(R.id.btntour).setVisibility(View.VISIBLE);
		
		// reactivate name and email
		findViewById(R.id.btnregister).setClickable(true);
		findViewById(R.id.btntour).setClickable(true);
		EditText editTextName = (EditText) findViewById(R.id.editTextName);
		editTextName.setFocusableInTouchMode(true);
		EditText editTextEmail = (EditText) findViewById(R.id.editTextEmail);
		editTextEmail.setFocusableInTouchMode(true);
		
		View checkboxTermsAndConditions = findViewById(R.id.tandc);
		checkboxTermsAndConditions.setVisibility(View.VISIBLE);
		TextView tandc = (TextView) checkboxTermsAndConditions;
		tandc.setEnabled(true);
		// Opens the terms screen with code 82; onActivityResult ticks the checkbox when it
		// returns.
		tandc.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent(RegisterView.this, TermsAndConditionsView.class);
						startActivityForResult(intent, 82);
					}
				});
		findViewById(R.id.btnregister).setClickable(true);
		
		Animation moveUpBoard = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.downboard);
		findViewById(R.id.chalkboard).startAnimation(moveUpBoard);
	}

	/**
	 * Called at the start of setRol so the faces leave while the role request runs; showFamilyRole
	 * brings them back if it fails.
	 */
	private void hideFamilyRol() {
		/*
		 * Move family faces up
		 */
		findViewById(R.id.msgselectrole).setVisibility(View.INVISIBLE);
		
		Animation move = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface1up);
		Animation move2 = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface2up);
		Animation move3 = AnimationUtils
				.loadAnimation(getBaseContext(), R.anim.moveface3up);
		Animation move4 = AnimationUtils
				.loadAnimation(getBaseContext(), R.anim.moveface4up);

		findViewById(R.id.tableface1).startAnimation(move);
		findViewById(R.id.tableface2).startAnimation(move2);
		findViewById(R.id.tableface3).startAnimation(move3);
		findViewById(R.id.tableface4).startAnimation(move4);

	}

	/**
	 * Hides the register widgets with GONE, so they take no layout space, shows the select-role
	 * prompt and all four faces with their frames and labels, then plays the four drop animations.
	 */
	private void showFamilyRole() {
		/*
		 * Move family faces down
		 */
		findViewById(R.id.tandc).setVisibility(View.GONE);
		findViewById(R.id.editTextName).setVisibility(View.GONE);
		findViewById(R.id.editTextEmail).setVisibility(View.GONE);		
		findViewById(R.id.btnregister).setVisibility(View.GONE);
		findViewById(R.id.btntour).setVisibility(View.GONE);
		
		findViewById(R.id.msgselectrole).setVisibility(View.VISIBLE);
		
		Animation move = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface1down);
		Animation move2 = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface2down);
		Animation move3 = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface3down);
		Animation move4 = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.moveface4down);

		findViewById(R.id.tableface1).setVisibility(View.VISIBLE);
		findViewById(R.id.minface1).setVisibility(View.VISIBLE);
		findViewById(R.id.minframe1).setVisibility(View.VISIBLE);
		findViewById(R.id.minLabel1).setVisibility(View.VISIBLE);

		findViewById(R.id.tableface2).setVisibility(View.VISIBLE);
		findViewById(R.id.minface2).setVisibility(View.VISIBLE);
		findViewById(R.id.minframe2).setVisibility(View.VISIBLE);
		findViewById(R.id.minLabel2).setVisibility(View.VISIBLE);
		
		findViewById(R.id.tableface3).setVisibility(View.VISIBLE);
		findViewById(R.id.minface3).setVisibility(View.VISIBLE);
		findViewById(R.id.minframe3).setVisibility(View.VISIBLE);
		findViewById(R.id.minLabel3).setVisibility(View.VISIBLE);
		
		findViewById(R.id.tableface4).setVisibility(View.VISIBLE);
		findViewById(R.id.minface4).setVisibility(View.VISIBLE);
		findViewById(R.id.minframe4).setVisibility(View.VISIBLE);
		findViewById(R.id.minLabel4).setVisibility(View.VISIBLE);

		// Only the first face's animation has a listener; it schedules a task 1500 ms after the
		// drop starts and cancels it when the drop ends. A new Timer is stored on every call.
		move.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				System.out.println("START ANIM");
				timer = new Timer();
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Timer tasks run on the timer's own background thread, so the visibility
						// toggle has to go through runOnUiThread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								findViewById(R.id.tableface1).setVisibility(
										View.GONE);
								findViewById(R.id.tableface1).setVisibility(
										View.VISIBLE);
							}

						});

					}
				}, 1500);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("END ANIM");
				try {
					timer.cancel();
				} catch (Exception e) {
				}
			}
		});
		findViewById(R.id.tableface1).startAnimation(move);
		findViewById(R.id.tableface2).startAnimation(move2);
		findViewById(R.id.tableface3).startAnimation(move3);
		findViewById(R.id.tableface4).startAnimation(move4);

	}

	/**
	 * Used both for the first phone prompt and after a failed setMsisdn; it re-enables the flag,
	 * the country text, the phone field and the send button before lowering the board.
	 */
	void downBoardPhoneNumber() {
		/*
		 * Chalkboard down phone number
		 */
		findViewById(R.id.flag).setClickable(true);
		findViewById(R.id.textCountry).setClickable(true);
		findViewById(R.id.editTextPhone).setClickable(true);
		findViewById(R.id.btnregisterPhone).setClickable(true);
		EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPhone.setFocusable(true);

		Animation moveDownBoard = AnimationUtils.loadAnimation(
				getBaseContext(), R.anim.downboard);
		findViewById(R.id.chalkboardPhone).startAnimation(moveDownBoard);
	}

	/**
	 * Mirror of downBoardPhoneNumber: it disables the same widgets, raises the board and returns
	 * the Animation for the caller's listener.
	 */
	private Animation upBoardPhoneNumber() {
		/*
		 * Chalkboard up phone number
		 */
		findViewById(R.id.flag).setClickable(false);
		findViewById(R.id.textCountry).setClickable(false);
		findViewById(R.id.editTextPhone).setClickable(false);
		findViewById(R.id.btnregisterPhone).setClickable(false);
		EditText editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextPhone.setFocusable(false);

		Animation up = AnimationUtils.loadAnimation(getBaseContext(),
				R.anim.upboard);
		findViewById(R.id.chalkboardPhone).startAnimation(up);

		return up;
	}

	/**
	 * Takes the SIM's mcc from KLPhone and fills the country row in one of three ways: a matching
	 * country in the list, a default flag with the raw mcc when the mcc is positive but unmatched,
	 * or the first country of the list.
	 */
	void editBoardPhoneNumber() {
		/*
		 * Industrial board phone number set
		 */
		KLPhone p = new KLPhone(getApplicationContext());
		int mcc = p.getMcc();

		try {
			itemCountries = new ItemCountries(this);
			Country country = itemCountries.searchCountryMcc(mcc);
			if (country != null) {
				// set country
				editCountryCode(country);
			} else {
				// Unmatched but positive mcc: the number itself is shown and used as the prefix,
				// so an mcc of 999 displays "999" and sets finalCountryCode to 999.
				if (mcc > 0) {
					ImageView flag = (ImageView) findViewById(R.id.flag);
					flag.setImageResource(R.drawable.defaultflag);
					String countryCode = Integer.toString(p
							.getMcc());
					TextView textCountryCode = (TextView) findViewById(R.id.textCountry);
					textCountryCode.setText(countryCode);
					finalCountryCode = mcc;
				} else {
					// first country of the list, by default
					Country defaultCountry = (Country) itemCountries.getListCountries().get(0);
					editCountryCode(defaultCountry);
				}
			}
		} catch (Exception e) {
			// Any exception here, including one from list creation, is only logged, so
			// itemCountries and finalCountryCode may keep their earlier values.
			Log.e(TAG, "Error create countries array" + e.getMessage());
		}
		
	}

	/**
	 * Both the flag image and the country text open the same country picker.
	 */
	void managementEventPhoneNumber() {
		/*
		 * Industrial board phone number events
		 */
		final ImageView imageFlag = (ImageView) findViewById(R.id.flag);
		final TextView textView = (TextView) findViewById(R.id.textCountry);

		imageFlag.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Country select
				selectCountryCode();
			}
		});

		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Country select
				selectCountryCode();
			}
		});
		
	}
	
	/**
	 * The dialog reports an index into getListCountries, so it relies on itemCountries having been
	 * built by editBoardPhoneNumber.
	 */
	void selectCountryCode(){
		OnDialogCountryListener listener = new OnDialogCountryListener() {
			@Override
			public void onData(int id) {
				Country country = (Country) itemCountries.getListCountries().get(id);
				editCountryCode(country);
			}
		};
		AppDialogs.customCountriesDialog(this, itemCountries, listener);
	}
	
	/**
	 * Sets the dialing prefix, the flag and the country label from one Country entry.
	 */
	void editCountryCode(Country country){
		finalCountryCode = country.countryCode;
		
		// Locate the drawable
		int imageResource = getResources().getIdentifier(country.picture, null, getPackageName());
		
		// Set the drawable
		((ImageView) findViewById(R.id.flag)).setImageDrawable(getResources()
				.getDrawable(imageResource));

		// Builds a label such as "+34 Spain" and passes it through Tools.checkLenghtName before it
		// is shown.
		String countryCode = "+" + Integer.toString(country.countryCode) + " " + country.country;
		countryCode = Tools.checkLenghtName(countryCode);
		TextView text = (TextView) findViewById(R.id.textCountry);
		text.setText(countryCode);
				
	}
	

	/**
	 * Runs after the server accepts a role. A successful reply is stored in lastXML and
	 * MainApplication.startData, and the response attribute of the first kinlocate element picks
	 * the next screen. An unknown value, or a failed request, leaves this screen as it is.
	 */
	private void getStartInfo() {
		/*
		 * Request start info and jump to the matching view
		 */
		if (serverMethods == null) {
			serverMethods = new AppServerMethods();
		}
		serverMethods = new AppServerMethods();
		serverMethods.setStart(contextActivity, new OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					// We do an intent to jump on the last view of the app, if
					// any
					if (bResult) {

						try {
							lastXML = sResponse;
							MainApplication.startData.setValuesFromXML(lastXML);

							XMLParser parser = new XMLParser();

							Document doc = parser.getDomElement(lastXML);

							String responseAtt = "";
							NodeList nl = doc
									.getElementsByTagName("kinlocate");
							if (nl.getLength() > 0) {
								Element e = (Element) nl.item(0);
								responseAtt = e
										.getAttribute("response");
							}
							if (responseAtt.equals("parentview")) {
								// family view
								Intent parentView = new Intent(
										RegisterView.this, ParentView.class);
								Bundle b = new Bundle();
								b.putString("com.braranex.kinlocate.xml",
										lastXML);
								parentView.putExtras(b);
								startActivity(parentView);
								finish();

								// The email is read after finish(); finish only schedules
								// destruction, so the field is still there. The request runs on
								// its own helper, not on the serverMethods that onDestroy cancels,
								// and its result is ignored.
								AppServerMethods appServer = new AppServerMethods();
								final String email = ((EditText) findViewById(R.id.editTextEmail))
										.getText().toString();
								appServer.validateEmail(RegisterView.this, email,
										new AppServerMethods.OnFinishListener() {

											@Override
											public void onData(boolean bResult,
													String sResponse) {

											}
										});
							} else if (responseAtt.equals("kidview")) {
								Intent kidView = new Intent(RegisterView.this,
										KidView.class);
								Bundle b = new Bundle();
								b.putString("com.braranex.kinlocate.xml",
										lastXML);
								kidView.putExtras(b);
								startActivity(kidView);
								finish();

								AppServerMethods appServer = new AppServerMethods();
								final String email = ((EditText) findViewById(R.id.editTextEmail))
										.getText().toString();
								appServer.validateEmail(RegisterView.this, email,
										new AppServerMethods.OnFinishListener() {

											@Override
											public void onData(boolean bResult,
													String sResponse) {

											}
										});
							} else if (responseAtt.equals("registerview")) {
								// Restarts this activity with its original intent, so the new
								// instance reads the XML it was first launched with, not this
								// reply.
								Intent intent = getIntent();
								finish();
								startActivity(intent);
							} else if (responseAtt.equals("joinview")) {
								// join family view
								Intent joinFamilyView = new Intent(
										RegisterView.this, JoinView.class);
								Bundle b = new Bundle();
								b.putString("com.braranex.kinlocate.xml",
										lastXML);
								joinFamilyView.putExtras(b);
								startActivity(joinFamilyView);
								finish();

							}

						} catch (Exception e) {
							Log.e(TAG,
									"Error decoding response:" + e.getMessage());

							if (isFinishing()) {
							}
						}

					}
				}
			}
		});
	}

	/**
	 * Sends the chosen role key after recording it for analytics and hiding the faces. A failed
	 * request brings the faces back; an "ok" response attribute moves on to getStartInfo; any
	 * other answer is only logged, with the spinner hidden.
	 */
	private void setRol(final String Rol) {
		if (serverMethods == null) {
			serverMethods = new AppServerMethods();
		}
		
		eventAnalytics("Register", "ChooseRole", AppMethods.getRolLabelForAnalytics(Rol));

		hideFamilyRol();

		showLoadingControls(true);

		serverMethods = new AppServerMethods();
		serverMethods.setRol(contextActivity, Rol, new OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					showLoadingControls(false);

					// We check the server response to profile
					if (!bResult) {
						// Return to family rol state
						showFamilyRole();
					} else {
						try {
							lastXML = sResponse;

							XMLParser parser = new XMLParser();

							Document doc = parser.getDomElement(lastXML);

							String responseCode = "";
							NodeList nl = doc
									.getElementsByTagName("kinlocate");
							if (nl.getLength() > 0) {
								Element e = (Element) nl.item(0);
								responseCode = e
										.getAttribute("response");
							}
							if (responseCode.equals("ok")) {
								// rol set, request the start info
								getStartInfo();
							} else {
								Log.e(TAG, "setRol - not ok response");
							}

						} catch (Exception e) {
							Log.e(TAG,
									"setRol - Error decoding response:"
											+ e.getMessage());
						}
					}
				}
			}
		});

	}

	/**
	 * Asks the server whether a phone number is on file. A failed request returns to the name
	 * board. A parsed reply fills the phone, referral and invitation fields, then
	 * updateResultsInUi picks the phone prompt or the join or role step.
	 */
	private void checkHasMSISDN() {
		/*
		 * Need to know if we got an MSISDN registered
		 */
		if (serverMethods == null) {
			serverMethods = new AppServerMethods();
		}
		
		showLoadingControls(true);

		serverMethods = new AppServerMethods();
		serverMethods.getMsisdn(contextActivity, new OnFinishListener() {
			@Override
			public void onData(boolean bResult, String sResponse) {
				if (!isFinishing()) {
					if (!bResult) {
						// fail
						showLoadingControls(false);
						showControlsRegisterUser();
					} else {
						try {
							lastXML = sResponse;

							XMLParser parser = new XMLParser();

							Document doc = parser.getDomElement(lastXML);
							NodeList nl = doc
									.getElementsByTagName("kinlocate");
							if (nl.getLength() > 0) {
								Element e = (Element) nl.item(0);
								// The number is carried in the "response" attribute; DOM
								// getAttribute returns "" for an absent attribute, and that empty
								// value sends the user to the phone board.
								MSISDNregistered = e
										.getAttribute("response");
								referredIMEI = e
										.getAttribute("referredimei");
								referredName = e
										.getAttribute("referredname");
								referredRol = e
										.getAttribute("referredrol");
								invitedName = e
										.getAttribute("invitedname");
								invitedRol = e
										.getAttribute("invitedrol");
								invitedPhoneNumber = e
										.getAttribute("invitedphonenumber");

								// update UI
								updateResultsInUi();

								View loading = findViewById(R.id.loadingText);
								loading.setVisibility(View.INVISIBLE);
								View progress = findViewById(R.id.progressBarSmall);
								progress.setVisibility(View.INVISIBLE);
							}
						} catch (Exception e) {
							Log.e(TAG,
									"Error decoding response:" + e.getMessage());
							View loading = findViewById(R.id.loadingText);
							loading.setVisibility(View.INVISIBLE);
							View progress = findViewById(R.id.progressBarSmall);
							progress.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});

	}

	/**
	 * Sends the number typed on the phone board and parses the reply like checkHasMSISDN, but goes
	 * straight to askJoinFamilyOrSelectRole without looking at MSISDNregistered. A failed request
	 * lowers the phone board again for another try.
	 */
	private void setManuallyMSISDN(String msisdn) {
		/*
		 * Manually register the MSISDN
		 */
		if (serverMethods == null) {
			serverMethods = new AppServerMethods();
		}
		
		showLoadingControls(true);

		serverMethods = new AppServerMethods();
		serverMethods.setMsisdn(contextActivity, msisdn,
				new OnFinishListener() {
					@Override
					public void onData(boolean bResult, String sResponse) {
						if (!isFinishing()) {
							if (!bResult) {
								// fail
								showLoadingControls(false);
								downBoardPhoneNumber();
							} else {
								try {
									lastXML = sResponse;

									XMLParser parser = new XMLParser();

									Document doc = parser
											.getDomElement(lastXML);
									NodeList nl = doc
											.getElementsByTagName("kinlocate");
									// Without a kinlocate element nothing is copied, and neither
									// the spinner change nor the next step below happens.
									if (nl.getLength() > 0) {
										Element e = (Element) nl.item(0);
										MSISDNregistered = e
												.getAttribute("response");
										referredIMEI = e
												.getAttribute("referredimei");
										referredName = e
												.getAttribute("referredname");
										referredRol = e
												.getAttribute("referredrol");
										invitedName = e
												.getAttribute("invitedname");
										invitedRol = e
												.getAttribute("invitedrol");
										invitedPhoneNumber = e
												.getAttribute("invitedphonenumber");

										View loading = findViewById(R.id.loadingText);
										loading.setVisibility(View.INVISIBLE);
										View progress = findViewById(R.id.progressBarSmall);
										progress.setVisibility(View.INVISIBLE);

										// update UI
										askJoinFamilyOrSelectRole();
									}
								} catch (Exception e) {
									Log.e(TAG,
											"Error decoding response:"
													+ e.getMessage());

									View loading = findViewById(R.id.loadingText);
									loading.setVisibility(View.INVISIBLE);
									View progress = findViewById(R.id.progressBarSmall);
									progress.setVisibility(View.INVISIBLE);
								}
							}
						}
					}
				});

	}

	/*****************************************************************************
	 * UTILITES
	 *******************************************************************************/

	public void hideKeyboard(View v) {
		// Hides the soft keyboard for the windows of the name, email and phone fields in turn,
		// working from those fields rather than from the view passed in.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		TextView etName = (TextView) findViewById(R.id.editTextName);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etName = (TextView) findViewById(R.id.editTextEmail);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		etName = (TextView) findViewById(R.id.editTextPhone);
		imm.hideSoftInputFromWindow(etName.getWindowToken(), 0);
		
	}

}
