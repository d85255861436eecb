/*
 * RecyclerView adapter that shows one row per BoardDetails entry: title, board number and whether
 * external flash is available. A tap on a row asks the GuiContext to enter a BoardDetailsWidget
 * built for that entry. The adapter reads the list it was given on every bind and count call. The
 * list is never copied, so changes the caller makes to it show up once the adapter is notified.
 */
package com.obnefen.r10k.gui.firmware;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.BoardDetailsWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.ArrayList;

/**
 * Lists the firmware boards; tapping a row opens the details of that board.
 */
public class FirmwareBoardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private GuiWidget gw = null;
    private ArrayList<BoardDetails> boardDetailsArrayList;
    private GuiContext gc;


    /**
     * Keeps the caller's list itself, not a copy; a null list is allowed and shows no rows.
     */
    public FirmwareBoardAdapter(ArrayList<BoardDetails> data,GuiContext context,GuiWidget gw) {
        boardDetailsArrayList = data;
        gc=context;
        this.gw = gw;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.firmware_row_item, parent, false);
        return new BoardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BoardViewHolder) {

            onBindViewHolderItem((BoardViewHolder) holder, position);
        }
    }

    private void onBindViewHolderItem(final BoardViewHolder holder, int position) {

        // Guards against a null list or a position past the end, leaving the row's views as they
        // were.
        if(boardDetailsArrayList==null || position >= boardDetailsArrayList.size()) {
            return;
        }

        final BoardDetails item = this.boardDetailsArrayList.get(position);

        holder.mTitle.setText(item.getTitle());
        holder.mNumber.setText("Board No # "+item.getNumber());
        // Reads the boxed field directly, so the flag must be set for every item; a null value
        // throws a NullPointerException here.
        if(item.isExtFlash){
            holder.mMessage.setText("Ext flash : Available");
        }else{

            holder.mMessage.setText("Ext flash : Not Available");
        }
        // The listener captures this position's item, so each row opens the details of its own
        // board even after the holder is rebound.
        holder.row_holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.enterGuiWidget(new BoardDetailsWidget( gc,
                        item.getTitle(), 123456,item));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports 0 rows instead of failing.
        return boardDetailsArrayList == null ? 0 : boardDetailsArrayList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so RecyclerView recycles a holder only for the
        // same position. onCreateViewHolder ignores the type and always inflates the same row
        // layout.
        return position;
    }

    /**
     * Caches the row's three text views and the clickable container, so binding does not look them
     * up again.
     */
    class BoardViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle,mNumber,mMessage;
        private LinearLayout row_holder;


        BoardViewHolder(View itemView) {
            super(itemView);

            mTitle = itemView.findViewById(R.id.measure_title);
            mNumber = itemView.findViewById(R.id.measure_number);
            mMessage = itemView.findViewById(R.id.measure_msg);
            row_holder=itemView.findViewById(R.id.row_holder);
        }
    }

}
