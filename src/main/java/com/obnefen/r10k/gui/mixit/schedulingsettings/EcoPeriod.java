/*
 * Builds the eco-period screen: a two-page pager whose page 0 is temperature setback and page 1
 * turns the MIXIT off, both pages being wheel views from one EcoPeriodWheelView. The starting page
 * comes from the assist delegate's event action mode or, outside the assist flow, from the pump's
 * operation mode. Page changes keep the event mode in the Utils instance and in the delegate in
 * step, and switch the wheel's overlay and write flag; writeDataToPump then passes the choice to
 * the wheel view to send.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.r10k.gui.DateTimePagerAdapter;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;

public class EcoPeriod extends GuiWidget {

	private View tempSetbackView, mixitCus;
	private EcoPeriodWheelView ecoPeriodWheelView;

	private boolean isFromAssists;
	private boolean isCoolingApplication;
	private Context ctx;

	private MixitGuiContextDelegate gcd;

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	public EcoPeriod(GuiContext gc, String widgetName, int viewId,
					 boolean isFromAssists, LdmUri ldmUri) {
		super(gc, widgetName, viewId);
		this.isFromAssists = isFromAssists;
		// Takes the first MixitGuiContextDelegate in the list; gcd stays null if there is none,
		// which is why every later use checks it.
		for (GuiContextDelegate gcd : gc.getListDelegate()) {
			if (gcd instanceof MixitGuiContextDelegate) {
				this.gcd = (MixitGuiContextDelegate) gcd;
				break;
			}
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		final ViewGroup listButton = inflateViewGroup(
				R.layout.eco_period_toggle, rootLayout);
		final ViewPager ecoViewPager = (ViewPager) listButton
				.findViewById(R.id.eco_period_viewpager);
		TabLayout ecoTabLayout = (TabLayout) listButton
				.findViewById(R.id.eco_period_ind);
		ctx = listButton.getContext();
		ecoPeriodWheelView = new EcoPeriodWheelView(isFromAssists);
		// getView is called twice on the same instance and keeps its views in fields, so later
		// wheel calls such as updateOverLayView and writeValue act on the second view, mixitCus.
		tempSetbackView = ecoPeriodWheelView.getView(ctx, gc);
		mixitCus = ecoPeriodWheelView.getView(ctx, gc);

		LdmMeasure ldmMeasureCool = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_IF_COOLING_COIL);
		if (ldmMeasureCool != null) {
			isCoolingApplication = ldmMeasureCool.getScaledValue() == 1.0;
		}

		FrameLayout first = new FrameLayout(ctx);
		first.addView(tempSetbackView);
		// The cast holds because addView just gave the view FrameLayout params; the view was
		// inflated without a parent, so reading params before addView would return null.
		FrameLayout.LayoutParams firstViewLayoutParam = (FrameLayout.LayoutParams) tempSetbackView.getLayoutParams();
		firstViewLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		firstViewLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		firstViewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		tempSetbackView.setLayoutParams(firstViewLayoutParam);
		first.setTag(ctx.getString(R.string.ecoschedule_mixit_off));

		FrameLayout second = new FrameLayout(ctx);
		second.addView(mixitCus);
		FrameLayout.LayoutParams secondViewLayoutParam = (FrameLayout.LayoutParams) mixitCus.getLayoutParams();
		secondViewLayoutParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		secondViewLayoutParam.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		secondViewLayoutParam.gravity = Gravity.CENTER_HORIZONTAL;
		mixitCus.setLayoutParams(secondViewLayoutParam);
		second.setTag(ctx.getString(R.string.ecoschedule_temp_setback));
		// This order sets the page indices: page 0 is the setback view and page 1 the off view,
		// matching operation modes 0 and 1 and event modes 3 and 1.
		View[] views = {second, first};
		ecoViewPager.setAdapter(new DateTimePagerAdapter(views));

		LdmMeasure ldmOperationMode = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_OPERATION_MODE);
		if (ldmOperationMode != null) {
			int value = (int) ldmOperationMode.getScaledValue();
			ecoPeriodWheelView.updateOverLayView(value != 1);
		}

		ecoViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
					// Choosing setback is only allowed for application area type 0; otherwise the
					// dialog sends the user back to page 1.
					if (index != 1) {
						if (Utils.getApplicationAreaType(gc) == 0) {
							ecoPeriodWheelView.setButtonVisiblity(true);
							ecoPeriodWheelView.updateOverLayView(true);
							Utils.getInstance().setEventMode(3);
							if (gcd != null) {
								gcd.setEventActionMode(3L);
							}
						} else {
							checkTemperatureSetbackAvailable(ecoViewPager);
						}
					} else {
						if (gcd != null) {
							gcd.setEventActionMode(1L);
						}
						Utils.getInstance().setEventMode(1);
						// false clears the wheel's write flag, so a later write sends no setpoint,
						// only operating mode and event data.
						ecoPeriodWheelView.setButtonVisiblity(false);
						ecoPeriodWheelView.updateOverLayView(false);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		ecoTabLayout.setupWithViewPager(ecoViewPager);
		// Set before choosing the page; for a MIXIT, setCurrentItem(1) below fires onPageSelected,
		// which clears it again.
		ecoPeriodWheelView.setButtonVisiblity(true);
		if (isFromAssists && gcd != null) {
			// In the assist flow the delegate's stored mode decides: 3 selects setback if allowed,
			// anything else selects off and resets the mode to 1.
			if (gcd.getEventActionMode() == 3L) {
				if (Utils.getApplicationAreaType(gc) == 0) {
					if (gcd != null) {
						gcd.setEventActionMode(3L);
					}
					ecoViewPager.setCurrentItem(0);
					ecoPeriodWheelView.updateOverLayView(true);
				} else {
					ecoViewPager.setCurrentItem(1);
				}
			} else {
				ecoViewPager.setCurrentItem(1);
				if (gcd != null) {
					gcd.setEventActionMode(1L);
				}
				ecoPeriodWheelView.updateOverLayView(false);
			}
		} else {
			// Outside the assist flow the pump's operation mode decides; if that measure is
			// missing no page is set and the pager stays on page 0.
			LdmMeasure ldmOperatingMode = gc.getCurrentMeasurements()
					.getMeasure(LdmUris.MIXIT_OPERATION_MODE);
			if (ldmOperatingMode != null) {
				int value = (int) ldmOperatingMode.getScaledValue();
				if (value == 0) {
					if (Utils.getApplicationAreaType(gc) == 0) {
						if (gcd != null) {
							gcd.setEventActionMode(3L);
						}
						ecoViewPager.setCurrentItem(0);
						ecoPeriodWheelView.updateOverLayView(true);
					} else {
						ecoViewPager.setCurrentItem(1);
					}

				} else {
					ecoViewPager.setCurrentItem(1);
					if (gcd != null) {
						gcd.setEventActionMode(1L);
					}
					ecoPeriodWheelView.updateOverLayView(false);
				}
			}
		}

	}

	/**
	 * Both the OK button and the close cross hide the dialog and move to page 1, which fires
	 * onPageSelected and sets event mode 1.
	 */
	private void checkTemperatureSetbackAvailable(final ViewPager pager) {
		final R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.schedule_option_unavailable_title);
		dialog.setText(R.string.schedule_option_unavailable_description);
		dialog.setCenterButtonText(R.string.general_ok);
		dialog.showCrossCloseImage();
		dialog.setTextAtCenter();
		dialog.setButtonTextSize(16);

		dialog.setCenterButtonListener(() -> {
            dialog.hide();
            pager.setCurrentItem(1);
        });

		dialog.setCloseListener(() -> {
            dialog.hide();
            pager.setCurrentItem(1);
        });

		dialog.show();

	}

	/**
	 * isFromAssists doubles as isFromEventCreation, so the event record is only written in the
	 * assist flow; changeOperatingMode is false, so the operating mode is never written from here.
	 */
	public void writeDataToPump(boolean isWriteOperatingMode) {
		ecoPeriodWheelView.writeValue(isWriteOperatingMode, isFromAssists, gcd,
				false);
	}
}
