/*
 * Serializable garage zone with a centre, a radius, enter and leave notification flags and a
 * presence flag.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;

public class Garage implements Serializable
{
	
	private static final long serialVersionUID = 1L;
	public boolean enterNotification;
	public boolean leaveNotification;
	public double  longitude = 0.0;
	public double  latitude = 0.0;
	public float radius = 0.0f;
	public boolean presence;
	
};
