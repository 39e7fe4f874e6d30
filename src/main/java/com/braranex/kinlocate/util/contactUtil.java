/*
 * Turns a contact's display name into the content URI of that contact's photo directory by
 * querying the contacts provider through this Activity's content resolver.
 */
package com.braranex.kinlocate.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class contactUtil extends Activity{
	
	       ArrayList<String> suggestedKins = new ArrayList<String>();

	 	   /**
	 	    * The display name must match exactly, and with duplicate names the first row's _ID
	 	    * wins. The URI is built whether or not that contact has a photo. Null means no match
	 	    * or a failed query; for example, id 42 yields the contacts URI followed by /42/photo.
	 	    */
	 	   public Uri getPhotoUri(String contactName) {
	 	       Uri uri = null;
	 	       Cursor cursor = null;
	 	       try {
	 	           ContentResolver contentResolver = this.getContentResolver();
	 	       cursor = contentResolver.query( ContactsContract.Contacts.CONTENT_URI, null,ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] { contactName }, null);
 	         	       if (cursor != null) {
	 	           if (!cursor.moveToFirst()) {
	 	               return null; // no photo
	 	           	}
	 	           } else {
	 	           return null; // error in cursor process
	 	       }
	 	     uri = Uri.withAppendedPath(
	 	      ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
	 	      Long.parseLong(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)))),
	 	                           ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	 	       
	 	       } catch (Exception e) {
	 	           e.printStackTrace();
	 	           return null;
	 	       } finally {
	 	           // Runs on every path, including the early returns inside the try block, so the
	 	           // cursor is always released.
	 	           if (cursor != null) {
	 	               cursor.close();
	 	           }
	 	       }
	 	              return uri; 
	 	       }
	 	      	
	}
