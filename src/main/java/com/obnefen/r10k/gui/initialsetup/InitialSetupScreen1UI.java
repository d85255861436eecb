/*
 * Shows the first initial-setup page, where the user picks meter or feet units, and stores the
 * choice in the setup delegate for this GuiContext. showAsRootWidget inflates the layout and
 * builds one radio row per Units constant through inflateCategory, which fills checkViews. It then
 * preselects the controller's current unit policy, or index 0, and opens an intro dialog whose
 * skip and cross buttons end the setup. selectOption is where the radios, the illustration and the
 * delegate's uri-key map are kept in step, and sendUnitValues later reads that map to write the
 * chosen option to the controller. image is assigned in showAsRootWidget, so selectOption must not
 * run before it.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InitialSetupScreen1UI extends GuiWidget {
    private String name;

    /**
     * The constant order sets each row's index: meter_si is 0 and feet_us is 1, matching
     * METER_INDEX and FEET_INDEX. Each name, prefixed with "ov.", is also the string key for that
     * row's label.
     */
    enum Units {
        meter_si,
        feet_us
    }

    /**
     * Maps a row index to its radio button. selectOption walks the keys 0 to size-1, so the keys
     * must stay contiguous from 0.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    public static final int METER_INDEX = 0;
    public static final int FEET_INDEX = 1;

    private ImageView image;
    private NextDisability INextDisable;
    private InitialSetupGuiContextDelegate gcd;

    public InitialSetupScreen1UI(GuiContext gc, String name, int id, NextDisability l) {
        super(gc, name, id);
        this.INextDisable = l;
        this.name = name;

        // The wrapper and sendUnitValues read the unit choice back from the delegate fetched for
        // the same context, so the choice does not depend on this widget instance.
        gcd = InitialSetupGuiContextDelegate.getCurrentDelegate(gc);
    }

    @Override
    public void showAsRootWidget(ViewGroup mIoRootView) {
        super.showAsRootWidget(mIoRootView);
        Context mCtx = mIoRootView.getContext();

        ViewGroup mIoScrollView = super.makeScrollView(mIoRootView);

        // Next starts disabled and is enabled again by selectOption. Because a selection is always
        // made below, Next ends up enabled before this method returns.
        INextDisable.setNextDisability(false);
        ViewGroup layout = inflateViewGroup(R.layout.initialsetup_widget, mIoScrollView);
        image = layout.findViewById(R.id.r10k_image_1);

        for (int i = 0; i < InitialSetupScreen1UI.Units.values().length; i++) {
            inflateCategory(mIoScrollView, mCtx, InitialSetupScreen1UI.Units.values()[i].name(), i);
        }

        // Yields the controller's scaled unit value cast to int, or -1 when there is no unit
        // measure. The -1 case falls back to meter at index 0.
        int selectedItemPosition = getSlectedItemPosition();

        if (selectedItemPosition != -1) {
            selectOption(selectedItemPosition, checkViews.get(selectedItemPosition));
        } else {
            selectOption(0, checkViews.get(0));
        }
        // The dialog opens over the already selected page. Begin only hides it, while skip and the
        // cross both call widgetFinished and then afterInitialSetup to leave the flow.
        initialSetUpLoad();
        TrackerUtils.getTrackerInstance().trackPage("InitialPopupFlowBegin");
        TrackerUtils.getTrackerInstance().trackPage("initialSelectUnitShown");
    }

    private void initialSetUpLoad() {
        TrackerUtils.getTrackerInstance().trackPage("initialSetupDialogShown");
        final R10kDialog dialog = gc.createDialog();

        dialog.setTitle(R.string.wn_Initial_setup);
        dialog.setText(R.string.lclcld_initial_desc);
        dialog.setNoButtonText(R.string.caps_login_skip);         // skip
        dialog.setYesButtonText(R.string.lclcd_initial_begin); // begin
        dialog.showImage();
        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();

        dialog.setYesListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventWithParam("beginClicked", "initialSetupAlertNavigate");
            dialog.hide();
        });
        dialog.setNoListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventWithParam("skipClicked", "initialSetupAlertClose");
            gc.widgetFinished();
            gc.afterInitialSetup();
            dialog.hide();
        });
        dialog.setCloseListener(() -> {
            TrackerUtils.getTrackerInstance().trackEventWithParam("crossClicked", "initialSetupAlertClose");
            gc.widgetFinished();
            gc.afterInitialSetup();
            dialog.hide();
        });

        dialog.show();
    }

    public void inflateCategory(ViewGroup root, final Context mCtx, final String iterationName, final int position) {

        // Each call adds one row to the scroll view. The position given here becomes both the
        // checkViews key and the index passed to selectOption.
        final ViewGroup mTextViewPanel = inflateViewGroup(R.layout.cio_widget, root);
        TextView textView = mTextViewPanel.findViewById(R.id.measure_title);
        final RadioButton radioButton = mTextViewPanel.findViewById(R.id.measure_radio);

        textView.setText(mapStringKeyToString(mCtx, "ov." + iterationName));
        checkViews.put(position, radioButton);

        // Tapping the row or tapping its radio both go through selectOption, so either tap gives
        // the same single-choice result.
        mTextViewPanel.setOnClickListener(v -> {
            selectOption(position, radioButton);
        });

        radioButton.setOnClickListener(v -> {
            selectOption(position, radioButton);
        });
    }


    /**
     * Unchecks every radio, swaps the illustration for the chosen unit, enables Next, checks rb
     * and stores the mapped index as a float under the unit policy uri. For example, index 1 shows
     * the feet image and stores 1.0f. An index other than 0 or 1 leaves the image unchanged and
     * stores -1.0f.
     */
    public void selectOption(int index, RadioButton rb) {
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }

        switch (index) {
            case METER_INDEX:
                image.setImageResource(R.drawable.lclcd_unit_flow_meter);
                break;
            case FEET_INDEX:
                image.setImageResource(R.drawable.lclcd_unit_flow_feet);
                break;
        }

        INextDisable.setNextDisability(true);
        rb.setChecked(true);
        checkViews.put(index, rb);
        gcd.getUriKeyValue().put(LdmUris.LCLCD_UNIT_POLICY.getUri(), (float) getSlectedPositionItem(index));
    }

    /**
     * Records the measure's current option in the delegate, then rounds the stored float to an
     * index into the measure's available options and writes that option's value to the controller.
     * For example, 1.0f picks the second option. Nothing happens when the controller has no unit
     * measure.
     */
    public void sendUnitValues() {
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_UNIT_POLICY);

        if (measure != null) {
            List<LdmOptionValue> optionValuesList = measure.getAvailableOptions();
            gcd.setUnitOption(measure.getLdmOptionValue());

            LdmOptionValue optionValue = optionValuesList.get(Math.round(gcd.getUriKeyValue().get(LdmUris.LCLCD_UNIT_POLICY.getUri())));
            setClass10Value(LdmUris.LCLCD_UNIT_POLICY, optionValue.getValue(), false, null);
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * As a side effect, this also records the measure's current option value in the delegate.
     */
    public int getSlectedItemPosition() {
        LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_UNIT_POLICY);

        if (measure != null) {
            gcd.setUnitOption(measure.getLdmOptionValue());
            return (int) measure.getScaledValue();
        } else {
            return -1;
        }
    }

    /**
     * Turns a UI index into the value stored in the delegate. It maps 0 to 0 and 1 to 1, and any
     * other index to -1.
     */
    public int getSlectedPositionItem(int selectedItemPosition) {
        int slectedItemPosition = -1;
        switch (selectedItemPosition) {
            case METER_INDEX:
                slectedItemPosition = 0;
                break;
            case FEET_INDEX:
                slectedItemPosition = 1;
                break;
        }
        return slectedItemPosition;
    }
}
