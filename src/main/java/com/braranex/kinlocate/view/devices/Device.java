/*
 * Holds the listing data for one device offer: partner, names, text, prices, shipping, store link,
 * images and an optional video. Both constructors only assign their arguments to the public
 * fields. The shorter constructor leaves the four video fields null.
 */
package com.braranex.kinlocate.view.devices;

import java.util.ArrayList;

public class Device {
	public String partnerId;
	public String deviceName;
	public String title;
	public String description;
	public String type;
	/**
	 * Prices and currency are kept as strings, with no parsing or validation, so any formatting or
	 * arithmetic falls to the caller.
	 */
	public String price;
	public String discountPrice;
	public String subscriptionPrice;
	public String activationPrice;
	public String shippingPrice;
	public String currency;
	public String shippingCountry;
	public String storeUrl;
	public String imagePath;
	/**
	 * The three image lists are stored by reference, not copied, so later changes to the passed
	 * lists show through this object; nothing here checks that the lists have equal lengths.
	 */
	public ArrayList<String> imagePaths;
	public ArrayList<String> imageDescriptions;
	public ArrayList<String> imageTitles;
	public String videoPath;
	public String videoImagePath;
	public String videoTitle;
	public String videoDescription;
	
	/**
	 * For offers without a video; videoPath, videoImagePath, videoTitle and videoDescription stay
	 * null, so readers must check them before use.
	 */
	public Device(String partnerId, String deviceName, String title, String description, String type, String price, 
			String discountPrice, String subscriptionPrice, String activationPrice, String shippingPrice, String currency, 
			String shippingCountry, String storeUrl, String imagePath, ArrayList<String> imagePaths, ArrayList<String> imageDescriptions, 
			ArrayList<String> imageTitles) {
		
		this.partnerId = partnerId;
		this.deviceName = deviceName;
		this.title = title;
		this.description = description;
		this.type = type;
		this.price = price;
		this.discountPrice = discountPrice;
		this.subscriptionPrice = subscriptionPrice;
		this.activationPrice = activationPrice;
		this.shippingPrice = shippingPrice;
		this.currency = currency;
		this.shippingCountry = shippingCountry;
		this.storeUrl = storeUrl;
		this.imagePath = imagePath;
		this.imagePaths = imagePaths;
		this.imageDescriptions = imageDescriptions;
		this.imageTitles = imageTitles;
	}
	
	/**
	 * Assigns the same fields as the shorter constructor and also sets the four video fields from
	 * the last four parameters.
	 */
	public Device(String partnerId, String deviceName, String title, String description, String type, String price, 
			String discountPrice, String subscriptionPrice, String activationPrice, String shippingPrice, String currency, 
			String shippingCountry, String storeUrl, String imagePath, ArrayList<String> imagePaths, ArrayList<String> imageDescriptions, 
			ArrayList<String> imageTitles, String videoPath, String videoImagePath, String videoTitle, String videoDescription) {
		
		this.partnerId = partnerId;
		this.deviceName = deviceName;
		this.title = title;
		this.description = description;
		this.type = type;
		this.price = price;
		this.discountPrice = discountPrice;
		this.subscriptionPrice = subscriptionPrice;
		this.activationPrice = activationPrice;
		this.shippingPrice = shippingPrice;
		this.currency = currency;
		this.shippingCountry = shippingCountry;
		this.storeUrl = storeUrl;
		this.imagePath = imagePath;
		this.imagePaths = imagePaths;
		this.imageDescriptions = imageDescriptions;
		this.imageTitles = imageTitles;
		this.videoPath = videoPath;
		this.videoImagePath = videoImagePath;
		this.videoTitle = videoTitle;
		this.videoDescription = videoDescription;
	}

}
