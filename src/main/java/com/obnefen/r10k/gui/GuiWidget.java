/*
 * Abstract base for the app's screen widgets, plus static helpers that turn device measurements
 * into localized, styled text. A widget is built with a GuiContext and sits in a parent/child tree
 * (addChild, getChildren, parentWidget). It is shown either as a list row (showInListView) or as
 * the root screen (showAsRootWidget), and visibility, help overlays, reports and tracking paths
 * all walk that tree. Static helpers resolve string keys to resources by name and read the static
 * geni_device and dateContext, which every constructor overwrites, so they follow the most
 * recently built widget. Write paths build LdmRequestSet objects, often patching a parent class-10
 * object, and send them through the context with status callbacks.
 */
package com.obnefen.r10k.gui;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.appanalytics.Track;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.firmware.request.ConfigurationModel;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AssistSetPointWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportsWizardReporterHandler;
import com.obnefen.v26changes.GenericFileProvider;
import com.obnefen.v26changes.RuntimePermissionUtil;
import java.io.File;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.xml.sax.Attributes;

/**
 * Base for GUI widgets. Its static helpers map string keys to resources, style trademark and
 * subscript texts, and build alarm and warning texts.
 *
 * GUI widgets.
 *
 */
public abstract class GuiWidget {
    /**
     * Package name passed to Resources.getIdentifier by every name-based lookup in this class. It
     * is public and not final, so changing it redirects all string, drawable and unit lookups at
     * once.
     */
    public static String PACKAGE = "com.soldarel.go";

    public final static String TAG = "GuiWidget";
    /**
     * Request code for the camera result; launchCam passes the literal 64187, which is the same
     * value as 0xFABB.
     */
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 0x0000FABB;
    /**
     * When set, a missing string shows the key itself instead of "#key#".
     * This is static, so it is one value shared by every widget. It is separate from the
     * isDynamicName() method that subclasses override.
     */
    public static boolean isDynamicName = false;
    /**
     * Context of the most recently constructed widget, written by the constructor. Static helpers
     * read it: the heat-transfer date formatter, the high-flow, operating-mode and board checks in
     * updateMeasureTextView, and getAvailableMeasuredLevels.
     */
    private static GuiContext dateContext;
    /**
     * Shared by the static helpers; the date and day helpers fail while it is unset.
     * Static, so it is shared by every widget.
     */
    public static GeniDevice geni_device;

    /**
     * Sentinel widget name that makes getTopTitle show the live device name; getTopTitle and
     * getTrackingPath compare against the same text written as a literal.
     */
    private static final String CURRENT_DEVICE_NAME = "##CurrentDeviceName##";

    /**
     * Prefixes for option-value and widget-name keys; mapStringKeyToString strips the same two
     * literals when isDynamicName is set.
     */
    private static final String STR_OPTIONVALUE = "ov.";
    private static final String STR_WIDGETNAME = "wn.";

    /**
     * Web URL form whose productnumber query value is captured as group 1; here another parameter
     * after it is required, while getIDStringFromContent compiles a variant where it is optional.
     */
    private static final String WEB_CAPS_URL_PATTERN = "^https?://.*productnumber=([^&/]+)&.*$";
    /**
     * Short QR form: captures the last path segment that follows /qr/ and one word character on
     * the matching host.
     */
    private static final String PRODUCT_INFORMATION_URL_PATTERN = "^.*net.vendor.example/qr/\\w/([^&/]+)$";
    /**
     * Equals the content description that showInListView gives the row of a widget named
     * StandardConfiguration, since rows are labelled "listitem/" + name.
     */
    public static final String GSCCONFIGURATIONS = "listitem/StandardConfiguration";
    public static final String DOT_FRACTION_DIGITS_LOWER = ".fractiondigits";
    /**
     * The two list names for which firmwareUpdateNotification may reveal the firmware badge.
     */
    private static final String FIRMWARE = "Firmware";
    private static final String OTHER_SETTINGS = "Other settings";
	/**
	 * Static, so the terminal groups rebuilt by isSensorConfigured and isCIOConfigured are shared
	 * by every widget; getAvailableIOTerminalGroups hands out this same list.
	 */
	static ArrayList<Group> availableIOTerminalGroups;
    /**
     * Matches every character other than ASCII letters, digits, dot and underscore.
     * Keeps letters, digits, dots and underscores. Every other character becomes '_', so "a b-c"
     * becomes "a_b_c".
     */
    static private final Pattern keyStringFixer = Pattern.compile("[^a-zA-Z0-9\\.\\_]");

    /* Trademarked texts shown in italic font style.
       Layout is the text to find, followed by its leading part that is left unchanged:
         <string to find>,<leading part>
       The rest of the found text gets a smaller, italic font. */
    private static final String italicsTrademarkedTexting[] = new String[]{
            "AUTOADAPT",
            "AUTO",
            "FLOWADAPT",
            "FLOW",
            "FLOWLIMIT",
            "FLOW"
    };

    /* Texts whose trailing part is shown like a subscript.
       Performs 2 manipulations on the trailing part: 1) uses smaller font 2) italicizes
       Layout is the text to find, followed by its leading part that is left unchanged:
         <string to find>,<leading part>
             For example:  "Hset0", "H", "Hset1", "H", "Hset2", "H", "Hfac", "H", ...
    */
    private static final String subscriptTexting[] = new String[]{
            "Hset0", "H",
            "Hset1", "H",
            "Hset2", "H",
            "Hfac", "H",
            " A1", " A",
            " A2", " A",
            " A3", " A",
            "Qmin", "Q",
            "Qmax", "Q"
    };
    /**
     * Event codes that keep their own number for that device family; mapAlarmCodeToMP204Alarms
     * turns any other code into 255.
     */
    private static final int[] mp204AlarmBruttoList = new int[]
            {
                    0,
                    2,
                    3,
                    4,
                    9,
                    15,
                    18,
                    20,
                    32,
                    40,
                    48,
                    56,
                    64,
                    71,
                    111,
                    113,
                    120,
                    123,
                    124
            };

	/**
	 * Static cache from unit text to string resource id, shared by all widgets. A missing resource
	 * is cached as 0, so later calls skip getIdentifier and return the unit text unchanged.
	 */
	private static final Map<String, Integer> unitStringCache = new HashMap<String, Integer>();

	/*
	 * The widget's name.
	 */
	protected final String name;
	/*
	 * The widget's id.
	 */
	protected final int id;
    /**
     * Row view created by showInListView. showLockIcon and the row's click handler read its lock
     * icon, so showInListView must have run first.
     */
    private View listButton;
	protected String helpId = null; // The help id for this widget
    public static boolean isAlarmSimulationEnabled;

    /**
     * Context used for every device read, dialog, navigation step and request this widget makes.
     */
    public final GuiContext gc;

	/**
	 * Created lazily by addChild and addChildBeginning; null means no children, which getChildren
	 * hides by returning an empty list.
	 */
	protected List<GuiWidget> children = null;
    /**
     * Set by the parent's addChild; getTrackingPath walks it upward and getTitleHelp reads the
     * parent's help id through it.
     */
    protected GuiWidget parentWidget = null;
    /**
     * Minimum user level checked by isVisibileInList; at 0 any level of 0 or more passes until
     * setRequiredUserLevel raises it.
     */
    private int requiredUserLevel = 0;

	protected String Title = null; // set from the "title" parameter

    /**
     * Default true; read and written only through isWidgetNeedFinish and setWidgetNeedFinish in
     * this class.
     */
    public boolean isWidgetNeedFinish = true;

    /**
     * Optional bars around the root screen; showAsBottomView and showAsTopView store them hidden,
     * and showBottomView and showTopView reveal them only for specific help ids.
     */
    protected ViewGroup homeScreenBottomLayout;
    protected ViewGroup homeScreenTopLayout;

	/**
	 * Expressions attached by the three-argument addParam, keyed by parameter name; a second
	 * expression for the same name replaces the first.
	 */
	protected Map<String, DisplayExpression> conditionalParams = new HashMap<String, DisplayExpression>();

    /**
     * Null means never set, which isVisibileInList treats as visible.
     */
    private Boolean isDisplayToUser = null;
    /**
     * Holds the isEveryUriOnthisDevice answer from the first isVisibileInList call; nothing in
     * this class resets it, so the answer stays fixed for the widget's life.
     */
    private Boolean isEveryUriOnthisDeviceCache = null;
    /**
     * Visibility rule from setDisplayExpr; when it evaluates false the widget is hidden unless the
     * menu override preference is on. Its URIs are also polled through addUrisForListView.
     */
    private DisplayExpression displayExpression;

    /**
     * Besides storing its fields, the constructor overwrites the static dateContext and
     * geni_device, so static helpers use the most recently built widget's context and device. The
     * cast means the context's current device must be a GeniDevice or null, or a
     * ClassCastException is thrown.
     */
    public GuiWidget(GuiContext gc, String name, int id) {
        this.gc = gc;
        dateContext = gc;
        this.name = name;
        this.id = id;
        geni_device = (GeniDevice) gc.getCurrentDevice();
    }

    public ArrayList<Group> getAvailableIOTerminalGroups() {
        return availableIOTerminalGroups;
    }

    public void setAvailableIOTerminalGroups(ArrayList<Group> availableIOTerminalGroupsValue) {
        availableIOTerminalGroups = availableIOTerminalGroupsValue;
    }

    /**
     * Adds a refresh item at order 1 that calls the context's doUpdateGeniState, and returns the
     * same bar so subclasses can call this and then add their own items.
     */
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.addItem(R10kActionBar.ActionType.REFRESH, 1, gc::doUpdateGeniState);
        return defBar;
    }

    public final int getId(){
        return id;
    }

    /**
     * The cast needs the layout's root to be a ViewGroup; if it is not, the ClassCastException
     * comes after the view was already added to parent.
     */
    public static ViewGroup inflateViewGroup(int viewGroupResId, ViewGroup parent) {
        return (ViewGroup) inflateView(viewGroupResId, parent);
    }


    /**
     * Index -1 appends the inflated view after the parent's existing children.
     */
    public static View inflateView(int viewResId, ViewGroup parent) {
        return inflateView(viewResId, parent, -1);
    }

    /**
     * Utility method for inflating a layout and inserting it into the given parent.
     *
     * @param viewResId the resource id for the view to inflate
     * @param parent    the root layout where the view should be inserted
     * @param atIndex   position in the parent layout where the child view should be placed; negative appends it.
     * @return the view that has been inserted
     */
    public static View inflateView(int viewResId, ViewGroup parent, int atIndex) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the view receives layout params generated by the parent but is
        // not added yet; adding it below is what allows a chosen index.
        View view = inflater.inflate(viewResId, parent, false);
        if (atIndex >= 0) {
            parent.addView(view, atIndex);
        } else {
            parent.addView(view);
        }
        return view;
    }

    /**
     * With a null root the inflater ignores the layout_* attributes of the layout's root element,
     * so the caller must give layout params when it adds the view somewhere.
     */
    public static View inflateOrphanView(int viewResId, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(viewResId, null, false); // Don't add to parent
		return view;
	}

    /**
     * Inflates the scroll layout into the given group and returns its inner content layout;
     * callers add their rows to the returned group, not to the scroll view.
     */
    protected ViewGroup makeScrollView(ViewGroup insertViewInGroup) {
      ViewGroup scrollLayoutGroup = inflateViewGroup(R.layout.scrolllayout, insertViewInGroup);
        scrollLayoutGroup = (ViewGroup) scrollLayoutGroup.findViewById(R.id.homescreen_scrollablelayout);
        return scrollLayoutGroup;
    }

    /**
     * Names the firmware unit by comparing the 13-character hardware prefix of the first update: a
     * match with the pump's own prefix gives "RX", a match with the given fixed prefix gives
     * "BLE", anything else gives null.
     */
    protected String getECUName(List<Update> recipeResponse, String BLESAPNoRev) {
        String devSapNo = getRxHwSapNoRevFromResponse(recipeResponse);
        String ecuName = null;
        if (getRxHwSapNoRevFromPump().equals(devSapNo)) {
            ecuName = "RX";
        } else if (BLESAPNoRev.equals(devSapNo)) {
            ecuName = "BLE";
        }
        return ecuName;
    }

    /**
     * Returns the recipe's update list sorted in place by ascending sequence number, or null when
     * the context has no response or no recipe; an empty list is returned unsorted.
     */
    protected List<Update> getRecipeResponseList() {
        GetRecipeResponse recipeResponse = gc.getRecipeResponse();
        List<Update> updateList = null;
        if (recipeResponse != null && recipeResponse.getRecipe() != null) {
            updateList = recipeResponse.getRecipe().getUpdates();
            if (updateList != null && !updateList.isEmpty()) {
                updateList.sort(new SortbySeqNo());
            }
        }
        return updateList;
    }

    /**
     * Orders updates by numeric sequence number, so "2" sorts before "10"; a sequence number that
     * is not an integer makes Integer.parseInt throw and stops the sort.
     */
    public class SortbySeqNo implements Comparator<Update> {

        @Override
        public int compare(Update a, Update b) {
            int seqNum1 = Integer.parseInt(a.getSeqNo());
            int seqNum2 = Integer.parseInt(b.getSeqNo());
            return seqNum1 - seqNum2;
        }
    }

    /**
     * Colors the top and bottom dividers of the enclosing scroll view, makes the top one visible,
     * and tints every ImageView placed directly in the group. The divider ids must exist in the
     * found ancestor, because the lookups are used without a null test.
     */
    protected void ChangeScrollDividerColor(ViewGroup scrollableViewGroup, int color) {
        if (scrollableViewGroup != null) {
            ViewGroup parent = findOutmostParent(scrollableViewGroup, R.id.homescreen_scrollView);
            View divider = parent.findViewById(R.id.homescreen_scrollablelayout_last_divider);
            View dividerTop = parent.findViewById(R.id.homescreen_scrollablelayout_first_divider);
            divider.setBackgroundColor(color);
            dividerTop.setVisibility(View.VISIBLE);
            dividerTop.setBackgroundColor(color);

            for (int i = 0; i < scrollableViewGroup.getChildCount(); i++) {
                View view = scrollableViewGroup.getChildAt(i);
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                }
            }
        }
    }

    /**
     * Call after changing frame visibilities. Dividers that come before the first frame keep
     * View.VISIBLE. When no ancestor has the scroll view id, findOutmostParent returns the topmost
     * ancestor and that one is searched instead.
     */
    protected void ShowHideScrollDivider(ViewGroup FirstLayout) {
        ViewGroup parent = findOutmostParent(FirstLayout, R.id.homescreen_scrollView);
        if (parent != null) {
            parent = (ViewGroup) parent.findViewById(R.id.homescreen_scrollablelayout);
            // Each divider image takes the visibility of the nearest preceding frame
            int visibility = View.VISIBLE;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View view = parent.getChildAt(i);
                if (view instanceof FrameLayout) {
                    visibility = view.getVisibility();
                }
                if (view instanceof ImageView) {
                    view.setVisibility(visibility);
                }
            }
        }
    }

    /**
     * Walks up from child and stops at the first ancestor with the given id. If none has it, the
     * topmost ViewGroup ancestor is returned, and a child with no ViewGroup ancestor returns
     * itself; non-ViewGroup parents such as the view root are passed over.
     */
    protected static ViewGroup findOutmostParent(ViewGroup child, int returnwhenid) {
        ViewParent parent = child.getParent();
        ViewGroup outmost = child;

        while (parent != null) {
            if (parent instanceof ViewGroup) {
                outmost = (ViewGroup) parent;
                if (outmost.getId() == returnwhenid) {
                    break;
                }
            }

            parent = parent.getParent();
        }
        return outmost;
    }
    /**
     * Registers the layout as the root for help overlays and as rootLayoutGroup. A tap on empty
     * space commits pending keyboard input through onClickOutSide; ListView is skipped because
     * AdapterView.setOnClickListener throws. The home screen theme is then refreshed.
     */
    public void showAsRootWidget(ViewGroup FirstLayout) {
        this.helpRootLayout = FirstLayout;
        this.rootLayoutGroup = FirstLayout;
        if (!(FirstLayout instanceof ListView)) {
            FirstLayout.setOnClickListener((v) -> {
                R10KApplication.isKeyBoardOutsideClick = true;
                onClickOutSide();
            });
        }
        ((R10kHomeScreen) R10kHomeScreen.getInstance()).updateTheme();

    }
    /**
     * Stores the bottom bar hidden; showBottomView decides later whether to reveal and fill it.
     */
    public void showAsBottomView(ViewGroup bottomLayout) {
        this.homeScreenBottomLayout = bottomLayout;
        this.homeScreenBottomLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the top bar hidden; showTopView decides later whether to reveal it.
     */
    public void showAsTopView(ViewGroup topLayout) {
        this.homeScreenTopLayout = topLayout;
        this.homeScreenTopLayout.setVisibility(View.GONE);
    }

    /**
     * Acts only while the custom keyboard is showing: it clears the selection highlight, fills an
     * empty field with the keyboard minimum (or "0" when the minimum is negative infinity), hides
     * the keyboard, enables OK and fires it so the value is committed. Any exception is only
     * logged; the log line at the end always runs.
     */
    protected void onClickOutSide() {

        if (gc.getKeyboardManager().isKeyboardVisible()) {
            try {
                if (R10KApplication.isViewSelected) {
                    R10KApplication.isViewSelected = false;
                    gc.getKeyboardManager().getKeyboard().unHighlightView(gc.getKeyboardManager().getKeyboard().editText);
                }
                if (TextUtils.isEmpty(gc.getKeyboardManager().getKeyboard().editText.getText())) {
                    if (gc.getKeyboardManager().getKeyboard().min != Double.NEGATIVE_INFINITY) {
                        // The minimum goes through a float and its text, so min 10 becomes "10.0"
                        // and min 2.5 becomes "2.5".
                        float x = Float.parseFloat(gc.getKeyboardManager().getKeyboard().min + "");
                        gc.getKeyboardManager().getKeyboard().editText.setText(x + "");
                    } else {
                        gc.getKeyboardManager().getKeyboard().editText.setText("0");
                    }
                }
                gc.getKeyboardManager().hideKeyboard();
                gc.getKeyboardManager().getKeyboard().okButton.setClickable(true);
                gc.getKeyboardManager().getKeyboard().performOkayClick();
            } catch (Exception ex) {
                android.util.Log.e("Error", Objects.requireNonNull(ex.getMessage()));
            }
        }
        Log.d("assist", "assist:"+this.name);
    }

    /**
     * Callback for showInOptionsView rows; it receives the radio button that was just checked.
     */
    public interface OnOptionSelectListener {
        public void onOptionSelect(RadioButton button);
    }
	
	/**
	 * Inflates a radio-option row titled with the list title; a click anywhere on the row checks
	 * its radio and notifies the listener. Nothing here unchecks other rows, so keeping one
	 * selection across rows is left to the listener.
	 */
	public void showInOptionsView(ViewGroup parent,
			final OnOptionSelectListener onOptionClickListener) {
		View v = inflateViewGroup(R.layout.general_select_option_layout,
				parent);
		TextView optionText = (TextView) v
				.findViewById(R.id.general_option_text);
        setFormattedText(optionText, getListTitle(v.getContext()));
		final RadioButton optionRadio = (RadioButton) v
				.findViewById(R.id.general_option_radio);
		v.setOnClickListener((V) -> {
            optionRadio.setChecked(true);
            onOptionClickListener.onOptionSelect(optionRadio);
        });
    }
	
	/**
	 * Inflates this widget's list row, labels it "listitem/" + name, reveals the firmware badge
	 * when it applies and wires the click. The row also becomes the help target used by
	 * getShowInListHelpMap.
	 */
	public void showInListView(ViewGroup parent) {
	    View v = inflateViewGroup(R.layout.general_listitem_layout, parent);
        TextView listTitle = (TextView) v
                .findViewById(R.id.general_listitem_text);
        setFormattedText(listTitle, getListTitle(v.getContext()));
        v.setContentDescription("listitem/"+name);
        Log.d("assist", "assist:"+name);
        listButton = v;
        firmwareUpdateNotification(v.getContext(), v);
        listButton.setOnClickListener((view) -> {
            TrackerUtils.adobeTrackClickEvent(name);
            TrackerUtils.adobeTrackSettingsClickEvent(name);
            TrackerUtils.adobeTrackApplicationWizardEvent(name);
            TrackerUtils.adobeTrackListItemSettingClickEvent(name);
            // Read before the checks, but dereferenced only after the device-kind tests pass, so
            // it must exist on those devices.
            LdmMeasure isMulitPumpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP);
            // Special case: MultiPump
            if (getName() != null && "Stanadard_Configuration".equalsIgnoreCase(getName()) && ! gc.isInDemoMode() && (LdmUtils.isMagna1(gc.getCurrentMeasurements()) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) || LdmUtils.isMGE_H(gc.getCurrentMeasurements())) && (int)isMulitPumpMeasure.getScaledValue() == 1) {
                // While such a device is in a multi-pump group, opening the standard configuration
                // is replaced by the dialog that offers to end the group.
                showHideStandardConfMenuAlert();
                return;
            }
            // A visible lock icon, set by showLockIcon, means the entry is PIN protected: the
            // widget is entered only from the PIN dialog's success callback.
            if (listButton.findViewById(R.id.measure_lock).getVisibility() == View.VISIBLE) {
                PinDialog pinDialog = gc.createPinDialog();
                pinDialog.showDialogFromListing(1, (pwd) -> {gc.enterGuiWidget(this);});
                pinDialog.show();
            } else {
                gc.enterGuiWidget(this);
            }
	    });
        helpListLayout = listButton;
    }

    /**
     * Returns the first 13 characters of the first update's hardware number, or "" when the list
     * is empty or the number is missing or shorter. After getRecipeResponseList the first update
     * has the lowest sequence number. The list itself must not be null.
     */
    protected String getRxHwSapNoRevFromResponse(List<Update> recipeResponse) {
        if (!recipeResponse.isEmpty()) {
            String RxHwSapNoRev = recipeResponse.get(0).getHwSapNoRev();
            if (RxHwSapNoRev != null && RxHwSapNoRev.length() >= 13) {
                return RxHwSapNoRev.substring(0, 13);
            }
        }
        return "";
    }

    /**
     * Only for the firmware and other-settings rows on that device kind: the row's firmware layout
     * is made visible when getECUName identifies the first update's unit. Any failure, such as a
     * bad sequence number during sorting, is logged and leaves the layout as it was.
     */
    protected void firmwareUpdateNotification(Context context, View view) {
        if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
            // Add check Firmware updates
            final String BLE_SAP_NO_REV = "00000030R0001";
            if (name.equals(FIRMWARE) || name.equals(OTHER_SETTINGS)) {
                List<Update> recipeResponse;
                try {
                    recipeResponse = getRecipeResponseList();
                    if (recipeResponse != null && !recipeResponse.isEmpty()) {
                        String ecuName = getECUName(recipeResponse, BLE_SAP_NO_REV);
                        if (ecuName != null && !"".equals(ecuName)) {
                            LinearLayout firmwareView = view.findViewById(R.id.settings_layout_firmware);
                            firmwareView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * Takes the pump's hardware number display text and keeps its first 13 characters; a missing
     * measure or a shorter text gives "", which then matches no update.
     */
    protected String getRxHwSapNoRevFromPump() {
        String RxHwSapNoRev = "";
        LdmMeasure LclcdSapNo = gc.getCurrentMeasurements().getMeasure(LdmUris.GEP40_PRODUCT_RX_HW_SAP_NO_REV);
        if (LclcdSapNo != null) {
            String dv = LclcdSapNo.getDisplayMeasurement().displayValue();
            if (dv != null && dv.length() >= 13) {
                RxHwSapNoRev = dv.substring(0, 13);
            }
        }
        return RxHwSapNoRev;
    }

    /**
     * Acts only when the flag is true (valueNotificationAsListItem passes isLockCellHelpId()). The
     * icon shows when security validation is on and the device reports security enabled, and is
     * hidden otherwise; listButton must already exist.
     */
    public void showLockIcon(boolean helpIdEquals) {
        if(helpIdEquals) {
            int showAs = View.GONE;
            if (gc.isSecurityValidation() && isGoSecurityLocked()) {
                showAs = View.VISIBLE;
            }
            listButton.findViewById(R.id.measure_lock).setVisibility(showAs);
        }
    }

    /**
     * A missing measure or a value that truncates to 0 means unlocked. Example: a scaled 0.6
     * truncates to 0 and counts as unlocked, while 1.0 counts as locked.
     */
    protected boolean isGoSecurityLocked() {
        LdmMeasure isGOSecurityMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
        if (isGOSecurityMeasure != null
                && (int) isGOSecurityMeasure.getScaledValue() != 0) {
            return true;
        }
        return false;
    }

    /**
     * Yes sends the end-multi-pump command with a 1000 ms timeout per telegram and hides this
     * dialog at once without waiting. On delivery a second dialog reports success and its button
     * leaves the pump; other outcomes fall back to the adapter's defaults. No only hides the
     * dialog.
     */
    private void showHideStandardConfMenuAlert() {
        R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.alertmessage_multiPumpDissolve);
        dialog.setTitle(R.string.general_error);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(dialog::hide);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setYesListener(() -> {
            LdmRequestSet request = new LdmRequestSet();
            request.sendCommand(LdmUris.CMD_END_MULTI_PUMP);
            GuiContext.RequestSetStatusAdapter endMultiPumpStatus = new GuiContext.RequestSetStatusAdapter() {
                @Override
                public void delivered() {
                    R10kDialog dialog = gc.createDialog();
                    dialog.setTitle(R.string.assist_multipumpsetup_deactivate_success_title);
                    dialog.setText(R.string.assist_multipumpsetup_deactivate_success_description);
                    dialog.setNoButtonText(R.string.general_ok);
                    dialog.show();
                    dialog.setNoListener(gc::leavePump);
                }
            };
            request.setTimeoutPrTelegram(1000);
            gc.sendRequestSet(request, endMultiPumpStatus);
            dialog.hide();
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Message under the forced-local-mode title with a single OK that hides it; used by both block
     * methods when the bus holds control.
     */
    private void showDialogForMagna(String msg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setText(msg);
        dialog.setTitle(R.string.wn_Forced_local_mode);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(dialog::hide);
        dialog.show();
    }

    public boolean isMagna() {
        GeniDevice device = (GeniDevice) gc.getCurrentDevice();
        return LdmUtils.isMagna(device);
    }

    /**
     * OK-only dialog over a dark transparent background; OK just hides it.
     */
    protected void showDialog(int title, int msg, boolean isLastMsg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * Platform dialog that back or outside taps cannot cancel; its only button finishes the
     * current widget through the context and then dismisses itself.
     */
    protected void showDialog(Context mContext, String title, String desc, final PackageUnlockStatus packageUnlockStatus) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.functional_package_dialog);
        TextView dialog_title = dialog.findViewById(R.id.dialog_title);
        dialog_title.setText(title);
        TextView description = dialog.findViewById(R.id.description);
        description.setText(desc);
        dialog.findViewById(R.id.motor_dialog_yes).setOnClickListener((v) -> {
            gc.finishWidget();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Same OK-only dialog as the resource-id version, built from literal strings.
     */
    protected void showDialog(String title, String msg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * Yes/No confirmation over a dark background: Yes finishes the current widget through the
     * context, No only hides the dialog.
     */
    protected void showDialog(int title, int msg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        dialog.setYesListener(gc::widgetFinished);
        dialog.setNoListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    /**
     * Looks up "helptitle." + id and "help." + id by normalized name. Example: help id "pump
     * speed" gives the names helptitle.pump_speed and help.pump_speed. A missing string gives id
     * 0, which is passed to the map as is; an empty id or a null view adds nothing.
     */
    protected void addTitleToHelpMap(HelpOverlayContents map, View v, String helpId) {
        if (helpId == null || "".equals(helpId)) {
            return;
        }
        if (v == null) {
            Log.d(TAG, "addTitleToHelpMap called on null target view for helpId: "+helpId);
            return;
        }
        int helptitle = mapStringKeyToResId(v.getResources(), "helptitle." + helpId);
        int helptext = mapStringKeyToResId(v.getContext().getResources(), "help." + helpId);
        map.put(v, helptitle, helptext);
    }

    protected void addTitleToHelpMap(HelpOverlayContents map, View v) {
        addTitleToHelpMap(map, v, helpId);
    }

    /**
     * Targets for help overlays: the list row from showInListView and the root from
     * showAsRootWidget; rootLayoutGroup holds the same root typed as a ViewGroup.
     */
    protected View helpListLayout;
    protected View helpRootLayout;
    protected ViewGroup rootLayoutGroup;
    /**
     * Set from the reporting attribute or parameter; addToReport acts on "skip" and "prefix", and
     * any other value reports normally.
     */
    protected String reportingOption;

    /**
     * Help for this widget as a list row; the result is empty until showInListView has run,
     * because the target view is still null.
     */
    public HelpOverlayContents getShowInListHelpMap(Context ctx) {
        HelpOverlayContents hoc = new HelpOverlayContents();
        addTitleToHelpMap(hoc, helpListLayout);
        return hoc;
    }

    /**
     * Combines the list-row help of every child that isVisibileInList into one overlay; a widget
     * without children returns empty contents.
     */
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents hoc = new HelpOverlayContents();

        if (ctx != null) {
            Rect hole = new Rect();

            int bottombarHeight = ctx.getResources().getDimensionPixelSize(
                    R.dimen.bottom_bar_spacing);

            hole.set(0, 0, ctx.getResources().getDisplayMetrics().widthPixels,
                    ctx.getResources().getDisplayMetrics().heightPixels
                            - bottombarHeight);
        }
        if (children != null) {
            for (GuiWidget wid : children) {
                if (wid.isVisibileInList())
                    hoc.put(wid.getShowInListHelpMap(ctx));
            }
        }
        return hoc;
    }

    /**
     * The title key is "wn." + name, so a name without a string shows "#wn.name#", or just the
     * name when isDynamicName is set.
     */
    public String getListTitle(Context context) {
        String key = widgetName2Key();
        Log.d(TAG, "getListTitle: key : "+key);
        return mapStringKeyToString(context, key);
    }

    /**
     * Resolves a dotted key to a localized string. A missing key returns "#key#", or the key
     * without "wn." and "ov." when isDynamicName is set; a getString failure returns the raw key.
     * Example: "ov.Stop Mode" with no resource and dynamic names on returns "Stop Mode".
     */
    public static String mapStringKeyToString(Context context, String strKey) {
        if (strKey == null) return "";
        Resources resources = context.getResources();
        int strResId = mapStringKeyToResId(resources, strKey);
        if (strResId == 0) {
            if (isDynamicName) {
                String output = strKey;
                if (strKey.contains("wn.")) output = strKey.replace("wn.", "");
                if (output.contains("ov.")) output = output.replace("ov.", "");
                return output;
            } else {
                return "#" + strKey + "#";
            }
        }
        try {
            return resources.getString(strResId);
        } catch (Exception e) {
            return strKey;
        }
    }

    /**
     * Returns 0 when no string matches the normalized name and logs the original key under a fixed
     * tag, so missing strings can be found in the log.
     */
    public static int mapStringKeyToResId(Resources resources, String strKey) {
        int strResId = resources.getIdentifier(normalizeStringKey(strKey), "string", PACKAGE);
        if (strResId == 0)
            Log.d("mapStrKeyToStr.missing", strKey);
        return strResId;
    }

    /**
     * Same normalized lookup for drawables, also returning 0 when nothing matches.
     */
    public static int mapStringKeyToResIdDrawable(Resources resources, String strKey) {
        int strResId = resources.getIdentifier(normalizeStringKey(strKey), "drawable", PACKAGE);
        if (strResId == 0)
            Log.d("mapStrKeyToDrawa.miss", strKey);
        return strResId;
    }

    /**
     * Example: "wn.Pump speed (max)" becomes "wn.Pump_speed__max_", since each of the space and
     * both brackets is replaced.
     */
    private static String normalizeStringKey(String strKey) {
        return keyStringFixer.matcher(strKey).replaceAll("_");
    }

    /**
     * Unlike mapStringKeyToString the key is not normalized, so it must already be a valid
     * resource name; a missing key returns the key itself. A format error is rethrown when
     * developer features are on, else logged, and the key returned.
     */
    protected static String mapStringKeyToStringFormat(Context context, String strKey, Object... formatArgs) {
        Resources resources = context.getResources();
        int strResId = resources.getIdentifier(strKey, "string", PACKAGE);
        if (strResId == 0) {
            return strKey;
        }
        try {
            return resources.getString(strResId, formatArgs);
        } catch (RuntimeException e) {
            Log.e("GuiWidget", "Problem with format string: " + e.getMessage(), e);
            if (R10KApplication.globalDeveloperFeatureEnable()) throw e;
            return strKey;
        }
    }

    /**
     * Returns "" on a format error, except that with developer features enabled the exception
     * propagates to the caller.
     */
    public static String formatString(Context context, int resId, Object... formatArgs) {
        try {
            return context.getResources().getString(resId, formatArgs);
        } catch (RuntimeException e) {
            Log.e("GuiWidget", "Problem with format string: " + e.getMessage(), e);
            if (R10KApplication.globalDeveloperFeatureEnable()) throw e;
            return "";
        }
    }

    /**
     * Adds the URIs needed to draw this row plus every URI the display expression reads, so that
     * visibility can be evaluated from polled values.
     */
    public void addUrisForListView(LdmValueGroup uriRegistry) {
        addUrisRequiredForDisplay(uriRegistry);
        if (displayExpression != null) {
            displayExpression.addUris(uriRegistry);
        }
    }

    /**
     * The root screen polls the same URIs as the list row unless a subclass overrides this.
     */
    public void addUrisForRootWidget(LdmValueGroup uriRegistry) {
        addUrisForListView(uriRegistry);
    }

    /**
     * Each value notification re-evaluates the lock icon, but only help ids in the two lock lists
     * can change it.
     */
    public void valueNotificationAsListItem(LdmValues values) {
        showLockIcon(isLockCellHelpId());
    }

    /**
     * Null input shows "". Only the exact tag <br> is replaced, so <br/> or <BR> stay as text.
     * Text with a subscript or trademark marker, or any newline, is set as spannable and styled in
     * place by formatSpannableText; other text is set plainly. Example: "Hset1 max" gets "set1"
     * shrunk to half size and italic.
     */
    public static void setFormattedText(TextView textView, String inText) {
        if (textView == null) return;
        // Turn <br> tags in the text into line breaks
        String text;
        if(inText == null){
            text = "";
        } else {
            text = inText.replaceAll("<br>","\n");
        }

        if (needsSpanningFormat(text)) {
            textView.setText(text, TextView.BufferType.SPANNABLE);
            formatSpannableText((Spannable) textView.getText());
        } else {
            if (!text.equals(textView.getText()))
                // Only set the text when it differs from the shown text.
                textView.setText(text, TextView.BufferType.NORMAL);
        }
    }

    /**
     * Italicizes characters 4 to 8 (end index 9 is exclusive) when the localized text contains the
     * trademark text; that range is the part after its first four letters only when the string
     * begins with it. Otherwise the text comes back unstyled.
     */
    public static SpannableString getAutoAdaptSpannableText(Context context) {
        String text = context.getResources().getString(R.string.ov_AutoAdapt);
        SpannableString autoSpannable = new SpannableString(text);
        if (text.contains("AUTOADAPT")) {
            autoSpannable.setSpan(new StyleSpan(Typeface.ITALIC), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return autoSpannable;
        } else {
            return new SpannableString(text);
        }
    }

    /**
     * Styles the spannable in place and returns it. Each table is read as (text, leading part)
     * pairs; for every occurrence the part after the leading text gets an italic span and a size
     * span, 75% for trademark texts and 50% for subscripts. Searches use the plain string copy, so
     * the spans added never change what is found.
     */
    public static Spannable formatSpannableText(Spannable sp) {
        String formattableText = sp.toString();
        Log.d("GuiWidget", "Looking for formattableText in " + formattableText);
        String tmText;
        String replacement;
        int iStart;
        int iStop;

        // First shrink and italicize the trademarked texts, then the subscripts
        for (int mouthful = 0; mouthful < italicsTrademarkedTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            tmText = italicsTrademarkedTexting[mouthful];       // text to italicize
            replacement = italicsTrademarkedTexting[mouthful + 1];
            int fromIndex = 0;
            // when looking, be sure we don't look past end of strings!
            while (fromIndex < formattableText.length()) {
                // The search resumes at the end of each match, so every occurrence is styled. The
                // two pairs that share the same four-letter leading part are separate texts and
                // match independently.
                int foundAt = formattableText.indexOf(tmText, fromIndex);
                if (foundAt < 0) {
                    break;
                }
                // Example: a trademark text of 9 letters found at 6 with a 4-letter leading part
                // gets spans from 10 to 15.
                iStart = foundAt + replacement.length();
                iStop = foundAt + tmText.length();
                fromIndex = iStop;
                Log.d("GuiWidget", "Located formattableText " + tmText + " at " + foundAt + " from=" + iStart + ", to=" + iStop);
                sp.setSpan(new RelativeSizeSpan(0.75f), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // italicizes characters
            }
        }

        for (int mouthful = 0; mouthful < subscriptTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            tmText = subscriptTexting[mouthful];
            replacement = subscriptTexting[mouthful + 1];
            int fromIndex = 0;
            // when looking, be sure we don't look past end of strings!
            while (fromIndex < formattableText.length()) {
                int foundAt = formattableText.indexOf(tmText, fromIndex);
                if (foundAt < 0) {
                    break;
                }
                // Example: " A2" with leading part " A" found at 5 gets spans from 7 to 8,
                // shrinking only the digit.
                iStart = foundAt + replacement.length();
                iStop = foundAt + tmText.length();
                fromIndex = iStop;
                Log.d("GuiWidget", "Located formattableText " + tmText + " at " + foundAt + " from=" + iStart + ", to=" + iStop);
                sp.setSpan(new RelativeSizeSpan(0.5f), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sp.setSpan(new StyleSpan(Typeface.ITALIC), iStart, iStop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   // italicizes characters
            }
        }
        return sp;
    }

    /**
     * Decides whether setFormattedText needs a spannable buffer: any subscript key, any of the
     * three full trademark texts, or a newline. A four-letter leading part alone does not trigger
     * it, matching the table where those appear only as leading parts.
     */
    private static boolean needsSpanningFormat(String text) {
        for (int mouthful = 0; mouthful < subscriptTexting.length; mouthful = mouthful + 2) { // chew input 2 items at a time
            if (text.indexOf(subscriptTexting[mouthful]) > -1) {
                return true;
            }
        }

        return (text.indexOf("FLOWADAPT") > -1) || (text.indexOf("AUTOADAPT") > -1) || (text.indexOf("FLOWLIMIT") > -1) || (text.indexOf("\n") > -1);
    }

    /**
     * The three trademark resources go through setFormattedText to get their styling. Id 0 clears
     * the text and logs a warning, the initial-description resource has every newline removed, and
     * any other id is set directly.
     */
    public static void updateText(TextView textView, int resId) {
        if ((resId == R.string.ov_AutoAdapt) || (resId == R.string.ov_FlowAdapt) || (resId == R.string.wn_FLOWLIMIT)) {
            Resources resources = textView.getResources();
            String text = resources.getString(resId);
            setFormattedText(textView, text);
        } else {
            if (resId == 0) {
                Log.w("GuiWidget", "Setting empty text, as resId==0");
                textView.setText("");
            } else if (resId == R.string.xconnect_initial_desc) {
                // Shown without line breaks
                String formattedText = textView.getResources().getString(R.string.xconnect_initial_desc).replaceAll("\n", "");
                textView.setText(formattedText);
            } else {
                textView.setText(resId);
            }
        }
    }

    /**
     * Linear scan of the 19 listed codes. Example: 9 is listed and stays 9; 7 is not listed and
     * becomes 255.
     */
    private static int mapAlarmCodeToMP204Alarms(int alarmCode) {
        for (int alarmNo : mp204AlarmBruttoList) {
            if (alarmNo == alarmCode) return alarmCode;
        }
        // Codes not in the list are mapped to 255.
        return 255;
    }

    /**
     * Builds the string key for an alarm or warning code. The default is "eventcode." plus the
     * code padded to three English digits (7 gives "eventcode.007"); some device kinds use their
     * own prefix and two single codes get fixed keys. Device checks run in order, so only the
     * first matching kind applies.
     */
    public static String getAlarmCodeKey(LdmValues values, Context context, int alarmCode, boolean isAlarm) {

        DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        decimalFormat.setMinimumIntegerDigits(3);
        decimalFormat.setMaximumFractionDigits(0);

        String alarmKey = "eventcode." + decimalFormat.format(alarmCode);
        if (LdmUtils.isMP204(values)) {
            // The mapped code is used only for the fallback below; the key already built keeps the
            // original number. Example: code 7 keeps "eventcode.007", but its fallback becomes
            // "alarmcode.255".
            alarmCode = mapAlarmCodeToMP204Alarms(alarmCode);
            if (alarmCode == 3) {
                alarmKey = "mp204.alarmcode003";
            }
        } else if (LdmUtils.isRedWolfProduct(values)) {
            if (alarmCode == 88) {
                alarmKey = "magna.alarmcode088";
            }
        } else if (LdmUtils.isGEP40Product(values)) {
            alarmKey = "gep40.eventcode." + decimalFormat.format(alarmCode);
        } else if (LdmUtils.isROLink(values)) {
            // ROLink
            alarmKey = "ro.eventcode." + decimalFormat.format(alarmCode);
        }

        // A "#" means the string is missing. The "eventcode." test also catches a missing string
        // when isDynamicName is set, where the bare key comes back without "#" signs.
        if (mapStringKeyToString(context, alarmKey).contains("#") || mapStringKeyToString(context, alarmKey).contains("eventcode.")) {
            if (isAlarm) {
                alarmKey = "alarmcode";
            } else
                alarmKey = "warningcode";

            // Example: warning 58 with no device text gives "warningcode.058", and alarm 5 gives
            // "alarmcode.005".
            alarmKey = alarmKey + "." + decimalFormat.format(alarmCode);
        }

        return alarmKey;
    }
    /**
     * This method show the text for alarm code.
     * Rules: a) Show the alarm text, preceded by the code if requested.
     *        b) If it the "no alarm" or "no warning" situation, show just the word.
     * @param values collection of values to look in
     * @param context
     * @param logUri URI from which alarm code is extracted
     * @param isAlarm is this alarm or warning text
     * @param displayNumericCode should the numeric (integer) code of the alarm
     *                           precede the alarm textual description.
     * @return textual string describing the alarm code
     */
    public static String getAlarmCodeText(LdmValues values, Context context, LdmUri logUri, boolean isAlarm, boolean displayNumericCode) {





        // The code is rounded, not truncated, so a scaled 57.6 becomes 58. A missing measure gives
        // "".
        LdmMeasure alarmMeasure = values.getMeasure(logUri);
        if (alarmMeasure != null) {

            int alarmCode = (int) Math.round(alarmMeasure.getScaledValue());//Alarm code may not be with two digits, it can also three digits.
                                            String alarmKey = getAlarmCodeKey(values, context,alarmCode, isAlarm);

            // Tested first, so a zero code never gets a number prefix and moves on to the
            // URI-specific no-alarm and no-warning texts. Example: 58 with displayNumericCode
            // gives "58: " plus the text.
            if (alarmCode != 0 && displayNumericCode) {
                return (alarmCode + ": " + mapStringKeyToString(context, alarmKey));
            } else if (logUri.getUri().equals("/Operation/Alarm/AlarmCode") && alarmCode == 0) {
                return mapStringKeyToString(context, "alarm.noactivealarm");
            } else if (logUri.getUri().equals("/Operation/Warning/WarningCode") && alarmCode == 0) {
                return mapStringKeyToString(context, "warningcode.000");
            } else if (logUri.getUri().equals("/Operation/Warning/warn_log_1/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_2/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_3/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_4/warn_log") && alarmCode == 0 ||
                    logUri.getUri().equals("/Operation/Warning/warn_log_5/warn_log") && alarmCode == 0) {
                return mapStringKeyToString(context, "warning.nowarning");
            } else if (logUri.getUri().equals("/Operation/Alarm/alarm_log1/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log2/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log3/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log4/alarm_log") && alarmCode == 0 ||
                       logUri.getUri().equals("/Operation/Alarm/alarm_log5/alarm_log") && alarmCode == 0) {
                return mapStringKeyToString(context, "ov.NoAlarm");
            } else {
                return mapStringKeyToString(context, alarmKey);
            }
        } else {
            return "";
        }
    }

    /**
     * Same rules for a code already in hand, but without the zero-code texts: code 0 maps through
     * getAlarmCodeKey like any other code.
     */
    public static String getAlarmCodeTextForCode(LdmValues values, Context context, int alarmCode, boolean isAlarm, boolean displayNumericCode) {
            String alarmKey = getAlarmCodeKey(values, context, alarmCode, isAlarm);

            if (alarmCode != 0 && displayNumericCode) {
                return (alarmCode + ": " + mapStringKeyToString(context, alarmKey));
            } else {
                return mapStringKeyToString(context, alarmKey);
            }
    }

    /**
     * A null widget does nothing; a missing measure shows the placeholder display measurement. The
     * serial number is padded, so 1234 shows as 00001234.
     */
    public static void updateTextWidget(LdmUri uri, TextView widget, LdmValues values) {
        if (widget != null) {
            LdmMeasure ldmMeasure = values.getMeasure(uri);
            if (ldmMeasure != null) {
                DisplayMeasurement displayMeasurement = ldmMeasure.getDisplayMeasurement();
                if (LdmUris.SERIAL_NO.equals(uri)) {
                    displayMeasurement.setMinimumIntegerDigits(8); // Always display 8 digits for Serial Number
                }
                updateTextWidget(widget, displayMeasurement);
            } else {
                updateTextWidget(widget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        }
    }

    /**
     * A null measurement clears the text; the three no-value kinds show the undefined-number text;
     * option values map through "ov." keys; numbers show "value unit" when the unit text is
     * non-empty and isUnitVisible is true. A unit with an empty value also shows the undefined
     * text. The widget must be non-null unless the measurement is null.
     */
    public static void updateTextWidget(TextView widget, DisplayMeasurement displayMeasurement, boolean isUnitVisible) {
        if (displayMeasurement == null) {
            setFormattedText(widget, "");
            return;
        }

        Context context = widget.getContext();

        if (displayMeasurement == DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement instanceof DisplayMeasurement.DisplayMeasurementNoData) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement == DisplayMeasurement.INVALID_DISPLAYMEASUREMENT) {
            widget.setText(R.string.general_number_undefined);
        } else if (displayMeasurement.isOptionValue) {
            setFormattedText(widget, mapOptionValueToString(context, displayMeasurement.getStringValueOrNull()));
        } else {
            // Example: value "12.5" with unit "m3/h" shows "12.5 " plus the ov.m3_h string. An
            // unknown unit returns the unit itself, which is non-empty and still shown.
            String unitString = mapUnitString(context, displayMeasurement.displayUnit());
            if (unitString.length() > 0 && isUnitVisible) {
                if (displayMeasurement.displayValue() != null && !displayMeasurement.displayValue().isEmpty()) {
                    setFormattedText(widget, displayMeasurement.displayValue() + " " + unitString);
                } else {
                    widget.setText(R.string.general_number_undefined);
                }
            } else {
                setFormattedText(widget, displayMeasurement.displayValue());
            }
        }
    }

    /**
     * Only the three model names are rescaled; other names, and a missing device, return the input
     * unchanged. Example: raw 127, range 10 and minimum 0 give 127 / 254 × 10 + 0 = 5.0, keeping
     * the unit and digit count.
     */
    private static DisplayMeasurement getDMSensorValue(LdmMeasure measure, String measureUri, DisplayMeasurement displaymeasure) {
        if (geni_device != null) {
            LdmValues values = geni_device.getCurrentMeasures();
            // Scale the raw value (0..254) onto the sensor range
            if ((measureUri.equals("SensorValue")) || (measureUri.equals("h")) || (measureUri.equals("sys_ref"))) {
                double p_sensordisp = (((measure.getRawValue() / 254.0) * UnitConversion.getRangeSMProduct(values)) + UnitConversion.getSensorMin(values));
                displaymeasure = new DisplayMeasurement(displaymeasure.displayUnit(), p_sensordisp, displaymeasure.getMaximumFractionDigits());
            }
        }
        return displaymeasure;
    }

    /**
     * Needs geni_device set. A missing measure, or a unit other than "Unix time", gives "-". The
     * value is in seconds and is multiplied by 1000 before the zone offset is taken off. Example:
     * 3600 in a zone one hour ahead gives 3,600,000 − 3,600,000 = 0 ms.
     */
    public static String updateDateForHeatTransfer(LdmUri lastLoggedDateUri) {
        String tempdate = "-";
        LdmMeasure tempDate = geni_device.getCurrentMeasures().getMeasure(lastLoggedDateUri);
        if ((tempDate != null) && ("Unix time".equals(tempDate.getUnit().getShortName()))) {
            long epoch = ((long) tempDate.getScaledValue()) * 1000;
            Calendar calendar = Calendar.getInstance();
            epoch = epoch - calendar.getTimeZone().getOffset(epoch); // take timezone difference into account
            Date date = new Date(epoch);
            tempdate = LdmUtils.formatDateForHeatTransfer(dateContext, date);
        }
        return tempdate;
    }

    /**
     * Needs geni_device set. The day count is (logged − power-on raw value) / 86400, rounded
     * half-even with no decimals. Example: 129600 s gives 1.5, which formats as "2"; −100 s
     * formats as "-0" and is rewritten to "0". Either counter missing gives "-".
     */
    public static String convertToDays(LdmUri lastloggeduriTime) {
        String numOfRunDay = "-";
        LdmValues csm = geni_device.getCurrentMeasures();
        LdmMeasure lastloggedTime = csm.getMeasure(lastloggeduriTime);
        LdmMeasure totalrunning = csm.getMeasure(LdmUris.POWERONTIMECOUNTER);
        if (lastloggedTime != null && totalrunning != null) {
            double orginalValue = lastloggedTime.getRawValue() - totalrunning.getRawValue();//Unit is seconds
            double days = orginalValue / 86400.0;//number of days
            DecimalFormat decim = new DecimalFormat();
            decim.setMaximumFractionDigits(0);
            decim.setMinimumFractionDigits(0);
            decim.setGroupingUsed(false);//do not use comma (,) in the output number, which is 1000 separator
            numOfRunDay = decim.format(days);
            if (numOfRunDay != null && numOfRunDay.equals("-0")) {
                numOfRunDay = "0";
            }
        }
        return numOfRunDay;
    }

    /**
     * Get the text from a measure, for the GeniDevice
     *
     * @param measure             - The measure containing the text
     * @param textwidget          - The view that shows the text
     * @param forceUnit           - If not 'null' the value will be converted to this unit
     * @param unitStringText      - If not 'null', this text will be used instead of the
     *                            unit returned from the conf_tree.
     * @param includeUnitInWidget - If 'true' the unit will be included in the
     *                            TextWidget
     * @return the string representing the unit of measurement. The value takes into account if a
     * unitStringText is specified in which case that is returned. If 'null' is passed as
     * measure, the widget shows no value and "" is returned.
     */
    public static String updateMeasureTextView(LdmMeasure measure, LdmUri uri,
                                               TextView textwidget, LdmMeasureUnit forceUnit, String unitStringText,
                                               boolean includeUnitInWidget) {
        // Everything in this branch needs a measure and a device. Each special case either writes
        // the widget and returns, or replaces dm and lets later blocks see the new value, so the
        // order of the blocks matters. Without a measure only the multi-pump mode text is handled.
        if (measure != null && GuiWidget.geni_device != null) {

        Context context = textwidget.getContext();

        DisplayMeasurement dm = measure.getDisplayMeasurement();

        if (uri != null) {
            // The delta comes from the inlet and outlet measures, not the delta measure's own
            // value: heating uses inlet − outlet, cooling the reverse, with the delta measure's
            // unit and digits. Example: inlet 60 and outlet 45 give 15 for heating and −15 for
            // cooling. A missing, empty or "-" reading shows "-".
            if(uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_DELTA_TEMPERATURE.getUri()) ||
                    uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.getUri()) )
            {
                LdmMeasure m_inlet = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE);
                LdmMeasure m_outlet = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE);
                if (m_inlet == null || m_outlet == null) {
                    textwidget.setText("-");
                    return "";
                }
                DisplayMeasurement dm_inlet = m_inlet.getDisplayMeasurement();
                DisplayMeasurement dm_outlet = m_outlet.getDisplayMeasurement();

                if(dm_inlet.displayValue().equals("") || dm_inlet.displayValue().equals("-") || dm_outlet.displayValue().equals("") || dm_outlet.displayValue().equals("-"))
                {
                    textwidget.setText("-");
                    return "";
                }

                DisplayMeasurement deltaTemp;
                if (uri.getUri().equals(LdmUris.MIXIT_ENERGY_MONITORING_COOLING_DELTA_TEMPERATURE.getUri()))
                    deltaTemp = new DisplayMeasurement(dm.displayUnit(), (dm_outlet.scaledValue - dm_inlet.scaledValue),
                            dm.getMaximumFractionDigits());
                 else
                    deltaTemp = new DisplayMeasurement(dm.displayUnit(), (dm_inlet.scaledValue - dm_outlet.scaledValue),
                            dm.getMaximumFractionDigits());

                updateTextWidget(textwidget, deltaTemp, true);

                return "";
            }

        }

        // Energy consumption always shows three decimals, whatever the measure's own digit count.
        if (uri != null) {
            if (uri.getUri().equals(LdmUris.LCLCD_ENERGY_CONSUMPTION.getUri()))
                dm.setFractionDigits(3);
        }

        String strmodel = measure.getModelNode().getName();
        Log.d("strmodel","strmodel:"+strmodel);

        String strPlus_minue = textwidget.getContext().getResources().getString(R.string.ov_accuracy_symbol_plus_minue);

        // Masking keeps the low 8 bits, so family, type and version compare as 0..255 values; a
        // stored -1 reads as 255.
        int family_unit = GuiWidget.geni_device.getUnit_familiy() & 0xFF;

        int type_unit = GuiWidget.geni_device.getUnit_type() & 0xFF;

        int revision_unit = GuiWidget.geni_device.getUnit_version() & 0xFF;

        // A display text of exactly 4294967295 is shown as "-" before any per-family handling.
        if(dm.displayValue().equals( "4294967295"))
        {
            textwidget.setText("-");
            return "";
        }


        // These family and type codes share this block; each model name inside rewrites dm on its
        // own.
        if (family_unit == 1 || family_unit == 38 || family_unit == 52) {
            if (type_unit == 10 || type_unit == 11 || type_unit == 2 || type_unit == 1) {

                // A high-flow state prefixes "> " to the display unless it already shows the
                // low-flow warning text. Otherwise a low-flow flag of 1 replaces the whole value
                // with that warning text. Else dm is rebuilt from unit, value and digits without a
                // custom text.
                if (strmodel.equals("q")){
                    LdmMeasure lm = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.PUMP_Q_LOWFLOW);

                    if (LdmUtils.isHighFlowOccurs(dateContext) && dm.displayValue() != null && dm.displayUnit() != null &&
                            !dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058)) ) {
                        dm = new DisplayMeasurement(dm.displayUnit(),dm.scaledValue, dm.getMaximumFractionDigits(), ">" + " " + dm.displayValue());
                    }
                    else if (lm != null && (int) lm.getScaledValue() == 1){
                        dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                    } else{
                        dm = new DisplayMeasurement(dm.displayUnit(),dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                }

                // Accumulated volumes get the accuracy symbol string in front; in m3/h the value
                // is first rounded to an integer. Example: 12.6 m3/h shows the symbol followed by
                // 13.
                if (strmodel.equals("pump_flow_acc") || strmodel.equals("system_flow_acc") || strmodel.equals("volume_cnt1_year_acc") || strmodel.equals("volume_cnt1_acc") || strmodel.equals("volume_cnt2_year_acc") || strmodel.equals("volume_cnt2_acc"))
                {
                    if (dm.displayUnit().equals("m3/h")) {
                        int round = (int) Math.round(dm.scaledValue);
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), strPlus_minue  + round);
                    } else {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), strPlus_minue + dm.displayValue());
                    }
                }

                // Reads the device-state byte at value address (2, 233). Any value other than 255
                // lets the high and low flow flags choose the text as in the q case above; a byte
                // of 255 rebuilds dm unchanged in both remaining branches, whatever the info unit
                // says.
                if (strmodel.equals("FlowRate")) {
                    LdmValues values = GuiWidget.geni_device.getCurrentMeasures();
                    LdmMeasure highLdm = values.getMeasure(LdmUris.HIGH_FLOW);
                    LdmMeasure lowLdm = values.getMeasure(LdmUris.LOW_FLOW);
                    GeniValueAddress addr = new GeniValueAddress((byte) 2, (byte) 233);
                    GeniInfoUnit infoUnit = GuiWidget.geni_device.getDeviceState().getInfo(addr);
                    byte data = GuiWidget.geni_device.getDeviceState().getByte(addr);
                    int flow_rate = (int) data & 0xff;
                    if (flow_rate != 255) {

                        if (highLdm != null && (int) highLdm.getScaledValue() == 1 && dm.displayValue() != null && dm.displayUnit() != null &&
                                !dm.displayValue().trim().equalsIgnoreCase(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058)))
                            dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits(), ">" + " " + dm.displayValue());
                        else if (lowLdm != null && (int) lowLdm.getScaledValue() == 1)
                            dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                        else
                            dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                    else if (infoUnit != null && !infoUnit.isVi()) {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }
                    else {
                        dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                    }

                }

                // A user-defined operating mode shows "-" and returns no unit.
                if (strmodel.equals("OperatingMode")){
                    if (LdmUtils.isUserDefinedOperatingMode(dateContext)){
                        textwidget.setText("-");
                        return "";
                    }

                }
                // The display text is parsed with the display's digit count, then rounded to one
                // decimal. Example: "3.46" parses to 3.46 and becomes round(34.6) / 10 = 3.5. Text
                // that fails to parse comes back from parseDecimalValue as -1.
                if (strmodel.equals("h")) {
                    if(!dm.displayValue().isEmpty()) {
                        DecimalFormat df = new DecimalFormat();
                        df.setMaximumFractionDigits(dm.getMaximumFractionDigits());
                        df.setMinimumFractionDigits(dm.getMaximumFractionDigits());

                        double dispFlowRate = parseDecimalValue(dm.displayValue(), df);
                        dispFlowRate = Math.round((dispFlowRate * 10.0)) / 10.0;
                        dm = new DisplayMeasurement(dm.displayUnit(), dispFlowRate, dm.getMaximumFractionDigits());
                    }
                }

            }
        }

        // Negative values show 0. While the operating mode option exists and is not "Stop", values
        // below 0.05 show "< " followed by 0.1 in the display's format. Example: 0.03 while
        // running shows "< 0.1"; with no mode option that rule is skipped.
        if (family_unit == 52 && strmodel.equals("estimated_flow_rate")) {

            String operating_mode = null;
            LdmMeasure value = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.XCONNECT_OPERATION_MODE);
            if (value != null) {
                if (value.getLdmOptionValue() != null) {
                    operating_mode = value.getLdmOptionValue().getName();
                }
            }

            if(dm.displayValue() != null && dm.displayUnit() != null) {

                double currentQ = dm.scaledValue;
                // -0.0 is not less than -0.0, so only strictly negative values are clamped to 0.0.
                if(currentQ < -0.0) {
                    dm = new DisplayMeasurement(dm.displayUnit(), 0.0, dm.getMaximumFractionDigits());
                } else if (operating_mode != null && !operating_mode.equals("Stop") && currentQ  < 0.05) {
                    DisplayMeasurement lessThanQ = new DisplayMeasurement(dm.displayUnit(), 0.1, dm.getMaximumFractionDigits());
                    dm = new DisplayMeasurement(lessThanQ.displayUnit(), lessThanQ.scaledValue, lessThanQ.getMaximumFractionDigits()," < " +lessThanQ.displayValue());
                }
            }
        }

        // For these families a stopped pump shows 0 and a low-flow flag of 0 keeps the value; a
        // flag of 1 or any other value, or a missing flag measure, shows the low-flow warning text
        // instead.
        if ((family_unit == 2 && type_unit == 7) || (family_unit == 39)) {
            if (strmodel.equals("q")) {

                LdmValues values = GuiWidget.geni_device.getCurrentMeasures();
                LdmMeasure lm = values.getMeasure(LdmUris.PUMP_Q_LOWFLOW);

                if (!LdmUtils.isPumpRunning(values)) {
                    dm = new DisplayMeasurement(dm.displayUnit(), 0.0, dm.getMaximumFractionDigits());
                }
                else if (lm != null && (int) lm.getScaledValue() == 0) {
                    dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, dm.getMaximumFractionDigits());
                }
                else {
                    dm = new DisplayMeasurement(R10kHomeScreen.getInstance().getResources().getString(R.string.warningcode_058));
                }
            }

            // Rounded to a whole number with no decimals, so 37.6 shows 38.
            if (uri != null ) {
                if (uri.getUri().equals(LdmUris.RESTART_STOP_AT_MIN_SPEED.getUri())) {
                    double round = Math.round(dm.scaledValue);
                    dm = new DisplayMeasurement(dm.displayUnit(), round, 0);
                }
            }

            // One decimal place for sensor values of 10 or more, otherwise two
            if (strmodel.equals("SensorValue")) {

                // Example: 9.876 keeps two decimals and 12.34 shows one; exactly 0.0 keeps two.
                int fractionDigit = 2;

                if (((family_unit == 2 && type_unit == 7) || family_unit == 39) && dm != null && dm.scaledValue != 0.0) {
                    if (dm.scaledValue >= 10.0)
                        fractionDigit = 1;
                }

                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, fractionDigit);
            }
        }

        // Time stamps of the two counters: with the advanced board present the logged value is
        // shown as a date, without it as a day count from convertToDays. If neither board check is
        // true, the normal path continues.
        if (LdmUtils.isMGE_H(GuiWidget.geni_device.getCurrentMeasures())) {
            if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt1")){
                if (LdmUtils.isAdvancedBoardPresent(dateContext)) {
                    setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER1));
                    return "";
                }
                else if(LdmUtils.isAdvancedBoardNotPresent(dateContext)) {
                    setFormattedText(textwidget, convertToDays(LdmUris.LOGGED_DATE_COUNTER1));
                    return "";
                }
            }
            else if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt2")){
                if (LdmUtils.isAdvancedBoardPresent(dateContext)) {
                    setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER2));
                    return "";
                }
                else if (LdmUtils.isAdvancedBoardNotPresent(dateContext)) {
                    setFormattedText(textwidget, convertToDays(LdmUris.LOGGED_DATE_COUNTER2));
                    return "";
                }
            }

        }

        // For this device kind both time-stamp counters are always shown as dates.
        if (LdmUtils.isRedwolfDevice(GuiWidget.geni_device))
        {
            if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt1")){
                setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER1));
                return "";

            }
            else if (strmodel.equalsIgnoreCase("Last_Time_Stamp_Cnt2")){
                setFormattedText(textwidget, updateDateForHeatTransfer(LdmUris.LOGGED_DATE_COUNTER2));
                return "";
            }

        }

        // Volumes for this family and type show no decimals.
        if (family_unit == 33 && type_unit == 1) {
            if (strmodel.equals("volume_offset_hi") || strmodel.equals("Volume")) {
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 0);
            }
        }

        // Module codes 15 to 254 show the fixed "Unknown module" text; other codes keep their
        // normal display.
        if ((family_unit == 2 && type_unit == 7) || (family_unit == 1 && (type_unit == 10 || type_unit == 11))) {
            if (strmodel.equals("cim_module") ) {
                int value = (int) measure.getScaledValue();
                if (value >= 15 && value <= 254) {
                    dm = new DisplayMeasurement("Unknown module");
                }
            }
        }

        // Supply source 20 or more shows "AC", lower values "DC". The year value has 2000 added,
        // so 24 shows 2024, with unitStringText as its unit.
        if (family_unit == 33) {
            if (strmodel.equals("SupplySource")) {
                if ((int) measure.getScaledValue() >= 20) {
                    dm = new DisplayMeasurement("AC");
                } else
                    dm = new DisplayMeasurement("DC");
            } else if (strmodel.equals("year")) {
                dm = new DisplayMeasurement(unitStringText, measure.getScaledValue() + 2000);
            } else if (strmodel.equals("Energy_pr_m3"))
                Log.d("", "m.getScaledValue()" + measure.getScaledValue());
        }



        // Family 2 with version 5: when the control-mode measure exists and reads 0, the three
        // sensor-like model names are rescaled by getDMSensorValue; -1 and other modes leave dm
        // alone.
        if ((family_unit == 2) && (revision_unit == 5)) { // HM2000

            LdmMeasure mesure = GuiWidget.geni_device.getCurrentMeasures().getMeasure(LdmUris.HM2000_CONTROL_MODE);
            if (mesure != null) {
                if ((int) mesure.getScaledValue() != -1) {
                    if ((int) mesure.getScaledValue() == 0) {
                        dm = getDMSensorValue(measure, strmodel, dm);

                    }
                }
            }

        }

        // This model, like the input values below, uses one decimal under 100 and its normal
        // digits from 100 up, then returns the mapped unit. Example: 23.456 shows 23.5.
        if (strmodel.trim().equalsIgnoreCase("t_w_16")) {
            if (dm.scaledValue < 100)
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 1);
            updateTextWidget(textwidget, dm, includeUnitInWidget);
            return mapUnitString(context, dm.displayUnit());
        }

        if (LdmUris.PT100_INPUT1_VALUE.equals(measure.getModelNode())
                || LdmUris.PT100_INPUT2_VALUE.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT1_VALUE.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT2_VALUE.equals(measure.getModelNode())
                || LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_PUMP_CURRENT.equals(measure.getModelNode())
                || LdmUris.LCLCD_MOTOR_PROTECTION2_RECONFIG_PUMP_CURRENT.equals(measure.getModelNode())
                || LdmUris.ANALOG_INPUT3_VALUE.equals(measure.getModelNode())) {

            if (dm.scaledValue < 100)
                dm = new DisplayMeasurement(dm.displayUnit(), dm.scaledValue, 1);
            updateTextWidget(textwidget, dm, includeUnitInWidget);
            return mapUnitString(context, dm.displayUnit());
        }

        if (LdmUris.SERIAL_NO.equals(measure.getModelNode())) {
            dm.setMinimumIntegerDigits(8);
        } else {
            // A caller-supplied unit text replaces the measure's unit and formatting: the scaled
            // value is shown with that unit, and that unit's mapped string is returned.
            if (unitStringText != null) {
                DisplayMeasurement mapped = new DisplayMeasurement(unitStringText, measure.getScaledValue());
                updateTextWidget(textwidget, mapped, includeUnitInWidget);
                return mapUnitString(context, unitStringText);
            }

            // Converts the scaled value from the measure's unit to forceUnit and shows it without
            // decimals, except tank volume, which gets one. A conversion that gives null or NaN
            // leaves dm as it was, yet the widget is still updated and a unit returned.
            if (forceUnit != null) {
                Double converted = UnitConversion.convertValue(measure.getUnit(), forceUnit.getShortName(), measure.getScaledValue());

                if (converted != null && !converted.isNaN()) {
                    if(strmodel.equalsIgnoreCase("lfs_tank_volume"))
                        dm = UnitConversion.makeDisplayMeasurementUnconverted(forceUnit, converted, 1);
                    else
                        dm = UnitConversion.makeDisplayMeasurementUnconverted(forceUnit, converted, 0);
                }
                updateTextWidget(textwidget, dm, includeUnitInWidget);

                return mapUnitString(context, dm != null ? dm.displayUnit() : "");
            }
            else if (dm.getShortUnitOrNull() != null
                    && ("s".equals(dm.getShortUnitOrNull())
                    || "min".equals(dm.getShortUnitOrNull()))) {

                // Time values are shown as hours, minutes and seconds

                // MIXIT TI values: seconds with one decimal
                if (family_unit == 47 && type_unit == 2 && uri != null && (uri.getUri().equals(LdmUris.MIXIT_COOLING_SUB_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_COOLING_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_HEATING_TI.getUri()) ||
                        uri.getUri().equals(LdmUris.MIXIT_HEATING_SUB_TI.getUri()))) {

                    // These four time settings show plain seconds. The display is parsed back and
                    // appended as a Java double, so 12.5 shows "12.5 s" and a whole 12 shows "12.0
                    // s".
                    dm.setFractionDigits(1);
                    double s;
                    try {
                        s = Objects.requireNonNull(new DecimalFormat().parse(dm.displayValue())).doubleValue();
                    } catch (ParseException e) {
                        Log.e("GuiWidget", Objects.requireNonNull(e.getMessage()));
                        s = 0;
                    }
                    String Sec = mapUnitString(context, "s");
                    StringBuilder sb = new StringBuilder();
                    sb.append(s).append(" ").append(Sec).append(" ");
                    setFormattedText(textwidget, sb.toString());
                    return "";
                }

                // General time path: the display is parsed (0 on failure), minutes are turned into
                // seconds, and above one hour only hours and minutes show; otherwise minutes and
                // seconds. Example: 5000 s gives 1 h 23 min; 125 s gives 2 min 5 s; exactly 3600 s
                // is not above an hour and gives 60 min 0 s.
                String strTime = dm.displayValue();
                double flashTime;
                try {
                    flashTime = Objects.requireNonNull(new DecimalFormat().parse(strTime)).doubleValue();
                } catch (ParseException e) {
                    Log.e("Error", Objects.requireNonNull(e.getMessage()));
                    flashTime = 0;
                }


                if ("min".equals(dm.getShortUnitOrNull())) {
                    flashTime *= 60;
                }
                int hours = 0;
                int minutes;
                double secondsLeft;

                // check for hours
                if (flashTime > 60 * 60) {
                    hours = (int) (Math.floor(flashTime / (60 * 60)));
                    minutes = (int) (Math.floor((flashTime - (hours * 60 * 60)) / 60));
                    secondsLeft = 0;
                } else {
                    minutes = (int) (Math.floor(flashTime / 60));
                    secondsLeft = flashTime - (minutes * 60);
                    hours = 0;
                }

                String hour = mapUnitString(context, "h");
                String minute = mapUnitString(context, "min");
                String sec = mapUnitString(context, "s");

                StringBuilder sb = new StringBuilder();

                // add hours:
                if (hours > 0) {
                    sb.append(hours).append(" ").append(hour).append(" ");
                }

                // add minutes:
                if ((hours < 2 * 24 && minutes > 0) || LdmUtils.isRedwolfDevice(GuiWidget.geni_device) || LdmUtils.isMagna1Device(GuiWidget.geni_device)) {
                    // Minutes are left out from 48 hours up and when zero, except on two device
                    // kinds that always show them. Example: 50 hours and 10 minutes shows only "50
                    // h".
                    sb.append(minutes).append(" ").append(minute).append(" ");
                }

                // add seconds:
                if (hours == 0) {

                    // Seconds appear only below one hour and only for second-based values, rounded
                    // down to one decimal in the default locale, so 5.79 s shows 5.7. A
                    // minute-based value under one minute shows "0 min" instead.
                    NumberFormat formatter = NumberFormat.getInstance();
                    formatter.setRoundingMode(RoundingMode.DOWN);
                    formatter.setMaximumFractionDigits(1);

                    if (secondsLeft >= 0 && "s".equals(dm.getShortUnitOrNull())) {
                        sb.append(formatter.format(secondsLeft)).append(" ").append(sec).append(" ");
                    }

                    if ("min".equals(dm.getShortUnitOrNull()) && minutes == 0) {
                        sb.append(minutes).append(" ").append(minute).append(" ");
                    }
                }


                // This URI replaces the text with whole days rounded up. Example: 90000 s gives 25
                // hours, not a multiple of 24, so 25 / 24 + 1 = 2 days; 86400 s gives exactly 1
                // day; 60 s gives 1 day and 0 gives 0.
                if(uri != null && uri.getUri().equals("/lclcd/automatic_testrun_conf_obj/days_without_activity") && measure != null) {
                    sb = new StringBuilder();
                    // whole days, rounded up
                    if (hours % 24 != 0 || minutes != 0 || (int) (flashTime % 60) != 0 )
                        hours = (hours / 24) + 1;
                    else
                        hours = hours / 24;
                    String day = mapUnitString(context, "day");
                    DisplayMeasurement roundedRunningTimeValue = new DisplayMeasurement(day, hours, 0);
                    sb.append(roundedRunningTimeValue.displayValue()).append(" ").append(roundedRunningTimeValue.displayUnit()).append(" ");
                }
                // GEP 40 running times are shown in whole minutes, rounded up
                else if(uri != null && (uri.getUri().equals("/gep40/runtime_alternation_config_obj/max_running_time") || uri.getUri().equals("/gep40/runtime_alternation_config_obj/cooldown_time"))
                        && measure != null) {
                    // The hours variable is reused here as a minute count. Example: 150 s gives
                    // floor(150 / 60) = 2, plus 1 for the 30 s remainder, so 3 min; 45 s gives 0 +
                    // 1 = 1 min.
                    sb = new StringBuilder();

                    if (flashTime >= 60)
                        hours = (int) Math.floor(flashTime / 60);

                    if ((int) (flashTime % 60) != 0)
                        hours = hours + 1;

                    String minutesUnit = mapUnitString(context, "min");
                    DisplayMeasurement roundedRunningTimeValue = new DisplayMeasurement(minutesUnit, hours, 0);
                    sb.append(roundedRunningTimeValue.displayValue()).append(" ").append(roundedRunningTimeValue.displayUnit()).append(" ");
                }
                else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_ENABLED.getUri())) {

                    // The over-voltage enable flag shows the enabled or disabled text from the
                    // device's detection status instead of a time.
                    if(GuiWidget.geni_device != null) {
                        boolean ovdStatus = LdmUtils.getVoltageDetectionStatus(GuiWidget.geni_device.getCurrentMeasures());
                        String strDisabled = context.getResources().getString(R.string.ov_Disabled);
                        String strEnabled = context.getResources().getString(R.string.ov_Enabled);
                        String status = ovdStatus ? strEnabled : strDisabled;
                        sb = new StringBuilder();
                        sb.append(status);
                    }
                }

                // The time path ends here whatever text was built, and returns no unit.
                setFormattedText(textwidget, sb.toString());
                return "";
            }

            if (GuiWidget.geni_device != null) {
                    /*
                     *  LCLCD series: voltage values are shown with their unit
                     */
                if (LdmUtils.isLCLCDSeries(GuiWidget.geni_device.getCurrentMeasures())) {
                    if (dm.displayUnit() != null && "V".equals(dm.displayUnit())) {

                        // Voltages show "value V "; every branch here returns no unit. When phase
                        // 3 is connected and its limit measure is missing, the text is left as it
                        // was.
                        StringBuilder sb = new StringBuilder();
                        sb.append(dm.displayValue()).append(" ").append(dm.displayUnit()).append(" ");


                        /*
                         * Over and under voltage limits use the phase 3 values
                         * when phase 3 is connected
                         */
                        if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {

                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                             else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {

                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT.getUri())) {


                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT.getUri())) {


                            if (GuiWidget.geni_device != null && LdmUtils.isPhase3Connected(GuiWidget.geni_device.getCurrentMeasures()))
                                updateUnderOverVoltageValues(textwidget, LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
                            else
                                setFormattedText(textwidget, sb.toString());

                        } else
                            setFormattedText(textwidget, sb.toString());

                        return "";
                    }
                }
            }
            // NaN values show the placeholder. Otherwise three URIs get special text, and
            // everything else goes to updateTextWidget, returning the mapped unit.
            if (!Double.isNaN(dm.scaledValue)) {

                if (uri != null && uri.getUri() != null && uri.getUri().equals("/lclcd/dry_run_config_obj/power_limitation")) {

                    // The value is divided by 1000 and shown in kW with two decimals, so 1500
                    // becomes 1.5 kW.
                    DisplayMeasurement kiloWatt = new DisplayMeasurement(R10KApplication.getInstance().getResources().getString(R.string.unit_kW), UnitConversion.getRoundedFractionValue((dm.scaledValue / 1000), 2), 2);
                    updateTextWidget(textwidget, kiloWatt, true);
                    return mapUnitString(context, R10KApplication.getInstance().getResources().getString(R.string.unit_kW));
                } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.NO_FLOW_ENABLED.getUri()) && GuiWidget.geni_device != null) {
                    // The no-flow and dry-run enable flags show the enabled or disabled text from
                    // getDetectionStatus, with the matching auto-reset URI passed as the second
                    // URI.
                    updateDetectionStatus(context, GuiWidget.geni_device.getCurrentMeasures(), textwidget, uri, LdmUris.NO_FLOW_AUTO_RESET_ENABLED);
                    return "";
                } else if (uri != null && uri.getUri() != null && uri.getUri().equals(LdmUris.DRY_RUN_ENABLED.getUri()) && GuiWidget.geni_device != null) {
                    updateDetectionStatus(context, GuiWidget.geni_device.getCurrentMeasures(), textwidget, uri, LdmUris.DRY_RUN_AUTO_RESET_ENABLED);
                    return "";
                } else {
                    updateTextWidget(textwidget, dm, includeUnitInWidget);
                    return mapUnitString(context, dm.displayUnit());
                }
            } else {
                updateTextWidget(textwidget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
            }
        }

    }else if (GuiWidget.geni_device != null){
            // Without a measure, only the multi-pump mode URI on family 47 type 2 gets text: modes
            // 1 to 4 map to four fixed labels.
            Context context = textwidget.getContext();
        // Multipump TP mode display
        int filmy = GuiWidget.geni_device.getUnit_familiy() & 0xFF;
        int ftype = GuiWidget.geni_device.getUnit_type() & 0xFF;
        if ((filmy == 47) && (ftype == 2)) {
            if (uri != null && uri.getUri().equals("/Pump/multi/tp_mode")) {
                if (Utils.getInstance().getTPMode() == 1) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.wn_connect_alternating_on_time));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 2) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.wn_connect_alternating_on_energy));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 3) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.assist_multipumpsetup_setup_type_tp_mode_cascade));
                    return "";
                } else if (Utils.getInstance().getTPMode() == 4) {
                    setFormattedText(textwidget, context.getResources().getString(R.string.assist_multipumpsetup_setup_type_tp_mode_backup));
                    return "";
                }
                else
                    setFormattedText(textwidget,"-");
            }
        }
    }
        // Every path that did not return earlier ends here: the placeholder measurement is shown
        // and no unit returned.
        updateTextWidget(textwidget, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
        return "";
    }

	/**
	 * Shorthand that always shows the unit.
	 */
	public static void updateTextWidget(TextView widget, DisplayMeasurement dm) {
		updateTextWidget(widget, dm, true);
	}

	/**
	 * A null option gives ""; otherwise its name is mapped like any other option value.
	 */
	public static String mapOptionValueToString(Context context, LdmOptionValue ldmMeasure) {
		if (ldmMeasure == null) {
			return "";
		}

		return GuiWidget.mapOptionValueToString(context, ldmMeasure.getName());
	}

	/**
	 * A null or empty name gives "" and "%" is returned as is; other names map through "ov." +
	 * name, so "Stop" looks up ov.Stop.
	 */
	public static String mapOptionValueToString(Context context, String optionValueName) {
		if (optionValueName == null || "".equals(optionValueName))
			return "";
		else {
			if ("%".equals(optionValueName)) return "%";
			return mapStringKeyToString(context, "ov." + optionValueName);
		}
	}

	/**
	 * Shows the mapped short unit of dm, or "" when dm or its unit is missing; with a null view
	 * setFormattedText returns without doing anything.
	 */
	protected static void updateUnitText(TextView v, DisplayMeasurement dm) {
		if (v == null || dm == null) {
			setFormattedText(v, "");
			return;
		}

		final String unit = dm.getShortUnitOrNull();
		if (unit != null) {
			setFormattedText(v, mapUnitString(v.getContext(), unit));
		} else {
			setFormattedText(v, "");
		}
	}

	/**
	 * Example: "m3/h" looks up ov.m3_h once and stores the id, 0 if missing, for later calls. A
	 * missing unit returns the unit text itself, and null or empty gives "".
	 */
	public static String mapUnitString(Context context, String unit) {
		if (unit == null || unit.length() == 0)
			return "";

		Integer id = unitStringCache.get(unit);
		if (id == null) {
			id = mapUnitStringforCache(context, unit);
			unitStringCache.put(unit, id);
		}
		if (id == 0) {
			return unit;
		} else {
			return context.getResources().getString(id);
		}
	}

	/**
	 * Spaces and slashes become underscores before the lookup, so "l/s" looks up ov.l_s.
	 */
	private static int mapUnitStringforCache(Context context, String unit) {
		String stringname;
		stringname = "ov." + (unit.replace(' ', '_')).replace('/', '_');

		return context.getResources().getIdentifier(stringname, "string", PACKAGE);
	}

	/**
	 * Answer type of shouldSwitchDevice; the base widget always answers NO.
	 */
	public static enum SwitchDevicePreference {
		NO, PREFER_SLAVE, PREFER_SYSTEM, PROMPT_USER
	}

	/**
	 * Returns the live list, so later addChild calls show through; the empty case is
	 * Collections.emptyList(), which cannot be modified.
	 */
	public List<GuiWidget> getChildren() {
		if (children == null) {
			return Collections.emptyList();
		}
		return children;
	}

	/**
	 * Appends and makes this widget the child's parent; a child added to two parents stays in both
	 * lists but keeps only the last parent.
	 */
	public void addChild(GuiWidget sub) {
		if (children == null) {
			children = new ArrayList<GuiWidget>();
		}

		children.add(sub);
		sub.setParentWidget(this);
	}

	/**
	 * Like addChild but inserts at index 0, so the child becomes the first candidate for
	 * findFirstAllowedChild.
	 */
	public void addChildBeginning(GuiWidget sub) {
		if (children == null) {
			children = new ArrayList<GuiWidget>();
		}

		children.add(0, sub);
		sub.setParentWidget(this);
	}

	protected void setParentWidget(GuiWidget widget) {
		parentWidget = widget;
	}

	/**
	 * English text of the title key for analytics; a missing key returns the key itself.
	 */
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, widgetName2Key());
	}

	/**
	 * Builds the path from the root down to this widget by walking parents and prepending. The
	 * current-device-name widget is skipped, and a name equal to the one just prepended is not
	 * repeated. Example: root "Settings", parent "Pump" and this widget "Pump" give [Settings,
	 * Pump].
	 */
	public List<String> getTrackingPath(Context context) {
		GuiWidget myWidget = this;
		List<String> path = new ArrayList<String>();

		while (myWidget != null) {
			if (!"##CurrentDeviceName##".equals(myWidget.getName())) {
				final String trackingName = myWidget.getTrackingStringInEnglish(context);
				if (trackingName != null && (path.size() == 0 || !path.get(0).equals(trackingName))) {
					path.add(0, trackingName);
				}
			}
			myWidget = myWidget.parentWidget;
		}

		return path;
	}

	/**
	 * Only the reporting attribute is read; when it is absent reportingOption keeps its value.
	 */
	public void extractAttributes(Attributes attributes) {
		String reportingValue = attributes.getValue("reporting");
		if (reportingValue != null) {
			reportingOption = reportingValue;
		}
	}

	/**
	 * The condition is stored even when the two-argument addParam ignores the name.
	 */
	public void addParam(String name, String value, DisplayExpression ifExpr) {
		addParam(name, value);
		if (ifExpr != null) {
			conditionalParams.put(name, ifExpr);
		}
	}

	/**
	 * Only "title" in any case and "reporting" in exact case are handled; other names only log a
	 * warning.
	 */
	public void addParam(String name, String value) {
		if ("title".equalsIgnoreCase(name)) {
			Title = value;
		} else if ("reporting".equals(name)) {
			reportingOption = value;
		} else {
			Log.w(getClass().getName(), "does not handle parameter: " + name);
		}
	}

	/**
	 * The sentinel name shows the live device name; other widgets show their "wn." title.
	 */
	public String getTopTitle(Context context) {
		if ("##CurrentDeviceName##".equals(name)) {
			return getCurrentDeviceName(context);
		}
		return mapStringKeyToString(context, widgetName2Key());

	}

	protected String getCurrentDeviceName(Context context) {
		return getCurrentDeviceName(context, gc.getCurrentMeasurements());
	}

	/**
	 * Builds a product label from the unit family option name, trying product-name measures and
	 * option-value keys per family. A missing family measure or option gives "". Branches that
	 * find nothing fall through to the end: the product name display, else the family option's
	 * text.
	 */
	public static String getCurrentDeviceName(Context context, LdmValues measurements) {
		LdmMeasure UnitFamily = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		LdmMeasure UnitType = measurements.getMeasure(LdmUris.UNIT_TYPE);
		LdmMeasure UnitVersion = measurements.getMeasure(LdmUris.UNIT_VERSION);

		if (UnitFamily == null || UnitFamily.getLdmOptionValue() == null)
			return "";

		String MyProduct = UnitFamily.getLdmOptionValue().getName();

		// Types 7 and above use the product name measure, or "-" if it is missing; lower types use
		// the unit version option's text.
		if (MyProduct.equals("MGE")) {
			if (UnitType != null && UnitType.getScaledValue() >= 7) {
				LdmMeasure genixPlus = measurements.getMeasure(LdmUris.PRODUCT_NAME);
				return (genixPlus != null) ? genixPlus.getDisplayMeasurement().displayValue() : "-";
			} else {
				if (UnitVersion != null && UnitVersion.getLdmOptionValue() != null) {
					return mapOptionValueToString(context, UnitVersion.getLdmOptionValue());
				}
			}
		} else if (MyProduct.equals("UPE_MAGNA") || MyProduct.equals("UPS_MAGNA")) {
			// For the five listed type names a fixed three-letter label is returned, chosen by
			// which of the two family names matched. Two device kinds prefer their own product
			// name unless it is "-" or blank.
			String cs = null;
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				cs = UnitType.getLdmOptionValue().getName();
			}


			if ("CS100".equals(cs) || "CS1000".equals(cs) || "CS3000".equals(cs) || "CS300".equals(cs) || "CS2000".equals(cs)) {
				if (MyProduct.equals("UPS_MAGNA")) {
					return "UPS";
				} else {
					return "UPE";
				}
			} else if (LdmUtils.isXConnect(measurements) || LdmUtils.isScala1(measurements)) {
				LdmMeasure xconnectPn = measurements.getMeasure(LdmUris.XCONNECT_PRODUCT_NAME);
				if (xconnectPn != null && !xconnectPn.getDisplayMeasurement().displayValue().equals("-") && !xconnectPn.getDisplayMeasurement().displayValue().trim().isEmpty()) {
					return xconnectPn.getDisplayMeasurement().displayValue();
				}

				// fall back to PRODUCT_NAME
				LdmMeasure productName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
				return (productName != null) ? productName.getDisplayMeasurement().displayValue() : "-";
			}

			LdmMeasure genixPlus = measurements.getMeasure(LdmUris.PRODUCT_NAME);
			if (genixPlus != null) {
				return genixPlus.getDisplayMeasurement().displayValue();
			}
		} else if (MyProduct.equals("CU30x")) {
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				return mapOptionValueToString(context, UnitType.getLdmOptionValue()) + " " + mapOptionValueToString(context, MyProduct);
			}
		} else if (MyProduct.equals("Multi_E")) {
			if (UnitType != null && UnitType.getLdmOptionValue() != null) {
				return mapOptionValueToString(context, UnitType.getLdmOptionValue()) + " " + mapOptionValueToString(context, MyProduct);
			}
		} else if (MyProduct.equals("IO351")) {
			LdmMeasure busIntSystemType = measurements.getMeasure(new LdmUriImpl("/BusInterface/SystemType"));
			if (busIntSystemType != null && busIntSystemType.getLdmOptionValue() != null) {
				return "IO351 " + mapOptionValueToString(context, busIntSystemType.getLdmOptionValue());
			}
			return "IO351";
		} else if (MyProduct.equals("MP204")) {
			final String productName;
			// This branch needs the unit type and unit address measures, since neither is
			// null-checked; the label is the type text, the localized Number word and the address,
			// separated by spaces.
			productName = mapOptionValueToString(context, measurements.getMeasure(LdmUris.UNIT_TYPE).getLdmOptionValue());
			final String measureName = measurements.getMeasure(LdmUris.UNITADDRESS).getDisplayMeasurement().displayValue();
			return productName + " " + mapStringKeyToString(context, widgetNametoKey("Number")) + " " + measureName;
		} else if (LdmUtils.isLCLCDSeries(measurements)) {

			// Families 48 and 46 with types 1 and 2 map to four fixed option keys; any other
			// combination gives "".
			LdmMeasure unitType = measurements.getMeasure(LdmUris.UNIT_TYPE);
			if (unitType != null) {
				if ((int) UnitFamily.getScaledValue() == 48 && (int) unitType.getScaledValue() == 1) {
					return mapStringKeyToString(context, "ov." + "LC_241");
				} else if ((int) UnitFamily.getScaledValue() == 48 && (int) unitType.getScaledValue() == 2) {
					return mapStringKeyToString(context, "ov." + "LC_231");
				} else if ((int) UnitFamily.getScaledValue() == 46 && (int) unitType.getScaledValue() == 1) {
					return mapStringKeyToString(context, "ov." + "LC_242");
				} else if ((int) UnitFamily.getScaledValue() == 46 && (int) unitType.getScaledValue() == 2) {
					return mapStringKeyToString(context, "ov." + "LC_232");
				}
			}

			return "";
		} else if (LdmUtils.isMixit(measurements)) {

			// The second product name wins unless it is "-" or blank; then the first product name,
			// or "-" when that is missing.
			LdmMeasure mixitProductName2 = measurements.getMeasure(LdmUris.PRODUCT_NAME2);
			if (mixitProductName2 != null && !mixitProductName2.getDisplayMeasurement().displayValue().equals("-") && !mixitProductName2.getDisplayMeasurement().displayValue().trim().isEmpty()) {
				return mixitProductName2.getDisplayMeasurement().displayValue();
			}

			LdmMeasure mixitProductName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
			return mixitProductName != null ? mixitProductName.getDisplayMeasurement().displayValue() : "-";
		}
		// Return the default value
		LdmMeasure mixitProductName = measurements.getMeasure(LdmUris.PRODUCT_NAME);
		if (mixitProductName != null) {
			return mixitProductName.getDisplayMeasurement().displayValue();
		}
		else {
			return mapOptionValueToString(context, MyProduct);
		}
	}

	/**
	 * Key for titles, reports and tracking: "wn." + name.
	 */
	public String widgetName2Key() {
		return widgetName2Key(name);
	}

	public final String getName() {
		return name;
	}

	/**
	 * Subclasses may override this to change every key derived from the name; the static
	 * widgetNametoKey always uses "wn.".
	 */
	protected String widgetName2Key(String widgetName) {
		return "wn." + widgetName;
	}

	/*
	 * Returns the state used to return to this widget later, or null if the
	 * widget is skipped on return.
	 */
	public GuiWidgetState getGuiWidgetState() {
		// The state records only the widget id.
		if (!skipWidgetOnReturn()) return new GuiWidgetState(id);
		return null;
	}

	/**
	 * Sends one command URI in its own request; the outcome arrives through status.
	 */
	public void sendSingleCommand(final LdmUri uri, final RequestSetStatus status) {
		final LdmRequestSet rs = new LdmRequestSet();
		rs.sendCommand(uri);
		gc.sendRequestSet(rs, status);
	}


	/**
	 * Missing measures give NONE_DISPLAYMEASUREMENT instead of null, so callers can format without
	 * a null check.
	 */
	public static DisplayMeasurement getDisplayMeasurement(LdmValues m, LdmUri uri) {
		LdmMeasure m2 = m.getMeasure(uri);
		if (m2 == null) {
			return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
		}
		return m2.getDisplayMeasurement();
	}


	public SwitchDevicePreference shouldSwitchDevice(LdmDevice devices) {
		return SwitchDevicePreference.NO;
	}

	/**
	 * Checks run in order: the display expression (bypassed by the menu override preference), the
	 * user level, the cached device-URI check, then the explicit flag (visible when unset).
	 * Example: requiredUserLevel 1000 keeps the widget hidden for level 100 even with the override
	 * on.
	 */
	public boolean isVisibileInList() {
		if (displayExpression != null) {
			if (!displayExpression.eval(gc.getCurrentMeasurements())) {
				if (!R10KPreferences.getMenuOverride()) return false;
			}
		}
		if (R10KPreferences.getCurrentUserLevel() < requiredUserLevel) {
			return false;
		}

		if (isEveryUriOnthisDeviceCache == null) {
			isEveryUriOnthisDeviceCache = isEveryUriOnthisDevice();
		}
		if (isEveryUriOnthisDeviceCache == false) {
			return false;
		}

		return isDisplayToUser != null ? isDisplayToUser : true;
	}

	/**
	 * True when every URI the widget needs for display exists on the current device; a widget that
	 * needs none gives true.
	 */
	protected boolean isEveryUriOnthisDevice() {
		LdmValueGroup requiredUris = new LdmValueGroupImpl();
		addUrisRequiredForDisplay(requiredUris);
		for (LdmUri u : requiredUris.getChildren()) {
			if (!gc.isUriValidOnCurrentDevice(u)) {
				return false;
			}
		}
		return true;
	}

	public void setRequiredUserLevel(int requiredUserLevel) {
		this.requiredUserLevel = requiredUserLevel;
	}

	public void setDisplayExpr(DisplayExpression e) {
		displayExpression = e;
	}


	public void setDisplayToUser(Boolean isDisplayToUser) {
		this.isDisplayToUser = isDisplayToUser;
	}

	/**
	 * True when at least one child is visible in the list.
	 */
	protected boolean isEnterWidget() {
		return findFirstAllowedChild() != null;
	}

	/**
	 * Enters the first visible child directly when there is one, otherwise opens this widget
	 * itself.
	 */
	protected void enterWidget() {
		GuiWidget nextGuiWidget = findFirstAllowedChild();
		if (nextGuiWidget != null) {
			gc.enterGuiWidget(nextGuiWidget);
		} else {
			gc.enterGuiWidget(this);
		}
	}

	protected GuiWidget findFirstAllowedChild() {
		for (GuiWidget c : getChildren()) {
			if (c.isVisibileInList()) return c;
		}
		return null;
	}

	public void setHelpId(String helkpId) {
		this.helpId = helkpId;
	}

	/**
	 * Editor widgets without their own help id borrow the parent's; other widgets return their
	 * own, possibly null.
	 */
	public String getTitleHelp() {
		String help = helpId;
		if (this instanceof EditorWidget && help == null) {
			if (this.parentWidget != null)
				help = this.parentWidget.helpId;
		}
		return help;
	}

	/**
	 * Adds this widget's values, then those of each visible child. "skip" drops the widget with
	 * its whole subtree; "prefix" adds the localized title and ", " for this widget and everything
	 * below. Example: prefix "Pump, " and title "Limits" give "Pump, Limits, ". Exceptions are
	 * caught and logged.
	 */
	public void addToReport(Report report, Context context, String prefix) {
		try {
			if ("skip".equals(reportingOption)) return;

			if ("prefix".equals(reportingOption)) {
				prefix = prefix + mapStringKeyToString(context, widgetName2Key()) + ", ";
			}
			addValuesToReport(report, context, prefix);

			if (children != null) {
				for (GuiWidget child : children) {
					if (child.isVisibileInList()) {
						child.addToReport(report, context, prefix);
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
	}

	/**
	 * Adds LdmUris that need to be refreshed before the report is generated,
	 * collected from all visible children.
	 */
	public void addReportingExtraPolls(LdmValueGroup vg) {
		// Recurses into visible children only; the base widget adds no URIs of its own.
		if (children != null) {
			for (GuiWidget child : children) {
				if (child.isVisibileInList()) {
					child.addReportingExtraPolls(vg);
				}
			}
		}
	}

	/// Blocks if the mode is set via GENIbus.
	protected boolean blockIfBusControlled(Context context) {
		//Check if the pump's mode is controlled via GENIbus
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "GENIbus")) {
			// Bus control blocks the change: forced local mode explains why in a dialog, otherwise
			// a short toast does. External control below only warns with a toast and still returns
			// false, so the caller goes on.
			if (LdmUtils.isForcedLocalMode(gc)) {
				showDialogForMagna(context.getResources().getString(R.string.ov_forced_mode_popup_message));
			} else {
				Toast.makeText(context, R.string.general_controlled_from_bus,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		//Check if the pump's mode is controlled via an external signal
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "External")) {
			Toast.makeText(context, R.string.general_controlled_from_external,
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Blocks a control mode (Auto etc..) if the mode is set via GENIbus or the
	 * pump is in a multi-pump cascade that does not allow it.
	 */
	protected boolean blockControlMode(Context context, ModeSelectWidget.Mode controlmode) {

		//Check if the pump's mode is controlled via GENIbus
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "GENIbus")) {
			if (LdmUtils.isForcedLocalMode(gc)) {
				showDialogForMagna(context.getResources().getString(R.string.ov_forced_mode_popup_message));
			} else {
				Toast.makeText(context, R.string.general_controlled_from_bus,
						Toast.LENGTH_SHORT).show();
			}
			return true;
		}

		// Order matters: bus control first, then the cascade rule, then the external-control
		// warning, which never blocks.
		if (blockModeIfCascadeMultiPump(context, controlmode)) {
			return true;
		}

		//Check if the pump's mode is controlled via an external signal
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.SOURCETOSETMODE, "External")) {
			Toast.makeText(context, R.string.general_controlled_from_external,
					Toast.LENGTH_SHORT).show();
		}

		return false;
	}

	/**
	 * Blocks only while the cascade status reads 1. With the saver cascade flag on that device
	 * kind the two adaptive modes are refused; in every other case any mode other than constant
	 * curve or constant pressure is refused. Each refusal shows a long toast and returns true.
	 */
	protected boolean blockModeIfCascadeMultiPump(Context context, ModeSelectWidget.Mode controlMode) {

		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(LdmUris.MULTI_PUMP_CASCADE_STATUS);
		boolean MGE_H_AutoFlow_Enabled = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.SAVER_MULTI_PUMP_CASCADE_STATUS);

		if (m != null && (int) m.getScaledValue() == 1) {
			// MGE-H with the saver cascade status set

			if (LdmUtils.isMGE_H(gc.getCurrentMeasurements()) && MGE_H_AutoFlow_Enabled) {
				// AutoAdapt and FlowAdapt are blocked

				if ("AutoAdapt".equalsIgnoreCase(controlMode.optionValue) || "FlowAdapt".equalsIgnoreCase(controlMode.optionValue)) {
					Toast.makeText(context, R.string.ov_Controlmode_Cascade_AUTO_FLOW_Message, Toast.LENGTH_LONG).show();
					return true;
				}
			} else {

				// otherwise only constant curve and constant pressure are allowed

				if (!"ConstantCurve".equals(controlMode.optionValue) && !"ConstantPressure".equals(controlMode.optionValue)) {
					Toast.makeText(context, R.string.ov_Controlmode_Cascade_MultiPump_Message, Toast.LENGTH_LONG).show();
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * Writes the value and finishes the widget on delivery, with no listener.
	 */
	protected void setClass10Value(final LdmUri uri, final float value) {
		setClass10Value(uri, value, true, null);
	}

	/**
	 * When the class-10 value has a parent object, the value is written into the parent through
	 * the child's expression and the whole parent is sent; otherwise the value's own data is
	 * updated and sent. The request also polls the refreshInfo() URIs. Values of other types send
	 * nothing.
	 */
	protected void setClass10Value(final LdmUri uri, final float value, final boolean isFinish, final LdmValueNotificationUpdate listener) {
		final LdmValues measurements = gc.getCurrentMeasurements();
		final LdmValue classValue = measurements.getValue(uri);
		if (classValue instanceof GeniClass10ValueType) {
			final GeniClass10ValueType c10 = (GeniClass10ValueType) classValue;
			final LdmUri parentValueUri = c10.getParentUri();
			final LdmRequestSet rs = new LdmRequestSet();
			if (parentValueUri != null) {
				GeniClass10ValueType parentValue = (GeniClass10ValueType) measurements.getValue(parentValueUri);
				parentValue.updateValueInParentUri(value, c10.getExpression());
				rs.setObject(parentValueUri, parentValue);
			} else {
				c10.updateDataValue(value);
				rs.setObject(uri, c10);
			}
			final LdmValueGroupImpl pollGroup = new LdmValueGroupImpl();
			// refreshInfo() builds a new list on each call; both calls give the same URIs in the
			// same order.
			pollGroup.addChildren(refreshInfo().toArray(new LdmUri[refreshInfo().size()]));
			rs.setPollGroup(pollGroup);
			GuiContext.RequestSetStatusAdapter status = new GuiContext.RequestSetStatusAdapter() {
				@Override
				public void delivered() {
					// Every outcome clears the whole-GUI disable flag. On delivery the child's
					// scaled value is re-read from the refreshed parent, a write to the cooling KP
					// URI triggers an extra class-10 read, isFinish closes the widget, and the
					// listener is told 2000 ms later on the handler.
					GuiWidget.this.gc.setDisableEntireGui(false);
					final GeniClass10ValueType newParentValue = (GeniClass10ValueType) measurements.getValue(parentValueUri);
					c10.setScaledValueFromParentUri(newParentValue);
					if (uri.equals(LdmUris.MIXIT_COOLING_KP)) {
						GuiWidget.this.gc.readGeniClass10(90, 10200, null);
					}

					if (isFinish) {
						GuiWidget.this.gc.widgetFinished();
					}
					if (listener != null) {
						GuiWidget.this.gc.getHandler().postDelayed(() -> listener.onLdmValueUpdate(true), 2 * 1000);
					}
				}

				@Override
				public boolean handleTimeOut() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					return super.handleTimeOut();
				}

				@Override
				public void cancelled() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					super.cancelled();
				}

				@Override
				public void rejected() {
					GuiWidget.this.gc.setDisableEntireGui(false);
					super.rejected();
				}
			};
			gc.sendRequestSet(rs, status);
		}
	}
    /**
     * Every field stays -1 until it is set. This is an inner class, so it needs a GuiWidget
     * instance to be created.
     * Holds the numeric values of one available terminal. -1 marks a field not yet set.
     * -1 means the field was never set.
     */
    public class AvailableLevelTerminalURI {
        private int TerminalId = -1;
        private int ParentUnitFamily = -1;
        private int ShortName = -1;
        private int Index = -1;

        public int getTerminalId() {
            return TerminalId;
        }

        public void setTerminalId(int terminalId) {
            TerminalId = terminalId;
        }

        public int getParentUnitFamily() {
            return ParentUnitFamily;
        }

        public void setParentUnitFamily(int parentUnitFamily) {
            ParentUnitFamily = parentUnitFamily;
        }

        public int getShortName() {
            return ShortName;
        }

        public void setShortName(int shortName) {
            ShortName = shortName;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }
    }
    /**
     * Shows the limit measure as "value unit", or "-" when the value is NaN or the display text is
     * empty; a missing measure leaves the text as it was. Errors are logged.
     */
    protected static void updateUnderOverVoltageValues(TextView v , LdmUri uri) {
        try {
            if(geni_device != null){
                LdmValues values = geni_device.getCurrentMeasures();
                LdmMeasure overMeasure = values.getMeasure(uri);// get under over voltage detection measurement

                if (overMeasure != null) {
                    DisplayMeasurement displayMeasurementVmax = overMeasure.getDisplayMeasurement();
                    if (!Double.isNaN(displayMeasurementVmax.scaledValue)) {
                        String overVOltage = displayMeasurementVmax.displayValue() + " " + displayMeasurementVmax.displayUnit();
                        String constValue = displayMeasurementVmax.displayValue();
                        if (constValue.isEmpty() && constValue.equalsIgnoreCase(""))
                            overVOltage = "-";
                        GuiWidget.setFormattedText(v, overVOltage);
                    } else {
                        GuiWidget.setFormattedText(v, "-");
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
    }
    /**
     * Shows the enabled or disabled text from getDetectionStatus; null values show a single space.
     */
    protected static void updateDetectionStatus(Context context, LdmValues class10data, TextView v, LdmUri enableUri, LdmUri parentUri){
        try {
            if (class10data != null) {
                boolean val = LdmUtils.getDetectionStatus(class10data, enableUri, parentUri);
                Resources res = context.getResources();
                String disabledString = res.getString(R.string.ov_Disabled);
                String text = disabledString;
                if (val) {
                    text = res.getString(R.string.ov_Enabled);
                }
                GuiWidget.setFormattedText(v, text);
            } else {
                GuiWidget.setFormattedText(v, " "); // currently no data
            }
        }catch (Exception e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
    }
    /**
     * Records which object a later write must send: the parent class-10 object keyed by its URI
     * text when there is one, else the value itself under its own URI. Values of other types add
     * nothing.
     */
    public void getParentUris(LdmUri uri, HashMap<String, GeniClass10ValueType> parentUriMap) {
        LdmValues ldmValues = gc.getCurrentMeasurements();
        LdmValue value = ldmValues.getValue(uri);
        if(value instanceof GeniClass10ValueType) {
            GeniClass10ValueType gv = (GeniClass10ValueType) value;
            LdmUri parentUri = gv.getParentUri();
            if(parentUri != null) {
                GeniClass10ValueType parentVal = (GeniClass10ValueType) ldmValues.getValue(parentUri);
                parentUriMap.put(parentUri.getUri(), parentVal);
            }
            else{
                parentUriMap.put(uri.getUri(), gv);
            }
        }
    }
    /**
     * URIs polled with every setClass10Value write; subclasses can override this to poll others.
     */
    protected List<LdmUri> refreshInfo(){
        List<LdmUri> uris = new ArrayList<>();
        uris.add(LdmUris.MIXIT_CONTROLMODE); //Control Mode Index for Mixit
        uris.add(LdmUris.MIXIT_COOLING_CONTROL_MODE); //Cooling Activation
        return uris;
    }

    /**
     * Collects several writes into objects keyed by URI text. The first child of a parent takes
     * the parent from current measurements and stores it; later children of the same parent update
     * that stored object, so one send carries all of them. Values without a parent update
     * themselves under their own URI.
     */
    public void setLdmRequest(LdmUri uri, HashMap<String, GeniClass10ValueType> parentUriMap, float actualValue) {
        LdmValues currentMeasures = gc.getCurrentMeasurements();
        LdmValue actualLdmValue = currentMeasures.getValue(uri);

        if(actualLdmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType actualGeniVal = (GeniClass10ValueType) actualLdmValue;
            LdmUri parentUri = actualGeniVal.getParentUri();
            if (parentUri != null) {
                GeniClass10ValueType parentVal = parentUriMap.get(parentUri.getUri());
                if (parentVal == null) {
                    GeniClass10ValueType pv = (GeniClass10ValueType) currentMeasures.getValue(parentUri);
                    pv.updateValueInParentUri(actualValue, actualGeniVal.getExpression());
                    parentUriMap.put(parentUri.getUri(), pv);
                } else {
                    parentVal.updateValueInParentUri(actualValue, actualGeniVal.getExpression());
                }
            } else {
                actualGeniVal.updateDataValue(actualValue);
                parentUriMap.put(uri.getUri(), actualGeniVal);
            }
        }
    }

    /**
     * Sets object bytes 3, 4, 5 and 6 from the first, second, third and fourth number, each cut to
     * its low 8 bits, so 300 becomes 44. Values with a parent are only stored in the map under the
     * parent's URI text for the caller to send; a value without a parent is added to setup
     * directly. The data must be at least 7 bytes.
     */
    public LdmRequestSet getDataObject(LdmRequestSet setup, HashMap<String, GeniClass10ValueType> temporaryParentStore, LdmUri uri, int _1StIndex, int _2ndInt, int _3rdInt, int _4thInt) {
        LdmValues currentMeasurements = gc.getCurrentMeasurements();
        LdmValue actualLdmValue = currentMeasurements.getValue(uri);
        if (actualLdmValue instanceof GeniClass10ValueType) {
            GeniClass10ValueType actualGeniVal = (GeniClass10ValueType) actualLdmValue;
            LdmUri parentUri = actualGeniVal.getParentUri();

            if (parentUri != null) {
                GeniClass10ValueType parentVal = temporaryParentStore.get(parentUri.getUri());
                if (parentVal == null) {
                    // The ldm value of the terminal. Gather from the Ldm Measurement raw.
                    GeniClass10ValueType advanceSettingGenieVal = (GeniClass10ValueType) currentMeasurements.getValue(parentUri);
                    byte[] prevObjectData = advanceSettingGenieVal.getDataObject().getObjectDataBytes();
                    int lfb_Threshold = _4thInt & 0xFF;
                    prevObjectData[6] = (byte) (lfb_Threshold);
                    int hfb_Threshold = _3rdInt & 0xFF;
                    prevObjectData[5] = (byte) (hfb_Threshold);
                    int rising_follow_Time = _2ndInt & 0xFF;
                    prevObjectData[4] = (byte) (rising_follow_Time);
                    int falling_follow_Time = _1StIndex & 0xFF;
                    prevObjectData[3] = (byte) (falling_follow_Time);
                    // Remember the parent terminal. There may be other value which belongs to the same parent.
                    temporaryParentStore.put(parentUri.getUri(), advanceSettingGenieVal);
                } else {
                    // The terminal ldm value has been updated earlier using the same URI parent.
                    byte[] prevObjectData = parentVal.getDataObject().getObjectDataBytes();
                    int lfb_Threshold = _4thInt & 0xFF;
                    prevObjectData[6] = (byte) (lfb_Threshold);
                    int hfb_Threshold = _3rdInt & 0xFF;
                    prevObjectData[5] = (byte) (hfb_Threshold);
                    int rising_follow_Time = _2ndInt & 0xFF;
                    prevObjectData[4] = (byte) (rising_follow_Time);
                    int falling_follow_Time = _1StIndex & 0xFF;
                    prevObjectData[3] = (byte) (falling_follow_Time);
                }
            } else {
                byte[] prevObjectData = actualGeniVal.getDataObject().getObjectDataBytes();
                int lfb_Threshold = _4thInt & 0xFF;
                prevObjectData[6] = (byte) (lfb_Threshold);
                int hfb_Threshold = _3rdInt & 0xFF;
                prevObjectData[5] = (byte) (hfb_Threshold);
                int rising_follow_Time = _2ndInt & 0xFF;
                prevObjectData[4] = (byte) (rising_follow_Time);
                int falling_follow_Time = _1StIndex & 0xFF;
                prevObjectData[3] = (byte) (falling_follow_Time);
                setup.setObject(uri, actualGeniVal);
            }
        }

        return setup;
    }

    /**
     * Adds each URI and its parent URI, if any, to the group once, de-duplicated by URI text; the
     * order follows HashMap iteration, not the input list.
     */
    public void addUriList(LdmValueGroup giValGroup, List<LdmUri> listLdmValueGroups){
        HashMap<String, LdmUri> temporaryParentStore = new HashMap<>();
        for(LdmUri urigrp : listLdmValueGroups) {
            LdmValues currentMeasurements = gc.getCurrentMeasurements();
            LdmValue ldmValue = currentMeasurements.getValue(urigrp);
            if (ldmValue instanceof GeniClass10ValueType){
                GeniClass10ValueType genival = (GeniClass10ValueType) ldmValue;
                LdmUri parentUri = genival.getParentUri();
                if (parentUri != null) {
                    temporaryParentStore.put(parentUri.getUri(), parentUri);
                }

            }
            temporaryParentStore.put(urigrp.getUri(), urigrp);
        }

        for(HashMap.Entry<String, LdmUri> gpGeniValue : temporaryParentStore.entrySet()){
            giValGroup.addChild(gpGeniValue.getValue());
        }
        temporaryParentStore.clear();
    }
    /**
     * Clears both motor-protection time stamps by storing empty strings.
     */
    protected void clearTimeInterval(){
        R10KPreferences.setMotorProtectionTimeStamp("");
        R10KPreferences.setMotorProtectionRetryTimeStamp("");
    }

    /**
     * Stores the current local time as "yyyy-MM-dd HH:mm:ss" in the motor-protection time stamp.
     */
    protected void updateRetryIntervalTime() {
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        R10KPreferences.setMotorProtectionTimeStamp(dtFormat.format(cal.getTime()));
    }


    /**
     * Adds the drawable as an ImageView 95% of the screen width, with the height scaled to keep
     * its aspect ratio. Example: a 200×100 drawable on a 1080 px wide screen gets 1026×513. The
     * drawable must exist and report a positive intrinsic width.
     */
    public static void addImagePreserveAspect(ViewGroup vg, int id) {
        Context ctx = vg.getContext();
        Drawable dr = ContextCompat.getDrawable(ctx, id);
        int w = dr.getIntrinsicWidth(); // images natural width and height
        int h = dr.getIntrinsicHeight();
        double screenRel = 0.95; // how much screen will the image take up
        Resources rs = ctx.getResources();
        DisplayMetrics metrics = rs.getDisplayMetrics();
        int targetW = (int) (metrics.widthPixels*screenRel);
        int targetH = (int) (h * (targetW/(double)w));
        ImageView iv = new ImageView(ctx);
        iv.setImageDrawable(dr);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(targetW, targetH);
        iv.setLayoutParams(lp);
        vg.addView(iv);
    }
    /**
     * Parses both stamps in the same format and returns the whole seconds between them, truncated;
     * a parse failure returns 0. Example: 10:00:00 to 10:01:30 gives 90.
     */
    public long getTimeDiffInSeconds(String prevDate, String currentDate){
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate = null;
        Date newCurrentDate = null;
        try {
            startDate = dtFormat.parse(prevDate);
            newCurrentDate = dtFormat.parse(currentDate);
        } catch (ParseException e) {
            Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }
        long diff = 0;
        if(startDate != null && newCurrentDate != null) {
            diff = newCurrentDate.getTime() - startDate.getTime();
            diff = TimeUnit.MILLISECONDS.toSeconds(diff);
            Log.e("GuiWidget", "SECONDSDIFFERNCE"+diff);
        }
        return diff;
    }
    /**
     * Formats the current local time, stores it as the retry time stamp and returns it, in the
     * format getTimeDiffInSeconds parses.
     */
    protected String getCurrentTime(){
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        String stringDate = dtFormat.format(cal.getTime());
        R10KPreferences.setMotorProtectionRetryTimeStamp(stringDate);
        return stringDate;
    }
    protected String mapStringToTrackingStringInEnglish(Context context, int stringResId) {
        return R10KApplication.getEnglishStringResources(stringResId);
    }

    /**
     * Returns the English text of the key's resource, or the key itself when nothing matches.
     */
    protected String mapStringToTrackingStringInEnglish(Context context, String translationKey) {
        Resources res = context.getResources();
        int resId = mapStringKeyToResId(res, translationKey);

        if (resId > 0) {
            return R10KApplication.getEnglishStringResources(resId);
        }

        return translationKey;
    }


    /**
     * Static form of widgetName2Key for use from static helpers such as getCurrentDeviceName.
     */
    protected static String widgetNametoKey(String wiName){
        return "wn." + wiName;
    }

    /**
     * True only when helpId is one of the listed ids; a null help id gives false.
     */
    protected boolean shouldDisabled() {
        return helpId != null && (helpId.equals("lclcd_high_level") || helpId.equals("lclcd_start_level_p2") || helpId.equals("lclcd_start_level_p1") || helpId.equals("lclcd_stop_level") || helpId.equals("lclcd_dry_running_level_edit") || helpId.equals("lclcd_start_delay_time") || helpId.equals("lclcd_stop_delay_time")
                || helpId.equals("lclcd_high_water_stop_delay_time")
                || helpId.equals("lclcd_anti_seizing_interval") || helpId.equals("lclcd_anti_seizing_time")
                || helpId.equals("lclcd_power_on_delay_time") || helpId.equals("lclcd_service_pump1") || helpId.equals("lclcd_service_pump2")
                || helpId.equals("lclcd_service_carriedout_pump1") || helpId.equals("lclcd_service_carriedout_pump2")
                || helpId.equals("lclcd_max_number_restart_interval") || helpId.equals("lclcd_max_number_restart_number")
                || helpId.equals("lclcd_manual_start_return_to") || helpId.equals("lclcd_manual_start_forced_start_time")
                || helpId.equals("lclcd_warnings_limit") || helpId.equals("lclcd_alarms_limit")
                || helpId.equals("lclcd_inter_pump_delay")
                || helpId.equals("lclcd_max_number_of_running_pumps")
                || helpId.equals("lclcd_max_run_time") || helpId.equals("lclcd_pump_pause_time")
                || helpId.equals("dry_run_threshold") || helpId.equals("dry_run_detection_time")
                || helpId.equals("dry_run_retry_time") || helpId.equals("dry_run_allowed_number_of_restart")
                || helpId.equals("lclcd_no_flow_timer_delay")
                || helpId.equals("lclcd_no_flow_detection_during_operation")
                || helpId.equals("lclcd_retry_time") || helpId.equals("lclcd_allowed_number_of_restart")
                || helpId.equals("lclcd_over_and_under_detection_threshold")
                || helpId.equals("lclcd_over_and_under_detection_time") || helpId.equals(SliderWidget.SUPPLY_FLOW_LIMIT)
                || helpId.equals(SliderWidget.RETURN_TEMP_LIMIT) || helpId.equals(SliderWidget.THERMAL_POWER_LIMIT)
                || helpId.equals(SliderWidget.DIFFERENTIAL_TEMP_LIMIT) || helpId.equals("mixit_outdoor_temperature_threshold")
                || helpId.equals("mixit_average_period") || helpId.equals(SliderWidget.COIL_PREHEAT)
                || helpId.equals(SliderWidget.FROST_RETURN_TEMP_LIMIT) || helpId.equals(SliderWidget.FROST_AIR_TEMP_LIMIT)
                || helpId.equals(SliderWidget.FORCED_PUMP_START) || helpId.equals(SliderWidget.FLOOR_OVERHEATING_PROTECTION)
                || helpId.equals("outdoor_temp_treshold"));
    }

    /**
     * Only help ids in one of two fixed lists show the lock: one list for the device kind that
     * isMixit covers, the other for all other devices. A null help id gives false.
     */
    protected boolean isLockCellHelpId() {
        if(helpId != null){
            if(LdmUtils.isMixit(gc.getCurrentMeasurements())){
                return isMixit();
            }
            else{
                return isOtherProduct();

            }

        }
        return false;
    }

    /**
     * Splits on single spaces, parses each group as base 2 and keeps only the odd positions (1, 3,
     * ...), appended as decimal numbers with no separator. Example: "0000 0101 0000 0011" gives 5
     * then 3, so "53". A group that is not binary throws NumberFormatException.
     */
    public static String  binaryToString(String Binarydata) {
        String[] sArr = Binarydata.split(" ");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < sArr.length; i++) {
            int parsed = Integer.parseInt(sArr[i], 2);
            if (i % 2 != 0) {
                sb.append(parsed);
            }
        }
        return sb.toString();
    }
    /**
     * Only family 48: module 1 and 2 map to two option keys; anything else gives "".
     */
    public static String lclcdWalmountorModular (Context context, int unitserises, int moduleno ){
        String moduleName = "";
        String Mod_241 = "LC_241";
        String Wal_231 = "LC_231";
        if(unitserises == 48){
            if(moduleno == 1){
                moduleName = mapStringKeyToString(context, "ov." + Mod_241);
            }
            else if(moduleno == 2){
                moduleName = mapStringKeyToString(context, "ov." + Wal_231);
            }
        }
        return  moduleName;
    }
    /**
     * Family 48 maps types 1 and 2 to option-key texts; the other listed families give fixed
     * labels, family 52 only with type 1. Unmatched combinations return "".
     */
    public static String getPumpName(Context context, int family, int type, int version) {
        if (family == 48) {
            if(type == 1) {
                return mapStringKeyToString(context, "ov." + "LC_241");
            } else if(type == 2) {
                return mapStringKeyToString(context, "ov." + "LC_231");
            }
        }else {
            if (family == 1 && type == 10) {
                return "MAGNA3";
            } else if (family == 2 || family == 17) {
                return "SAVER";
            } else if (family == 38) {
                return "MAGNA3";
            } else if (family == 52) {
                if (type == 1)
                    return "ALPHA3 Model B";
            }
            else if(family == 47){
                return "MIXIT";
            }
        }

        return "";
    }
    /**
     * Writes 32 bits, most significant first, with a space after each bit whose index is a
     * multiple of spaceAfterBits, then drops the trailing space. Example: 5 with 8 gives "00000000
     * 00000000 00000000 00000101". spaceAfterBits must not be 0, since bit % 0 throws
     * ArithmeticException.
     */
    public static String intToBinaryString(int value, int spaceAfterBits) {
        StringBuilder string = new StringBuilder();
        int linebreak = spaceAfterBits;
        for (int bit = Integer.SIZE - 1; bit >= 0; bit--) {
            string.append(((1 << bit) & value) != 0 ? "1" : "0");
            if (bit % linebreak == 0) {
                string.append(" ");
            }
        }
        string.replace(string.length() - 1, string.length(), "");
        return string.toString();
    }

    /**
     * Number of level-measure providers: the 16-bit value at offset 0 of the providers object,
     * read through the static dateContext.
     */
    public static int getAvailableMeasuredLevels(){
        return LCLCDClass10Data.getUINT16( dateContext.getCurrentMeasurements(), LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ,0,0);

    }
    /**
     * Reads provider ids at offsets 2, 4, 6 and on (2i + 2), then scans terminal objects from
     * 1024. A terminal whose 16-bit id matches a provider gets index (byte 6), parent family (byte
     * 2) and short name (byte 5) read, and that id is removed so it is used once. The result is
     * grouped by parent family.
     */
    public ArrayList<AvailableLevelTerminalURI> getLevelSensorList(){
        ArrayList<Integer> available_level_measures = new ArrayList<Integer>();
        ArrayList<AvailableLevelTerminalURI> avilableLevelTerminalList = new ArrayList<>();
        int no_of_avaible_measured_levels = getAvailableMeasuredLevels();
        for(int i = 0;i < no_of_avaible_measured_levels; i++ ) {
            int index = i*2 + 2;
            int level_sensor = LCLCDClass10Data.getUINT16( gc.getCurrentMeasurements(), LdmUris.LCLCD_PROVIDERS_OF_LEVEL_MEASURES_OBJ,index,0);
            available_level_measures.add(level_sensor);

        }
        int io_currently_available = getIoCurrentlyAvailable();


        for(int a = 0;a < io_currently_available; a++ ) {
            LdmUriImpl ldmUri = new LdmUriImpl("/lclcd/available_ioterminal_objs_" + (1024+a));
            int uint16Value = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements(), ldmUri,0,0);
                    for (int a1 = 0; a1 < available_level_measures.size(); a1++) {
                        if (uint16Value == available_level_measures.get(a1)) {
                            AvailableLevelTerminalURI availableLevelTerminalURI = new AvailableLevelTerminalURI();
                            availableLevelTerminalURI.setTerminalId(uint16Value);
                            int index = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 6, 0);
                            availableLevelTerminalURI.setIndex(index);
                            int parentUnitFamily = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 2, 0);
                            availableLevelTerminalURI.setParentUnitFamily(parentUnitFamily);
                            int shortName = LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), ldmUri, 5, 0);
                            availableLevelTerminalURI.setShortName(shortName);
                            avilableLevelTerminalList.add(availableLevelTerminalURI);
                            available_level_measures.remove(a1);
                            break;
                        }


                    }
        }
        available_level_measures.clear();
        return getGroup(avilableLevelTerminalList);

    }
    /**
     * Converts the resulting flow from its own unit to the presentation unit, rounds with that
     * unit's digits, then formats with two decimals as "value unit". Missing unit measures, an
     * empty or NaN result, or any exception give "-".
     */
    public String getPulseResultingFlow(LdmMeasure mainMeasure) {
        if (gc == null) {
            return "-";
        }
        LdmUriImpl presentUnitUri = new LdmUriImpl(LdmUris.GEP40_RESULTING_FLOW_PRESENTATION_UNIT.getUri());
        LdmUriImpl resultingUnitUri = new LdmUriImpl(LdmUris.GEP40_RESULTING_FLOW_UNIT.getUri());
        LdmMeasure displayPresentUnit = gc.getCurrentMeasurements().getMeasure(presentUnitUri);
        LdmMeasure resultingFlowUnit = gc.getCurrentMeasurements().getMeasure(resultingUnitUri);
        String presentffUnit = "";
        String convertOfUnit = "";
        if (displayPresentUnit != null && resultingFlowUnit != null) {
            presentffUnit = UnitConversion.getLCLCDSPUnits((int) displayPresentUnit.getScaledValue());
            convertOfUnit = UnitConversion.getLCLCDSPUnits((int) resultingFlowUnit.getScaledValue());
            DisplayMeasurement displayMeasurementResultingFlow = mainMeasure.getDisplayMeasurement();
            String displayVal = "-";
            try {
                double convertedReturnvalue = UnitConversion.convertValue(convertOfUnit,presentffUnit,displayMeasurementResultingFlow.scaledValue);
                DisplayMeasurement displayMeasurementResultingFlow1 = UnitConversion.roundedLcLcdDisplayMeasure(convertedReturnvalue, presentffUnit, UnitConversion.getFractionDigit(presentffUnit));
                DisplayMeasurement displayMeasurementRoundeTwoDecimal = new DisplayMeasurement(displayMeasurementResultingFlow1.displayUnit(), displayMeasurementResultingFlow1.scaledValue, 2);
                if (!displayMeasurementRoundeTwoDecimal.displayValue().isEmpty() && !Double.isNaN(displayMeasurementRoundeTwoDecimal.scaledValue)) {
                    displayVal = displayMeasurementRoundeTwoDecimal.displayValue() + " " + displayMeasurementRoundeTwoDecimal.displayUnit();
                }
                return displayVal;
            } catch (Exception e) {
                Log.e("Error", Objects.requireNonNull(e.getMessage()));
            }
        }
        return "-";
    }
	/**
	 * Holds the four URIs of one available terminal object. Each defaults to "" until set.
	 * These are inner classes, so each instance needs an enclosing GuiWidget. Empty strings mean
	 * the URI was never set.
	 */
	public class AvailableIOTerminalURI
	{
		private String TerminalUri = "";

		public String getTerminalUri() {
			return TerminalUri;
		}

		public void setTerminalUri(String terminalUri) {
			TerminalUri = terminalUri;
		}

		public String getParentUnitFamilyUri() {
			return ParentUnitFamilyUri;
		}

		public void setParentUnitFamilyUri(String parentUnitFamilyUri) {
			ParentUnitFamilyUri = parentUnitFamilyUri;
		}

		public String getShortNameUri() {
			return ShortNameUri;
		}

		public void setShortNameUri(String shortNameUri) {
			ShortNameUri = shortNameUri;
		}

		public String getIndexUri() {
			return IndexUri;
		}

		public void setIndexUri(String indexUri) {
			IndexUri = indexUri;
		}

		private String ParentUnitFamilyUri = "";
		private String ShortNameUri = "";
		private String IndexUri = "";
	}

	/**
	 * Rebuilds the shared terminal groups, then looks for an enabled terminal (value 1) with short
	 * name 0, 2 or 4 that fits the request: 20 needs electrical config 20; 70 needs config 30 or
	 * 29 and function 70; 65 needs function 65 with any config. The first match returns true;
	 * other requests never match.
	 */
	public boolean isSensorConfigured(int value) {
		int ioCurrentlyAvailable = getIoCurrentlyAvailable();
		int shortNameIntValue;
		if (ioCurrentlyAvailable > 0) {
			ArrayList<AvailableIOTerminalURI> getglobalAvailableIOTerminals = getAvailableIOTerminal(ioCurrentlyAvailable);
			GroupParentFamily groupParentFamily = new GroupParentFamily(gc, getglobalAvailableIOTerminals);
			availableIOTerminalGroups = groupParentFamily.getGroupFamily();
			updateIOTerminalGroups();
			for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
				shortNameIntValue = availableIOTerminalGroups.get(i).getShortName();
				LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getTypeUri()));
				if (typeLDMData != null) {
					int typeIntValue = (int) typeLDMData.getScaledValue();
					if (shortNameIntValue == 0 || shortNameIntValue == 2 || shortNameIntValue == 4) {
						LdmMeasure stateLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getStateUri()));
						if (stateLDMData != null) {
							int stateIntValue = (int) stateLDMData.getScaledValue();
							int state = 0;
							if (stateIntValue == 1)
								state = 1;
							else
								state = 0;
							if (value == 20 && ((typeIntValue) == 20)) { //Analog In
								if (state != 0) {
									return true;
								}
							} else if (value == 70 && (typeIntValue == 30 || typeIntValue == 29)) {
								LdmMeasure functionLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getFunctionUri()));
								if (functionLDMData != null) {
									int functionIntValue = (int) functionLDMData.getScaledValue();

									if (functionIntValue == 70) {   //0x46
										if (state != 0) {
											return true;
										}
									}
								}
							}
							else if (value == 65) {
								LdmMeasure functionLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getFunctionUri()));
								if (functionLDMData != null) {
									int functionIntValue = (int) functionLDMData.getScaledValue();

									if (functionIntValue == 65) {   //0x41
										if (state != 0) {
											return true;
										}
									}
								}
							}

						}
					}

				}
			}
		}
		return false;
	}

	/**
	 * Count of available I/O terminals; 0 when the count measure is missing, which makes callers
	 * skip all terminal work.
	 */
	private int getIoCurrentlyAvailable() {
		int ioCurrentlyAvailable = 0;
		LdmUriImpl available_io_count_URI = new LdmUriImpl("/lclcd/available_ioterminals_overview_obj_count");
		LdmMeasure ioCurrentlyAvailableLDMData = gc.getCurrentMeasurements().getMeasure(available_io_count_URI);
		if (ioCurrentlyAvailableLDMData != null) {
			ioCurrentlyAvailable = (int) ioCurrentlyAvailableLDMData.getScaledValue();
		}
		return ioCurrentlyAvailable;
	}

	/**
	 * Fills each group's URIs from its terminal id: configuration objects are numbered id + 2048
	 * and status objects id + 3072. Example: terminal 5 uses configuration object 2053 and status
	 * object 3077. A missing configuration measure keeps the digital function and value URIs.
	 */
	private void updateIOTerminalGroups() {
		for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
			int configIndex = availableIOTerminalGroups.get(i).getTerminalId() + 2048;
			int statusIndex = availableIOTerminalGroups.get(i).getTerminalId() + 3072;
			String stateUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/enabled";
			String typeUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/electrical_config";
			String functionUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/digital_function";
			String maxUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/max";
			String minUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/min";
			String presentationUnitUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/presentation_unit";
			String baseUnitUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/unit";
			String parentUri = "/lclcd/io_terminals_configuration_objs_" + (configIndex);
			String valueUri = "/lclcd/io_terminals_status_objs_" + (statusIndex) + "/digital_status/logic_state";
			LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(typeUri));
			int digitalVal = 1;   //0x01
			int digitalOff = 2;    //0x02
			int digitalRamp = 3;   //0x03
			int digitalConstantSpeed = 4;  //0x04
			int digitalSpeed = 5; //0x05
			int analogInput = 20;//0x14
			if (typeLDMData != null) {
				int typeIntValue = (int) typeLDMData.getScaledValue();

				// These electrical configurations are read through the analog function and status
				if (typeIntValue == digitalVal || typeIntValue == digitalOff
						|| typeIntValue == digitalRamp || typeIntValue == digitalConstantSpeed
						|| typeIntValue == digitalSpeed || typeIntValue == analogInput) {
					functionUri="/lclcd/io_terminals_configuration_objs_" + (configIndex) + "/analog_function";
					valueUri = "/lclcd/io_terminals_status_objs_" + (statusIndex) + "/analog_status/value";
				}

			}
			availableIOTerminalGroups.get(i).setStateUri(stateUri);
			availableIOTerminalGroups.get(i).setTypeUri(typeUri);
			availableIOTerminalGroups.get(i).setFunctionUri(functionUri);
			availableIOTerminalGroups.get(i).setMaxUri(maxUri);
			availableIOTerminalGroups.get(i).setMinUri(minUri);
			availableIOTerminalGroups.get(i).setBaseUnitUri(baseUnitUri);
			availableIOTerminalGroups.get(i).setPresentationUnitUri(presentationUnitUri);
			availableIOTerminalGroups.get(i).setParentUri(parentUri);
			availableIOTerminalGroups.get(i).setValueUri(valueUri);

		}
	}

	/**
	 * Rebuilds the shared groups and returns "CIO 1" or "CIO 2" for the first group with short
	 * name 0, electrical configuration 1 to 5 and index 0 or 1; other indexes are passed over.
	 * Null when nothing matches.
	 */
	public String isCIOConfigured() {
		int ioCurrentlyAvailable = getIoCurrentlyAvailable();
		int shortNameIntValue;

		if (ioCurrentlyAvailable > 0) {
			ArrayList<AvailableIOTerminalURI> getglobalAvailableIOTerminals = getAvailableIOTerminal(ioCurrentlyAvailable);
			GroupParentFamily groupParentFamily = new GroupParentFamily(gc, getglobalAvailableIOTerminals);
			availableIOTerminalGroups = groupParentFamily.getGroupFamily();
			updateIOTerminalGroups();
			for (int i = 0; i < availableIOTerminalGroups.size(); i++) {
				shortNameIntValue = availableIOTerminalGroups.get(i).getShortName();
				if (shortNameIntValue == 0) {
					int indexOfKind = availableIOTerminalGroups.get(i).getIndex();
					LdmMeasure typeLDMData = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl(availableIOTerminalGroups.get(i).getTypeUri()));
					if (typeLDMData != null) {
						int typeIntValue = (int) typeLDMData.getScaledValue();
						if (typeIntValue <= 5 && typeIntValue > 0) {
							if (indexOfKind + 1 == 1)
								return "CIO 1";
							else if (++indexOfKind == 2)
								return "CIO 2";
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Builds URI strings for terminal objects 1024 up to 1024 + count − 1, so count 3 gives 1024,
	 * 1025 and 1026; nothing is read from the device here.
	 */
	private ArrayList<AvailableIOTerminalURI> getAvailableIOTerminal(int ioCurrentlyAvailable)
	{
		ArrayList<AvailableIOTerminalURI> getGlobalAvailableIOTerminals = new ArrayList<AvailableIOTerminalURI>();
		int startIndex=1024;
        int endIndex=ioCurrentlyAvailable;
		for (int i = startIndex; i < endIndex + startIndex; i++)

		{
			AvailableIOTerminalURI availableIOTerminalURI = new AvailableIOTerminalURI();
			String terminalURIvalue = "/lclcd/available_ioterminal_objs_" + i + "/terminal_id";
			String parentUnitFamilyValue = "/lclcd/available_ioterminal_objs_" + i + "/parent_unit_family";
			String shortNameValue = "/lclcd/available_ioterminal_objs_" + i + "/short_name";
			String indexValue = "/lclcd/available_ioterminal_objs_" + i + "/index_of_kind";
			availableIOTerminalURI.setTerminalUri(terminalURIvalue);
			availableIOTerminalURI.setParentUnitFamilyUri(parentUnitFamilyValue);
			availableIOTerminalURI.setShortNameUri(shortNameValue);
			availableIOTerminalURI.setIndexUri(indexValue);
			getGlobalAvailableIOTerminals.add(availableIOTerminalURI);
		}
		return getGlobalAvailableIOTerminals;
	}


	/**
	 * Groups terminals by parent unit family and concatenates the groups; groups follow HashMap
	 * iteration order, while terminals keep their order within a group.
	 */
	private ArrayList<AvailableLevelTerminalURI> getGroup(ArrayList<AvailableLevelTerminalURI> availableIOTerminalGroups)
	{


		HashMap<Integer, ArrayList<AvailableLevelTerminalURI>> hashMap = new HashMap<Integer, ArrayList<AvailableLevelTerminalURI>>();
		ArrayList<AvailableLevelTerminalURI> getGlobalAvailableIOTerminalsSort = new ArrayList<AvailableLevelTerminalURI>();

		for (AvailableLevelTerminalURI AvailableIOTerminalAvailableLevelTerminalURI : availableIOTerminalGroups)
		{

			ArrayList<AvailableLevelTerminalURI> arrayList;
			if (hashMap.containsKey(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily()))
			{
				arrayList = hashMap.get(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily());
			}
			else
			{
				arrayList = new ArrayList<AvailableLevelTerminalURI>();
			}

			arrayList.add(AvailableIOTerminalAvailableLevelTerminalURI);
			hashMap.put(AvailableIOTerminalAvailableLevelTerminalURI.getParentUnitFamily(), arrayList);
		}
		for(HashMap.Entry<Integer, ArrayList<AvailableLevelTerminalURI>> entry : hashMap.entrySet()){
			getGlobalAvailableIOTerminalsSort.addAll(entry.getValue());
		}
		hashMap.clear();

		return getGlobalAvailableIOTerminalsSort;
	}

	/**
	 * Lists of groups keyed by parent unit family, each list in input order.
	 */
	private HashMap<Integer, ArrayList<Group>> getGroupMap (ArrayList<Group> availableIOTerminalGroups){


		HashMap<Integer, ArrayList<Group>> hashMap = new HashMap<Integer, ArrayList<Group>>();
		for (Group availableIOTerminalGroup : availableIOTerminalGroups) {


			ArrayList<Group> arrayList;
			if (hashMap.containsKey(availableIOTerminalGroup.getParentUnitFamily())) {
				arrayList = hashMap.get(availableIOTerminalGroup.getParentUnitFamily());
			} else {
				arrayList = new ArrayList<Group>();
			}

			arrayList.add(availableIOTerminalGroup);
			hashMap.put(availableIOTerminalGroup.getParentUnitFamily(), arrayList);
		}
		return hashMap;
	}

	/**
	 * Parses s, formats the number back with decimalFormat and parses again, so the result is
	 * rounded to the format's fraction digits. Example: with two digits "3.456" becomes 3.46. "."
	 * alone gives 0, and text that does not parse gives -1 after logging.
	 */
	public static float parseDecimalValue(String s, DecimalFormat decimalFormat)
	{
		float value = -1;
		try
		{
			if (s.equals(".")) {
				value = 0;
			} else if (decimalFormat.parse(s) instanceof Double) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).floatValue();
			} else if (decimalFormat.parse(s) instanceof Float) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).floatValue();
			} else if (decimalFormat.parse(s) instanceof Long) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).longValue();
			} else if (decimalFormat.parse(s) instanceof Integer) {
				value = decimalFormat.parse(decimalFormat.format(decimalFormat.parse(s))).intValue();
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		return value;
	}

	/**
	 * Encodes a byte array as a string of lower case hexadecimal digits. Each
	 * byte is encoded using exactly two digits. The first digit printed
	 * represents the most significant nibble of the byte. The second digit
	 * represents the least significant nibble.
	 * 
	 * @param objectDataBytes
	 *            the bytes to encode.
	 * 
	 * @return an hexadecimal string with lower case digits.
	 */
	protected static String encodeBytesAsHexString(byte[] objectDataBytes)
	{
		StringBuilder objectDataHexBuilder = new StringBuilder();

		for (byte dataByte : objectDataBytes)
		{
			// Masking turns a signed byte such as -1 into 255 before conversion. Example: {0x0A,
			// (byte) 0xFF} gives "0aff".
			int positiveValue = dataByte & 0xff;
			String hexValue = Integer.toHexString(positiveValue);
			if (hexValue.length() == 1)
			{
				objectDataHexBuilder.append("0");
			}
			objectDataHexBuilder.append(hexValue);
		}

		return objectDataHexBuilder.toString();
	}

	/**
	 * Return the list of units available for Pulse input sensors
	 */
	protected List<String> getSPCIOUnitsPulseInput(CIOClass.UnitClassSPPulseInput uc){
		// Four volume units for flow-rate and reverse-flow-rate pulse inputs; other classes give
		// an empty list.
		List<String> unitList = new ArrayList<String>();
		if( uc == CIOClass.UnitClassSPPulseInput.FLOWRATE || uc == CIOClass.UnitClassSPPulseInput.REVERSEFLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3 ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ltr ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3 ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gal ) );
		}
		return unitList;
	}

	/**
	 * Return the list of units available for the passed setpoint unit class
	 */
	protected List<String> getSPCIOUnits(CIOClass.UnitClassSP uc){
		// Localized unit names for each setpoint class in a fixed order; a class without a branch
		// gives an empty list. The pressure list also offers metre and foot.
		List<String> unitList = new ArrayList<String>();
		if( uc == CIOClass.UnitClassSP.LEVEL ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( uc == CIOClass.UnitClassSP.FLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ls ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gpm ) );
		}
		else if( uc == CIOClass.UnitClassSP.PRESSURE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_kPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_MPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_mbar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_bar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_psi ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( uc == CIOClass.UnitClassSP.CURRENT) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_A ) );
		}
		else if( uc == CIOClass.UnitClassSP.PERCENTAGE ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_percentage ) );
		}else if( uc == CIOClass.UnitClassSP.TEMPERATURE )
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_K));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_fahren_heat));
		}else if( uc == CIOClass.UnitClassSP.CONDUCTIVITY) {
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ms_cm));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_us_cm));
		}else if( uc == CIOClass.UnitClassSP.TURBIDITY)
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ntu));
		}else if( uc == CIOClass.UnitClassSP.PH)
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_ph));
		}
		return unitList;
	}
	/**
	 * Returns a list of units associated with the passed Unit class for LCLCD System
	 */
	protected List<String> getLCLCDCIOUnits( CIOClass.UnitClass unitClass )
	{
		// Same lists as getSPCIOUnits for the classes both share; conductivity, turbidity and pH
		// have no branch here.
		List<String> unitList = new ArrayList<String>();
		if( unitClass == CIOClass.UnitClass.LEVEL ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( unitClass == CIOClass.UnitClass.FLOWRATE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_m3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ls ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_h ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_yd3_s ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_gpm ) );
		}
		else if( unitClass == CIOClass.UnitClass.PRESSURE) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_kPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_MPa ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_mbar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_bar ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_psi ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_metre ) );
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_ft ) );
		}
		else if( unitClass == CIOClass.UnitClass.CURRENT) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_A ) );
		}
		else if( unitClass == CIOClass.UnitClass.PERCENTAGE ) {
			unitList.add( R10kHomeScreen.getInstance().getResources().getString( R.string.unit_percentage ) );
		}else if( unitClass == CIOClass.UnitClass.TEMPERATURE )
		{	unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_K));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_celsius));
			unitList.add(R10kHomeScreen.getInstance().getResources().getString(R.string.unit_degree_fahren_heat));
		}
		return unitList;
	}
	/**
	 * Reveals and fills the bottom bar only for the setpoint settings help id; other widgets leave
	 * it hidden.
	 */
	protected void showBottomView()
	{
		if (homeScreenBottomLayout != null) {
			if (helpId != null) {
				if (helpId.equals("mixit_settings_setpoint")) {
					homeScreenBottomLayout.setVisibility(View.VISIBLE);
					MixitSetpointBottomView();
				}
			}}
	}

	/**
	 * Reveals the top bar only for the unit-conversion help id and wires its reset button.
	 */
	protected void showTopView()
	{
		if (homeScreenTopLayout != null) {
			if (helpId != null) {
				if (helpId.equals("group_unit_conversion")) {
					homeScreenTopLayout.setVisibility(View.VISIBLE);
					unitDeviationTopView();
				}
			}}
	}

	protected void hideBottomView() {
		if (homeScreenBottomLayout != null) {
			homeScreenBottomLayout.setVisibility(View.GONE);
		}
	}
	protected void hideTopView() {
		if (homeScreenTopLayout != null) {
			homeScreenTopLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * The reset button turns off the global unit preference and refreshes the unit list through a
	 * new UnitPrefListWidget built with id 10002.
	 */
	private void unitDeviationTopView() {
		Button resetButton = (Button) homeScreenTopLayout.findViewById(R.id.topViewButton);
		resetButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
                TrackerUtils.getTrackerInstance().trackEvent("resetButtonClicked");
				R10KPreferences.setGlobalUnitIsGOUnit(gc.getSharedPreferences(), false);
				UnitPrefListWidget unitPrefListWidget = new UnitPrefListWidget(gc, 10002);
				unitPrefListWidget.updateViews();
			}
		});
	}

    /**
     * Fills the bottom view with the current setpoint input source and lets the
     * user (re)configure it.
     */
    private void MixitSetpointBottomView() {
        // Source 0 shows the configure text with newlines turned into <br/>, since Html.fromHtml
        // renders a plain newline as a space; sources 1 to 3 show the reconfigure text and the
        // source name in bold. Sources above 3 leave the text unchanged. The button opens the
        // assist widget: a summary for a set source, the setup flow for 0.
        Button button = (Button) homeScreenBottomLayout.findViewById(R.id.bottom_view_button);
        TextView textView = (TextView) homeScreenBottomLayout.findViewById(R.id.bottom_view_text);
        if (gc != null && gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE) != null) {
            int setpointSource = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE).getScaledValue();
            button.setText(gc.getContext().getString(R.string.Reconfigure_setpoint_input));
            if (setpointSource != 0) {
                if (setpointSource == 1) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.ov_analog_input)
                                    + " </b>");
                } else if (setpointSource == 2) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.wn_mixit_fieldbus_connection)
                                    + " </b>");
                } else if (setpointSource == 3) {
                    setHTML(textView,
                            homeScreenBottomLayout.getResources().getString(R.string.Reconfigure_setpoint_input_description)
                                    + "\n <b>"
                                    + homeScreenBottomLayout.getResources().getString(R.string.ov_outdoor_temp_sensor)
                                    + " </b>");
                }
            } else {
                setHTML(textView,
                        homeScreenBottomLayout.getResources().getString(R.string.configure_setpoint_input_description)
                                .replace("\n", "<br/>"));
            }
            button.setOnClickListener(clickedView -> {
                TrackerUtils.getTrackerInstance().trackEvent("reconfigureSetPointInputClicked");
                if (setpointSource != 0) {
                    // Sources 1 to 3 pick the assist key; any other non-zero source passes a
                    // single space.
                    String source = setpointSource == 1 ? "setpoint_analog_input"
                            : setpointSource == 2 ? "setpoint_fieldbus_connection"
                            : setpointSource == 3 ? "setpoint_outdoor_temp_sensor" : " ";
                    gc.enterGuiWidget(new AssistSetPointWidget(gc, source, id, "reconfiguresummary"));
                } else {
                    gc.enterGuiWidget(new AssistSetPointWidget(gc, name, id, "controlsetup"));
                }
            });
        }
    }

    /**
     * Yes copies the contact address to the clipboard and then starts the report email for
     * fileName.
     */
    protected void showInfoForSoldarelEmail(final String fileName) {

        final R10kDialog alertDialog = gc.createDialog();

        alertDialog.setText(R.string.alert_msg_email_soldarel_with_emailaddress);
        alertDialog.setTitle(R.string.general_info);
        alertDialog.setYesListener(
                () -> {
                    copytext(gc.getContext().getApplicationContext());
                    sendGRFEmail(fileName);
                });
        alertDialog.showDarkBg(R.color.go_merge_dark_transparent);
        alertDialog.show();
    }

    public void copytext(Context context) {
        //Creating the instance of ClipboardManager
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        //Creating the ClipData
        ClipData clipData = ClipData.newPlainText("label", "contact@mail.example");
        //Setting clip data
        clipboardManager.setPrimaryClip(clipData);

    }

    /**
     * Advanced users (level 1000 or more) on that device kind with CSV export on send the PDF plus
     * the CSV named by replacing ".pdf" with ".csv"; everyone else sends the PDF alone. The file
     * is marked sent before the chooser starts, so the mark stays even when no email app is found
     * and only a log line follows.
     */
    private void sendGRFEmail(String fileName) {
        FileManager fileManager = gc.getFileManager();
        if (R10KPreferences.getCurrentUserLevel() >= 1000 && isMagna() && R10KPreferences.isReportGeniCSVData()) {
            // PDF report plus the matching CSV data file
            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("message/rfc822");

            ArrayList<File> files = new ArrayList<>();
            files.add(new File(fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName));

            String csvInputFileName = fileName.replace(".pdf", ".csv");
            files.add(new File(fileManager.getCSVReportDir().getAbsolutePath() + "/" + csvInputFileName));

            ArrayList<Uri> arrayList = new ArrayList<>();
            // Only files that exist are attached; when neither exists the intent carries no
            // stream.
            for (File file : files) {
                if (file != null && file.exists()) {
                    Uri uriForFile = GenericFileProvider.getUriForFile(
                            gc.getContext(),
                            "com.soldarel.go.GenericFileProvider",
                            file);
                    UriUtils.grantAllUriPermissions(gc.getContext(), intent, uriForFile);
                    arrayList.add(uriForFile);
                }
            }

            if (!arrayList.isEmpty()) {
                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
            }

            String subjectString = getGRFEmailSubject(gc);
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            try {
                gc.getReportStatusStorage().storeFilenameSendStatus(fileName, true);
                gc.startActivity(Intent.createChooser(intent, gc.getContext().getResources().getString(R.string.general_email)));
                // Tracking only runs if startActivity returns without throwing.
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                com.obnefen.r10k.Log.d("GuiWidget", "No email clients found... ignoring");
            }

        } else {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");
            Uri uriForFile = GenericFileProvider.getUriForFile(
                    gc.getContext(), "com.soldarel.go.GenericFileProvider",
                    new File(fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName));
            intent.putExtra(Intent.EXTRA_STREAM, uriForFile);
            UriUtils.grantAllUriPermissions(gc.getContext(), intent, uriForFile);

            String subjectString = getGRFEmailSubject(gc);
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectString);
            try {
                gc.getReportStatusStorage().storeFilenameSendStatus(fileName, true);
                gc.startActivity(Intent.createChooser(intent, gc.getContext().getResources().getString(R.string.general_email)));
                com.obnefen.r10k.Log.i("GuiWidget", ">>>Filename::file://" + fileManager.getGBReportV2Dir().getAbsolutePath() + "/" + fileName);
                AdobeTracker.getInstance().trackAdobeEmailReport();
                trackReportEmailed();
            } catch (ActivityNotFoundException e) {
                com.obnefen.r10k.Log.d("GuiWidget", "No email clients found... ignoring");
            }
        }
    }

    /**
     * Builds a dot-separated subject: a life-cycle tag, then family, type and version each as "00"
     * + number, product name, product number, serial number, service report id, and "WARRANTY" or
     * "-". Missing parts become "00." or "-.". Example: family 38 gives "0038.".
     */
    public String getGRFEmailSubject(GuiContext gc) {
        StringBuilder sb = new StringBuilder();
        int lifeCycle = R10KPreferences.getLifeCycle() + 1;
        int choose_mainteanace = R10KPreferences.getChooseMaintence() + 1;
        int choose_service = R10KPreferences.getChooseService() + 1;
        // All three stored choices get + 1 first. Steps 1 to 3 and 6 add "IQ<n>0."; step 4 adds
        // the maintenance choice and step 5 the service choice as the next digit, so step 4 with
        // stored maintenance 1 gives "IQ42."; any other step adds nothing.
        if ((lifeCycle > 0 && lifeCycle < 4) || lifeCycle == 6) {

            sb.append("IQ").append(lifeCycle).append("0.");
        }
        else if (lifeCycle == 4) {
            sb.append("IQ").
                    append(lifeCycle).
                    append(choose_mainteanace).
                    append(".");
        }
        else if (lifeCycle == 5) {
            sb.append("IQ").
                    append(lifeCycle).
                    append(choose_service).
                    append(".");
        }
        LdmValues ldmValues = gc.getCurrentMeasurements();
        if (ldmValues.getMeasure(LdmUris.UNIT_FAMILY) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
            // No padding to a fixed width: 5 becomes "005" while 38 becomes "0038".
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        if (ldmValues.getMeasure(LdmUris.UNIT_TYPE) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_TYPE).getScaledValue();
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        if (ldmValues.getMeasure(LdmUris.UNIT_VERSION) != null) {
            int i = (int) ldmValues.getMeasure(LdmUris.UNIT_VERSION).getScaledValue();
            sb.append("00").append(i).append(".");
        } else
            sb.append("00.");
        LdmMeasure measure = ldmValues.getMeasure(LdmUris.PRODUCT_NAME);
        if (measure != null) {
            String productName = measure.getStringValue();
            if (productName != null && !productName.equals(""))
                sb.append(productName).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        measure = ldmValues.getMeasure(LdmUris.PRODUCT_NUMBER);
        if (measure != null) {
            String productNumber = measure.getStringValue();
            if (productNumber != null && !productNumber.equals(""))
                sb.append(productNumber).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        measure = ldmValues.getMeasure(LdmUris.SERIAL_NO);
        if (measure != null) {
            String serialNo = measure.getStringValue();
            if (serialNo != null && !serialNo.equals(""))
                sb.append(serialNo).append(".");
            else
                sb.append("-.");
        } else
            sb.append("-.");
        String serviceReportID = ReportsWizardReporterHandler.serviceReportIDText;
        if (serviceReportID != null && !serviceReportID.equals(""))
            sb.append(serviceReportID).append(".");
        else
            sb.append("-.");
        if (ReportsWizardReporterHandler.warranty != null && ReportsWizardReporterHandler.warranty.equals("Available"))
            sb.append("WARRANTY");
        else
            sb.append("-");
        return sb.toString();

    }

    public boolean isWidgetNeedFinish() {
        return isWidgetNeedFinish;
    }

    public void setWidgetNeedFinish(boolean widgetNeedFinish) {
        isWidgetNeedFinish = widgetNeedFinish;
    }

    /**
     * Analytics event carrying the name in property slot 7 and evar slot 7.
     */
    protected void trackReportEvent(int eventIndex, String name) {
        Track readyTrack = new Track();
        readyTrack.setEventId(eventIndex);
        readyTrack.setProp(7, name);
        readyTrack.setEvar(7, name);
        gc.track(readyTrack);
    }

    protected void trackReportEmailed() {
        this.trackReportEvent(10, "Report emailed");
    }

    /**
     * Builds the license model from unit family, type and version, which must all be present. A
     * product number of 8 or more characters also fills the revision field with its first 8; an
     * empty or "-" number, or serial, uses a fixed fallback value. Missing year or week becomes
     * "-".
     */
    protected ConfigurationModel getLicenseTarget() {
        LdmMeasure licenseUnitFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
        LdmMeasure licenseUnitType = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_TYPE);
        LdmMeasure licenseVersionFamily = gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_VERSION);
        ConfigurationModel configurationModel = new ConfigurationModel();
        configurationModel.setType("product");
        configurationModel.setUnitFamily("" + (int) licenseUnitFamily.getScaledValue());
        configurationModel.setUnitType("" + (int) licenseUnitType.getScaledValue());
        configurationModel.setUnitVersion("" + (int) licenseVersionFamily.getScaledValue());

        String productNumber = Utils.getDisplayMeasrementValue(gc, LdmUris.PRODUCT_NUMBER);
        if (!Objects.requireNonNull(productNumber).equals("-") && !productNumber.equals("")
                && !(productNumber.length() == 0)) {
            if (productNumber.length() >= 8) {
                configurationModel.setProductSapNoRev(productNumber.substring(0, 8));
            }
            configurationModel.setProductSapNo(productNumber);
        } else {
            configurationModel.setProductSapNoRev("166666665");
            configurationModel.setProductSapNo("166666665");
        }

        if (Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR) != null && !Objects.equals(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR), ""))
            configurationModel.setProductYear(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_YEAR));
        else
            configurationModel.setProductYear("-");

        if (Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK) != null && !Objects.equals(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK), ""))
            configurationModel.setProductWeek(Utils.getDisplayMeasrementValue(gc, LdmUris.GEP40_PRODUCT_WEEK));
        else
            configurationModel.setProductWeek("-");

        String productSerialNumber = Utils.getDisplayMeasrementValue(gc, LdmUris.SERIAL_NO);

        if (!Objects.requireNonNull(productSerialNumber).equals("-") && !(productSerialNumber.length() == 0)) {
            configurationModel.setProductSerialNo(productSerialNumber);
        } else {
            configurationModel.setProductSerialNo("166666665");
        }
        return configurationModel;
    }


    /**
     * Null or empty html leaves the text unchanged; compact mode separates block elements with
     * single line breaks.
     */
    public static void setHTML(TextView textView, String html) {
        if (TextUtils.isEmpty(html)) {
            return;
        }
        textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
    }

    /**
     * Maps a quantity code to its localized label key; a code without a case leaves the text
     * unchanged. Code 770 uses a help.* key rather than an ov.* key.
     */
    public void displayValue(Context context, TextView m_data, int parameter) {
        switch (parameter) {
            case 255:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.NOT_AVAILABLE"));
                break;
            case 1:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.level"));
                break;
            case 2:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.FLOW_RATE"));
                break;
            case 3:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Pressure"));
                break;
            case 4:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Current"));
                break;
            case 5:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.percentage"));
                break;
            case 6:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.temperature"));
                break;
            case 7:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Speed"));
                break;
            case 8:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Power"));
                break;
            case 9:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ph"));
                break;
            case 10:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.conductivity"));
                break;
            case 11:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Turbidity"));
                break;
            case 12:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Salinity"));
                break;
            case 13:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.DigitalState"));
                break;

            case 512:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_flow"));
                break;
            case 513:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyFlow"));
                break;
            case 514:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.flow_rate"));
                break;
            case 515:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.flow_rate_reverse"));
                break;
            case 516:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ResultFlow"));
                break;


            case 768:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_outlet_pressure"));
                break;
            case 769:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.pump_inlet_pressure"));
                break;
            case 770:
                setFormattedText(m_data, mapStringKeyToString(context, "help.pressure"));
                break;
            case 771:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyDifferentialPressure"));
                break;
            case 772:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.shunt_relative_pressure"));
                break;
            case 1024:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.system_flow"));
                break;
            case 1025:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.system_power"));
                break;
            case 2048:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.current_pump_1"));
                break;
            case 2049:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.power_pump_1"));
                break;
            case 2304:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.current_pump_2"));
                break;
            case 2305:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.power_pump_2"));
                break;

            case 1536:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.forward_temperature"));
                break;
            case 1537:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.PumpFlowTemperature"));
                break;
            case 1538:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.SupplyFlowTemperature"));
                break;
            case 1539:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ReturnFlowTemperature"));
                break;
            case 1540:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.ZoneAirSupplyTemperature"));
                break;
            case 1541:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.OutdoorTemperature"));
                break;
            case 65535:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.Reserved"));
                break;
            case 256:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.InletWaterLevel"));
                break;
            case 257:
                setFormattedText(m_data, mapStringKeyToString(context, "ov.OutletWaterLevel"));
                break;
        }
    }

	/**
	 * Kind of screen a widget belongs to; every concrete widget reports one through getAppKind.
	 */
	public enum App {
		GENERAL,
		CAPS,
		REMOTE
	}
	
	/**
	 * Non-cancelable quit-setup dialog with the given description. No dismisses it; Quit dismisses
	 * it, calls recycle on this widget and then finishes it through the context, in that order.
	 * Each button also sends an analytics end state.
	 */
	public void showInitialSetupCancelDialog(String text)
    {
		final Dialog dialog = new Dialog(gc.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.dialog_cancel);

        TextView dialogDesc = dialog.findViewById(R.id.r10k_dialog_create_pincode);
        TextView tv_dialog = dialog.findViewById(R.id.tv_dialog_title);

        Button btncancel = (Button) dialog.findViewById(R.id.motor_dialog_no);
        Button btnok = (Button) dialog.findViewById(R.id.motor_dialog_yes);

        tv_dialog.setText(gc.getContext().getResources().getString(R.string.xconnect_quit_setup));
        dialogDesc.setText(text);

        btncancel.setText(gc.getContext().getResources().getString(R.string.No));
        btnok.setText(gc.getContext().getResources().getString(R.string.xconnect_quit_setup));

        btncancel.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("cancelClicked", "quitSetupPopupClose");
            dialog.dismiss();
        });

        btnok.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackAdobeEndState("quitSetupClicked", "dashBoardWidgetNavigate");
            dialog.dismiss();
            recycle();
            gc.widgetFinished();
        });
        dialog.show();
    }

	/**
	 * provides the subcode text
	 * @param context
	 * @param ldmUri - uri of the main code
	 * @param maincode - main code string value
	 * @param subCode - subCode string value
	 * @param isAlarm
	 * @param isAlarmHistoryWidget - prefix the text with the main code
	 * @return
	 */
	public static String getSubCodeText(Context context, LdmUri ldmUri, String maincode, String subCode, boolean isAlarm, boolean isAlarmHistoryWidget)
	{
		// Both codes must be decimal integer strings, or Integer.parseInt throws
		// NumberFormatException. A non-zero main code in the history view gets a "main: " prefix;
		// a zero main code on the device alarm or warning URI gives the fixed no-alarm or
		// no-warning text.
		int mainCodeInteger = Integer.parseInt(maincode);
		int subCodeInteger = Integer.parseInt(subCode);

		String key= getSubCodeKey(context, mainCodeInteger, subCodeInteger, isAlarm);

		if (mainCodeInteger !=0 && isAlarmHistoryWidget) {
			return mainCodeInteger+": "+ mapStringKeyToString(context, key);
		} else if (ldmUri.getUri().equals("/GEP40/fault_status_extended/alarm_code")&&mainCodeInteger ==0) {
			return mapStringKeyToString(context, "alarm.noactivealarm");
		} else if (ldmUri.getUri().equals("/GEP40/fault_status_extended/warning_code")&&mainCodeInteger ==0) {
			return mapStringKeyToString(context, "warningcode.000");
		} else {
			return mapStringKeyToString(context, key);
		}
	}

	/**
	 * Tries the device event key ending in ".005.2" for main 5 and sub 2 first. If its text is
	 * missing (a "#", or the bare key when isDynamicName is set), the generic "alarmcode.5_2" or
	 * "warningcode.5_2" is used, without padding.
	 */
	private static String getSubCodeKey(Context context, int mainCodeInteger, int subCodeInteger, boolean isAlarm) {

		// Locale.ENGLISH keeps the digits independent of the device locale. At least three integer
		// digits pad 5 to "005", and no fraction digits means whole numbers only.
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		df.setMinimumIntegerDigits(3);
		df.setMaximumFractionDigits(0);

		String subCodeKey = "gep40.eventcode." + df.format(mainCodeInteger) + "." + subCodeInteger;

		String subCodeText = mapStringKeyToString(context, subCodeKey);

		if (subCodeText.contains("#") || subCodeText.contains("eventcode.")) {

			// Get the system default text

			String alarmStringId = isAlarm ? "alarmcode" : "warningcode";

			subCodeKey = alarmStringId + "." + mainCodeInteger + "_" + subCodeInteger;

		}
		return subCodeKey;
	}
	
	/*
	 * To extract main and Sub Code Text
	 */
	
	public static String getExpandedMsg(Context context, int maincode, int subcode, boolean isAlarm, boolean isMixit )
	{
		
		// Returns the localized text of the key built by getMsgExpandingForAlarmWarning.
		String msgKey = getMsgExpandingForAlarmWarning(maincode, subcode, isAlarm,  isMixit );
		
		String MsgText = mapStringKeyToString(context, msgKey);
		
		return MsgText;
	}
	
	/**
	 * One device kind uses unpadded keys such as prefix + "alarm_12_3"; others use the padded
	 * event-code key, formatted here with the default locale's number format rather than English.
	 */
	public static String getMsgExpandingForAlarmWarning(int maincode, int subcode, boolean isAlarm, boolean isMixit)
	{
		
		String alarmStringId = isAlarm ? "alarm_" : "warning_";
		
		DecimalFormat df = (DecimalFormat) NumberFormat.getInstance();
		df.setMinimumIntegerDigits(3);
		df.setMaximumFractionDigits(0);
	
		String key="";
		
		if(isMixit)
		{
			key = "mixit_" + alarmStringId + maincode + "_" + subcode;
		}
			
		else{
			key= "gep40.eventcode." + df.format(maincode) + "." + subcode;
			
		}
		return key;
	}
	
	/**
	 * Only for the commissioning snapshot: application area 2 writes both the main and the cooling
	 * control mode, area 1 only the cooling one. TP mode 3 writes 2.0, other modes 8.0. isFinish
	 * is false, so the widget stays open, and each call sends its own request.
	 */
	protected void writeControlMode( final MixitGuiContextDelegate mgcd, String snapKey){

		// Application area 2 also writes the control mode; TP mode 3 selects control mode 2, otherwise 8
		if(Utils.getInstance().getApplicationAreaTypeValue(mgcd, gc) == 2
				&& snapKey.equals("commissioning")){

			if (Utils.getInstance().getTPMode() == 3){
				setClass10Value(LdmUris.CONTROLMODE, 2.0F ,false,null);
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0F, false, null);
			}else {
				setClass10Value(LdmUris.CONTROLMODE, 8.0F ,false,null);
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE , 8.0F, false, null);
			}
		}
		else if(Utils.getInstance().getApplicationAreaTypeValue(mgcd, gc) == 1
				&& snapKey.equals("commissioning")){
			if (Utils.getInstance().getTPMode() == 3) {
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE, 2.0F, false, null);
			}else
				setClass10Value(LdmUris.MIXIT_COOLING_CONTROL_MODE , 8.0F, false, null);

		}
	}
	

	/**
	 * Default hooks: the base widget disables nothing, selects nothing, validates nothing and
	 * refreshes nothing.
	 */
	public void setListDisabled(LdmValues values) {}

	public boolean isDisableUriSelected(LdmValues selected) {
		return false;
	}
	
	public boolean doValidation() {
		return false;
	}

	public void refresh(boolean pumpVentShow) {
	}
	
	public boolean overrideEnterwidget() {
		return false;
	}
	
	public void stopCountDownTimer(boolean stopCountDownTimer) {
		
	}
    
    /**
     * Enum for Main connection Key value.
     */
    public enum MainConnection {
        /**
         * Each constant carries a value, but getStatusFromInt maps status numbers to constants by
         * a different table: status 0 gives LCLCD_3_PHASE, whose value is 4.
         */
        LCLCD_3_PHASE(4),
        LCLCD_3_PHASE_n(3),
        LCLCD_3_PHASE_l1n(0),
        LCLCD_3_PHASE_l2n(1);

        private final int val;

        MainConnection(int val) {
            this.val = val;
        }

        public int getValue() {
            return val;
        }

        
        /**
         * Status 0 gives LCLCD_3_PHASE, 1 gives LCLCD_3_PHASE_n, 2 gives LCLCD_3_PHASE_l2n, 3
         * gives LCLCD_3_PHASE_l1n, anything else null. It is not the inverse of getValue:
         * getStatusFromInt(2).getValue() is 1.
         */
        public  static MainConnection getStatusFromInt(int status){
        	MainConnection mc = null;
        	switch(status){
        	case 0:
        		mc =  LCLCD_3_PHASE;
        		break;
        		
        	case 1:
        		mc =  LCLCD_3_PHASE_n;
        		break;
        		
        	case 2:
        		mc =  LCLCD_3_PHASE_l2n;
        		break;
        		
        	case 3:
        		mc =  LCLCD_3_PHASE_l1n;
        		break;
        		
       
        	}
        	return mc;
        }
    }

    /**
     * helpId must be non-null; isLockCellHelpId checks it before calling.
     */
    private boolean isMixit() {
        return (helpId.equals("mixit_settings_setpoint") ||
                helpId.equals("mixit_settings_eco_functions") ||
                helpId.equals("mixit_settings_balance_limiters") ||
                helpId.equals("mixit_settings_application_settings") ||
                helpId.equals("mixit_settings_other_settings"));
    }

    /**
     * Same contract as isMixit, for the settings pages of the other devices.
     */
    private boolean isOtherProduct() {
        return (helpId.equals("lclcd_level_control") ||
                helpId.equals("lc_lcd_control_pump_1") ||
                helpId.equals("lc_lcd_control_pump_2") ||
                helpId.equals("lclcd_cu_261") ||
                helpId.equals("lclcd_io_settings_module") ||
                helpId.equals("lclcd_io_settings_module_241") ||
                helpId.equals("lclcd_io_settings_module_242") ||
                helpId.equals("lclcd_automatic_alarm_reset") ||
                helpId.equals("lclcd_mains_power_connection") ||
                helpId.equals("lclcd_motor_protection_pump1") ||
                helpId.equals("lclcd_motor_protection_pump2") ||
                helpId.equals("lclcd_overheat_protection_pump1") ||
                helpId.equals("lclcd_overheat_protection_pump2") ||
                helpId.equals("lclcd_anti_seizing") ||
                helpId.equals("lclcd_buzzer_settings") ||
                helpId.equals("lclcd_manual_start") ||
                helpId.equals("lclcd_power_on_delay") ||
                helpId.equals("units_display") ||
                helpId.equals("lclcd_multi_pump_settings") ||
                helpId.equals("lclcd_max_number_restart") ||
                helpId.equals("Max_number_of_blocked_pump_restarts") ||
                helpId.equals("lclcd_geni_address") ||
                helpId.equals("lclcd_security") ||
                helpId.equals("lclcd_service") ||
                helpId.equals("read_pump_profile") ||
                helpId.equals("write_pump_profile") ||
                helpId.equals("System_name") ||
                helpId.equals("firmware")  ||
                helpId.equals("user_configurable_logs_setting") ||
                helpId.equals("group_limit_exceeded") ||
                helpId.equals("date_and_time") ||
                helpId.equals("GENIbus") ||
                helpId.equals("factoryreset"));
    }

	/**
	 * Invalid-QR-code dialog with only an OK button text.
	 */
	protected void wrongQRDialog() {

		R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.caps_search_invalidQrCode_title);
		dialog.setText(R.string.caps_search_invalidQrCode_message);
		dialog.setYesButtonText(R.string.general_ok);
		dialog.show();
	}
	
	/**
	 * Continues only when the runtime permission check with code 106 passes. The camera writes its
	 * picture to "tempfile" in the picture temp directory, created first, through a file-provider
	 * URI, and the result returns with request code 64187.
	 */
	public void launchCam(GuiContext gc) {
		// Check Runtime Permission
		if (RuntimePermissionUtil.getInstance().checkPermission((Activity) gc.getContext(), 106)) {
			FileManager fileManager = gc.getFileManager();

			fileManager.getPictureTempDir().mkdirs();

			Intent chooserIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			chooserIntent.putExtra(MediaStore.EXTRA_OUTPUT, GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", new File(fileManager.getPictureTempDir() + "/tempfile")));
			chooserIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

			gc.startActivityForResult(chooserIntent, 64187);
		}
	}
	
	/**
	 * Tries the short QR form first, capturing the last path segment after /qr/ and one word
	 * character, then a web URL with a productnumber parameter; case is ignored. Example: content
	 * ending "?productnumber=97924&lang=en" gives "97924". Null content or no match gives null.
	 */
	protected String getIDStringFromContent(String qrCodeContent) {
		
		if (qrCodeContent != null) {
			
			//Try the short QR code format
			String REGEX_STRING = ".*qr.example/qr/\\w/([^&/]+)";
			Pattern uriRegex = Pattern.compile("^"+REGEX_STRING+"$", Pattern.CASE_INSENSITIVE);
			Matcher uriFinder = uriRegex.matcher(qrCodeContent);
			
			if (uriFinder.find()) {
				
				return uriFinder.group(1);

			} else {
				
				REGEX_STRING = "https?://.*productnumber=([^&/]+)(&.*)?";
				uriRegex = Pattern.compile("^"+REGEX_STRING+"$", Pattern.CASE_INSENSITIVE);
				uriFinder = uriRegex.matcher(qrCodeContent);
				
				if (uriFinder.find()) {
					
					return uriFinder.group(1);
					
				}
				
			}

		}
		
		//null when the content is missing or matches neither QR code format
		return null;
		
	}
    
    /**
     * One I/O terminal: the numbers come from getGroupFamily and stay -1 when unread, and the URI
     * strings come from updateIOTerminalGroups; parentUri starts null while the other strings
     * start empty.
     */
    public class Group{

		private int TerminalId = -1;
		private int ParentUnitFamily = -1;
		private int ShortName = -1;
		private int Index = -1;
		private int TypeId = -1;
		private int Size = -1;
		private String parentUri;
		public String getParentUri() {
			return parentUri;
		}
		public void setParentUri(String parentUri) {
			this.parentUri = parentUri;
		}

		private String StateUri = "";
		private String TypeUri = "";
		private String FunctionUri = "";
		private String MinUri = "";
		private String MaxUri = "";
		private String BaseUnitUri = "";
		private String PresentationUnitUri = "";
		private String ValueUri = "";
		
		public Group(){
			
		}
		
		public int getTerminalId() {
			return TerminalId;
		}
		public void setTerminalId(int terminalId) {
			TerminalId = terminalId;
		}
		public int getParentUnitFamily() {
			return ParentUnitFamily;
		}
		public void setParentUnitFamily(int parentUnitFamily) {
			ParentUnitFamily = parentUnitFamily;
		}
		public int getShortName() {
			return ShortName;
		}
		public void setShortName(int shortName) {
			ShortName = shortName;
		}
		public int getIndex() {
			return Index;
		}
		public void setIndex(int index) {
			Index = index;
		}
		public String getStateUri() {
			return StateUri;
		}
		public void setStateUri(String stateUri) {
			StateUri = stateUri;
		}
		public String getTypeUri() {
			return TypeUri;
		}
		public void setTypeUri(String typeUri) {
			TypeUri = typeUri;
		}
		public String getFunctionUri() {
			return FunctionUri;
		}
		public void setFunctionUri(String functionUri) {
			FunctionUri = functionUri;
		}
		public String getMinUri() {
			return MinUri;
		}
		public void setMinUri(String minUri) {
			MinUri = minUri;
		}
		public String getMaxUri() {
			return MaxUri;
		}
		public void setMaxUri(String maxUri) {
			MaxUri = maxUri;
		}	
		
		public String getValueUri() {
			return ValueUri;
		}
		public void setValueUri(String valueUri) {
			ValueUri = valueUri;
		}
		public int getTypeId() {
			return TypeId;
		}
		public void setTypeId(int typeId) {
			TypeId = typeId;
		}
		public int getSize() {
			return Size;
		}
		public void setSize(int size) {
			Size = size;
		}
		public String getBaseUnitUri() {
			return BaseUnitUri;
		}
		public void setBaseUnitUri(String baseUnitUri) {
			BaseUnitUri = baseUnitUri;
		}
		public String getPresentationUnitUri() {
			return PresentationUnitUri;
		}
		public void setPresentationUnitUri(String presentationUnitUri) {
			PresentationUnitUri = presentationUnitUri;
		}  	
    }
    
    /**
     * Turns the URI sets from getAvailableIOTerminal into Groups by reading four measures each.
     */
    class GroupParentFamily{

    	/**
    	 * Reads go through this given context, not the enclosing widget's gc.
    	 */
    	private final GuiContext gc; 
    	private final ArrayList<AvailableIOTerminalURI> availableIOT;
    	
    	public GroupParentFamily(GuiContext gc, ArrayList<AvailableIOTerminalURI> availableIOTerminal) {
			super();
			this.availableIOT = availableIOTerminal;
			this.gc=gc;
		}


    	/**
    	 * A missing measure leaves that field at -1; one Group is added per URI set, in input
    	 * order.
    	 */
    	public ArrayList<Group> getGroupFamily(){
    		ArrayList<Group> gro = new ArrayList<Group>();
    		for(int i=0 ; i<availableIOT.size() ;i++){
    			LdmUriImpl terUri = new LdmUriImpl(availableIOT.get(i).getTerminalUri());
    			LdmUriImpl pufUri = new LdmUriImpl(availableIOT.get(i).getParentUnitFamilyUri());
    			LdmUriImpl shortUri = new LdmUriImpl(availableIOT.get(i).getShortNameUri());
    			LdmUriImpl indexUri = new LdmUriImpl(availableIOT.get(i).getIndexUri());
    			
    			LdmValues currentMeasurement = gc.getCurrentMeasurements();
    			LdmMeasure terMeasure = currentMeasurement.getMeasure(terUri);
    			LdmMeasure pufMeasure = currentMeasurement.getMeasure(pufUri);
    			LdmMeasure shortMeasure = currentMeasurement.getMeasure(shortUri);
    			LdmMeasure indexMeasure = currentMeasurement.getMeasure(indexUri);
    			
    			Group gu = new Group(); 
    			if(terMeasure != null)
    				gu.setTerminalId((int)terMeasure.getScaledValue());
    			if(pufMeasure != null)
    				gu.setParentUnitFamily((int)pufMeasure.getScaledValue());
    			if(shortMeasure != null)
    				gu.setShortName((int)shortMeasure.getScaledValue());
    			if(indexMeasure != null)
    				gu.setIndex((int)indexMeasure.getScaledValue());
    			
    			gro.add(gu);
    		}// end for 
    		return gro;
    	}
    }

	/**
	 * The lifecycle and device hooks below do nothing by default; subclasses override those they
	 * need.
	 */
	public void configure(GuiWidgetState s) {
	}

	public void onBluetoothDeviceDiscovered(BluetoothDevice device) {
	}

	public void onDeviceDiscovered(LdmDevice dev) {
	}

	public void onDeviceDiscoveryStopped() {
	}

	public void onDeviceDiscoveryStarted() {
	}
	public void onCommunicationStateChanged(boolean isCommunicating) {
	}
	public void onGainingFocus() {
	}
	public void onLoosingFocus() {		
	}

	/**
	 * Layout the screen inflates for this widget unless a subclass overrides it.
	 */
	public int getInflaterView() {
		return R.layout.homescreen_viewflipper;
	}

	public abstract App getAppKind();

	/**
	 * Called by the quit-setup dialog before the widget is finished; the base version releases
	 * nothing.
	 */
	public void recycle() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public boolean isSwipeSupported() {
		return true; //default is swipe enabled
	}

	public boolean shouldContinueWithoutDongle() {
		return false;
	}

	/**
	 * When true, getGuiWidgetState returns null for this widget.
	 */
	public boolean skipWidgetOnReturn() {
		return false;
	}
	
	public boolean isKeyboardEnabled() {
		return true; //Set to true so keyboard are enabled by default
	}
	
	public boolean onBackPressed() {
		return false;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) {
	}
	
	public boolean inhibitBackgroundPoll()
	{
		return false;
	}

	public boolean isAllowsScreenOrientationChanges() {
		return false;
	}

	public boolean isDynamicName() {
		return false;
	}

	public boolean isEnforceLandscapeOrientation() {
		return false;
	}

	public void onHardwareConnected(boolean isSerialBased) {
	}

	public boolean isBottomPanelVisible() {
		return true;
	}

	/*
     * Hook for widgets that add their values to a report
     */
	protected void addValuesToReport(Report report, Context context, String qrCodeIDString) {
    }

    /**
     * Hook for widgets that need additional uri's for display; they add them
     * to the given LdmValueGroup.
     * 
     * @param lvg
     */
	public void addUrisRequiredForDisplay(LdmValueGroup lvg) {
	}

	public void onMiDisconnected(boolean isV2Mi) {
	}
}
