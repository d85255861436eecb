/*
 * Shows one product: the layout's flipper shows a no-data page when no product is set, or else a
 * picture pager, a row of detail items and action-bar actions. The product, the frequency and an
 * optional operating point (flow and head) are set before showAsRootWidget, which builds the whole
 * view once from them. The pager pages are image URLs built with ImagingRequest and loaded through
 * the shared ImageDownloader. The curve page keeps the operating point in fields shared with the
 * curve viewer, so a point picked there survives reopening it. Whether the videos row stays
 * enabled is settled later by a chained background request.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.CapsProductSharer;
import com.obnefen.caps.ImageDownloader;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.caps.parser.Document;
import com.obnefen.caps.requests.ImagingRequest;
import com.obnefen.caps.requests.PumpSystemIdRequest;
import com.obnefen.caps.requests.Request;
import com.obnefen.caps.requests.YoutubeVideoDocumentRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.PumpSystemId;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnListItemClicked so the project picker opened from the action bar can hand back the
 * chosen project.
 */
public class CapsProductViewWidget extends CapsGuiWidget implements OnListItemClicked<PersistentProject> {

    /**
     * Product on show. It is read when the view is built, so setProduct must come before
     * showAsRootWidget. Null gives the no-data page and the "not found" title.
     */
    private Product pump = null;
    private final String trackingString;
    private ViewFlipper flipper;
    private View caps_productview_list_helparea;
    /**
     * Child indexes in the flipper. They must match the order of the children in the
     * caps_product_view_widget layout.
     */
    private static final int FLIPPER_NO_DATA = 0;
    private static final int FLIPPER_DATA = 1;
    private ImageDownloader imageDl;
    private ViewPager pager;
    private Context context;
    /**
     * Operating point sent as Q and H on the curve request. onQHUpdate replaces both and
     * onPointUpdate clears both to null.
     */
    private Double flow;
    private Double head;
    private static final String TAG = "CapsProductViewWidget";
    /**
     * Point tapped in the curve viewer. onQHUpdate clears it, so after any update only one of the
     * two forms (Q/H or point) is set.
     */
    private Float qhXCord, qhYCord;
    /**
     * Filled in later by the video lookup's success handler. It is null until then, and also stays
     * null on error or an empty result.
     */
    private List<Document> youtubeVideoDocs;

    /**
     * Put on every imaging request and every saved product. It stays null unless setCapsFrequency
     * is called.
     */
    private CapsFrequency capsFreq;

    /**
     * flow and head may be null, and then the curve request carries no Q or H.
     */
    public CapsProductViewWidget(GuiContext gc, String
            tag,
                                 int widgetId, Double flow, Double head, String trackingString) {
        super(gc, tag, widgetId);
        this.trackingString = trackingString;
        imageDl = gc.getImageDownloader();
        this.flow = flow;
        this.head = head;
    }

    public CapsProductViewWidget(GuiContext gc, String tag, int widgetId, String trackingString) {
        this(gc, tag, widgetId, null, null, trackingString);
    }


    /**
     * Puts the tracking string into prop/evar 11 and the action into prop/evar 18. The product
     * number goes into prop/evar 35, but only when a product is set.
     */
    protected void trackEvent(int ev, String ev_action) {
        Track track = new Track();
        track.setEventId(ev);
        track.setProp(11, trackingString);
        track.setEvar(11, trackingString);
        track.setProp(18, ev_action);
        track.setEvar(18, ev_action);

        if (pump != null) {
            track.setProp(35, pump.getProductNumber());
            track.setEvar(35, pump.getProductNumber());
        }

        gc.track(track);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents hoc = super.getShowAsRootHelpMap(ctx);
        hoc.put(pager, R.string.helptitle_caps_product_view_images, R.string.help_caps_product_view_images);
        hoc.put(caps_productview_list_helparea, R.string.helptitle_caps_product_view_detailed_prod_info, R.string.help_caps_product_view_detailed_prod_info);
        return hoc;
    }

    /**
     * context is stored here because onSuccess needs it to build the ImageViews, so onSuccess must
     * run after this line.
     */
    @Override
    public void showAsRootWidget(ViewGroup root) {
        context = root.getContext();
        ViewGroup productview = inflateViewGroup(R.layout.caps_product_view_widget, root);
        flipper = ((ViewFlipper) productview.findViewById(R.id.caps_product_view_flipper));
        TrackerUtils.getTrackerInstance().trackPage("lastSeenShown");
        caps_productview_list_helparea = productview.findViewById(R.id.caps_productview_list_helparea);
        // The adapter starts empty and only gets pages from onSuccess. With no product, the pager
        // stays empty.
        CapsProductViewViewPagerAdapter pictureAdapter = new CapsProductViewViewPagerAdapter(context);
        pager = ((ViewPager) productview.findViewById(R.id.caps_product_view_picture_pager));
        pager.setAdapter(pictureAdapter);
        TabLayout tabLayout = ((TabLayout) productview.findViewById(R.id.caps_product_view_picture_pager_indicator));
        tabLayout.setupWithViewPager(pager);
        if (pump == null) {

            flipper.setDisplayedChild(FLIPPER_NO_DATA);
        } else {

            flipper.setDisplayedChild(FLIPPER_DATA);
            showProduct(productview, pump);

            Product product = pump;
            // The product is already loaded, so the pager is filled right away and not after a
            // request.
            onSuccess(product, pictureAdapter);

            TextView productNumber = (TextView) productview.findViewById(R.id.caps_product_view_product_number);
            GuiWidget.setFormattedText(productNumber, ": " + getProduct().getProductNumber());
        }


        // Keep parent views from stealing horizontal swipes meant for the picture pager
        pager.setOnTouchListener((v, event) -> {
            // This runs on every touch of the pager. Returning false lets the pager still handle
            // the event as usual.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });

    }


    /**
     * Adds one page for each media field of the product that is not null, in this order: picture,
     * Q/H curve, dimensional drawing, wiring diagram, motor curve. For example, a product with
     * only a picture and a curve gets two pages, picture first. Each download starts at once, and
     * a click opens a full viewer with id getId() + 1000. The adapter gets the finished list in
     * one addAll call.
     */
    private void onSuccess(Product result, CapsProductViewViewPagerAdapter pictureAdapter) {
        final String productNumber = getProduct().getProductNumber();

        List<View> views = new ArrayList<>();

        if (result.getPicture() != null) {
            ImagingRequest req = new ImagingRequest(gc.getCapsContext());
            req.setHeight(398);
            req.setWidth(569);
            req.setFrequency(capsFreq);
            req.setType(ImagingRequest.Type.PUMP_IMAGE);
            req.setProductNumber(productNumber);
            final String prodPictureUrl = req.getUrl();
            final ImageView imageView = new ImageView(context);
            imageView.setTag(context.getString(R.string.caps_product_image));
            imageView.setOnClickListener(v -> gc.enterGuiWidget(new CapsPictureViewerWidget(gc, (R.string.caps_product_image), getId() + 1000, prodPictureUrl)));

            imageDl.download(prodPictureUrl, imageView);

            views.add(imageView);
        }

        // The curve is requested larger (700x422) than the other images (569x398). It adds Q and H
        // only when flow or head is known.
        if (result.getCurve() != null) {
            ImagingRequest req = new ImagingRequest(gc.getCapsContext());
            req.setHeight(422);
            req.setWidth(700);
            req.setType(ImagingRequest.Type.CURVE);
            req.setFrequency(capsFreq);
            req.setProductNumber(productNumber);
            if (flow != null) {
                req.setQ(flow.toString());
            }
            if (head != null) {
                req.setH(head.toString());
            }
            final String url = req.getUrl();

            final ImageView imageView = new ImageView(context);
            final String qhCurveTitle = context.getString(R.string.caps_qh_curve);

            // One listener is reused every time the viewer is opened. It writes the widget's
            // fields, so the next click passes the latest point back to the viewer.
            final CapsQHPictureViewerWidget.OnQHUpdateListener qhListener = new CapsQHPictureViewerWidget.OnQHUpdateListener() {
                @Override
                public void onQHUpdate(String newQ, String newH) {
                    // A parse failure is only logged. If either value does not parse, flow and
                    // head keep their old values and the image is not reloaded.
                    try {
                        Double parsedQ = Double.parseDouble(newQ);
                        head = Double.parseDouble(newH);
                        flow = parsedQ;
                        // The raw strings go into the URL as the user typed them, not the parsed
                        // doubles. For example, "12.50" stays "12.50".
                        reloadQHCurveFromQH(imageView, newQ, newH);
                        // The tapped point is cleared so the next click sends Q and H.
                        qhXCord = null;
                        qhYCord = null;
                    } catch (NumberFormatException nfe) {
                        Log.d(TAG, nfe.getMessage());
                    }

                }

                @Override
                public void onPointUpdate(float x, float y) {
                    qhXCord = x;
                    qhYCord = y;
                    // flow and head are cleared after the reload so the click handler falls back
                    // to the tapped point.
                    reloadQHCurveFromPoints(imageView, x, y);
                    flow = null;
                    head = null;
                }
            };

            imageView.setTag(qhCurveTitle);

            imageView.setOnClickListener(v -> {
                // url is the curve URL built when this page was created, not any URL reloaded
                // since. The saved Q/H or point goes to the viewer separately.
                CapsQHPictureViewerWidget qhWidget = new CapsQHPictureViewerWidget(gc, getId() + 1000, productNumber, imageDl, url);
                qhWidget.setCapsFrequency(capsFreq);
                // Q/H wins when both are set. Otherwise the point is used if both of its
                // coordinates are set, and otherwise the viewer opens with neither.
                if (flow != null && head != null) {
                    qhWidget.setQAndH(flow, head);
                } else if (qhXCord != null && qhYCord != null) {
                    qhWidget.setXYPoints(qhXCord.floatValue(), qhYCord.floatValue());
                }
                qhWidget.setOnQHUpdateListener(qhListener);
                gc.enterGuiWidget(qhWidget);
            });

            imageDl.download(url, imageView);
            views.add(imageView);
        }

        if (result.getDimensionaldrawing() != null) {
            ImagingRequest req = new ImagingRequest(gc.getCapsContext());
            req.setHeight(398);
            req.setFrequency(capsFreq);
            req.setWidth(569);
            req.setType(ImagingRequest.Type.DIMENSIONAL_DRAWING);
            req.setProductNumber(productNumber);
            final String url = req.getUrl();

            final ImageView imageView = new ImageView(context);
            final String dimensionalDrawingString = context.getString(R.string.caps_dimensional_drawing);

            imageView.setOnClickListener(v -> gc.enterGuiWidget(new CapsPictureViewerWidget(gc, (R.string.caps_dimensional_drawing), getId() + 1000, url)));

            imageView.setTag(dimensionalDrawingString);
            imageDl.download(url, imageView);
            views.add(imageView);
        }

        if (result.getElectricaldiagram() != null) {
            ImagingRequest req = new ImagingRequest(gc.getCapsContext());
            req.setFrequency(capsFreq);
            req.setHeight(398);
            req.setWidth(569);
            req.setType(ImagingRequest.Type.WIRING_DIAGRAM);
            req.setProductNumber(productNumber);
            final String url = req.getUrl();

            final ImageView imageView = new ImageView(context);
            final String wiringDiagramString = context.getString(R.string.caps_wiring_diagram);

            imageView.setOnClickListener(v -> gc.enterGuiWidget(new CapsPictureViewerWidget(gc, (R.string.caps_wiring_diagram), getId() + 1000, url)));

            imageDl.download(url, imageView);
            imageView.setTag(wiringDiagramString);

            views.add(imageView);
        }

        if (result.getMotorcurve() != null) {
            ImagingRequest req = new ImagingRequest(gc.getCapsContext());
            req.setFrequency(capsFreq);
            req.setHeight(398);
            req.setWidth(569);
            req.setType(ImagingRequest.Type.MOTOR_CURVE);
            req.setProductNumber(productNumber);
            final String url = req.getUrl();

            final ImageView imageView = new ImageView(context);
            final String motorCurveString = context.getString(R.string.caps_motor_curve);

            imageView.setOnClickListener(v -> gc.enterGuiWidget(new CapsPictureViewerWidget(gc, (R.string.caps_motor_curve), getId() + 1000, url)));

            imageDl.download(url, imageView);
            imageView.setTag(motorCurveString);

            views.add(imageView);
        }
        pictureAdapter.addAll(views);
    }

    /**
     * Uses the same size and type as the first curve request. It leaves out Q or H when that
     * string is null, and it downloads into the same ImageView so the pager page updates in place.
     */
    private void reloadQHCurveFromQH(final ImageView imageView, String newQ, String newH) {
        ImagingRequest req = new ImagingRequest(gc.getCapsContext());
        req.setFrequency(capsFreq);
        req.setHeight(422);
        req.setWidth(700);
        req.setType(ImagingRequest.Type.CURVE);
        req.setProductNumber(getProduct().getProductNumber());

        if (newQ != null) {
            req.setQ(newQ);
        }
        if (newH != null) {
            req.setH(newH);
        }

        String url = req.getUrl();

        imageDl.download(url, imageView);
    }

    /**
     * Sends the tapped pixel in place of an operating point: Q and H are sent as zero strings. The
     * coordinates are cut to ints, so x = 123.8 is sent as "123".
     */
    private void reloadQHCurveFromPoints(final ImageView imageView, float x, float y) {
        ImagingRequest req = new ImagingRequest(gc.getCapsContext());
        req.setFrequency(capsFreq);
        req.setQ("0.000000");
        req.setH("0.000000");
        req.setHeight(422);
        req.setWidth(700);
        req.setType(ImagingRequest.Type.CURVE);
        req.setDpx("" + (int) x);
        req.setDpy("" + (int) y);
        req.setProductNumber(getProduct().getProductNumber());

        String url = req.getUrl();

        imageDl.download(url, imageView);
    }

    /**
     * Returns pump with no null check. The callers here dereference the result, so they rely on a
     * product being set.
     */
    private Product getProduct() {
        return pump;
    }

    @Override
    public String getTopTitle(Context context) {
        if (pump == null) {
            return context.getString(R.string.caps_search_notFound_title);
        }
        return getProduct().getName();
    }

    /**
     * Sets the title and subtitle of each detail row and opens the row's sub-widget on click. Each
     * sub-widget is built once here, so repeated taps reopen the same instance.
     */
    private void showProduct(ViewGroup root, final Product pup) {
        CapsSpecsWidget specsWidget = new CapsSpecsWidget(gc, getId() + 1000, pup);
        View specs = root.findViewById(R.id.caps_product_view_specification_list_item);
        setListItem(specs, R.string.caps_productView_specifications_title, R.string.caps_productView_specifications_subtitle);
        specs.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("specificationsClicked");
            gc.enterGuiWidget(specsWidget);
        });

        CapsQuotationTextWidget quotationWidget = new CapsQuotationTextWidget(gc, getId() + 1000, pup);
        View quoteTexts = root.findViewById(R.id.caps_product_view_quotation_text_list_item);
        setListItem(quoteTexts, R.string.caps_productView_quotationText_title, R.string.caps_productView_quotationText_subtitle);
        quoteTexts.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("quotationsClicked");
            gc.enterGuiWidget(quotationWidget);
        });

        CapsDocumentationWidget documentation = new CapsDocumentationWidget(gc, getId() + 1000, pup);
        View documents = root.findViewById(R.id.caps_product_view_documents_list_item);
        setListItem(documents, R.string.caps_productView_documentation_title, R.string.caps_productView_documentation_subtitle);
        documents.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("documentClicked");
            gc.enterGuiWidget(documentation);
        });

        // The video widget is built without the product. It gets the document list only when
        // tapped, and that list is whatever the lookup has stored by then, which may still be
        // null.
        final CapsVideoDocumentListWidget vidWdgt = new CapsVideoDocumentListWidget(gc, getId() + 1000);
        final View videos = root.findViewById(R.id.caps_product_view_videos_list_item);
        setListItem(videos, R.string.caps_productView_video_title, R.string.caps_productView_video_subtitle);
        videos.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("videosClicked");
            vidWdgt.setVideoDocList(youtubeVideoDocs);
            gc.enterGuiWidget(vidWdgt);
        });
        // Starts the background lookup that may later grey out this row.
        setAreVideosAvailable(videos, pup.getProductNumber());

        CapsServicePartListsWidget serviceParts = new CapsServicePartListsWidget(gc, getId() + 1000, pup);
        View partsList = root.findViewById(R.id.caps_product_view_service_parts_list_item);
        setListItem(partsList, R.string.caps_productView_serviceParts_title, R.string.caps_productView_serviceParts_subtitle);
        partsList.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("servicePartsClicked");
            gc.enterGuiWidget(serviceParts);
        });
    }

    /**
     * Runs in two steps: a pump-system-id request, then a generator that turns the first id into a
     * video document request. The handler receives the result of that chain. An empty list
     * disables the row, and a non-empty list is stored for the click. A null result or an error
     * leaves the row enabled and the list null.
     */
    private void setAreVideosAvailable(final View videoView, final String productNumber) {
        StatusHandler yt2ProdNumStatusHandler = new StatusHandler() {
            @Override
            public void success(Object result) {
                Log.d(TAG, "got a successful respons with res: " + result);
                if (result != null) {
                    List<Document> r = (List<Document>) result;
                    if (r == null || r.size() == 0) {
                        disableView(videoView);
                    } else {
                        youtubeVideoDocs = r;
                    }
                }
            }

            @Override
            public void error(Exception e) {
                Log.d(TAG, "got an error respons with e: " + e.getMessage());
            }

            @Override
            public void cancelled() {
            }
        };

        PumpSystemIdRequest systemIdReq = new PumpSystemIdRequest(gc.getCapsContext());
        systemIdReq.setProductNumber(productNumber);
        systemIdReq.setNonBlocking(false);
        // Chain a video document lookup for the first pump system id found
        systemIdReq.setGenerator(result -> {
            // When no system id is found, no video request is chained.
            if (result != null && result instanceof List && ((List) result).size() > 0) {
                List<PumpSystemId> pumpSystemIds = (List<PumpSystemId>) result;
                PumpSystemId id = pumpSystemIds.get(0);
                return getNextRequest(id);
            } else
                return null;
        });

        gc.doCapsBackgroundRequest(systemIdReq, yt2ProdNumStatusHandler, this, productNumber);
    }

    /**
     * Builds the video document request for a single pump system id.
     */
    private Request getNextRequest(final PumpSystemId id) {
        android.util.Log.d(TAG, "entered getNextRequest, adaper, id");
        YoutubeVideoDocumentRequest ytDocReq = new YoutubeVideoDocumentRequest(gc.getCapsContext());
        ytDocReq.setPumpSystemId(id.pumpSystemId);
        ytDocReq.setNonBlocking(false);

        return ytDocReq;
    }

    /**
     * Greys the title and subtitle, hides the arrow and marks the row unclickable. It expects the
     * row to contain the three list-item ids.
     */
    private void disableView(View videoView) {
        videoView.setClickable(false);
        TextView title = (TextView) videoView.findViewById(R.id.caps_product_view_list_item_title);
        TextView subtitle = (TextView) videoView.findViewById(R.id.caps_product_view_list_item_subtitle1);
        ImageView arrow = (ImageView) videoView.findViewById(R.id.caps_product_view_list_item_arrow);

        title.setTextColor(Color.GRAY);
        subtitle.setTextColor(Color.GRAY);
        arrow.setVisibility(View.INVISIBLE);

        videoView.invalidate();
    }

    /**
     * The row must contain the shared title and subtitle ids. findViewById returns null for a
     * missing id, and setText on it would then throw.
     */
    private void setListItem(
            View item, int titleStringId, int subtitle1StringId) {

        TextView title = (TextView) item.findViewById(R.id.caps_product_view_list_item_title);
        TextView subtitle = (TextView) item.findViewById(R.id.caps_product_view_list_item_subtitle1);
        title.setText(titleStringId);
        subtitle.setText(subtitle1StringId);
    }

    /**
     * Must be called before showAsRootWidget for the images to use it. Later calls still reach
     * saved products and curve reloads.
     */
    public void setCapsFrequency(CapsFrequency capsFreq) {
        this.capsFreq = capsFreq;
    }

    /**
     * Each action reads getProduct() and capsFreq when it is tapped, not when the action bar is
     * built.
     */
    @Override
    public R10kActionBar getActionBar(R10kActionBar ab) {
        ab = super.getActionBar(ab);

        ab.addItem(R10kActionBar.ActionType.ADD_TO_FAVORITE, new Runnable() {
            @Override
            public void run() {
                trackEvent(43, "Add to favourites");
                AdobeTracker.getInstance().trackAdobeAddToFavorites();
                Log.w(TAG, "Attempting to save product to favorites: " + getProduct());
                PersistentProduct persistentProduct = new PersistentProduct(getProduct());
                persistentProduct.setFrequency(capsFreq);
                gc.getCapsProductStorage().saveFavoriteProduct(persistentProduct);
            }
        });
        // The picker gets this widget as its callback and reports the chosen project to
        // onItemClicked.
        ab.addItem(R10kActionBar.ActionType.ADD_TO_PROJECT, new Runnable() {
            @Override
            public void run() {
                trackEvent(42, "Add to project");
                AdobeTracker.getInstance().trackAdobeAddProject();
                CapsProjectPickWidget widget = new CapsProjectPickWidget(gc, getId() + 1000, CapsProductViewWidget.this);
                gc.enterGuiWidget(widget);
            }
        });
        ab.addItem(R10kActionBar.ActionType.SHARE, 1, new Runnable() {
            @Override
            public void run() {
                trackEvent(41, "Send email");
                // Unlike the favorite, compare and project actions, this one sets no frequency on
                // the shared product.
                CapsProductSharer.shareProducts(Arrays.asList(new PersistentProduct(getProduct())), null, gc);
            }
        });
        ab.addItem(R10kActionBar.ActionType.ADD_TO_COMPARE, 0, new Runnable() {
            @Override
            public void run() {
                trackEvent(44, "Compare");
                AdobeTracker.getInstance().trackAdobeCompare();
                PersistentProduct persistentProduct = new PersistentProduct(getProduct());
                persistentProduct.setFrequency(capsFreq);
                gc.getCapsProductStorage().saveCompareProduct(persistentProduct);
            }
        });

        return ab;
    }

    /**
     * Only stored here. The view is not rebuilt, so a product set after showAsRootWidget shows up
     * only in actions and tracking.
     */
    public void setProduct(Product product) {
        this.pump = product;
    }

    @Override
    public void onItemClicked(PersistentProject item) {
        PersistentProduct persistentProduct = new PersistentProduct(getProduct());
        persistentProduct.setFrequency(capsFreq);
        gc.getCapsProductStorage().savePersistentProductToProject(persistentProduct, item);
    }

    @Override
    public boolean isSwipeSupported() {
        return false;
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return "Product view";
    }
}
