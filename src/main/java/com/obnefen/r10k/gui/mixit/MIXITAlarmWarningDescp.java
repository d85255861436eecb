/*
 * Shows the details of one alarm or warning described by a string map with status, type, code and
 * optional subCode entries. showAsRootWidget inflates the layout into a new FrameLayout and caches
 * the text views and context. setAlarmWarning_Description then builds a string resource name from
 * the map and looks up the description, remedy and behaviour texts by that name. The remedy and
 * behaviour sections are hidden when no matching resource exists, and the OK button closes the
 * widget.
 */
package com.obnefen.r10k.gui.mixit;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.AlarmLCLCDLogEntryWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.HashMap;

public class MIXITAlarmWarningDescp extends GuiWidget {

    private HashMap<String,String> descData;

    private Context mContext;
    private final AlarmLCLCDLogEntryWidget.Type type;
    private TextView type_header, type_desc, remedy_header, remedy_desc, behaviour_header, behaviour_desc;
    private Button okBtn;

    public MIXITAlarmWarningDescp(GuiContext gc, String widgetName, int symbolImageResource,HashMap descHashmap) {
        super(gc, widgetName, symbolImageResource);
        descData = descHashmap;

        // Use the lowercased version for lenient matching with regards to
        // the different names for warnings and alarms.
        if (widgetName.toLowerCase().contains("alarm")) {
            type = AlarmLCLCDLogEntryWidget.Type.ALARM_CODE;
        } else {
            type = AlarmLCLCDLogEntryWidget.Type.WARNING_CODE;
        }

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        FrameLayout container = new FrameLayout(rootLayout.getContext());

        inflateViewGroup(R.layout.mixit_alarmwarning_details, container);

        rootLayout.addView(container);
        // mContext must be set before setAlarmWarning_Description runs, because every lookup by
        // resource name goes through it.
        mContext = rootLayout.getContext();
        okBtn = (Button) container.findViewById(R.id.alarmwarning_desc_ok);
        type_header = (TextView) container.findViewById(R.id.alarm_warning_type_header);
        type_desc = (TextView) container.findViewById(R.id.alarm_warning_type_desc);
        remedy_header = (TextView) container.findViewById(R.id.remedy_header);
        remedy_desc = (TextView) container.findViewById(R.id.remedy_desc);
        behaviour_header = (TextView) container.findViewById(R.id.behaviour_header);
        behaviour_desc = (TextView) container.findViewById(R.id.behaviour_desc);


        setAlarmWarning_Description();

        // Setup OK button.
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                gc.finishWidget();

            }
        });




    }


    private void setAlarmWarning_Description(){
        String heStatus = descData.get("status")+" ~~~~~ "+descData.get("type")+" ~~~~~ "+descData.get("code")+" ~~~~~ "+descData.get("subCode");

        // A missing subCode counts as "0", which adds no subCode suffix to the resource name.
        String subCode = "0";
        if(descData.get("subCode")!=null)
            subCode = descData.get("subCode");

        String temp="mixit_";
        // The comparison is case-sensitive, so only the exact type "Alarm" selects the alarm
        // prefix; any other value counts as a warning and sets the warning header. The alarm
        // branch leaves the header text as the layout defines it.
        if(!descData.get("type").equals("Alarm")){
            temp+="warning_";
            type_header.setText(R.string.ov_Warning);
        }else{
            temp+="alarm_";
        }


        // Name example: type "Alarm", code "12", subCode "3" gives "mixit_alarm_12_3"; with
        // subCode "0" or absent it gives "mixit_alarm_12". Appending "_remedy" or "_behaviour" to
        // this base names the other two texts.
        if(subCode!=null && !subCode.equals("0"))
            temp+=descData.get("code")+"_"+subCode;
        else
            temp+=descData.get("code");


        // When no resource exists under that name, the raw status text is shown instead.
        if(getStringResourceByName(temp)>0)
            type_desc.setText(getStringResourceByName(temp));
        else
            type_desc.setText(descData.get("status"));

        if(getStringResourceByName(temp+"_remedy")==0){
            remedy_header.setVisibility(View.GONE);
            remedy_desc.setVisibility(View.GONE);
        }else {
            remedy_header.setVisibility(View.VISIBLE);
            remedy_desc.setText(getStringResourceByName(temp+"_remedy"));
        }


        if(getStringResourceByName(temp+"_behaviour")==0){
            behaviour_header.setVisibility(View.GONE);
            behaviour_desc.setVisibility(View.GONE);
        }else {
            behaviour_header.setVisibility(View.VISIBLE);
            behaviour_desc.setText(getStringResourceByName(temp+"_behaviour"));
        }
    }

    /**
     * Resolves a string resource id by name within this app's package. Android returns 0 when no
     * such resource exists, which callers use to test whether it is present.
     */
    private int getStringResourceByName(String aString)
    {
        return mContext.getResources().getIdentifier(aString,
                "string", mContext.getPackageName());
    }
}
