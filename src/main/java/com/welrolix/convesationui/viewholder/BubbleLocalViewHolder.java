package com.welrolix.convesationui.viewholder;

import android.view.View;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.structure.ElementContentAdapter;
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.nanoengine.chatelement.ChatElement;
import com.welrolix.nanoengine.chatelement.ContentChatElement;

/**
 * The type Bubble local view holder.
 */
public class BubbleLocalViewHolder extends BubbleViewHolder {

    /**
     * Instantiates a new Bubble local view holder.
     *
     * @param itemSource the view item
     * @param controller the controller
     */
    public BubbleLocalViewHolder(View itemSource, UIElementController controller) {
        // The text view found here is used as the content adapter, so the layout view must
        // implement ElementContentAdapter.
        this(itemSource, controller, itemSource.findViewById(R.id.viewholder_local_bubble_message_textview));
    }

    /**
     * Instantiates a new Bubble local view holder.
     *  @param itemSource  the view item
     * @param controller  the controller
     * @param contentView the content view
     */
    public BubbleLocalViewHolder(View itemSource, UIElementController controller, ElementContentAdapter contentView) {
        super(itemSource, controller, contentView);
    }

    @Override
    public void bind(ChatElement item, int position, int numOfMsgs) {
        super.bind(item, position, numOfMsgs);
        // The base bind runs first; the item must be a ContentChatElement or the cast fails.
        setBubbleText(prepareContent(item), (ContentChatElement) item);
    }

    /**
     * Subclasses may override to change the shown text; by default leading and trailing whitespace
     * is removed, so "  hi \n" shows as "hi".
     */
    protected CharSequence prepareContent(ChatElement item) {
        return item.content().trim();
    }
}
