/*
 * Lets the user pick one of two options, shown as radio rows in a scroll view below an HTML
 * message. The chosen index is stored in the Utils singleton's selection item, which starts at 1
 * to match the row checked at first. On show and after each pick, the NextDisability passed in
 * receives setNextDisability(true). firstTimeSetupDialog is a separate public entry that shows a
 * dialog which cannot be cancelled; it leads to Ethernet pairing, to monitoring setup, or just
 * closes.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.freemonitoring.EthernetPairing;
import com.obnefen.r10k.gui.freemonitoring.MonitoringCompleteSetup;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class UpgradeMixitConnect extends GuiWidget {


    private Context context;
    private ArrayList<String> mList;
    /**
     * Keyed by option index 0 and 1, in the same order as mList. selectOption relies on these keys
     * being contiguous from 0.
     */
    private Map<Integer, RadioButton> checkViews = new HashMap<>();
    private TextView textMsg;

    private int id;
    private NextDisability disability;

    public UpgradeMixitConnect(GuiContext gc, String name, int id, NextDisability disability) {
        super(gc, name, id);
        this.id = id;
        this.disability = disability;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public boolean isDynamicName() {return true;}


    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup root = super.makeScrollView(rootLayout);

        disability.setNextDisability(true);

        // context must be set before addValues, which reads its option strings through it.
        context = root.getContext();

        TrackerUtils.getTrackerInstance().trackPage("connetUpgradeShown");
        inflateViewGroup(R.layout.connect_upgrade_mixit, root);
        textMsg = root.findViewById(R.id.textMsg);
        String str = root.getResources().getString(R.string.reconfig_connect_upgrade_desc);
        setHTML(textMsg,str);

        // The stored default of 1 matches the row checked at setup, the second option.
        Utils.getInstance().setSelectionItem(1);
        addValues();

        // For each group
        for (int groupNr = 0; groupNr < mList.size(); groupNr++) {
            String group = mList.get(groupNr);

            // Create check group
            ViewGroup measure_cio = inflateViewGroup(R.layout.cio_widget, root);
            TextView txtEnergy = measure_cio.findViewById(R.id.measure_title);
            RadioButton checkbox = measure_cio.findViewById(R.id.measure_radio);

            // Set text
            txtEnergy.setText(mapOptionValueToString(measure_cio.getContext(), group));

            // Listen for clicks
            final int index = groupNr;
            txtEnergy.setOnClickListener(v -> selectOption(index, checkbox));
            checkbox.setOnClickListener(v -> selectOption(index, checkbox));

            // Set checkbutton
            checkbox.setChecked(group != null && groupNr == 1);
            checkViews.put(groupNr, checkbox);
        }
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.mixit_connect_upgrade);
    }

    private void addValues() {
        mList = new ArrayList<>();
        mList.add(context.getString(R.string.building_connect_pro));
        mList.add(context.getString(R.string.reconfig_fieldbus_option));

    }

    /**
     * The index is stored first, then every row is unchecked and the clicked one is checked. For
     * example, clicking row 0 stores 0, unchecks rows 0 and 1, then checks row 0. The put stores
     * the same button again under the same key.
     */
    public void selectOption(int itemNumber, RadioButton checkbox) {
        Utils.getInstance().setSelectionItem(itemNumber);
        // Deselect all
        for (int i = 0; i < checkViews.size(); i++) {
            checkViews.get(i).setChecked(false);
        }

        // Set new value
        checkbox.setChecked(true);
        checkViews.put(itemNumber, checkbox);
        disability.setNextDisability(true);
    }

    public void firstTimeSetupDialog(final Context context) {
        TrackerUtils.getTrackerInstance().trackPage("firstTimeSetupAlertShown");

        final Dialog dialog = new Dialog(context);
        //setting custom layout to dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With cancelable false, back and outside touches do nothing, so only the two buttons or
        // the cross close the dialog.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.alert_buildconnect_upgrade);
        //adjusting width of diallog
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Button startSetup = dialog.findViewById(R.id.btn_start_setup);
        Button skipSetup = dialog.findViewById(R.id.btn_skip_setup);
        ImageView imgClose = dialog.findViewById(R.id.img_popup_close);


        startSetup.setBackgroundColor(ContextCompat.getColor(context, R.color.mixit_btn_color));
        skipSetup.setBackgroundColor(ContextCompat.getColor(context, R.color.mixit_btn_color));

        // The dialog is dismissed before entering the pairing widget, which gets this widget's id
        // and the upgrade title string.
        startSetup.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("noStartTheSetupClicked");
            dialog.dismiss();
            gc.enterGuiWidget(new EthernetPairing(gc, context.getString(R.string.wn_Connect_upgrade), id));
        });


        // The skip button dismisses the dialog and enters MonitoringCompleteSetup with the same
        // title and id.
        skipSetup.setOnClickListener(v -> {
            TrackerUtils.getTrackerInstance().trackEvent("yesSkipTheSetupClicked");
            dialog.dismiss();
            gc.enterGuiWidget(new MonitoringCompleteSetup(gc, context.getString(R.string.wn_Connect_upgrade), id));
        });

        // The cross only dismisses the dialog; it enters no widget and tracks no event.
        imgClose.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

}
