/*
 * Serializable school zone with a name, a centre and radius, enter, leave and schedule
 * notification flags, a schedule string and a presence flag.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class School implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	public boolean enterNotification;
	public boolean leaveNotification;
	public boolean scheduleNotification;
	public String name;	
	public String schedule;
	public double  longitude = 0.0;
	public double  latitude = 0.0;
	public float radius = 0.0f;
	public boolean presence;
	
}
