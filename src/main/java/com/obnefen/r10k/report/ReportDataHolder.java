/*
 * Holds the fields of one service report in a single process-wide instance, so the screens that
 * fill in a report and the code that exports it share the same values. Setters store exactly what
 * callers pass, and most getters return those same references. Two builders turn the text fields
 * into a "ReporterInfo" JSON object. gatherJSONForReportV2 makes a new wrapper and leaves out any
 * field that is null. gatherJSONForReportV2WithoutConnect fills an object the caller supplies, and
 * first replaces nulls in the stored fields themselves. Static helpers turn arrays of image paths
 * or web addresses into JSON arrays of Name/Uri entries.
 */
package com.obnefen.r10k.report;

import android.net.Uri;

import com.obnefen.r10k.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDataHolder {

    private static final String TAG = ReportDataHolder.class.getSimpleName();
    private String reportTitle;
    private String reportAuthor;
    private String reportComment;
    /**
     * Kept as text; gatherJSONForReportV2WithoutConnect sets it to "0", not to an empty string,
     * when it is null.
     */
    private String reportNoOfImages;
    private String reportDate;
    private String reportMaintenance;
    private String reportServiceReportID;
    private String reportWarranty;
    private String reportLifecycle;
    private String reportMaintenanceOthers;

    /**
     * The getter and setter pass this array reference through unchanged, so a caller that edits
     * the array changes what this holder sees.
     */
    private String[] reportImages;
    /**
     * Stored as given; getReportSignature expects the actual signature to be nested under a
     * "Signature" key of this object.
     */
    private JSONObject reportSignature;

    private String mProductNumber;
    private String mSerialNumber;
    private String mProductCode;
    
    private String imageString;
	/**
	 * Created eagerly when the class loads, so getInstance never returns null; all callers share
	 * its fields, and nothing here synchronizes access to them.
	 */
	private static final ReportDataHolder instance = new ReportDataHolder();
    
    private ReportDataHolder (){
    }
    
    public static ReportDataHolder getInstance(){
    	return instance;
    }

    /**
     * @return the reportServiceReportID
     */
    public String getReportServiceReportID() {
        return reportServiceReportID;
    }

    /**
     * @param reportServiceReportID the reportServiceReportID to set
     */
    public void setReportServiceReportID(String reportServiceReportID) {
        this.reportServiceReportID = reportServiceReportID;
    }

    /**
     * @return the reportWarranty
     */
    public String getReportWarranty() {
        return reportWarranty;
    }

    /**
     * @param reportWarranty the reportWarranty to set
     */
    public void setReportWarranty(String reportWarranty) {
        this.reportWarranty = reportWarranty;
    }

    /**
     * @return the reportLifecycle
     */
    public String getReportLifecycle() {
        return reportLifecycle;
    }

    /**
     * @param reportLifecycle the reportLifecycle to set
     */
    public void setReportLifecycle(String reportLifecycle) {
        this.reportLifecycle = reportLifecycle;
    }

    /**
     * @return the reportMaintenanceOthers
     */
    public String getReportMaintenanceOthers() {
        return reportMaintenanceOthers;
    }

    /**
     * @param reportMaintenanceOthers the reportMaintenanceOthers to set
     */
    public void setReportMaintenanceOthers(String reportMaintenanceOthers) {
        this.reportMaintenanceOthers = reportMaintenanceOthers;
    }

    public String getReportDate() {
        return reportDate;
    }

    public void setReportDate(String reportDate) {
        this.reportDate = reportDate;
    }

    public String getReportMaintenance() {
        return reportMaintenance;
    }

    public void setReportMaintenance(String reportMaintenance) {
        this.reportMaintenance = reportMaintenance;
    }

    public String getReportNoOfImages() {
        return reportNoOfImages;
    }

    public void setReportNoOfImages(String reportNoOfImages) {
        this.reportNoOfImages = reportNoOfImages;
    }

    public String[] getReportImages() {
        return reportImages;
    }

    public void setReportImages(String[] reportImages) {
        this.reportImages = reportImages;
    }

    public void setReportTitle(String title) {
        this.reportTitle = title;
    }

    public void setReportAuthor(String author) {
        this.reportAuthor = author;
    }

    public void setReportComment(String comment) {
        this.reportComment = comment;
    }

    public String getReportComment() {
        return this.reportComment;
    }

    public String getReportTitle() {
        return this.reportTitle;
    }

    public String getReportAuthor() {
        return this.reportAuthor;
    }

    /**
     * Returns the inner object under "Signature", not the stored wrapper. It returns null when
     * nothing is stored, when the key is missing, or when getJSONObject throws because the value
     * there is not a JSON object.
     */
    public JSONObject getReportSignature() {
        Log.d("Report", "getReportSignature sign start");
        try {
            if (reportSignature != null && reportSignature.has("Signature")) {
                return reportSignature.getJSONObject("Signature");
            } else {
                Log.d("Report", "getReportSignature return null");
                return null;
            }
        } catch (JSONException e) {
            Log.d("Report", "getReportSignature exception return null");
            return null;
        }
    }

    public void setReportSignature(JSONObject signature) {
        Log.d("Report", "setReportSignature sign start");
        this.reportSignature = signature;
    }

    /**
     * Builds a fresh wrapper holding one "ReporterInfo" object with ten keys. org.json's put
     * removes a key when the value is null, so a field not yet set is absent from the output
     * instead of being written as null. The stored fields are left untouched.
     */
    public JSONObject gatherJSONForReportV2() {
        JSONObject reportInfoJSONArray;
        try {
            reportInfoJSONArray = new JSONObject();
            JSONObject reportInfoJSONData = new JSONObject();
            reportInfoJSONData.put("Name", reportAuthor);
            reportInfoJSONData.put("Title", reportTitle);
            reportInfoJSONData.put("NoOfImages", reportNoOfImages);
            reportInfoJSONData.put("Notes", reportComment);
            reportInfoJSONData.put("ServiceReportID", reportServiceReportID);
            reportInfoJSONData.put("Warranty", reportWarranty);
            reportInfoJSONData.put("Lifecyclephase", reportLifecycle);
            reportInfoJSONData.put("Maintenance", reportMaintenance);
            reportInfoJSONData.put("OtherParts", reportMaintenanceOthers);
            reportInfoJSONData.put("Date", reportDate);
            reportInfoJSONArray.put("ReporterInfo", reportInfoJSONData);
        } catch (JSONException e) {

            Log.e(TAG, "gatherJSONForReportV2 JSONException:" + e.getMessage());
            return null;
        }
        return reportInfoJSONArray;
    }
    
    
    /**
     * Puts "ReporterInfo" into the object passed in and returns that same object, so the caller's
     * object is modified. The argument must be non-null: a null one makes the final put throw a
     * NullPointerException, which the JSONException handler does not catch.
     */
    public JSONObject gatherJSONForReportV2WithoutConnect(JSONObject reportInfoJSONArray) {
        JSONObject reportInfoJSONData;
        
        try {
        	Log.d("BLOB", "reportInfoJSONData " + reportInfoJSONArray);
            reportInfoJSONData = new JSONObject();
            
            // Nulls are replaced in the singleton's own fields, not in local copies. After this
            // call every key is present, and later calls, including gatherJSONForReportV2, see
            // empty strings (and "0" images) where values were missing.
            if (reportAuthor == null) {
				reportAuthor = "";
			}
			if (reportTitle == null) {
				reportTitle = "";
			}
			if (reportNoOfImages == null) {
				reportNoOfImages = "0";
			}
			if (reportComment == null) {
				reportComment = "";
			}
			if (reportServiceReportID == null) {
				reportServiceReportID = "";
			}
			if (reportWarranty == null) {
				reportWarranty = "";
			}
			if (reportLifecycle == null) {
				reportLifecycle = "";
			}
			if (reportMaintenance == null) {
				reportMaintenance = "";
			}
			if (reportMaintenanceOthers == null) {
				reportMaintenanceOthers = "";
			}
			if (reportDate == null) {
				reportDate = "";
			}
            
            reportInfoJSONData.put("Name", reportAuthor);
            reportInfoJSONData.put("Title", reportTitle);
            reportInfoJSONData.put("NoOfImages", reportNoOfImages);
            reportInfoJSONData.put("Notes", reportComment);
            reportInfoJSONData.put("ServiceReportID", reportServiceReportID);
            reportInfoJSONData.put("Warranty", reportWarranty);
            reportInfoJSONData.put("Lifecyclephase", reportLifecycle);
            reportInfoJSONData.put("Maintenance", reportMaintenance);
            reportInfoJSONData.put("OtherParts", reportMaintenanceOthers);
            reportInfoJSONData.put("Date", reportDate);
            // Replaces any "ReporterInfo" entry the caller's object already had.
            reportInfoJSONArray.put("ReporterInfo", reportInfoJSONData);
        } catch (JSONException e) {

            Log.e(TAG, "gatherJSONForReportV2 JSONException:" + e.getMessage());
            return null;
        }
        return reportInfoJSONArray;
    }
    
    /**
     * A null array makes the for-each throw, and the catch-all handler turns that, like any other
     * failure, into a null result. Null entries are skipped, so the output can be shorter than the
     * input.
     */
    public static JSONArray getPhotoJSONArray(String[] stringArray) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray();
            for (String uri : stringArray) {
                JSONObject obj = new JSONObject();
                if (uri != null) {
                    if (uri.trim().startsWith("http://") || uri.trim().startsWith("https://")) {
                        obj.put("Name", "Photos");
                        obj.put("Uri", uri.trim());
                    } else {
                        File file = new File(uri);
                        obj.put("Name", "Photos");
                        obj.put("Uri", Uri.fromFile(file).toString());
                    }
                    jsonArray.put(obj);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getPhotoJSONArray Exception:" + e.getMessage());
            return null;
        }
        return jsonArray;
    }
    
    /**
     * Does the same conversion as getPhotoJSONArray, but with the name "Signature" and no check
     * for null entries. A null entry throws on trim, and the catch-all handler then returns null
     * for the whole array.
     */
    public static JSONArray getSignJSONArray(String[] signArray) {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray();
            for (String uri : signArray) {
                JSONObject obj = new JSONObject();

                    if (uri.trim().startsWith("http://") || uri.trim().startsWith("https://")) {
                        obj.put("Name", "Signature");
                        obj.put("Uri", uri.trim());
                    } else {
                        File file = new File(uri);
                        obj.put("Name", "Signature");
                        obj.put("Uri", Uri.fromFile(file).toString());
                    }
                    jsonArray.put(obj);
                
            }
        } catch (Exception e) {
            Log.e(TAG, "getPhotoJSONArray Exception:" + e.getMessage());
            return null;
        }
        return jsonArray;
    }



    /**
     * @return the mProductNumber
     */
    public String getProductNumber() {
        return mProductNumber;
    }

    /**
     * @param mProductNumber the mProductNumber to set
     */
    public void setProductNumber(String mProductNumber) {
        this.mProductNumber = mProductNumber;
    }

    /**
     * @return the mSerialNumber
     */
    public String getSerialNumber() {
        return mSerialNumber;
    }

    /**
     * @param mSerialNumber the mSerialNumber to set
     */
    public void setSerialNumber(String mSerialNumber) {
        this.mSerialNumber = mSerialNumber;
    }

    /**
     * @return the mProductCode
     */
    public String getProductCode() {
        return mProductCode;
    }

    /**
     * @param mProductCode the mProductCode to set
     */
    public void setProductCode(String mProductCode) {
        this.mProductCode = mProductCode;
    }
    
    
    public String getImageString() {
		return imageString;
	}

	public void setImageString(String heatCurveImageString) {
		this.imageString = heatCurveImageString;
	}
}
