/*
 * Static, stateless helpers for contact and list display and for server transport. They normalize
 * a contact phone number read from a Cursor, shorten names for list items, and split an
 * international number into a country code and the rest. They also parse a month/day/year 12-hour
 * string as UTC and test strings for blankness. The methods do not depend on each other, apart
 * from the one-argument name shortener delegating to the two-argument one.
 */
package com.braranex.kinlocate.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Tools {
	
	// INTEGER FOR TYPE OF LISTVIEW
	public static final int TYPE_SMALL = 0;
	/**
	 * Any iType other than TYPE_SMALL falls back to the big limits in checkLenghtName.
	 */
	public static final int TYPE_BIG   = 1;
	
	// CUT LENGHT VALUES FOR LISTVIEW ITEMS
	private static final int MAX_NAME_LENGHT_SMALL = 13;
	private static final int CUT_NAME_LENGHT_SMALL = 10;
	private static final int MAX_NAME_LENGHT_BIG = 17;
	private static final int CUT_NAME_LENGHT_BIG = 15;
	
	/* METHODS FOR ALL */
	
	/**
	 * Normalize a phone number for compare
	 * 
	 * @param pCur
	 */
	public static String normalizeNumber(Cursor pCur) {
		// If reading the column throws (for example, a missing column gives index -1), the result
		// stays empty. If the column holds null, the first replace throws and null is returned.
		String lnumber = "";
		try {
			lnumber = pCur.getString(pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			lnumber = lnumber.replace(" ", "");
			// A leading + becomes 00, so international forms compare equal. Example: "+34 (600)
			// 12-34" ends as "00346001234".
			lnumber = lnumber.replace("+", "00");
			lnumber = lnumber.replace("*", "");
			lnumber = lnumber.replace("(", "");
			lnumber = lnumber.replace(")", "");
			lnumber = lnumber.replace(" ", "");
			lnumber = lnumber.replace("-", "");
			lnumber = lnumber.replace(".", "");
			lnumber = lnumber.replace(":", "");
		} catch (Exception ex) {
		}
		return lnumber;
	}
	
	public static final int getColor(Context context, int id) {
		return context.getResources().getColor(id);
	} 
	
	/*
	 * CUT GROUP NAME OF LISTVIEW ITEM IF NECESSARY // DEFAULT METHOD (ALWAYS BIG)
	 */	
	public static String checkLenghtName(String sName) {
		// Uses the big limits, so a name over 17 characters becomes its first 15 plus "...".
		return checkLenghtName(sName,TYPE_BIG);
	}
	
	/*
	 * CUT GROUP NAME OF LISTVIEW ITEM IF NECESSARY
	 */	
	public static String checkLenghtName(String sName,int iType) {
		int iMax = MAX_NAME_LENGHT_BIG;
		int iMin = CUT_NAME_LENGHT_BIG;
		if (iType == TYPE_SMALL) {
			iMax = MAX_NAME_LENGHT_SMALL;
			iMin = CUT_NAME_LENGHT_SMALL;
		}
		String sCutName = sName;
		// Example with TYPE_SMALL: a 14-character name exceeds 13 and becomes its first 10
		// characters plus "...", 13 characters in all. A null sName throws NullPointerException
		// here.
		if (sName.length()>iMax){
			sCutName = sName.substring(0,iMin);
			sCutName = sCutName + "...";
		}
		return sCutName;
	}
		
	
	/* METHODS FOR SERVER TRANSPORT */	
	
	/**
	 * Split number to get the countrycode and the phone number sample, 15550100123 becomes 1 , 5550100123
	 * 
	 * @param msisdn
	 *            phonenumber
	 * @return Array (0 - CountryCode, 1 - PhoneNumber)
	 */
	public static String[] splitCountryCodeAndPhoneNumber(String msisdn) {
		// The prefix length is chosen from the leading digits. A leading 1 or 7 gives a one-digit
		// code, the listed two-digit prefixes give two digits, and anything else takes three.
		// Examples: 34600123456 gives 34 and 600123456; 35312345 gives 353 and 12345.
		String countryCode = null;
		String phoneNumber = null;
		try {
			// If msisdn is null, empty or too short for the substring taken, the exception is
			// swallowed, both parts stay null and null is returned. A number equal to its prefix
			// yields an empty phone part, as "1" gives "1" and "".
			if (msisdn.charAt(0) == '1' || msisdn.charAt(0) == '7') {
				countryCode = msisdn.substring(0, 1);
				phoneNumber = msisdn.substring(1);
			} else {
				if (msisdn.substring(0, 2).equalsIgnoreCase("20") || msisdn.substring(0, 2).equalsIgnoreCase("27")) {
					countryCode = msisdn.substring(0, 2);
					phoneNumber = msisdn.substring(2);
				} else {
					if (msisdn.substring(0, 2).equalsIgnoreCase("30") || msisdn.substring(0, 2).equalsIgnoreCase("31")
							|| msisdn.substring(0, 2).equalsIgnoreCase("32")
							|| msisdn.substring(0, 2).equalsIgnoreCase("33")
							|| msisdn.substring(0, 2).equalsIgnoreCase("34")
							|| msisdn.substring(0, 2).equalsIgnoreCase("36")
							|| msisdn.substring(0, 2).equalsIgnoreCase("39")) {
						countryCode = msisdn.substring(0, 2);
						phoneNumber = msisdn.substring(2);
					} else {
						if (msisdn.substring(0, 2).equalsIgnoreCase("40")
								|| msisdn.substring(0, 2).equalsIgnoreCase("41")
								|| msisdn.substring(0, 2).equalsIgnoreCase("43")
								|| msisdn.substring(0, 2).equalsIgnoreCase("44")
								|| msisdn.substring(0, 2).equalsIgnoreCase("45")
								|| msisdn.substring(0, 2).equalsIgnoreCase("46")
								|| msisdn.substring(0, 2).equalsIgnoreCase("47")
								|| msisdn.substring(0, 2).equalsIgnoreCase("48")
								|| msisdn.substring(0, 2).equalsIgnoreCase("49")) {
							countryCode = msisdn.substring(0, 2);
							phoneNumber = msisdn.substring(2);
						} else {
							if (msisdn.substring(0, 2).equalsIgnoreCase("51")
									|| msisdn.substring(0, 2).equalsIgnoreCase("52")
									|| msisdn.substring(0, 2).equalsIgnoreCase("53")
									|| msisdn.substring(0, 2).equalsIgnoreCase("54")
									|| msisdn.substring(0, 2).equalsIgnoreCase("55")
									|| msisdn.substring(0, 2).equalsIgnoreCase("56")
									|| msisdn.substring(0, 2).equalsIgnoreCase("57")
									|| msisdn.substring(0, 2).equalsIgnoreCase("58")) {
								countryCode = msisdn.substring(0, 2);
								phoneNumber = msisdn.substring(2);
							} else {
								if (msisdn.substring(0, 2).equalsIgnoreCase("60")
										|| msisdn.substring(0, 2).equalsIgnoreCase("61")
										|| msisdn.substring(0, 2).equalsIgnoreCase("62")
										|| msisdn.substring(0, 2).equalsIgnoreCase("63")
										|| msisdn.substring(0, 2).equalsIgnoreCase("64")
										|| msisdn.substring(0, 2).equalsIgnoreCase("65")
										|| msisdn.substring(0, 2).equalsIgnoreCase("66")) {
									countryCode = msisdn.substring(0, 2);
									phoneNumber = msisdn.substring(2);
								} else {
									if (msisdn.substring(0, 2).equalsIgnoreCase("81")
											|| msisdn.substring(0, 2).equalsIgnoreCase("82")
											|| msisdn.substring(0, 2).equalsIgnoreCase("84")
											|| msisdn.substring(0, 2).equalsIgnoreCase("86")) {
										countryCode = msisdn.substring(0, 2);
										phoneNumber = msisdn.substring(2);
									} else {
										if (msisdn.substring(0, 2).equalsIgnoreCase("90")
												|| msisdn.substring(0, 2).equalsIgnoreCase("91")
												|| msisdn.substring(0, 2).equalsIgnoreCase("92")
												|| msisdn.substring(0, 2).equalsIgnoreCase("93")
												|| msisdn.substring(0, 2).equalsIgnoreCase("94")
												|| msisdn.substring(0, 2).equalsIgnoreCase("95")
												|| msisdn.substring(0, 2).equalsIgnoreCase("98")) {
											countryCode = msisdn.substring(0, 2);
											phoneNumber = msisdn.substring(2);
										} else {
											// Every other start, including 0 or non-digits, is
											// split after three characters, so "0034..." gives
											// "003".
											countryCode = msisdn.substring(0, 3);
											phoneNumber = msisdn.substring(3);
										}
									}
								}
							}
						}
					}
				}
			}

		} catch (Exception ex) {
		}

		// A two-element array is returned only when both parts were set.
		return ((countryCode != null) && (phoneNumber != null)) ? new String[] { countryCode, phoneNumber } : null;
	}
	
	/**
	 * Create and return a Date instance (UTC) from the string date parameter, format month/day/year h:m:s am|pm
	 * 
	 * @param dateString
	 *            string date
	 * @return date instance Date
	 */
	public static Date getDateFromString(String dateString) {
		// Expects "M/D/Y h:m:s am|pm" split on single spaces. Missing pieces throw
		// ArrayIndexOutOfBoundsException and non-numeric fields throw NumberFormatException;
		// neither is caught here.
		String[] array = dateString.split(" ", -1);
		String[] arrayD = array[0].split("\\/", -1);
		String[] arrayT = array[1].split("\\:", -1);

		int month = Integer.parseInt(arrayD[0], 10);
		// Calendar.set takes a zero-based month, so an input of 1 maps to 0.
		month -= 1; // 00-11
		int day = Integer.parseInt(arrayD[1], 10);
		int year = Integer.parseInt(arrayD[2], 10);
		int hour = Integer.parseInt(arrayT[0], 10);
		int minute = Integer.parseInt(arrayT[1], 10);
		int second = Integer.parseInt(arrayT[2], 10);
		// Only "am", in any case, counts as morning, and 12 am becomes hour 0. Any other third
		// token counts as afternoon, so 12 stays 12 and 3 becomes 15.
		if (array[2].equalsIgnoreCase("am")) {
			if (hour == 12) {
				hour = 0;
			}
		} else {
			if (hour < 12) {
				hour = hour + 12;
			}
		}

		TimeZone timeZone = TimeZone.getTimeZone("UTC");
		// The Calendar is built in UTC so the fields are read as UTC, not the device zone.
		// MILLISECOND is zeroed because getInstance starts from the current time, which would
		// otherwise carry its milliseconds into the result.
		Calendar cal = Calendar.getInstance(timeZone);
		cal.set(year, month, day, hour, minute, second);
		cal.set(Calendar.MILLISECOND, 0);
		cal.setTimeZone(timeZone);
		return cal.getTime();
	}

	public static boolean stringIsNullOrEmpty(String param) {
		// trim() makes a string of only whitespace count as empty.
		return (param == null || param.trim().length() <= 0);
	}
}
