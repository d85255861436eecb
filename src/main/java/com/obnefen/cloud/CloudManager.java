/*
 * Builds Retrofit clients for several cloud hosts, names report files, and downloads report PDFs.
 * Each factory method picks a host from CloudUtils and makes its own OkHttp client. The client's
 * interceptor adds headers to every request, so each returned API object keeps the same header set
 * for its whole life. Values passed into a factory, such as file id, hash, token or request id,
 * are captured when the client is built. Values the interceptor reads from CloudUtils are read
 * again on each request. The file-name helpers join the non-empty parts with underscores and can
 * strip special characters, and getPdfFromOnline streams a response body to disk and reports back
 * through PdfResult.
 */
package com.obnefen.cloud;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obnefen.azure.Reports;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.report.ReportDataHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Converter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudManager {

    /**
     * Read and connect timeout in seconds, used only by the client built in getCloudGeniApi, which
     * is much shorter than the 30 or 50 seconds used elsewhere.
     */
    private static final int CLOUD_GENI_SIM_TIMEOUT = 2;
    /**
     * Created on the first getInstance call. It holds no state of its own, so it only gives access
     * to the instance methods.
     */
    private static CloudManager instance;

    private CloudManager() {
    }

    public static CloudManager getInstance() {
        if (instance == null) {
            instance = new CloudManager();
        }

        return instance;
    }

    /**
     * No converter factory is added, so the interface methods can only use Retrofit's built-in
     * converters. Only createProductApiService uses this overload.
     */
    private static CloudRestApi getCloudRestApi(String hostUrl, OkHttpClient okHttpClient) {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(hostUrl)
            .client(okHttpClient)
            .build();

        return retrofit.create(CloudRestApi.class);
    }

    /**
     * Same as the overload above, but with the given converter factory added. Every caller in this
     * class passes a Gson factory.
     */
    private static CloudRestApi getCloudRestApi(String hostUrl, OkHttpClient okHttpClient, Converter.Factory converterFactory) {
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(hostUrl)
            .addConverterFactory(converterFactory)
            .client(okHttpClient)
            .build();

        return retrofit.create(CloudRestApi.class);
    }

    /**
     * Each call builds a new client with 2-second timeouts and no converter factory, aimed at
     * CloudUtils.getCloudGeniSimUrl. The three key values are read from CloudUtils inside the
     * interceptor, so a key change applies to the next request even on an existing client. The
     * X-ApiKey and x-api-key headers are added only when their value is non-null.
     */
    public CloudGeniApi getCloudGeniApi() {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .readTimeout(CLOUD_GENI_SIM_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(CLOUD_GENI_SIM_TIMEOUT, TimeUnit.SECONDS);


        okHttpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            okhttp3.Request.Builder requestBuilder = original.newBuilder();

            String zumoApplicationKey = CloudUtils.getInstance().getZumoApplicationKey();
            requestBuilder.addHeader("X-ZUMO-APPLICATION", zumoApplicationKey);

            String xApiKey = CloudUtils.getInstance().getXApiKey();
            if (xApiKey != null) {
                requestBuilder.addHeader("X-ApiKey", xApiKey);
            }

            String apiKey = CloudUtils.getInstance().getApiKey();
            if (apiKey != null) {
                requestBuilder.addHeader("x-api-key", apiKey);
            }

            // Rebuilding with the original method and body leaves the request as it was, except
            // for the added headers.
            Request request = requestBuilder.method(original.method(), original.body())
                .build();

            return chain.proceed(request);
        });


        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(CloudUtils.getCloudGeniSimUrl())
            .client(okHttpClientBuilder.build())
            .build();

        return retrofit.create(CloudGeniApi.class);
    }

    /**
     * General client with no file id, hash or token, so its requests carry only the common
     * headers, the JSON content type and the ZUMO version, with 30-second timeouts.
     */
    public static CloudRestApi getCloudApi() {
        return createCloudApiService(CloudUtils.getHOSTURL(), null, null, null, false);
    }

    /**
     * The token is sent as a Bearer Authorization header, but only when it is non-null and
     * non-empty.
     */
    public static CloudRestApi getFunctionalPackageCloudApi(String token) {
        return createCloudApiService(CloudUtils.getHOSTURL(), null, null, token, false);
    }

    /**
     * Collections.sort reorders the recipe's own update list in place, so other readers of that
     * recipe then see it in seqNo order too. For seqNo values "3", "1", "2", the list becomes 1,
     * 2, 3, and the file id and hash of seqNo 1 are used. With no recipe or no updates, both stay
     * null, so those headers are left out, but the 50-second update timeouts still apply.
     */
    public static CloudRestApi getFirmwareApi(GuiContext guiContext) {
        String fileId = null;
        String sha = null;

        GetRecipeResponse getRecipeResponse = guiContext.getRecipeResponse();

        if (getRecipeResponse != null && getRecipeResponse.getRecipe() != null) {
            List<Update> updates = getRecipeResponse.getRecipe().getUpdates();
            if (updates != null && !updates.isEmpty()) {
                Log.d("FirmwareClient", "Before sort Update " + (updates.get(0).getSeqNo()));

                Collections.sort(updates, new SortbySeqNo());
                Log.d("FirmwareClient", "After sort Update " + (updates.get(0).getSeqNo()));

                fileId = updates.get(0).getFileId();
                sha = updates.get(0).getSha256();
            }
        }

        return createCloudApiService(CloudUtils.getHOSTURL(), fileId, sha, null, true);
    }

    /**
     * Shared builder for the host clients. Headers are added in this order: the common set from
     * addHeaders, then the JSON content type and ZUMO API version, then fileid and hash if
     * non-null, then Authorization. Authorization uses header(), which replaces any earlier value,
     * while the other headers use addHeader, which appends. addHeaders runs inside the
     * interceptor, so its environment branch is chosen again on each request.
     */
    private static CloudRestApi createCloudApiService(String hostUrl, String fileId, String sha, String functionalAppToken, boolean isUpdate) {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS);

        // The later timeout setters override the 30-second values, so clients for firmware updates
        // wait up to 50 seconds.
        if (isUpdate) {
            okHttpClientBuilder.readTimeout(50, TimeUnit.SECONDS);
            okHttpClientBuilder.connectTimeout(50, TimeUnit.SECONDS);
        }


        okHttpClientBuilder.addInterceptor(chain -> {
            Request original = chain.request();
            Request.Builder requestBuilder = original.newBuilder();

            addHeaders(requestBuilder);

            requestBuilder.addHeader("Content-Type", "application/json");
            requestBuilder.addHeader("ZUMO-API-VERSION", CloudUtils.getZumoApiVersion());

            if (fileId != null) {
                requestBuilder.addHeader("fileid", fileId);
            }
            if (sha != null) {
                requestBuilder.addHeader("hash", sha);
            }
            if (!TextUtils.isEmpty(functionalAppToken)) {
                requestBuilder.header("Authorization", "Bearer " + functionalAppToken);
            }


            Request request = requestBuilder.method(original.method(), original.body()).build();
            return chain.proceed(request);
        });

        return getCloudRestApi(hostUrl, okHttpClientBuilder.build(), GsonConverterFactory.create());
    }

    /**
     * Uses the host from CloudUtils.getCapsServer. This JSON variant differs from
     * getProductsXmlApi only in that it sends no Accept header.
     */
    public static CloudRestApi getProductsApi(String applicationVersion, int requestID) {
        return createProductApiService(CloudUtils.getCapsServer(), applicationVersion, requestID, false);
    }

    public static CloudRestApi getProductsXmlApi(String applicationVersion, int requestID) {
        return createProductApiService(CloudUtils.getCapsServer(), applicationVersion, requestID, true);
    }

    /**
     * The interceptor adds the common headers, then the application version, the request id as a
     * decimal string, and a fixed session id of "1". Because newBuilder copies the original
     * request, its method and body carry over without being set again. No converter factory is
     * used, so responses arrive as Retrofit's built-in types.
     */
    private static CloudRestApi createProductApiService(String hostUrl,
                                                        String applicationVersion,
                                                        int requestID,
                                                        boolean isRequestBodyXML) {

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(chain -> {
                Request.Builder builder = addHeaders(chain.request().newBuilder());
                builder
                    .addHeader("X-ApplicationVersion", applicationVersion)
                    .addHeader("X-RequestId", requestID + "")
                    .addHeader("X-SessionId", "1");
                if (isRequestBodyXML) {
                    builder.addHeader("Accept", "application/xml");
                }
                return chain.proceed(builder.build());
            })
            .build();
        return getCloudRestApi(hostUrl, okHttpClient);
    }

    /**
     * In the T environment, fixed key and device-id values are sent. Otherwise, the API key from
     * CloudUtils is sent when it is non-null, along with the Android release as platform info.
     * Both branches then add the app version literal, client id, app name and application id. The
     * same builder is returned so calls can be chained.
     */
    private static Request.Builder addHeaders(Request.Builder builder) {
        if (R10KPreferences.isTEnvironment()) {
            String T_ENV_KEY1 = "YOUR_T_ENV_API_KEY";
            builder.addHeader("x-api-key", T_ENV_KEY1);
            String T_ENV_KEY2="123";
            builder.addHeader("x-deviceid",T_ENV_KEY2);
            String Q_ENV_KEY="YOUR_T_ENV_X_API_KEY";
            builder.addHeader("X-ApiKey",Q_ENV_KEY);
        } else {
            String apiKey = CloudUtils.getInstance().getAPIKey();
            if (apiKey != null) {
                builder.addHeader("X-ApiKey", apiKey);
            }

            builder.addHeader("X-PlatformInfo", "Android " + Build.VERSION.RELEASE);
        }

        builder.addHeader("X-AppVersion", "2.13.1");
        builder.addHeader("X-ClientId", CloudUtils.getClientID());
        builder.addHeader("X-AppName", CloudUtils.getAppName());
        builder.addHeader("X-ApplicationId", CloudUtils.getApplicationId());

        return builder;
    }

    /**
     * Sorts updates by seqNo, parsed as an integer, in ascending order. A null or non-numeric
     * seqNo makes parseInt throw NumberFormatException, which passes out of Collections.sort to
     * the caller.
     */
    static class SortbySeqNo implements Comparator<Update> {
        // sort array list
        public int compare(Update a, Update b) {
            return Integer.parseInt(a.getSeqNo()) - Integer.parseInt(b.getSeqNo());
        }
    }

    /**
     * Uses the first pending update as it stands, without sorting. An empty list throws
     * IndexOutOfBoundsException before any client is built.
     */
    public static CloudRestApi getFirmwareFileRequestAPI(ArrayList<Update> pendingDeviceList) {
        return createCloudApiService(CloudUtils.getHOSTURL(), pendingDeviceList.get(0).getFileId(), pendingDeviceList.get(0).getSha256(), null, true);
    }

    /**
     * Firmware client with a file id and hash given by the caller. Either one may be null, in
     * which case its header is left out.
     */
    public static CloudRestApi getFirmwareApi(String fileId, String sha) {
        return createCloudApiService(CloudUtils.getHOSTURL(), fileId, sha, null, true);
    }

    /**
     * Each character in the bracketed class becomes an underscore, and all other characters stay
     * the same. For example, "Pump-A/1.0" becomes "Pump_A_1_0", while a space is kept.
     */
    public static String updateReportName(String reportName) {
        return reportName.replaceAll("[-/:;()$&\\[\\]\\{\\}\\'@\\\\.,?!#%^*\"+=_|~<>????.]", "_");
    }
    
    /**
     * Scans the SetupInfo entries, taking the Date or Time value from each. A later entry
     * overwrites an earlier one, and an entry holding both keys gives only its Date. The pair is
     * parsed as "dd/MM/yyyy hh:mm:ss a" in the default locale and then reformatted into the
     * underscore stamp. Any failure, including a missing part that leaves the string unparseable,
     * ends in the empty catch and returns null.
     */
    private static String getDateTime(JSONArray setUpInfoJSONArray) {
        JSONObject jsonObject = null;
        String time = "";
        String date = "";

        try {
            for (int i = 0; i < setUpInfoJSONArray.length(); i++) {
                jsonObject = setUpInfoJSONArray.getJSONObject(i);
                if (jsonObject.has("Date")) {
                    date = jsonObject.getString("Date");
                } else if (jsonObject.has("Time")) {
                    time = jsonObject.getString("Time");
                }
            }
            String dateTime = date + " " + time;
            SimpleDateFormat sfd = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
            Date addNewDate = sfd.parse(dateTime);
            sfd = new SimpleDateFormat("dd_MMM_yyyy_hh_mm_a");
            return sfd.format(addNewDate);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * The current time becomes the date part. getReportNameList drops any null or empty argument,
     * and no characters are replaced, so separators inside the title or name stay in the result.
     */
    public static String generateFilename(String reporterTitle, String reporterName, String serviceReportID) {

        String currentDate;
        SimpleDateFormat sfd = new SimpleDateFormat("dd_MMM_yyyy_hh_mm_a");
        currentDate = sfd.format(new Date());
        List<String> prefixList = getReportNameList("GO_Remote", reporterTitle, reporterName, serviceReportID, currentDate);
        return String.join("_", prefixList);
    }

    /**
     * getString throws JSONException when Title, Name or ServiceReportID is absent, and so does a
     * missing ReporterInfo or SetupInfo, so the method returns null in those cases. Only the title
     * is trimmed. The date part is added only when getDateTime returns a non-empty stamp.
     */
    public static String generateFilename(JSONObject htmlReportJsonObject) {

        try {
            JSONObject reporterInfoJsonObject = htmlReportJsonObject.getJSONObject("ReporterInfo");
            JSONArray setUpInfoJSONArray = htmlReportJsonObject.getJSONArray("SetupInfo");

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("GO_Remote");

            if (reporterInfoJsonObject != null) {
                stringBuilder.append(TextUtils.isEmpty(reporterInfoJsonObject.getString("Title")) ? "" : "_" + reporterInfoJsonObject.getString("Title").trim());
                stringBuilder.append(TextUtils.isEmpty(reporterInfoJsonObject.getString("Name")) ? "" : "_" + reporterInfoJsonObject.getString("Name"));
                stringBuilder.append(TextUtils.isEmpty(reporterInfoJsonObject.getString("ServiceReportID")) ? "" : "_" + reporterInfoJsonObject.getString("ServiceReportID"));
            }

            if (setUpInfoJSONArray != null) {
                String dateAndTime = getDateTime(setUpInfoJSONArray);
                stringBuilder.append(TextUtils.isEmpty(dateAndTime) ? "" : "_" + dateAndTime);
            }
            return stringBuilder.toString().trim();
        } catch (JSONException e) {
        }

        return null;
    }

    /**
     * Same as generateFilename above, then passed through updateReportName. The stamp is made only
     * of letters, digits and underscores, so it passes through unchanged.
     */
    public static String generateFileNameWithoutSpecialChar(String reporterTitle, String reporterName, String serviceReportID) {

        String currentDate;
        SimpleDateFormat sfd = new SimpleDateFormat("dd_MMM_yyyy_hh_mm_a");
        currentDate = sfd.format(new Date());
        List<String> prefixList = getReportNameList("GO_Remote", reporterTitle, reporterName, serviceReportID, currentDate);
        return updateReportName(String.join("_", prefixList));
    }

    /**
     * Unlike the other JSON overload, the title is not trimmed, and a null stamp from getDateTime
     * is dropped by getReportNameList. The whole joined name is then cleaned by updateReportName.
     */
    public static String generateFilenameWithoutSpecialChar(JSONObject htmlReportJsonObject) {
        String title = null, name = null, dateAndTime = null, serviceReportId = null;
        try {
            JSONObject reporterInfoJsonObject = htmlReportJsonObject.getJSONObject("ReporterInfo");
            JSONArray setUpInfoJSONArray = htmlReportJsonObject.getJSONArray("SetupInfo");

            if (reporterInfoJsonObject != null) {
                title = reporterInfoJsonObject.getString("Title");
                name = reporterInfoJsonObject.getString("Name");
                serviceReportId = reporterInfoJsonObject.getString("ServiceReportID");
            }

            if (setUpInfoJSONArray != null) {
                dateAndTime = getDateTime(setUpInfoJSONArray);
            }

            List<String> reportNameListList = getReportNameList("GO_Remote", title, name, serviceReportId, dateAndTime);
            return updateReportName(String.join("_", reportNameListList));
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * The result always starts with fName, and each later argument is added only when it is
     * non-null and non-empty, keeping the argument order. For example, ("P", "T", null, "", "D")
     * gives [P, T, D], which the callers join as "P_T_D".
     */
    public static ArrayList<String> getReportNameList(String fName, String reporterTitle, String reporterName, String serviceReportID, String currentDate) {
        ArrayList<String> prefixList = new ArrayList<String>();
        prefixList.add(fName);
        if (reporterTitle != null && !reporterTitle.isEmpty()) {
            prefixList.add(reporterTitle);
        }
        if (reporterName != null && !reporterName.isEmpty()) {
            prefixList.add(reporterName);
        }
        if (serviceReportID != null && !serviceReportID.isEmpty()) {
            prefixList.add(serviceReportID);
        }
        if (currentDate != null && !currentDate.isEmpty()) {
            prefixList.add(currentDate);
        }

        return prefixList;
    }

    /**
     * The given name is replaced only when reports is non-null and has a non-empty title.
     * Otherwise the argument is returned as it is, which may be null.
     */
    public static String generateFilenameWithoutDate(Reports reports, String filenameWithoutDate) {
        if (null != reports && reports.getTitle() != null && !reports.getTitle().isEmpty()) {
            filenameWithoutDate = "GO_Remote"
                    + (TextUtils.isEmpty(reports.getTitle()) ? "" : "_" + reports.getTitle())
                    + (TextUtils.isEmpty(reports.getAuthor()) ? "" : "_" + reports.getAuthor())
                    + (TextUtils.isEmpty(reports.getServiceid()) ? "" : "_" + reports.getServiceid());
        }
        return filenameWithoutDate;
    }

    /**
     * A non-empty report title wins, as in generateFilenameWithoutDate. Otherwise, a name ending
     * in ".pdf" (checked case-sensitively) loses its extension and date stamp, and any other name
     * is returned as it is.
     */
    public static String archiveFileName(Reports reports, String nameWithoutExtension) {

        if (null != reports && reports.getTitle() != null && !reports.getTitle().isEmpty()) {
            nameWithoutExtension = "GO_Remote"
                    + (TextUtils.isEmpty(reports.getTitle()) ? "" : "_" + reports.getTitle())
                    + (TextUtils.isEmpty(reports.getAuthor()) ? "" : "_" + reports.getAuthor())
                    + (TextUtils.isEmpty(reports.getServiceid()) ? "" : "_" + reports.getServiceid());
        } else if (nameWithoutExtension.endsWith(".pdf")) {
            nameWithoutExtension = displayFilenameFormat(nameWithoutExtension);
        }

        return nameWithoutExtension;
    }

    /**
     * Removes a trailing date stamp from a ".pdf" file name. The last four characters are dropped
     * as the extension, and then the last six underscore-separated tokens are dropped. Six matches
     * the "dd_MMM_yyyy_hh_mm_a" stamp written by generateFilename. For example,
     * "X_Y_a_b_c_d_e_f.pdf" gives "X_Y". A name with six or fewer tokens only has its extension
     * removed.
     */
    public static String displayFilenameFormat(String replaceLocalFile) {
        // Assumes at least four characters. Shorter input makes substring throw.
        replaceLocalFile = replaceLocalFile.substring(0, replaceLocalFile.length() - 4);

        List<String> myList = new ArrayList<>(Arrays.asList(replaceLocalFile.split("_")));
        if (myList.size() <= 6) {
            return replaceLocalFile;
        }
        Collections.reverse(myList);

        List<String> removedLastValues = new ArrayList<>();
        // Because the list is reversed, keeping indexes 0 to 5 collects the last six tokens, which
        // are then reversed back into their original order.
        for (int i = 0; i < myList.size(); i++) {
            if (i <= 5) {
                removedLastValues.add(myList.get(i));
            }
        }
        Collections.reverse(removedLastValues);
        StringBuilder stringBuilder = new StringBuilder();
        for (String s : removedLastValues) {
            stringBuilder.append(s).append("_");
        }
        // String.replace removes every occurrence of the joined six-token run, not only the one at
        // the end.
        replaceLocalFile = replaceLocalFile.replace(stringBuilder.substring(0, stringBuilder.length() - 1), "");
        // Drops the underscore that came before the removed run.
        return replaceLocalFile.substring(0, replaceLocalFile.length() - 1);
    }

    /**
     * Sends the GGG server token as "Token token=" plus the token, read from CloudUtils on each
     * request, and parses responses with Gson.
     */
    public CloudRestApi getExtendedWarrantyApi() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();

                    builder.addHeader("Authorization", "Token token=" + CloudUtils.getInstance().getGGGServerToken());
                    return chain.proceed(builder.build());
                }).build();
        return getCloudRestApi(CloudUtils.getGGGServer(), okHttpClient, GsonConverterFactory.create());
    }

    /**
     * Callback for getPdfFromOnline. success receives the file in the report directory, and error
     * carries no details.
     */
    public interface PdfResult {
        void success(File fileForDownload);

        void error();
    }

    /**
     * Adds only the app identity headers, with no API keys, so other request builders can reuse
     * the same set.
     */
    public static Request.Builder apiHeaders(Request.Builder builder) {

        builder.addHeader("X-AppVersion", "2.13.1");
        builder.addHeader("X-ClientId", CloudUtils.getClientID());
        builder.addHeader("X-AppName", CloudUtils.getAppName());
        builder.addHeader("X-ApplicationId", CloudUtils.getApplicationId());
        return builder;
    }

    /**
     * Unlike addHeaders, the environment is checked once, when this method is called, so changing
     * the environment needs a new client. The T branch sends fixed key and device-id values and
     * the application id under a lower-case "x-" name; header names are case-insensitive in HTTP.
     * The other branch sends a fixed app name literal, the optional API key and a JSON content
     * type.
     */
    public CloudRestApi createReportApiService() {
        if (R10KPreferences.isTEnvironment()) {
            String T_ENV_KEY1 = "YOUR_T_ENV_API_KEY";
            String T_ENV_KEY2 = "123";
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        okhttp3.Request.Builder requestBuilder = chain.request().newBuilder();
                        requestBuilder.addHeader("x-api-key", T_ENV_KEY1);
                        requestBuilder.addHeader("x-deviceid", T_ENV_KEY2);
                        requestBuilder.addHeader("X-AppName", CloudUtils.getAppName());
                        requestBuilder.addHeader("X-AppVersion", "2.13.1");
                        String Q_ENV_KEY = "YOUR_T_ENV_X_API_KEY";
                        requestBuilder.addHeader("X-ApiKey", Q_ENV_KEY);
                        requestBuilder.addHeader("X-ClientId", CloudUtils.getClientID());
                        requestBuilder.addHeader("x-ApplicationId", CloudUtils.getApplicationId());
                        okhttp3.Request request = requestBuilder.build();
                        return chain.proceed(request);
                    }).build();

            return getCloudRestApi(CloudUtils.getHOSTURL(), okHttpClient, GsonConverterFactory.create());

        } else {

            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request.Builder builder = chain.request().newBuilder();
                        builder.addHeader("X-AppName", "goremote");
                        builder.addHeader("X-AppVersion", "2.13.1");
                        String apiKey = CloudUtils.getInstance().getAPIKey();
                        if (apiKey != null) {
                            builder.addHeader("X-ApiKey", apiKey);
                        }
                        builder.addHeader("X-ClientId", CloudUtils.getClientID());
                        builder.addHeader("Content-Type", "application/json");
                        return chain.proceed(builder.build());
                    }).build();

            return getCloudRestApi(CloudUtils.getHOSTURL(), okHttpClient, GsonConverterFactory.create());

        }

    }


    /**
     * The call runs asynchronously, and the outcome reaches pdf through success or error. The
     * report and mixit directories come from the GuiContext file manager.
     */
    public void getPdfFromOnline(GuiContext guiContext, Call<ResponseBody> onlineCall, boolean exportingToMixitMode, String mode, String finalOnlineReportName, final PdfResult pdf) {
        onlineCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    com.obnefen.r10k.Log.e("Report", "isSuccessful");
                    InputStream inputStream = null;
                    OutputStream output = null;
                    OutputStream mixitOutput = null;
                    ReportDataHolder instance = ReportDataHolder.getInstance();
                    String fileName = "";
                    // In preview mode, the caller's name is cleaned and used as given. Otherwise,
                    // the name is built from the ReportDataHolder title, author and service id
                    // plus the current time, so two downloads in the same minute get the same
                    // name.
                    if (mode.equals("previewPDFOnline")) {
                        fileName = CloudManager.updateReportName(finalOnlineReportName) + ".pdf";
                    } else {
                        fileName = CloudManager.generateFileNameWithoutSpecialChar(instance.getReportTitle(), instance.getReportAuthor(), instance.getReportServiceReportID()) + ".pdf";
                    }
                    File parentFolderPath = guiContext.getFileManager().getReportV2Dir();
                    // Both directories are created even when the mixit copy is not written.
                    parentFolderPath.mkdirs();
                    File mixitParentFolder = guiContext.getFileManager().getMixitReportV2Dir();
                    mixitParentFolder.mkdirs();
                    File fileForDownload = new File(parentFolderPath, fileName);
                    File mixitFile = new File(mixitParentFolder, fileName);
                    try {
                        // Copies the body in 4096-byte chunks until read returns -1, writing each
                        // chunk to the report file and, in mixit mode, to the mixit file.
                        byte[] fileReader = new byte[4096];

                        inputStream = response.body().byteStream();
                        output = new FileOutputStream(fileForDownload);
                        // The mixit file is opened, and so created, only in mixit mode.
                        mixitOutput = exportingToMixitMode ? new FileOutputStream(mixitFile) : null;

                        while (true) {
                            int read = inputStream.read(fileReader);

                            if (read == -1) {
                                break;
                            }

                            output.write(fileReader, 0, read);

                            if (exportingToMixitMode) {
                                mixitOutput.write(fileReader, 0, read);
                            }

                        }

                        output.flush();
                        if (mixitOutput != null) {
                            mixitOutput.flush();
                        }

                        // Called only after both outputs are flushed. On an IOException a log
                        // line is written and error is called.
                        pdf.success(fileForDownload);

                    } catch (IOException e) {
                        com.obnefen.r10k.Log.e("Report Exception", e.getMessage());
                        pdf.error();
                    } finally {

                        // Runs on both success and IOException. The streams are closed in the
                        // order input, report file, mixit file.
                        try {
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            if (output != null) {
                                output.close();
                            }
                            if (mixitOutput != null) {
                                mixitOutput.close();
                            }
                        } catch (Exception E) {
                            E.printStackTrace();
                        }
                    }
                } else {
                    // A failed response calls error only when an error body is present. Either
                    // way, the failure is logged.
                    if (response.errorBody() != null) {
                        pdf.error();
                    }
                    com.obnefen.r10k.Log.e("Report", "is Not Successful");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // A cancelled call is only logged and never calls error, so the caller receives
                // neither callback.
                if (call.isCanceled()) {
                    com.obnefen.r10k.Log.e("Report", "Cancel");
                } else {
                    com.obnefen.r10k.Log.e("Report", "onFailure");
                    pdf.error();
                }
            }
        });
    }
}
