/*
 * Scales a fixed-size design layout to the device screen and provides shared actions for the main
 * screens. calculateScreenSize turns the display height into two scale divisors, after the default
 * design sizes have been set through the setters. resizeImageView, calculateCoordenateByScreen and
 * calculateTextSize then multiply design-unit sizes, margins and font sizes by those divisors.
 * resizeAndCoordenatePolaroid chains these three helpers over every child of one polaroid card.
 * The remaining methods show dialogs, log analytics, send messages or open screens, using the
 * static contextActivity, lastXML and the relative counters kept by subclasses.
 */
package com.braranex.kinlocate.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braranex.kinlocate.AppTarget;
import com.braranex.kinlocate.BuildConfig;
import com.braranex.kinlocate.KLPhone;
import com.braranex.kinlocate.MainApplication;
import com.braranex.kinlocate.R;
import com.braranex.kinlocate.common.AppDialogs;
import com.braranex.kinlocate.common.AppMethods;
import com.braranex.kinlocate.common.AppServerMethods;
import com.braranex.kinlocate.item.ItemCustomDialog;
import com.braranex.kinlocate.item.ItemImageView;
import com.braranex.kinlocate.util.XMLParser;
import com.braranex.kinlocate.view.NotificationView;
import com.lordatra.smi.SmiSdk;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MainViewActivity extends AppBaseActivity{

	// coordenada nula: el margen correspondiente no se modifica
	public static final float NULL_COORDENATE = -1;
	//Diferent size of the screen. Values configured from componentes view layouts coordenates
	protected float defaultScreenWidth;
	protected float defaultscreenHeight;
	protected float defaultActionBarHeight;
	/**
	 * Pixel height left for the content after removing the action bar and status bar; both this
	 * and screenWidth are written by calculateScreenSize.
	 */
	protected float screenHeight;
	protected float screenWidth;
	/**
	 * Pixels per design unit, used by every resize, margin and text-size helper; stays 0 until
	 * calculateScreenSize succeeds, so earlier resizes would produce zero sizes.
	 */
	protected float viewDivisorHeight;
	protected float viewDivisorWidth;
	//Rol del usuario
	protected String EGOUserRol= "";
	//Total de familiares agregados
	protected int iRelative= 0;
	//Total de familiares pendientes por agregar
	protected int iPending= 0;
	//Declaracion del contexto de la actividad
	protected static Context contextActivity= null;
	// Ultima información del server de la actividad activa
	protected static String lastXML = "";
	static final int ACTION_BAR_HEIGHT= 52;

	/**
	 * The three default design values must be set before calculateScreenSize runs, because it
	 * subtracts defaultActionBarHeight and divides by defaultscreenHeight and defaultScreenWidth.
	 */
	public void setDefaultScreenWidth(float defaultScreenWidth) {
		this.defaultScreenWidth = defaultScreenWidth;
	}
	public void setDefaultscreenHeight(float defaultscreenHeight) {
		this.defaultscreenHeight = defaultscreenHeight;
	}
	public void setDefaultActionBarHeight(float defaultActionBarHeight) {
		this.defaultActionBarHeight = defaultActionBarHeight;
	}
	public void setScreenHeight(float screenHeight) {
		this.screenHeight = screenHeight;
	}
	public void setScreenWidth(float screenWidth) {
		this.screenWidth = screenWidth;
	}
	public void setViewDivisorHeight(float viewDivisorHeight) {
		this.viewDivisorHeight = viewDivisorHeight;
	}
	public void setViewDivisorWidth(float viewDivisorWidth) {
		this.viewDivisorWidth = viewDivisorWidth;
	}
	public float getViewDivisorWidth() {
		return viewDivisorWidth;
	}
	public float getViewDivisorHeight() {
		return viewDivisorHeight;
	}
	//Polaroid frame layout width and height
	private static final float POLAROID_FACE_LAYOUT_H = 231.0f;
	/**
	 * Every POLAROID size, position and text size here is in design units and is multiplied by the
	 * view divisors; the X and Y pairs become left and top margins inside the polaroid container.
	 */
	private static final float POLAROID_FACE_LAYOUT_W = 125.0f;	
	//Image frame size & position
	private static final float POLAROID_FRAME_IMAGE_H = 145.0f;
	private static final float POLAROID_FRAME_IMAGE_W = 125.0f;
	private static final float POLAROID_FRAME_IMAGE_X = 0.0f;
	private static final float POLAROID_FRAME_IMAGE_Y = 59.3f;
	//Image silhouette size & position
	private static final float POLAROID_SILHOUETTE_H = 108.0f;
	private static final float POLAROID_SILHOUETTE_W = 108.0f;
	private static final float POLAROID_SILHOUETTE_X = 10.0f;
	private static final float POLAROID_SILHOUETTE_Y = 70.0f;
	//Image location badge size & position
	private static final float POLAROID_BADGE_H = 70.0f;
	private static final float POLAROID_BADGE_W = 70.0f;
	private static final float POLAROID_BADGE_X = 51.0f;
	private static final float POLAROID_BADGE_Y = 62.0f;
	//Image call button size & position
	private static final float POLAROID_CALL_BUTTON_H = 22.0f;
	private static final float POLAROID_CALL_BUTTON_W = 101.0f;
	private static final float POLAROID_CALL_BUTTON_X = 11.0f;
	private static final float POLAROID_CALL_BUTTON_Y = 174.0f;
	//Image plus button size & position
	private static final float POLAROID_PLUS_H = 45.0f;
	private static final float POLAROID_PLUS_W = 45.0f;
	private static final float POLAROID_PLUS_X = 38.0f;
	private static final float POLAROID_PLUS_Y = 106.0f;	
	//Image clock time size
	private static final float POLAROID_CLOCK_H = 59.3f;
	private static final float POLAROID_CLOCK_W = 124.0f;
	//Remove silhouette button
	private static final float POLAROID_REMOVE_H = 25.0f;
	private static final float POLAROID_REMOVE_W = 25.0f;
	private static final float POLAROID_REMOVE_X = 7.0f;
	private static final float POLAROID_REMOVE_Y = 65.0f;
	//Location name text size & position
	private static final float POLAROID_TEXT_NAME_SIZE = 12.0f;
	private static final float POLAROID_TEXT_NAME_H = 20.0f;	
	private static final float POLAROID_TEXT_NAME_W = 100.0f;
	private static final float POLAROID_TEXT_NAME_X = 12.0f;
	private static final float POLAROID_TEXT_NAME_Y = 175.0f;	
	//Location text2 text size & position
	private static final float POLAROID_TEXT_NAME2_SIZE = 12.0f;
	private static final float POLAROID_TEXT_NAME2_H = 20.0f;
	private static final float POLAROID_TEXT_NAME2_W = 100.0f;
	private static final float POLAROID_TEXT_NAME2_X = 12.0f;
	private static final float POLAROID_TEXT_NAME2_Y = 154.0f;
	//Image gauge pointer size & position
	private static final float POLAROID_GAUGE_H = 115.5f;
	private static final float POLAROID_GAUGE_W = 115.5f;
	private static final float POLAROID_GAUGE_X = 4.0f;
	private static final float POLAROID_GAUGE_Y = 0.0f;
	//Image shadow size & position
	private static final float POLAROID_SHADOW_H = 43.3f;
	private static final float POLAROID_SHADOW_W = 112.5f;
	private static final float POLAROID_SHADOW_X = 5.0f;
	private static final float POLAROID_SHADOW_Y = 130.0f;	
	//Image geolocation semicircle size & position
	private static final float POLAROID_SEMICIRCLE_H = 14.4f;
	private static final float POLAROID_SEMICIRCLE_W = 32.0f;
	private static final float POLAROID_SEMICIRCLE_X = 46.0f;
	private static final float POLAROID_SEMICIRCLE_Y = 53.0f;	
	//Text area message below name location
	private static final float POLAROID_TEXT_MESSAGE_SIZE = 12.0f;
	private static final float POLAROID_TEXT_MESSAGE_H = 65.0f;
	private static final float POLAROID_TEXT_MESSAGE_W = 110.0f;
	private static final float POLAROID_TEXT_MESSAGE_X = 5.0f;
	private static final float POLAROID_TEXT_MESSAGE_Y = 80.0f;
	//Absolut image message
	private static final float POLAROID_IMAGE_MESSAGE_H = 24.0f;
	private static final float POLAROID_IMAGE_MESSAGE_W = 24.0f;
	private static final float POLAROID_IMAGE_MESSAGE_X = 0.0f;
	private static final float POLAROID_IMAGE_MESSAGE_Y = 0.0f;

	/**
	 * Returns false, leaving the layouts untouched, when the display height is not positive or the
	 * metrics lookup throws; on success it sizes the main frame and the background image to the
	 * scaled screen.
	 */
	public boolean calculateScreenSize(){
		// Called outside the try, so an exception from the status bar lookup is not turned into a
		// false result.
		int barSize= getStatusBarHeight();

		try{
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			if (metrics.heightPixels > 0) {
				// Example: heightPixels 1920, action bar 52, status bar 72 gives 1796; with
				// defaultscreenHeight 480 the divisor is about 3.742, and with defaultScreenWidth
				// 320 screenWidth is about 1197.
				screenHeight= metrics.heightPixels - (defaultActionBarHeight + barSize) ;
				viewDivisorHeight= (screenHeight / defaultscreenHeight);
				screenWidth= defaultScreenWidth * viewDivisorHeight;
				// screenWidth is derived from the height divisor, so viewDivisorWidth comes out
				// equal to viewDivisorHeight and the design aspect ratio is kept.
				viewDivisorWidth= (screenWidth / defaultScreenWidth);
			}
			else return false;
	}catch(Exception e){
		return false;
	}
	//adjust background image screen
	RelativeLayout frameLayout= (RelativeLayout)findViewById(R.id.mainFrameLayout);
	// The cast needs the parent of mainFrameLayout to hand out MarginLayoutParams; pixel values
	// are truncated to int.
	ViewGroup.MarginLayoutParams layoutParameter = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
	layoutParameter.width = (int) screenWidth;
	layoutParameter.height = (int) screenHeight;
	frameLayout.setLayoutParams(layoutParameter);
	ImageView imageBackground= (ImageView)findViewById(R.id.emptyroom);
	// The background image takes the same truncated pixel size as the main frame.
	ViewGroup.LayoutParams imageParams = imageBackground.getLayoutParams();
	imageParams.width = (int) screenWidth;
	imageParams.height = (int) screenHeight;
	return true;
}

public int getStatusBarHeight() {
	int result = 0;
	int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	if (resourceId > 0) {
		result = getResources().getDimensionPixelSize(resourceId);
	}
	return result;
}

/**
 * The card is resized and placed at left and top in design units; every child is then looked up
 * inside that container, so several cards that reuse the same child ids each get their own views
 * scaled.
 */
public void resizeAndCoordenatePolaroid(int id, float left, float top)
{
	FrameLayout layout = (FrameLayout)findViewById(id);
	// Example at divisor 3.742: 231 by 125 design units becomes 864 by 467 pixels after int
	// truncation.
	resizeImageView(layout,MainViewActivity.POLAROID_FACE_LAYOUT_H,MainViewActivity.POLAROID_FACE_LAYOUT_W);
	calculateCoordenateByScreen(layout, left, top);
	//Image polaroid frame
	layout = (FrameLayout)findViewById(id).findViewById(R.id.MainImageLayout);
	// The inner image layout gets the same size as the card but keeps its own margins.
	resizeImageView(layout,MainViewActivity.POLAROID_FACE_LAYOUT_H,MainViewActivity.POLAROID_FACE_LAYOUT_W);	
	ImageButton ImageFramePolaroid= (ImageButton)findViewById(id).findViewById(R.id.ImageFrame);
	resizeImageView(ImageFramePolaroid,MainViewActivity.POLAROID_FRAME_IMAGE_H,MainViewActivity.POLAROID_FRAME_IMAGE_W);
	calculateCoordenateByScreen(ImageFramePolaroid, MainViewActivity.POLAROID_FRAME_IMAGE_X,MainViewActivity.POLAROID_FRAME_IMAGE_Y);
	
	//Image silhouette
	ItemImageView ImageSilhouette= (ItemImageView)findViewById(id).findViewById(R.id.ImageFace);
	resizeImageView(ImageSilhouette,MainViewActivity.POLAROID_SILHOUETTE_H,MainViewActivity.POLAROID_SILHOUETTE_W);
	calculateCoordenateByScreen(ImageSilhouette, MainViewActivity.POLAROID_SILHOUETTE_X,MainViewActivity.POLAROID_SILHOUETTE_Y);
	//Image badge location
	ImageView ImageBadge= (ImageView)findViewById(id).findViewById(R.id.BadgeLocated);
	resizeImageView(ImageBadge,MainViewActivity.POLAROID_BADGE_H,MainViewActivity.POLAROID_BADGE_W);
	calculateCoordenateByScreen(ImageBadge, MainViewActivity.POLAROID_BADGE_X,MainViewActivity.POLAROID_BADGE_Y);
	//Text view1
	TextView textViewName= (TextView)findViewById(id).findViewById(R.id.LabelKin);
	resizeImageView(textViewName,MainViewActivity.POLAROID_TEXT_NAME_H,MainViewActivity.POLAROID_TEXT_NAME_W);
	calculateCoordenateByScreen(textViewName, MainViewActivity.POLAROID_TEXT_NAME_X,MainViewActivity.POLAROID_TEXT_NAME_Y);
	calculateTextSize(textViewName, MainViewActivity.POLAROID_TEXT_NAME_SIZE);
	//Text view2
	TextView textViewName2= (TextView)findViewById(id).findViewById(R.id.LabelKin2);
	resizeImageView(textViewName2,MainViewActivity.POLAROID_TEXT_NAME2_H,MainViewActivity.POLAROID_TEXT_NAME2_W);
	calculateCoordenateByScreen(textViewName2, MainViewActivity.POLAROID_TEXT_NAME2_X,MainViewActivity.POLAROID_TEXT_NAME2_Y);
	calculateTextSize(textViewName2, MainViewActivity.POLAROID_TEXT_NAME2_SIZE);
	//Call button
	ImageButton callButton= (ImageButton)findViewById(id).findViewById(R.id.CallButton);
	resizeImageView(callButton,MainViewActivity.POLAROID_CALL_BUTTON_H,MainViewActivity.POLAROID_CALL_BUTTON_W);
	calculateCoordenateByScreen(callButton, MainViewActivity.POLAROID_CALL_BUTTON_X,MainViewActivity.POLAROID_CALL_BUTTON_Y);
	//Plus button (size only)
	ImageButton imagePlus= (ImageButton)findViewById(id).findViewById(R.id.ImagePlus);
	// Only sized; its position comes from the layout file.
	resizeImageView(imagePlus,MainViewActivity.POLAROID_PLUS_H,MainViewActivity.POLAROID_PLUS_W);
	//Clock view
	ImageView imageClock= (ImageView)findViewById(id).findViewById(R.id.ImageClock);
	// The clock is sized for every build but moved only for one specific application id;
	// NULL_COORDENATE keeps its left margin while the top margin becomes 3 design units.
	resizeImageView(imageClock,MainViewActivity.POLAROID_CLOCK_H,MainViewActivity.POLAROID_CLOCK_W);
	if (BuildConfig.APPLICATION_ID.equals("com.chubb.vivo"))
		calculateCoordenateByScreen(imageClock, NULL_COORDENATE, 3);
	//Gauge view
	ImageView imageGauge= (ImageView)findViewById(id).findViewById(R.id.ImageGaugePointer);
	resizeImageView(imageGauge,MainViewActivity.POLAROID_GAUGE_H,MainViewActivity.POLAROID_GAUGE_W);
	calculateCoordenateByScreen(imageGauge, MainViewActivity.POLAROID_GAUGE_X,MainViewActivity.POLAROID_GAUGE_Y);
	//image to shadow under the name
	ImageView imageShadow= (ImageView)findViewById(id).findViewById(R.id.polaroidNameShadow);
	resizeImageView(imageShadow,MainViewActivity.POLAROID_SHADOW_H,MainViewActivity.POLAROID_SHADOW_W);
	calculateCoordenateByScreen(imageShadow, MainViewActivity.POLAROID_SHADOW_X,MainViewActivity.POLAROID_SHADOW_Y);
	//image to geolocation semicircle
	ImageView imageSemicircle= (ImageView)findViewById(id).findViewById(R.id.ImageSemiCirlce);
	resizeImageView(imageSemicircle,MainViewActivity.POLAROID_SEMICIRCLE_H,MainViewActivity.POLAROID_SEMICIRCLE_W);
	calculateCoordenateByScreen(imageSemicircle, MainViewActivity.POLAROID_SEMICIRCLE_X,MainViewActivity.POLAROID_SEMICIRCLE_Y);
	//Text message
	TextView textViewMessage= (TextView)findViewById(id).findViewById(R.id.textMessage);
	resizeImageView(textViewMessage,MainViewActivity.POLAROID_TEXT_MESSAGE_H,MainViewActivity.POLAROID_TEXT_MESSAGE_W);
	calculateCoordenateByScreen(textViewMessage, MainViewActivity.POLAROID_TEXT_MESSAGE_X,MainViewActivity.POLAROID_TEXT_MESSAGE_Y);
	calculateTextSize(textViewMessage, MainViewActivity.POLAROID_TEXT_MESSAGE_SIZE);
	//Image message
	ImageView imageMessage= (ImageView)findViewById(id).findViewById(R.id.imageMessage);
	resizeImageView(imageMessage,MainViewActivity.POLAROID_IMAGE_MESSAGE_H,MainViewActivity.POLAROID_IMAGE_MESSAGE_W);
	calculateCoordenateByScreen(imageMessage, MainViewActivity.POLAROID_IMAGE_MESSAGE_X,MainViewActivity.POLAROID_IMAGE_MESSAGE_Y);
}
/**
 * Scales both dimensions by the divisors; only ImageView, Button, TextView and FrameLayout are
 * handled, and any other view type is left unchanged without error.
 */
public void resizeImageView(View myImageView, float iHeight, float iWidth){
	if(myImageView instanceof ImageView || myImageView instanceof Button || myImageView instanceof TextView) {
		ViewGroup.LayoutParams imageParams = myImageView.getLayoutParams();
		imageParams.height = (int) (iHeight * viewDivisorHeight);
		imageParams.width = (int) (iWidth * viewDivisorWidth);
		myImageView.setLayoutParams(imageParams);
	}else
		if(myImageView instanceof FrameLayout){
			// FrameLayout parameters are read as MarginLayoutParams, so the view's parent must
			// supply that type or the cast throws.
			ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams)myImageView.getLayoutParams();
			imageParams.height = (int) (iHeight * viewDivisorHeight);
			imageParams.width = (int) (iWidth * viewDivisorWidth);
			myImageView.setLayoutParams(imageParams);
		}
}

/**
 * Width-only variant: the height stays as the layout defined it, and it additionally accepts
 * RelativeLayout.
 */
public void resizeImageView(View myImageView, float iWidth){
	if(myImageView instanceof ImageView || myImageView instanceof Button || myImageView instanceof TextView) {
		ViewGroup.LayoutParams imageParams = myImageView.getLayoutParams();
		imageParams.width = (int) (iWidth * viewDivisorWidth);
		myImageView.setLayoutParams(imageParams);
	}else
		if(myImageView instanceof FrameLayout){
			ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams)myImageView.getLayoutParams();
			imageParams.width = (int) (iWidth * viewDivisorWidth);
			myImageView.setLayoutParams(imageParams);
		} else if (myImageView instanceof RelativeLayout){
			ViewGroup.MarginLayoutParams imageParams = (ViewGroup.MarginLayoutParams)myImageView.getLayoutParams();
			imageParams.width = (int) (iWidth * viewDivisorWidth);
			myImageView.setLayoutParams(imageParams);
		}
}

/**
 * Converts design-unit x and y into left and top margins; passing NULL_COORDENATE (-1) for either
 * leaves that margin as it is, so -1 itself can never be set as a real position.
 */
public void calculateCoordenateByScreen(View view, float x, float y){
	ViewGroup.MarginLayoutParams layoutParameter = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
	if (x != NULL_COORDENATE)
		layoutParameter.leftMargin = (int)(x * viewDivisorHeight);
	if (y != NULL_COORDENATE)
		layoutParameter.topMargin  = (int)(y * viewDivisorWidth);
	// Margins that were not given keep their current values because the same params object is
	// written back.
	view.setLayoutParams(layoutParameter);	   
}

//Ajustar el width del "frame layout"
public void fixFrameLayoutObjects(View fromView, View toView){
	// Copies only the width from fromView; height and margins of toView stay untouched, and both
	// views need MarginLayoutParams.
	ViewGroup.MarginLayoutParams fromParameter = (ViewGroup.MarginLayoutParams) fromView.getLayoutParams();
	ViewGroup.MarginLayoutParams toParameter = (ViewGroup.MarginLayoutParams) toView.getLayoutParams();
	toParameter.width = fromParameter.width;
	toView.setLayoutParams(toParameter);
}
//Font size in pixels
public void calculateTextSize(View view, float size){
	// The size is given in pixel units so the scaled value is not scaled again for density;
	// example 12 at divisor 3.742 gives about 44.9 px.
	float fontSize= (float)(size * viewDivisorHeight);
	if (view instanceof TextView) {
		TextView v= (TextView)view;
		v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
	} else if (view instanceof Button) {
		Button v= (Button)view;
		v.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, fontSize);
	}
}

/**
 * When lastXML is set it reads the rol value from the first ego element and logs a click event
 * only if that value is non-empty; the notification screen opens in every case.
 */
public void onNotificationView(View v){
	if(lastXML != null){
		XMLParser parser= new XMLParser();
		Document doc= parser.getDomElement(lastXML);
		Element e2=  (Element) doc.getElementsByTagName ("ego").item(0);
		// This local variable hides the EGOUserRol field, so the field is not updated here.
		String EGOUserRol= parser.getValue(e2, "rol");
		if (EGOUserRol.length()>0) eventAnalytics("Notifications", "ClickNotificationsFlag", AppMethods.getRolLabelForAnalytics(EGOUserRol));
	}
	Intent myIntent= new Intent(MainViewActivity.this, NotificationView.class);   
	MainViewActivity.this.startActivity(myIntent);
	
}

/**
 * Below full opacity it fades from fully transparent up to alpha over 1.5 seconds and holds the
 * end state; at 1.0 or above it removes any running or held animation so the view shows fully
 * opaque again.
 */
public void setAlpha(View view, float alpha){
	if(alpha < 1.0f) {
		AlphaAnimation alphaAnim = new AlphaAnimation(0, alpha);
		alphaAnim.setDuration(1500);
		alphaAnim.setFillAfter(true);
		view.startAnimation(alphaAnim);
		
	}
	else {
		view.clearAnimation();
		view.invalidate();
	}
}

/**
 * Same as the two-argument setAlpha, but with anim false the duration is 0, so the target alpha is
 * applied at once.
 */
public void setAlpha(View view, float alpha, boolean anim){
	if(alpha < 1.0f) {
		AlphaAnimation alphaAnim = new AlphaAnimation(0, alpha);
		if(!anim) alphaAnim.setDuration(0);
		else alphaAnim.setDuration(1500);
		alphaAnim.setFillAfter(true);
		view.startAnimation(alphaAnim);
		
	}
	else {
		view.clearAnimation();
		view.invalidate();
	}
}

/**
 * Asks the user to update unless the release package is one of three excluded targets.
 */
protected void newAppVersionAvailable(){
	if (!AppTarget.RELEASE_PACKAGE.equals("chubb") && !AppTarget.RELEASE_PACKAGE.equals("bemobi") && !AppTarget.RELEASE_PACKAGE.equals("MKProductions"))
		AppDialogs.msgDialogWithButtons((Activity) this, 
				null, 
				getString(R.string.VersionOutdated), 
				getString(R.string.No), 
				getString(R.string.Yes), 
				null, 
				new ItemCustomDialog.OnEventDialogListener() {
					@Override
					public void onData(boolean bResult) 
					{
						// A true result opens the store details page for this app's own package
						// name through an ACTION_VIEW intent.
						if (bResult) {
							final String appPackageName = getPackageName();
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
						}
					}
				});
}

/**
 * Blocks sending when no relatives exist or when every relative is still pending; example: 3
 * relatives with 3 pending shows the pending message, while 3 with 1 pending sends.
 */
protected  void sendKiss() {
	if (this.iRelative==0){
		// Dialogs are shown on the static contextActivity cast to Activity, so it must hold an
		// Activity before sendKiss or sendPanic runs.
		AppDialogs.msgDialog((Activity) MainViewActivity.contextActivity, null, getString(R.string.WithoutRelatives), 5500.0);
	} else if (this.iPending==this.iRelative){
		AppDialogs.msgDialog((Activity) MainViewActivity.contextActivity, null, getString(R.string.pendingRelatives), 5500.0);
	} else {
		// The event is logged before the send, using the role stored in the EGOUserRol field.
		eventAnalytics("FamilyLove", "SendKiss", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		AppMethods.sendKiss(this);
	}
}
/**
 * Uses the same relative and pending guards as sendKiss, but titles its dialogs with the app name.
 */
protected  void sendPanic() {
	if (this.iRelative==0){
		AppDialogs.msgDialog((Activity) MainViewActivity.contextActivity, this.getString(R.string.app_name), getString(R.string.WithoutRelatives), 5500.0);
	} else if (this.iPending==this.iRelative){
		AppDialogs.msgDialog((Activity) MainViewActivity.contextActivity, this.getString(R.string.app_name), getString(R.string.pendingRelatives), 5500.0);
	} else {
		eventAnalytics("KidsFeatures", "Panic", AppMethods.getRolLabelForAnalytics(EGOUserRol));
		AppServerMethods appServerMethods= new AppServerMethods();
		// After the KLHELP message is handed to the server helper, a confirmation dialog is shown
		// right away, without waiting for any reply.
		appServerMethods.setSendMessage(this, "KLHELP", 0, null);
		AppDialogs.msgDialog((Activity) MainViewActivity.contextActivity, this.getString(R.string.app_name), getString(R.string.YourParentsPanic), 5500.0);
	}
}

/**
 * Inicializa el soporte para poder recibir datos gratis en Lordatra (solo para VIVO)
 */
protected void initLordatra() {
	// Runs only for one specific application id and on API level ICE_CREAM_SANDWICH or higher;
	// other builds do nothing.
	if (BuildConfig.APPLICATION_ID.equals("com.chubb.vivo")) {
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			KLPhone klPhone = new KLPhone(this);
			String myUserId_IMEI = klPhone.getDeviceId();
			// The listener is registered before the SDK is initialized and clears itself on its
			// first callback, so the free-data dialog can appear at most once per registration.
			MainApplication.setOnEventDialogListener(new MainApplication.OnEventDialogListener() {
				@Override
				public void onData(boolean bResult) {
					MainApplication.setOnEventDialogListener(null);
					if (bResult) AppDialogs.freeDataDialog((Activity) MainViewActivity.contextActivity);
				}
			});
			String SdkKey = "YOUR_LORDATRA_SDK_KEY";
			// sponsored icon resource id = -1 for default icon
			int sdIconId = -1;
			Boolean sdkUserMessaging = false;
			// Passes the device id from KLPhone as the user id and turns off the SDK's own user
			// messaging.
			SmiSdk.initSponsoredData(SdkKey, this, myUserId_IMEI, sdIconId, sdkUserMessaging);
		}
	}
}

protected void initSmaatoBanner(String latitude, String longitude, String userRol)
{
}
}
