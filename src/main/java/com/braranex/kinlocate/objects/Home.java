/*
 * Serializable home zone: a centre and radius, enter and leave notification flags, a presence
 * flag, and a curfew notification whose time and weekdays are held as strings.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class Home implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	public boolean enterNotification;
	public boolean leaveNotification;
	public boolean curfewNotification;	
	public String curfewTime;
	public String curfewWeekDays;
	public double  longitude = 0.0;
	public double  latitude = 0.0;
	public float radius = 0.0f;
	public boolean presence;
	
};
