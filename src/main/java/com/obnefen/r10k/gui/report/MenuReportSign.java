/*
 * Shows a signature screen: a SignatureView is added into the report_sign layout's wrapper, next
 * to clear and create buttons. Pressing create saves the drawn bitmap as a PNG in the file
 * manager's sign directory and stores a JSON object holding its file Uri in the shared
 * ReportDataHolder. It then enters either a MixitReportWidget or a MenuReportView, depending on
 * the current measurements. recycle releases the signature view and deletes any saved file still
 * referenced.
 */
package com.obnefen.r10k.gui.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.SignatureView;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.report.ReportDataHolder;
import com.obnefen.r10k.reportv3.MixitReportWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuReportSign extends GuiWidget {

	private static final String TAG = "MenuReportSign";
	private TextView signature,signatureHere;
	private SignatureView signatureView;
	private File file=null;
	private ViewGroup frame;
	private String reportName;
	private Context context;
	private ReportDataHolder reportHolder;
	/**
	 * Supplies the directory that signature PNGs are written to.
	 */
	private final FileManager fm;

	public MenuReportSign(GuiContext gc, String name, int guiId) {
		super(gc, name, guiId);
		this.reportName = name;
		this.fm = gc.getFileManager();

		// Shared holder; the create button stores the signature JSON here.
		reportHolder=ReportDataHolder.getInstance();


	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultActionBarConfig)
	{
		defaultActionBarConfig.clear();


		return defaultActionBarConfig;
	}
	@Override
	public void showAsRootWidget(ViewGroup parentViewGroup) {
		super.showAsRootWidget(parentViewGroup);

		Log.d("Report", "showAsRootWidget sign start");
		frame = inflateViewGroup(R.layout.report_sign,parentViewGroup);
		context = parentViewGroup.getContext();

		TrackerUtils.getTrackerInstance().trackPage("signatureShown");

		// inflate reads the frame field, so it has to run after frame is assigned above.
		inflate(frame);


		RelativeLayout mContent = (RelativeLayout) frame.findViewById(R.id.reportswizard_signature_view_wrapper);
		mContent.setBackgroundColor(Color.LTGRAY);


		signature = (TextView)frame.findViewById(R.id.your_signature);

		signatureHere = (TextView) frame.findViewById(R.id.signature_here);

		final Button create = (Button)frame.findViewById(R.id.create_report_btn);
		create.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				try {
					AdobeTracker.getInstance().trackAdobeEndState("report","reports");
					// addToJSON writes the PNG and returns {"Signature":{"Uri":...}}, or {} when
					// no bitmap could be read or written.
					reportHolder.setReportSignature(addToJSON());
					TrackerUtils.getTrackerInstance().trackEvent("createReportClicked");
					// Dropping the reference after its Uri is stored keeps recycle from deleting
					// the PNG that the report data now points to.
					file = null;
					// Mixit measurements lead to a MixitReportWidget and all others to a
					// MenuReportView, both with gui id 100125.
					if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
						gc.enterGuiWidget(new MixitReportWidget(
								gc,
								context.getResources().getString(R.string.report_generate),
								100125,
								reportName,
								false,
								new JSONObject(),
								"",
								""));
					} else {
						gc.enterGuiWidget(new MenuReportView(gc,reportName,100125));
					}

				} catch (JSONException e) {
					// Failures are only logged; the screen stays and no report widget is entered.
					android.util.Log.e(TAG, "JSONException:"+e.getMessage());
				} catch (Exception e) {
					android.util.Log.e(TAG, "Exception:"+e.getMessage());

				}
			}
		});


	}

	private View inflate(ViewGroup root) {
		signatureView = new SignatureView(root.getContext());
		ViewGroup signatureViewContainer = frame.findViewById(R.id.reportswizard_signature_view_wrapper);
		// At index 0 the drawing view is drawn beneath any other children of the wrapper.
		signatureViewContainer.addView(signatureView, 0);


		View button = frame.findViewById(R.id.reportswizard_signature_view_clear);
		// The clear button is optional in the layout; erasing is wired only when it is found.
		if(button != null) {
			button.setOnClickListener(v -> {
				TrackerUtils.getTrackerInstance().trackEvent("eraseSignatureClicked");

				if(signatureView != null) {
					signatureView.clear();
				}
			});
		}

		return frame;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public boolean isDynamicName() {
		return true;
	}

	@Override
	public boolean skipWidgetOnReturn() {
		return false;
	}



	@Override
	public boolean isAllowsScreenOrientationChanges() {
		return super.isAllowsScreenOrientationChanges();
	}


	public JSONObject addToJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		// getSignature may give null, in which case setSignature writes nothing and the object
		// stays empty; a failed write also leaves file null.
		this.setSignature(getSignature());

		if (this.file != null) {
			JSONObject sigUriObject = new JSONObject();
			sigUriObject.put("Uri", Uri.fromFile(this.file).toString());
			jsonObject.put("Signature", sigUriObject);
		}

		return jsonObject;
	}

	private Bitmap getSignature() {
		if(signatureView != null) {
			Bitmap signatureBitmap = signatureView.getSignature();
			if (signatureBitmap != null && !signatureBitmap.isRecycled()) {
				return signatureBitmap;
			}
		}

		Log.e(TAG, "Failed to get signature bitmap from signature view. Was null or was recycled!");
		return null;
	}

	private void setSignature(Bitmap signature) {
		// A file from an earlier call triggers recycle, which deletes that file but also releases
		// the SignatureView, so a later getSignature finds no view and logs a failure.
		if (file != null)
			recycle();

		if (signature == null)
			return;

		file = writePicturePng(signature);

	}

	@Override
	public void recycle() {

		// The null checks let recycle run more than once; signatureView is cleared here, but file
		// is not, so a repeat call tries to delete the same path again.
		if(signatureView != null) {

			signatureView.recycle();
			signatureView = null;

		}

		if (file != null) {

			boolean deleted = file.delete();
			if (deleted) {
				Log.d(TAG, "file " + file.getPath() + " deleted");
			} else {
				Log.d(TAG, "file " + file.getPath() + " not deleted");
			}
		}





	}

	protected File writePicturePng(Bitmap picture) {
		// PNG is lossless, so Android ignores the quality value of 40 for this format.
		return writePicture(picture, ".png", 40, Bitmap.CompressFormat.PNG);
	}



	protected File writePictureJpeg(Bitmap picture) {
		return writePicture(picture, ".jpg", 40, Bitmap.CompressFormat.JPEG);
	}

	/**
	 *
	 * @param picture
	 * @param fileNameEnding
	 * @param quality between 0-100
	 * @param format
	 * @return reference to the stored picture
	 */
	private File writePicture(Bitmap picture, String fileNameEnding, int quality, Bitmap.CompressFormat format) {
		try {
			// The name has one-second resolution, so two writes in the same second share a name
			// and the second overwrites the first.
			String date = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
			String fileName = "pic-"+date+fileNameEnding;
			File folder = fm.getSignDir();
			// The mkdirs result is ignored; if the folder is missing, opening the stream throws
			// and the catch returns null.
			folder.mkdirs();
			File file = new File(folder, fileName);
			FileOutputStream output = new FileOutputStream(file);
			picture.compress(format, quality, output);
			try {
				output.flush();
			} finally {
				// close sits in finally so the stream is released even if flush throws.
				output.close();
			}

			return file;
		} catch (Exception e) {
			Log.e("TAG", "failed to write picture to external storage"+e.getMessage(), e);
		}
		return null;
	}
}
