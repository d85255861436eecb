/*
 * Builds the sizing entry screen as a pager with one input page for each activated application
 * that this screen supports. When a page's search button is tapped, it sends that page's sizing
 * request. Each page comes from a CapsSizingViewConstructor, which is stored as the page view's
 * tag so the click handler can read the request, flow and head from it at click time. A search
 * that returns entries opens a CapsSizingResultWidget, and an empty result shows a dialog with the
 * message returned in the result. The numeric keyboard is shared through the GuiContext and is
 * detached when this widget loses focus.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsApplication;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.SizingRequest;
import com.obnefen.caps.responses.ResultGrid;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.KeyboardManager;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.R10kEditText;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class CapsSizingWidget extends CapsGuiWidget {
	private static final String TAG = "CapsSizingWidget";

	/**
	 * Only activated applications found in this list get a page. Page order follows
	 * getActivatedApplications, not the order of this list.
	 */
	private static final List<CapsApplication> supportedApplications = getSupportedApplications();

	private ViewPager pager;

	private List<View> views;
	private Context context;

	public CapsSizingWidget(GuiContext gc, int id) {
		super(gc, "CapsSizingWidget", id);
	}

	@Override
	public String getTopTitle(Context c) {
		return c.getString(R.string.caps_sizing_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_sizing_title);
	}

	private void trackSizingStarted() {
		AdobeTracker.getInstance().trackAdobeStartState("sizing", "products");
		Track track = new Track();
		track.setEventId(20);
		track.setProp(11, "Sizing");
		track.setEvar(11, "Sizing");
		gc.track(track);
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		HelpOverlayContents map = super.getShowAsRootHelpMap(context);
		// The pager's current index is used directly as an index into views. This lines up because
		// the pager adapter was built from this same list in the same order.
		if (views != null && views.size() > 0) {
			final View currentView = views.get(pager.getCurrentItem());
			if (currentView == null) return map;
			// Help targets come from a keyed tag on the page view, which is separate from the
			// plain tag slot that holds the constructor.
			List<HelpTag> helpTagList = (List<HelpTag>) currentView.getTag(R.id.help_tag_id);
			if (helpTagList != null) {
				for (HelpTag helpTag : helpTagList) {
					map.put(helpTag.target, helpTag.titleId, helpTag.textId);
				}
			}
		}

		return map;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		trackSizingStarted();
		context = rootLayout.getContext();
		View v = inflateViewGroup(R.layout.caps_sizing_widget, rootLayout);
		views = new ArrayList<View>();
		
		for (CapsApplication ca : gc.getCapsContext().getActivatedApplications()) {
			if (supportedApplications.contains(ca)) {
				View view = getApplicationView(ca);
				if (view != null)
					views.add(view);
			}
		}
		// After this dialog the pager is still set up below with an empty adapter, so the screen
		// shows no pages.
		if(views.size() == 0) showNoAvailableApplicationsDialog();
		final CapsSizingPagerAdapter adapter = new CapsSizingPagerAdapter(views.toArray(new View[0]));

		pager = (ViewPager) v.findViewById(R.id.caps_sizing_pager);
		pager.setAdapter(adapter);
		TabLayout indicatorView = (TabLayout) v.findViewById(R.id.caps_sizing_indicator);
		indicatorView.setupWithViewPager(pager);
	}

	private void showNoAvailableApplicationsDialog() {
		R10kDialog dialog = gc.createDialog();
		dialog.setText(R.string.caps_sizing_noApplications_body);
		dialog.setYesButtonText(R.string.caps_sizing_noApplications_ok);
		dialog.setTitle(R.string.caps_sizing_noApplications_title);
		dialog.show();
	}

	private static List<CapsApplication> getSupportedApplications() {
		List<CapsApplication> ca = new ArrayList<CapsApplication>();
		ca.add(CapsApplication.APP_HEATING);
		ca.add(CapsApplication.APP_AIR_COND);
		ca.add(CapsApplication.APP_PRESS_BOOST);
		ca.add(CapsApplication.APP_WASTEWATER);
		return ca;
	}

	private View getApplicationView(CapsApplication application) {
		CapsSizingViewConstructor capsSizingViewProvider = null;
		// HEATING and AIR_COND share one constructor class and differ only in the SizingType
		// passed in. Any other value leaves the provider null, and no page is made.
		switch (application) {
		case APP_HEATING:
			capsSizingViewProvider = new CapsSizingACAndHeatingConstructor(SizingRequest.SizingType.HEATING);
			break;
		case APP_AIR_COND:
			capsSizingViewProvider = new CapsSizingACAndHeatingConstructor(SizingRequest.SizingType.AIRCON);
			break;
		case APP_PRESS_BOOST:
			capsSizingViewProvider = new CapsSizingPressBoostConstructor();
			break;
		case APP_WASTEWATER:
			capsSizingViewProvider = new CapsSizingWastewaterConstructor();
			break;
		}

		if (capsSizingViewProvider != null) {
			final View view = capsSizingViewProvider.getCapsSizingView(context, gc, this);
			view.setTag(capsSizingViewProvider);
			view.findViewById(capsSizingViewProvider.getSearchButtonId()).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					// The constructor is read from the tag on each click, so the request reflects
					// whatever the user has entered on that page at that moment.
					CapsSizingViewConstructor cv = (CapsSizingViewConstructor) view.getTag();
					performSizingRequest(cv.getSizingRequest(), cv.getFlow(), cv.getHead());
				}
			});
			return view;
		} else
			return null;
	}

	/**
	 * Event 21 marks a search submission. Unlike the result-side tracker, it sends a fixed label
	 * instead of a product number.
	 */
	private void trackSizingSearchRequested() {
		Track track = new Track();
		track.setEventId(21);
		track.setProp(11, "Sizing");
		track.setEvar(11, "Sizing");
		track.setProp(13, "Sizing search");
		track.setEvar(13, "Sizing search");
		gc.track(track);

	}

	private void performSizingRequest(final SizingRequest req, final Double flow, final Double head) {
		trackSizingSearchRequested();

		StatusHandler sh = new StatusHandler() {
			@Override
			public void success(Object res) {
				// A response that is not a ResultGrid is only logged, and no widget or dialog
				// follows.
				if (res != null && res instanceof ResultGrid) {
					Log.d(TAG, "Yes it gives me a list of products");
					ResultGrid results = (ResultGrid) res;
					// A null entry list and an empty one are handled the same way: Adobe no-result
					// tracking, then a dialog whose body is the message carried in the ResultGrid.
					if (results.getEntries() == null || results.getEntries().size() == 0) {
						AdobeTracker.getInstance().trackAdobeNoSearchResultFound();
						R10kDialog noProductsFoundDialog = gc.createDialog();
						noProductsFoundDialog.setText(results.getMessage());
						noProductsFoundDialog.setTitle(R.string.caps_search_notFound_title);
						noProductsFoundDialog.setYesButtonText(R.string.caps_sizing_noApplications_ok);
						noProductsFoundDialog.show();
					} else {
						AdobeTracker.getInstance().trackAdobeSelectedSizingApplication(req.getApplicationName());
						CapsSizingResultWidget resultsWidget = new CapsSizingResultWidget(gc, 0, results.getEntries(), flow, head);
						gc.enterGuiWidget(resultsWidget);
					}
				}
				Log.d(TAG, "got a success full respond on the " + req.toString() + " request: " + res);
			}

			@Override
			public void error(Exception e) {
			}

			@Override
			public void cancelled() {
			}
		};

		gc.doCapsBackgroundRequest(req, sh, this, null);
	}

	/**
	 * Parses with a DecimalFormat for the default locale, so grouping separators are accepted and
	 * trailing text is ignored. In an English locale, "1,250" gives 1250.0 and "3 m" gives 3.0.
	 * Text that does not start with a number, including empty text, raises ParseException and
	 * falls back to 0.0.
	 */
	public static Double getValue(TextView textView) {
		if (textView.getText() != null) {
			try {
				return (new DecimalFormat()).parse("" + textView.getText()).doubleValue();
			} catch (ParseException e) {
			}
		}
		return 0.0;
	}

	
	@Override
	public void onLoosingFocus() {
		gc.getKeyboardManager().detach();
	}

	@Override
	public boolean onBackPressed() {
		return gc.getKeyboardManager().onBackPressed();
	}

	/**
	 * The numeric keyboard is created, and its OK button set to hide it, only when no keyboard is
	 * active yet. It is then attached to the given field on every call, so calling this for
	 * several fields rebinds one shared keyboard.
	 */
	protected void showAndBindKeyboard(R10kEditText nv) {
		if (gc.getKeyboardManager().getKeyboard() == null) {
			gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
			gc.getKeyboardManager().getKeyboard().setOnOkay(() -> gc.getKeyboardManager().hideKeyboard());
		}
		gc.getKeyboardManager().attachToTextView(nv.getTextView());
	}

	@Override
	public boolean isSwipeSupported() {
		return false;
	}

}
