/*
 * Displays a pump curve image for one product and lets the user choose a duty point, either by
 * tapping the image or by typing Q and H and pressing update. Each choice builds an ImagingRequest
 * for a width by height curve of prodNr at the current frequency, downloads the image from its URL
 * into the pinch view, and notifies the optional OnQHUpdateListener. Callers may preset either Q
 * and H through setQAndH or image coordinates through setXYPoints; each setter clears the other
 * preset. The presets are read only in showAsRootWidget, which uses whichever one is set, and
 * otherwise downloads origUrl.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.soldarel.go.R;
import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.requests.ImagingRequest;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;

public class CapsQHPictureViewerWidget extends CapsGuiWidget {
    /**
     * Size passed to every curve ImagingRequest.
     */
    public static final int width = 700;
	public static final int height = 422;
	
    private final String prodNr;
    private final ImageDownloader imageDl;
    private final String origUrl;
    private EditText q;
    private EditText h;
    private R10kPinchMeView iv;
    private Button update;
    /**
     * Preset Q and H as strings, null when no preset exists; setXYPoints clears them.
     */
    private String qValue = null;
    private String hValue = null;
    /**
     * Preset tap point, already in scaled image coordinates; setQAndH clears it.
     */
    private Float xCord;
    private Float yCord;
	private CapsFrequency frequency;
	private OnQHUpdateListener qhListener;
	
	public CapsQHPictureViewerWidget(GuiContext gc, int number, String productNumber, ImageDownloader imageDownloader, String origUrl) {
		super(gc, "CapsQHPictureViewerWidget", number);
        this.prodNr = productNumber;
        this.imageDl = imageDownloader;
        this.origUrl = origUrl;
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultBar) {
		defaultBar.hide(true);
		return defaultBar;
	}
	
	public void setCapsFrequency(CapsFrequency frequency) {
		this.frequency = frequency;
	}
	
	public void setOnQHUpdateListener(OnQHUpdateListener listener) {
		this.qhListener = listener;
	}

    /**
     * Notified after a new curve picture has been requested, e.g. from pump coordinates
     */
    public interface OnQHUpdateListener {
    	/**
    	 * Called after a Q and H request, with the strings exactly as they were sent.
    	 */
    	public void onQHUpdate(String q, String h);
    	/**
    	 * Called after a tap request, with the scaled image coordinates.
    	 */
    	public void onPointUpdate(float x, float y);
    }

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_qh_curve);
	}

	@Override
	public boolean isAllowsScreenOrientationChanges() {
		return true;
	}

	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, R.string.caps_qh_curve);
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		HelpOverlayContents help = super.getShowAsRootHelpMap(context);
		// The view fields are null until showAsRootWidget has run.
		help.put(iv, R.string.helptitle_caps_product_view_curve_view_interaction, R.string.help_caps_product_view_curve_view_interaction);
		help.put(q, R.string.helptitle_caps_product_view_curve_view_dutypoint_input, R.string.help_caps_product_view_curve_view_dutypoint_input);
		help.put(h, R.string.helptitle_caps_product_view_curve_view_dutypoint_input, R.string.help_caps_product_view_curve_view_dutypoint_input);
		
		return help;
	}

	@Override
	public void showAsRootWidget(ViewGroup root) {
		ViewGroup wrapper = inflateViewGroup(R.layout.caps_picture_viewer_widget, root);
		wrapper.findViewById(R.id.caps_picture_viewer_qh_input_bar).setVisibility(View.VISIBLE);
		iv = wrapper.findViewById(R.id.caps_picture_viewer_image_view);
		
		iv.setOnClickHandler(new R10kPinchMeView.onClickedEvent() {
            public void click(float x, float y) {
  	    		// Maps the tap from view coordinates back into image coordinates by inverting the
  	    		// current pan and zoom matrix, then divides by the view's scale factor. For
  	    		// example, with a matrix zoom of 2 and no offset, a tap at (400, 200) maps to
  	    		// (200, 100), and a scale factor of 0.5 turns that into (400, 200).
  	    		Matrix inverseMatrix = new Matrix();
  	    		iv.getImageMatrix().invert(inverseMatrix);
  	    		float[] originalXY = new float[2];
  	    		originalXY[0] = x;
  	    		originalXY[1] = y;
  	    		inverseMatrix.mapPoints(originalXY);

  	    		updateFromPoints(scale(originalXY[0]), scale(originalXY[1]));      
            }
        });
		
		// The Q and H preset takes precedence. Because the setters clear each other, normally at
		// most one preset is set.
		if(qValue != null && hValue != null) {
			updateFromQAndH(qValue, hValue);
		}
		else if(xCord != null && yCord != null) {
			updateFromPoints(xCord, yCord);
		}
		else {
			imageDl.download(origUrl, iv);
		}

	    setupListeners(wrapper);
	}
	
	private float scale(float orig) {
		// Keeps a zero coordinate at zero even if the scale factor is zero, where 0 divided by 0
		// would give NaN.
		if(orig == 0) return 0f;
		return orig / iv.getScaleFactor();
	}
	
	private void updateFromPoints(float x, float y) {	
        ImagingRequest req = new ImagingRequest(gc.getCapsContext());
        // Q and H are sent as zero strings and the point goes in dpx and dpy, truncated toward
        // zero, so 123.9 becomes "123".
        req.setQ("0.000000");
        req.setH("0.000000");
        req.setWidth(width);
        req.setHeight(height);
        req.setFrequency(frequency);
        req.setDpx(""+(int)x);
        req.setDpy(""+(int)y);
        req.setProductNumber(prodNr);
        req.setType(ImagingRequest.Type.CURVE);
        String url = req.getUrl();
        imageDl.download(url, iv);
        
        if(qhListener != null) {
        	qhListener.onPointUpdate(x, y);
        }
	}
	
	/**
	 * q and h are passed on without parsing. Values from setQAndH come from Double.toString, so
	 * 12.5 is sent as "12.5".
	 */
	public void updateFromQAndH(String q, String h) {
        ImagingRequest req = new ImagingRequest(gc.getCapsContext());
        req.setQ(q);
        req.setH(h);
        req.setFrequency(frequency);
        req.setWidth(width);
        req.setHeight(height);
        req.setProductNumber(prodNr);
        req.setType(ImagingRequest.Type.CURVE);
        String url = req.getUrl();
		imageDl.download(url, iv);
		
		if(qhListener != null) {
        	qhListener.onQHUpdate(q, h);
        }
	}
	
	private void setupListeners(ViewGroup view) {
		q = view.findViewById(R.id.caps_picture_viewer_qh_q_edittext);
		h = view.findViewById(R.id.caps_picture_viewer_qh_h_edittext);
		
		if(qValue != null && hValue != null) {
			// Only a Q and H preset fills the fields; a point preset leaves them as they are in
			// the layout.
			GuiWidget.setFormattedText(q, qValue);
			GuiWidget.setFormattedText(h, hValue);
		}

		update = view.findViewById(R.id.caps_picture_viewer_qh_input_bar_update_btn);
		// Sends the raw text of both fields, which may be empty.
		update.setOnClickListener(buttonView -> updateFromQAndH(q.getText().toString(), h.getText().toString()));
	}
	
	/**
	 * Both values have to be non-null, otherwise nothing changes. The values take effect at the
	 * next showAsRootWidget.
	 */
	public void setQAndH(Double newQ, Double newH) {
		if(newQ != null && newH != null) {
			qValue = newQ.toString();
			hValue = newH.toString();
			xCord = null;
			yCord = null;
		}
	
	}
	
	/**
	 * Both values have to be non-null, otherwise nothing changes. The point is used only at the
	 * next showAsRootWidget.
	 */
	public void setXYPoints(Float x, Float y) {
		if(x != null && y != null) {
			xCord = x;
			yCord = y;
			qValue = null;
			hValue = null;
		}
	}
}
