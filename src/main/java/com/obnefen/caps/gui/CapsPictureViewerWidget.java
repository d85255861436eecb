package com.obnefen.caps.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

/**
 * A CAPS picture viewer widget showing the passed picture.
 */
public class CapsPictureViewerWidget extends CapsGuiWidget {

    private final String url;
    private int picTitle;
    
    private int imgRes;
    private String widgetTitle; 

    /**
     * Creates a new CapsPictureViewerWidget showing the picture at the passed url.
     *
     * @param gc     The GuiContext.
     * @param picTitle The title of the picture, or 0 for default name.
     * @param id    The id for the widget.
     * @param url    The url of the image to show.
     */
    public CapsPictureViewerWidget(GuiContext gc, int picTitle, int id, String url) {
        super(gc, "CapsPictureViewerWidget", id);
        
        this.url = url;
        this.picTitle = picTitle;
    }
    
    public CapsPictureViewerWidget(GuiContext gc, String picTitle, int id, int imgRes) {
        super(gc, "CapsPictureViewerWidget", id);
        
        this.imgRes = imgRes;
        this.url = "";
        this.widgetTitle = picTitle;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultBar) {
        return super.getActionBar(defaultBar);
    }
    
    @Override
    public void showAsRootWidget(ViewGroup root) {
        ViewGroup inf = inflateViewGroup(R.layout.caps_picture_viewer_widget, root);
        try {
        	ImageView imageView = null;
            imageView = (ImageView) inf.findViewById(R.id.caps_picture_viewer_image_view);
            
            // An empty url means the picture is a local drawable resource.
            if (TextUtils.isEmpty(url.trim())) {
	            imageView.setImageDrawable(ContextCompat.getDrawable(gc.getContext(), imgRes));
	            
		    } else {
		        gc.getImageDownloader().download(url, imageView);
		    }
        } catch(Exception ex) {
        	Log.d("CapsPictureViewerWidget", "NotFoundException " + ex.getCause());
            
        }
    }

    @Override
    public String getTopTitle(Context context) {
    	if(widgetTitle != null && !widgetTitle.equalsIgnoreCase("")){
    		return widgetTitle;
    	}
        if(picTitle == 0)
            return context.getString(R.string.caps_product_image);
        return context.getString(picTitle);
    }


    @Override
    public String getTrackingStringInEnglish(Context context) {
    	if(picTitle == 0)
    		return mapStringToTrackingStringInEnglish(context, R.string.caps_product_image);
    	return mapStringToTrackingStringInEnglish(context, picTitle);
    }
    
    @Override
    public boolean isSwipeSupported() {
    	return false;
    }
}
