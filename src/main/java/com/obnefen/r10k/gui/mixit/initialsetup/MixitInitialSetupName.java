/*
 * Lets the user name the MIXIT system during initial setup. showAsRootWidget reads the current
 * name from PRODUCT_NAME2, falling back to PRODUCT_NAME when that is empty, and puts it in an edit
 * field. Every edit is copied into the MixitGuiContextDelegate's product name and into mixitName,
 * which getMixitName returns. addUrisForRootWidget registers both name values so that the lookup
 * finds them.
 */
package com.obnefen.r10k.gui.mixit.initialsetup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.SimpleTextWatcher;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kButton;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

public class MixitInitialSetupName extends GuiWidget {

    private EditText edtPumpName;
    /**
     * Last text seen in the field; null until showAsRootWidget has run.
     */
    private String mixitName;
    

    /**
     * Found in the constructor. It stays null if gc has no MixitGuiContextDelegate, and the name
     * handlers then fail.
     */
    private MixitGuiContextDelegate gcd;

    public MixitInitialSetupName(GuiContext gc, String name, int id) {
        super(gc, name, id);
        for (GuiContextDelegate p : gc.getListDelegate()) {
            if (p instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) p;
                break;
            }
        }
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);

        ((Activity) rootLayout.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        LdmUri UriProductName = LdmUris.PRODUCT_NAME2;
        LdmMeasure productNameMeasure = gc.getCurrentMeasurements().getMeasure(UriProductName);
        String productName = productNameMeasure.getDisplayMeasurement().displayValue();
        
        // PRODUCT_NAME is read only when PRODUCT_NAME2 displays as empty. The URI actually used is
        // passed on to inflateName with the name.
        if (productName.length() == 0) {
        	UriProductName = LdmUris.PRODUCT_NAME;
        	productNameMeasure = gc.getCurrentMeasurements().getMeasure(UriProductName);
        	productName = productNameMeasure.getDisplayMeasurement().displayValue();
        }

        inflateName(rootLayout, productName, UriProductName);
        TrackerUtils.getTrackerInstance().trackPage("giveYourMIXITSystemANameShown");
    }

    private void inflateName(ViewGroup rootLayout, String productname, final LdmUri uri) {
        ViewGroup name = super.inflateViewGroup(R.layout.r10k_text_mixit_name, rootLayout);
        edtPumpName = (EditText) name.findViewById(R.id.name_system_edit_text);
        edtPumpName.setText(productname);

        TextView header = (TextView) name.findViewById(R.id.header_title);
        header.setVisibility(View.VISIBLE);
        header.setText(name.getResources().getString(R.string.mixit_system_name));

        R10kButton save = (R10kButton) name.findViewById(R.id.save);
        // The layout's own save button is hidden; the name is carried by the delegate instead.
        save.setVisibility(View.GONE);
        
        // Copies each change to the delegate and to mixitName, so the latest text is kept without
        // any save action.
        edtPumpName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                gcd.setProductName(edtPumpName.getText().toString());
                mixitName = edtPumpName.getText().toString(); 
            }
        });

        // Seeds the delegate and mixitName with the loaded name so they hold it even if the user
        // never edits.
        gcd.setProductName(productname);
        edtPumpName.setText(productname);
        mixitName = productname;
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup registry) {
        super.addUrisForRootWidget(registry);
        registry.addChild(LdmUris.PRODUCT_NAME);
        registry.addChild(LdmUris.PRODUCT_NAME2);
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.wn_commissioning);
    }

	public String getMixitName() {
		return mixitName;
	}
	

	   
}
