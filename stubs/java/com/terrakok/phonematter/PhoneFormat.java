/*
 * Stand-in for the phone number formatter, handing on to libphonenumber: formats a number as typed for one country,
 * named by its two-letter region code ("ES"), and lists the region codes that use a calling code ("34").
 */
package com.terrakok.phonematter;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.AsYouTypeFormatter;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneFormat {
	private final AsYouTypeFormatter formatter;

	/** Formats for the SIM's country, else the network's, else the default locale's. */
	public PhoneFormat(Context context) {
		this(deviceCountry(context), context);
	}

	public PhoneFormat(String country, Context context) {
		formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(country == null ? "ZZ" : country.toUpperCase(Locale.US));
	}

	/** The number as typed so far, formatted; characters other than digits and a leading '+' are dropped. */
	public String format(String number) {
		formatter.clear();
		String result = "";
		for (int i = 0; i < number.length(); i++) {
			char c = number.charAt(i);
			if (Character.isDigit(c) || (c == '+' && result.length() == 0)) result = formatter.inputDigit(c);
		}
		return result;
	}

	/** The region codes with that calling code, main country first; null if the code is unknown. */
	public ArrayList<String> countriesForCallingCode(String callingCode) {
		List<String> regions;
		try {
			regions = PhoneNumberUtil.getInstance().getRegionCodesForCountryCode(Integer.parseInt(callingCode.replace("+", "").trim()));
		} catch (NumberFormatException e) {
			return null;
		}
		return regions.isEmpty() ? null : new ArrayList<String>(regions);
	}

	private static String deviceCountry(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null) {
			String iso = telephony.getSimCountryIso();
			if (iso == null || iso.length() == 0) iso = telephony.getNetworkCountryIso();
			if (iso != null && iso.length() > 0) return iso;
		}
		return Locale.getDefault().getCountry();
	}
}
