/*
 * Builds request URLs for the bot's web endpoints and sends them through the shared data layer.
 * Instance methods start from the stored account's base URI and add account values such as
 * knowledge base, account name, context and referer as query parameters. Each request then goes to
 * fetchData, which attaches the account's HTTP headers and hands it to the DataManager singleton,
 * with results returned through OnDataResponse callbacks. fetchConfiguration chains a second
 * FAQ-list request when the configuration lacks FAQ groups, and keepAlive reschedules itself
 * through a Handler while a flag keeps requests from overlapping. The static ApiFactory builders
 * take the account as an argument and return a URL string or an unsent HttpRequest.
 */
package com.welrolix.nanoengine.bot;

import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.welrolix.nanoengine.NRConfiguration;
import com.welrolix.nanoengine.model.ApprovalResponse;
import com.welrolix.nanoengine.model.ArticleResponse;
import com.welrolix.nanoengine.model.ChannelReportResponse;
import com.welrolix.nanoengine.model.ChannelsList;
import com.welrolix.nanoengine.model.FaqDataResponse;
import com.welrolix.nanoengine.model.NRChannel;
import com.welrolix.nanoengine.model.conversation.CreateConversationResponse;
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest;
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse;
import com.welrolix.nanoengine.model.deserializers.ConfigurationDeserializer;
import com.welrolix.sdkcore.utils.NRError;
import com.welrolix.sdkcore.utils.data.DataManager;
import com.welrolix.sdkcore.utils.network.HttpRequest;
import com.welrolix.sdkcore.utils.network.NetworkProtocolsKt;
import com.welrolix.sdkcore.utils.network.OnDataResponse;
import com.welrolix.sdkcore.utils.network.Response;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Main Welrolix API class.
 */

public class WelrolixAPI {

    public static final String TAG = "WelrolixAPI";

    /**
     * Source of the base URI, headers, knowledge base, context and conversation id for the
     * instance methods; createConversationSession and ApiFactory use the account passed to them
     * instead.
     */
    private BotAccount account;

    /**
     * Methods read the field when called, so requests built after this call use the new account.
     */
    void setAccount(BotAccount account) {
        this.account = account;
    }

    private boolean gettingSessionInProgress;
    private Handler keepAliveHandler;
    /**
     * True while a keep-alive request is outstanding; ticks that arrive meanwhile reschedule but
     * send nothing.
     */
    private boolean keepAliveRunning;

    public WelrolixAPI(BotAccount account) {
        this.account = account;
    }

    /**
     * Fixed prefix plus the caller's referer, e.g. "home" gives
     * "app/com.welrolix.nanoengine/Android/341/home".
     */
    public String buildReferer(String referer) {
        return "app/" + "com.welrolix.nanoengine" + "/" + "Android" + "/" + "341" + "/" + referer;
    }

    public Uri.Builder getUri(){
        return account.getBaseUriBuilder();
    }

    public void getArticle(final String articleId, final OnDataResponse<ArticleResponse> callback) {
        final Uri.Builder uri = getUri();
        // appendEncodedPath adds the path segment as written, while appendQueryParameter
        // percent-encodes each value it adds.
        uri.appendEncodedPath("api/faq/v1/answer.js");
        uri.appendQueryParameter("id", articleId);
        uri.appendQueryParameter("referer", account.getReferrer());
        uri.appendQueryParameter("kb", account.getKnowledgeBase());
        fetchData(uri, callback);
    }

    /**
     * Shared send path for every instance request: the callback's type parameter fixes the
     * response type, and the account headers are attached at this point, not when the URI is
     * built.
     */
    private <T> void fetchData(Uri.Builder uri, OnDataResponse<T> callback) {
        HttpRequest request = NetworkProtocolsKt.prepareHttpRequest(uri, account.getHttpHeaders());
        Log.d(TAG, "Posting API:HttpRequest " + request.getUrl());
        DataManager.Companion.getInstance().fetchData(request, callback);
    }

    public <T> void postApi(StatementRequest request, OnDataResponse<T> callback){
        // The statement request builds its own full URI, so no account parameters are added here.
        final Uri.Builder uri = request.buildUri();
        fetchData(uri, callback);
    }

    /**
     * Source retention means the annotation is dropped at compile time; the interface serves only
     * as a holder for endpoint path constants, which are implicitly static and final.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ApiQuery {
        String GetFaqDataList = "api/faq/v1/list.json";
        String GetChanneling = "api/channeling/v1/get";
        String ConversationCreate = "api/conversation/v2/create";
        String ConversationStatement = "api/conversation/v1/statement";
        String AutoComplete = "api/conversation/v1/autoComplete";
        String CreateFeedbackResponse = "api/conversation/v1/createFeedbackResponse";
        String FeedbackSubmit = "api/analytics/v1/track/feedback";
    }


    public void sendArticleFeedback(String articleId, String action, String actionText, final OnDataResponse<Boolean> callback) {

        final Uri.Builder uri = getUri();
        uri.appendEncodedPath("api/analytics/v1/addFeedback");
        uri.appendQueryParameter("ignoreValidateCookie", "true");
        uri.appendQueryParameter("id", articleId);
        uri.appendQueryParameter("action", action);
        uri.appendQueryParameter("kb", account.getKnowledgeBase());

        // Only null skips feedbackText here, so an empty string is still sent, unlike
        // postFeedback, which uses isEmpty checks.
        if (actionText != null) uri.appendQueryParameter("feedbackText", actionText);

        fetchData(uri, callback);
    }

    /**
     * Marker annotation with no members; the escalation type codes it groups are the string
     * constants below.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportType {}

    public final static String CHANNEL_REPORT_TYPE_EMAIL = "1";
    public final static String CHANNEL_REPORT_TYPE_CHAT = "3";
    public final static String CHANNEL_REPORT_TYPE_PHONE = "5";

    public void postFeedback(String responseId,
                             long articleId,
                             String feedbackValue,
                             String feedback,
                             String questionType,
                             String statementId,
                             OnDataResponse<ApprovalResponse> callback) {

        final Uri.Builder uri = getUri();
        uri.appendEncodedPath(ApiQuery.FeedbackSubmit);

        // String concatenation turns the long into its decimal text, e.g. 42 becomes "42".
        uri.appendQueryParameter("articleId", articleId + "" );
        uri.appendQueryParameter("src", "Bot");
        uri.appendQueryParameter("feedbackType", feedbackValue);
        uri.appendQueryParameter("kb", account.getKnowledgeBase());

        if (!TextUtils.isEmpty(feedback)) uri.appendQueryParameter("feedbackText", feedback);
        // The statement id is sent under the "text" key.
        if (!TextUtils.isEmpty(statementId)) uri.appendQueryParameter("text", statementId);
        if (!TextUtils.isEmpty(questionType)) uri.appendQueryParameter("feedbackReason", questionType);

        fetchData(uri, callback);
    }

    public void reportChanneling(String escalationType, long articleId, String apiName, String text) {

        final Uri.Builder uri = getUri();
        uri.appendEncodedPath("api/channeling/v1/report");

        // These parameters are added before the conversation check below, so if that check fails
        // the whole builder is discarded and nothing is sent.
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("kb", account.getKnowledgeBase());
        if (escalationType != null) uri.appendQueryParameter("reportedEscalationType", escalationType);
        // Zero or negative ids are left out of the report.
        if (articleId > 0) uri.appendQueryParameter("articleId", String.valueOf(articleId));
        uri.appendQueryParameter("trafficSource", "SDK");
        if (!TextUtils.isEmpty(apiName)) uri.appendQueryParameter("apiName", apiName);
        if (!TextUtils.isEmpty(text)) uri.appendQueryParameter("text", text);

        String id = account.getInfo().getId();
        // A report needs an active conversation id; without one it only logs a warning and
        // returns.
        if (TextUtils.isEmpty(id)) {
            Log.w(TAG, "reportChanneling: channeling report can't be posted, Conversation is not available");
            return;
        }

        // For a conversation id of "abc" this adds values=conversationId:abc, with the colon
        // percent-encoded.
        uri.appendQueryParameter("values", "conversationId:" + id);

        // Fire-and-forget: the caller gets no callback, success is ignored and errors are only
        // logged.
        fetchData(uri, new OnDataResponse.Defaults<ChannelReportResponse>() {
            @Override
            public void onResponse(Response<ChannelReportResponse> response) {
            }

            @Override
            public void onError(NRError error) {
                Log.w(TAG, "reportChanneling: failed to post channeling report request");
            }
        });
    }

    public void getChanneling(String articleId, boolean showContacts, final OnDataResponse<ChannelsList> callback) {

        final Uri.Builder uri = getUri();
        uri.appendEncodedPath(ApiQuery.GetChanneling);

        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("kb", account.getKnowledgeBase());
        uri.appendQueryParameter("articleId", articleId);
        // showContacts true sends clientState=positiveFeedback; false sends negativeFeedback.
        uri.appendQueryParameter("clientState", showContacts ? "positiveFeedback" : "negativeFeedback");

        // Context is sent raw here, whereas fetchFaqList sends it Base64-encoded.
        if (account.getContext() != null) uri.appendQueryParameter("context", account.getContext());

        fetchData(uri, callback);
    }

    private void keepAlive(final long intervalMillis) {
        // The runnable is created once and keeps the interval of the first call, so later calls
        // post it with their own delay but every following tick uses that first interval.
        if (keepAliveRunnable == null) {
            keepAliveRunnable =  new Runnable() {
                @Override
                public void run() {
                    keepAlive(intervalMillis);
                }
            };
        }

        // Rescheduling comes before the in-progress check, so the loop keeps ticking even while a
        // request is still outstanding.
        keepAliveHandler.postDelayed(keepAliveRunnable,intervalMillis);

        if(keepAliveRunning){
            Log.i("welrolix", "keepalive - in progress deteceted");
            return;
        }

        Log.i("welrolix", "keepalive - sending http request");

        keepAliveRunning = true;
        Uri.Builder uri = getUri();
        uri.appendEncodedPath("api/widget/v1/keepAlive.js");

        // Both outcomes clear the flag; an error also removes the pending runnable, which stops
        // the loop until keepAlive is called again.
        fetchData(uri, new OnDataResponse.Defaults<String>() {
            @Override
            public void onResponse(Response<String> response) {
                keepAliveRunning = false;
                Log.i("welrolix", "keepalive - success " + response);
            }

            @Override
            public void onError(NRError error) {
                Log.i("welrolix", "keepalive - error ");
                keepAliveRunning = false;
                keepAliveHandler.removeCallbacks(keepAliveRunnable);
            }
        });
    }
    private Runnable keepAliveRunnable;


    public void fetchConfiguration(final OnDataResponse<NRConfiguration> callback) {

        Uri.Builder uri = account.getBaseUri();
        uri.appendEncodedPath("widget/scripts/cnf.json");

        // The kb parameter is left out when the account has no knowledge base.
        if(account.getKnowledgeBase() != null) {
            uri.appendQueryParameter("kb", account.getKnowledgeBase());
        }
        uri.appendQueryParameter("isFloat", "true");
        if (account.getContext() != null) uri.appendQueryParameter("context", account.getContext());
        // The account referrer is wrapped by buildReferer, so the server receives the full app
        // prefix.
        uri.appendQueryParameter("referer", buildReferer(account.getReferrer()));

        fetchData(uri, new OnDataResponse.Defaults<NRConfiguration>() {
            @Override
            public void onResponse(final Response<NRConfiguration> nrConfigurationResponse) {
                NRConfiguration configuration = nrConfigurationResponse.getData();
                FaqDataResponse[] groups = null;

                // FAQ data is used inline unless it is null or the exact string
                // "context-dependent"; a FaqDataResponse[] becomes the FAQ groups, and any other
                // non-null value is passed on without groups.
                if(configuration.getFaqData()!=null && (!(configuration.getFaqData() instanceof String) || !configuration.getFaqData().equals("context-dependent"))) {
                    // faq data arrived with configuration data
                    if (configuration.getFaqData() instanceof FaqDataResponse[]) {
                        groups = (FaqDataResponse[]) configuration.getFaqData();
                        nrConfigurationResponse.getData().setFaqGroups(groups);
                        callback.onResponse(nrConfigurationResponse);
                    } else {
                        callback.onResponse(nrConfigurationResponse);
                    }

                } else {
                    Log.d(TAG, "got faq data as string: " + configuration.getFaqData());
                    // faq data is missing or context dependent, fetch the faq list separately
                    fetchFaqList(new OnDataResponse.Defaults<FaqDataResponse[]>() {
                        @Override
                        public void onResponse(Response<FaqDataResponse[]> response) {
                            // Groups from the separate list request are set on the same
                            // configuration object before the caller is notified.
                            nrConfigurationResponse.getData().setFaqGroups(response.getData());
                            callback.onResponse(nrConfigurationResponse);
                        }

                        @Override
                        public void onError(NRError error) {
                            // A failed FAQ list is swallowed: the caller still gets the
                            // configuration, without groups, through onResponse, and only a failed
                            // configuration request reaches callback.onError.
                            callback.onResponse(nrConfigurationResponse);
                        }
                    });
                }
            }

            @Override
            public void onError(NRError error) {
                callback.onError(error);
            }

            @Override
            public Object getTypeAdapter(){
                // Gives the data layer a ConfigurationDeserializer to use when parsing this
                // response.
                return new ConfigurationDeserializer();
            }
        });
    }

    private void fetchFaqList(final OnDataResponse<FaqDataResponse[]> config) {
        Uri.Builder uri = account.getBaseUri();
        uri.appendEncodedPath(WelrolixAPI.ApiQuery.GetFaqDataList);
        uri.appendQueryParameter("account", account.getAccount());
        uri.appendQueryParameter("isFloat", "true");

        if(account.getContext() != null) {
            // Context is Base64-encoded from its default-charset bytes; DEFAULT flags add line
            // terminators, which appendQueryParameter then percent-encodes along with the rest.
            uri.appendQueryParameter("context", Base64.encodeToString(account.getContext().getBytes(), Base64.DEFAULT));
        }

        if(account.getKnowledgeBase() != null) {
            uri.appendQueryParameter("kb", account.getKnowledgeBase());
        }

        fetchData(uri, config);
    }

    public void createFeedbackResponse(String responseId, final OnDataResponse<StatementResponse> callback) {

        Uri.Builder uri = account.getBaseUri();
        uri.appendEncodedPath(ApiQuery.CreateFeedbackResponse);
        // Only the response id is sent; no knowledge base or account parameters are added.
        uri.appendQueryParameter("id", responseId);

        fetchData(uri, callback);
    }

    public void createConversationSession(BotAccount account, boolean textOnly, AccountEntities accountEntities, final OnDataResponse<CreateConversationResponse> callback) {
        // Builds from the account argument, not the stored field, so a session can be created for
        // a different account.
        Uri.Builder uri = account.getBaseUriBuilder();
        uri.appendEncodedPath(ApiQuery.ConversationCreate);
        uri.appendQueryParameter("apiKey", account.getApiKey());
        uri.appendQueryParameter("kb", account.getKnowledgeBase());
        uri.appendQueryParameter("account", account.getAccount());
        // textOnly maps to "true" or "false", while truncateText is always sent as "false".
        uri.appendQueryParameter("textOnly", textOnly ? "true" : "false");
        uri.appendQueryParameter("truncateText", "false");

        if(!TextUtils.isEmpty(account.getContext())){
            uri.appendQueryParameter("context", account.getContext());
        }

        if (accountEntities!=null) {
            // Each joined entity string is sent only when non-empty, so a null or empty result
            // leaves its parameter out.
            String entitiesParam =  accountEntities.joinToString("entities");
            if (!TextUtils.isEmpty(entitiesParam)) uri.appendQueryParameter("entities",entitiesParam);

            String supportedEntitiesParam =  accountEntities.joinToString("supportEntities");
            if (!TextUtils.isEmpty(supportedEntitiesParam)) uri.appendQueryParameter("supportedEntities", supportedEntitiesParam);

        }

        fetchData(uri, callback);
    }

    public static class ApiFactory {

        /**
         * Returns the contact-form URL as a string; no request is sent.
         */
        public static String createFormApi(BotAccount account, NRChannel sharedChannel, long articleId, String correlationId) {

            Uri.Builder uri =  account.getBaseUriBuilder();

            uri.appendEncodedPath("sdk/mobile/contactform.html");
            uri.appendQueryParameter("account", account.getAccount());
            uri.appendQueryParameter("articleId", articleId + "");
            if (correlationId != null)
                uri.appendQueryParameter("text", correlationId);

            // The host value is the authority of the URI built so far, which comes from the
            // account base URI, e.g. host and port.
            uri.appendQueryParameter("host", uri.build().getAuthority());
            uri.appendQueryParameter("kb", account.getKnowledgeBase());
            uri.appendQueryParameter("contactFormId", sharedChannel.getContactForms());
            uri.appendQueryParameter("customCSS", ".CF_textFieldDiv%20%7B%20background%3A%20none%20!important%20%7D%0Alabel.fieldElement%20%7B%20background%3A%20none%20!important%20%7D%0Ainput%5Bname%3D%22submitbutton%22%5D%20%7B%20background%3A%20%2348af4a%20!important%20%7D" + "\"");
            uri.appendQueryParameter("channelName", sharedChannel.getName());
            // predefinedValues is added only when the channel's extra data is non-empty;
            // getExtraData must not return null or this line throws.
            if (!sharedChannel.getExtraData().isEmpty())
                uri.appendQueryParameter("predefinedValues", sharedChannel.getExtraData());

            return uri.toString();
        }


        /**
         * Returns an unsent request, so the caller must send it; the conversation id comes from
         * the account info, and max becomes text, e.g. 5 gives maxResults=5.
         */
        public static HttpRequest autocompleteRequest(BotAccount account, String question, int max) {

            final Uri.Builder uri =  account.getBaseUriBuilder();
            uri.appendEncodedPath(ApiQuery.AutoComplete);

            uri.appendQueryParameter("id", account.getInfo().getId());
            uri.appendQueryParameter("text", question);
            uri.appendQueryParameter("maxResults", max+"");
            uri.appendQueryParameter("verbose", "true");

            return NetworkProtocolsKt.prepareHttpRequest(uri, account.getHttpHeaders());
        }


    }


    private interface SessionListener {
        void onSessionStart();
    }

}
