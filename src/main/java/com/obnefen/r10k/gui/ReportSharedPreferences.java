/*
 * Wraps two SharedPreferences files. "mypref" holds image file names, either under an Integer key
 * turned into its decimal text or under the fixed key "imageuri", and "files_pref" holds one
 * boolean flag. The string setters write with commit(), which blocks until the value is stored,
 * while setFileStorage uses apply(), which writes in the background.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;

public class ReportSharedPreferences {

	public final String MYPREFERENCES = "mypref"; 
	public static String imageValue = "imageuri";
	
	/**
	 * Key 3 is stored as "3", so an Integer key can never collide with the "imageuri" entry; a
	 * null key fails on toString().
	 */
	public void  setImageSelectedKey(Context context, String filename, Integer key){
		SharedPreferences sharedpreferences = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE); 
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		  editor.putString(key.toString(), filename);
		editor.commit();
	}
	
	/**
	 * Returns null when nothing was stored for the key.
	 */
	public String  getImageSelectedValue(Context context, Integer key){
		SharedPreferences sharedpreferences = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE); 
		return sharedpreferences.getString(key.toString(),null);
			  
	}
	
	public void  storeImageselectedUri(Context context, String filename){
		SharedPreferences sharedpreferences = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE); 
		
		SharedPreferences.Editor editor = sharedpreferences.edit();
		  editor.putString(imageValue, filename);
		editor.commit();
	}
	
	public String  getStoreImageSelectedValue(Context context){
		SharedPreferences sharedpreferences = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE); 
		return sharedpreferences.getString(imageValue,null);
			  
	}
	
	public static void setFileStorage(Context context, boolean isFileStorageEnable) {
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("files_pref", Context.MODE_PRIVATE);
		sharedPrefs.edit().putBoolean("file_Status", isFileStorageEnable)
				.apply();
	}

	/**
	 * Returns false until setFileStorage has stored a value.
	 */
	public static boolean isFileStorageMoved(Context context) {
		SharedPreferences sharedPrefs = context
				.getSharedPreferences("files_pref", Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean("file_Status", false);

	}
	
	
}
