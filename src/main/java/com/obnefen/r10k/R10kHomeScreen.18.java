package com.obnefen.r10k;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.ldm.LdmGeniTelegramResponse;
import com.obnefen.r10k.ldm.LdmPollTable;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();

    private final GuiContext guiContext;
    public static MainWidget globalConnectPumpWidget;
    private DrawerLayout mDrawerLayout;
    private R10kFlyInScrollView mDrawerList;

    private KeyboardManager keyboardManager;


    /**
     * Tracks one initial poll. Both flags are only read and written inside callbacks posted to the
     * main thread, so a timeout and a completion cannot both be reported.
     */
    private class InitialPoll implements LdmPollTable.PollOnceStatus {

        private final long initialPollStartedAt = SystemClock.elapsedRealtime();


        private final GuiWidget.SwitchDevicePreference sdp;

        public boolean cancelled = false;
        public boolean pollCompleted = false;


        public InitialPoll(final GuiWidget.SwitchDevicePreference sdp) {
            this.sdp = sdp;
        }

        @Override
        public void timedOut() {
            // A timeout is reported at most once. After it fires, a later completion is ignored
            // because its check also tests cancelled.
            runOnUiThread(() -> {
                if (!cancelled) {
                    android.util.Log.d("InitialPoll", "Initial poll timed out!");

                    cancelled = true;

                    initialPollTimedOut(InitialPoll.this);
                }
            });
        }


        @Override
        public void completed() {

            // Finish a bit later so that we have time to process the last response
            Handler h = new Handler(Looper.getMainLooper());

            // The 100 ms delay lets the last poll response be processed first. The pollCompleted
            // check means repeated completed() calls report only once.
            h.postDelayed(() -> {
                if (!cancelled && !pollCompleted) {
                    android.util.Log.d("InitialPoll", "Initial poll completed, took=" + (SystemClock.elapsedRealtime() - initialPollStartedAt));

                    pollCompleted = true;
                    initialPollCompleted(InitialPoll.this);
                }

            }, 100);
        }
    }

    class SortbySeqNo implements Comparator<Update> {

        // Used for sorting in ascending order of sequence number
        public int compare(Update first, Update second) {

            // Both sequence numbers must be integer strings, or parseInt throws
            // NumberFormatException. A smaller number sorts first, so "3" comes before "12".
            return Integer.parseInt(first.getSeqNo()) - Integer.parseInt(second.getSeqNo());
        }
    }

    private class WidgetFlyInEntry extends R10kFlyInMenuItem {
        private WidgetFlyInEntry(final int titleresource, final int iconResource, final GuiWidget widget) {
            super(titleresource, iconResource);
            // Navigation happens only when both the current widget and the target widget are
            // non-null. The drawer is closed in every case.
            super.setOnClick(() -> {
                // grab data before
                final GuiWidget oldWidget = widgetStack.currentWidget();
                if (oldWidget != null) {
                    final GuiWidget.App oldAppKind = oldWidget.getAppKind();
                    if (widget != null) {
                        final GuiWidget.App newAppKind = widget.getAppKind();

                        trackQuickNavigation(titleresource, oldAppKind, newAppKind);

                        final GuiContext context = guiContext;
                        keyboardManager.hideKeyboard();

                        // Choosing the widget that is already shown skips finishing and
                        // re-entering it. The GUI is still re-enabled and postHook still runs.
                        if (oldWidget != widget) {

                            finishAllWidgets(widget);
                            beforeEnterHook();
                            // While a pump is connected, the connect-pump widget is not entered
                            // again. The other widgets on the stack are still finished.
                            if (!isConnectedToPump() || (widget != globalConnectPumpWidget)) {
                                context.enterGuiWidget(widget);
                            }
                        }

                        setDisableEntireGui(false);
                        postHook();
                    }
                }

                mDrawerLayout.closeDrawer(mDrawerList);
            });
        }

        private void beforeEnterHook() {

        }

        protected void postHook() {

        }


    }

    /**
     * Passes each reply on to the given response, together with the subId it was created with.
     */
    private class Class10StatusHandler implements LdmRequestSetStatusHandler {

        private final int subId;
        private final LdmGeniTelegramResponse response;

        public Class10StatusHandler(LdmGeniTelegramResponse response, int subId) {

            this.response = response;

            this.subId = subId;

        }


        @Override
        public void requestCompleted() {
            Log.d("R10kHomeScreen", "requestCompleted");


        }

        @Override
        public void requestTimedOut() {

            Log.d("R10kHomeScreen", "requestTimedOut");

        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram replay) {
            Log.d("R10kHomeScreen", "telegramRejected");

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            Log.d("R10kHomeScreen", "telegramTimedOut");
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

            android.util.Log.i("R10kHomeScreen", "geniReply:" + everythingOkay);
            android.util.Log.i("R10kHomeScreen", "request:" + request);
            android.util.Log.i("R10kHomeScreen", "geniReply:" + reply);
            android.util.Log.i("R10kHomeScreen", "everythingOkay:" + everythingOkay);

            final java.util.List<GeniAPDU> ALARMgeniRequest = request.parseAsApduList();
            final java.util.List<GeniAPDU> ALARMgeniReply = reply.parseAsApduList();

            android.util.Log.d("R10kHomeScreen", "ALARMgeniRequest:" + ALARMgeniRequest);
            android.util.Log.e("R10kHomeScreen", "ALARMgeniReply:" + ALARMgeniReply);

            // Request and reply APDUs are paired by index, so their counts must match before they
            // are handed on.
            if (ALARMgeniRequest.size() != ALARMgeniReply.size()) {
                throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
            }

            // With no response set, the reply is checked and then dropped.
            if (response != null) {
                response.onGeniAPDUResponse(ALARMgeniRequest, ALARMgeniReply, subId);
            }

            return null;
        }


    }


    public class RadioKeyRequestSetStatusHandler implements LdmRequestSetStatusHandler {

        public static final String TAG = "RadKeyReqSetStatHandler";

        private int NoOfTimes = 0;

        @Override
        public void requestCompleted() {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram requestCompleted");
        }

        @Override
        public void requestTimedOut() {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  requestTimedOut");
        }

        @Override
        public void telegramRejected(final GeniTelegram request, final GeniTelegram replay) {


            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  telegramRejected");

            showRadioKeyFailedMsg();

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  telegramTimedOut:  " + "Request  " + request.toString());

            // Resend the timed out request a limited number of times
            if (NoOfTimes <= 3) {
                List<GeniTelegram> requests = new ArrayList<GeniTelegram>();
                requests.add(request);
                sendDirectTelegrams(requests, this, 3000);
                NoOfTimes++;
            }

            return false;
        }


        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measures, boolean everythingOkay) {

            android.util.Log.d(TAG, "RadioKeyRequestSetStatusHandler saveTelegram  geniReply: " + "Request  " + request.toString() + "Reply " + reply.toString());
            // Only the first APDU of the reply is checked. An acknowledge code of 0 means success.
            final GeniAPDU apdu = (GeniAPDU) reply.parseAsApduList().get(0);

            final StringBuilder report = new StringBuilder();
            Integer ackc = apdu.getAcknowledgeCode();
            if (ackc == 0) {
                report.append("ack: ok" + "\n");

                // The GUI is re-enabled only on success. The failure path below leaves it as it
                // is.
                runOnUiThread(() -> {
                    setDisableEntireGui(false);
                    showSuccessToast();

                });
            } else {
                report.append("nack: " + ackc + "\n");
                showRadioKeyFailedMsg();

            }
            android.util.Log.d(TAG, report.toString());

            return null;
        }
    }

    private SharedPreferences prefs;


    /**
     * The network call is enqueued, so its callbacks run after doInBackground has already returned
     * null.
     */
    public class PlayServiceVersionChecker extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            final String udid = android.provider.Settings.Secure.getString(getBaseContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

            try {
                getFormatKey(udid);
            } catch (final UnsupportedEncodingException e) {
                final String errorInReadingInputStream = "UnsupportedEncodingException : " + e.getMessage();

                android.util.Log.e("R10kHomeScreen", errorInReadingInputStream);
            }
            android.util.Log.d("R10kHomeScreen", ">> UDID:" + udid);
            android.util.Log.d("R10kHomeScreen", ">> appid:" + "YOUR_APP_ID");
            android.util.Log.d("R10kHomeScreen", ">> appversion:" + "2.13.1");


            Call<JsonObject> call = CloudManager.getCloudApi().getAppForceUpdate("YOUR_APP_ID", "2.13.1");
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject jsonResponse = response.body();

                    try {
                        if (jsonResponse == null) {
                            // A response with no body is read from the error body instead, since
                            // the server may still send version fields there.
                            jsonResponse = new Gson().fromJson(response.errorBody().string(), JsonObject.class);
                        }

                        android.util.Log.d("R10kHomeScreen", ">> currentStoreVersion:" + jsonResponse);

                        // A missing LatestVersion counts as "0", which stores nothing and shows no
                        // prompt. A missing VersionUpdate counts as not mandatory.
                        final String currentStoreVersion = jsonResponse.has("LatestVersion") ? jsonResponse.get("LatestVersion").getAsString() : "0";
                        final boolean versionMandatory = jsonResponse.has("VersionUpdate") ? jsonResponse.get("VersionUpdate").getAsBoolean() : false;

                        android.util.Log.d("R10kHomeScreen", ">> currentStoreVersion:" + currentStoreVersion);

                        if (currentStoreVersion != null && !currentStoreVersion.trim().equalsIgnoreCase("0")) {
                            // Each value is committed in its own synchronous write before the
                            // prompt reads them.
                            prefs.edit().putString("appversion", currentStoreVersion).commit();
                            prefs.edit().putBoolean("updatemandatory", versionMandatory).commit();
                            showVersionPromptDialog();
                        }
                    } catch (Exception e) {
                        android.util.Log.d("R10kHomeScreen", "currentStoreVersion error :" + e.getMessage());
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // A failed request still shows the prompt, but without updating the stored
                    // version values.
                    showVersionPromptDialog();
                    android.util.Log.d("R10kHomeScreen", "currentStoreVersion fail error :" + t.getMessage());
                }
            });
            return null;
        }

    }


    public interface JsonObkectCallback {
        void jsonObject(final JSONObject jsonObject);
    }
}
