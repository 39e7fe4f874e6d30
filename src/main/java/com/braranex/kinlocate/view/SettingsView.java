/*
 * Builds the settings screen for one of two profile types and routes its entries to other screens,
 * the server and the share, rate and mail flows. onCreate reads the profile type, identity fields,
 * relative counts and the last XML from the intent extras, and loads that XML into
 * MainApplication.startData. It then inflates either the parent or the kids preference resource
 * and attaches a click handler to each entry. A shared-preference listener, made by
 * createSharedPreference, sends the allow-partner and allow-kids flags to the server and rolls the
 * checkboxes back if the call fails. That listener is registered at creation and in onResume, and
 * unregistered on pause, destroy, back and every exit path.
 */
package com.braranex.kinlocate.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.braranex.kinlocate.HttpFileUpload;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.base.PreferenceBaseActivity;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.common.AppServerMethods.OnFinishListener;
import com.braranex.kinlocate.item.ItemCustomDialog.OnEventDialogListener;
import com.braranex.kinlocate.view.devices.DevicesView;
import com.braranex.kinlocate.view.targets.UrlProductsView;

public class SettingsView extends PreferenceBaseActivity {

	/**
	 * Latest flag values the preference listener reads; the server callback copies them into the
	 * baseline fields once the update succeeds.
	 */
	private boolean bAllowPartner;
	private boolean bAllowKids;
	/**
	 * Baseline flags, loaded from preferences at creation and moved forward only after a
	 * successful server update; checkOldValues compares against them and a failed update restores
	 * them.
	 */
	private boolean bOldAllowPartner;
	private boolean bOldAllowKids;
	/**
	 * Counts of relatives and of pending relatives from the extras; the statistics entry compares
	 * them to decide between a message and opening StatisticsView.
	 */
	private int iRelative, iPending;

	/**
	 * Set to this in onCreate; every lifecycle method uses it to reach the default
	 * SharedPreferences.
	 */
	Activity contextActivity;
	/**
	 * The single listener instance that every unregister call passes, so it must be the same
	 * object createSharedPreference registered.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener changePreferenceslistener;
	/**
	 * Shown while account removal runs and dismissed in the removal callback.
	 */
	ProgressDialog pd;
	String lastXML;
	HttpFileUpload hfu;

	String sImei = null;
	String sRol = null;
	String sName = null;
	String sMail = null;
	/**
	 * Shared by account removal and the profile update; the profile update installs its callback
	 * with setFinishListener just before each setNameEmail call.
	 */
	AppServerMethods serverMethods = new AppServerMethods();;
	/**
	 * Stays -1 until onCreate reads the extras; onResume uses -1 to skip building the listener.
	 * The switch below treats 0 as the parent resource and 1 as the kids resource.
	 */
	int iTypeProfile = -1;
	ListView v;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/*
		 * Obtener los datos de intent
		 */
		registerBaseActivityReceiver();
		contextActivity = this;
		activityNameForAnalytics = "SettingsView";
		// The intent must carry extras, because the reads below are made on this bundle without a
		// null check.
		final Bundle bundle = getIntent().getExtras();
		// Bundle.getInt returns 0 for a missing key, so an intent without a type selects the
		// parent resource.
		iTypeProfile = bundle.getInt("com.braranex.kinlocate.type_view");
		sImei = bundle.getString("com.braranex.kinlocate.imei");
		sRol = bundle.getString("com.braranex.kinlocate.rol");
		sName = bundle.getString("com.braranex.kinlocate.name");
		sMail = bundle.getString("com.braranex.kinlocate.email");
		iRelative = bundle.getInt("com.braranex.kinlocate.relative");
		iPending = bundle.getInt("com.braranex.kinlocate.pending");
		lastXML = bundle.getString("com.braranex.kinlocate.xml");

		// Kept only to pass on, unchanged, to ProfileView.
		final Bitmap fBitmap = (Bitmap) getIntent().getParcelableExtra(
				"com.braranex.kinlocate.egopicture_id");

		/*
		 * Actualizar la información en Variables de Memoria de la Aplicación
		 */

		MainApplication.startData.setValuesFromXML(lastXML);

		switch (iTypeProfile) {
		case 0:
			addPreferencesFromResource(R.xml.prefparent);
			break;
		case 1:
			addPreferencesFromResource(R.xml.prefkids);
			break;
		default:
			finish();
			break;
		}
		setContentView(R.layout.activity_settings_view);
		// Records the baseline flags and registers the listener before the user can change any
		// preference.
		createSharedPreference(iTypeProfile);

		/*
		 * Accion del Botón de PERFIL
		 */
		Preference profilePref = (Preference) findPreference("com.braranex.kinlocate.profile");
		// Request code 105; onActivityResult acts only on 101, so nothing this screen returns is
		// handled here.
		profilePref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference arg0) {
				Intent intent = new Intent(contextActivity, ProfileView.class);
				intent.putExtra("com.braranex.kinlocate.egopicture_id", fBitmap);
				intent.putExtra("com.braranex.kinlocate.rol", sRol);
				/*
				 * Pasar la información al Siguiente View
				 */
				intent.putExtra("com.braranex.kinlocate.imei", sImei);
				intent.putExtra("com.braranex.kinlocate.xml", lastXML);
				contextActivity.startActivityForResult(intent, 105);
				return true;
			}
		});

		/*
		 * Acción del Botón de FAMILIA O GRUPOS
		 */
		Preference familyMembersPref = (Preference) findPreference("com.braranex.kinlocate.familyMembers");
		// Request code 101 is the one onActivityResult watches: a result of 78 from
		// FamilyMembersView makes this screen return 69 and close.
		familyMembersPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						/*
						 * Generar el Intent para el View de FamilyView
						 */
						Intent intent = new Intent(contextActivity,
								FamilyMembersView.class);
						/*
						 * Pasar la información al Siguiente View
						 */
						intent.putExtra("com.braranex.kinlocate.xml", lastXML);
						intent.putExtra("com.braranex.kinlocate.rol", sRol);
						/*
						 * Iniciar el View
						 */
						contextActivity.startActivityForResult(intent, 101);
						return true;
					}
				});

		/*
		 * Acción del Botón de Comprar un Nuevo Dispositivo
		 */
		Preference devicesPref = (Preference) findPreference("com.braranex.kinlocate.devices");
		// Null-checked, so the screen still builds when the loaded resource has no entry with this
		// key.
		if (devicesPref != null) {
			devicesPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							eventAnalytics("dondeEstaStore", "ClickVisitStore",
									AppMethods.getRolLabelForAnalytics(sRol));
							AppServerMethods appServer = new AppServerMethods();
							// The server callback is empty, and DevicesView opens at once without
							// waiting for the reply.
							appServer.setAction(contextActivity,
									"openStore",
									new OnFinishListener() {

										@Override
										public void onData(boolean bResult,
												String sResponse) {
										}
									});

							/*
							 * Generar el Intent para el View de DevicesView
							 */
							Intent intent = new Intent(contextActivity,
									DevicesView.class);
							/*
							 * Pasar la información al Siguiente View
							 */
							intent.putExtra("com.braranex.kinlocate.xml", lastXML);
							/*
							 * Iniciar el View
							 */
							contextActivity.startActivityForResult(intent, 103);
							return true;
						}
					});
		}
		/*
		 * Acción del Botón de Cerrar Sesión y Volver a la Pantalla Principal
		 */
		Preference kissesPref = (Preference) findPreference("com.braranex.kinlocate.kisses");
		kissesPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						/*
						 * Preference Shared
						 */
						SharedPreferences prefs = PreferenceManager
								.getDefaultSharedPreferences(contextActivity);
						// Removing the listener first means no server update can start while the
						// screen is closing.
						prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
						/*
						 * Salir del menú de Configuración
						 */
						contextActivity.setResult(81);
						contextActivity.finish();
						return true;
					}
				});
		/*
		 * Acción del Botón de TUTORIAL
		 */
		Preference tutorialPref = (Preference) findPreference("com.braranex.kinlocate.tutorial");
		if (tutorialPref != null) {
			tutorialPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							/*
							 * Lanzar el tutorial
							 */
							Intent i = new Intent(SettingsView.this,TutorialView.class);
							startActivity(i);
							return true;
						}
					});
		}
		/*
		 * Acción del Botón de Estadisticas
		 */
		Preference statisticsPref = (Preference) findPreference("com.braranex.kinlocate.statistics");
		if (statisticsPref != null) {
			statisticsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							// Three cases: no relatives shows a message, every relative pending
							// shows another, otherwise StatisticsView opens. For example iRelative
							// 3 and iPending 3 shows the pending message, while iRelative 3 and
							// iPending 1 opens the view. A profile type other than 0 or 1 shows
							// nothing in the first two cases.
							if (iRelative == 0) {
								if (iTypeProfile == 0) {
									AppDialogs.msgDialog(contextActivity, null,
											getString(R.string.WithoutRelatives),
											5500.0);
								} else if (iTypeProfile == 1) {
									AppDialogs.msgDialog(contextActivity,
											getString(R.string.app_name),
											getString(R.string.WithoutParents),
											5500.0);
								}
							} else if (iPending == iRelative) {
								if (iTypeProfile == 0) {
									AppDialogs.msgDialog(contextActivity, null,
											getString(R.string.pendingRelatives),
											5500.0);
								} else if (iTypeProfile == 1) {
									AppDialogs.msgDialog(contextActivity,
											getString(R.string.app_name),
											getString(R.string.pendingParents),
											5500.0);
								}
							} else {
								/*
								 * Generar el Intent para el View StatisticsView
								 */
								Intent intent = new Intent(SettingsView.this,
										StatisticsView.class);
								/*
								 * Pasar la información al Siguiente View
								 */
								Bundle b = new Bundle();
								// StatisticsView receives only the profile type and the role.
								b.putInt("com.braranex.kinlocate.type_view",
										iTypeProfile);
								b.putString("com.braranex.kinlocate.rol", sRol);
								intent.putExtras(b);
								/*
								 * Iniciar el View
								 */
								startActivity(intent);
							}
							return true;
						}
					});
		}

		/*
		 * Acción del Botón de BORRAR CUENTA
		 */
		Preference removeAccountPref = (Preference) findPreference("com.braranex.kinlocate.removeAccount");
		removeAccountPref
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						AppDialogs.msgDialogWithButtons(
								contextActivity,
								null,
								getString(R.string.QuestionLeaveFamily),
								getString(R.string.No),
								getString(R.string.Yes),
								null,
								new OnEventDialogListener() {
									@Override
									public void onData(boolean bResult) {
										// Only a true result from the confirmation dialog starts
										// the removal.
										if (bResult) {
											pd = ProgressDialog.show(
													contextActivity,
													contextActivity
															.getString(R.string.Wait),
													contextActivity
															.getString(R.string.Wait),
													true, true);
											// Applied after show, so the dialog can't be dismissed
											// while the request is pending.
											pd.setCancelable(false);
											serverMethods
													.removeAccount(
															contextActivity,
															new OnFinishListener() {
																@Override
																public void onData(
																		boolean success,
																		String line) {
																	// Dismissed before the isFinishing check so it does
																	// not stay on screen when the activity is already
																	// closing.
																	pd.dismiss();
																	if (isFinishing()) {
																		return;
																	}
																	boolean bRespone = AppServerMethods
																			.checkResponse(
																					line,
																					"leaveFamily",
																					false);
																	// A positive "leaveFamily" response restarts the app
																	// through restart(), which closes all activities and
																	// opens TableView.
																	if (bRespone) {
																		restart();
																	}
																	refreshAction(false);
																}
															});
										}
									}
								});
						return true;
					}
				});
		/*
		 * Acción del Botón de ACERCA DE
		 */
		Preference aboutPref = (Preference) findPreference("com.braranex.kinlocate.about");
		/*
		 * Mostrar la versión de la App
		 */
		try {
			// The version is read from this app's own package; if the lookup fails, the error is
			// only logged and the summary keeps its resource value.
			String sVersion = contextActivity.getPackageManager()
					.getPackageInfo(contextActivity.getPackageName(), 0).versionName;
			aboutPref.setSummary(sVersion);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		/*
		 * Acción del Botón de COMPARTIR CON LA RED SOCIAL
		 */
		Preference shareUsPref = (Preference) findPreference("com.braranex.kinlocate.shareus");
		// Sends plain text through a chooser, with the app name as both the subject and the
		// chooser title.
		shareUsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						eventAnalytics("Social", "Share",
								AppMethods.getRolLabelForAnalytics(sRol));
						Intent sharingIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						String shareBody = getString(R.string.ShareMsg);
						sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
								getString(R.string.app_name));
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								shareBody);
						startActivity(Intent.createChooser(sharingIntent,
								getString(R.string.app_name)));
						return true;
					}
				});
		
		/*
		 * Acción del Botón de Calificar con la Tienda
		 */
		Preference rateUsPref = (Preference) findPreference("com.braranex.kinlocate.rateus");
		rateUsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						eventAnalytics("Social", "RateUs",
								AppMethods.getRolLabelForAnalytics(sRol));
						// The dialog is created without a listener; setListener attaches one next,
						// so the same dialog object can later be rewritten in place.
						final Dialog dialog = AppDialogs.msgDialogWithButtons(
								contextActivity,
								null,
								getString(R.string.QuestionLike),
								getString(R.string.No),
								getString(R.string.Yes),
								R.drawable.icon_star,
								null);
						AppDialogs.setListener(dialog, false,new OnEventDialogListener() {

							@Override
							public void onData(boolean bResult) {
								SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(contextActivity);
								// Any answer raises TimesCounter to 8 when it is below 7, for
								// example 3 becomes 8. A stored 7 or anything higher is left as it
								// is.
								int timesCounter = prefs.getInt("TimesCounter", 0);
								if ( timesCounter < 7) {
									timesCounter = 8;
									SharedPreferences.Editor editor = prefs.edit();
									editor.putInt("TimesCounter", timesCounter);
									editor.commit();
								}

								// Yes rewrites the dialog into a five-star request naming the
								// user; confirming that opens the urlApp string with ACTION_VIEW.
								if (bResult) {
									String EGOUserName = MainApplication.startData.ego.name;
									AppDialogs.updateDialogWithDialogWithButtons(contextActivity,
											dialog,
											null,
											getString(R.string.HelpWithFiveStars,EGOUserName),
											getString(R.string.qualify),
											R.drawable.icon_star,
											new OnEventDialogListener() {

												@Override
												public void onData(
														boolean bResult) {
													if (bResult) {
														eventAnalytics("Social", "LikeAppRateUs",
																AppMethods.getRolLabelForAnalytics(sRol));
														String urlRating = getString(R.string.urlApp);
														Uri uri = Uri.parse(urlRating);
														startActivity(new Intent(Intent.ACTION_VIEW, uri));
													}
												}
											});
								} else {
									// No rewrites the dialog with the original question plus a
									// message naming the user; confirming closes it and starts a
									// mail flow.
									String EGOUserName = MainApplication.startData.ego.name;
									AppDialogs.updateDialogWithDialogWithButtons(contextActivity,
											dialog,
											null,
											getString(R.string.QuestionLike) + "\n\n" + getString(R.string.NoLike,EGOUserName),
											getString(R.string.Accept),
											R.drawable.icon_star,
											new OnEventDialogListener() {

												@Override
												public void onData(
														boolean bResult) {
													if (bResult) {
														eventAnalytics("Social", "NotLikeAppWriteWhy",
																AppMethods.getRolLabelForAnalytics(sRol));
														dialog.cancel();
														if("com.braranex.kinlocate".equals("com.chubb.vivo")){
									            			showFeedBack();
									            		}else{
									            			// Opens a mail composer through a chooser with the
									            			// app name as subject and an empty body; if no
									            			// activity can take it, a short toast is shown
									            			// instead.
									            			Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@mailhost.example", null));
															i.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name));
															i.putExtra(Intent.EXTRA_TEXT, "");
															try {
																startActivity(Intent.createChooser(i, "Send mail..."));


															} catch (ActivityNotFoundException ex) {
																Toast.makeText(SettingsView.this,getString(R.string.NoEmailClients), Toast.LENGTH_SHORT).show();
															}
									            		}

													}
												}
											});
								}
							}
						});
						return true;
					}
				});
		/*
		 * Terminos  y Condiciones
		 */
		Preference termsPref = (Preference) findPreference("com.braranex.kinlocate.terms");
		// Opens TermsAndConditionsView without passing any data.
		termsPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
					@Override
					public boolean onPreferenceClick(Preference arg0) {
						/*
						 * Generar el Intent para el View TermsView
						 */
						Intent intent = new Intent(SettingsView.this,
								TermsAndConditionsView.class);

						/*
						 * Iniciar el View
						 */
						startActivity(intent);
						return true;
					}
				});

		/*
		 * Politicas
		 */
		Preference policiesPref = (Preference) findPreference("com.braranex.kinlocate.policies");
		// Null-checked like the devices entry, since the loaded resource may not define it.
		if (policiesPref != null) {
			policiesPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
						@Override
						public boolean onPreferenceClick(Preference arg0) {
							/*
							 * Generar el Intent para el View UrlProductsView
							 */
							Intent intent = new Intent(SettingsView.this,UrlProductsView.class);

							/*
							 * Iniciar el View
							 */
							startActivity(intent);
							return true;
						}
					});
		}
	}

	/*
	 * Abrir la pantalla de comentarios
	 */
	private void showFeedBack() {
		// Passes the name, email and role received in this screen's extras on to FeedbackView.
		Intent intent = new Intent(this, FeedbackView.class);

		Bundle b = new Bundle();
		b.putString("com.braranex.kinlocate.name", sName);
		b.putString("com.braranex.kinlocate.email", sMail);
		b.putString("com.braranex.kinlocate.rol", sRol);
		intent.putExtras(b);

		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume after onCreate finds a listener and registers it again; a later resume
		// registers the listener that onPause removed. A listener is built here only if none
		// exists and the profile type is known.
		if (changePreferenceslistener == null) {
			if (iTypeProfile != -1) {
				createSharedPreference(iTypeProfile);
			}
		} else {
			if (contextActivity != null) {
				SharedPreferences prefs = PreferenceManager
						.getDefaultSharedPreferences(contextActivity);
				prefs.registerOnSharedPreferenceChangeListener(changePreferenceslistener);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Preference changes while the screen is in the background therefore start no server
		// updates.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Beyond the listener, this releases the base-class receiver and the drawables.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
		unRegisterBaseActivityReceiver();
		unbindDrawables();
	}

	@Override
	public void onBackPressed() {
		// Does not call super; it removes the listener and finishes without setting a result, so
		// the caller sees the default cancelled result.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
		finish();
	}

	/**
	 * Propaga el resultado de la vista de familia y cierra la configuración
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 101 with result 78 is acted on; every other request code and result falls
		// through with no action.
		if (requestCode == 101
				&& resultCode == 78) {
			setResult(69);
			finish();
		}
	}

	/**
	 * acción para el botón de atrás
	 * 
	 * @param v
	 */
	public void onSettingsBack(View v) {
		// Same teardown as onBackPressed.
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contextActivity);
		prefs.unregisterOnSharedPreferenceChangeListener(changePreferenceslistener);
		finish();
	}

	/**
	 * Returns true only for profile type 0 when either flag differs from the baseline, for example
	 * old partner false and new partner true. For profile type 1 it always returns false, so the
	 * listener never calls the server for that profile.
	 */
	boolean checkOldValues(int iTypeProfile, boolean bAllowPartner,
			boolean bAllowKids) {
		/*
		 * Se compara el valor que se tenia con el nuevo devuelto
		 */
		if (iTypeProfile == 0) {
			if ((bOldAllowPartner != bAllowPartner)
					|| (bOldAllowKids != bAllowKids)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Crear y Registrar el Shared Preference
	 * 
	 * @param iTypeProfile
	 */
	private void createSharedPreference(final int iTypeProfile) {
		/*
		 * Preference Shared
		 */
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(contextActivity);
		/*
		 * Delegado del SharePreference
		 */
		// / PARTNER Y KIDS
		bOldAllowPartner = false;
		// Both flags start as false, so profile type 1 keeps a false baseline; only profile type 0
		// loads the stored values.
		bOldAllowKids = false;
		if (iTypeProfile == 0) {
			bOldAllowPartner = prefs.getBoolean(
					"com.braranex.kinlocate.profileAllowPartner", false);
			bOldAllowKids = prefs.getBoolean(
					"com.braranex.kinlocate.profileAllowKids", false);
		}

		// Runs on every key change, but it reaches the server only when a flag differs from the
		// baseline. A change to the name or email alone, with the flags unchanged, sends nothing.
		changePreferenceslistener = new OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences prefs,
					String key) {
				/*
				 * Obtener los nuevos valores
				 */
				bAllowPartner = false;
				bAllowKids = false;
				if (iTypeProfile == 0) {
					bAllowPartner = prefs.getBoolean(
							"com.braranex.kinlocate.profileAllowPartner",
							false);
					bAllowKids = prefs.getBoolean(
							"com.braranex.kinlocate.profileAllowKids", false);
				}
				if (checkOldValues(iTypeProfile, bAllowPartner, bAllowKids)) {
					/*
					 * Interface de regresar ante un cambio de valor de en el
					 * Servidor
					 */
					final OnFinishListener finishListener = new OnFinishListener() {
						@Override
						public void onData(boolean bResult, String line) {
							if (bResult) {
								if (iTypeProfile == 0) {
									bOldAllowPartner = bAllowPartner;
									bOldAllowKids = bAllowKids;
								}
							} else {
								Toast.makeText(contextActivity,
										getString(R.string.profileUnable),
										Toast.LENGTH_SHORT).show();
								SharedPreferences prefs = PreferenceManager
										.getDefaultSharedPreferences(contextActivity);
								SharedPreferences.Editor editor = prefs.edit();
								if (iTypeProfile == 0) {
									// / PARTNER Y KIDS
									CheckBoxPreference checkPartner = (CheckBoxPreference) findPreference("com.braranex.kinlocate.profileAllowPartner");
									checkPartner.setChecked(bOldAllowPartner);
									editor.putBoolean(
											"com.braranex.kinlocate.profileAllowPartner",
											bOldAllowPartner);

									CheckBoxPreference checkKids = (CheckBoxPreference) findPreference("com.braranex.kinlocate.profileAllowKids");
									checkKids.setChecked(bOldAllowKids);
									editor.putBoolean(
											"com.braranex.kinlocate.profileAllowKids",
											bOldAllowKids);
								}
								editor.commit();
							}
						}
					};
					// Set before setNameEmail because serverMethods is shared, and each change
					// replaces the callback of the one before it.
					serverMethods.setFinishListener(finishListener);
					/*
					 * Obtener los datos para enviarlos como un buffer al
					 * servidor
					 */
					String userName = prefs.getString(
							"com.braranex.kinlocate.profileName", "NA");
					String userEmail = prefs.getString(
							"com.braranex.kinlocate.profileEmail", "NA");
					String userMSISDN = prefs.getString(
							"com.braranex.kinlocate.profileMSISDN", "NA");
					// The parent call also sends both allow flags and a null last argument.
					if (iTypeProfile == 0) {
						serverMethods.setNameEmail(contextActivity, userMSISDN,
								userName, userEmail, bAllowPartner, bAllowKids,
								null);

					} else if (iTypeProfile == 1) {
						serverMethods.setNameEmail(contextActivity, userMSISDN,
								userName, userEmail);
					}
				}
			};
		};
		/*
		 * Asignar el Shared Preference al Listener
		 */
		prefs.registerOnSharedPreferenceChangeListener(changePreferenceslistener);
	}

	/**
	 * Reiniciar la aplicacion desde el inicio forzado
	 */
	private void restart() {
		// Other activities are closed and this one finishes before TableView starts, so the app
		// begins again from a fresh screen.
		closeAllActivities();
		finish();

		/*
		 * Generar el Intent para Nuevamente Iniciar el View
		 */
		Intent intent = new Intent(this, TableView.class);
		startActivity(intent);
	}
}
