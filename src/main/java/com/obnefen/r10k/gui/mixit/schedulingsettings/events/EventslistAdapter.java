/*
 * Binds the shared event list to rows showing start and end times and an action label. A tapped
 * row opens EventScheduleWidgetMixit in edit mode for that event's slot URI. The list is the same
 * ArrayList the owning widget refills, so notifyDataSetChanged is enough to show its changes.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldarel.go.R;
import com.obnefen.r10k.Model.CalendarEventModel;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.schedulingsettings.MixitEventConstants;
import com.obnefen.r10k.ldm.LdmUri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class EventslistAdapter extends RecyclerView.Adapter<EventslistAdapter.EventsListViewHolder> {

    private final LayoutInflater mInflater;
    private ArrayList<CalendarEventModel> calendarEventModels = new ArrayList<>();
    private final int id;
    private LdmUri mLdmUri;
    private GuiContext gc;

    /**
     * Formats with the default locale, for example "Mar 05 - 14:30".
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMM dd - HH:mm");

    public EventslistAdapter(GuiContext geniContext, Context context, int windowId, ArrayList<CalendarEventModel> onScheduleList) {
        mInflater = LayoutInflater.from(context);
        this.id = windowId;
        this.gc = geniContext;
        this.calendarEventModels = onScheduleList;


    }

    @Override
    public EventsListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.single_event_list_row_item, parent, false);
        return new EventsListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EventsListViewHolder holder, final int position) {
        CalendarEventModel item = calendarEventModels.get(position);
        // mLdmUri is overwritten on every bind; the click handler reads the URI from the clicked
        // item instead of relying on this value.
        mLdmUri = item.getUri();
        // Combined with getItemViewType returning the position, each row gets its own view type
        // and is not reused for another position.
        holder.setIsRecyclable(false);


        holder.startTime.setText(sdf.format(item.getStartDate()));
        holder.endTime.setText(sdf.format(item.getEndDate()));

        // Action codes 1, 2 and 3 map to labels; any other code leaves the label as inflated from
        // the layout.
        if (item.getActionType() == 1) {
            holder.actionType.setText(R.string.ecoschedule_mixit_off);
        } else if (item.getActionType() == 2) {
            holder.actionType.setText(R.string.ov_Normal);
        } else if (item.getActionType() == 3) {
            holder.actionType.setText(R.string.temperature_setback);
        }

    }

    @Override
    public int getItemCount() {
        return calendarEventModels.size();
    }

    class EventsListViewHolder extends RecyclerView.ViewHolder {


        private final LinearLayout nextButton;
        private final TextView startTime;
        private final TextView endTime;
        private final TextView actionType;



        private EventsListViewHolder(View itemView) {
            super(itemView);


            startTime = itemView.findViewById(R.id.startTime);
            endTime = itemView.findViewById(R.id.endTime);
            actionType = itemView.findViewById(R.id.actionType);
            nextButton = itemView.findViewById(R.id.event_list);


            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is looked up at click time, so it reflects the list's current
                    // content rather than what was bound.
                    CalendarEventModel item = calendarEventModels.get(getAdapterPosition());

                    mLdmUri = item.getUri();
                    // The whole list is passed on with the edit action, so the edit flow sees the
                    // same ArrayList this adapter shows.
                    gc.enterGuiWidget(new EventScheduleWidgetMixit(gc, "events", id, mLdmUri, calendarEventModels, MixitEventConstants.INSTANCE.getEDIT_EVENT_ACTION()));




                }
            });

        }
    }

    /**
     * Every position reports a distinct view type, so rows are never shared between positions.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
