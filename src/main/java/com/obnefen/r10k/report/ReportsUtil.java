package com.obnefen.r10k.report;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;

public class ReportsUtil {

	/**
	 * Show the selected PDF in reader
	 *
	 * @param resourceDrawer
	 * @param folderPath  Path of the file stored
	 * @param reportName ReportName current Report Name
	 *
	 */
	public static void showPdfInReader(final GuiContext gc, Resources resourceDrawer, String folderPath, String reportName) {
		// Builds folder + "/" + name. Any trailing ".pdf" is stripped before
		// CloudManager.updateReportName, then ".pdf" is appended again.
		String filePath = folderPath;

		filePath = filePath + "/" + CloudManager.updateReportName(removeExtsnFromFilename(reportName)) + ".pdf";

		try {
			AdobeTracker.getInstance().trackAdobeViewReport();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			File decodePdf = new File(filePath);
			// The authority string must match the FileProvider declared for the app, or
			// getUriForFile throws and the fallback dialog is shown.
			Uri pdfUri = GenericFileProvider.getUriForFile(gc.getContext(),
					"com.soldarel.go.GenericFileProvider", decodePdf);
			intent.setDataAndType(pdfUri, "application/pdf");
			// call method for read permission
			UriUtils.grantAllUriPermissions(gc.getContext(), intent, pdfUri);

			gc.startActivity(intent);

		} catch (Exception e) {
			try {
				R10kDialog dialog = gc.createDialog();
				dialog.setText(R.string.report_pdfreader_not_installed);
				dialog.setTitle(R.string.Warning);
				dialog.setYesButtonText(R.string.general_ok);
				dialog.setNoButtonText(R.string.general_cancel);
				dialog.setYesListener(() -> {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW);
					marketIntent.setData(Uri.parse("market://details?id=com.adobe.reader"));
					gc.startActivity(marketIntent);
				});
				dialog.showDarkBg(R.color.go_merge_dark_transparent);
				dialog.show();
			} catch (Exception e1) {
				Log.d("ReportsUtil", "Failed to launch market application");
			}
		}
	}

	/**
	 * Cut '.pdf' from the passed report name
	 *
	 * @param opt current Report Name
	 *
	 * @return Rename the file name if .pdf exists.
	 */
	private static String removeExtsnFromFilename(String opt) {

		// Trims only names ending in ".pdf" whose first dot is not at index 0. The cut is at the
		// last dot, so "a.b.pdf" becomes "a.b" and ".pdf" stays unchanged.
		if (opt != null && opt.length() > 0 && opt.endsWith(".pdf") && opt.indexOf(".") > 0) {
			opt = opt.substring(0, opt.lastIndexOf("."));
		}
		return opt;
	}
}
