/*
 * Handles the signature step of the reports wizard. A SignatureView is created in code and placed
 * in a wrapper inside the given frame, and a clear button is wired to wipe it. addToJSON writes
 * the current signature bitmap to a PNG file and adds the file URI under Signature only when a
 * file results. recycle releases the view's bitmap and deletes the file, after which addToJSON
 * adds nothing.
 */
package com.obnefen.r10k.report;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.SignatureView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsWizardSignatureHandler extends ReportsWizardHandler {
	private static final String TAG = "ReportsWizardSignatureHandler";

	private SignatureView signatureView;
	private File file = null;
	private ViewGroup frame;
	
	public ReportsWizardSignatureHandler(GuiContext gc, ViewGroup signatureViewFrame) {
		super(gc);
		frame = signatureViewFrame;
		inflate(frame);
	}

	private View inflate(ViewGroup parent) {
		ViewGroup wrapper = (ViewGroup) frame.findViewById(R.id.reportswizard_signature_view_wrapper);
		signatureView = new SignatureView(parent.getContext());
		// Index 0 puts the signature view before any other children of the wrapper.
		wrapper.addView(signatureView, 0);
		frame.findViewById(R.id.reportswizard_signature_view_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				signatureView.clear();
			}
		});
		
		return frame;
	}
	
	/**
	 * Returns null when the view has been recycled or holds no usable bitmap, and logs the error
	 * in both cases.
	 */
	private Bitmap getSignature() {
		if (signatureView != null) {
			Bitmap signature = signatureView.getSignature();
			if (signature != null && ! signature.isRecycled()) {
				return signature;
			}
		}
		Log.e(TAG, "Failed to get signature bitmap from signature view. Was null or was recycled!");
		return null;
	}

	@Override
	public void addToJSON(JSONObject dataWrapper) throws JSONException {
		// Each call deletes the file written by the previous call before writing a new one.
		setSignature(getSignature());
		if (file != null) {
			JSONObject o = new JSONObject();
			o.put("Uri", Uri.fromFile(file).toString());
			dataWrapper.put("Signature", o);
		}
	}
	
	private void setSignature(Bitmap bitmap) {
		// An earlier file is deleted before a new one is written; the signature view is kept.
		if (file != null) {
			file.delete();
			file = null;
		}

		if (bitmap == null) {
			return;
		}

		file = writePicturePng(bitmap);
	}

	/**
	 * Recycle the signature image that underlies the view and delete the written file.
	 */
	@Override
	public void recycle() {
		if (signatureView != null) {
			signatureView.recycle();
			// Set to null so that later addToJSON calls find no view and add no signature.
			signatureView = null;			
		}
		if (file != null) {
			boolean deleted = file.delete();
			if (deleted) {
				Log.d(TAG, "file " + file.getPath() + " deleted");
			} else {
				Log.d(TAG, "file " + file.getPath() + " not deleted");
			}
			file = null;
		}
	}
}
