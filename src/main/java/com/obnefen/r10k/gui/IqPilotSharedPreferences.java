/*
 * Stores and reads five values in one private Android SharedPreferences file: four strings and one
 * int group position. Each setter opens an editor, writes one key and commits it synchronously.
 * Each getter reads that key back, defaulting to null for strings and 0 for the int. Each reset
 * method passes null or 0 back through the matching setter. The key names are public static fields
 * shared by all instances, so one instance reads what another wrote.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.SharedPreferences;

public class IqPilotSharedPreferences {
    /**
     * Instance field rather than static, so each object carries its own copy of the same file
     * name.
     */
    public final String MYPREFERENCES ="iqpilotpref";
    /**
     * Key names are static but not final, so every read and write uses whatever value the field
     * holds at the time of the call.
     */
    public static String iqPilot="IQPILOT";
    public static String servicePart="servicePart";
    public static String serviceReason="maintenanceService";
    public static String maintenance="main";
    public static String position="position";
    /**
     * commit writes to storage before returning and blocks the calling thread until the write
     * finishes.
     */
    public  void setMaintenanceAndService(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(serviceReason,data);
        editor.commit();
    }
    public void setIqpilotPreferences(Context context, String data) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(iqPilot,data);
        editor.commit();
    }
    public void setServiceReportParts(Context context, String data){
        SharedPreferences.Editor editor = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE).edit();
        editor.putString(servicePart,data);
        editor.commit();
    }
    public void setMaintenanceReportParts(Context context,String data){
        SharedPreferences.Editor editor = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE).edit();
        editor.putString(maintenance,data);
        editor.commit();
    }
    /**
     * A reset stores 0, which is also what getGroupPosition returns for a key that was never
     * written, so the two cases look the same to callers.
     */
    public void setGroupPosition(Context context,int data){
        SharedPreferences.Editor editor = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE).edit();
        editor.putInt(position,data);
        editor.commit();
    }

    public String getIqpilotPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MYPREFERENCES, Context.MODE_PRIVATE);
        return prefs.getString(iqPilot, null);
    }
    public String getServiceReportParts(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE);
        return prefs.getString(servicePart,null);
    }
    public int getGroupPosition(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE);
        return prefs.getInt(position,0);
    }

    public String getMaintenanceReportParts(Context context){
        SharedPreferences prefs = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE);
        return prefs.getString(maintenance,null);
    }
    public  String getMaintenanceAndService(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(MYPREFERENCES,Context.MODE_PRIVATE);
        return prefs.getString(serviceReason,null);
    }

    /**
     * Passing null to putString removes the key, so getIqpilotPreferences afterwards returns its
     * null default, as if nothing had been stored.
     */
    public void resetPreferences(Context context){
        setIqpilotPreferences(context,null);
    }

    public void resetServiceReportPartsPreferences(Context context){
        setServiceReportParts(context,null);
    }
    public void resetGroupPosition(Context context){
        setGroupPosition(context,0);
    }
    public void resetMaintenanceAndService(Context context) {
        setMaintenanceAndService(context,null);
    }
    public void resetMaintenanceReportParts(Context context){
        setMaintenanceReportParts(context,null);
    }
}
