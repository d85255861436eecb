/*
 * Shows an exploded service drawing and lets the user tap its numbered hotspots to open the
 * matching service part. setDrawingLink and setPartList must be called before showAsRootWidget.
 * The part list builds the position map used both to filter hotspots and to resolve taps, and the
 * drawing link supplies the id for the drawing request. showAsRootWidget adds an empty container
 * at once and fills it with a pinch-zoom view when the background request succeeds. A single
 * CapsServicePartWidget is created up front and reused for every tapped hotspot.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.soldarel.go.R;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.ServiceDrawingRequest;
import com.obnefen.caps.responses.Hotspot;
import com.obnefen.caps.responses.Link;
import com.obnefen.caps.responses.ServiceDrawingResponse;
import com.obnefen.caps.responses.ServicePart;
import com.obnefen.caps.responses.ServicePartDrawingLink;
import com.obnefen.caps.responses.ServicePartList;
import com.obnefen.r10k.BitmapUtils;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CapsExplodedViewPictureViewerWidget extends CapsGuiWidget {

    private static final String TAG = "CapsExViewPicViewWidget";
    private ServicePartDrawingLink drawingLink;
    private ServicePartList partList;
    /**
     * Maps a position label to the part shown for it; rebuilt from scratch each time setPartList
     * is called.
     */
    private Map<String, ServicePart> posMap;
    /**
     * Built once with this widget's id plus 100, then given a new part before each entry.
     */
    private CapsServicePartWidget servicePartWidget;

    public CapsExplodedViewPictureViewerWidget(GuiContext gc, String widgetName, int id) {
        super(gc, widgetName, id);
        servicePartWidget = new CapsServicePartWidget(gc, getId() + 100);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        return super.getActionBar(actionBar);
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.caps_productView_serviceDrawing_button);
    }

    @Override
    public String getTrackingStringInEnglish(Context context) {
        return mapStringToTrackingStringInEnglish(context, R.string.caps_productView_serviceDrawing_button);
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSwipeSupported() {
        // Swipe is off, presumably so pan and pinch gestures on the drawing reach the image view.
        return false;
    }

    @Override
    public void showAsRootWidget(final ViewGroup root) {
        // The container is added before the request runs, so the widget has a placeholder that is
        // filled once the drawing arrives.
        final FrameLayout container = new FrameLayout(root.getContext());
        root.addView(container);

        Link link = drawingLink.getLink();
        ServiceDrawingRequest request = new ServiceDrawingRequest(gc.getCapsContext());
        // The drawing id is taken from the link's href; if none can be extracted, the container
        // stays empty and no request is sent.
        String servicePartId = ServiceDrawingRequest.getIdFromRelUrl(link.getHref());
        if (servicePartId == null) {
            android.util.Log.d(TAG, "Coulnd not extract id from serviceDrawingRequest");
            return;
        }
        request.setId(servicePartId);
        // Runs as a blocking background request; the error and cancel handlers do nothing, so a
        // failure leaves the container empty.
        request.setNonBlocking(false);
        gc.doCapsBackgroundRequest(request, new StatusHandler() {

            @Override
            public void error(Exception e) {}

            @Override
            public void cancelled() {}

            @Override
            public void success(Object response) {
                ServiceDrawingResponse drawingResponse = (ServiceDrawingResponse) response;

                // keep only hotspots that match a known part position
                List<Hotspot> filteredHotspots = filterHotspots(drawingResponse.getHotspots(), posMap);
                final CapsExplodedViewPinchMeView view = new CapsExplodedViewPinchMeView(root.getContext());
                view.setHotspots(filteredHotspots);

                view.onHotSpotClicked(hotspot -> {
                    android.util.Log.d(TAG, "hotspot clicked: " + hotspot);
                    String position = hotspot.getText();
                    // Hotspots were already filtered to keys in posMap, but a null text is still
                    // checked before the lookup.
                    if (position == null) {
                        return;
                    }
                    ServicePart servicePart = posMap.get(position);
                    if (servicePart != null) {
                        servicePartWidget.setServicePart(servicePart);
                        gc.enterGuiWidget(servicePartWidget);
                    }
                });

                BitmapUtils.DecodedBitmap decodedBitmap = BitmapUtils.decodeImage(drawingResponse.getDataFileName());
                // If the image cannot be decoded, the view is still added without a bitmap, and
                // the hotspots have nothing drawn under them.
                if (decodedBitmap != null) {
                    // The sample size used for decoding is passed on, presumably so the view can
                    // scale hotspot coordinates to the reduced bitmap.
                    view.setInSampleSize(decodedBitmap.o.inSampleSize);
                    view.setImageBitmap(decodedBitmap.b);
                    view.startAnimationWhenReady(true);
                }

                // Any earlier view is removed first, so a repeated success leaves a single drawing
                // in the container.
                container.removeAllViews();
                container.addView(view);
            }
        }, this, null);
    }

    /**
     * Keeps the original order, and drops hotspots whose text is not a position key; a null text
     * is dropped too, because null positions are never put into the map.
     */
    protected List<Hotspot> filterHotspots(List<Hotspot> hotspots, Map<String, ServicePart> posMap) {
        List<Hotspot> result = new ArrayList<Hotspot>();

        for (Hotspot hotspot : hotspots) {
            if (posMap.containsKey(hotspot.getText())) {
                result.add(hotspot);
            }
        }

        return result;
    }

    public void setDrawingLink(ServicePartDrawingLink link) {
        drawingLink = link;
    }

    public void setPartList(ServicePartList partList) {
        this.partList = partList;
        createServicePartMap();
    }

    /**
     * Needs partList to be set; a part with sub-parts is keyed by each sub-part's position, and
     * any other part by its own position.
     */
    private void createServicePartMap() {
        posMap = new HashMap<String, ServicePart>();

        for (ServicePart servicePart : partList.getParts()) {
            List<ServicePart> parts2 = servicePart.getParts();
            if (parts2 != null && parts2.size() > 0) {// there is sub parts
                // construct the posMap with a key being a position number, and a value - the parent part
                for (ServicePart subpart : parts2) {
                    // parts without a position are skipped
                    if (subpart.getPosition() == null) continue;

                    // A tap on a sub-part's number opens its parent: if part A has sub-parts at
                    // "3" and "4", both keys map to A. A repeated position overwrites the earlier
                    // entry.
                    posMap.put(subpart.getPosition(), servicePart);
                }
            } else {
                if (servicePart.getPosition() == null) continue;

                posMap.put(servicePart.getPosition(), servicePart);
            }
        }
    }
}
