/*
 * Shows a single service part: its part number and count in text fields, and its own sub-parts in
 * a list. Each list row reads the position followed by the description. setServicePart must be
 * called before the widget is shown, because showAsRootWidget returns without inflating anything
 * while no part is set. The top title is the part's description.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.responses.ServicePart;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class CapsServicePartWidget extends CapsGuiWidget
{

	private ServicePart servicePart;
	
	public CapsServicePartWidget(GuiContext gc, int id)
	{
		super(gc, "CapsServicePartWidget", id);
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar)
	{
		return super.getActionBar(defBar);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx)
	{
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_productView_servicePart_title);
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root)
	{
		// With no part set nothing is inflated, so the root stays empty.
		if (servicePart == null)
		{
			return;
		}
		
		Context context = root.getContext();

		inflateViewGroup(R.layout.caps_service_part_widget, root);
		// The fields are looked up from root, which works because inflateViewGroup has just added
		// the layout under it.
		TextView number = (TextView) root.findViewById(R.id.caps_service_part_product_no_value);
		GuiWidget.setFormattedText(number,servicePart.getPartNumber());
		
		TextView qty = (TextView) root.findViewById(R.id.caps_service_part_product_qty_value);
		GuiWidget.setFormattedText(qty,servicePart.getCount());
		
		CapsServicePartAdapter adapter = new CapsServicePartAdapter(context);
		ListView listView = (ListView) root.findViewById(R.id.caps_service_part_listview);
		listView.setAdapter(adapter);
		// Each entry of getParts becomes one row, rendered by the adapter below.
		adapter.addAll(servicePart.getParts());
	}

	@Override
	public String getTopTitle(Context context)
	{
		// The title is the description of the part set through setServicePart, not a fixed string.
		return servicePart.getDescription();
	}
	
	public void setServicePart(ServicePart item)
	{
		this.servicePart = item;
	}
	
	private static class CapsServicePartAdapter extends CapsListAdapter<ServicePart>
	{

		public CapsServicePartAdapter(Context context)
		{
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ServicePart part = getItem(position);
			if (convertView == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.go_merge_one_line_list_item, parent, false);
			}
			TextView line1 = (TextView) convertView.findViewById(R.id.go_merge_one_line_list_item_text);
			// A position of 3 and the description "Seal" give the row text "3 Seal".
			String stringToSet = part.getPosition() + " " + part.getDescription();
			GuiWidget.setFormattedText(line1,stringToSet);
			return convertView;
		}
	}

}
