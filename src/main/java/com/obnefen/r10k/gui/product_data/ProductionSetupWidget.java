package com.obnefen.r10k.gui.product_data;

import android.view.ViewGroup;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

/**
 * Root of the production setup. On display it starts the details wizard when an array was given,
 * or manual product data entry otherwise.
 */
public class ProductionSetupWidget extends AbstractProductionSetup {

    private String[] productionArray;
    private final int id;

    /**
     * Show Production setup wizard.
     *
     * @param  gc GuiContext
     * @param  name  String
     * @param  id  int
     * @param  pa  String[]
     */
    public ProductionSetupWidget(GuiContext gc, String name, int id, String[] pa) {
        super(gc, name, id);
    this.id = id;
        productionArray = pa;
    }

       /**
     * Show manual product data entry.
     * @param  gc GuiContext
     * @param  name  String
     * @param  id  int
     */
    public ProductionSetupWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    this.id = id;
    }


    @Override
    public void showAsRootWidget(ViewGroup parentViewGroup) {
        super.showAsRootWidget(parentViewGroup);
        // The array is null only when the three-argument constructor was used.
        if(productionArray != null) {
        startNext(new ProductionSetupDetailsWrapper(gc, name, id, productionArray));
        } else {
            startNext(new ProductDataManualWrapper(gc, name, id));
        }



    }


    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultActionBarConfig) {

           // Cleared so this screen shows no default action bar items.
           defaultActionBarConfig.clear();

        return defaultActionBarConfig;
    }



}
