/*
 * Runs the setup-type step: it wraps a ChooseSetupType widget, decides whether the wizard may go
 * on, and on next builds the following step from the chosen mode. getNextStep first clears the
 * model from MultiPumpSetupWidget and stores the selected TP-mode option, then dispatches on the
 * enum. Backup and time alternating go to a time-selection step unless a basic or standard
 * functional module is present. Load alternating and cascading go to a search or radio/bus step,
 * and none goes to deactivation. isRequestBeforeNext asks for a request only on saver units, and
 * sendReq sends the TP mode through MultipumpHelper, re-enabling the GUI once a reply arrives.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class ChooseSetupTypeWrapper extends AssistWidgetAbstraction {

    /**
     * PAGE1 to PAGE3 are the values passed to the next steps' page numbers. ID_CONST is added to
     * this step's id to give the next step its id.
     */
    private static final int PAGE1 = 1, PAGE2 = 2, PAGE3 = 3;
	private static final int ID_CONST = 1000;
    private final ChooseSetupType chooseSetupType;
    
    /**
     * Starts empty and is replaced only by the single none list inside handlesNextButton; nothing
     * resets it afterwards.
     */
    private String[] setupModesMulti = new String[0];
	private final String[] setupModesSingle = { "tp_mode_none" };
    
    /**
     * Passed on to the radio-or-bus step; this class does not use it otherwise.
     */
    private final boolean isMgeMultistageSetup;
    
    public ChooseSetupTypeWrapper(final GuiContext gc, final String name, final int id, final boolean isMgeMultistageSetup) {
        super(gc, name, id);
        this.isMgeMultistageSetup = isMgeMultistageSetup;
        this.chooseSetupType = new ChooseSetupType(gc, name, id);
    }

    public ChooseSetupTypeWrapper(final GuiContext gc, final String name, final int id) {
    	this(gc, name, id, false);
    }
    
    @Override
    public boolean handlesNextButton() {
    	
    	// Non-saver units always pass. For savers, a missing or differently typed DCD, or a code
    	// list that cannot be parsed, returns false.
    	if(isSaver()) {
            final LdmValue dcd = gc.getCurrentMeasurements().getValue(LdmUris.DCD_URI);
            if (dcd instanceof GeniClass10ValueType190) {
            	
    			final DCDValues dcdTypes = ((GeniClass10ValueType190) dcd).getParsed(92);
    			if (dcdTypes != null) {
    				
    				final int itemsSize = dcdTypes.getSize();
    				
    				// Group members follow the same rule as the wheel. On a fresh wrapper, codes
    				// [1, 3] leave the list empty and next is refused, while codes [1, 5] allow
    				// it.
    				if(LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.IS_MULTI_PUMP_MEMBER)) {
    					
    					for (int i = 0; i < itemsSize; i++) {
    						final int nextTypeKey = dcdTypes.getDataAt(i);
    						
    						if(ChooseSetupType.getMultiPumpMode().containsKey(nextTypeKey)) {
    		            		// NONE is the mode we select
    		            		if(5 == nextTypeKey) {
    		            			this.setupModesMulti = this.setupModesSingle;
    		            		}
    		            	}
    					}
    					return this.setupModesMulti.length != 0;
    				}
    				
    				// An empty DCD list leaves no setup type to choose
    				return itemsSize != 0;
    			}
    			return false;
            }
    	}
    	return true;
    }

    /**
     * This is the same condition the widget uses to pick its BLE layout.
     */
    private boolean isSkycon() {
    	return LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE();
    }
    
    private boolean isSaver() {
    	// A missing context or measurement set counts as not a saver.
    	if (gc != null && gc.getCurrentMeasurements() != null) {
    		return LdmUtils.isSaver(gc.getCurrentMeasurements());
    	} else {
    		return false;
    	}
	}

	@Override
    public AssistWidgetAbstraction getNextStep() {
    	
        AssistWidgetAbstraction assistWidget = null;
        
        // Clearing drops whatever the model already holds before the new TP mode is stored. A null
        // model skips both steps.
        final MultiPumpSetupWidget.MultipumpSetupModel model = MultiPumpSetupWidget.getModel(gc);
        if (model != null) {
            model.clear();
            model.setSelectedTPMode(chooseSetupType.getSelectedTPMode());
        }

        // getSelected reads the wheel, so the widget must have been shown first. A mode without a
        // case leaves the result null.
        switch (chooseSetupType.getSelected()) {
        case BACKUP:
            assistWidget = caseBackupOrAlternate(false);
            break;
        case ALTERNATING_TIME:
            assistWidget = caseBackupOrAlternate(true);
            break;
	    case ALTERNATING_LOAD:
        case CASCADING:
            assistWidget = busOrRadioOrSearch();
            break;
        case NONE:
            assistWidget = deactivateWidget();
            break;
        default:
			break;
        }
        
        return assistWidget;
    }

    private AssistWidgetAbstraction caseBackupOrAlternate(final boolean mustBeAlternating) {
		
		AssistWidgetAbstraction wrapper;
		
		// Both checks read the functional-module option. Either one skips the time page and goes
		// straight to the pump search or the connection choice.
		final boolean hasBasicFM = LdmUtils.hasValue(gc.getCurrentMeasurements(), new LdmUriImpl("/mgpe/functional_module"), "fm_basic");
		final boolean hasStandardFM = LdmUtils.hasValue(gc.getCurrentMeasurements(), new LdmUriImpl("/mgpe/functional_module"), "fm_standard");
		
		if( hasBasicFM || hasStandardFM ) {
			
			wrapper = busOrRadioOrSearch();
			
		} else {
			
			if(mustBeAlternating) {
				
				wrapper = alternatingTimeWrapper();
			    
			} else {
				
				wrapper = backupTimeWidget();
			}
		}
		
		return wrapper;
    }
	
    private AssistWidgetAbstraction alternatingTimeWrapper() {
		
		final SelectAlternatingTimeWrapper selectAlternatingTimeWrapper = 
				new SelectAlternatingTimeWrapper(gc, "", id + ID_CONST);

		// Time steps get page values 1 and 3, search and connection steps 1 and 2, and
		// deactivation 1 and 1.
		selectAlternatingTimeWrapper.setPageNumber(new AssistWidgetAbstraction.PageNumber(PAGE1, PAGE3));
		
		return selectAlternatingTimeWrapper;
	}
	
	private AssistWidgetAbstraction backupTimeWidget() {
		
		final SelectBackupTimeWrapper selectBackupTimeWrapper = new SelectBackupTimeWrapper(gc, "", id + ID_CONST);
				
		selectBackupTimeWrapper.setPageNumber(new AssistWidgetAbstraction.PageNumber(PAGE1, PAGE3));
		
		return selectBackupTimeWrapper;
	}

	private AssistWidgetAbstraction busOrRadioOrSearch() {

		// On a BLE-connected RedWolfBLE product the next step searches for the other pump.
		// Otherwise it offers radio or bus and passes the multistage flag along.
		if (isSkycon()) {
			final SearchOtherPumpMsgWrapper searchOtherPumpMsgWrapper = 
					new SearchOtherPumpMsgWrapper(gc, "", id + ID_CONST);
			searchOtherPumpMsgWrapper.setPageNumber(new AssistWidgetAbstraction.PageNumber(PAGE1, PAGE2));
			return searchOtherPumpMsgWrapper;

		} else {

			final MultiPumpSetupRadioOrBusWrapper multiPumpSetupRadioOrBusWrapper =
					new MultiPumpSetupRadioOrBusWrapper(gc, "", id + ID_CONST, isMgeMultistageSetup);
			multiPumpSetupRadioOrBusWrapper.setPageNumber(new AssistWidgetAbstraction.PageNumber(PAGE1, PAGE2));

			return multiPumpSetupRadioOrBusWrapper;
		}
	}
    
	private AssistWidgetAbstraction deactivateWidget() {
		
		final DeactivateMultipumpSetupWrapper deactivateMultipumpSetup = 
				new DeactivateMultipumpSetupWrapper(gc, "", id + ID_CONST);
		
		deactivateMultipumpSetup.setPageNumber(new AssistWidgetAbstraction.PageNumber(PAGE1, PAGE1));
		
		return deactivateMultipumpSetup;
	}

    @Override
    public GuiWidget getWidget() {
        return this.chooseSetupType;
    }

    @Override
    public void sendReq(final RequestCompleted requestCompleted) {

        final MultipumpHelper mpHelper = new MultipumpHelper();
        
        final GuiContext.RequestSetStatusAdapter rs = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void geniReply(final GeniTelegram request, final GeniTelegram reply, final LdmValues replyValues, final boolean replyExpected) {
                super.geniReply(request, reply, replyValues, replyExpected);

                // The GUI is re-enabled on the main looper 100 ms after a reply, because Android
                // views may only be changed from the main thread. Rejection and cancellation only
                // run the base handling.
                final Handler myHandler = new Handler(Looper.getMainLooper());
                myHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gc.setDisableEntireGui(false);
                    }
                }, 100);
            }

            @Override
            public void rejected() {
                super.rejected();
            }

            @Override
            public void cancelled() {
                super.cancelled();
            }
        };

        mpHelper.setTPMode(gc, rs);
    }
    
    @Override
    public boolean isRequestBeforeNext() {
    	// Calls the library saver check directly, without the null guard of the private isSaver.
    	return LdmUtils.isSaver(gc.getCurrentMeasurements());
    }
    
    @Override
    public int widgetTitleResId(final Resources res) {
        return R.string.assist_multipumpsetup_setup_type_description_title;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }
    
    public enum MultipumpType {
        BACKUP,
        ALTERNATING_TIME,
        ALTERNATING_LOAD,
        CASCADING,
        NONE,
    }
}
