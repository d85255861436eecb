/*
 * Shows the code-entry page for one premium package and, when the user submits a non-empty code,
 * opens ActivateLicenseWidget with that code. The page type picks the package name and icon, and
 * mId supplies the widget ID for each screen opened from here. An empty entry instead shows a
 * modal info dialog built on the shared cancel-dialog layout.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class LicenseActivateWidget extends GuiWidget {
    /**
     * Selects the package: values 1 to 3 are handled, and any other value leaves the layout's
     * default name and image.
     */
    private int mPageType;
    private int mId = 0;
    private Context mContext;

    public LicenseActivateWidget(GuiContext gc, String name, int id, int pageType){
        super(gc, name, id);
        this.mPageType = pageType;
        // Kept separately so it can be post-incremented for each widget pushed from this page.
        this.mId = id;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        this.mContext = rootLayout.getContext();
        ViewGroup layout = inflateViewGroup(R.layout.license_activate_layout, rootLayout);
        ImageView package_image = layout.findViewById(R.id.package_image);
        TextView package_name = layout.findViewById(R.id.package_name);
        TextView contact_txt = layout.findViewById(R.id.contact_txt);
        FrameLayout progress_layout = layout.findViewById(R.id.connection_progress_container);
        EditText package_code = layout.findViewById(R.id.package_code);
        LinearLayout proceed_layout = layout.findViewById(R.id.proceed_layout);
        // Forces the entry controls visible and the progress container hidden each time the page
        // is shown.
        proceed_layout.setVisibility(View.VISIBLE);
        contact_txt.setVisibility(View.VISIBLE);
        package_code.setVisibility(View.VISIBLE);
        progress_layout.setVisibility(View.GONE);

        switch (mPageType){
            case 1:
                package_name.setText(R.string.Premium_package_name_1);
                package_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_mixit_premium_stand_alone));
                break;

            case 2:
                package_name.setText(R.string.Premium_package_name_2);
                package_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_building_automation_integration));
                break;

            case 3:
                package_name.setText(R.string.Premium_package_name_3);
                package_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.mix_premium_icon));
                break;
        }

        proceed_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the empty string is refused; a code of only spaces still passes and is sent
                // as typed.
                if (!package_code.getText().toString().equalsIgnoreCase("")) {
                    String userCode = package_code.getText().toString();
                    // mId++ passes the current ID and then increments it, so a second submission
                    // uses the next ID; the field is cleared after navigating.
                    gc.enterGuiWidget(new ActivateLicenseWidget(gc, name, mId++, mPageType, userCode));
                    package_code.setText("");
                } else {
                    showStatusDialog(mContext.getResources().getString(R.string.premium_package_alert_enter_code));
                }
            }
        });
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "premium_package_button_active");
    }

    /**
     * Reuses the yes/no layout as a single-button info dialog: the yes button and dismiss icon are
     * hidden and the no button becomes OK. Because the dialog is not cancelable, that button is
     * the only way to close it.
     */
    private void showStatusDialog(String message){
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_cancel);
        TextView text = (TextView) dialog.findViewById(R.id.r10k_dialog_create_pincode);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.tv_dialog_title);
        Button btnNo = (Button) dialog.findViewById(R.id.motor_dialog_no);
        Button btnYes = (Button) dialog.findViewById(R.id.motor_dialog_yes);
        ImageView imageDismissDialog = dialog.findViewById(R.id.r10k_dialog_dismiss);
        LinearLayout actionLayout = dialog.findViewById(R.id.action_layout);
        // A weight sum of 0 makes the layout compute the sum from its children's weights.
        actionLayout.setWeightSum(0);
        dialog_title.setText(mContext.getResources().getString(R.string.general_info));
        imageDismissDialog.setVisibility(View.GONE);
        text.setText(message);
        btnNo.setText(mContext.getResources().getString(R.string.general_ok));
        btnYes.setVisibility(View.GONE);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
