/*
 * Models one selectable option in a conversation, such as a welcome option, URL, postback,
 * feedback state, phone number or channel, with the nested constant sets giving the allowed
 * strings. Derived state is computed lazily and cached: the postback kind in internalData and the
 * deserialized channel in nrChannel, which getText and isEnabled then read for channel options.
 */
package com.welrolix.nanoengine.model.conversation.statement;

import android.text.TextUtils;
import android.util.Log;

import com.welrolix.nanoengine.model.Channels;
import com.welrolix.nanoengine.model.NRChannel;
import com.welrolix.nanoengine.model.coremodel.ChannelsBase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class QuickOption extends ChannelsBase {

    @Retention(RetentionPolicy.SOURCE)
    public @interface DataKey {
        String PostbackKind = "postback";
        String State = "state";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateKind {
        String StateFeedback = "feedback";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PostbackKind {
        String KindOptionSelectionPostback = "select";
        String KindArticlePostback = "article";
        String KindTreeStatementPostback = "tree";
        String KindInlinePostback = "persistent";
        String KindOtherPostback = "other";
    }

    /**
     * KindQuickOption and KindPersistent share the value "other", so a kind check cannot tell them
     * apart.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionKind {
        String KindChannel = "channel";
        String KindQuickOption = "other";
        String KindFeedback = "feedback";
        String KindPersistent = "other";
        String KindInlineChoice = "inlineChoice";
        String None = "none";
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OptionType {
        String TypeWelcome = "welcome";
        String TypeUrl = "url";
        String TypePostback = "postback";
        String TypeFeedback = "feedback_state";
        String TypePhoneNumber = "clickToCall";
    }

    private String postback;
    private String url;
    /**
     * Starts as empty so getText falls back to the channel's text for options built without text.
     */
    private String text="";
    private String type;
    private String kind;
    private String internalData;
    private String phoneNumber;
    private NRChannel nrChannel;


    public QuickOption() {
    }

    public String getUrl() {
        return url;
    }


    /**
     * Leaves internalData null, so the postback kind is worked out from the postback on first use.
     */
    public QuickOption(String text, @OptionType String type,@OptionKind String kind) {
        this(text, type, kind, null);
    }

    public QuickOption(String text, @OptionType String type, @OptionKind String kind, String internalData) {
        this.text = text;
        this.type = type;
        this.kind = kind;
        this.internalData = internalData;
    }

    /**
     * Fixes kind to channel, which makes getNRchannel return this channel and isEnabled consult
     * the channel map.
     */
    public QuickOption(NRChannel nrChannel, @OptionType String type) {
        this.nrChannel = nrChannel;
        this.kind = OptionKind.KindChannel;
        this.type = type;
    }

    /**
     * Only channel options with a known channel type other than None can be disabled: they are off
     * just when the map holds false for that type. E.g. type T with map {T: false} gives false,
     * and with an empty map gives true.
     */
    @Override
    public boolean isEnabled(Map<Integer, Boolean> channelsEnabled) {
        return (!getKind().equals(OptionKind.KindChannel) || getNRchannel() == null ||
                (getNRchannel().getChannelType() == Channels.None || !channelsEnabled.containsKey(getNRchannel().getChannelType())
                        || channelsEnabled.get(getNRchannel().getChannelType())));
    }

    public String getData(@DataKey String key) {
        switch (key) {
            case DataKey.PostbackKind: return getPostbackKind();
            case DataKey.State: return getState();
            default: return null;
        }
    }

    /**
     * Checks run in order, so a postback containing both "SELECT:" and "ARTICLE:" counts as a
     * selection; the result is stored in internalData, and any value already there, including one
     * passed to the constructor, is returned without reading the postback.
     */
    private
    @PostbackKind
    String getPostbackKind() {

        if (postback == null) return null;

        if (internalData == null) {

            if (postback.contains("SELECT:"))
                internalData = PostbackKind.KindOptionSelectionPostback;
            else if (postback.contains("ARTICLE:"))
                internalData = PostbackKind.KindArticlePostback;
            else if (postback.contains("CONVERSATION:TREE"))
                internalData = PostbackKind.KindTreeStatementPostback;
            else if (postback.contains("CONVERSATION_PERSIST"))
                internalData = PostbackKind.KindInlinePostback;
            else
                internalData = PostbackKind.KindOtherPostback;
        }

        return internalData;
    }

    private
    @StateKind
    String getState() {
        // Returns internalData only for feedback-state options, and null for any other type.
        return type.equals(OptionType.TypeFeedback) ? internalData : null;
    }

    /**
     * On a failed deserialization the error is logged and null returned, and since nrChannel stays
     * null the next call tries again.
     */
    public NRChannel getNRchannel() {

        String kind = getKind();
        if (kind != null && kind.equals(OptionKind.KindChannel)) {
            try {
                nrChannel = (nrChannel == null) ? (Channels.deserialize(getPostback())) : (nrChannel);
                return nrChannel;
            } catch (Exception e) {
                Log.d("channelCastExeption", String.valueOf(e.getMessage()));
                return null;
            }
        }
        return null;
    }

    public String getPostback() {
        return postback;
    }

    @Override
    public String getText() {
        // Own text wins whenever it is non-empty; only an empty or null text is replaced by the
        // channel's text, if a channel can be obtained.
        return TextUtils.isEmpty(text) ? (getNRchannel() != null ? getNRchannel().getText() : text) : text;
    }


    public String getType() {
        return type;
    }

    public String getKind() {
        return  kind;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setKind(String optionKind) {
        this.kind = optionKind;
    }

    public long getArticleId() {

        // Uses the cached postback kind, so an internalData set to anything other than article
        // yields -1 even for an article postback; the separator is ":" when the postback has any
        // colon, else ",".
        if (postback != null && getPostbackKind().equals(PostbackKind.KindArticlePostback)) {
            // The last ":" or "," field must be digits, e.g. "ARTICLE:456" gives 456; otherwise -1.
            String separator = postback.contains(":") ? ":" : ",";
            String[] parts = postback.split(separator);
            if (parts.length > 0) {
                String articleIdStr = parts[parts.length - 1];
                if (TextUtils.isDigitsOnly(articleIdStr))
                    return Long.valueOf(articleIdStr);
            }
        }
        return -1;
    }
}
