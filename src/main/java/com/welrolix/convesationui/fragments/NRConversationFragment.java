/*
 * Hosts a chat conversation as a fragment. A RecyclerView shows chat elements, pages older history
 * in from a ChatElementTracker when the user drags at the top edge, and keeps the newest element
 * in view as items arrive or the list gets shorter. A ChatHandler drives the chat through the
 * ChatUIDelegate from getChatDelegate, which holds the fragment weakly and turns statements,
 * component updates, removals and fragment presentations into calls on the fragment. Side
 * components are created lazily by name into the fragment's container views and kept in one map;
 * their notifiers join a shared NotificationsDispatcher that also feeds chat elements and the
 * broadcast receiver. The ChatUIProvider and UIConfigurationProvider must be set before the view
 * is created, and the ChatHandler before messages are posted.
 */
package com.welrolix.convesationui.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.garrilio.core.ActionRequestEvent;
import com.garrilio.core.ErrorEvent;
import com.garrilio.core.StateEvent;
import com.welrolix.convesationui.R;
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView;
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter;
import com.welrolix.convesationui.adapter.StickyHeaderChatAdapter;
import com.welrolix.convesationui.structure.CmpEvent;
import com.welrolix.convesationui.structure.FeaturePermission;
import com.welrolix.convesationui.structure.PermissionRequest;
import com.welrolix.convesationui.structure.UiConfigurations;
import com.welrolix.convesationui.structure.components.ChatComponent;
import com.welrolix.convesationui.structure.components.ComponentKt;
import com.welrolix.convesationui.structure.factory.ChatElementFactory;
import com.welrolix.convesationui.structure.handlers.ChatDelegate;
import com.welrolix.convesationui.structure.handlers.ChatHandler;
import com.welrolix.convesationui.structure.history.ChatElementListener;
import com.welrolix.convesationui.structure.history.ChatElementTracker;
import com.welrolix.convesationui.structure.history.HistoryCompletion;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.structure.providers.ChatUIProvider;
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider;
import com.welrolix.convesationui.structure.providers.UIProvider;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.convesationui.views.ChatScrollDownView;
import com.welrolix.convesationui.views.TypingUIAdapter;
import com.welrolix.convesationui.views.UploadsCmpAdapter;
import com.welrolix.convesationui.views.autocomplete.ChatInputComponent;
import com.welrolix.nanoengine.FeedbackConfiguration;
import com.welrolix.nanoengine.chatelement.ChatElement;
import com.welrolix.nanoengine.chatelement.ContentChatElement;
import com.welrolix.nanoengine.chatelement.FeedbackElement;
import com.welrolix.nanoengine.chatelement.QuickOptionsElement;
import com.welrolix.nanoengine.chatelement.StorableChatElement;
import com.welrolix.nanoengine.model.configuration.ConfigurationLoaded;
import com.welrolix.nanoengine.model.configuration.DatestampFormatFactory;
import com.welrolix.nanoengine.model.configuration.StyleConfig;
import com.welrolix.nanoengine.model.configuration.TimestampStyle;
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement;
import com.welrolix.nanoengine.model.conversation.statement.QuickOption;
import com.welrolix.nanoengine.nonbot.EntitiesProvider;
import com.welrolix.sdkcore.model.ChatStatement;
import com.welrolix.sdkcore.model.Statement;
import com.welrolix.sdkcore.model.StatementScope;
import com.welrolix.sdkcore.utils.DataStructure;
import com.welrolix.sdkcore.utils.DispatchContinuation;
import com.welrolix.sdkcore.utils.Event;
import com.welrolix.sdkcore.utils.EventListener;
import com.welrolix.sdkcore.utils.NRError;
import com.welrolix.sdkcore.utils.Notifiable;
import com.welrolix.sdkcore.utils.Notification;
import com.welrolix.sdkcore.utils.NotificationBus;
import com.welrolix.sdkcore.utils.NotificationsDispatcher;
import com.welrolix.sdkcore.utils.UtilityMethodsKt;

import org.jetbrains.annotations.NotNull;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Use the {@link NRConversationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NRConversationFragment extends Fragment implements EventListener {

    final static String TAG_ChatFragment = "ChatFragment";

    /**
     * Supplies the background, the element and component UI providers and the override factories;
     * when it is null at view creation, onCreateView returns the bare layout and no recycler,
     * adapter or history is set up.
     */
    private ChatUIProvider chatUiProvider;

    /**
     * Feature flags and style settings; initChatRecycler, requestFeaturePermission and
     * MyUIElementController call it directly, so it has to be set before the view is created or a
     * permission is requested.
     */
    private UIConfigurationProvider configurationProvider;

    private RecyclerView chatRecycler;
    private ChatRecyclerAdapter chatAdapter;
    /**
     * Null means no history tracking: loadMoreItems then only reports the chat as ready and loads
     * nothing.
     */
    private ChatElementTracker elementsTracker;

    /**
     * Set to true by onChatReady after the first history load; postMessage refuses statements
     * until then and ChatUIDelegate.getCanDelegate returns this value.
     */
    private boolean isLoaded = false;

    /**
     * Readiness callback saved by notifyChatReady when the first history load finishes before the
     * view exists; onViewCreated runs it once and clears it.
     */
    private Function0 onViewLoaded;


    /**
     * Creating the delegate here means getChatDelegate hands out the same instance from
     * construction on, before any view or handler exists.
     */
    public NRConversationFragment() {
        getChatDelegate();
    }

    public static NRConversationFragment newInstance() {
        return new NRConversationFragment();
    }

    /**
     * Replaced on each registerNotifications call and unregistered in clearServices.
     */
    private ChatBroadcastReceiver receiver;

    /**
     * Offset of the next history page: the count of elements already loaded or stored, or -1 once
     * a page comes back empty. Example: a first page of 20 sets it to 20, a newly stored element
     * makes it 21, and an empty page sets -1, after which loadMoreItems returns at once.
     */
    private int nextHistoryBlockPosition = 0;

    /**
     * Created in initChatRecycler; null before the view is built, so showLoading and
     * addElementToChat check it.
     */
    private ChatScrollHandler chatScrollHandler;

    /**
     * Soft references can be cleared by the garbage collector or by clearServices, so readers go
     * through get() and accept null.
     */
    private SoftReference<EntitiesProvider> entitiesProvider = null;

    /**
     * Receives the state and error events; every use checks both the reference and get() for null.
     */
    private SoftReference<EventListener> eventListener = null;

    private ChatHandler chatHandler = null;

    private ChatUIDelegate chatDelegate = null;

    private boolean isOffline = false;

    /**
     * One live component per name; filled on the first update for that name, emptied by removeCmp,
     * and every entry is cleared in onDestroy.
     */
    private Map<String, ChatComponent<?>> chatCmps = new HashMap<>();

    /**
     * Dispatches Notification objects to every registered Notifiable: chat elements, component
     * notifiers and the ChatBroadcastReceiver.
     */
    private NotificationsDispatcher notifier = new NotificationsDispatcher();

    /**
     * Given to the uploads component; forwards each component event to chatHandler keyed by the
     * event's type, so a handler must be set by the time such an event fires.
     */
    private Function1<CmpEvent,Unit> cmpListener = (event) -> {
        chatHandler.handleEvent(event.getType(), event);
        return null;
    };

    /**
     * Main-thread handler the receiver uses to debounce list refreshes after images load.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Permission callbacks keyed by request code until the system answers; a second request with
     * the same code before the answer replaces the earlier callback.
     */
    private ConcurrentHashMap<Integer, Function1<Boolean, Unit>> pendingPermissionRequests = new ConcurrentHashMap<>();

    /**
     * Sets a {@link ChatElementListener} for receiving current active {@link ChatElement}s.
     *
     * @param chatElementListener The newly registered chat element callback listener.
     */
    public void setChatElementListener(ChatElementListener chatElementListener) {
        // A null listener turns history tracking off by dropping the tracker.
        if (chatElementListener == null) {
            this.elementsTracker = null;
            return;
        }

        this.elementsTracker = new ChatElementTracker(chatElementListener);
        // The first page size comes from the "HistoryPreLoad" feature default, which the cast
        // requires to be an Integer.
        this.elementsTracker.setFirstLoadAmount((Integer) UiConfigurations.FeaturesDefaults.getDefault("HistoryPreLoad"));

    }


    /**
     * Sets the components entities provider. The passed {@link EntitiesProvider} stored in internally as a {@link SoftReference}.
     *
     * @param entitiesProvider The newly registered entities provider callback.
     */
    public void setEntitiesProvider(EntitiesProvider entitiesProvider) {
        this.entitiesProvider = new SoftReference<>(entitiesProvider);
    }


    public void setChatUIProvider(ChatUIProvider chatUiProvider) {
        this.chatUiProvider = chatUiProvider;
    }

    /**
     * The returned ConfigurationLoaded holds this fragment weakly and refreshes the list when the
     * configuration load reports TRUE.
     */
    public ConfigurationLoaded setConfigurationProvider(UIConfigurationProvider provider) {
        this.configurationProvider = provider;
        return new ConfigurationUpdateListener(this);
    }

    /**
     * Sets the ui components event listener. The passed {@link EventListener} stored internally as a {@link SoftReference}.
     *
     * @param eventListener The newly registered event listener.
     */
    public void setEventListener(EventListener eventListener) {
        this.eventListener = new SoftReference<EventListener>(eventListener);
    }

    /**
     * @see SoftReference#clear()
     */
    private void clearServices() {

        // Clears the soft references themselves, so later get() calls return null even while the
        // objects live; the receiver is unregistered from the dispatcher before the dispatcher is
        // cleared.
        if (eventListener != null)
            eventListener.clear();

        if (entitiesProvider != null)
            entitiesProvider.clear();

        if (elementsTracker != null)
            elementsTracker.clear();

        if (receiver != null) {
            notifier.unregister(receiver);
            receiver.clear();
        }

        notifier.clear();
    }

    /**
     * Dropping any earlier receiver first keeps a repeated refreshView from leaving two receivers
     * registered. The new receiver registers with NotificationBus in its constructor, and here
     * with the local dispatcher for "removables_update" only.
     */
    private void registerNotifications() {
        if (receiver != null) {
            notifier.unregister(receiver);
            receiver.clear();
        }
        receiver = new ChatBroadcastReceiver(this);
        notifier.register(receiver, new ArrayList<>(Collections.singletonList("removables_update")));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_nrconversation,container,false);

        // Without a chat UI provider the layout is returned untouched, so no history is loaded and
        // the chat is never reported ready.
        if (chatUiProvider == null){
            Log.e("conversationFragment", "chatUiProvider is null");
            return view;
        }

        refreshView(view);
        return view;
    }

    /**
     * A null view falls back to getView(), so refreshView(null) needs the view to exist. Each call
     * builds a new layout manager, scroll handler and adapter, loads the first history page, and
     * replaces the notification receiver.
     */
    public void refreshView(View view) {

        if (view == null)
            view = getView();

        Drawable background = chatUiProvider.getChatBackground();

        // The background image is optional; the layout's own background stays when the provider
        // returns null.
        if (background != null)
            ((ImageView) view.findViewById(R.id.fragment_conversation_background)).setImageDrawable(background);

        initChatRecycler(view);

        registerNotifications();

    }

    @SuppressLint("CheckResult")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs readiness that was deferred because history finished loading before the view
        // existed, then clears it so it fires only once.
        if (onViewLoaded != null) {
            onViewLoaded.invoke();
            onViewLoaded = null;
        }

    }


    /**
     * Services and their references are cleared first, then the adapter is detached, the handler
     * and delegate dropped, and every component cleared; a later getChatDelegate call would create
     * a new delegate.
     */
    @Override
    public void onDestroy() {
        Log.v(TAG_ChatFragment, ":onDestroy: 1");
        clearServices();
        clearChat();
        chatHandler = null;
        chatDelegate = null;
        ComponentKt.forAll(chatCmps, component -> {component.clear(); return null;});
        super.onDestroy();
        Log.v(TAG_ChatFragment, ":onDestroy: 2");
    }

    /**
     * Setting a null adapter makes the RecyclerView let go of its adapter and view holders.
     */
    private void clearChat(){
        if (chatRecycler != null)
            chatRecycler.setAdapter(null);
    }

    @Override
    public void onStop() {

        // A stop that is not part of removal, such as the app going to the background, only pauses
        // each component. When the fragment is being removed and still attached, the keyboard is
        // hidden, "on_chat_end" is sent synchronously on the NotificationBus, and the listener
        // gets a "chat_window_detached" state.
        if (!isRemoving()) {

            ComponentKt.forAll(chatCmps, component -> {
                component.pause();
                return null;
            });

        } else if (getContext() != null) {

            UtilityMethodsKt.hideKeyboard(getContext(), getView());
            NotificationBus.INSTANCE.notifySync(getContext(), "on_chat_end");
            if (eventListener != null && eventListener.get() != null)
                eventListener.get().handleEvent("state", new StateEvent("chat_window_detached"));
        }

        super.onStop();
    }

    @Override
    public void handleEvent(@NonNull String key, @NonNull Event event) {
        // "actionRequest" events are handled here; every other key goes to the chat handler and is
        // dropped when no handler is set.
        switch (key) {
            case "actionRequest":
                handleActionRequest((ActionRequestEvent) event);
                break;

            default:
                if (chatHandler != null)
                    chatHandler.handleEvent(key, event);
                break;
        }
    }

    private void handleActionRequest(ActionRequestEvent event) {

        // Only "featurePermissionRequest" is handled; any other action is ignored and its callback
        // is never invoked.
        switch (event.getAction()) {

            case "featurePermissionRequest":
                requestFeaturePermission((FeaturePermission) event.getDetails(), event.getCallback());
                break;
        }
    }

    private void requestFeaturePermission(FeaturePermission request, Function1<Boolean, Unit> callback) {

        // A feature switched off in configuration answers false at once, without asking the
        // system.
        if (!configurationProvider.isEnabled(request.getKey(), request.getDefaultVal())) {
            if (callback != null)
                callback.invoke(false);
            return;
        }

        requestPermission(request, callback);
    }

    private void requestPermission(PermissionRequest request, Function1<Boolean, Unit> callback) {

        // A fragment with no context cannot ask, so the callback gets false.
        if (getContext() == null) {
            if (callback != null)
                callback.invoke(false);
            return;
        }

        // Already granted: the callback gets true at once. Otherwise the callback is parked under
        // the request code and answered from onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), request.getPermission()) != PackageManager.PERMISSION_GRANTED) {
            pendingPermissionRequests.put(request.getRequestCode(), callback);
            requestPermissions(new String[]{request.getPermission()}, request.getRequestCode());
        } else {
            if (callback != null)
                callback.invoke(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only one permission is requested at a time, so only the first result counts; an empty
        // result array, as when the dialog is cancelled, maps to false. The entry is removed
        // whether or not a callback was found.
        Function1<Boolean, Unit> callback = pendingPermissionRequests.get(requestCode);
        if (callback != null)
            callback.invoke(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);

        pendingPermissionRequests.remove(requestCode);
    }

    private void initChatRecycler(View rootView) {

        chatRecycler = rootView.findViewById(R.id.chatRecyclerView);

        ChatLayoutManager manager = new ChatLayoutManager(getContext());
        // Stacking from the end anchors short content to the bottom of the list, as a chat
        // expects.
        manager.setStackFromEnd(true);
        manager.setAutoMeasureEnabled(false);

        chatRecycler.setLayoutManager(manager);

        setChatRecyclerItemAnimator();

        chatRecycler.setHasFixedSize(false);

        // Called when the user drags at the top edge; a -1 offset means all history is loaded, so
        // no request is made.
        chatScrollHandler = new ChatScrollHandler(chatRecycler, chronological -> {
            Log.d("history", "loadNext: try to load more history items from index " + nextHistoryBlockPosition + " will get page from [size(end) - from] item in history ");
            if (nextHistoryBlockPosition > -1)
                loadMoreItems(nextHistoryBlockPosition);
            else
                Log.d("history", "can't load more items: no more history to load");
        });
       // With "DatestampDisplay" on, the sticky-header adapter is used with the datestamp header
       // layout from the element UI provider's override factory; otherwise a plain
       // ChatRecyclerAdapter. Both read settings through a MyUIElementController.
       chatAdapter = configurationProvider.isEnabled("DatestampDisplay", UiConfigurations.FeaturesDefaults.isEnabled("DatestampDisplay"))?
               new StickyHeaderChatAdapter(new MyUIElementController(getContext()))
                       .setDatestampHeaderLayout(
                               chatUiProvider.getChatElementsUIProvider()
                                       .getOverrideFactory().datestampInfo()
                                       .getLayoutRes()
                       ): new ChatRecyclerAdapter(new MyUIElementController(getContext()));

        Log.d("history","firstLoad, from 0");

        // The first page is requested from offset 0 before the adapter is attached; when no
        // tracker is set this only reports readiness.
        loadMoreItems(0);

        chatRecycler.setAdapter(chatAdapter);

        // The scroll-down control is added only when the "ChatScroller" feature is on, and uses
        // the layout from the override factory.
        if (configurationProvider.isEnabled("ChatScroller", UiConfigurations.FeaturesDefaults.isEnabled("ChatScroller")))
            chatScrollHandler.attachScrollerView(rootView, chatUiProvider.getOverrideFactory().autoScrollerInfo().getLayoutRes());
    }

    /**
     * True only when a delegate exists and the first history load has finished.
     */
    public boolean isReady() {
        return chatDelegate != null && chatDelegate.getCanDelegate();
    }

    /**
     * With change animations off an updated item is rebound in place, and zero durations make
     * removals, changes and moves apply at once, so scroll offsets computed right after an update
     * see the final layout.
     */
    private void setChatRecyclerItemAnimator() {

        SimpleItemAnimator animator = (SimpleItemAnimator) chatRecycler.getItemAnimator();
        if (animator != null) {
            animator.setSupportsChangeAnimations(false);
            animator.setRemoveDuration(0);
            animator.setChangeDuration(0);
            animator.setMoveDuration(0);
        }
    }

    /**
     * The loading row goes at the current item count, which is the position after the last
     * element, and the list scrolls there; nothing happens before the adapter exists.
     */
    public void showLoading(boolean show) {

        if (chatAdapter == null)
            return;

        int position = chatAdapter.getItemCount();
        chatAdapter.setLoading(show, position);

        if (chatScrollHandler != null)
            chatScrollHandler.scrollTo(position, false);
    }

    /**
     * Synchronized and guarded by the adapter's loading flag, so a drag during a running load does
     * not start a second page. conversationStart records whether this is the first load, which
     * decides whether readiness is reported when it ends.
     */
    private synchronized void loadMoreItems(int from) {

        if (nextHistoryBlockPosition < 0 || chatAdapter.isLoading()) {
            Log.d("history", "can't load more items: " + (nextHistoryBlockPosition < 0? "no more history to load": "loading is in progress"));
            return;
        }

        Log.d("history","load more items from " + from);

        boolean conversationStart = chatAdapter.getItemCount() == 0;

        if (elementsTracker == null) {
            if (conversationStart)
                notifyChatReady(true);
            return;
        }

        chatAdapter.setLoading(true);

        // The second argument is passed as -1; items arrive in the HistoryCompletion callback.
        elementsTracker.loadChatHistory(from,-1, new HistoryCompletion() {
            @Override
            public void onComplete(List<ChatElement> items) {

                // A result that arrives after the fragment is detached or cleared is dropped.
                if (getContext() == null || chatAdapter == null)
                    return;

                chatAdapter.setLoading(false);

                int resultCount = items == null ? 0 : items.size();

                // An empty page marks history as exhausted, stopping every later page request.
                if (resultCount == 0)
                    nextHistoryBlockPosition = -1;

                else {

                    // When the page is inserted at the adapter's insertion position, a one-shot
                    // observer waits for the insert, removes itself, and scrolls to the last item
                    // so the newest element stays in view.
                    if (from == chatAdapter.getInsertionPosition()) {

                        chatAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                            @Override
                            public void onItemRangeInserted(int positionStart, int itemCount) {
                                chatAdapter.unregisterAdapterDataObserver(this);
                                chatScrollHandler.scrollTo(chatAdapter.getItemCount() - 1, false);
                            }
                        });
                    }

                    // The offset moves by the page size: loading from 0 with 20 results sets it to
                    // 20, and the next page is requested from 20.
                    nextHistoryBlockPosition += resultCount;
                    Log.d("history","loadMoreItems: nextHistoryBlockPosition = " + nextHistoryBlockPosition);
                    chatAdapter.addItems(items);
                }

                // Readiness is reported only for the first load, with isEmpty true when no history
                // came back.
                if (conversationStart)
                    notifyChatReady(resultCount == 0);
            }
        });

    }

    /**
     * With a view present readiness fires now; otherwise it is stored and run from onViewCreated,
     * and a later call replaces an earlier stored one.
     */
    private void notifyChatReady(boolean isEmpty){

        if (this.getView() != null)
            onChatReady(isEmpty);
        else
            onViewLoaded = () -> {
                onChatReady(isEmpty);
                return null;
            };
    }

    /**
     * Marks the chat as loaded and notifies the event listener and the chat handler
     * that the chat window was loaded.
     */
    private void onChatReady(boolean isEmpty) {

        isLoaded = true;

        if (eventListener != null && eventListener.get() != null)
            eventListener.get().handleEvent("state", new StateEvent("chat_window_loaded", chatHandler != null? chatHandler.getScope(): StatementScope.UnknownScope));

        if (chatHandler != null)
            chatHandler.handleEvent("state", new StateEvent("chat_window_loaded", isEmpty));
    }

    /**
     * A -1 position, or no adapter, means the element was not added and nothing else happens.
     * Otherwise a Notifiable element joins the dispatcher, the element is stored through its
     * timestamp, and the list scrolls to it.
     */
    private void addElementToChat(ChatElement element) {

        int pos = chatAdapter != null ? chatAdapter.addElement(element) : -1;

        if (pos == -1)
            return;

        if (element instanceof Notifiable)
            notifier.register((Notifiable)element);

        // Elements are looked up by timestamp, so the timestamp serves as the element's key.
        storeElement(element.timestamp());

        if (chatScrollHandler != null)
            chatScrollHandler.scrollTo(pos, false);
    }

    /**
     * Lazily creates the delegate and returns the same instance until onDestroy drops it.
     */
    public ChatDelegate getChatDelegate() {

        if (chatDelegate == null)
            chatDelegate = new ChatUIDelegate(this);

        return chatDelegate;
    }

    @Override
    public void setRetainInstance(boolean shouldRetainInstance) {

        super.setRetainInstance(shouldRetainInstance);

    }

    /**
     * Does nothing when the fragment is detached; a null view falls back to the fragment's view,
     * whose window token is used to close the keyboard.
     */
    @SuppressLint({"ApplySharedPref", "ResourceType", "CheckResult"})
    public void hideSoftKeyboard(@Nullable View view) {

        if (getContext() == null)
            return;

        if (view == null)
            view = getView();

        @SuppressLint("WrongConstant") InputMethodManager imm = (InputMethodManager) getContext().getSystemService("input_method");

        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * No handler is a programming error and throws. Before the chat is loaded the statement is
     * refused with an "illegal_state_error" error event. Otherwise only the statement's text is
     * posted, as an OutgoingStatement.
     */
    public void postMessage(Statement statement) {

        if (chatHandler == null) {
            Log.e("ChatFragment", "Trying to insert messages before chatHandler applied to chat");
            throw new IllegalStateException("Message was posted to chat while ChatHandler has not been applied yet");

        } else if (!isLoaded) {
            NRError error = new NRError("statement_error", "illegal_state_error", "Can't inject requests while chat is not loaded");
            chatHandler.handleEvent("error", new ErrorEvent(error));
            Log.e("ChatFragment", "Trying to insert messages before load");
            return;
        }

        chatHandler.post(new OutgoingStatement(statement.getText()));
    }

    /**
     * Errors go to the listener only while its soft reference still holds it.
     */
    public void onError(final NRError post) {

        if (eventListener != null && eventListener.get() != null)
            eventListener.get().handleEvent("error", new ErrorEvent(post));
    }

    /**
     * Only ContentChatElement carries a status; any other element type throws ClassCastException,
     * which is caught and printed. The changed element then goes through updateChatElement so the
     * list and stored history both see it.
     */
    public void updateElementStatus(long elementId, Integer status) {
        try {
            ContentChatElement element = (ContentChatElement) chatAdapter.getElement(elementId);

            if (element != null) {
                element.setStatus(status);
                updateChatElement(elementId, element);

            } else
                Log.w(TAG_ChatFragment, "updateElementStatus: element was not found");

        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    /**
     * The tracker is told only about storable elements whose storage is ready.
     */
    public void updateChatElement(long elementId, ChatElement element) {

        chatAdapter.updateElement(elementId, element);

        if (elementsTracker != null && element instanceof StorableChatElement) {
            StorableChatElement storableElement = (StorableChatElement) element;
            if (storableElement.isStorageReady())
                elementsTracker.onUpdate(elementId, storableElement);
        }
    }

    /**
     * The id is the element's timestamp; the tracker is told of the removal only for storable
     * elements.
     */
    public void removeElement(long elementId) {

        if (chatAdapter == null)
            return;

        ChatElement element = chatAdapter.removeElement(elementId);

        if (elementsTracker != null && element instanceof StorableChatElement)
            elementsTracker.onRemove(element.timestamp());
    }

    private void removeFromChat(int pos, Integer frames){

        if (chatAdapter == null)
            return;

        chatAdapter.removeElement(pos, frames);
    }

    /**
     * Both callers pass the element's timestamp. A storage-ready element moves the history offset
     * on by one, unless history is exhausted (-1), so the next page does not return it again; for
     * example 20 becomes 21.
     */
    private void storeElement(long pos){
        ChatElement element = chatAdapter.getElement(pos);
        if (element instanceof StorableChatElement) {
            StorableChatElement storableElement = (StorableChatElement) element;
            if (storableElement.isStorageReady()) {
                if (nextHistoryBlockPosition >= 0)
                    nextHistoryBlockPosition++;
                if (elementsTracker != null)
                    elementsTracker.onReceive(storableElement);
            }
        }
    }

    /**
     * Posting to the recycler runs the full rebind on the main thread after the current layout
     * pass.
     */
    public void refresh() {

        if (chatAdapter != null)
            chatRecycler.post(() -> chatAdapter.notifyDataSetChanged());
    }

    /**
     * Returns str unchanged without a context. Otherwise the keyed lookup result is used; when it
     * is null and a resource id is given, that resource is used, falling back to str if the
     * resource is missing. When the lookup gives null and resource is -1, null is returned.
     */
    private static String  getString(Context ctx, String str, int resource, String... args){
        if (ctx == null)
            return str;

        String resString = UtilityMethodsKt.getStringResource(ctx, str, args);
        try {

            return resString == null && resource != -1? ctx.getResources().getString(resource) : resString;

        } catch (Resources.NotFoundException ignore) {}

        return str;
    }

    /**
     * Null when never set or after the soft reference was cleared.
     */
    public EntitiesProvider getEntitiesProvider() {
        return entitiesProvider != null ? entitiesProvider.get() : null;
    }

    /**
     * Must be set before postMessage, and before components or view holders send events, since
     * those paths call it directly.
     */
    public void setChatHandler(ChatHandler chatHandler) {
        this.chatHandler = chatHandler;
    }

    /**
     * Watches scrolling and layout changes of one RecyclerView, held weakly. It asks for more
     * history when the user drags at the oldest edge, finishes programmatic scrolls so the target
     * item is fully shown, and scrolls back to the newest item when the list gets shorter.
     */
    private static class ChatScrollHandler extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

        private WeakReference<RecyclerView> recyclerRef;
        private ChatScrollDownView chatScrollDownView;

        /**
         * Target of a pending programmatic scroll; onScrolled clears it once the item is laid out
         * and the extra offset is applied.
         */
        private Integer scrollingPos = null;
        private ItemsLoader loader;
        /**
         * True means the oldest item is at the top, so history loads when dragging at the first
         * item; false mirrors this to the last item and the bottom edge.
         */
        private boolean chronologistDisplay = true;

        interface ItemsLoader {
            void loadNext(boolean chronological);
        }

        ChatScrollHandler(RecyclerView recyclerView, ItemsLoader loader){
            recyclerRef = new WeakReference<>(recyclerView);
            this.loader = loader;
            recyclerView.addOnScrollListener(this);
            recyclerView.addOnLayoutChangeListener(this);
        }

        public ChatScrollHandler(RecyclerView recyclerView, ItemsLoader loader, boolean chronologistDisplay){
            this(recyclerView, loader);
            this.chronologistDisplay = chronologistDisplay;
        }

        /**
         * Clamps to the last item: position 10 with 8 items becomes 7, and an empty adapter gives
         * -1, which scrolls nowhere.
         */
        void scrollTo(int position, boolean animate){

            RecyclerView recyclerView = recyclerRef.get();
            if (recyclerView != null && recyclerView.getAdapter() != null) {

                int itemCount = recyclerView.getAdapter().getItemCount();
                position = position >= itemCount? itemCount - 1 : position;
                if (position >= 0) {
                    scrollingPos = position;
                    if (animate)
                        recyclerView.smoothScrollToPosition(position);
                    else
                        recyclerView.scrollToPosition(position);
                }
            }
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);

            Log.v("scrolling", "onScrollStateChanged: newState = " + newState + ", scrollingPos = " + scrollingPos);

            // Only a drag started by the user on a non-empty list can trigger a history load.
            if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() != 0 && newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager == null)
                    return;

                int firstPos = getEdgePosition(layoutManager);

                // Chronological example: the first visible position is 0 and its top is 0, equal
                // to chatEdge, so the next page is requested. An item scrolled 5 pixels below the
                // top gives viewEdge 5 and no load.
                int endLimit = chronologistDisplay? 0: layoutManager.getItemCount() - 1;

                View view = layoutManager.findViewByPosition(firstPos);

                int chatEdge = 0;
                if (!chronologistDisplay) {
                    chatEdge = recyclerView.getBottom();
                }
                // A missing view counts as sitting exactly at the edge, so then only the position
                // check decides.
                int viewEdge = view == null ? chatEdge :chronologistDisplay? view.getTop(): view.getBottom();

                if (viewEdge == chatEdge && firstPos == endLimit) {
                    loader.loadNext(chronologistDisplay);
                }
            }
        }

        private int getEdgePosition(LinearLayoutManager layoutManager) {

            return chronologistDisplay? layoutManager.findFirstVisibleItemPosition(): layoutManager.findLastVisibleItemPosition();
        }

        @Override
        synchronized
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {

            super.onScrolled(recyclerView, dx, dy);

            // The scroll-down control is updated only on real vertical movement or while a
            // programmatic scroll is pending.
            if (chatScrollDownView != null && (dy != 0 || scrollingPos != null))
                chatScrollDownView.onScrolled(recyclerView, dx, dy);

            // Once the target item has a view holder, the list scrolls further by its full height,
            // padding and margins so its end is visible, and the target is cleared; until then
            // scrollToPosition is requested again on each scroll.
            if (scrollingPos != null) {

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(scrollingPos);
                if (holder != null) {
                    View itemView = holder.itemView;
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
                    recyclerView.scrollBy(dx, itemView.getHeight() + itemView.getPaddingBottom() + itemView.getPaddingTop() + params.bottomMargin + params.topMargin);
                    scrollingPos = null;

                } else
                    recyclerView.scrollToPosition(scrollingPos);
            }
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            RecyclerView recyclerView = recyclerRef.get();
            // A shorter list, such as when the keyboard opens, or a first layout (oldBottom 0)
            // schedules a bottom scroll after 100 ms; removing the earlier callback first
            // collapses bursts of layout changes into one scroll.
            if (recyclerView != null && (bottom < oldBottom || oldBottom == 0)) {
                recyclerView.removeCallbacks(bottomScrollRunnable);
                recyclerView.postDelayed(bottomScrollRunnable, 100);
            }
        }

        /**
         * Scrolling by the last item's bottom coordinate moves at least far enough to show its
         * end, and the layout manager stops at the end of content. When the item has no view yet,
         * scrollTo brings it into range and onScrolled finishes the job.
         */
        private Runnable bottomScrollRunnable = new Runnable() {
            @Override
            public void run() {
                RecyclerView recyclerView = recyclerRef.get();
                if (recyclerView == null || recyclerView.getAdapter() == null)
                    return;

                int position = recyclerView.getAdapter().getItemCount() - 1;
                if (position >= 0) {
                    Log.d("scrolling", "onLayoutChange: scrollTo view in position: " + position);
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
                    View itemView = holder == null ? null : holder.itemView;
                    if (itemView != null) {
                        scrollingPos = null;
                        Log.v("scrolling", "onLayoutChange: view is on recycler, scrolling to its bottom " + itemView.getBottom());
                        recyclerView.scrollBy(0, itemView.getBottom());

                    } else {
                        Log.v("scrolling", "onLayoutChange: view is not in recycler, scrolling to its position" + position);
                        scrollTo(position, false);
                    }
                }
            }
        };

        /**
         * The root view must be a ViewGroup; the control is inflated into it and added on top. Its
         * scroll-to-end action reuses the bottom-scroll runnable, and scroll-to-start does
         * nothing. Needs the layout manager already set, as initChatRecycler does first.
         */
        void attachScrollerView(View view, @LayoutRes int layout) {
            RecyclerView recyclerView = recyclerRef.get();

            if (recyclerView != null && recyclerView.getLayoutManager() != null) {

                LayoutInflater inflater = LayoutInflater.from(view.getContext());
                ViewGroup group = (ViewGroup) view;

                View autoScroller = inflater.inflate(layout, group, false);
                this.chatScrollDownView = new ChatScrollDownView(autoScroller, (LinearLayoutManager) recyclerView.getLayoutManager(), new ScrollableView() {
                    @Override
                    public void scrollToStart() {
                    }

                    @Override
                    public void scrollToEnd() {
                        ChatScrollHandler.this.bottomScrollRunnable.run();
                    }
                });

                group.addView(autoScroller);
            }
        }


    }

    /**
     * Inner rather than static so it can read chatRecycler and chatAdapter. The receiver sets
     * scrollOnNextLayout before a full rebind; after that layout, if the child under the list's
     * bottom edge is the last item, the list smooth-scrolls so that item's end, padding and margin
     * line up with the bottom.
     */
    private class ChatLayoutManager extends LinearLayoutManager {

        boolean scrollOnNextLayout = false;

        ChatLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void onLayoutCompleted(RecyclerView.State state) {

            super.onLayoutCompleted(state);

            if (!scrollOnNextLayout)
                return;

            scrollOnNextLayout = false;

            Log.d("scrolling", "ChatLayoutManager:onLayoutCompleted: scrolling to chat end");

            int chatBottom = chatRecycler.getBottom();
            View view = chatRecycler.findChildViewUnder(chatRecycler.getLeft(), chatBottom);
            if (view != null && chatRecycler.getChildLayoutPosition(view) == chatAdapter.getItemCount() - 1) {

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                // Example: view bottom 1000, item padding 8, margin 4, list padding 16 give 1028;
                // with chatBottom 1000 the list scrolls by 28.
                int viewBottom = view.getBottom() + view.getPaddingBottom() + params.bottomMargin + chatRecycler.getPaddingBottom();
                chatRecycler.smoothScrollBy(0, viewBottom - chatBottom);
            }
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }
    }

    /**
     * Gives the adapters their settings from configurationProvider and chatUiProvider, and routes
     * view-holder events and string lookups to chatHandler, which must be set when they are
     * called.
     */
    public class MyUIElementController  implements UIElementController {

        private Context context;

        MyUIElementController(Context context){
            this.context = context;
        }
        @Override
        public boolean isEnabled(@NotNull String key, boolean defaultVal) {
            return configurationProvider.isEnabled(key, defaultVal);
        }

        @NotNull
        @Override
        public StyleConfig getTextStyleConfig() {
            return configurationProvider.textStyle();
        }

        @NotNull
        @Override
        public TimestampStyle getTimestampStyle() {
            return configurationProvider.timeStampStyle();
        }

        @NotNull
        @Override
        public DatestampFormatFactory getDatestampFormatFactory() {
            return configurationProvider.datestampFormatFactory(context);
        }

        @Nullable
        @Override
        public FeedbackConfiguration getFeedbackConfiguration() {
            return configurationProvider.getFeedbackConfig().getFeedbackConfig();
        }

        @NotNull
        @Override
        public ChatElementsUIProvider getElementUIProvider() {
            return chatUiProvider.getChatElementsUIProvider();
        }

        @Override
        public void handleEvent(@NonNull String key, @NonNull Event event) {
            chatHandler.handleEvent(key, event);
        }

        @Nullable
        @Override
        public String provide(@NonNull String key) {
            return chatHandler.provide(key);
        }

        @Override
        public String provide(@NonNull String key, @Nullable String... args) {
            return chatHandler.provide(key,args);
        }

        /**
         * The configured threshold applies only when the default is at least that large. With
         * threshold 300: default 200 gives 0, default 300 or 500 gives 300.
         */
        @Override
        public int getReadmoreThreshold(int defaultVal) {
            int threshold = configurationProvider.getReadmoreThreshold();
            return defaultVal < threshold? 0: threshold;
        }
    }

    /**
     * Holds the fragment weakly, so a pending configuration load does not keep it alive; the list
     * is refreshed only when the result carries TRUE and the fragment still exists.
     */
    private static class ConfigurationUpdateListener implements ConfigurationLoaded {

        private WeakReference<NRConversationFragment> chatUI;

        ConfigurationUpdateListener(NRConversationFragment chatUI) {
            this.chatUI = new WeakReference<>(chatUI);
        }

        @Override
        public void onComplete(DataStructure<Boolean> result) {
            if (result != null && result.getData() == Boolean.TRUE && chatUI.get() != null) {
                chatUI.get().refresh();
            }
        }
    }

    /**
     * Holds the fragment weakly so a handler keeping the delegate does not keep the fragment
     * alive; most calls become no-ops once the fragment is gone.
     */
    private static class ChatUIDelegate implements ChatDelegate {

        private WeakReference<NRConversationFragment> chatUI;

        ChatUIDelegate(NRConversationFragment chatUI){
            this.chatUI = new WeakReference<>(chatUI);
        }

        private NRConversationFragment getChatUI(){
            return chatUI.get();
        }

        @Override
        public boolean getCanDelegate() {
            return chatUI.get().isLoaded;
        }

        /**
         * Pairs an activity-scoped ViewModelProvider with this fragment as lifecycle owner; null
         * when the fragment is gone or detached.
         */
        @Nullable
        @Override
        public Pair<ViewModelProvider, LifecycleOwner> getViewModelProvider() {

            NRConversationFragment chatUI = getChatUI();
            FragmentActivity activity = chatUI != null? chatUI.getActivity() : null;

            return activity != null?
                    new Pair<>(ViewModelProviders.of(activity),(LifecycleOwner) chatUI) : null;
        }

        @Override
        public void notify(Notification notification) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null) {
                chatUI.notifier.notify(notification);
            }
        }

        @Override
        public void setWaiting(boolean waiting) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.showLoading(waiting);
        }

        /**
         * Only the four listed names reach the fragment; others are ignored. The fragment's map
         * overload creates a missing component and enables it.
         */
        @Override
        public void updateCmp(@NotNull String cmpName, @NotNull Map<String, Object> payload){
            switch (cmpName) {
                case "queueBarCmp":
                case "uploadsCmp":
                case "liveTypingCmp":
                case "chatInputCmp":
                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null)
                        chatUI.updateCmp(cmpName, payload);
                    break;
            }
        }

        /**
         * Any name is passed on; the fragment creates a missing component through the name-only
         * factory, enables it, and hands it the data when that is non-null.
         */
        @Override
        public void updateCmp(@NotNull String cmpName, @Nullable Object data) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.updateCmp(cmpName, data);
        }

        /**
         * Only the four listed names are removed; others are ignored.
         */
        @Override
        public void removeCmp(@NotNull String cmpName) {

            switch (cmpName) {
                case "queueBarCmp":
                case "uploadsCmp":
                case "liveTypingCmp":
                case "chatBarCmp":
                    NRConversationFragment chatUI = getChatUI();
                    if (chatUI != null)
                        chatUI.removeCmp(cmpName);
                    break;
            }
        }

        @Override
        public void injectIncoming(ChatStatement statement){
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.addElementToChat(ChatElementFactory.create(statement));
        }

        /**
         * The element's timestamp is returned as its id for later updates or removal; null when
         * the fragment is gone or no options are given.
         */
        @Override
        public Long injectOptions(List<? extends QuickOption> quickOptions, ChatStatement statement) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null && quickOptions != null) {

                QuickOptionsElement element = new QuickOptionsElement(quickOptions, statement);
                chatUI.addElementToChat(element);
                return element.timestamp();
            }

            return null;
        }

        @Override
        public void injectFeedback(FeedbackElement element) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.addElementToChat(element);
        }

        @Override
        public void injectOutgoing(ChatStatement statement) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.addElementToChat(ChatElementFactory.create(statement));
        }

        @Override
        public void injectSystem(ChatStatement statement) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.addElementToChat(ChatElementFactory.create(statement));
        }

        @Override
        public void removeElement(long timestamp) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.removeElement(timestamp);
        }

        /**
         * Applies the predicate straight to the adapter's elements.
         */
        @Override
        public void removeElements(@NonNull Function1<? super ChatElement, Boolean> predicate) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null && chatUI.chatAdapter != null)
                chatUI.chatAdapter.removeByPredicate(predicate);
        }

        /**
         * Hides the keyboard, then adds the fragment to the same container as this one, tagged
         * with its simple class name, and puts it on the back stack under that name when asked.
         * Arrays of 2 or 4 animation ids are applied; other lengths are ignored. A commit rejected
         * with IllegalStateException, as after state is saved, returns false.
         */
        @Override
        public boolean showFragment(Fragment fragment, boolean addToBackStack, Integer[] animation) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI == null)
                return false;

            chatUI.hideSoftKeyboard(null);

            FragmentManager fragmentManager = chatUI.getFragmentManager();
            if (fragmentManager == null)
                return false;

            String fragmentId = fragment.getClass().getSimpleName();

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            if (animation != null) {
                if (animation.length == 2)
                    transaction.setCustomAnimations(animation[0], animation[1]);

                else if (animation.length == 4) {
                    transaction.setCustomAnimations(animation[0], animation[1], animation[2], animation[3]);
                }
            }

            int container = chatUI.getFragmentContainer();
            try{
                transaction.add(container, fragment, fragmentId);
                if (addToBackStack)
                    transaction.addToBackStack(fragmentId);

                transaction.commit();

            } catch (IllegalStateException e){
                Log.e(fragmentId, "!!! Unable to present fragment");
                return false;
            }

            return true;
        }

        /**
         * Pops the back stack down to and including the entry named by the fragment's simple class
         * name, so it only affects fragments shown with addToBackStack.
         */
        @Override
        public void removeFragment(Fragment fragment) {
            FragmentManager fragmentManager = chatUI.get().getFragmentManager();
            if (fragmentManager != null)
                fragmentManager.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

        @Override
        public void updateStatus(long timestamp, int status) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.updateElementStatus(timestamp, status);
        }

        /**
         * A null statement passes a null element on to updateChatElement.
         */
        @Override
        public void updateElement(long timestamp, ChatStatement statement) {

            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.updateChatElement(timestamp, statement != null? ChatElementFactory.create(statement): null);
        }

        @Override
        public void storeElement(long timestamp) {
            NRConversationFragment chatUI = getChatUI();
            if (chatUI != null)
                chatUI.storeElement(timestamp);
        }
    }

    /**
     * Id of this fragment's parent view; requires the view to be attached.
     */
    private int getFragmentContainer(){
        return ((ViewGroup)getView().getParent()).getId();
    }

    /**
     * The component is disabled and forgotten, so the next update for this name creates a new
     * instance.
     */
    private void removeCmp(String cmpName){

        ChatComponent cmp = chatCmps.remove(cmpName);
        if (cmp != null) {
            cmp.enable(false);
        }
    }

    /**
     * A missing component is created, stored and has its notifier registered once; it is then
     * enabled on every call.
     */
    private void updateCmp(String cmpName, Map<String, Object> payload){

        ChatComponent<?> cmp = chatCmps.get(cmpName);
        if (cmp == null) {
            cmp = createCmp(cmpName, payload);
            if (cmp == null) {
                Log.w(TAG_ChatFragment, "got enabling of not supported component: " + cmpName);
                return;
            }
            chatCmps.put(cmpName, cmp);
            Notifiable notifier = cmp.getNotifier();
            if (notifier != null)
                this.notifier.register(notifier);
        }

        cmp.enable(true);
    }

    private UIProvider getCmpUiProvider(String cmpName){
        switch (cmpName) {
            case "queueBarCmp":
                return chatUiProvider.getQueueCmpUIProvider();
            case "uploadsCmp":
                return chatUiProvider.getUploadsCmpUIProvider();
            case "liveTypingCmp":
                return chatUiProvider.getTypingUIProvider();
            case "chatBarCmp":
            default:
                return chatUiProvider.getChatBarCmpUiProvider();
        }
    }

    /**
     * Same create-and-register path as the map overload, but using the name-only factory; non-null
     * data is then passed to the component through an unchecked cast, so it must match the
     * component's type.
     */
    private void updateCmp(String cmpName, Object payload) {

        ChatComponent<?> cmp = chatCmps.get(cmpName);
        if (cmp == null) {

            cmp = createCmp(cmpName);

            if (cmp == null) {
                Log.w(TAG_ChatFragment, "got enabling of not supported component: " + cmpName);
                return;
            }
            chatCmps.put(cmpName, cmp);
            Notifiable notifier = cmp.getNotifier();
            if (notifier != null)
                this.notifier.register(notifier);
        }

        cmp.enable(true);

        if (payload != null) {
            ((ChatComponent<Object>) cmp).update(payload);
        }
    }

    /**
     * The chat bar goes into the fragment's root view. The input goes into the conversation
     * container and gets the root's snack text view; without that container no input is built and
     * null is returned. Other names give null.
     */
    private ChatComponent createCmp(String cmpName) {

        ViewGroup group = getContainerView();

        switch (cmpName) {

            case "chatBarCmp":
                return group != null?
                        attachCmp(group, chatUiProvider.getChatBarCmpUiProvider().internal_getChatBarComponent(group.getContext())): null;

            case "chatInputCmp":

                ViewGroup container = getContainerView(false);
                ChatInputComponent input = null;

                if (container != null)
                    input = new ChatInputComponent(chatUiProvider.getChatInputUIProvider().getOverrideFactory().create(getContext()), this);

                if (input != null)
                    input.setSnackView((TextView) getContainerView().findViewById(R.id.custom_snack_msg));

                return attachCmp(container, input);

            default:
                return null;
        }
    }

   /**
    * Returns null when detached. The queue bar goes into the root view; the uploads and typing
    * components choose the floating or conversation container from their own isFloating flag, and
    * the uploads component also gets cmpListener.
    */
   private ChatComponent createCmp(String cmpName, Map<String,Object> config){

        if (getContext() == null)
            return null;

        switch (cmpName) {

            case "queueBarCmp":
                ViewGroup group = getContainerView();
                return group != null? attachCmp(group, chatUiProvider.getQueueCmpUIProvider().create(group.getContext())): null;

            case "uploadsCmp":
                UploadsCmpAdapter uploadsAdapter = chatUiProvider.getUploadsCmpUIProvider().create(getContext());
                uploadsAdapter.setListener(cmpListener);
                ViewGroup container = getContainerView(uploadsAdapter.isFloating());
                return container != null? attachCmp(container, uploadsAdapter): null;

            case "liveTypingCmp":
                TypingUIAdapter adapter = chatUiProvider.getTypingUIProvider().create(getContext());
                container = getContainerView(adapter.isFloating());
                return container != null? attachCmp(container, adapter): null;

            default:
                return null;
        }
    }

    /**
     * Floating components go into the view with id floating_cmp, the rest into
     * conversation_container; null when the view or that child is missing.
     */
    private ViewGroup getContainerView(boolean floating){
        ViewGroup group = getContainerView();
        return group != null? group.findViewById(floating? R.id.floating_cmp: R.id.conversation_container): null;
    }

    /**
     * The fragment's root view is used as a ViewGroup; null when there is no view or context.
     */
    private ViewGroup getContainerView(){

        View fragmentView = getView();

        if (fragmentView == null || getContext() == null) {
            Log.w(TAG_ChatFragment, "Fragment view or context is null, can't create get fragment container view.");
            return null;
        }

        return (ViewGroup) fragmentView;
    }

    /**
     * The component's view is added when it has one; the component is returned cast to the
     * caller's type, and a null component yields null.
     */
    private <T extends ChatComponent>T attachCmp(ViewGroup container, ChatComponent component){

        View view = component != null? component.getView(): null;
        if (view != null)
            container.addView(view);

        return (T) component;
    }

    /**
     * An embedded class that handles {@link Notifiable notifications} from the {@link NotificationBus NotificationBus}
     */
    private static class ChatBroadcastReceiver extends BroadcastReceiver implements Notifiable {

        /**
         * Id returned by NotificationBus at registration, needed to unregister in clear.
         */
        private String notificationsReceiverId = null;

        private WeakReference<NRConversationFragment> chatRef;

        boolean needUpdate = false;

        /**
         * Debounced refresh: each image load resets an 800 ms timer, so three images loaded 100 ms
         * apart cause one rebind 800 ms after the last. scrollOnNextLayout makes ChatLayoutManager
         * realign the newest item after that rebind.
         */
        private Runnable updateChatRun = () -> {
            if (chatRef.get() != null && needUpdate) {
                Log.d("scrolling", "updateChatRun: broadcast needed update");
                needUpdate = false;
                if (chatRef.get() != null){
                    ChatLayoutManager layoutManager = (ChatLayoutManager) chatRef.get().chatRecycler.getLayoutManager();
                    if (layoutManager != null)
                        layoutManager.scrollOnNextLayout = true;

                    chatRef.get().chatAdapter.notifyDataSetChanged();
                }
            }
        };

        public ChatBroadcastReceiver(NRConversationFragment chat) {
            this.chatRef = new WeakReference<>(chat);

            // Without a context the bus registration is skipped and the id stays null, so clear
            // has nothing to unregister.
            Context ctx = chat.getContext();

            if (ctx != null) {
                this.notificationsReceiverId = NotificationBus.INSTANCE.register(new String[]{"welrolix.action.ImageLoaded", "injectNotification"}, ctx, this);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null ||  intent.getAction() ==  null) {
                return;
            }

            switch (intent.getAction()) {
                case "welrolix.action.ImageLoaded":
                    onImageLoad();
                    break;
                // The string extra is wrapped in a Notification and passed through the fragment's
                // dispatcher to every registered Notifiable.
                case "injectNotification":

                    if (chatRef.get() == null)
                        return;

                    chatRef.get().notifier.notify(new com.welrolix.sdkcore.utils.Notification(intent.getStringExtra("notification")));
                    break;
            }
        }

        private void onImageLoad(){

            if (chatRef.get() == null){
                return;
            }

            needUpdate = true;
            chatRef.get().mainHandler.removeCallbacks(updateChatRun);
            chatRef.get().mainHandler.postDelayed(updateChatRun ,800);

        }

        private synchronized void onRemovablesUpdateNotification(Intent intent){
            try {
                onRemovablesUpdateNotification(Long.parseLong(UtilityMethodsKt.defaultsTo(intent.getStringExtra("removable_element_id"), chatRef.get().getContext(), "-1")));
            } catch (NumberFormatException ignore){}
        }

        /**
         * Ids of -1 or below are ignored; others are removed from the adapter by timestamp.
         */
        private synchronized void onRemovablesUpdateNotification(Long elementId){

            if (chatRef.get() == null)
                return;

            try {
                Log.d("removableSystem", "chatFragment: got elementId = " + elementId + " for removal");
                if (elementId > -1){
                    chatRef.get().chatAdapter.removeElement(elementId);
                }

            } catch (NumberFormatException ignore) {}
        }

        /**
         * For "removables_update" the data must be a Long element id; other notification names are
         * ignored.
         */
        @Override
        public void onNotify(@NonNull com.welrolix.sdkcore.utils.Notification notification, @NonNull DispatchContinuation dispatchContinuation) {
            Log.d("removableSystem", "chatFragment: notified on " + notification.getNotification());
            switch (notification.getNotification()) {
                case "removables_update":
                    onRemovablesUpdateNotification((Long)notification.getData());
                    break;
            }
        }

        /**
         * Returns an empty list; the topics this receiver follows are given explicitly when
         * registerNotifications registers it.
         */
        @Override
        public ArrayList<String> notifications() {
            return new ArrayList<>();
        }

        /**
         * Unregisters from the bus only when an id and context are available, then drops the
         * fragment reference so later callbacks return early.
         */
        public void clear() {
            Context ctx = chatRef.get() != null? chatRef.get().getContext(): null;

            if (this.notificationsReceiverId != null && ctx != null)
                NotificationBus.INSTANCE.unregister(ctx, this.notificationsReceiverId);

            chatRef.clear();
        }
    }
}
