package com.obnefen.r10k.gui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.firmware.response.GetRecipeResponse;
import com.obnefen.r10k.firmware.response.Update;
import com.obnefen.r10k.gui.expr.DisplayExpression;
import com.obnefen.r10k.gui.mixit.util.PackageUnlockStatus;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

public abstract class GuiWidget {
    public static String PACKAGE = "com.soldarel.go";

    public final static String TAG = "GuiWidget";
    /**
     * The value fits in 16 bits, which request codes used through fragments must do.
     */
    public static final int IMAGE_CAPTURE_REQUEST_CODE = 0x0000FABB;

    public static boolean isDynamicName;
    private static GuiContext dateContext;
    public static GeniDevice geni_device;

    private static final String CURRENT_DEVICE_NAME = "##CurrentDeviceName##";

    private static final String STR_OPTIONVALUE = "ov.";
    private static final String STR_WIDGETNAME = "wn.";

    /**
     * Captures the productnumber query value, but only when another parameter follows it.
     */
    private static final String WEB_CAPS_URL_PATTERN = "^https?://.*productnumber=([^&/]+)&.*$";
    /**
     * Captures the last path segment after "/qr/" and one word character.
     */
    private static final String PRODUCT_INFORMATION_URL_PATTERN = "^.*net.vendor.example/qr/\\w/([^&/]+)$";
    public static final String GSCCONFIGURATIONS = "listitem/StandardConfiguration";
    public static final String DOT_FRACTION_DIGITS_LOWER = ".fractiondigits";
    private static final String FIRMWARE = "Firmware";
    private static final String OTHER_SETTINGS = "Other settings";
    static ArrayList<Group> availableIOTerminalGroups;

    /**
     * Matches every character other than ASCII letters, digits, dot and underscore.
     */
    private static final Pattern keyStringFixer = Pattern.compile("[^a-zA-Z0-9\\.\\_]");
    private static final String[] italicsTrademarkedTexting = {"AUTOADAPT", "AUTO", "FLOWADAPT", "FLOW", "FLOWLIMIT",
            "FLOW"};
    private static final String[] subscriptTexting = {"Hset0", "H", "Hset1", "H", "Hset2", "H", "Hfac", "H", " A1",
            " A", " A2", " A", " A3", " A", "Qmin", "Q", "Qmax", "Q"};
    private static final int[] mp204AlarmBruttoList = {0, 2, 3, 4, 9, 15, 18, 20, 32, 40, 48, 56, 64, 71, 111, 113, 120,
            123, 124};
    private static final Map<String, Integer> unitStringCache = new HashMap<>();

    protected final String name;
	protected final int id;
    private View listButton;

    protected String helpId = null;
    public static boolean isAlarmSimulationEnabled;

    public final GuiContext gc;

	protected List<GuiWidget> children = null;
    protected GuiWidget parentWidget = null;
    private int requiredUserLevel = 0;
    protected String Title = null;

    public boolean isWidgetNeedFinish = true;

    protected ViewGroup homeScreenBottomLayout;
    protected ViewGroup homeScreenTopLayout;
    protected Map<String, DisplayExpression> conditionalParams = new HashMap<>();

    private Boolean isDisplayToUser = null;
    private Boolean isEveryUriOnthisDeviceCache = null;
    private DisplayExpression displayExpression;

    /**
     * Every construction overwrites the static dateContext and geni_device, so they always hold
     * the context and device of the most recently created widget. The current device must be a
     * GeniDevice or the cast throws ClassCastException.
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

    /**
     * The backing field is static, so setting it through any widget changes the value seen by
     * every widget.
     */
    public void setAvailableIOTerminalGroups(ArrayList<Group> availableIOTerminalGroupsValue) {
        availableIOTerminalGroups = availableIOTerminalGroupsValue;
    }

    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.addItem(R10kActionBar.ActionType.REFRESH, 1, gc::doUpdateGeniState);
        return defBar;
    }

    public final int getId(){
        return id;
    }

    public static ViewGroup inflateViewGroup(int viewGroupResId, ViewGroup parent) {
        return (ViewGroup) inflateView(viewGroupResId, parent);
    }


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
        // Inflating with attachToRoot false still applies the parent's layout params; the view is
        // then added by hand so atIndex can be honoured.
        View view = inflater.inflate(viewResId, parent, false);
        if (atIndex >= 0) {
            parent.addView(view, atIndex);
        } else {
            parent.addView(view);
        }
        return view;
    }

    public static View inflateOrphanView(int viewResId, Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Without a parent, the layout params on the XML root are not applied; the caller must
        // attach the view and supply its own params.
        View view = inflater.inflate(viewResId, null, false); // Don't add to parent
		return view;
	}

    protected ViewGroup makeScrollView(ViewGroup insertViewInGroup) {
      ViewGroup scrollLayoutGroup = inflateViewGroup(R.layout.scrolllayout, insertViewInGroup);
        // Callers get the inner scrollable layout, so the views they add go inside the scroll
        // container, not beside it.
        scrollLayoutGroup = (ViewGroup) scrollLayoutGroup.findViewById(R.id.homescreen_scrollablelayout);
        return scrollLayoutGroup;
    }

    protected String getECUName(List<Update> recipeResponse, String BLESAPNoRev) {
        String devSapNo = getRxHwSapNoRevFromResponse(recipeResponse);
        String ecuName = null;
        // The pump's RX number is checked first, so it wins if both numbers match. BLESAPNoRev
        // must be non-null; null is returned when neither matches.
        if (getRxHwSapNoRevFromPump().equals(devSapNo)) {
            ecuName = "RX";
        } else if (BLESAPNoRev.equals(devSapNo)) {
            ecuName = "BLE";
        }
        return ecuName;
    }

    protected List<Update> getRecipeResponseList() {
        GetRecipeResponse recipeResponse = gc.getRecipeResponse();
        List<Update> updateList = null;
        if (recipeResponse != null && recipeResponse.getRecipe() != null) {
            updateList = recipeResponse.getRecipe().getUpdates();
            if (updateList != null && !updateList.isEmpty()) {
                // The updates are sorted in place, so element 0 is the lowest sequence number when
                // getRxHwSapNoRevFromResponse reads it. The result is null when there is no recipe
                // or no update list.
                updateList.sort(new SortbySeqNo());
            }
        }
        return updateList;
    }

    public class SortbySeqNo implements Comparator<Update> {

        /**
         * Orders updates by ascending sequence number. Each seqNo must parse as an int, or
         * NumberFormatException reaches the caller of the sort.
         */
        @Override
        public int compare(Update a, Update b) {
            int seqNum1 = Integer.parseInt(a.getSeqNo());
            int seqNum2 = Integer.parseInt(b.getSeqNo());
            return seqNum1 - seqNum2;
        }
    }

    protected void ChangeScrollDividerColor(ViewGroup scrollableViewGroup, int color) {
        if (scrollableViewGroup != null) {
            // If the scroll view is not found, the topmost ancestor is searched instead. Both
            // dividers must exist there or the setters throw.
            ViewGroup parent = findOutmostParent(scrollableViewGroup, R.id.homescreen_scrollView);
            View divider = parent.findViewById(R.id.homescreen_scrollablelayout_last_divider);
            View dividerTop = parent.findViewById(R.id.homescreen_scrollablelayout_first_divider);
            divider.setBackgroundColor(color);
            dividerTop.setVisibility(View.VISIBLE);
            dividerTop.setBackgroundColor(color);

            // Only direct ImageView children are tinted; nested images keep their colour.
            for (int i = 0; i < scrollableViewGroup.getChildCount(); i++) {
                View view = scrollableViewGroup.getChildAt(i);
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color);
                }
            }
        }
    }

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
     * Returns the first ancestor with the given id. If none has it, it returns the topmost
     * ViewGroup ancestor, or the child itself when there is none. Non-ViewGroup parents are
     * skipped, but the walk goes on through them.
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
    public void showAsRootWidget(ViewGroup FirstLayout) {
        this.helpRootLayout = (ViewGroup) FirstLayout;
        this.rootLayoutGroup = (ViewGroup) FirstLayout;
        if (!(FirstLayout instanceof ListView)) {
            // ListView is an AdapterView, and AdapterView throws if setOnClickListener is called
            // on it, so list roots get no outside-click handler.
            FirstLayout.setOnClickListener((v) -> {
                R10KApplication.isKeyBoardOutsideClick = true;
                onClickOutSide();
            });
        }
        ((R10kHomeScreen) R10kHomeScreen.getInstance()).updateTheme();

    }
    public void showAsBottomView(ViewGroup bottomLayout) {
        this.homeScreenBottomLayout = bottomLayout;
        // Bottom and top bars start hidden; a subclass has to make them visible.
        this.homeScreenBottomLayout.setVisibility(View.GONE);
    }

    public void showAsTopView(ViewGroup topLayout) {
        this.homeScreenTopLayout = topLayout;
        this.homeScreenTopLayout.setVisibility(View.GONE);
    }

    protected void onClickOutSide() {

        if (gc.getKeyboardManager().isKeyboardVisible()) {
            try {
                if (R10KApplication.isViewSelected) {
                    R10KApplication.isViewSelected = false;
                    gc.getKeyboardManager().getKeyboard().unHighlightView(gc.getKeyboardManager().getKeyboard().editText);
                }
                // An empty field is filled before the OK click so the keyboard always submits a
                // number: the minimum when one is set, otherwise "0". For example, a min of 1.5
                // goes through float and is written as "1.5".
                if (TextUtils.isEmpty(gc.getKeyboardManager().getKeyboard().editText.getText())) {
                    if (gc.getKeyboardManager().getKeyboard().min != Double.NEGATIVE_INFINITY) {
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

    public interface OnOptionSelectListener {
        public void onOptionSelect(RadioButton button);
    }
	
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
	
	public void showInListView(ViewGroup parent) {
	    View v = inflateViewGroup(R.layout.general_listitem_layout, parent);
        TextView listTitle = (TextView) v
                .findViewById(R.id.general_listitem_text);
        setFormattedText(listTitle, getListTitle(v.getContext()));
        // The description has the form "listitem/<name>", the same form as GSCCONFIGURATIONS.
        v.setContentDescription("listitem/"+name);
        Log.d("assist", "assist:"+name);
        TrackerUtils.adobeTrackListItemSettingClickEvent(name);
        listButton = v;
        firmwareUpdateNotification(v.getContext(), v);
        listButton.setOnClickListener((view) -> {
            TrackerUtils.adobeTrackClickEvent(name);
            TrackerUtils.adobeTrackSettingsClickEvent(name);
            TrackerUtils.adobeTrackApplicationWizardEvent(name);
            TrackerUtils.adobeTrackListItemSettingClickEvent(name);
            LdmMeasure isMulitPumpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP);
            // Special case: MultiPump
            if (getName() != null && "Stanadard_Configuration".equalsIgnoreCase(getName()) && ! gc.isInDemoMode() && (LdmUtils.isMagna1(gc.getCurrentMeasurements()) || LdmUtils.isRedWolfProduct(gc.getCurrentMeasurements()) || LdmUtils.isMGE_H(gc.getCurrentMeasurements())) && (int)isMulitPumpMeasure.getScaledValue() == 1) {
                showHideStandardConfMenuAlert();
                return;
            }
            // A visible lock icon means entry goes through the PIN dialog, and the widget is
            // entered only from its success callback.
            if (listButton.findViewById(R.id.measure_lock).getVisibility() == View.VISIBLE) {
                PinDialog pinDialog = gc.createPinDialog();
                pinDialog.showDialogFromListing(1, (pwd) -> {gc.enterGuiWidget(this);});
                pinDialog.show();
            } else {
                gc.enterGuiWidget(this);
            }
	    });
        // Kept so getShowInListHelpMap can attach help text to this list row.
        helpListLayout = listButton;
    }

    /**
     * Takes the first 13 characters of the first update's hardware number, and returns "" when the
     * list is empty or the value is null or shorter. The list itself must not be null.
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
     * Same 13-character prefix rule as the recipe side, read from the pump's display value; ""
     * when the measure is absent or too short.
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
     * showInListView must have run first, because listButton is only assigned there.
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
     * The scaled value is truncated to int before the test, so for example 0.5 counts as unlocked
     * and 1.0 as locked.
     */
    protected boolean isGoSecurityLocked() {
        LdmMeasure isGOSecurityMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
        if (isGOSecurityMeasure != null
                && (int) isGOSecurityMeasure.getScaledValue() != 0) {
            return true;
        }
        return false;
    }

    private void showHideStandardConfMenuAlert() {
        R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.alertmessage_multiPumpDissolve);
        dialog.setTitle(R.string.general_error);
        dialog.setNoButtonText(R.string.No);
        dialog.setNoListener(dialog::hide);
        dialog.setYesButtonText(R.string.Yes);
        // The confirmation dialog is hidden as soon as the request is sent, not when it is
        // delivered. Only on delivery does the success dialog appear, and its OK leaves the pump.
        dialog.setYesListener(() -> {
            LdmRequestSet request = new LdmRequestSet();
            request.sendCommand(LdmUris.CMD_END_MULTI_PUMP);
            GuiContext.RequestSetStatusAdapter daa = new GuiContext.RequestSetStatusAdapter() {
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
            // This timeout applies to each telegram in the request set.
            request.setTimeoutPrTelegram(1000);
            gc.sendRequestSet(request, daa);
            dialog.hide();
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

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

    protected void showDialog(int title, int msg, boolean isLastMsg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    protected void showDialog(Context mContext, String title, String desc, final PackageUnlockStatus packageUnlockStatus) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog cannot be cancelled, so its only exit is the button, which finishes the
        // widget.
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

    protected void showDialog(String title, String msg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.general_ok);
        dialog.setYesListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    protected void showDialog(int title, int msg) {
        R10kDialog dialog = gc.createDialog();
        dialog.setTitle(title);
        dialog.setText(msg);
        dialog.setYesButtonText(R.string.Yes);
        dialog.setNoButtonText(R.string.No);
        // Yes finishes the whole widget; No only closes the dialog.
        dialog.setYesListener(gc::widgetFinished);
        dialog.setNoListener(dialog::hide);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
    }

    protected void addTitleToHelpMap(HelpOverlayContents map, View v, String helpId) {
        // Nothing is added without a help id or a target view. The id "x" looks up the resources
        // "helptitle.x" and "help.x".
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

    protected View helpListLayout;
    protected View helpRootLayout;
    protected ViewGroup rootLayoutGroup;
    protected String reportingOption;

    public HelpOverlayContents getShowInListHelpMap(Context ctx) {
        HelpOverlayContents hoc = new HelpOverlayContents();
        addTitleToHelpMap(hoc, helpListLayout);
        return hoc;
    }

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
        // Only children shown in the list add their list help to the root overlay.
        if (children != null) {
            for (GuiWidget wid : children) {
                if (wid.isVisibileInList())
                    hoc.put(wid.getShowInListHelpMap(ctx));
            }
        }
        return hoc;
    }

    public String getListTitle(Context context) {
        String key = widgetName2Key();
        Log.d(TAG, "getListTitle: key : "+key);
        return mapStringKeyToString(context, key);
    }

}
