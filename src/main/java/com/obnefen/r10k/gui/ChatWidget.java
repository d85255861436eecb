/*
 * Hosts a live chat session as a full-screen widget. Showing it inflates the chat layout and
 * builds a ChatController, whose build result either adds the chat fragment into the chat_view
 * container or shows an error toast. The widget is also the controller's event listener. A file
 * upload request opens a system content picker, and a picked Uri arriving in onActivityResult is
 * read into a FileUploadInfo and handed to the controller. Back press, the back arrow and the
 * end-chat button all lead to one confirmation dialog, whose Yes branch finishes the widget and
 * ends the chat.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldarel.go.R;
import com.garrilio.core.FileUploadInfo;
import com.garrilio.core.StateEvent;
import com.welrolix.convesationui.bold.model.BoldAccount;
import com.welrolix.convesationui.structure.FriendlyDatestampFormatFactory;
import com.welrolix.convesationui.structure.controller.ChatController;
import com.welrolix.convesationui.structure.controller.ChatEventListener;
import com.welrolix.convesationui.structure.providers.ChatUIProvider;
import com.welrolix.convesationui.views.ChatbarCmpConfig;
import com.welrolix.nanoengine.model.configuration.ConversationSettings;
import com.welrolix.nanoengine.model.configuration.StyleConfig;
import com.welrolix.sdkcore.utils.NRError;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsGuiWidget;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.reports.pdf.Util;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.io.FileNotFoundException;

public class ChatWidget extends CapsGuiWidget implements ChatEventListener {
    /**
     * Assigned in setupChat and used later for uploads and for ending the chat, so it stays null
     * until showAsRootWidget has run.
     */
    ChatController mchatController;
    private ViewGroup outerFrame;
    private FragmentManager mFragmentManager;
    private AppCompatActivity mActivity;

    public ChatWidget(GuiContext gc, int id) {
        super(gc, "Live_Chat", id);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        // The action bar is hidden; leaving the chat goes through the layout's back arrow and
        // end-chat button instead.
        R10kActionBar bar = super.getActionBar(actionBar);
        bar.hide(true);
        return bar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        outerFrame = inflateViewGroup(R.layout.chat_widget, rootLayout);
        super.showAsRootWidget(outerFrame);
        this.helpRootLayout = rootLayout;
        // The root layout's context must be an AppCompatActivity, or this cast throws
        // ClassCastException. The activity and its FragmentManager are stored before setupChat
        // because the build callback and createChatSettings read them.
        mActivity = (AppCompatActivity) rootLayout.getContext();
        mFragmentManager = mActivity.getSupportFragmentManager();
        // ADJUST_RESIZE shrinks the window when the soft keyboard opens, so the chat input stays
        // above the keyboard.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rootLayout.findViewById(R.id.back_arrow).setOnClickListener(view -> showEndChatDialog());
        rootLayout.findViewById(R.id.bc_end_chat).setOnClickListener(view -> showEndChatDialog());
        setupChat();
        TrackerUtils.getTrackerInstance().trackPage("chatWidgetShown");
    }

    private void setupChat() {
        // build hands its result to the lambda, which either mounts the chat fragment or reports
        // the failure.
        BoldAccount account = new BoldAccount(ChatAgentAvailability.CHAT_API_KEY);
        mchatController = getBuilder()
                .build(account, response -> {
                    Fragment fragment = response.getFragment();
                    // A fragment is mounted only when there is no error and a fragment came back.
                    // It is added to chat_view and pushed on the back stack; any other outcome
                    // logs the error and shows the live_chat_error toast.
                    if (response.getError() == null && fragment != null) {
                        mFragmentManager.beginTransaction().add(R.id.chat_view, fragment, "").addToBackStack(null).commit();
                    } else {
                        Log.e("Error", String.valueOf(response.getError()));
                        Toast.makeText(mActivity, R.string.live_chat_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press, so the widget stays open until the user confirms
        // in the end-chat dialog.
        showEndChatDialog();
        return true;
    }

    private ChatController.Builder getBuilder() {
        ConversationSettings settings = createChatSettings();
        ChatUIProvider chatUIProvider = new ChatUIProvider(this.gc.getContext());
        // The chat bar adapter gets two configs: the agent component uses black text of size 14,
        // and the end component uses black text of size 0.
        chatUIProvider.getChatBarCmpUiProvider().setConfigure(adapter -> {
            int textSize = 14;
            int textColor = Color.BLACK;
            ChatbarCmpConfig chatbarCmpConfig = new ChatbarCmpConfig();
            chatbarCmpConfig.setTextStyle(new StyleConfig(textSize, textColor));
            ChatbarCmpConfig cmpConfig = new ChatbarCmpConfig();
            cmpConfig.setTextStyle(new StyleConfig(0, textColor));
            adapter.configEndCmp(cmpConfig);
            adapter.configAgentCmp(chatbarCmpConfig);
            return adapter;
        });
        // The builder is returned unbuilt so setupChat can supply the account and the result
        // callback. This widget is registered as the chat event listener.
        return new ChatController.Builder(gc.getContext())
                .chatEventListener(this)
                .chatUIProvider(chatUIProvider)
                .conversationSettings(settings);
    }

    private ConversationSettings createChatSettings() {
        // Datestamps are enabled with a formatter bound to the activity, so mActivity must already
        // be set.
        return new ConversationSettings()
                .datestamp(true, new FriendlyDatestampFormatFactory(mActivity));
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context) {
        return new HelpOverlayContents();
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.disableFlyInMenu();
        R10kHomeScreen.setShowLiveChatDot(false);
    }

    /**
     * Chat state changes, link taps, phone number taps and controller errors are received here but
     * not acted on.
     */
    @Override
    public void onChatStateChanged(StateEvent state) {

    }

    @Override
    public void onUrlLinkSelected(String url) {

    }

    @Override
    public void onPhoneNumberSelected(String number) {

    }

    @Override
    public void onError(NRError error) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned Intent is handled, whatever the request or result code; a null Uri inside
        // it is then dropped by processFileUpload.
        if (data != null) {
            processFileUpload(data.getData());
        }
    }

    void processFileUpload(Uri uri) {
        if (uri != null) {
            FileUploadInfo fileUploadInfo = getFileUploadInfo(uri);
            if (fileUploadInfo != null) {
                mchatController.uploadFile(fileUploadInfo, null);
            }
        }
    }

    private FileUploadInfo getFileUploadInfo(Uri uri) {
        FileUploadInfo fileUploadInfo = null;
        try {
            // The whole content is read into memory before the path and type are set. If the
            // stream cannot be opened, the exception is logged and null is returned, because
            // fileUploadInfo was never assigned.
            fileUploadInfo = new FileUploadInfo(getByteArray(uri));
            String filePath = new UriUtils(gc.getContext(), uri).getFilePath();
            fileUploadInfo.setFilePath(filePath);
            fileUploadInfo.setType(getFileType(uri));
        } catch (FileNotFoundException e) {
            Log.e("Error", e.getMessage());
        }
        return fileUploadInfo;
    }

    byte[] getByteArray(Uri uri) throws FileNotFoundException {
        return Util.toByteArray(gc.getContentResolver().openInputStream(uri));
    }

    @Override
    public void onUploadFileRequest() {
        // The picker opens only when the permission check returns true; otherwise the request does
        // nothing. The ACTION_GET_CONTENT picker accepts any MIME type.
        if (isPermissionRequired()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            gc.startActivityForResult(intent, 0xABBA);
        }
    }

    boolean isPermissionRequired() {
        return RuntimePermissionUtil.getInstance().checkPermission((Activity) gc.getContext(), 102);
    }

    private void showEndChatDialog() {
        TrackerUtils.getTrackerInstance().trackPage("endChatAlertShown");
        AlertDialog alertDialog = new AlertDialog.Builder(gc.getContext()).create();
        alertDialog.setTitle(gc.getContext().getString(R.string.api_chat_end));
        alertDialog.setMessage(gc.getContext().getString(R.string.livechat_endChat_Message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, gc.getContext().getString(R.string.Yes),
                (dialog, which) -> {
                    // Yes closes the widget, ends and terminates the chat, dismisses the dialog
                    // and records chatTerminated. mchatController must be non-null by this point.
                    gc.widgetFinished();
                    mchatController.endChat(false);
                    mchatController.terminateChat();
                    dialog.dismiss();
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("yesClicked", "Status", "chatTerminated");
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, gc.getContext().getString(R.string.livechat_endChat_cancelBtn_Text),
                (dialog, which) -> {
                    // No only dismisses the dialog and records chatAlertDismissed, so the chat
                    // keeps running.
                    dialog.dismiss();
                    TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("noClicked", "Status", "chatAlertDismissed");
                });

        alertDialog.show();
    }

    private String getFileType(Uri uri) {
        // Maps the MIME type to an upload category. APK, zip and octet-stream give ARCHIVE, PNG
        // and JPEG give PICTURE, and anything else, including a null type, gives DEFAULT. For
        // example, image/jpeg gives PICTURE and text/plain gives DEFAULT.
        String mimeType = gc.getContentResolver().getType(uri);
        if (mimeType == null) {
            return "DEFAULT";
        }

        switch (mimeType) {
            case "application/vnd.android.package-archive":
            case "application/zip":
            case "application/octet-stream":
                return "ARCHIVE";

                case"image/png":
                case"image/jpeg":
                    return "PICTURE";

                default:
                    return "DEFAULT";

        }
    }
}
