/*
 * Builds the closing summary of the setup from the answers stored in SystemSetupWidget.setup_det.
 * It shows one key/value row each for product name, date and time, hydraulic configuration and
 * application type. When the application type is not 0, it adds a protection row and a subtitle
 * row. Entries are read directly with no checks, so earlier steps must have stored every key used
 * here.
 */
package com.obnefen.r10k.gui.assist.mixitsystemsetup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SystemSummaryUI extends GuiWidget {
    public SystemSummaryUI(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        Context ctx = rootLayout.getContext();
        final ViewGroup root = (ViewGroup) inflateViewGroup(R.layout.system_summary, rootLayout);
        LinearLayout layout = root.findViewById(R.id.detail_summary);
        LayoutInflater li = LayoutInflater.from(ctx);

        // Each row is inflated without a parent and attached to the detail layout only at the end,
        // in a fixed order.
        View view = li.inflate(R.layout.summary_details, null, false);
        TextView keySummv = view.findViewById(R.id.key);
        keySummv.setText(ctx.getResources().getString(R.string.assist_mixit_placeholder));
        keySummv.setTextSize(15);
        TextView valSumm = view.findViewById(R.id.value);
        valSumm.setText(SystemSetupWidget.setup_det.get(LdmUris.PRODUCT_NAME));
        valSumm.setTextSize(15);

        View date_view = li.inflate(R.layout.summary_details, null, false);
        TextView date_title = date_view.findViewById(R.id.key);
        date_title.setText(ctx.getResources().getString(R.string.wn_Date_and_time));
        date_title.setTextSize(15);
        TextView date = date_view.findViewById(R.id.value);
        // Requires the UNIX_RTC entry to hold a decimal number, as SysSetupStepDateTimeUI stores
        // it.
        long l = Long.valueOf(SystemSetupWidget.setup_det.get(LdmUris.UNIX_RTC));
        date.setText(convertUnixTimeToDate(l));
        date.setTextSize(15);

        View hydC_view = li.inflate(R.layout.summary_details, null, false);
        TextView app_tittle = hydC_view.findViewById(R.id.key);
        app_tittle.setText(ctx.getResources().getString(R.string.helptitle_hydraulic_configuration));
        app_tittle.setTextSize(15);
        TextView appt_sub_title = hydC_view.findViewById(R.id.value);
        // Stored values have the form "<number>~<string key suffix>"
        String reg_response;
        // For a stored value "2~abc", splitting on "~" gives ["2", "abc"], so the key becomes
        // "ov.abc". A value without "~" has no index 1 and throws.
        reg_response = "ov." + SystemSetupWidget.setup_det.get(LdmUris.MIXIT_HYDRAULIC_CONFIG).split("~")[1];
        appt_sub_title.setTextSize(15);
        appt_sub_title.setText(mapStringKeyToString(ctx, reg_response));

        View appView = li.inflate(R.layout.summary_details, null, false);
        TextView appS_tittle = appView.findViewById(R.id.key);
        appS_tittle.setText(ctx.getResources().getString(R.string.ov_application_type));
        appS_tittle.setTextSize(15);
        TextView app_s_title = appView.findViewById(R.id.value);
        reg_response = "ov." + SystemSetupWidget.setup_det.get(LdmUris.MIXIT_APPLICATION_TYPE).split("~")[1];
        app_s_title.setTextSize(15);
        app_s_title.setText(mapStringKeyToString(ctx, reg_response));

        // The number before "~" picks the protection row. For "0~x" no row is added, for "1~x" the
        // overheat row is used, and any other number uses the frost row.
        int appKind = Integer.parseInt(SystemSetupWidget.setup_det.get(LdmUris.MIXIT_APPLICATION_TYPE).split("~")[0]);

        View prot_view = li.inflate(R.layout.summary_details, null, false);
        // Both protection views are always inflated, but they are filled and added only when
        // appKind is not 0.
        View prot_view_sub_tittle = li.inflate(R.layout.summary_details, null, false);
        if (appKind != 0) {
            TextView frost_tittle = prot_view.findViewById(R.id.key);
            frost_tittle.setPadding(0, 0, 0, 0);
            TextView frost_sub_tittle = prot_view_sub_tittle.findViewById(R.id.key);
            frost_sub_tittle.setTextColor(ContextCompat.getColor(ctx, R.color.textLightGrey));
            frost_sub_tittle.setTextSize(12);
            ((TextView) prot_view_sub_tittle.findViewById(R.id.value)).setVisibility(View.INVISIBLE);
            ((View) prot_view.findViewById(R.id.view)).setVisibility(View.INVISIBLE);

            if (appKind == 1) {
                frost_tittle.setText(ctx.getResources().getString(R.string.helptitle_floor_overheat_protection));
                frost_sub_tittle.setText(ctx.getResources().getString(R.string.summary_overheat_subText));
            } else {
                frost_tittle.setText(ctx.getResources().getString(R.string.helptitle_frost_protection));
                frost_sub_tittle.setText(ctx.getResources().getString(R.string.summary_frost_protection_subText));
            }
            frost_tittle.setTextSize(15);

            TextView frot_title = prot_view.findViewById(R.id.value);
            // A fixed "On" text, not taken from string resources.
            frot_title.setText("On");
            frot_title.setTextSize(15);
        }

        // The order of these calls sets the order of rows on screen.
        layout.addView(view);
        layout.addView(date_view);
        layout.addView(hydC_view);
        layout.addView(appView);
        if (appKind != 0) {
            layout.addView(prot_view);
            layout.addView(prot_view_sub_tittle);
        }
    }

    /**
     * Formats in the default time zone and locale, for example 0 formats the current time, and
     * 86400000 gives "02-01-1970 00:00:00" when the zone is UTC.
     */
    private String convertUnixTimeToDate(long timestamp) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
        if (timestamp != 0) {
            cal.setTimeInMillis(timestamp);
        } else {
            cal.setTimeInMillis(System.currentTimeMillis());
        }
        return sdf.format(cal.getTime());
    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx,
                "assist.mixit.summary.title");
    }

    @Override
    public GuiWidget.App getAppKind() {
        // Unlike the other setup screens, this one reports no app kind.
        return null;
    }
}
