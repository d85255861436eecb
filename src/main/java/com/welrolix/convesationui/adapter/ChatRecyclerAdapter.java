/*
 * Holds the ordered list of chat elements behind a RecyclerView and turns each element's type into
 * a row built by the controller's UI providers. Live elements are appended at the end through
 * addElement, while history batches go to the front or the back depending on newToOldDisplay.
 * While loading, a placeholder element sits in the list and is shown as a progress row, and
 * addElement and updateElement do nothing. Rows can be removed by position, by timestamp or by
 * predicate, and every list change is followed by the matching notify call so the view stays in
 * step.
 */
package com.welrolix.convesationui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder;
import com.welrolix.convesationui.structure.providers.ChatElementsUIProvider;
import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;
import com.welrolix.convesationui.viewholder.base.ChatElementViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;
import com.welrolix.nanoengine.chatelement.ChatElement;
import com.welrolix.nanoengine.chatelement.CollectionsMethodsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

public class ChatRecyclerAdapter extends RecyclerView.Adapter<ChatComponentViewHolder> {

    /**
     * View type reported for the loading placeholder row; it sits apart from the element types 1
     * to 6 and 9 that onCreateViewHolder handles.
     */
    static final int TYPE_PROGRESS = 111;

    protected final List<ChatElement> chatElements = new ArrayList<>();

    protected final UIElementController elementController;
    /**
     * Starts at Integer.MAX_VALUE and is set after each history batch to the index just past the
     * history rows.
     */
    protected int lastHistoryPosition;
    /**
     * When true, history batches and the loading placeholder go in at index 0; otherwise they go
     * at the end.
     */
    protected boolean newToOldDisplay = true;
    private boolean loading = false;
    /**
     * Index where the placeholder was inserted; getItemViewType and the removal in setLoading both
     * rely on it.
     */
    private int loadingPosition;
    /**
     * Placeholder with timestamp 0 and type 0; it reports itself removable, so
     * getLastUnremovablePosition skips it and canAddElement never rejects it.
     */
    private ChatElement dummyElement = new ChatElement(0, 0, "") {
        @Override
        public boolean isRemovable() {
            return true;
        }
    };

    public ChatRecyclerAdapter(UIElementController elementController) {
        this.elementController = elementController;
        this.newToOldDisplay = true;
        lastHistoryPosition = Integer.MAX_VALUE;
    }

    /**
     * Bounds are checked against getItemCount, which reports 0 when the placeholder is the only
     * element. With a type given, the row is removed only if its current view type matches, so
     * passing TYPE_PROGRESS matches only the loading row while loading.
     */
    public void removeElement(int position, @Nullable Integer prerequisiteType) {
        if (getItemCount() <= position || position < 0) {
            return;
        }
        if (prerequisiteType != null) {
            if (getItemViewType(position) == prerequisiteType) {
                Log.d("quick", "removing item on " +position);
                removeElement(position);
            } else {
                Log.d("quick", "item at position is not matching type " + prerequisiteType.toString());
            }
        } else {
            Log.d("quick", "removing item on " +position);
            removeElement(position);
        }
    }

    /**
     * Checks bounds against the raw list, so the lone placeholder can still be removed here.
     */
    public synchronized void removeElement(int position) {
        if (position >= 0 && position < chatElements.size()) {
            chatElements.remove(position);
                Log.d("quick", "item removed on " +position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Accepts when the list is empty or the element is removable; otherwise only when the lookup
     * by the element's timestamp and type returns -1, which keeps repeated non-removable elements
     * out.
     */
    protected boolean canAddElement(ChatElement element) {

        return chatElements.size() <= 0 || element.isRemovable() ||
                CollectionsMethodsKt.findIndexedLastElement(chatElements, element.timestamp(), element.elementType()) ==-1;
    }

    /**
     * Always appends, whatever newToOldDisplay is, and returns the new index. Returns -1 when
     * loading or when canAddElement refuses.
     */
    public int addElement(ChatElement element) {

        if (isLoading()) {
            return -1;
        }
        if (!canAddElement(element)) {
            return -1;
        }
        chatElements.add(element);
        int position = chatElements.size() - 1;

        Log.d("quick", "item inserted on " +position);
        notifyItemInserted(position);
        return position;
    }

    /**
     * Stops running animations so a detached view doesn't keep animating.
     */
    @Override
    public void onViewDetachedFromWindow(ChatComponentViewHolder holder) {
        holder.itemView.clearAnimation();
    }

    /**
     * Stops animations and lets the holder release its state before the view is reused for another
     * element.
     */
    @Override
    public void onViewRecycled(ChatComponentViewHolder holder) {
        holder.itemView.clearAnimation();
        holder.clear();
    }

    @Override
    public @NonNull
    ChatComponentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        ChatComponentViewHolder holder = null;
        ChatElementsUIProvider elementUIProvider = elementController.getElementUIProvider();

        // 1 is outgoing, 2 incoming, 3 incoming carousel, 4 system (inflated from the override
        // layout), 5 feedback built for the configured feedback type, 6 quick options, 9 upload.
        switch (viewType) {
            case 2: {
                holder = elementUIProvider.getIncomingUIProvider().internal_getIncomingViewHolder(parent.getContext(), elementController);
                break;
            }
            case 1: {
                holder = elementUIProvider.getOutgoingUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
                break;
            }
            case 4: {
                View view = inflate(elementUIProvider.getSystemUIProvider().getOverrideFactory().info().getLayoutRes(), parent);
                holder = elementUIProvider.getSystemUIProvider().internal_getSystemViewHolder(view, elementController);
                break;
            }
            case 3: {
                holder = elementUIProvider.getIncomingUIProvider().internal_getIncomingCarouselViewHolder(parent.getContext(), elementController);
                break;
            }
            case 9: {
                holder = elementUIProvider.getUploadUIProvider().internal_getOutgoingViewHolder(parent.getContext(), elementController);
                break;
            }
            case 5: {
               holder = new FeedbackViewHolder(elementUIProvider.getIncomingUIProvider().getFeedbackUIProvider().getOverrideFactory()
                       .create(parent.getContext(), elementController.getFeedbackConfiguration().getType()), elementController);
                break;
            }
            case 6: {
               holder = elementUIProvider.getIncomingUIProvider().getQuickOptionsUIProvider().internal_getQuickOptionsViewHolder(parent.getContext(), elementController);
                break;
            }
            case TYPE_PROGRESS: {
                View progressView = inflate(elementUIProvider.getOverrideFactory().waitingProgressInfo().getLayoutRes(), parent);
                holder = elementUIProvider.internal_getProgressViewHolder(progressView);
                break;
            }
        }

        return holder;
    }

    protected View inflate(@LayoutRes int layoutRes, ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches item views itself.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public void onBindViewHolder(@NonNull ChatComponentViewHolder holder, int position) {
        // Element holders also get the index of the last non-removable element, so each can place
        // itself relative to it. Other holders, such as the progress row, bind without data.
        if (holder instanceof ChatElementViewHolder) {
            ((ChatElementViewHolder)holder).bind(chatElements.get(position), position, getLastUnremovablePosition());
        } else {
            holder.bind();
        }
    }

    public int addItems(List<ChatElement> chatItems) {
        return newToOldDisplay ? addOlderItems(chatItems) : addNewerItems(chatItems);
    }

    /**
     * Example: with 5 elements, 3 new items fill indexes 5 to 7, and lastHistoryPosition becomes
     * 8, which is also returned.
     */
    protected int addNewerItems(List<ChatElement> chatItems) {
        int position = chatElements.size();

        addElements(position, chatItems);
        lastHistoryPosition = position + chatItems.size();
        notifyItemRangeInserted(position, chatItems.size());

        return lastHistoryPosition;
    }

    /**
     * Returns the number of items inserted, not a position.
     */
    protected int addElements(int fromPosition, List<ChatElement> chatItems) {

        chatElements.addAll(fromPosition, chatItems);

        return chatItems.size();
    }

    /**
     * Prepends, shifting existing rows down. Example: 3 items go to indexes 0 to 2, and
     * lastHistoryPosition becomes 3.
     */
    protected int addOlderItems(List<ChatElement> chatItems) {

        addElements(0, chatItems);

        lastHistoryPosition = chatItems.size();
        notifyItemRangeInserted(0, chatItems.size());

        return lastHistoryPosition;
    }

    public synchronized void setLoading(boolean loading) {
        setLoading(loading, getInsertionPosition());
    }

    /**
     * Acts only on a change of state, so a second true call inserts no second placeholder. Removal
     * uses the stored loadingPosition rather than the argument, and it is skipped if that index is
     * no longer in range.
     */
    public synchronized void setLoading(boolean loading, int position) {
        boolean oldLoading = this.loading;
        this.loading = loading;

        if (loading && !oldLoading) {
            this.loadingPosition = position;
            Log.d("History", "adding dummy to position " + position +", loading " + this.loading);
            chatElements.add(position, dummyElement);
            notifyItemInserted(position);
        } else if (!loading && oldLoading){
            if (this.loadingPosition >= 0 && this.loadingPosition < chatElements.size()) {
                Log.d("History", "removing dummy from position " + position +", loading " + this.loading);
                chatElements.remove(this.loadingPosition);
                notifyItemRemoved(this.loadingPosition);
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    @Override
    public long getItemId(int position) {
        ChatElement element = chatElements.get(position);
        // The placeholder yields id 0. Position is used only for a null element.
        return element != null ? element.timestamp() : position;
    }

    @Override
    public int getItemViewType(int position) {
        // TYPE_PROGRESS is reported only while loading and only at the stored placeholder index.
        return (loading && position == loadingPosition) ? TYPE_PROGRESS : chatElements.get(position).elementType();
    }

    public int getInsertionPosition() {

        return newToOldDisplay ? 0 : chatElements.size();
    }

    @Override
    public int getItemCount() {
        int chatItems = chatElements.size();

        // Hides a placeholder that is the only element, so an empty chat loading history shows no
        // rows.
        return chatItems == 1 && chatElements.get(0).equals(dummyElement) ? 0 : chatItems;
    }

    private int getLastUnremovablePosition() {
        // Returns -1 when no rows are shown. Otherwise it returns the last index holding a
        // non-null element that is not removable, found by findIndexOfLast.
        return getItemCount() == 0 ? -1 : CollectionsMethodsKt.findIndexOfLast(chatElements, new Function1<ChatElement, Boolean>() {
            @Override
            public Boolean invoke(ChatElement element) {
                return (element != null && !element.isRemovable());
            }
        });
    }

    public ChatElement getItemAt(int index) {
        // Returns null past the end of the list.
        return chatElements.size() > index ? chatElements.get(index) : null;
    }

    public ChatElement removeElement(long timestamp) {
        // Returns the removed element, or null when no element has this timestamp.
        Pair<Integer, ChatElement> indexedElement = CollectionsMethodsKt.findIndexedElement(chatElements, timestamp);
        if (indexedElement != null) {
            chatElements.remove(indexedElement.getFirst().intValue());
            notifyItemRemoved(indexedElement.getFirst());

            return indexedElement.getSecond();
        }
        return null;
    }

    public ChatElement getElement(long timestamp) {
        Pair<Integer, ChatElement> indexedElement = CollectionsMethodsKt.findIndexedElement(chatElements, timestamp);
        return indexedElement != null ? indexedElement.getSecond() : null;
    }

    public void updateElement(long timestamp, ChatElement newElement) {

        // Ignored while loading. A null newElement leaves the stored element in place but still
        // refreshes its row.
        if (isLoading()) {
            return;
        }
        int index = CollectionsMethodsKt.findElement(chatElements, timestamp);
        if (index > -1) {
            if (newElement != null) {
                chatElements.set(index, newElement);
            }
            notifyItemChanged(index);
        }
    }

    public void removeByPredicate(Function1<? super ChatElement, Boolean> predicate) {
        int before = chatElements.size();
        // The cast holds because the field is always created as an ArrayList. A full refresh
        // follows because the removed indexes are not tracked.
        CollectionsMethodsKt.clean((ArrayList<ChatElement>) chatElements, predicate);

        int after = chatElements.size();
        notifyDataSetChanged();
    }
}
