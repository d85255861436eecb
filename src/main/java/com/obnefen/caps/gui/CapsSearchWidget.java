/*
 * Hosts product search on three pages of a ViewPager linked to a TabLayout: by product number, by
 * name and by scanned QR code. Number search and a chosen product suggestion both end in
 * doSearchByNumberRequest, which tracks the mode of the current page and opens the product view.
 * Name search sends a background guided-search request on each edit of two or more characters or
 * on the search action, and fills CapsSearchByNameAdapter on success. Selecting the QR page starts
 * a scanner activity if camera permission is granted. onActivityResult then routes the scan to a
 * number search, a link prompt or an error dialog, and returns to the number page.
 */
package com.obnefen.caps.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.GuidedSearchSuggestion;
import com.obnefen.caps.requests.ProductGuidedSearchRequest;
import com.obnefen.caps.responses.GuidedSearchResponseEntry;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.mixit.license.BarcodeScanningActivity;
import com.obnefen.v26changes.RuntimePermissionUtil;

import java.util.List;

public class CapsSearchWidget extends CapsGuiWidget implements OnListItemClicked<GuidedSearchSuggestion> {
    private static final String TAG = "CapsSearchWidget";
    /**
     * The number page; onActivityResult looks its input field up again, and changeFocusToNumbers
     * clicks it.
     */
    private View searchByNumber;
    private CapsSearchByNameAdapter searchAdapter = null;
    private ListView searchByNameListView = null;
    private ImageView searchByNameLoading;
    /**
     * Handler of the most recent name search; a cancelled handler compares itself with this field
     * before it hides the loading animation.
     */
    private StatusHandler searchByNameHandler;
    private EditText searchByNameInput = null;
    /**
     * Taken from the flipper in showAsRootWidget and cast to Activity for the permission check and
     * the scanner start, so the widget must be shown inside an Activity context or the cast
     * throws.
     */
    private Context context;
    private EditText numberInputField;
    /**
     * The current page index drives both the help entries and the tracked search mode: 0 number, 1
     * name, 2 QR, matching the order of views given to the pager adapter.
     */
    private ViewPager pager;

    public CapsSearchWidget(GuiContext gc, int id) {
        super(gc, "CapsSearchWidget", id);
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.caps_search_title);
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return mapStringToTrackingStringInEnglish(ctx, R.string.caps_search_title);
    }

    private void trackSearchStarted() {
        Track track = new Track();
        track.setEventId(23);
        Integer key = 11;
        track.setProp(key, "Search");
        track.setEvar(key, "Search");
        gc.track(track);
    }

    /**
     * The mode comes from whichever page is current when the search runs. A scan searched while
     * page 2 is still showing sends event 25 with "QR: " plus the number. Pages 0 and 1 send event
     * 24, and any other index sends event 24 with an empty mode, giving ": " plus the number.
     */
    private void trackSearchProductSelected(String productNumber) {
        Track track = new Track();
        Integer key = 11;
        track.setProp(key, "Search");
        track.setEvar(key, "Search");

        String mode = "";
        int eventId = 24;
        switch (pager.getCurrentItem()) {
            case 0:
                mode = "Number";
                break;
            case 1:
                mode = "Name";
                break;
            case 2:
                mode = "QR";
                eventId = 25;
                break;
        }

        track.setEventId(eventId);
        int propKey = 12;
        String value = mode + ": " + productNumber;
        track.setProp(propKey, value);
        track.setEvar(propKey, value);
        gc.track(track);
    }


    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents helpMap = super.getShowAsRootHelpMap(ctx);
        // Help depends on the page: the number page gets its input field, the name page gets its
        // input and, when there are results, each laid-out row, and the QR page adds nothing to
        // the base map.
        int pos = pager.getCurrentItem();
        if (pos == 0) {
            helpMap.put(numberInputField, R.string.helptitle_caps_search_by_number,
                    R.string.help_caps_search_by_number);
        } else if (pos == 1) {
            helpMap.put(searchByNameInput, R.string.helptitle_caps_search_by_name,
                    R.string.help_caps_search_by_name);
            if (searchByNameListView != null && searchAdapter.getCount() > 0) {
                for (int i = 0; i < searchByNameListView.getChildCount(); i++) {
                    View item = searchByNameListView.getChildAt(i);
                    // Rows are matched by the "listitem" tag that CapsSearchByNameAdapter sets on
                    // each newly inflated row.
                    item = item.findViewWithTag("listitem");
                    helpMap.put(item, R.string.helptitle_caps_search_select_result,
                            R.string.help_caps_search_select_result);
                }
            }
        }
        return helpMap;
    }


    @Override
    public void showAsRootWidget(ViewGroup topViewflipper) {
        // The search start is tracked before any view is built, each time the widget is shown as
        // root.
        trackSearchStarted();

        context = topViewflipper.getContext();

        ViewGroup rootView = inflateViewGroup(R.layout.caps_search_widget, topViewflipper);

        // The three pages are inflated without a parent and passed to the pager adapter in this
        // order, which fixes their indices at 0, 1 and 2; each one carries a localized string as
        // its tag.
        searchByNumber = inflateOrphanView(R.layout.caps_search_by_number_include, context);
        searchByNumber.setTag(context.getString(R.string.caps_search_segmented_productNumber));
        View searchByName = inflateOrphanView(R.layout.caps_search_by_name_include, context);
        searchByName.setTag(context.getString(R.string.caps_search_segmented_name));
        View searchByQr = inflateOrphanView(R.layout.caps_search_by_qr_code_include, context);
        searchByQr.setTag(context.getString(R.string.caps_search_segmented_qr));

        View[] views = {searchByNumber, searchByName, searchByQr};

        CapsSearchWidgetPagerAdapter adapter = new CapsSearchWidgetPagerAdapter(context, views,
                new int[]{0, 0, 0});

        pager = rootView.findViewById(R.id.caps_search_widget_pager);
        pager.setAdapter(adapter);
        TabLayout tabLayout = rootView.findViewById(R.id.caps_search_widget_tab_indicator);
        // The adapter is set before the tabs are linked, so the tab layout has pages to build its
        // tabs from.
        tabLayout.setupWithViewPager(pager);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int pos) {
                // Only entering page 2 reacts. Each time that page is selected and the permission
                // check passes, the scanner starts again with request code 6, and its result comes
                // back through onActivityResult.
                if (pos == 2) {
                    //Need to check if we have the camera permission. If yes proceed.
                    if (RuntimePermissionUtil.getInstance().checkPermission((Activity) context, RuntimePermissionUtil.REQUEST_CODE_ASK_QR_SCAN_CAMERA_PERMISSIONS)) {
                        //Open the QR code scanner
                        Intent intent = new Intent(context, BarcodeScanningActivity.class);
                        intent.putExtra("GSCConfigNumber", 6);
                        ((Activity) context).startActivityForResult(intent, 6);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Both setups store the input fields and the list that the help map and the search methods
        // read later.
        setupSearchByNumber(searchByNumber);
        setupSearchByName(searchByName);

        // Opens the search/products analytics state, which the callback passed by
        // doSearchByNumberRequest ends.
        AdobeTracker.getInstance().trackAdobeStartState("search", "products");
    }


    private void setupSearchByName(View searchByName) {
        searchByNameListView = searchByName.findViewById(R.id.caps_search_by_name_result_list);
        searchAdapter = new CapsSearchByNameAdapter(searchByName.getContext(), this);
        searchByNameListView.setAdapter(searchAdapter);

        searchByNameLoading = searchByName.findViewById(R.id.caps_search_by_name_loading_anim);

        searchByNameInput = searchByName.findViewById(R.id.caps_search_by_name_edittext);
        searchByNameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "ab" sends a request for "ab"; a single character or an empty field sends
                // nothing and leaves the previous results on screen.
                if (s != null && s.length() > 1) {
                    doSearchByNameRequest(s.toString().trim());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchByNameInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearchByNameRequest(searchByNameInput.getText().toString().trim());
            }
            // Returning false leaves the action to the editor's default handling after the search
            // has been sent.
            return false;
        });

        /*
         * Listen for touch events on the searchresult list.
         * When dragging up the keyboard is hidden
         */
        searchByNameListView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                gc.hideVirtualKeyboard();
            }
            // Returning false passes the event on to the list, so it still scrolls while the
            // keyboard is hidden.
            return false;
        });

        // The result list can take focus neither by key navigation nor by touch.
        searchByNameListView.setFocusable(false);
        searchByNameListView.setFocusableInTouchMode(false);
    }

    /**
     * Builds a guided search over the SALEABLE domain that matches product names but not product
     * groups, records its handler as the latest one, and sends it as non-blocking with
     * searchAdapter as the last argument.
     */
    private void doSearchByNameRequest(String text) {
        ProductGuidedSearchRequest byNameRequest = new ProductGuidedSearchRequest(gc.getCapsContext());
        byNameRequest.setSearchDomain("SALEABLE");
        byNameRequest.setSearchString(text);
        byNameRequest.setProductGroupSearch(false);
        byNameRequest.setProductNameSearch(true);
        StatusHandler handler = new StatusHandler() {

            @Override
            public void success(Object res) {
                hideSearchByNameLoadingAnimation();
                Log.d(TAG, "search by name success");
                // Each success replaces the whole suggestion list with entries parsed from the
                // response.
                populateSearchByNameResults((List<GuidedSearchResponseEntry>) res);
            }


            @Override
            public void error(Exception e) {
                hideSearchByNameLoadingAnimation();
                Log.d(TAG, "search by Number exception: ", e);
            }

            @Override
            public void cancelled() {
                // A newer search cancels this one and keeps the animation for itself.
                if (searchByNameHandler == this) {
                    hideSearchByNameLoadingAnimation();
                }
            }
        };
        // Recorded before the request is sent, so when an older request is cancelled after this
        // point, its handler no longer matches and leaves the animation running.
        searchByNameHandler = handler;
        byNameRequest.setNonBlocking(true);
        gc.doCapsBackgroundRequest(byNameRequest, handler, this, searchAdapter);

        // The loading animation starts after the request is handed over, and success, error or
        // cancellation hides it.
        showSearchByNameLoadingAnimation();
    }

    private void populateSearchByNameResults(List<GuidedSearchResponseEntry> t) {
        List<GuidedSearchSuggestion> suggestions = GuidedSearchSuggestion.parseRes(t);
        // Clearing before adding means an empty response empties the list.
        searchAdapter.clear();
        searchAdapter.addAll(suggestions);
    }


    @Override
    public void onItemClicked(GuidedSearchSuggestion item) {
        gc.hideVirtualKeyboard();
        // A suggestion that is an actual product is opened with its id used as the product number.
        // Any other suggestion is written into the name field and searched by its text; setting
        // that text also fires the text watcher, which sends its own request when the text has two
        // or more characters.
        if (item.isActualProduct()) {
            doSearchByNumberRequest(item.getId());
        } else {
            searchByNameInput.setText(item.getText());
            doSearchByNameRequest(item.getText());
        }
    }

    private void showSearchByNameLoadingAnimation() {
        searchByNameLoading.setVisibility(View.VISIBLE);
        // The loading view's background must be an AnimationDrawable, otherwise this cast throws.
        AnimationDrawable anim = (AnimationDrawable) searchByNameLoading.getBackground();
        anim.start();
    }

    private void hideSearchByNameLoadingAnimation() {
        searchByNameLoading.setVisibility(View.GONE);
        AnimationDrawable anim = (AnimationDrawable) searchByNameLoading.getBackground();
        anim.stop();
    }

    private void setupSearchByNumber(View searchByNumber) {

        numberInputField = searchByNumber.findViewById(R.id.caps_search_by_number_edittext);
        // Number search runs only on the keyboard's search action, with the trimmed text;
        // returning false leaves the action to the editor's default handling.
        numberInputField.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearchByNumberRequest(numberInputField.getText().toString().trim());
            }
            return false;
        });
    }

    /**
     * Tracks the search with the mode of the current page, then opens the product by number and
     * passes a callback that ends the search/products analytics state.
     */
    private void doSearchByNumberRequest(String text) {
        trackSearchProductSelected(text);
        CapsProductOpener.openProductViewForByProductNumber(text, gc, this, () ->
                AdobeTracker.getInstance().trackAdobeEndState(
                        "search",
                        "products"));
    }

    /**
     * @param requestCode The integer request code originally supplied to startActivityForResult(), allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param data        An Intent, which can return result data to the caller (various data can be attached to Intent "extras").
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Without data nothing happens, not even the move back to the number page below.
        if (data == null) {
            return;
        }

        String scanResult = data.getStringExtra("SearchData");

        String productNumber = getIDStringFromContent(scanResult);

        // A scan that yields a product number fills the number field and searches at once, still
        // tracked as a QR search because page 2 is current.
        if (productNumber != null) {
            //Stuff the result into the product number input field and do a search
            EditText productNumberField = searchByNumber.findViewById(R.id.caps_search_by_number_edittext);
            productNumberField.setText(productNumber);
            doSearchByNumberRequest(productNumber);
        } else if (scanResult != null && (scanResult.startsWith("http://") || scanResult.startsWith("https://"))) {
            //Show a dialog box and ask if the user wants to open that URL
            R10kDialog r10kDialog = gc.createDialog();
            // The scanned link is appended after the warning text and is opened through an
            // ACTION_VIEW intent only if the yes button is pressed.
            String message = context.getResources().getString(R.string.caps_search_qr_warning_message) + ":\n" + scanResult;
            r10kDialog.setText(message);
            r10kDialog.setTitle(R.string.caps_search_qr_warning_title);
            r10kDialog.setYesButtonText(R.string.caps_search_qr_warning_ok);
            r10kDialog.setNoButtonText(R.string.caps_search_qr_warning_cancel);
            r10kDialog.setYesListener(() -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(scanResult));
                gc.startActivity(browserIntent);
            });
            r10kDialog.show();
        } else {
            //Show an error message: not a scanned product number format
            R10kDialog r10kDialog = gc.createDialog();
            // Anything that is neither a product number nor an http or https link gets this
            // single-button dialog.
            r10kDialog.setTitle(R.string.caps_search_invalidQrCode_title);
            r10kDialog.setText(R.string.caps_search_invalidQrCode_message);
            r10kDialog.setYesButtonText(R.string.general_ok);
            r10kDialog.show();
        }
        // Runs after any of the three outcomes, so the number page is shown even when a dialog is
        // open.
        changeFocusToNumbers();
    }

    private void changeFocusToNumbers() {
        // Scrolls smoothly to page 0 and then clicks the number page's root view.
        pager.setCurrentItem(0, true);
        searchByNumber.performClick();
    }

    @Override
    public boolean isSwipeSupported() {
        return false;
    }

    public interface TrackingCallback {
        void success();
    }
}
