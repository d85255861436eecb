/*
 * Runs a two-stage replacement search. While the user types, a non-blocking guided-search request
 * loads suggestions into a CapsReplacementAdapter. Choosing a suggestion either refines the query
 * or, for an actual product, fetches a result grid and opens CapsReplacementResultWidget.
 * showAsRootWidget has to run first: it inflates the views and creates the adapter that the
 * search, help and animation code use. The searchHandler field remembers the newest suggestion
 * request, so that a cancelled older request does not hide the loading animation.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.GuidedSearchSuggestion;
import com.obnefen.caps.requests.ReplacementGuidedSearchRequest;
import com.obnefen.caps.requests.ReplacementGuidedSearchResultGridRequest;
import com.obnefen.caps.responses.GuidedSearchResponseEntry;
import com.obnefen.caps.responses.ResultGrid;
import com.obnefen.caps.responses.ResultGridEntry;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.List;

/**
 * Replacement widget.
 *
 */
public class CapsReplacementWidget extends CapsGuiWidget implements OnListItemClicked<GuidedSearchSuggestion>
{
    private static final String TAG = "CapsReplacementWidget";

    /**
     * The view fields stay null until showAsRootWidget inflates the layout.
     */
    private ListView list;
    private EditText search;
    private ImageView loading;
    /**
     * Handler of the most recent suggestion request; each handler's cancelled() compares itself
     * against it.
     */
    private StatusHandler searchHandler;

    /**
     * Holds the current suggestions; it is also passed as the last argument of each suggestion
     * request.
     */
    private CapsReplacementAdapter adapter;

    public CapsReplacementWidget(GuiContext gc, int id)
    {
        super(gc, "CapsReplacementWidget", id);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar)
    {
        return super.getActionBar(defBar);
    }

    @Override
    public String getTopTitle(Context ctx)
    {
        return ctx.getString(R.string.caps_replacement_title);
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return mapStringToTrackingStringInEnglish(ctx, R.string.caps_replacement_title);
    }

    /**
     * Sent each time the view is shown: event id 16 with prop/eVar 11 set to "Replacement".
     */
    private void trackReplacementEvent() {
        Track t = new Track();
        t.setEventId(16);
        t.setProp(11, "Replacement");
        t.setEvar(11, "Replacement");
        gc.track(t);
    }

    /**
     * Sends the chosen suggestion text to the Adobe tracker, then event id 17 with prop/eVar 11
     * set to "Replacement" and prop/eVar 13 set to the text.
     */
    private void trackReplacementProductSelected(GuidedSearchSuggestion item) {
        AdobeTracker.getInstance().trackAdobeSearchForReplacement(item.getText());

        Track t = new Track();
        t.setEventId(17);
        t.setProp(11, "Replacement");
        t.setEvar(11, "Replacement");
        t.setProp(13, item.getText());
        t.setEvar(13, item.getText());
        gc.track(t);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
        HelpOverlayContents ret = super.getShowAsRootHelpMap(ctx);

        ret.put(search, R.string.helptitle_caps_replacement_field, R.string.help_caps_replacement_field);

        // list is checked first because list and adapter are both assigned in showAsRootWidget;
        // each visible row's view tagged "listitem" then gets the select-result help text.
        if (list != null && adapter.getCount() > 0)
        {
            for (int i = 0; i < list.getChildCount(); i++)
            {
                View child = list.getChildAt(i);

                ret.put(child.findViewWithTag("listitem"),
                    R.string.helptitle_caps_replacement_select_result,
                    R.string.help_caps_replacement_select_result);
            }
        }

        return ret;
    }

    @Override
    public void showAsRootWidget(ViewGroup root)
    {
        // Track when the replacement view is shown.
        trackReplacementEvent();

        Context ctx = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // inflate the layout
        View layout = inflater.inflate(R.layout.caps_replacement_widget, root);

        // find widgets
        this.search = (EditText) layout.findViewById(R.id.caps_replacement_edittext);
        this.loading = (ImageView) layout.findViewById(R.id.caps_replacement_loading_anim);
        this.list = (ListView) layout.findViewById(R.id.caps_replacement_list);

        // create a new adaptor
        adapter = new CapsReplacementAdapter(ctx, 0, this);

        // assign adaptor to list
        list.setAdapter(adapter);

        // add text change listener to search field
        search.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Text of one character or fewer is ignored. Length is checked before trimming, so
                // " a" passes and is sent as "a".
                if (charSequence == null || charSequence.length() <= 1)
                {
                    return;
                }

                doSearchRequest(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable)
            {
            }
        });

        // when the search button is pressed.
        search.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView view, int id, KeyEvent keyEvent)
            {
                // The search key resends the current text, but here the length check runs after
                // trimming, so " a" is not sent.
                if (id == EditorInfo.IME_ACTION_SEARCH)
                {
                    String query = search.getText().toString().trim();

                    if (query.length() > 1)
                    {
                        doSearchRequest(query);
                    }
                }

                // Returning false leaves the editor action to the default handling, such as
                // closing the keyboard.
                return false;
            }
        });

        // hide keyboard upon scrolling on results.
        list.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event)
            {
                // Returning false below lets the list still scroll and receive clicks after the
                // keyboard is hidden.
                if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    gc.hideVirtualKeyboard();
                }
                return false;
            }
        });


        // make sure we don't get the virtual keyboard now
        list.setFocusable(false);
        list.setFocusableInTouchMode(false);

        // Reports the start of the replacement flow to the Adobe tracker once the views are ready.
        AdobeTracker.getInstance().trackAdobeStartState("replacement", "products");
    }

    private void doSearchRequest(String s)
    {
        // create a new request
        ReplacementGuidedSearchRequest req = new ReplacementGuidedSearchRequest(gc.getCapsContext());
        // The same "SALEABLE" domain is used for the suggestion request and the result grid
        // request in onItemClicked.
        req.setSearchDomain("SALEABLE");
        req.setSearchString(s);

        // create a new status handler
        StatusHandler handler = new StatusHandler()
        {
            @Override
            public void success(Object res)
            {
                // The animation is hidden before parsing, so it stops even when the response holds
                // no suggestions.
                hideLoadingAnimation();
                Log.d(TAG, "replacement search success");

                // The result is cast without a check; this handler expects a List of
                // GuidedSearchResponseEntry.
                List<GuidedSearchResponseEntry> responses = (List<GuidedSearchResponseEntry>) res;
                populateSearchByNameResults(responses);
            }

            @Override
            public void cancelled()
            {
                // A newer search cancels this one and keeps the animation for itself.
                if (searchHandler == this)
                {
                    hideLoadingAnimation();
                }
            }

            @Override
            public void error(Exception e)
            {
                hideLoadingAnimation();
                Log.d(TAG, "replacement search exception: ", e);
            }
        };

        // do request in background
        searchHandler = handler;
        // searchHandler was pointed at this handler just above. The cancelled() of any earlier
        // handler therefore sees it is no longer current and leaves the animation running for this
        // request.
        req.setNonBlocking(true);
        gc.doCapsBackgroundRequest(req, handler, this, adapter);

        // show loading animation
        showLoadingAnimation();
    }

    /**
     * The adapter is cleared before adding, so each response replaces the previous suggestions
     * rather than appending to them.
     */
    private void populateSearchByNameResults(List<GuidedSearchResponseEntry> res)
    {
        // parse response
        List<GuidedSearchSuggestion> list = GuidedSearchSuggestion.parseRes(res);

        // clear adaptor
        adapter.clear();

        // add elements
        adapter.addAll(list);
    }

    @Override
    public void onItemClicked(GuidedSearchSuggestion item)
    {
        // The keyboard is hidden for every selection, product or not.
        gc.hideVirtualKeyboard();

        // if the item is an actual product, then start and open the result window.
        if (item.isActualProduct())
        {
            trackReplacementProductSelected(item);

            ReplacementGuidedSearchResultGridRequest req =
                new ReplacementGuidedSearchResultGridRequest(gc.getCapsContext());
            req.setSearchDomain("SALEABLE");
            req.setSearchString(item.getText());

            // Unlike the suggestion search, this request is blocking, and the chosen suggestion is
            // passed as its last argument.
            req.setNonBlocking(false);
            StatusHandler handler = new StatusHandler()
            {
                public void success(Object res)
                {
                    // A result of any other type is ignored without a dialog or navigation.
                    if (res instanceof ResultGrid)
                    {
                        Log.d(TAG, "Got succes response from server");
                        ResultGrid grid = (ResultGrid) res;
                        List<ResultGridEntry> entries = grid.getEntries();

                        // An empty grid shows a no-pumps dialog instead of opening an empty result
                        // widget; otherwise the result widget is created with id 0.
                        if (entries.isEmpty())
                        {
                            R10kDialog dialog = gc.createDialog();
                            dialog.setText(R.string.caps_replacement_no_pumps_found);
                            dialog.setYesButtonText(R.string.caps_general_error_ok);
                            dialog.setTitle(R.string.caps_general_error_title);
                            dialog.show();
                        }
                        else
                        {
                            // create replacement result widget
                            CapsReplacementResultWidget w =
                                    new CapsReplacementResultWidget(gc, 0, entries);
                            gc.enterGuiWidget(w);
                        }
                    }
                }

                // Nothing is done on cancellation.
                public void cancelled()
                {
                }

                // Any failure is logged and shown to the user as a no-data dialog.
                public void error(Exception e)
                {
                    Log.d(TAG, "replacement result grid exception: ", e);
                    R10kDialog dialog = gc.createDialog();
                    dialog.setTitle(R.string.caps_search_number_no_data_title);
                    dialog.setText(R.string.caps_search_number_no_data_message);
                    dialog.setYesButtonText(R.string.general_ok);
                    dialog.show();
                }
            };

            Log.d(TAG, "Starting request");
            // do request in background
            gc.doCapsBackgroundRequest(req, handler, this, item);
        }

        else
        {
            // set the text in the search box
            search.setText(item.getText());

            // The setText above also fires the TextWatcher, which issues its own request when the
            // text has two or more characters. This call then starts another request, whose
            // handler becomes searchHandler.
            doSearchRequest(item.getText());
        }
    }

    private void showLoadingAnimation()
    {
        // The loading view's background has to be an AnimationDrawable; the cast on the next line
        // assumes it.
        loading.setVisibility(View.VISIBLE);
        ((AnimationDrawable) loading.getBackground()).start();
    }

    private void hideLoadingAnimation()
    {
        // The view is hidden and the animation stopped; the same AnimationDrawable cast applies
        // here.
        loading.setVisibility(View.GONE);
        ((AnimationDrawable) loading.getBackground()).stop();
    }
}
