/*
 * Edits one of four Mixit bus address settings, chosen by the page type given to the constructor:
 * unit address, fieldbus address, BACnet device instance number, or BACnet fieldbus address
 * together with max masters. showAsRootWidget reads the current values, shows only the section for
 * that page, fills its fields, and attaches the shared numeric keyboard when a field is tapped.
 * handleOkClicked parses and clamps the field text into the requestSet field, and the OK row then
 * sends that set. The keyboard's own OK only rebuilds the set and clamps the fields, so nothing is
 * sent until the OK row is tapped.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

public class MixitBusAddressWidget extends GuiWidget {
    /**
     * Input fields looked up in showAsRootWidget; handleOkClicked reads them, so it must not run
     * before the widget has been shown as root.
     */
    private R10kEditText busaddr1_txt, fbusaddr, deviceobj, maxmasters;
    protected KeyboardNumericView keyboardNumericView;
    /**
     * Replaced by a new set on every call to handleOkClicked; the OK row sends whatever set that
     * call left here.
     */
    private LdmRequestSet requestSet;
    private Context mContext;
    // PageType 1: unit address,
    // 2: fieldbus address (1-247),
    // 3: BACnet device instance number,
    // 4: BACnet fieldbus address and max masters
    private int mPagetype = 0;

    public MixitBusAddressWidget(GuiContext gc, String name, int id, int pageType) {
        super(gc, name, id);
        mPagetype = pageType;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup contentViewGroup) {
        super.showAsRootWidget(contentViewGroup);
        mContext = contentViewGroup.getContext();
        final ViewGroup child = inflateViewGroup(R.layout.deviceid_layout, contentViewGroup);

        TextView topHint = (TextView) child.findViewById(R.id.top_hint);
        TextView deviceobjHint = (TextView) child.findViewById(R.id.deviceobj_hint);
        busaddr1_txt = (R10kEditText) child.findViewById(R.id.busaddr1_txt);
        fbusaddr = (R10kEditText) child.findViewById(R.id.fbusaddr);
        deviceobj = (R10kEditText) child.findViewById(R.id.deviceobj);
        maxmasters = (R10kEditText) child.findViewById(R.id.maxmasters);

        LinearLayout busaddr1 = (LinearLayout) child.findViewById(R.id.busaddr1);
        LinearLayout busaddr2 = (LinearLayout) child.findViewById(R.id.busaddr2);
        LinearLayout busaddr3 = (LinearLayout) child.findViewById(R.id.busaddr3);
        LinearLayout max_master_view = (LinearLayout) child.findViewById(R.id.max_master_view);
        LinearLayout final_ok = (LinearLayout) child.findViewById(R.id.final_ok);

        // The keyboard's OK only builds the set and clamps the shown text; an exception from
        // non-digit input is swallowed here.
        keyboardNumericView = createKeyboardView(mContext);
        keyboardNumericView.setOnOkay(() -> {
            try {
                handleOkClicked();
            } catch (Exception e) {
            }
        });

        // Builds the set and sends it even if parsing threw. In that case the set holds only the
        // entries added before the failure: on page 4, for example, the fieldbus address but not
        // max masters.
        final_ok.setOnClickListener(v -> {
            try {
                handleOkClicked();
            } catch (Exception e) { }
            sendValuesToPump(requestSet);
        });

        // Each page uses only its own measures, but all four are looked up; addUrisForRootWidget
        // adds the same four URIs to the values fetched for this widget.
        LdmValues values = gc.getCurrentMeasurements();
        LdmMeasure fieldbusAddr_Measure = values.getMeasure(LdmUris.MIXIT_SETPOINT_FIELDBUSADDR);
        LdmMeasure unitAddressMeasure = values.getMeasure(LdmUris.UNITADDRESS);
        LdmMeasure maxmasterMeasure = values.getMeasure(LdmUris.MIXIT_SETPOINT_BACNET_MAXMASTER);
        LdmMeasure doiMeasure = values.getMeasure(LdmUris.MIXIT_SETPOINT_BACNET_DOI);

        switch (mPagetype) {
            case 1:// unit in network address
                topHint.setText(mContext.getResources().getString(R.string.title_textField) + " 1-199");
                busaddr1.setVisibility(View.VISIBLE);
                busaddr3.setVisibility(View.GONE);
                busaddr2.setVisibility(View.GONE);
                // Only the shown text is clamped here, not the device value: a stored 250 shows as
                // 199 and a stored 0 shows as 1, and 199 is what gets sent if OK is tapped without
                // editing.
                if (unitAddressMeasure.getScaledValue() > 199) {
                    busaddr1_txt.setText("199");
                } else if (unitAddressMeasure.getScaledValue() < 1) {
                    busaddr1_txt.setText("1");
                } else {
                    busaddr1_txt.setText(unitAddressMeasure.getStringValue());
                }
                busaddr1_txt.setOnClickListener(v -> {
                    enableKeyBoard(busaddr1_txt.getTextView());
                });
                break;
            // Case 2 has no statements and falls through into case 4. Both share the fieldbus row
            // and then branch on mPagetype for the hint range and the max masters row.
            case 2:// fieldbus address

            case 4:// BACnet BusAddress
                busaddr2.setVisibility(View.VISIBLE);
                busaddr3.setVisibility(View.GONE);
                busaddr1.setVisibility(View.GONE);
                if (mPagetype == 2) {
                    max_master_view.setVisibility(View.GONE);
                    topHint.setText(mContext.getResources().getString(R.string.title_textField) + " 1-247");
                } else {
                    topHint.setText(mContext.getResources().getString(R.string.title_textField) + " 1-127");
                    max_master_view.setVisibility(View.VISIBLE);
                    // Page 4 fills both fields with the stored values unclamped; the 127 limit is
                    // applied only when OK parses them.
                    maxmasters.setText(maxmasterMeasure.getStringValue());
                    maxmasters.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            enableKeyBoard(maxmasters.getTextView());
                        }
                    });
                }
                fbusaddr.setText(fieldbusAddr_Measure.getStringValue());
                fbusaddr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        enableKeyBoard(fbusaddr.getTextView());
                    }
                });
                break;
            case 3:
                // The device instance page hides the top hint and shows the range in its own hint
                // text instead.
                topHint.setVisibility(View.GONE);
                busaddr2.setVisibility(View.GONE);
                busaddr1.setVisibility(View.GONE);
                busaddr3.setVisibility(View.VISIBLE);
                deviceobjHint.setText(mContext.getResources().getString(R.string.wn_Define_instance_number_range));
                deviceobj.setText(doiMeasure.getStringValue());
                deviceobj.setOnClickListener(view -> {
                    enableKeyBoard(deviceobj.getTextView());
                });
                break;
        }
    }

    /**
     * Builds a fresh request set from the field for the current page. An empty field adds no entry
     * for its URI. Unit and page 2 fieldbus addresses are also raised to 1, and a clamped value is also written back into
     * the field so the shown text matches what is sent. Long.parseLong throws on non-digit text,
     * which both callers catch.
     */
    private void handleOkClicked() {
        // The keyboard is detached first, so it closes even when parsing below throws.
        gc.getKeyboardManager().detach();
        requestSet = new LdmRequestSet();
        switch (mPagetype) {
            case 1:
                String text1 = busaddr1_txt.getTextView().getText().toString();
                if (!TextUtils.isEmpty(text1)) {
                    long num1 = 0;
                    // For example, "0300" parses to 300 and is clamped to 199 both in the field
                    // and in the set.
                    num1 = Long.parseLong(text1);
                    if (num1 > 199) {
                        busaddr1_txt.setText("199");
                        num1 = 199;
                    } else if (num1 < 1) {
                        busaddr1_txt.setText("1");
                        num1 = 1;
                    }
                    requestSet.setScaled(LdmUris.UNITADDRESS, num1);
                }
                break;
            case 2:
                String text2 = fbusaddr.getTextView().getText().toString();
                if (!TextUtils.isEmpty(text2)) {
                    long num2 = 0;
                    num2 = Long.parseLong(text2);
                    if (num2 > 247) {
                        fbusaddr.setText("247");
                        num2 = 247;
                    } else if (num2 < 1) {
                        fbusaddr.setText("1");
                        num2 = 1;
                    }
                    requestSet.setScaled(LdmUris.MIXIT_SETPOINT_FIELDBUSADDR, num2);
                }
                break;
            case 3:
                String text3 = deviceobj.getTextView().getText().toString();
                if (!TextUtils.isEmpty(text3)) {
                    long num3 = 0;
                    num3 = Long.parseLong(text3);
                    // Only an upper limit applies here: "5000000" is written back as 4194302,
                    // while 0 is sent as 0.
                    if (num3 > 4194302) {
                        deviceobj.setText("4194302");
                        num3 = 4194302;
                    }
                    requestSet.setScaled(LdmUris.MIXIT_SETPOINT_BACNET_DOI, num3);
                }
                break;
            case 4:
                // Page 4 writes the fieldbus URI like page 2 but with an upper limit of 127 and no
                // lower clamp, and it adds max masters to the same set.
                String text4 = fbusaddr.getTextView().getText().toString();
                if (!TextUtils.isEmpty(text4)) {
                    long num4 = 0;
                    num4 = Long.parseLong(text4);
                    if (num4 > 127) {
                        num4 = 127;
                        fbusaddr.setText("127");
                    }
                    requestSet.setScaled(LdmUris.MIXIT_SETPOINT_FIELDBUSADDR, num4);
                }
                // Max masters is parsed independently, so an empty fieldbus field still lets a max
                // masters entry through, and vice versa.
                String text5 = maxmasters.getTextView().getText().toString();
                if (!TextUtils.isEmpty(text5)) {
                    long num5 = 0;
                    num5 = Long.parseLong(text5);
                    if (num5 > 127) {
                        num5 = 127;
                        maxmasters.setText("127");
                    }
                    requestSet.setScaled(LdmUris.MIXIT_SETPOINT_BACNET_MAXMASTER, num5);
                }
                break;
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valuesToFetch) {
        // All four URIs are added whatever the page type, matching the four measures looked up in
        // showAsRootWidget.
        super.addUrisForRootWidget(valuesToFetch);
        valuesToFetch.addChild(LdmUris.MIXIT_SETPOINT_BACNET_MAXMASTER);
        valuesToFetch.addChild(LdmUris.MIXIT_SETPOINT_FIELDBUSADDR);
        valuesToFetch.addChild(LdmUris.MIXIT_SETPOINT_BACNET_DOI);
        valuesToFetch.addChild(LdmUris.UNITADDRESS);
    }

    private void sendValuesToPump(LdmRequestSet requestSet) {
        // The set is marked to go out without a piggy-backed poll and is then handed to
        // sendRequestSetThenFinish.
        requestSet.setNoPiggyBackPoll(true);
        gc.sendRequestSetThenFinish(requestSet);
    }

    private void enableKeyBoard(TextView mEditText) {
        // Tapping a field attaches the numeric keyboard to that field's text view only when
        // keyboards are enabled; otherwise any attached keyboard is detached.
        if (isKeyboardEnabled()) {
            gc.getKeyboardManager().attachToTextView(mEditText);
        } else {
            gc.getKeyboardManager().detach();
        }
    }

    protected KeyboardNumericView createKeyboardView(Context context) {
        // The numeric type is made active before the manager's current keyboard is fetched, and
        // the returned instance comes from the shared keyboard manager.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        return gc.getKeyboardManager().getKeyboard();
    }

    @Override
    public boolean onBackPressed() {
        // A back press while the keyboard is attached only detaches it and is consumed; otherwise
        // the keyboard manager decides.
        if (gc.getKeyboardManager().isAttached()) {
            gc.getKeyboardManager().detach();
            return true;
        } else {
            return gc.getKeyboardManager().onBackPressed();
        }
    }

    @Override
    public boolean isKeyboardEnabled() {
        return super.isKeyboardEnabled();
    }

    @Override
    public void showInListView(ViewGroup contentViewGroup) {
        mContext = contentViewGroup.getContext();
        // In list form the widget is a single title row; tapping it enters this widget through the
        // context.
        helpListLayout = inflateViewGroup(R.layout.measurewidget, contentViewGroup);
        setFormattedText((TextView) helpListLayout.findViewById(R.id.measure_title), getTopTitle(mContext));
        helpListLayout.setOnClickListener(v -> {
            gc.enterGuiWidget(this);
        });
    }

    @Override
    public String getTopTitle(Context context) {
        // Pages 2 and 4 share the fieldbus title; page types outside 1 to 4 fall back to the
        // superclass title.
        if (mPagetype == 1) {
            return mapStringKeyToString(context, "wn.device_id");
        } else if (mPagetype == 2 || mPagetype == 4) {
            return mapStringKeyToString(context, "wn.fieldbus_address");
        } else if (mPagetype == 3) {
            return mapStringKeyToString(context, "wn.Device_instance_number");
        }
        return super.getTopTitle(context);
    }
}
