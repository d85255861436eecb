/*
 * Runs a step-by-step setup assistant for one input/output group of a controller, with a stack of
 * assist steps whose top entry is the page on screen. startNext pushes a step and stores the
 * delegate's pending CIOData. reflectCurrentWidget then redraws the header, page counter, image,
 * toggle and navigation buttons from that step's flags, and goBackInStack pops both again.
 * Lifecycle, value and device callbacks go to the top step's GuiWidget. On send, the collected
 * URI/value pairs are folded into one class 10 object for the group's parent URI and sent as a
 * request set; delivery recycles and finishes the widget. showAsRootWidget must run first, since
 * it creates the root view, image view and gcd that the other methods use.
 */
package com.obnefen.r10k.gui.io;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.gui.CapsPictureViewerWidget;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the AssistContext for its steps: steps call startNext, popWidget, updateButtons and
 * getLastPageNumber on it, and it draws the shared frame around each step.
 */
public class AbstractCIOWidget extends MeasureWidget implements AssistContext {

    private static final String TAG = "AbstractAssistWidget";

    /**
     * The last element is the current step, and a size of exactly one means the first page. Pushes
     * happen only in startNext and pops only in goBackInStack, and recycle clears it.
     */
    public final List<AssistWidgetAbstraction> stepStack = new ArrayList<>();

    /**
     * Skeleton view inflated in showAsRootWidget. Every find-by-id in this class goes through it,
     * and recycle sets it to null.
     */
    private ViewGroup assistWidgetRoot;

    /**
     * Assigned only by setVisibility, for reconfig steps and for last steps without a header. The
     * send and done handlers add a state value only when it is non-null.
     */
    private ToggleButton toggle;
    private ImageView image;
    /**
     * Drawable key built by updateImage. It is never reset, so a fullName that matches no case
     * reuses the key left by the previous call.
     */
    String keyValues = "";


    /**
     * Created in showAsRootWidget and pushed onto the GuiContext. It holds the current CIOData,
     * the list of collected CIOData, the option name and the group used by updateImage.
     */
    protected CIOGuiContextDelegate gcd;
    /**
     * Supplies the type, state and parent URIs, the object size, the type id and the parent unit
     * family that drive button layout, image choice and the request sent.
     */
    protected final IOUtils.Groups group;
    private String mFullName;


    /**
     * The send button while a reconfig step is shown. The toggle listener flips it between the
     * disabled look and a done handler.
     */
    public View sendReconfig;

    public ScrollView scrollableContainer;

    private Map<String, Object> assistMap = new HashMap<>();

    /**
     * fullName is the text shown in the name row and the title handed to the picture viewer.
     * sortName goes to the superclass.
     */
    public AbstractCIOWidget(GuiContext gc, String fullName, String sortName, int guiId, IOUtils.Groups group) {
        super(gc, sortName, guiId);
        this.group = group;
        this.mFullName = fullName;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * The order matters. The skeleton is inflated and passed to super first. setupButtons then
     * runs with an empty stack, so both the first and last checks are false: back and next get
     * handlers, and clear and reconfig are hidden. Only after that are the image view and gcd
     * created. Clearing assistMap starts each showing empty.
     */
    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        R10KApplication.isViewSelected = false;
        assistWidgetRoot = inflateViewGroup(R.layout.cio_widget_skeleton, rootLayout);

        super.showAsRootWidget(assistWidgetRoot);

        scrollableContainer = assistWidgetRoot.findViewById(R.id.scrollable_container);

        setupButtons(assistWidgetRoot);


        View headerWidget = assistWidgetRoot.findViewById(R.id.cio_green_header_bar);
        image = headerWidget.findViewById(R.id.cio_image_name);

        gcd = new CIOGuiContextDelegate(assistWidgetRoot, this, this.gc, group);
        gc.pushDelegate(gcd);

        assistMap.clear();
    }

    /**
     * A title resource id takes priority over a title string, and -1 means the step has no id.
     * When neither is given, the title is blanked so the previous step's title does not stay.
     */
    private void setHeader(AssistWidgetAbstraction widgetAbstraction) {

        int pageTitleId = widgetAbstraction.widgetTitleResId(assistWidgetRoot.getResources());

        String stringTitle = widgetAbstraction.widgetTitleString(assistWidgetRoot.getResources());

        if (pageTitleId != -1) {
            setHeaderTitle(pageTitleId);
        } else if (stringTitle != null) {
            setHeaderTitle(stringTitle);
        } else {
            View header = assistWidgetRoot.findViewById(R.id.cio_header);
            TextView headerTitle = header.findViewById(R.id.header_title);
            headerTitle.setText("");
        }
    }

    private void setHeaderTitle(final String stringTitle) {
        View header = assistWidgetRoot.findViewById(R.id.cio_header);
        TextView headerTitle = header.findViewById(R.id.header_title);
        headerTitle.setText(stringTitle);
    }

    /**
     * -1 clears the title. Any other id is resolved and set through updateText.
     */
    public void setHeaderTitle(final int pageTitleId) {
        View header = assistWidgetRoot.findViewById(R.id.cio_header);
        TextView headerTitle = header.findViewById(R.id.header_title);
        if (pageTitleId == -1) {
            headerTitle.setText("");
        } else {
            updateText(headerTitle, pageTitleId);
        }
    }

    /**
     * The step reports its image through a callback. A nonzero id is shown and tapping it opens a
     * full-screen picture viewer titled with mFullName. Zero falls back to a no-connection
     * drawable chosen by device series and parent unit family. When that lookup also yields zero,
     * the image and its click listener stay as they were.
     */
    public void setWidgetHeaderImage(final ViewGroup assistWidgetRoot) {
        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();

        if (widgetAbstraction != null) {
            widgetAbstraction.widgetHeaderResId(new IWidgetImageResource() {
                @Override
                public void onWidgetImageResource(final int imageResId) {
                    if (imageResId != 0) {
                        image.setImageResource(imageResId);
                        image.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                CapsPictureViewerWidget pictureViewerWidget = new CapsPictureViewerWidget(gc, mFullName, 1000, imageResId);
                                gc.enterGuiWidget(pictureViewerWidget);
                            }
                        });
                    } else {
                        // The 23X series uses the wall-mount drawable. Modular and SP controllers
                        // pick one drawable for family 50 and another for family 49. Any other
                        // family keeps 0 and shows nothing new.
                        int noConnectionResId = 0;
                        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                            noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                                    "lc_wallmount_no_connection");
                        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                            if (group.getParentUnitFamily() == 50) {
                                noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                                        "lc_mod_242_no_connection");
                            } else if (group.getParentUnitFamily() == 49) {
                                noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                                        "lc_mod_241_no_connection");
                            }
                        }
                        if (noConnectionResId != 0) {
                            image.setImageResource(noConnectionResId);
                            // Copied into a final local so the anonymous listener can capture it.
                            final int defaultResId = noConnectionResId;
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    CapsPictureViewerWidget pictureViewerWidget = new CapsPictureViewerWidget(gc, mFullName, 1000, defaultResId);
                                    gc.enterGuiWidget(pictureViewerWidget);
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * The step supplies its own reconfig view, and a click on it runs the same next-step logic as
     * the next button, without tracking.
     */
    public void setReconfigView(final ViewGroup assistWidgetRoot) {
        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();
        if (widgetAbstraction != null) {
            widgetAbstraction.setReconfigView(new ReconfigListener() {
                @Override
                public void onSetReconfigListener(View reconfigView) {
                    setReconfigHandler(reconfigView);
                }
            });
        }

    }

    /**
     * The view the step hands back is cast to TextView, so the step must pass a TextView or the
     * cast throws.
     */
    public void setFullNameView(final ViewGroup assistWidgetRoot) {
        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();
        if (widgetAbstraction != null) {
            widgetAbstraction.setFullNameView(new FullNameListner() {
                @Override
                public void fullNameListener(View nameView) {
                    TextView fullNameTextView = (TextView) nameView;
                    fullNameTextView.setText(mFullName);
                }
            });
        }
    }

    /**
     * Either counter may be missing from the header and is then skipped. The total gets three
     * trailing spaces, so (2, 5) shows "2" and "5   ". Returns the header view.
     */
    public View setHeaderPageNumber(int pageNumber, int numberOfPages) {
        View header = assistWidgetRoot.findViewById(R.id.cio_header);
        TextView pageCounter = header.findViewById(R.id.cio_page_counter_pagenumber);
        TextView numberOfPagesCounter = header.findViewById(R.id.cio_page_counter_total_pages);

        Log.w(TAG, "updating page numbers for " + pageCounter
                + " to " + pageNumber + " and " + numberOfPagesCounter + " to " + numberOfPages);
        if (pageCounter != null) {
            pageCounter.setText(pageNumber + "");
        }
        if (numberOfPagesCounter != null) {
            numberOfPagesCounter.setText(numberOfPages + "   ");
        }
        return header;
    }

    /**
     * The layout depends on the group's type measurement and the stack position. With one step and
     * a nonzero type value, for example 3, the group counts as already set up: only clear is wired
     * and back/next are hidden, while send and reconfig are left as they were. With one step and
     * type 0, back is hidden. A null measurement on the first step still gets a back handler,
     * because both checks need a non-null measure.
     */
    private void setupButtons(final ViewGroup assistWidgetRoot) {

        try {
            View back = assistWidgetRoot.findViewById(R.id.cio_button_goleft);
            View next = assistWidgetRoot.findViewById(R.id.cio_button_goright);
            View send = assistWidgetRoot.findViewById(R.id.cio_button_send);
            View clear = assistWidgetRoot.findViewById(R.id.cio_button_clear_setup);
            View reconfig = assistWidgetRoot.findViewById(R.id.cio_button_reconfig);

            LdmUri controlValueFactory = new LdmUriImpl(group.getTypeUri());
            LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(controlValueFactory);

            if (isCurrentWidgetTheFirst() && measure != null && ((int) measure.getScaledValue() != 0)) {
                setClearSetupButtonHandler(clear);
                back.setVisibility(View.GONE);
                next.setVisibility(View.GONE);

            } else {
                if (isCurrentWidgetTheFirst() && measure != null && ((int) measure.getScaledValue() == 0)) {
                    back.setVisibility(View.GONE);
                } else {
                    setBackButtonHandler(back);
                }
                clear.setVisibility(View.GONE);
                reconfig.setVisibility(View.GONE);
                // A step that handles next itself takes precedence over the last-step check.
                // INVISIBLE keeps the button's space in the layout, where GONE would not.
                if (getCurrentAssistWidget() != null && getCurrentAssistWidget().handlesNextButton()) {
                    // hide send, show or hide next as the step asks
                    send.setVisibility(View.INVISIBLE);
                    if (getCurrentAssistWidget().isNextButtonVisible()) {
                        setNextButtonHandler(next);
                    } else {
                        next.setVisibility(View.INVISIBLE);
                    }
                } else if (isCurrentWidgetTheLast()) {
                    next.setVisibility(View.INVISIBLE);
                    setBackButtonHandler(back);
                    setSendButtonHandler(send);
                } else {
                    setNextButtonHandler(next);
                }
            }
        } catch (Exception e) {

            Log.d(TAG, "Exception: " + e.getCause());

        }


    }

    @Override
    public AssistWidgetAbstraction getCurrentAssistWidget() {
        if ((stepStack != null) && (stepStack.size() > 0)) {
            return stepStack.get(stepStack.size() - 1);
        }

        return null;
    }

    protected boolean isCurrentWidgetTheFirst() {
        return (stepStack != null) && (stepStack.size() == 1);
    }

    /**
     * A step is last if it says so. Otherwise it is last when its number equals the total and
     * neither is -1: step 4 of 4 is last, while -1 of -1 is not.
     */
    protected boolean isCurrentWidgetTheLast() {

        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();

        boolean isLast = false;
        if (widgetAbstraction != null) {
            if (widgetAbstraction.isLastWidget()) {
                isLast = true;
            } else if (widgetAbstraction.totalNumberOfSteps() != -1
                    && widgetAbstraction.widgetNumber() != -1
                    && widgetAbstraction.totalNumberOfSteps() == widgetAbstraction.widgetNumber()) {
                isLast = true;
            }
        }

        return isLast;
    }

    /**
     * The step gets the click first. A false return means it did not consume it, so the whole
     * widget is finished through gc. With an empty stack the click does nothing beyond tracking.
     */
    private void setBackButtonHandler(View goLeft) {
        goLeft.setVisibility(View.VISIBLE);

        goLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerUtils.getTrackerInstance().trackEvent("backClicked");
                if ((getCurrentAssistWidget() != null) && !getCurrentAssistWidget().onBackClicked()) {
                    gc.widgetFinished();
                }
            }
        });
    }

    /**
     * When a toggle is present, its state is added as a CIOData for the state URI (1 checked, 0
     * unchecked) before sending. It is skipped when the resulting key contains a hyphen.
     * sendCIOValues then sends everything collected so far.
     */
    private void setSendButtonHandler(View send) {
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                if (toggle != null) {
                    CIOData cioData = new CIOData();
                    cioData.setUriKeyValue(group.getStateUri(), toggle.isChecked() ? 1 : 0f);
                    if(!cioData.getKey().contains("-")){
                        gcd.addCIOData(cioData);
                    }
                }
                sendCIOValues();
            }
        });
    }

    /**
     * Restores the active text color and clickability that setDisabled removed. A click sends only
     * the toggle's state value, directly and not through the collected CIOData. setLdmRequest adds
     * it only if the current value is a class 10 type, yet setClass10Value is called either way.
     */
    private void setDoneButtonHandler(View send) {
        TextView doneTextView = (TextView) send;
        doneTextView.setTextColor(ContextCompat.getColor(send.getContext(), R.color.go_merge_reports_buttom_divider));
        send.setClickable(true);
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (toggle != null) {
                    TrackerUtils.adobeTrackClickEvent("doneButtonClicked");
                    final LdmRequestSet class10Setup = new LdmRequestSet();
                    setLdmRequest(class10Setup, new LdmUriImpl(group.getStateUri()), toggle.isChecked() ? 1 : 0f);
                    setClass10Value(class10Setup);
                }
            }
        });
    }

    /**
     * Clearing is confirmed through showDialog, which does the actual reset.
     */
    private void setClearSetupButtonHandler(View clearButton) {
        clearButton.setVisibility(View.VISIBLE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                TrackerUtils.adobeTrackClickEvent("clearSetupClicked");
                showDialog(R.string.general_clear_setup, R.string.lclcd_clear_setup_alert_text);
            }
        });
    }

    /**
     * Next-step logic for the reconfig button: the step may consume the click, otherwise its next
     * step is started. It also makes the button visible, which setReconfigHandler does not.
     */
    private void setReconfigButtonHandler(View send) {
        send.setVisibility(View.VISIBLE);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (getCurrentAssistWidget() != null) {
                    if (!getCurrentAssistWidget().onNextClicked()) {
                        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget().getNextStep();
                        if (widgetAbstraction != null) {
                            startNext(widgetAbstraction);
                        } else {
                            Log.w(TAG, "Trying to start next widget, but it is null!");
                        }
                    } else {
                        Log.d(TAG, "Next click consumed by assist step");
                    }
                }
            }
        });
    }

    /**
     * Same logic as the reconfig button handler, but visibility stays under the step's control
     * because the view comes from the step.
     */
    private void setReconfigHandler(View send) {
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                if (getCurrentAssistWidget() != null) {
                    if (!getCurrentAssistWidget().onNextClicked()) {
                        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget().getNextStep();
                        if (widgetAbstraction != null) {
                            startNext(widgetAbstraction);
                        } else {
                            Log.w(TAG, "Trying to start next widget, but it is null!");
                        }
                    } else {
                        Log.d(TAG, "Next click consumed by assist step");
                    }
                }
            }
        });
    }

    /**
     * Like the reconfig handlers, but it tracks the click and a page event named after the next
     * step's widget plus "Shown" before starting it.
     */
    private void setNextButtonHandler(View goRight) {
        goRight.setVisibility(View.VISIBLE);
        goRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
                if (getCurrentAssistWidget() != null) {
                    if (!getCurrentAssistWidget().onNextClicked()) {
                        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget().getNextStep();
                        if (widgetAbstraction != null) {
                            String widgetName = widgetAbstraction.getWidget().getName();
                            TrackerUtils.getTrackerInstance().trackPage(widgetName + "Shown");
                            startNext(widgetAbstraction);
                        } else {
                            Log.w(TAG, "Trying to start next widget, but it is null!");
                        }
                    } else {
                        Log.d(TAG, "Next click consumed by assist step");
                    }
                }
            }
        });
    }

    /**
     * Picks one of four frame layouts from the step's flags: reconfig, last without header,
     * not-last with header, and not-last without header. A last step with a visible header matches
     * none, and the frame keeps its previous look. updateImage runs first for any non-null step.
     */
    private void setVisibility() {
        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();

        if (widgetAbstraction != null) {
            updateImage(mFullName);
            if (widgetAbstraction.isReconfigWidget()) {
                assistWidgetRoot.findViewById(R.id.cio_root_layout).setBackgroundResource(R.color.base_background);
                assistWidgetRoot.findViewById(R.id.cio_header).setVisibility(View.GONE);
                assistWidgetRoot.findViewById(R.id.cio_green_header_bar).setVisibility(View.VISIBLE);
                assistWidgetRoot.findViewById(R.id.cio_widget_name_layout).setVisibility(View.VISIBLE);
                TextView fullNameTextView = (TextView) assistWidgetRoot.findViewById(R.id.cio_widget_name);
                fullNameTextView.setText(mFullName);

                // The toggle starts from the state measurement: 0 unchecks it, any other value
                // such as 1 checks it. A missing measurement leaves the toggle as the layout had
                // it.
                toggle = (ToggleButton) assistWidgetRoot.findViewById(R.id.cio_switch);
                LdmUri controlValueFactory = new LdmUriImpl(group.getStateUri());
                LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(controlValueFactory);

                if (measure != null) {
                    if ((int) measure.getScaledValue() == 0) {
                        toggle.setChecked(false);
                    } else {
                        toggle.setChecked(true);
                    }
                }
                // Baseline captured once per redraw. Send stays disabled while the toggle matches
                // it. For example, with state 1 an uncheck makes it a done button, and checking
                // again disables it.
                final boolean currentStatus = toggle.isChecked();
                assistWidgetRoot.findViewById(R.id.cio_button_reconfig).setVisibility(View.GONE);
                sendReconfig = assistWidgetRoot.findViewById(R.id.cio_button_send);
                setDisabled(sendReconfig);

                toggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (currentStatus == toggle.isChecked()) {
                            TrackerUtils.getTrackerInstance().trackEvent("summaryToggleEnabled");
                            setDisabled(sendReconfig);
                        } else {
                            TrackerUtils.getTrackerInstance().trackEvent("summaryToggleDisabled");
                            setDoneButtonHandler(sendReconfig);
                        }

                    }
                });


            } else if (widgetAbstraction.isLastWidget() && !widgetAbstraction.isHeaderVisible()) {
                View send = assistWidgetRoot.findViewById(R.id.cio_button_send);
                TextView sendTextView = (TextView) send;
                sendTextView.setTextColor(ContextCompat.getColor(send.getContext(), R.color.go_merge_reports_buttom_divider));

                assistWidgetRoot.findViewById(R.id.cio_root_layout).setBackgroundResource(R.color.white);
                assistWidgetRoot.findViewById(R.id.cio_header).setVisibility(View.GONE);
                assistWidgetRoot.findViewById(R.id.cio_green_header_bar).setVisibility(View.VISIBLE);
                assistWidgetRoot.findViewById(R.id.cio_widget_name_layout).setVisibility(View.VISIBLE);
                TextView fullName = (TextView) assistWidgetRoot.findViewById(R.id.cio_widget_name);
                fullName.setText(mFullName);
                toggle = (ToggleButton) assistWidgetRoot.findViewById(R.id.cio_switch);
                toggle.setChecked(true);
                toggle.setOnClickListener(null);

            } else if (!widgetAbstraction.isLastWidget() && widgetAbstraction.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.cio_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
                assistWidgetRoot.findViewById(R.id.cio_header).setVisibility(View.VISIBLE);
                assistWidgetRoot.findViewById(R.id.cio_green_header_bar).setVisibility(View.GONE);
                assistWidgetRoot.findViewById(R.id.cio_widget_name_layout).setVisibility(View.GONE);

            } else if (!widgetAbstraction.isLastWidget() && !widgetAbstraction.isHeaderVisible()) {
                assistWidgetRoot.findViewById(R.id.cio_root_layout).setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
                assistWidgetRoot.findViewById(R.id.cio_header).setVisibility(View.GONE);
                assistWidgetRoot.findViewById(R.id.cio_green_header_bar).setVisibility(View.VISIBLE);
                assistWidgetRoot.findViewById(R.id.cio_widget_name_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * The button stays visible but greyed and not clickable. setDoneButtonHandler turns
     * clickability back on.
     */
    private void setDisabled(View send) {
        send.setClickable(false);
        send.setVisibility(View.VISIBLE);
        TextView doneTextView = (TextView) send;
        doneTextView.setTextColor(ContextCompat.getColor(send.getContext(), R.color.ro_disabledText));

    }

    /**
     * Builds keyValues from the device series, the I/O name and the delegate's option name. The
     * option "Pulse input" selects a "_pi" suffix for inputs; other options select "_di" or "_ai".
     * Modular keys embed "io242" for family 50, "io241" for family 49 and an empty string
     * otherwise. For example, an LCLCD on family 49 with "Digital input 3" in pulse mode gives
     * "lclcd_mod_io241_di3_pi".
     */
    private void updateImage(String fullName) {
        if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
            switch (fullName) {
                case "Digital input 1":
                    if (gcd.getOptionName().equals("Pulse input")) {
                        keyValues = "lclcd_wm_di1_pi";
                    } else {
                        keyValues = "lclcd_wm_di1_di";
                    }
                    break;
                case "Digital input 2":
                    if (gcd.getOptionName().equals("Pulse input")) {
                        keyValues = "lclcd_wm_di2_pi";
                    } else {
                        keyValues = "lclcd_wm_di2_di";
                    }
                    break;
                case "Relay output 1":
                    keyValues = "lclcd_wm_ro1";
                    break;
                case "Relay output 2":
                    keyValues = "lclcd_wm_ro2";
                    break;
            }
        } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
            String moduleName = "";
            // This local shadows the field and reads the group from the delegate.
            IOUtils.Groups group = gcd.getGroup();
            if (group.getParentUnitFamily() == 50) {
                moduleName = "io242";
            } else if (group.getParentUnitFamily() == 49) {
                moduleName = "io241";
            }

            // A modular device that is neither LCLCD nor SP matches neither branch here, so
            // keyValues keeps its earlier value.
            if (LdmUtils.isLCLCD(gc.getCurrentMeasurements())) {
                switch (fullName) {

                    case "Digital input 1":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di1_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di1_di";
                        }
                        break;
                    case "Digital input 2":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di2_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di2_di";
                        }
                        break;
                    case "Digital input 3":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di3_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di3_di";
                        }
                        break;
                    case "Digital input 4":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di4_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di4_di";
                        }
                        break;

                    case "Relay output 1":
                        keyValues = "lclcd_mod_" + moduleName + "_ro1_do";
                        break;
                    case "Relay output 2":
                        keyValues = "lclcd_mod_" + moduleName + "_ro2_do";
                        break;
                    case "Analog/Digital Input 1":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_cio1_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_cio1_ai";
                        }
                        break;
                }
            } else if (LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                switch (fullName) {
                    case "Digital input 1":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di1_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di1_di";
                        }
                        break;
                    case "Digital input 2":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di2_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di2_di";
                        }
                        break;
                    case "Digital input 3":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di3_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di3_di";
                        }
                        break;
                    case "Digital input 4":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_di4_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_di4_di";
                        }
                        break;
                    case "Relay output 1":
                        keyValues = "lclcd_mod_" + moduleName + "_ro1_do";
                        break;
                    case "Relay output 2":
                        keyValues = "lclcd_mod_" + moduleName + "_ro2_do";
                        break;
                    case "Relay output 3":
                        keyValues = "lclcd_mod_" + moduleName + "_ro3_do";
                        break;
                    case "Relay output 4":
                        keyValues = "lclcd_mod_" + moduleName + "_ro4_do";
                        break;
                    case "Analog/Digital Input 1":
                        if (gcd.getOptionName().equals("Pulse input")) {
                            keyValues = "lclcd_mod_" + moduleName + "_cio1_pi";
                        } else {
                            keyValues = "lclcd_mod_" + moduleName + "_cio1_ai";
                        }
                        break;
                }
            }
        }

        // An empty key leaves the image untouched. A key with no drawable, lookup result 0, falls
        // back to the same no-connection choice as setWidgetHeaderImage.
        if (!TextUtils.isEmpty(keyValues)) {

            final int resId = mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                    keyValues);

            if (resId != 0) {
                image.setImageResource(resId);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        CapsPictureViewerWidget pictureViewerWidget = new CapsPictureViewerWidget(gc, mFullName, 1000, resId);
                        gc.enterGuiWidget(pictureViewerWidget);
                    }
                });

            } else {
                int noConnectionResId = 0;
                if (LdmUtils.isLCLCD23XSeries(gc.getCurrentMeasurements())) {
                    noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                            "lc_wallmount_no_connection");
                } else if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) || LdmUtils.isSPController(gc.getCurrentMeasurements())) {
                    if (group.getParentUnitFamily() == 50) {
                        noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                                "lc_mod_242_no_connection");
                    } else if (group.getParentUnitFamily() == 49) {
                        noConnectionResId = GuiWidget.mapStringKeyToResIdDrawable(R10KApplication.getInstance().getResources(),
                                "lc_mod_241_no_connection");
                    }
                }
                if (noConnectionResId != 0) {
                    image.setImageResource(noConnectionResId);
                    final int defaultResId = noConnectionResId;

                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            CapsPictureViewerWidget pictureViewerWidget = new CapsPictureViewerWidget(gc, mFullName, 1000, defaultResId);
                            gc.enterGuiWidget(pictureViewerWidget);
                        }
                    });
                }
            }
        }
    }

    /**
     * Back and next are disabled while the step reports its keyboard as visible, and enabled again
     * when it reports it hidden.
     */
    private void setKeyboardVisibility(final ViewGroup assistWidgetRoot) {
        final View goLeftButton = assistWidgetRoot.findViewById(R.id.cio_button_goleft);
        final View goRightButton = assistWidgetRoot.findViewById(R.id.cio_button_goright);

        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();
        if (widgetAbstraction != null) {
            widgetAbstraction.setKeyboardVisible(new KeyboardVisibility() {
                @Override
                public void setKeyboardVisible(boolean isVisible) {
                    goLeftButton.setEnabled(!isVisible);
                    goRightButton.setEnabled(!isVisible);
                }
            });
        }
    }

    /**
     * The step can later enable or disable next through the callback. The button is set enabled
     * after the callback is registered, so each redraw starts with next enabled, including over
     * any state reported during registration.
     */
    private void setNextDisability(final ViewGroup assistWidgetRoot) {
        final View goRightButton = assistWidgetRoot.findViewById(R.id.cio_button_goright);

        AssistWidgetAbstraction widgetAbstraction = getCurrentAssistWidget();
        if (widgetAbstraction != null) {
            widgetAbstraction.setNextDisable(new NextDisability() {
                @Override
                public void setNextDisability(boolean isEnabled) {
                    goRightButton.setEnabled(isEnabled);
                }
            });
            goRightButton.setEnabled(true);
        }
    }


    @Override
    public void startNext(AssistWidgetAbstraction nextWidget) {

        if ((this.stepStack.size() > 0) && nextWidget == this.stepStack.get(this.stepStack.size() - 1)) {
            return;
        }

        if (nextWidget != null) {
            GuiWidget w = nextWidget.getWidget();
            if (w != null) {
                stepStack.add(nextWidget);

                // The pending CIOData from the page being left is appended to the collected list.
                // When its key is the Function string and the next page is the third analog-input
                // screen, the unit data is appended as well.
                CIOData cioData = gcd.getCIOData();
                if (cioData != null) {
                    gcd.addCIOData(gcd.getCIOData());

                    if (cioData.getKey().equals(R10KApplication.getInstance().getString(R.string.wn_Function)) && w instanceof CIOAnalogInputScreen3UI) {
                        gcd.addCIOData(gcd.getUnitCIOData());
                    }
                }

                // The push happens first because reflectCurrentWidget's helpers read the stack
                // top, not their parameter. The step's widget is then entered and the scroll view
                // reset to the top.
                reflectCurrentWidget(nextWidget);
                gcd.enterAssistGuiWidget(nextWidget);

                if (scrollableContainer != null) {
                    scrollableContainer.fullScroll(View.FOCUS_UP);
                }
            } else {
                Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
            }
        } else {
            Log.d(TAG, "next AssistWidgetInterface did not contain a widget - was null!");
        }
    }

    /**
     * The last collected CIOData is popped even when the stack is down to one step. In that case
     * the widget is recycled rather than left with an empty stack. With three steps, the third is
     * removed and the second is redrawn.
     */
    public void goBackInStack() {

        gcd.popCIOData();

        if (stepStack.size() > 1) {
            stepStack.remove(stepStack.size() - 1);
            reflectCurrentWidget(stepStack.get(stepStack.size() - 1));


            if (scrollableContainer != null) {
                scrollableContainer.fullScroll(View.FOCUS_UP);
            }
        } else {
            recycle();
        }
    }

    /**
     * The caller must already have pushed or popped the stack, since setVisibility, setupButtons
     * and the later helpers read the top, not this argument. setVisibility runs before
     * setupButtons, so where both touch the same button, setupButtons decides.
     */
    private void reflectCurrentWidget(AssistWidgetAbstraction widgetAbstraction) {
        int totalSteps = widgetAbstraction.totalNumberOfSteps();
        setHeaderPageNumber(widgetAbstraction.widgetNumber(), totalSteps);
        setHeader(widgetAbstraction);
        setVisibility();
        setupButtons(assistWidgetRoot);
        setKeyboardVisibility(assistWidgetRoot);
        setNextDisability(assistWidgetRoot);
        setWidgetHeaderImage(assistWidgetRoot);
        setReconfigView(assistWidgetRoot);
        setFullNameView(assistWidgetRoot);
    }

    @Override
    public void recycle() {
        super.recycle();

        assistWidgetRoot = null;

        assistMap.clear();
        // Ensure keyboard is destroyed
        gc.getKeyboardManager().destroyKeyboard();
        // Ensure CIOGuiContextDelegate is destroyed

        gcd.getCIODataList().clear();
        gcd.setCIOData(null);
        for (GuiContextDelegate guiContextDelegate : gc.getListDelegate()) {
            if (guiContextDelegate instanceof CIOGuiContextDelegate) {
                gc.getListDelegate().remove(guiContextDelegate);
                break;
            }
        }
        stepStack.clear();

    }

    /**
     * The GuiWidget of the current step, or null with an empty stack. The notification and
     * lifecycle overrides below forward to it.
     */
    protected GuiWidget getStepStackTop() {
        if (stepStack.size() > 0) {
            return stepStack.get(stepStack.size() - 1).getWidget();
        }
        return null;
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.valueNotificationAsRootWidget(values, refreshKind);
        }
    }

    @Override
    public void valueNotificationAsListItem(LdmValues values) {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.valueNotificationAsListItem(values);
        }
    }

    @Override
    public boolean skipWidgetOnReturn() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            return w.skipWidgetOnReturn();
        } else {
            return false;
        }
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            return w.getActionBar(actionBar);
        } else {
            return actionBar;
        }
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice device) {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            return w.shouldSwitchDevice(device);
        } else {
            return SwitchDevicePreference.NO;
        }
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override
    public void onGainingFocus() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.onGainingFocus();
        }
    }

    @Override
    public void onLoosingFocus() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.onLoosingFocus();
        }
    }
    @Override
    public void onDeviceDiscoveryStarted() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.onDeviceDiscoveryStarted();
        }
    }

    @Override
    public void onDeviceDiscoveryStopped() {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.onDeviceDiscoveryStopped();
        }
    }

    @Override
    public void onDeviceDiscovered(LdmDevice device) {
        GuiWidget w = getStepStackTop();
        if (w != null) {
            w.onDeviceDiscovered(device);
        }
    }

    @Override
    public boolean onBackPressed() {
        GuiWidget widget = getStepStackTop();
        if (widget != null) {
            if (!widget.onBackPressed()) {
                gcd.widgetFinished();
            }
        }
        return true;
    }

    public boolean overrideWidgetFinished() {
        return false;
    }

    @Override
    public void popWidget() {
        goBackInStack();
    }

    @Override
    public AssistWidgetAbstraction.PageNumber getLastPageNumber() {
        if (getCurrentAssistWidget() != null) {
            return getCurrentAssistWidget().getPageNumber();
        }
        return null;
    }

    @Override
    public void updateButtons() {
        setupButtons(assistWidgetRoot);
    }

    /**
     * The object targets the group's parent URI, with length from the group size, the group's type
     * id and version 1. The current device must be a GeniDevice or the cast throws.
     */
    private GeniClass10ValueType setParentObj() {
        LdmUri controlValueFactory = new LdmUriImpl(group.getParentUri());
        GeniDevice device = (GeniDevice) gc.getCurrentDevice();

        GeniClass10ValueType class10ValueType = new GeniClass10ValueType(device, controlValueFactory);
        class10ValueType.updateObjLength(group.getSize());
        class10ValueType.updateObjType(group.getTypeId());
        class10ValueType.updateObjVersion(1);
        return class10ValueType;
    }

    /**
     * Walks every CIOData in list order. Each entry with a non-empty key and a value other than -1
     * is written into the single parent object, and later writes come after earlier ones. For
     * example, {state: 1, mode: -1} writes only state. The object is stored under its model node,
     * with piggy-back polling off.
     */
    private void sendCIOValues() {
        final LdmRequestSet class10Setup = new LdmRequestSet();
        GeniClass10ValueType cioObject = setParentObj();
        for (int i = 0; i < gcd.getCIODataList().size(); i++) {
            Map<String, Float> ciodata = gcd.getCIODataList().get(i).getUriKeyValue();
            for (Map.Entry<String, Float> map : ciodata.entrySet()) {
                if (!TextUtils.isEmpty(map.getKey()) && map.getValue() != -1) {
                    cioObject = setLdmRequest(cioObject, new LdmUriImpl(map.getKey()), map.getValue());
                }
            }
        }

        class10Setup.setObject(cioObject.getModelNode(), cioObject);
        class10Setup.setNoPiggyBackPoll(true);
        setClass10Value(class10Setup);
    }

    /**
     * The expression comes from the current class 10 value for the URI when there is one,
     * otherwise from a fresh value built for that URI. The object passed in is changed and
     * returned.
     */
    protected GeniClass10ValueType setLdmRequest(GeniClass10ValueType class10ValueType, LdmUri ldmUri, float value) {
        LdmValue ldm = gc.getCurrentMeasurements().getValue(ldmUri);
        if (ldm instanceof GeniClass10ValueType) {
            class10ValueType.updateValueInParentUri(value, ((GeniClass10ValueType) ldm).getExpression());
        } else {
            GeniDevice geniDevice = (GeniDevice) gc.getCurrentDevice();
            GeniClass10ValueType classVTemp = new GeniClass10ValueType(geniDevice, ldmUri);
            class10ValueType.updateValueInParentUri(value, classVTemp.getExpression());
        }

        return class10ValueType;
    }

    /**
     * Works only when the current value for the URI is class 10. That value object is updated in
     * place and added under the URI. Otherwise the request set comes back unchanged.
     */
    protected LdmRequestSet setLdmRequest(LdmRequestSet class10Setup, LdmUri ldmUri, float value) {
        LdmValue ldm = gc.getCurrentMeasurements().getValue(ldmUri);
        if (ldm instanceof GeniClass10ValueType) {
            ((GeniClass10ValueType) ldm).updateDataValue(value);
            class10Setup.setObject(ldmUri, ((GeniClass10ValueType) ldm));
            class10Setup.setNoPiggyBackPoll(true);
        }
        return class10Setup;
    }

    /**
     * On delivery the widget is recycled before it is finished, so its delegate and stack are
     * already cleared when the next widget shows. Other statuses keep the adapter's default
     * handling.
     */
    protected void setClass10Value(LdmRequestSet class10Setup) {
        GuiContext.RequestSetStatusAdapter statusAdapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                //Release assist widget resources
                recycle();
                gc.finishWidget();
            }
        };

        gc.sendRequestSet(class10Setup, statusAdapter);
    }

    /**
     * Yes sends 0 for both the group's state and its type value through setClass10Value, which
     * finishes the widget once delivered. No only hides the dialog.
     */
    @Override
    protected void showDialog(final int titleId, final int message) {
        TrackerUtils.getTrackerInstance().trackPage("clearSetupPopupShown");
        final R10kDialog dialog = gc.createDialog();
        dialog.setTitle(titleId);
        dialog.setText(message);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);


        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("yesClicked");
            LdmRequestSet class10Setup = new LdmRequestSet();
            setLdmRequest(class10Setup, new LdmUriImpl(group.getStateUri()), 0f);
            setLdmRequest(class10Setup, new LdmUriImpl(group.getTypeUri()), 0f);
            setClass10Value(class10Setup);
        });

        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEvent("noClicked");
            dialog.hide();
        });

        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    @Override
    public void putInAssistMap(String key, Object val) {

    }

    @Override
    public Object getFromAssistMap(String key) {
        return null;
    }
}
