/*
 * Shows the service part lists of one product. When it is shown as root, it inflates a flipper
 * layout and starts a background service-detail request for the product number. On success it
 * either switches to the no-data page or fills the list. Tapping a row passes that ServicePartList
 * to one CapsServicePartsWidget, built once in the constructor and reused for every tap, and then
 * enters it. The context field is set in showAsRootWidget and read later by the adapter when it
 * inflates rows.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.ServiceDetailRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.ServicePartList;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.List;

public class CapsServicePartListsWidget extends CapsGuiWidget implements OnListItemClicked<ServicePartList>
{
	private Context context;
	/**
	 * These are child indices in the ViewFlipper. A ViewFlipper starts on child 0, so that child
	 * stays visible until the request succeeds; these two indices are chosen only in the success
	 * callback.
	 */
	private static final int FLIPPER_NO_DATA = 1;
	private static final int FLIPPER_DATA = 2;
	private final Product product;
	private ViewFlipper flipper;
	/**
	 * The child widget id is offset from this widget's id, so an id of 7 gives the child 47.
	 */
	private CapsServicePartsWidget capsServicePartListWidget;
	
	public CapsServicePartListsWidget(GuiContext gc, int id, Product product)
	{
		super(gc, "CapsServicePartListsWidget", id);
		this.product = product;
		capsServicePartListWidget = new CapsServicePartsWidget(gc, getId()+40);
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
		// The row adapter inflates rows with this context. It is set before the list asks for
		// rows, because the adapter is created further down in this method.
		context = root.getContext();

		ViewGroup view = inflateViewGroup(R.layout.caps_service_part_lists_widget, root);
		TrackerUtils.getTrackerInstance().trackPage("Service");
		flipper = (ViewFlipper) view.findViewById(R.id.caps_service_part_view_flipper);
		ListView listView = (ListView) view.findViewById(R.id.caps_service_part_list_listview);
		CapsServicePartsAdapter adapter = new CapsServicePartsAdapter(context, this);
		listView.setAdapter(adapter);
		getData(adapter, product.getProductNumber());
	}

	/**
	 * Requests the service part lists of the product and populates the list.
	 */
	private void getData(final CapsServicePartsAdapter adapter, String productNumber)
	{
        
		ServiceDetailRequest capsServiceDetailRequest = new ServiceDetailRequest(gc.getCapsContext());
        capsServiceDetailRequest.setNonBlocking(false);
        capsServiceDetailRequest.setProductNumber(productNumber);

		// Cancelled and error leave the flipper and list untouched, so the view keeps whatever
		// child was showing when the request started.
		gc.doCapsBackgroundRequest(capsServiceDetailRequest, new StatusHandler()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object res)
			{
				List<ServicePartList> data = (List<ServicePartList>) res;
				// A null result and an empty list are handled the same way: both select the
				// no-data page.
				if (data == null || data.size() == 0)
				{
					flipper.setDisplayedChild(FLIPPER_NO_DATA);
				}
				else
				{
					flipper.setDisplayedChild(FLIPPER_DATA);
					// The adapter starts empty, and rows appear only through this call.
					adapter.addAll(data);
				}
			}
			
			@Override
			public void cancelled()
			{
				// Must be ignored.
			}
			
			@Override
			public void error(Exception ex)
			{
				// ignore.
			}
		}, this, null);
	}
	
	
	private class CapsServicePartsAdapter extends CapsListAdapter<ServicePartList>
	{
		private final OnListItemClicked<ServicePartList> callback;
	
		public CapsServicePartsAdapter(Context context, final OnListItemClicked<ServicePartList> callback)
		{
			super(context, 0);
			this.callback = callback;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ServicePartList item = getItem(position);
			if (convertView == null)
			{
				convertView = GuiWidget.inflateOrphanView(R.layout.caps_product_view_list_item, CapsServicePartListsWidget.this.context);
			}
			// The listener is set on every bind, not only on inflation. A recycled row therefore
			// reports the item at its current position rather than the one it first showed.
			convertView.setOnClickListener(v -> callback.onItemClicked(item));
			
			TextView title = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_title);
			TextView value1 = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_subtitle1);
			
			GuiWidget.setFormattedText(title,item.getModel());
			GuiWidget.setFormattedText(value1,item.getType());
			
			return convertView;
		}
	}


	@Override
	public void onItemClicked(ServicePartList item)
	{
		// The part list must be set before entering, because the child widget returns early from
		// showAsRootWidget when it has none.
		capsServicePartListWidget.setPartList(item);
		gc.enterGuiWidget(capsServicePartListWidget);
	}
}
