/*
 * Entry screen for production setup with two paths: a manual code button, shown only at user level
 * 1000 or above, opens ProductionSetupWidget directly, while the QR button starts
 * BarcodeScanningActivity for a result. Each path first records its choice with
 * setProductionSetupPreference. onActivityResult parses the scanned text and opens
 * ProductionSetupWidget with its parts, or shows the wrong-QR dialog.
 */
package com.obnefen.r10k.gui.product_data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.mixit.license.BarcodeScanningActivity;
import com.obnefen.v26changes.RuntimePermissionUtil;

public class ProductDataLauncherWidget extends GuiWidget {
	final int tempId = 300000;
	private Context mContext;

	public ProductDataLauncherWidget(GuiContext gc, String widgetNameResId, int whoami) {
		super(gc, widgetNameResId, whoami);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup widgetRoot) {
		super.showAsRootWidget(widgetRoot);

		mContext = widgetRoot.getContext();
		final ViewGroup root = inflateViewGroup(R.layout.production_setup_widget, widgetRoot);
		LinearLayout manualCodeButton = root.findViewById(R.id.manual_code_button);

		// INVISIBLE rather than GONE keeps the button's layout space at lower levels.
		if (R10KPreferences.getCurrentUserLevel() >= 1000) {
			manualCodeButton.setVisibility(View.VISIBLE);
		} else {
			manualCodeButton.setVisibility(View.INVISIBLE);
		}
		manualCodeButton.setOnClickListener(v -> {
			R10KPreferences.setProductionSetupPreference(false);
			gc.enterGuiWidget(new ProductionSetupWidget(gc, "lclcd_production_setup", tempId));
		});

		LinearLayout qrCodeButton = root.findViewById(R.id.qr_code_button);
		qrCodeButton.setOnClickListener(v -> {
			// Scanning starts only when the permission check passes; mContext is cast to Activity,
			// so the root must sit in an Activity context.
			if (RuntimePermissionUtil.getInstance().checkPermission((Activity) mContext, 108)) {
				TrackerUtils.getTrackerInstance().trackEvent("scanQRClicked");
				R10KPreferences.setProductionSetupPreference(true);
				Intent intent = new Intent(mContext, BarcodeScanningActivity.class);
				// Request code 4 is the value onActivityResult checks for.
				intent.putExtra("GSCConfigNumber", 4);
				((Activity) mContext).startActivityForResult(intent, 4);
			}
		});
		TrackerUtils.getTrackerInstance().trackPage("upgradeMixitShown");
	}

	@Override
	public boolean onBackPressed() {
		gc.widgetFinished();
		return super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked; any result with data under code 4 is parsed.
		if (requestCode == 4 && data != null) {
			try {
				String qrCodeData= data.getStringExtra("ProductData");
				String[] strings = qrCodeData.split(";");
				// Valid text needs ';' and ':' and at least five ';'-separated parts:
				// 'a:1;b;c;d;e' splits into 5 and opens the setup, while 'a:1;b' gives 2 and shows
				// the dialog. A missing extra makes split throw, which the catch turns into the
				// same dialog.
				if (qrCodeData.contains(";") && qrCodeData.contains(":") && (strings.length >= 5))
					gc.enterGuiWidget(new ProductionSetupWidget(gc, "lclcd_production_setup", 300001, strings));
				else
					wrongQRDialog();
			} catch (Exception e) {
				wrongQRDialog();
				Log.d("ProdDataLaunch", "Error -" + e.getMessage());
			}
		}
	}

}
