/*
 * Wraps one chat account for the visitor: the access key is parsed once, and its account id and
 * server set shape the URL of every visitor API request. createChat, getChatAvailability and
 * getAvailableDepartments each hand a blocking call to RequestUtil.execute and send the visitor
 * body built from the settable IDs and language. Each then posts the outcome to its listener
 * through RequestUtil.runOnMain. A key that fails to parse leaves accessKey null, and every later
 * call then fails with code 401 before any request is made.
 */
package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil;
import com.garrilio.bold.boldchat.visitor.api.json.JSONArray;
import com.garrilio.bold.boldchat.visitor.api.json.JSONObject;
import com.garrilio.core.Department;
import com.garrilio.core.UnavailableReason;
import com.welrolix.sdkcore.utils.NRError;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A visitor's account at the chat service, named by its access key
 * ("accountId:...:...[:serverSet]"). It checks availability, lists departments and creates
 * chats; callbacks arrive on the main thread.
 */
public class Account {

    private final String apiKey;
    private final AccessKey accessKey;
    /**
     * Starts as the server set from the access key; setServerSet can replace it, and url reads it
     * on each request.
     */
    private String serverSet;
    /**
     * Sent as the "Data" object of createChat only.
     */
    private Map<String, Object> extraData;
    /**
     * Read by createChat twice: it is sent as "SkipPreChat" and also used to drop any "PreChat"
     * form the server returns.
     */
    private boolean skipPreChat;
    private String language;
    /**
     * The three IDs default to 0 and go into every visitor body; Chat's constructor also falls
     * back to visitorID when the server's answer has none.
     */
    private long visitorID;
    private long departmentID;
    private long chatWindowID;

    public Account(String apiKey) {
        this.apiKey = apiKey;
        AccessKey key = null;
        // Any RuntimeException from parsing is caught, so a bad key yields an Account whose
        // requests fail later rather than a constructor that throws.
        try {
            key = new AccessKey(apiKey);
        } catch (RuntimeException e) {
            android.util.Log.e("Account", "malformed chat access key");
        }
        this.accessKey = key;
        this.serverSet = key != null ? key.getServerSet() : null;
    }

    public String getApiKey() {
        return apiKey;
    }

    public AccessKey getAccessKey() {
        return accessKey;
    }

    public String getServerSet() {
        return serverSet;
    }

    /** A null server set keeps the access key's one. */
    public void setServerSet(String serverSet) {
        if (serverSet != null) this.serverSet = serverSet;
    }

    public Map<String, Object> getExtraData() {
        return extraData;
    }

    public void setExtraData(Map<String, Object> extraData) {
        this.extraData = extraData;
    }

    public boolean getSkipPreChat() {
        return skipPreChat;
    }

    public void setSkipPreChat(boolean skipPreChat) {
        this.skipPreChat = skipPreChat;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getVisitorID() {
        return visitorID;
    }

    public void setVisitorID(long visitorID) {
        this.visitorID = visitorID;
    }

    public long getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(long departmentID) {
        this.departmentID = departmentID;
    }

    public long getChatWindowID() {
        return chatWindowID;
    }

    public void setChatWindowID(long chatWindowID) {
        this.chatWindowID = chatWindowID;
    }

    /** The url of a visitor API method. */
    String url(String method) {
        // With account id 42 and method "createChat" this gives the server set's URL followed by
        // "/aid/42/visitor/v1/createChat"; without a parsed key the account id part is 0.
        return RequestUtil.getServerUrl(serverSet) + "/aid/" + (accessKey != null ? accessKey.getAccountId() : 0)
                + "/visitor/v1/" + method;
    }

    /** Calls a visitor API method; blocking. */
    JSONObject call(String method, org.json.JSONObject body) throws RequestUtil.RequestException {
        // Fails fast with 401, so each listener's failure callback reports the bad key without a
        // network request.
        if (accessKey == null) throw new RequestUtil.RequestException(401, "invalid access key");
        return RequestUtil.post(url(method), apiKey, body);
    }

    private JSONObject visitorBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("VisitorID", visitorID);
            body.put("DepartmentID", departmentID);
            body.put("ChatWindowID", chatWindowID);
            // Language is left out of the body until setLanguage gives a non-null value.
            if (language != null) body.put("Language", language);
        } catch (JSONException e) {
            // keys and values are never null
        }
        return body;
    }

    static UnavailableReason unavailableReason(String name) {
        return UnavailableReasonsKt.toUnavailableReason(name);
    }

    /**
     * Creates a chat. The listener hears onChatCreated (with the pre-chat form unless it is
     * skipped), onChatUnavailable (no operator; with the form to leave a message) or
     * onChatCreateFailed.
     */
    public void createChat(final CreateChatListener listener, final Map<String, String> params) {
        RequestUtil.execute(() -> {
            try {
                JSONObject body = visitorBody();
                // These keys are put before params, which are applied last and can overwrite them;
                // for example, a "DepartmentID" param replaces the account's number with its
                // string value.
                body.put("SkipPreChat", skipPreChat);
                if (extraData != null) body.put("Data", new org.json.JSONObject(extraData));
                if (params != null) {
                    for (Map.Entry<String, String> param : params.entrySet()) {
                        body.put(param.getKey(), param.getValue());
                    }
                }
                JSONObject answer = call("createChat", body);
                // The Chat is built before the availability check, so even the unavailable
                // callback gets a chat that later calls, such as submitting the unavailable form,
                // can use.
                final Chat chat = new Chat(this, answer);
                // A non-empty "UnavailableReason" picks the unavailable path; an absent or empty
                // one means an operator can take the chat.
                String unavailable = answer.optString("UnavailableReason", "");
                if (!unavailable.isEmpty()) {
                    JSONObject form = answer.optJSONObject("UnavailableForm");
                    final UnavailableForm unavailableForm = form != null ? new UnavailableForm(form) : null;
                    final UnavailableReason reason = unavailableReason(unavailable);
                    RequestUtil.runOnMain(() -> listener.onChatUnavailable(reason, unavailableForm, chat, chat.getBrandings()));
                } else {
                    // With skipPreChat set, onChatCreated gets a null form even if the server sent
                    // one.
                    JSONObject form = skipPreChat ? null : answer.optJSONObject("PreChat");
                    final PreChat preChat = form != null ? new PreChat(form) : null;
                    RequestUtil.runOnMain(() -> listener.onChatCreated(preChat, chat));
                }
            } catch (RequestUtil.RequestException e) {
                // String.valueOf turns a null message into "null", so listeners get a non-null
                // text.
                RequestUtil.runOnMain(() -> listener.onChatCreateFailed(e.code, String.valueOf(e.getMessage())));
            } catch (JSONException e) {
                // JSON errors have no request code and are reported with code 0.
                RequestUtil.runOnMain(() -> listener.onChatCreateFailed(0, String.valueOf(e.getMessage())));
            }
        });
    }

    /**
     * Asks whether an operator of the account's department can take a chat now.
     */
    public void getChatAvailability(final ChatAvailabilityListener listener) {
        RequestUtil.execute(() -> {
            try {
                JSONObject answer = call("getChatAvailability", visitorBody());
                // A missing "Available" counts as not available; an absent reason then reaches the
                // mapping as an empty string.
                if (answer.optBoolean("Available", false)) {
                    RequestUtil.runOnMain(listener::onChatAvailable);
                } else {
                    final UnavailableReason reason = unavailableReason(answer.optString("UnavailableReason", ""));
                    RequestUtil.runOnMain(() -> listener.onChatUnavailable(reason));
                }
            } catch (RequestUtil.RequestException e) {
                RequestUtil.runOnMain(() -> listener.onChatAvailabilityFailed(e.code, e.getMessage()));
            }
        });
    }

    /**
     * Lists the account's departments that can take chats now.
     */
    public void getAvailableDepartments(final DepartmentsResponse callback) {
        RequestUtil.execute(() -> {
            try {
                JSONObject answer = call("getDepartments", visitorBody());
                JSONArray jsonDepartments = answer.optJSONArray("Departments");
                final List<Department> departments = new ArrayList<>();
                if (jsonDepartments != null) {
                    for (int i = 0; i < jsonDepartments.length(); i++) {
                        // Entries that are not objects are skipped rather than failing the whole
                        // list.
                        JSONObject department = jsonDepartments.optJSONObject(i);
                        if (department == null) continue;
                        // Missing fields become empty strings; the department id is read as text.
                        departments.add(new Department(department.optString("Name", ""),
                                department.optString("DepartmentID", ""), department.optString("Language", "")));
                    }
                }
                RequestUtil.runOnMain(() -> callback.onResponse(departments));
            } catch (RequestUtil.RequestException e) {
                // The numeric request code is passed to NRError as a string.
                RequestUtil.runOnMain(() -> callback.onError(new NRError(String.valueOf(e.code), e.getMessage())));
            }
        });
    }
}
