/*
 * Holds one person and their device as public fields; StartData fills only the fields each role
 * reads, and the rest keep Java defaults.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class User implements Serializable  {

	private static final long serialVersionUID = 1L;

	public String rol;
	public String name;
	public String email;
	public String password;
	public String deviceos;
	public String manufacturer;
	public String model;
	public String appversion;
	public String msisdn;
	public String mnc;
	public String status;
	public String imei;
	public String picturePath;
	public String numNotifications;
	public String premiumID;
	public String deviceType;
	
	public boolean premium;
	public boolean allowPartner;
	public boolean allowKids;
	public boolean allowSiblings;
	public boolean emailValidated;
	
	public int infoBattery;
	/**
	 * StartData sets 0 when not reported, 1 for "true", and 2 for any other text.
	 */
	public int infoLocation;
	public int infoSignal;
	
	public Home home;
	public School school;
	
	public Position lastPosition;
	
}
