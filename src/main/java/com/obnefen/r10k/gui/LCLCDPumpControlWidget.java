/*
 * Lists one tappable row per available pump and opens an LCLCDPumpControlAdapter screen for the
 * tapped pump. Row labels come by position from two string resources, so the first entry gets the
 * Pump 1 label. The pump number passed on is the entry's own value.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.HelpTag;

import java.util.ArrayList;
import java.util.List;

public class LCLCDPumpControlWidget extends GuiWidget {
	private ArrayList<Integer> numberOfAvaiablePump;
	private Context context;
	private String [] pumpAvaiableArray = null;
	private List<HelpTag> tags;
	public LCLCDPumpControlWidget(GuiContext gc, String deviceId, int id,
			ArrayList<Integer> numberOfAvaiablePump) {
		super(gc, deviceId, id);
		this.numberOfAvaiablePump = numberOfAvaiablePump;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		ViewGroup rootView = makeScrollView(rootLayout);
		this.context = rootView.getContext();
		tags = new ArrayList<HelpTag>();
		pumpAvaiableArray = new String [] {
				context.getResources().getString(R.string.wn_Pump_1),
			    context.getResources().getString(R.string.wn_Pump_2)
		};
		// Entry i pairs the label pumpAvaiableArray[i] with the pump number
		// numberOfAvaiablePump.get(i).
		for(int i=0; i<numberOfAvaiablePump.size(); i++){
			inflateUnitCategory(rootView, context, pumpAvaiableArray[i], numberOfAvaiablePump.get(i));
		}
	}
	
	protected void inflateUnitCategory(ViewGroup linearLayout, final Context context, final String application, final int i) {
        ViewGroup layout = (ViewGroup) inflateOrphanView(R.layout.measurewidget, context);
        // Every row shares the same tags list as its help tag.
        layout.setTag(R.id.help_tag_id, tags);

        TextView textView = (TextView) layout.findViewById(R.id.measure_title);
        textView.setText(application);

        textView.setHeight(100);
        layout.setOnClickListener(new View.OnClickListener() {
           private long lastClickAt = 0;
           @Override
           public void onClick(View v) {
              // Drops clicks within 2000 ms of the last accepted one on this row. For example,
              // after a click accepted at 10000 ms, a click at 11500 is ignored and one at 12100
              // is accepted. Each row's listener keeps its own lastClickAt.
              if ( Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
            	  	applicationListRowClicked(v, i);
                lastClickAt = SystemClock.uptimeMillis();
              }
           }
        });

        linearLayout.addView(layout);
     }
	
	/**
	 * The row's root view must be a FrameLayout for the cast. Its title text becomes the new
	 * screen's title, and the new screen's id is this widget's id plus one.
	 */
	private void applicationListRowClicked(View view, final int pump) {
		FrameLayout pumpControlRow = (FrameLayout)view;
		TextView measureTitle = (TextView)pumpControlRow.findViewById(R.id.measure_title);		
		String application = (String)measureTitle.getText().toString();
		LCLCDPumpControlAdapter widget = new LCLCDPumpControlAdapter(gc, "", getId()+1, application, pump, null);
		gc.enterGuiWidget(widget);
	}
	
	@Override
	public GuiWidget.App getAppKind() {
	  return GuiWidget.App.REMOTE;
	}

}
