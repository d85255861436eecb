/*
 * Drives the app's live chat end to end against servers started once for the class, and also tests
 * parts of the chat view, bot engine, HTTP layer and image cache on their own. The end-to-end
 * tests reach a chat screen through open and answeredChat, then read the chat server's record of
 * the newest chat through lastChat. They poll with app.until before reading fields that only
 * appear after the app has sent them. Tests that replace HttpRequest's static connect function set
 * it back to null in a finally block, because the replacement would otherwise carry into later
 * tests. idleUntil runs the Robolectric main looper so that posted callbacks execute while the
 * test thread waits.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.garrilio.bold.boldchat.visitor.api.internal.RequestUtil;
import com.google.gson.Gson;

import com.obnefen.cloud.CloudUtils;
import com.soldarel.go.AppDriver;
import com.welrolix.convesationui.R;
import com.welrolix.convesationui.structure.controller.ChatController;
import com.welrolix.convesationui.views.carousel.CarouselView;
import com.welrolix.convesationui.views.chatelement.ChatElementView;
import com.welrolix.nanoengine.bot.BotAccount;
import com.welrolix.nanoengine.bot.WelroLix;
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse;
import com.welrolix.nanoengine.model.conversation.statement.QuickOption;
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest;
import com.welrolix.sdkcore.utils.NRError;
import com.welrolix.sdkcore.utils.ViewHolder;
import com.welrolix.sdkcore.utils.data.DataManager;
import com.welrolix.sdkcore.utils.network.HttpRequest;
import com.welrolix.sdkcore.utils.network.Response;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.server.StandInServers;

import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** Live chat from the fly-in menu with the chat stand-in's agent (job 53). */
@RunWith(RobolectricTestRunner.class)
public class ChatWidgetTest {

    /** Before the app is made: the chat key setting is read as the manifest's receivers are made. */
    @BeforeClass
    public static void servers() throws Exception {
        // Every test that reads or writes the chat server depends on this having run first.
        StandInServers.start();
    }

    @Test
    public void chatWithAgentThenPostChatForm() throws Exception {
        // answeredChat leaves the app on a chat that the agent has already greeted, so the
        // visitor's message goes into a live chat.
        AppDriver app = answeredChat("Visitor One");
        app.type("#b_autocomplete", "My pump is noisy");
        app.tap("#input_send_view");
        // The fixed waits give the send and then the end-of-chat action time to reach the server
        // and redraw the screen before the next tap looks for its target.
        app.wait(1000);
        app.tap("End chat");
        app.wait(1000);
        app.type("Comments", "Quick answer");
        app.tap("Api postchat done");
        // PostChat is null on the server until the form is submitted; lastChat fetches again on
        // every poll, so this waits for the submission to land.
        app.until(() -> !lastChat().isNull("PostChat"));
        JSONObject chat = lastChat();
        JSONArray messages = chat.getJSONArray("Messages");
        // Only the last entry of Messages is checked, so any earlier entries do not affect the
        // result.
        assertEquals("My pump is noisy", messages.getJSONObject(messages.length() - 1).getString("Text"));
        assertEquals("Quick answer", chat.getJSONObject("PostChat").getString("comments"));
    }

    /** A message that could not reach the chat server ends the chat as disconnected, though the next requests reach it again. */
    @Test
    public void messageSentWithoutNetworkEndsChat() throws Exception {
        AppDriver app = answeredChat("Visitor Three");
        int closedPort;
        // Binding port 0 lets the OS pick a free port, and closing the socket at the end of the
        // try block leaves a port that nothing listens on, so connecting to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // From here on, the chat library's requests go to the closed port, so the send below
        // cannot reach the server.
        RequestUtil.setServerUrl("http://127.0.0.1:" + closedPort);
        try {
            app.type("#b_autocomplete", "Are you there?");
            app.tap("#input_send_view");
        } finally {
            // This is in finally so the address from CloudUtils is restored even if typing or
            // tapping throws, and later requests reach the server again.
            RequestUtil.execute(() -> RequestUtil.setServerUrl(CloudUtils.getChatServer()));
        }
        // Passes once the End chat control is gone, meaning the app ended the chat; app.texts() is
        // the failure message and shows what the screen held.
        assertTrue(app.texts(), app.until(() -> !app.shows("End chat")));
    }

    @Test
    public void unavailableFormWhenNoAgent() throws Exception {
        // open(false) signs the agent out again before the chat opens, so the app shows the form
        // for when no agent is available.
        AppDriver app = open(false);
        app.type("* Your name", "Visitor Two");
        app.type("* E-mail", "visitor.two@example.com");
        app.type("* Your message", "Please call me back");
        app.tap("Api chat close");
        // UnavailableEmail stays null until the form has been sent.
        app.until(() -> !lastChat().isNull("UnavailableEmail"));
        JSONObject chat = lastChat();
        assertEquals("NoOperators", chat.getString("UnavailableReason"));
        assertEquals("Please call me back", chat.getJSONObject("UnavailableEmail").getString("message"));
    }

    /** The form's e-mail field takes text with the e-mail keyboard (job 53). */
    @Test
    public void emailFieldTypesAsEmail() throws Exception {
        AppDriver app = open(false);
        int type = ((TextView) app.find("* E-mail")).getInputType();
        // The input type packs a class and a variation into one int, and the masks separate them:
        // TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS is 0x01 | 0x20 = 0x21, which passes
        // both checks, while a plain text field has variation 0 and fails the second.
        assertEquals(InputType.TYPE_CLASS_TEXT, type & InputType.TYPE_MASK_CLASS);
        assertEquals(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, type & InputType.TYPE_MASK_VARIATION);
    }

    /** An incoming element given a bubble, an extended bubble and quick options builds all three. */
    @Test
    public void incomingBuilderKeepsExtendedBubbleAndOptions() {
        ChatElementView.IncomingBuilder builder = new ChatElementView.IncomingBuilder();
        // Null is passed for both arguments of each call, so only which components were requested
        // is under test; extendedBubbleView returns the builder, which allows the chained
        // optionsView call.
        builder.bubbleView(null, null);
        builder.extendedBubbleView(null, null).optionsView(null, null);
        builder.prepareHolders(RuntimeEnvironment.getApplication());
        List<Integer> ids = new ArrayList<>();
        // Ids are collected in iteration order, so the assertion checks the order bubble, extended
        // bubble, options as well as which components are present.
        builder.getHolders().forEach(holder -> ids.add(holder.getId()));
        assertEquals(Arrays.asList(R.id.chat_element_bubble_view, R.id.chat_element_extended_bubble_view,
                R.id.chat_element_options_view), ids);
    }

    /** A carousel inflated to fill itself holds the bubble and the items view. */
    @Test
    public void autoFilledCarouselHoldsItsComponents() {
        // Builds an attribute set with autoFill set to true, as if it had been inflated from XML,
        // so the constructor takes its auto-fill path without a layout file.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.autoFill, "true").build();
        CarouselView carousel = new CarouselView(RuntimeEnvironment.getApplication(), attrs);
        assertNotNull(carousel.findViewById(R.id.carousel_items_view));
    }

    /** End alignment puts a component at the element's end. */
    @Test
    public void endAlignmentPushesComponentToEnd() {
        ChatElementView element = new ChatElementView(RuntimeEnvironment.getApplication());
        ChatElementView.Builder builder = element.newBuilder();
        View box = new View(element.getContext());
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(100, 100);
        // Constrained to both parent edges, the 100-pixel box would sit centered under the default
        // bias, with its right edge at 550 of 1000; the test expects END alignment to move it to
        // 1000.
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        box.setLayoutParams(params);
        // The anonymous holder hands back the box as its view and ignores the data passed to
        // update.
        builder.applyHolder(element, new ViewHolder() {
            @Override
            public View getView() {
                return box;
            }

            @Override
            public Object update(Object data) {
                return null;
            }
        }, View.generateViewId(), null);
        element.setComponentAlignment(Gravity.END);
        // Exact measure specs of 1000 by 500 make the layout independent of the simulated screen
        // size.
        element.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        element.layout(0, 0, 1000, 500);
        assertEquals(1000, box.getRight());
    }

    /** An article option's postback gives its article id. */
    @Test
    public void articleOptionGivesArticleId() {
        // Only postback is set; the expected id 456 is the number that follows ARTICLE: in it.
        QuickOption option = new Gson().fromJson("{\"postback\":\"ARTICLE:456\"}", QuickOption.class);
        assertEquals(456, option.getArticleId());
    }

    /** A statement posted with a callback reports to that callback (here: no conversation yet). */
    @Test
    public void postedStatementReportsToItsCallback() {
        List<String> errors = new ArrayList<>();
        BotAccount account = new BotAccount("key");
        account.setHttpHeaders(new HashMap<>());
        // A fresh account has no conversation yet, so the post fails. Because the assertion
        // follows the call directly, the error must reach onError before postStatement returns.
        WelroLix.initializeConversation(account).postStatement(new StatementRequest("Hi"),
                new OnStatementResponse.Defaults() {
                    @Override
                    public void onError(NRError error) {
                        errors.add(error.getReason());
                    }
                });
        assertEquals(Arrays.asList("Conversation_not_found"), errors);
    }

    /** A controller whose bot chat is on top asks the bot for a new conversation when told to create one. */
    @Test
    public void botChatCreatesConversation() throws Exception {
        // The connect override can be called off the test thread while the test thread reads the
        // list, so a thread-safe list is used.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Every HttpRequest connection goes to this lambda, which records the URL and answers with
        // an empty JSON object without using the network.
        HttpRequest.Companion.setOverrideConnect(request -> {
            asked.add(request.getUrl());
            return new Response<>(request, "{}".getBytes(StandardCharsets.UTF_8), null);
        });
        try {
            BotAccount account = new BotAccount("key");
            account.setHttpHeaders(new HashMap<>());
            ChatController chat = new ChatController.Builder(RuntimeEnvironment.getApplication()).build(account, null);
            // Waits until the controller reports an open chat before asking it to create a
            // conversation.
            idleUntil(chat::hasOpenChats);
            chat.createConversation(account);
            idleUntil(() -> asked.stream().anyMatch(url -> url.contains("conversation/v2/create")));
            // idleUntil gives up after 30 s without failing, so the check is repeated here with
            // the recorded URLs as the failure message.
            assertTrue(asked.toString(), asked.stream().anyMatch(url -> url.contains("conversation/v2/create")));
        } finally {
            HttpRequest.Companion.setOverrideConnect(null);
        }
    }

    /** A request with a body (as the chat's file upload asks for its address) sends it and reads the answer. */
    @Test
    public void requestWithBodyIsSent() {
        HttpRequest request = new HttpRequest(null, System.getProperty("go.chat.server") + "agent/online");
        request.setMethod("POST");
        request.setBody("{}".getBytes(StandardCharsets.UTF_8));
        // invoke runs the connection on the test thread and returns its response directly, with no
        // callback.
        Response<?> response = request.getConnect().invoke();
        assertNull(String.valueOf(response.getError()), response.getError());
        // The data comes back as raw bytes; the test passes if the decoded JSON text contains
        // SignedIn set to true.
        assertTrue(new String((byte[]) response.getData(), StandardCharsets.UTF_8).contains("\"SignedIn\":true"));
    }

    /** Images downloaded one after another are cached up to 10 MB of bitmaps: the oldest of three near 4 MB goes. */
    @Test
    @Config(qualifiers = "w1000dp-h1000dp-hdpi")
    public void imageCacheKeepsToItsSize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 990 by 990 ARGB_8888 bitmap takes 990 × 990 × 4 = 3,920,400 bytes, about 3.9 MB. Two
        // of them (7.8 MB) fit under 10 MB, but a third (11.8 MB) does not.
        Bitmap.createBitmap(990, 990, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Every download is answered with the same PNG bytes.
        HttpRequest.Companion.setOverrideConnect(request -> new Response<>(request, png.toByteArray(), null));
        try {
            for (int i = 1; i <= 3; i++) {
                DataManager.getInstance().downloadImage(new HttpRequest("image" + i, "http://127.0.0.1/image" + i, null, true), r -> Unit.INSTANCE);
                // A fresh local copy of the id is needed because the lambda cannot capture the
                // changing loop variable i.
                String id = "image" + i;
                idleUntil(() -> DataManager.getInstance().getImageById(id) != null);
                assertNotNull(DataManager.getInstance().getImageById("image" + i));
            }
            // Once the third image is added, the oldest one has been evicted, while images 2 and 3
            // still fit together.
            assertNull(DataManager.getInstance().getImageById("image1"));
        } finally {
            HttpRequest.Companion.setOverrideConnect(null);
        }
    }

    /** The chat opened from the menu while an agent is signed in; with agentStays false the agent leaves first. */
    private static AppDriver open(boolean agentStays) throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        // The agent signs in before the menu opens the chat, so the app sees an agent online when
        // the chat starts.
        app.agent("online", "");
        app.wait(1000);
        if (!agentStays) {
            app.agent("offline", "");
        }
        app.menu();
        app.tap("Actionbar livechat");
        app.wait(2000);
        return app;
    }

    /** The live chat started by the visitor and answered by the agent. */
    private static AppDriver answeredChat(String visitor) throws Exception {
        AppDriver app = open(true);
        app.type("* Your name", visitor);
        app.choose("Pump support");
        app.tap("Api prechat start");
        // Waits until the server has marked the chat as queued, which shows the pre-chat form
        // reached it, before the agent answers.
        app.until(() -> "queued".equals(lastChat().getString("State")));
        app.agent("{chat}/message", "Hello, how can I help?");
        // app.texts() is the failure message, listing what the screen showed if the greeting never
        // appeared.
        assertTrue(app.texts(), app.until(() -> app.shows("Hello, how can I help?")));
        return app;
    }

    /** Runs the main looper until the state holds, up to 30 s. */
    private static void idleUntil(BooleanSupplier state) throws InterruptedException {
        // The loop checks the state first, then runs the main looper and sleeps 10 ms; after 30000
        // ms it stops without failing, so callers make their own assertion afterward.
        for (long end = System.currentTimeMillis() + 30000; !state.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static JSONObject lastChat() throws Exception {
        // Fetches the full chat list again on every call; if Chats is empty, getJSONObject(-1)
        // throws a JSONException.
        String answer = new String(new URL(System.getProperty("go.chat.server") + "agent/chats").openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        JSONArray chats = new JSONObject(answer).getJSONArray("Chats");
        return chats.getJSONObject(chats.length() - 1);
    }
}
