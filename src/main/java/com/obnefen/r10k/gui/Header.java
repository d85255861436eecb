/*
 * Shows a list header row with up to three optional texts, header, title and body, each shown only
 * when non-empty. addParam stores the strings; showInListView inflates the row, keeps the list's
 * Context and shows each text after mapping its string key. The body view is kept so value
 * notifications can turn it light grey, and a disabled list turns it white. Both recolourings are
 * skipped when no body is shown.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmValues;

public class Header extends GuiWidget 
{

	private String mHeader;
	private String mTitle;
	private String mBody;
	private TextView body;
	private Context context;


	public Header(GuiContext gc, String mid, int viewType) 
	{
		super(gc, mid, viewType);
	}

	@Override
	public App getAppKind() 
	{
		return App.REMOTE;
	}
	
	@Override
	public void showInListView(ViewGroup vg) 
	{
		final ViewGroup viewGroup = inflateViewGroup(R.layout.general_list_header, vg);
		context = vg.getContext();
		addHeader(viewGroup);
	}
	
	private void addHeader(View view)
	{
		if (!TextUtils.isEmpty(mHeader))
		{
			TextView headerText = (TextView)view.findViewById(R.id.general_listitem_header);
			headerText.setVisibility(View.VISIBLE);
			headerText.setText(mapStringKeyToString(view.getContext(), mHeader));
		}

		if (!TextUtils.isEmpty(mTitle))
		{
			TextView titleText = (TextView)view.findViewById(R.id.general_listitem_explanation);
			titleText.setVisibility(View.VISIBLE);
			titleText.setText(mapStringKeyToString(view.getContext(), mTitle));
		}

		if (!TextUtils.isEmpty(mBody))
		{
			body = (TextView)view.findViewById(R.id.general_listitem_body);
			body.setVisibility(View.VISIBLE);
			body.setText(mapStringKeyToString(view.getContext(), mBody));
		}
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measureList) 
	{
		// body and context are both set only in showInListView, and body only when a body text
		// exists, so this guard also keeps a null context away from ContextCompat.getColor.
		if (body == null)
			return;

		setDefaultView();
	}

	private void setDefaultView()
	{
		setTextColor(ContextCompat.getColor(context, R.color.textLightGrey));
	}

	private void setTextColor(int color) {
		body.setTextColor(color);
	}

	@Override
	public void setListDisabled(LdmValues measureList)
	{
		if (body == null)
			return;

		setTextColor(ContextCompat.getColor(context,R.color.textWhite));
	}

	@Override
	public void addParam(String paramName, String paramValue) 
	{
		// "header" must match exactly, while "title" and "body" match in any letter case; any
		// other name goes to GuiWidget.
		if ("header".equals(paramName)) {
			mHeader = paramValue;
		} else if ("title".equalsIgnoreCase(paramName)) {
			mTitle = paramValue;
		} else if ("body".equalsIgnoreCase(paramName)) {
			mBody = paramValue;
		} else {
			super.addParam(paramName, paramValue);
		}
	}
}
