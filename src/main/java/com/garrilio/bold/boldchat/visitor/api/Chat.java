/*
 * Tracks the visitor's side of one chat: requests go through Account.call on RequestUtil's
 * threads, and every listener callback is posted with RequestUtil.runOnMain. startChat, or
 * submitPreChat, which then starts, records the start time and schedules polling on a shared
 * daemon thread; each poll runs update, and apply turns the answer into message, typer, queue and
 * chat-state callbacks. Message ids seen through sendMessage or polling are collected in one set,
 * so each message reaches the listeners once. Polling stops when an update reports the end, or on
 * finishChat or getUnavailableForm, while lastContact, refreshed after each successful request,
 * drives isTimedOut and isConnected.
 */
package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.Typer;
import com.garrilio.bold.boldchat.core.Configuration;
import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil;
import com.garrilio.bold.boldchat.visitor.api.json.JSONArray;
import com.garrilio.bold.boldchat.visitor.api.json.JSONObject;
import com.garrilio.core.UnavailableReason;
import com.welrolix.sdkcore.utils.SystemUtil;

import org.json.JSONException;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A chat of the visitor with the chat service, as createChat answered it ("ChatID", "ClientID",
 * "VisitorID", "AnswerTimeout" in seconds, "Brandings", "Settings").
 * <p>
 * Once started, the chat polls the server for updates ("getChatUpdates": "Answered" and "Ended"
 * as epoch ms, "EndedReason", "QueuePosition", "UnavailableFormEnabled", "Messages" after
 * "LastMessageID", "Typers") and tells its listeners; callbacks arrive on the main thread.
 */
public class Chat {

    /** Updates are fetched this often while the chat runs. */
    static final long POLL_INTERVAL_MS = 2000;
    /** A running chat that could not reach the server for this long has timed out. */
    static final long TIMEOUT_MS = 60000;

    /**
     * Shared by every Chat in the process, so local message ids stay unique and increasing across
     * chats.
     */
    private static final AtomicLong lastLocalID = new AtomicLong();

    /**
     * One thread for all chats only schedules ticks; each tick hands the blocking request to
     * RequestUtil.execute, and the daemon flag keeps this thread from holding the process open.
     */
    private static final ScheduledExecutorService poller = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "chat-updates");
        thread.setDaemon(true);
        return thread;
    });

    private final Account account;
    private final long chatID;
    private final long clientID;
    private final long visitorID;
    private final int answerTimeout;
    private final Configuration configuration;

    /**
     * Volatile because request threads write these and the main thread reads them through the
     * getters.
     */
    private volatile Date started;
    private volatile Date answered;
    private volatile Date ended;
    private volatile EndedReason endedReason;
    private volatile boolean visitorTyping;
    /**
     * Starts at construction time, so a new chat does not count as timed out during its first 60
     * seconds.
     */
    private volatile long lastContact = SystemUtil.INSTANCE.syncedCurrentTimeMillis();
    /**
     * Tested and set under the Chat's lock in update, so a poll tick and pingChat never fetch
     * updates at the same time.
     */
    private volatile boolean updating;
    /**
     * Highest message id seen so far, sent as "LastMessageID" on each update; only apply writes
     * it, and apply runs one at a time because of the updating flag.
     */
    private long lastMessageID;
    /**
     * Starting at -1 means a first reported position of 0 still counts as a change and notifies
     * the queue listeners.
     */
    private int queuePosition = -1;
    private boolean unavailableFormEnabled;
    /**
     * Ids of messages already given to listeners; both sendMessage and apply add to it.
     */
    private final Set<Long> reportedMessages = Collections.synchronizedSet(new HashSet<>());
    /**
     * Insertion-ordered person map keyed by PersonID; apply replaces entries and getTypers copies
     * it.
     */
    private final Map<Long, Typer> typers = Collections.synchronizedMap(new LinkedHashMap<>());
    /**
     * Handle of the scheduled poll, null while not polling; only the synchronized startPolling and
     * stopPolling read and write it.
     */
    private ScheduledFuture<?> polling;

    /**
     * Copy-on-write lists let the main thread iterate listeners while other threads add or remove
     * them.
     */
    private final List<ChatListener> chatListeners = new CopyOnWriteArrayList<>();
    private final List<ChatTyperListener> typerListeners = new CopyOnWriteArrayList<>();
    private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private final List<ChatQueueListener> queueListeners = new CopyOnWriteArrayList<>();

    Chat(Account account, JSONObject json) {
        this.account = account;
        this.chatID = json.optLong("ChatID", 0);
        this.clientID = json.optLong("ClientID", 0);
        // When the answer carries no VisitorID, the account's is used.
        this.visitorID = json.optLong("VisitorID", account.getVisitorID());
        this.answerTimeout = json.optInt("AnswerTimeout", 0);
        this.configuration = new Configuration(json);
    }

    public Account getAccount() {
        return account;
    }

    public long getChatID() {
        return chatID;
    }

    public long getClientID() {
        return clientID;
    }

    public long getVisitorID() {
        return visitorID;
    }

    /** Seconds the visitor waits for an operator before the chat counts as unanswered; 0: no limit. */
    public int getAnswerTimeout() {
        return answerTimeout;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public Map<String, String> getBrandings() {
        return configuration.getBrandings();
    }

    public Date getStarted() {
        return started;
    }

    public Date getAnswered() {
        return answered;
    }

    public Date getEnded() {
        return ended;
    }

    public EndedReason getEndedReason() {
        // Unknown until an end with a reason has been recorded.
        return endedReason != null ? endedReason : EndedReason.Unknown;
    }

    public boolean isEnded() {
        return ended != null;
    }

    /** Started, not ended, and the server was reached lately. */
    public boolean isConnected() {
        // Example: a started chat whose last successful request was 70 s ago is not connected,
        // even though it has not ended.
        return started != null && ended == null && !isTimedOut();
    }

    public boolean isTimedOut() {
        // Exactly 60000 ms since the last contact is not yet a timeout; 60001 ms is.
        return SystemUtil.INSTANCE.syncedCurrentTimeMillis() - lastContact > TIMEOUT_MS;
    }

    /** The chat's persons by id. */
    public Map<Long, Typer> getTypers() {
        // Copying iterates the synchronized map, which needs the map's own lock held.
        synchronized (typers) {
            return new LinkedHashMap<>(typers);
        }
    }

    public boolean getVisitorTyping() {
        return visitorTyping;
    }

    /** Tells the operator whether the visitor is typing (sent only on a change). */
    public void setVisitorTyping(boolean typing) {
        // Before the start, after the end, or when nothing changed, only the local flag is updated
        // and nothing is sent.
        if (visitorTyping == typing || started == null || ended != null) {
            visitorTyping = typing;
            return;
        }
        visitorTyping = typing;
        RequestUtil.execute(() -> {
            try {
                JSONObject body = chatBody();
                body.put("IsTyping", typing);
                account.call("visitorTyping", body);
            } catch (RequestUtil.RequestException | JSONException e) {
                // A failed send is only logged; the flag keeps the new value, so setting the same
                // value again does not resend it.
                android.util.Log.w("Chat", "visitor typing not sent: " + e.getMessage());
            }
        });
    }

    public void addChatListener(ChatListener listener) {
        // The contains check keeps a listener from being registered twice and so hearing each
        // event twice.
        if (!chatListeners.contains(listener)) chatListeners.add(listener);
    }

    public void removeChatListener(ChatListener listener) {
        chatListeners.remove(listener);
    }

    public void addTyperListener(ChatTyperListener listener) {
        if (!typerListeners.contains(listener)) typerListeners.add(listener);
    }

    public void removeTyperListener(ChatTyperListener listener) {
        typerListeners.remove(listener);
    }

    public void addMessageListener(ChatMessageListener listener) {
        if (!messageListeners.contains(listener)) messageListeners.add(listener);
    }

    public void removeMessageListener(ChatMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addQueueListener(ChatQueueListener listener) {
        if (!queueListeners.contains(listener)) queueListeners.add(listener);
    }

    public void removeQueueListener(ChatQueueListener listener) {
        queueListeners.remove(listener);
    }

    JSONObject chatBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("ChatID", chatID);
            body.put("ClientID", clientID);
            body.put("VisitorID", visitorID);
        } catch (JSONException e) {
            // keys and values are never null
        }
        return body;
    }

    private static JSONObject formBody(JSONObject body, Form form) throws JSONException {
        org.json.JSONObject data = new org.json.JSONObject();
        // A null form or field list still yields an empty "Data" object; fields with a null value
        // are omitted.
        if (form != null && form.getFormFields() != null) {
            for (FormField field : form.getFormFields()) {
                if (field.getValue() != null) data.put(field.getKey(), field.getValue());
            }
        }
        body.put("Data", data);
        return body;
    }

    private void touch() {
        lastContact = SystemUtil.INSTANCE.syncedCurrentTimeMillis();
    }

    /** Starts the chat: the visitor joins the queue of the operators. */
    public void startChat(final ChatStartListener listener) {
        RequestUtil.execute(() -> start(listener));
    }

    /** Blocking start, on the request thread. */
    private void start(ChatStartListener listener) {
        try {
            JSONObject answer = account.call("startChat", chatBody());
            // Each successful request refreshes lastContact; failures leave it alone, so the
            // timeout counts from the last success.
            touch();
            // Uses the server's "Started" time when given, else the synced clock.
            started = new Date(answer.optLong("Started", SystemUtil.INSTANCE.syncedCurrentTimeMillis()));
            // Polling is scheduled before onChatStarted is posted; the first update comes
            // POLL_INTERVAL_MS later.
            startPolling();
            RequestUtil.runOnMain(listener::onChatStarted);
        } catch (RequestUtil.RequestException e) {
            RequestUtil.runOnMain(() -> listener.onChatStartFailed(e.code, String.valueOf(e.getMessage())));
        }
    }

    /** Submits the pre-chat form and starts the chat. */
    public void submitPreChat(final Form form, final ChatStartListener listener) {
        RequestUtil.execute(() -> {
            try {
                account.call("submitPreChat", formBody(chatBody(), form));
                touch();
            } catch (RequestUtil.RequestException e) {
                RequestUtil.runOnMain(() -> listener.onChatStartFailed(e.code, String.valueOf(e.getMessage())));
                return;
            } catch (JSONException e) {
                RequestUtil.runOnMain(() -> listener.onChatStartFailed(0, String.valueOf(e.getMessage())));
                return;
            }
            // Runs on the same request thread after a successful submit, so the start request
            // follows the pre-chat form; a failed submit returns above without starting.
            start(listener);
        });
    }

    /**
     * Sends a message of the visitor. Returns the message's id; the message is reported to the
     * message listeners with this id once the server took it.
     */
    public long sendMessage(final String text) {
        final long now = SystemUtil.INSTANCE.syncedCurrentTimeMillis();
        // Takes the larger of previous + 1 and the clock: with both at 1000 the id is 1001, so two
        // messages in the same millisecond still get distinct increasing ids.
        final long messageID = lastLocalID.updateAndGet(previous -> Math.max(previous + 1, now));
        RequestUtil.execute(() -> {
            try {
                JSONObject body = chatBody();
                body.put("LocalID", messageID);
                body.put("Text", text);
                JSONObject answer = account.call("sendMessage", body);
                touch();
                // Records the server's MessageID, or the local id if none is given, so the poll
                // that returns the same message does not report it again.
                reportedMessages.add(answer.optLong("MessageID", messageID));
                // Listeners receive the message under the local id that sendMessage returned, not
                // the server's id.
                final Message message = new Message(messageID, PersonType.Visitor, answer.optString("Name", ""), text,
                        new Date(answer.optLong("Created", SystemUtil.INSTANCE.syncedCurrentTimeMillis())));
                RequestUtil.runOnMain(() -> {
                    for (ChatMessageListener listener : messageListeners) listener.onMessageAdded(message);
                });
            } catch (RequestUtil.RequestException | JSONException e) {
                final int code = e instanceof RequestUtil.RequestException ? ((RequestUtil.RequestException) e).code : 0;
                android.util.Log.e("Chat", "message not sent: " + e.getMessage());
                RequestUtil.runOnMain(() -> {
                    // A failed send is reported to every chat listener as a fatal error, with code
                    // 0 for JSON errors.
                    for (ChatListener listener : chatListeners) listener.onChatFatalError(code, String.valueOf(e.getMessage()));
                });
            }
        });
        return messageID;
    }

    /**
     * Keeps the chat alive and fetches its state now. With wait, the request runs on the calling
     * thread (which must not be the main thread). The given listener hears onChatUpdated too.
     */
    public void pingChat(boolean wait, final ChatListener listener) {
        Runnable ping = () -> {
            update();
            // The listener is notified even when update returned early because another update was
            // running, or when the update failed.
            if (listener != null) RequestUtil.runOnMain(() -> listener.onChatUpdated(this));
        };
        if (wait) ping.run();
        else RequestUtil.execute(ping);
    }

    private synchronized void startPolling() {
        // A second call keeps the existing schedule, so one chat has at most one poll scheduled.
        if (polling != null) return;
        // The fixed delay counts from the end of a tick, which only hands off the request; the
        // updating flag in update drops overlapping requests.
        polling = poller.scheduleWithFixedDelay(() -> {
            if (ended != null) {
                stopPolling();
                return;
            }
            RequestUtil.execute(this::update);
        }, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopPolling() {
        if (polling != null) {
            // Passing false lets a running tick finish; a request already handed to RequestUtil
            // still completes and may still call apply.
            polling.cancel(false);
            polling = null;
        }
    }

    /** Fetches and applies the chat's updates; blocking, on the request thread. */
    private void update() {
        synchronized (this) {
            // Check and set happen under one lock, so only one caller passes; the rest return
            // without fetching.
            if (updating) return;
            updating = true;
        }
        try {
            JSONObject body = chatBody();
            body.put("LastMessageID", lastMessageID);
            apply(account.call("getChatUpdates", body));
            // lastContact is refreshed only when the answer was applied without error.
            touch();
        } catch (RequestUtil.RequestException | JSONException e) {
            android.util.Log.w("Chat", "no chat update: " + e.getMessage());
            // Once the server has been unreachable past TIMEOUT_MS, each further failed update
            // tells the chat listeners, so they can see isConnected turn false.
            if (isTimedOut() && started != null && ended == null) notifyChatUpdated();
        } finally {
            updating = false;
        }
    }

    private void apply(JSONObject answer) {
        boolean changed = false;

        JSONArray jsonMessages = answer.optJSONArray("Messages");
        if (jsonMessages != null) {
            for (int i = 0; i < jsonMessages.length(); i++) {
                JSONObject jsonMessage = jsonMessages.optJSONObject(i);
                if (jsonMessage == null) continue;
                long id = jsonMessage.optLong("MessageID", 0);
                // Advances even for messages already reported: a sent message with server id 55
                // moves it to 55, while add returns false and the message is skipped.
                lastMessageID = Math.max(lastMessageID, id);
                if (!reportedMessages.add(id)) continue;
                // A missing "Created" time falls back to the current synced time.
                final Message message = new Message(id, PersonType.fromName(jsonMessage.optString("PersonType", "")),
                        jsonMessage.optString("Name", ""), jsonMessage.optString("Text", ""),
                        new Date(jsonMessage.optLong("Created", SystemUtil.INSTANCE.syncedCurrentTimeMillis())));
                RequestUtil.runOnMain(() -> {
                    for (ChatMessageListener listener : messageListeners) listener.onMessageAdded(message);
                });
            }
        }

        JSONArray jsonTypers = answer.optJSONArray("Typers");
        if (jsonTypers != null) {
            for (int i = 0; i < jsonTypers.length(); i++) {
                JSONObject jsonTyper = jsonTypers.optJSONObject(i);
                if (jsonTyper == null) continue;
                long personID = jsonTyper.optLong("PersonID", 0);
                // Every entry replaces the stored Typer; a missing "ImageURL" gives null rather
                // than an empty string.
                final Typer typer = new Typer(personID, PersonType.fromName(jsonTyper.optString("PersonType", "")),
                        jsonTyper.optString("Name", ""), jsonTyper.has("ImageURL") ? jsonTyper.optString("ImageURL") : null,
                        jsonTyper.optBoolean("IsTyping", false));
                Typer previous = typers.put(personID, typer);
                // Listeners hear about new persons and changes of typing or name; a changed
                // picture alone is stored without a callback.
                if (previous == null || previous.isTyping() != typer.isTyping() || !previous.getName().equals(typer.getName())) {
                    RequestUtil.runOnMain(() -> {
                        for (ChatTyperListener listener : typerListeners) listener.onTyperUpdated(typer);
                    });
                }
            }
        }

        // Queue state is read only when the answer carries "QueuePosition", and listeners hear it
        // only when the position or the form flag differs from the last one.
        if (answer.has("QueuePosition")) {
            final int position = answer.optInt("QueuePosition", 0);
            final boolean formEnabled = answer.optBoolean("UnavailableFormEnabled", false);
            if (position != queuePosition || formEnabled != unavailableFormEnabled) {
                queuePosition = position;
                unavailableFormEnabled = formEnabled;
                RequestUtil.runOnMain(() -> {
                    for (ChatQueueListener listener : queueListeners) listener.onUpdateQueue(position, formEnabled);
                });
            }
        }

        // Answered and Ended are each recorded once; later answers cannot move them.
        if (answered == null && answer.optLong("Answered", 0) > 0) {
            answered = new Date(answer.optLong("Answered", 0));
            changed = true;
        }
        if (ended == null && answer.optLong("Ended", 0) > 0) {
            // endedReason is written before the volatile ended, so a thread that sees ended set
            // also sees the reason.
            endedReason = EndedReason.fromName(answer.optString("EndedReason", ""));
            ended = new Date(answer.optLong("Ended", 0));
            stopPolling();
            changed = true;
        }
        // If both changes arrive in one answer, they produce a single onChatUpdated.
        if (changed) notifyChatUpdated();
    }

    private void notifyChatUpdated() {
        RequestUtil.runOnMain(() -> {
            for (ChatListener listener : chatListeners) listener.onChatUpdated(this);
        });
    }

    /**
     * Ends the chat. The listener hears onChatFinished with the post-chat form to fill, if any.
     */
    public void finishChat(final ChatFinishedListener listener) {
        // Polling stops before the request, so no new poll tick starts after finishChat is called.
        stopPolling();
        RequestUtil.execute(() -> {
            PostChat postChat = null;
            try {
                JSONObject answer = account.call("finishChat", chatBody());
                JSONObject form = answer.optJSONObject("PostChat");
                if (form != null) postChat = new PostChat(account, this, form);
            } catch (RequestUtil.RequestException e) {
                android.util.Log.w("Chat", "finish not confirmed: " + e.getMessage());
            }
            // When the server had not reported an end first, the chat ends locally with reason
            // Visitor, even if the finish request failed; postChat then stays null.
            if (ended == null) {
                endedReason = EndedReason.Visitor;
                ended = new Date(SystemUtil.INSTANCE.syncedCurrentTimeMillis());
            }
            final PostChat finalPostChat = postChat;
            RequestUtil.runOnMain(() -> listener.onChatFinished(this, finalPostChat));
        });
    }

    /**
     * Asks for the form a visitor fills to leave a message when no operator can chat.
     */
    public void getUnavailableForm(final UnavailableReason reason, final ChatUnavailableFormListener listener) {
        // Polling stops as the chat turns to the unavailable form.
        stopPolling();
        RequestUtil.execute(() -> {
            try {
                JSONObject body = chatBody();
                body.put("UnavailableReason", reason.name());
                JSONObject answer = account.call("getUnavailableForm", body);
                JSONObject form = answer.optJSONObject("UnavailableForm");
                final UnavailableForm unavailableForm = form != null ? new UnavailableForm(form) : null;
                RequestUtil.runOnMain(() -> listener.onChatUnavailable(reason, unavailableForm, this));
            } catch (RequestUtil.RequestException e) {
                RequestUtil.runOnMain(() -> listener.onChatUnavailableFailed(reason, e.code, String.valueOf(e.getMessage())));
            } catch (JSONException e) {
                RequestUtil.runOnMain(() -> listener.onChatUnavailableFailed(reason, 0, String.valueOf(e.getMessage())));
            }
        });
    }

    /** Submits the post-chat form. */
    public void submitPostChat(final Form form, final PostChatSubmitListener listener) {
        RequestUtil.execute(() -> {
            try {
                account.call("submitPostChat", formBody(chatBody(), form));
                RequestUtil.runOnMain(() -> listener.onPostChatSubmitted(form));
            } catch (RequestUtil.RequestException | JSONException e) {
                // Failures carry only the message, without a request code.
                RequestUtil.runOnMain(() -> listener.onPostChatSubmitFailed(form, String.valueOf(e.getMessage())));
            }
        });
    }

    /** Submits the message the visitor leaves while no operator can chat. */
    public void submitUnavailableEmail(final Form form, final ChatUnavailableFormListener listener) {
        RequestUtil.execute(() -> {
            try {
                account.call("submitUnavailableEmail", formBody(chatBody(), form));
                // Success is reported as a null code and a null message.
                RequestUtil.runOnMain(() -> listener.onUnavailableSubmissionResult(null, null));
            } catch (RequestUtil.RequestException e) {
                RequestUtil.runOnMain(() -> listener.onUnavailableSubmissionResult(e.code, String.valueOf(e.getMessage())));
            } catch (JSONException e) {
                // JSON errors are reported with code 0.
                RequestUtil.runOnMain(() -> listener.onUnavailableSubmissionResult(0, String.valueOf(e.getMessage())));
            }
        });
    }
}
