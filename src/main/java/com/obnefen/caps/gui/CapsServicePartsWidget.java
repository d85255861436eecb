/*
 * Shows the parts of one ServicePartList and opens either a single part or an exploded drawing
 * from it. The list is handed in with setPartList before the widget is entered. Without one,
 * showAsRootWidget returns early; otherwise it wires the exploded-view button and fills the list.
 * Its two children, a part detail widget and a drawing viewer, are created once in the constructor
 * with ids offset from this one. Both are reused for every tap, and each receives its data through
 * a setter just before gc.enterGuiWidget.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.responses.ServicePart;
import com.obnefen.caps.responses.ServicePartDrawingLink;
import com.obnefen.caps.responses.ServicePartList;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class CapsServicePartsWidget extends CapsGuiWidget implements OnListItemClicked<ServicePart>
{
	private Context context;
	private ServicePartList partList;
	private final CapsServicePartWidget servicePartWidget;
	private final CapsExplodedViewPictureViewerWidget explodedWidget;
	
	public CapsServicePartsWidget(GuiContext gc, int id)
	{
		super(gc, "CapsServicePartsWidget", id);
		// If this widget has id 47, the part widget gets 97 and the drawing viewer gets 147.
		servicePartWidget = new CapsServicePartWidget(gc, getId() + 50);
		explodedWidget = new CapsExplodedViewPictureViewerWidget(gc, "caps productView exploded view", getId() + 100);
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar)
	{
		return super.getActionBar(defBar);
	}

	@Override
	public String getTopTitle(Context context)
	{
		return context.getString(R.string.caps_productView_serviceParts_title);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx)
	{
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_productView_serviceParts_title);
	}
	
	@Override
	public void showAsRootWidget(ViewGroup root)
	{
		if (partList == null)
		{
			return;
		}
		
		// The row adapter inflates its rows with this context.
		context = root.getContext();

		ViewGroup view = inflateViewGroup(R.layout.caps_service_part_list_widget, root);
		View explodedButton = view.findViewById(R.id.caps_service_part_list_exploded_view_btn);
		// The button gets a listener only when drawings exist. With a null or empty drawing list,
		// tapping it does nothing.
		if (partList != null && partList.getDrawings() != null && partList.getDrawings().size() > 0)
		{
			explodedButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The first drawing is always shown
					int index = 0;
					// Both the part list and the chosen drawing are passed to the viewer before it
					// is entered.
					ServicePartDrawingLink link = (ServicePartDrawingLink) partList.getDrawings().get(index);
					explodedWidget.setPartList(partList);
					explodedWidget.setDrawingLink(link);
					gc.enterGuiWidget(explodedWidget);
				}
			});
		}
		ListView listView = (ListView) view.findViewById(R.id.caps_service_part_list_listview);
		CapsServicePartAdapter adapter = new CapsServicePartAdapter(context, this);
		listView.setAdapter(adapter);
		if (partList != null)
		{
			adapter.addAll(partList.getParts());
		}
	}

	public void setPartList(ServicePartList partList)
	{
		this.partList = partList;
	}
	
	private class CapsServicePartAdapter extends CapsListAdapter<ServicePart>
	{
		private final OnListItemClicked<ServicePart> callback;
	
		public CapsServicePartAdapter(Context context, final OnListItemClicked<ServicePart> callback)
		{
			super(context, 0);
			this.callback = callback;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ServicePart item = getItem(position);
			if (convertView == null)
			{
				convertView = GuiWidget.inflateOrphanView(R.layout.caps_product_view_list_item, CapsServicePartsWidget.this.context);
				// The round-item background is applied once, when a row is inflated, using the
				// position it was inflated for.
				CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);
			}
			// The listener is reassigned on every bind, so a recycled row always reports the part
			// it currently shows.
			convertView.setOnClickListener(view -> callback.onItemClicked(item));
			
			TextView title = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_title);
			TextView value1 = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_subtitle1);
			
			GuiWidget.setFormattedText(title,item.getDescription());
			// The subtitle is the localized part-number label, a space, and the number; a part
			// number of 123 ends the text with " 123".
			GuiWidget.setFormattedText(value1, getContext().getString(R.string.caps_productView_servicePart_productNumber) + " " + item.getPartNumber());
			
			return convertView;
		}
	}


	@Override
	public void onItemClicked(ServicePart item)
	{
		// The part must be set before entering, because CapsServicePartWidget shows nothing
		// without one.
		servicePartWidget.setServicePart(item);
		gc.enterGuiWidget(servicePartWidget);
	}
}
