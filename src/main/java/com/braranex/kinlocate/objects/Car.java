/*
 * Serializable record of one tracked car: device and partner identifiers, status flags, a speed
 * limit, its garage and restricted area, a trouble list and its last position.
 */
package com.braranex.kinlocate.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class Car implements Serializable
{
	private static final long serialVersionUID = 1L;

    public String partnerId;
    public String deviceId;
	public boolean lowBattery;
	public int speedLimit;
	public boolean fuelLevel;
	public boolean ignitionStatus;
	public Garage garage;
	public CarRestrictedArea restrictedArea;
	public ArrayList<Trouble> troubles;
	public Position lastPosition;
}
