/*
 * Shows the master pump and up to three slave rows, and searches for the slave in the slot picked
 * by selectedPumpNo (1 uses the P2 URIs, 2 the P3 URIs, 3 the P4 URIs). showAsRootWidget must run
 * first, because it inflates the layout, creates the SlavePumpModel if none was passed, and sets
 * the slot URIs. Each value notification copies measured type and function strings into that model
 * and refreshes the rows. The first notification with no slave found sends a wired search command
 * and starts a timed poll of the slot's function URI. The poll ends when isSlaveFound or the
 * static isCancelled flag is set.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.geni.APDUBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.assist.AssistStep;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

/**
 * Assist step on which the user sees the master pump and the already added slave pumps,
 * and has the option to add additional slave pumps.
 */
public class BusConnectionChooserWidget extends AssistStep {
    /**
     * Wait before reading the function URI again after it came back blank.
     */
    private static final int SEARCH_RETRY_DELAY_MS = 6000;
    /**
     * Wait between sending the wired command and the first function read, and between a found
     * function and the type read.
     */
    private static final int SEARCH_NEXT_DELAY_MS = 1000;
    /**
     * Slot being added. 1, 2 and 3 map to pumps P2, P3 and P4. 4 shows every row and no choose
     * button.
     */
    private final int selectedPumpNo;
    private final Personality personality;
    /**
     * Set only by updatedButtonInUI, and only for selectedPumpNo 1 to 3. The function and type
     * searches read these URIs.
     */
    private LdmUri functionUri;
    private LdmUri typeUri;
    /**
     * Slot number (2, 3 or 4) of the choose button last pressed, handed to
     * SelectBusConnectionPumpWrapper.
     */
    private int selectedPump;
    /**
     * Shared with the next widgets. valueNotificationAsRootWidget and setSlaveNameStr use it
     * without a null check, so they rely on showAsRootWidget having created it.
     */
    private SlavePumpModel slavePumpModel;
    /**
     * Stays null until showAsRootWidget. updateSlave does nothing while it is null.
     */
    private ViewGroup mRootView = null;
    private Button chooseButton, chooseButton3, chooseButton4;
    private TextView secondPumpName;
    /**
     * Set only by setSlaveFound and never cleared in this instance. Once set, it stops both
     * searches and keeps wiredCommand from being sent.
     */
    private boolean isSlaveFound = false;
    /**
     * Number of pumps in the group. A choose button acts only when noOfPumps reaches its slot (2
     * needs 1, 3 needs 3, 4 needs 4).
     */
    private final int noOfPumps;
    private TextView secondPumpDescription, thirdPumpName, thirdPumpDescription, fourthPumpName, fourthPumpDescription;
    private LinearLayout linearLayoutThree;
    private LinearLayout linearLayoutFour;
    /**
     * Allows wiredCommand at most once. It is cleared after the first send and set again by
     * updatedButtonInUI on each showing.
     */
    private boolean isFirst = true;
    /**
     * Static, so every instance sees the same flag. It is set on losing focus or on a failed
     * function read, and cleared in showAsRootWidget.
     */
    protected static boolean isCancelled = false;

    public static void setIsCancelled(boolean aIsCancelled) {
        isCancelled = aIsCancelled;
    }

    public enum Personality {
        CHOOSE_SLAVE_PUMP,
    }

    /**
     * Only stores the arguments. Views and URIs are resolved later in showAsRootWidget.
     */
    public BusConnectionChooserWidget(Personality personality, GuiContext gc, String name, int id, int selectedPumpNo, SlavePumpModel slavePumpModel, int noOfPumps) {
        super(gc, name, id);
        this.personality = personality;
        this.selectedPumpNo = selectedPumpNo;
        this.slavePumpModel = slavePumpModel;
        this.noOfPumps = noOfPumps;
    }

    @Override
    protected int getAssistTitleId() {
        return R.string.assist_multipumpsetup_select_additional_pump;
    }


    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        // Registers type and function for all three slave slots, whichever slot is being added, so
        // every notification can fill the whole model.
        valueGroup.addChild(LdmUris.MP_P2_PUMPTYPE);
        valueGroup.addChild(LdmUris.MP_P2_PUMPFUNCTION);
        valueGroup.addChild(LdmUris.MP_P3_PUMPTYPE);
        valueGroup.addChild(LdmUris.MP_P3_PUMPFUNCTION);
        valueGroup.addChild(LdmUris.MP_P4_PUMPTYPE);
        valueGroup.addChild(LdmUris.MP_P4_PUMPFUNCTION);
        valueGroup.addChild(LdmUris.SAVER_START_WIRED_SEARCH_CMD);
        valueGroup.addChild(LdmUris.SAVER_NUMBER_OF_PUMPS);
        super.addUrisForRootWidget(valueGroup);
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        // The base setup runs before this widget's layout is inflated.
        super.showAsRootWidget(root);

        ViewGroup view = inflateViewGroup(R.layout.assist_multipump_select_bus_pump, root);
        // Kept because updatedButtonInUI looks up the separator and updateSlave looks up the
        // choose buttons through it.
        mRootView = view;
        setupMasterPump(view);

        // Reset logic after completing slavefound
        BusConnectionChooserWidget.setIsCancelled(false);

        // A fresh model is created when none was passed in, so later writes from notifications and
        // searches have a target.
        if (slavePumpModel == null) {
            slavePumpModel = new SlavePumpModel();
        }
        chooseButton = (Button) view.findViewById(R.id.assist_multipump_selectslave_choose_pump2);
        chooseButton3 = (Button) view.findViewById(R.id.assist_multipump_selectslave_choose_pump3);
        chooseButton4 = (Button) view.findViewById(R.id.assist_multipump_selectslave_choose_pump4);
        linearLayoutThree = (LinearLayout) view.findViewById(R.id.assist_multipump_slave3);
        linearLayoutFour = (LinearLayout) view.findViewById(R.id.assist_multipump_slave4);

        secondPumpName = (TextView) view.findViewById(R.id.assist_multipump_second_pump_name);
        secondPumpDescription = (TextView) view.findViewById(R.id.assist_multipump_second_pump_description);

        thirdPumpName = (TextView) view.findViewById(R.id.assist_multipump_third_pump_name);
        thirdPumpDescription = (TextView) view.findViewById(R.id.assist_multipump_third_pump_description);

        fourthPumpName = (TextView) view.findViewById(R.id.assist_multipump_fourth_pump_name);
        fourthPumpDescription = (TextView) view.findViewById(R.id.assist_multipump_fourth_pump_description);

        // Must follow the view lookups above, since it uses every button, row and text field
        // without null checks.
        updatedButtonInUI();

        TrackerUtils.getTrackerInstance().trackPage("busConnectionChooserWidgetShown");

    }

    /**
     * updatedButtonInUI(): Sets the visibility and enable/disable property for the choose buttons based on what slave is being added
     */
    private void updatedButtonInUI() {
        if (personality == Personality.CHOOSE_SLAVE_PUMP) {

            // Example: selectedPumpNo 1 searches P2, so only the first choose button is shown and
            // rows three and four are hidden.
            if (selectedPumpNo == 1) {
                isFirst = true;
                typeUri = LdmUris.MP_P2_PUMPTYPE;
                functionUri = LdmUris.MP_P2_PUMPFUNCTION;

                chooseButton.setVisibility(View.VISIBLE);
                chooseButton3.setVisibility(View.GONE);
                chooseButton4.setVisibility(View.GONE);
                linearLayoutThree.setVisibility(View.GONE);
                linearLayoutFour.setVisibility(View.GONE);
            } else if (selectedPumpNo == 2) {
                isFirst = true;
                typeUri = LdmUris.MP_P3_PUMPTYPE;
                functionUri = LdmUris.MP_P3_PUMPFUNCTION;

                chooseButton.setVisibility(View.GONE);
                chooseButton3.setVisibility(View.VISIBLE);
                chooseButton4.setVisibility(View.GONE);
                thirdPumpName.setVisibility(View.GONE);
                thirdPumpDescription.setVisibility(View.GONE);
                linearLayoutThree.setVisibility(View.VISIBLE);
                linearLayoutFour.setVisibility(View.GONE);
                //Only Two slave pump is present
                if (noOfPumps < 3) {
                    // Example: with noOfPumps 2, pump 3 cannot be added, so its button stays
                    // visible but is disabled and dimmed to half opacity.
                    chooseButton3.setEnabled(false);
                    chooseButton3.setAlpha(0.5f);
                }
            } else if (selectedPumpNo == 3) {
                isFirst = true;
                typeUri = LdmUris.MP_P4_PUMPTYPE;
                functionUri = LdmUris.MP_P4_PUMPFUNCTION;

                chooseButton.setVisibility(View.GONE);
                chooseButton3.setVisibility(View.GONE);
                chooseButton4.setVisibility(View.VISIBLE);
                linearLayoutThree.setVisibility(View.VISIBLE);
                linearLayoutFour.setVisibility(View.VISIBLE);
                thirdPumpName.setVisibility(View.VISIBLE);
                thirdPumpDescription.setVisibility(View.VISIBLE);
                fourthPumpName.setVisibility(View.GONE);
                fourthPumpDescription.setVisibility(View.GONE);

                // INVISIBLE hides the separator but keeps its space in the layout.
                ImageView view = (ImageView) mRootView.findViewById(R.id.separator);
                view.setVisibility(View.INVISIBLE);

                //Only Three slave pump is present
                if (noOfPumps < 4) {
                    chooseButton4.setEnabled(false);
                    chooseButton4.setAlpha(0.5f);
                }
            } else if (selectedPumpNo == 4) {
                // Every pump slot is already filled, so no choose button is shown and no search
                // URIs are set.
                isFirst = true;
                chooseButton.setVisibility(View.GONE);
                chooseButton3.setVisibility(View.GONE);
                chooseButton4.setVisibility(View.GONE);
                linearLayoutThree.setVisibility(View.VISIBLE);
                linearLayoutFour.setVisibility(View.VISIBLE);
                thirdPumpName.setVisibility(View.VISIBLE);
                thirdPumpDescription.setVisibility(View.VISIBLE);
                fourthPumpName.setVisibility(View.VISIBLE);
                fourthPumpDescription.setVisibility(View.VISIBLE);
                ImageView view = (ImageView) mRootView.findViewById(R.id.separator);
                view.setVisibility(View.INVISIBLE);
            }

            // These listeners are attached in every branch. Each click records its slot and opens
            // the pump selection only if the noOfPumps check for that slot passes.
            chooseButton.setOnClickListener((view) -> {
                selectedPump = 2;
                if (noOfPumps >= 1) {
                    SelectBusConnectionPumpWrapper wrapper = new SelectBusConnectionPumpWrapper(gc, name, getId(), selectedPump, slavePumpModel);
                    gc.startNextWidget(wrapper);
                }
            });

            chooseButton3.setOnClickListener((view) -> {
                selectedPump = 3;
                if (noOfPumps >= 3) {
                    SelectBusConnectionPumpWrapper wrapper = new SelectBusConnectionPumpWrapper(gc, name, getId(), selectedPump, slavePumpModel);
                    gc.startNextWidget(wrapper);
                }
            });
            chooseButton4.setOnClickListener((view) -> {
                selectedPump = 4;
                if (noOfPumps >= 4) {
                    SelectBusConnectionPumpWrapper wrapper = new SelectBusConnectionPumpWrapper(gc, name, getId(), selectedPump, slavePumpModel);
                    gc.startNextWidget(wrapper);
                }
            });
        }
    }

    /**
     * Sets up the master pump info.
     * Updates the master pump name, and if applicable also its description.
     */
    private void setupMasterPump(final ViewGroup aRoot) {
        final TextView nameTextWidget = (TextView) aRoot.findViewById(R.id.assist_multipump_master_pump_name);
        final TextView descriptionTextWidget = (TextView) aRoot.findViewById(R.id.assist_multipump_master_pump_description);

        // The master row shows the connected device's own name.
        nameTextWidget.setText(getCurrentDeviceName(aRoot.getContext()));

        MultiPumpSetupWidget.MultipumpSetupModel mpm = MultiPumpSetupWidget.getModel(gc);
        // The description is filled only when the shared multipump model carries a description
        // URI. Otherwise it keeps its layout default.
        if (mpm.masterDescriptionUri != null) {
            updateTextWidget(mpm.masterDescriptionUri, descriptionTextWidget, gc.getCurrentMeasurements());
        }
    }

    /**
     * setSlavePumpDescription(): If view available and bus pump found this sets the slave pump description names for pump 2, pump 3 and pump 4.
     *
     * @param view            root view of this widget
     * @param pumpName        name of the pump
     * @param pumpDescription description of the pump
     */
    private void setSlavePumpDescription(final ViewGroup view, final String pumpName, final String pumpDescription) {
        // Setup background of single and single+2
        View v = view.findViewById(R.id.assist_multipump_slave_pump_container);
        // The slave container is always given the dark background, before any measurement is
        // checked.
        v.setBackgroundResource(R.drawable.assist_multipump_black_bg);
        // The rows are filled from gc's current measurements, not from the name strings passed in.
        if (slavePumpModel != null) {
            LdmValues currentValues = gc.getCurrentMeasurements();

            LdmMeasure pump2Type = currentValues.getMeasure(LdmUris.MP_P2_PUMPTYPE);
            LdmMeasure pump2Function = currentValues.getMeasure(LdmUris.MP_P2_PUMPFUNCTION);
            // If either measure is missing, row two is left as it was. If both exist but a string
            // is null, the row is hidden and the first choose button is shown again.
            if (pump2Type != null && pump2Function != null) {
                String pump2TypeString = pump2Type.getStringValue();
                String pump2FunctionString = pump2Function.getStringValue();
                if (pump2TypeString != null && pump2FunctionString != null) {
                    secondPumpName.setVisibility(View.VISIBLE);
                    secondPumpDescription.setVisibility(View.VISIBLE);
                    secondPumpName.setText(pump2TypeString);
                    secondPumpDescription.setText(pump2FunctionString);
                } else {
                    secondPumpName.setVisibility(View.GONE);
                    secondPumpDescription.setVisibility(View.GONE);
                    chooseButton.setVisibility(View.VISIBLE);
                }
            }

            // The third row starts visible once pump 3 is in the group and the fourth only for its
            // own slot; both are hidden again below if the measured strings are null.
            if (selectedPumpNo >= 3) {
                thirdPumpName.setVisibility(View.VISIBLE);
                thirdPumpDescription.setVisibility(View.VISIBLE);
            } else {
                thirdPumpName.setVisibility(View.GONE);
                thirdPumpDescription.setVisibility(View.GONE);
            }
            LdmMeasure pump3Type = currentValues.getMeasure(LdmUris.MP_P3_PUMPTYPE);
            LdmMeasure pump3Function = currentValues.getMeasure(LdmUris.MP_P3_PUMPFUNCTION);

            // Row three is filled and given the dark background only when both P3 strings are
            // present. Missing measures leave the visibility set just above.
            if (pump3Type != null && pump3Function != null) {
                String pump3Typetring = pump3Type.getStringValue();
                String pump3Functiontring = pump3Function.getStringValue();
                if (pump3Typetring != null && pump3Functiontring != null) {
                    v = view.findViewById(R.id.assist_multipump_slave3);
                    v.setBackgroundResource(R.drawable.assist_multipump_black_bg);
                    thirdPumpName.setText(pump3Typetring);
                    thirdPumpDescription.setText(pump3Functiontring);
                } else {
                    thirdPumpName.setVisibility(View.GONE);
                    thirdPumpDescription.setVisibility(View.GONE);
                }
            }

            // Row four starts visible only when every slot is filled (selectedPumpNo 4).
            if (selectedPumpNo == 4) {
                fourthPumpName.setVisibility(View.VISIBLE);
                fourthPumpDescription.setVisibility(View.VISIBLE);
            } else {
                fourthPumpName.setVisibility(View.GONE);
                fourthPumpDescription.setVisibility(View.GONE);
            }

            LdmMeasure pump4Type = currentValues.getMeasure(LdmUris.MP_P4_PUMPTYPE);
            LdmMeasure pump4Function = currentValues.getMeasure(LdmUris.MP_P4_PUMPFUNCTION);
            // Same rule as for P3: both strings present fill the row, and a null string hides it.
            if (pump4Type != null && pump4Function != null) {
                String pump4TypeString = pump4Type.getStringValue();
                String pump4FunctionSring = pump4Function.getStringValue();
                if (pump4TypeString != null && pump4FunctionSring != null) {
                    v = view.findViewById(R.id.assist_multipump_slave4);
                    v.setBackgroundResource(R.drawable.assist_multipump_black_bg);
                    fourthPumpName.setText(pump4TypeString);
                    fourthPumpDescription.setText(pump4FunctionSring);
                } else {
                    fourthPumpName.setVisibility(View.GONE);
                    fourthPumpDescription.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * updateSlave(): Updates the slave pump description names for pump 2, pump 3 and pump 4.
     */
    private void updateSlave() {
        if (mRootView != null) {
            // Proceeds only when at least one stored function name (Str2, Str4 or Str6) is
            // non-blank. The pump's choose button for its own slot is hidden before the rows are
            // filled.
            if (slavePumpModel != null && ((slavePumpModel.getPumpNameStr2() != null && !slavePumpModel.getPumpNameStr2().trim().isEmpty()) || (slavePumpModel.getPumpNameStr4() != null && !slavePumpModel.getPumpNameStr4().trim().isEmpty()) || (slavePumpModel.getPumpNameStr6() != null && !slavePumpModel.getPumpNameStr6().trim().isEmpty()))) {
                // Each branch hides the choose button whose number matches selectedPumpNo, then
                // refills every row.
                if (selectedPumpNo == 2) {
                    View view = mRootView.findViewById(R.id.assist_multipump_selectslave_choose_pump2);
                    view.setVisibility(View.GONE);
                    setSlavePumpDescription(mRootView, slavePumpModel.getPumpNameStr1(), slavePumpModel.getPumpNameStr2());
                } else if (selectedPumpNo == 3) {
                    View view = mRootView.findViewById(R.id.assist_multipump_selectslave_choose_pump3);
                    view.setVisibility(View.GONE);
                    setSlavePumpDescription(mRootView, slavePumpModel.getPumpNameStr3(), slavePumpModel.getPumpNameStr4());
                } else if (selectedPumpNo == 4) {
                    View view = mRootView.findViewById(R.id.assist_multipump_selectslave_choose_pump4);
                    view.setVisibility(View.GONE);
                    setSlavePumpDescription(mRootView, slavePumpModel.getPumpNameStr4(), slavePumpModel.getPumpNameStr5());
                }
            }
        }
    }

    /**
     * setSlaveNameStr(): Sets the slave pump names for pump 2, pump 3 and pump 4.
     *
     * @param name       name of the pump
     * @param isTypeName true if the name is the pump type, false if it is the pump function
     */
    private void setSlaveNameStr(String name, boolean isTypeName) {
        // selectedPumpNo 1, 2 and 3 write to the pairs Str1/Str2, Str3/Str4 and Str5/Str6 (type,
        // function). Any other value stores nothing. name must be non-null because it is trimmed.
        if (selectedPumpNo == 1) {
            if (isTypeName) {
                slavePumpModel.setPumpNameStr1(name.trim());
            } else {
                slavePumpModel.setPumpNameStr2(name.trim());
            }
        } else if (selectedPumpNo == 2) {
            if (isTypeName) {
                slavePumpModel.setPumpNameStr3(name.trim());
            } else {
                slavePumpModel.setPumpNameStr4(name.trim());
            }
        } else if (selectedPumpNo == 3) {
            if (isTypeName) {
                slavePumpModel.setPumpNameStr5(name.trim());
            } else {
                slavePumpModel.setPumpNameStr6(name.trim());
            }
        }
    }

    /**
     * searchPump2Type(): Fetches the type name of the slave pump while no slave has been found and the search is not cancelled.
     */
    private void searchPump2Type() {
        // Stops here once a slave was marked found or the search was cancelled.
        if (!isSlaveFound && !isCancelled) {
            MultipumpHelper multipumpHelper = new MultipumpHelper();

            // The type is read only once. On an error, the callback does nothing and the type is
            // not requested again.
            multipumpHelper.getPumpName(gc, this.typeUri, (name, color, error) -> {
                if (error == null) {
                    // The stored type is shown at once through updateSlave.
                    setSlaveNameStr(name, true);
                    updateSlave();
                }
            });
        }
    }

    /**
     * Marks the slave as found and stops the search timer if the given function name is not empty.
     *
     * @param function function name of the slave pump
     */
    private void setSlaveFound(String function) {
        // An empty or blank function name means no slave has answered yet; only a non-blank name
        // ends the search and stops the countdown.
        if (!function.trim().isEmpty()) {
            isSlaveFound = true;
            // Stops the shared countdown that startTimeout began after the wired command was
            // delivered.
            SearchCountDown.INSTANCE.stopTimer();
        }
    }

    /**
     * Polls the slot's function URI. A blank answer retries after 6000 ms, and a non-blank one
     * marks the slave found, stores the function and reads the type after 1000 ms. Example: wired
     * command sent at 0 s, first read at 1 s, blank again at 7 s and 13 s, found at 19 s, type
     * read at 20 s.
     */
    private void searchPump2Function() {
        // Each delayed retry re-checks these flags, so marking the slave found or cancelling ends
        // the chain.
        if (!isSlaveFound && !isCancelled) {
            MultipumpHelper multipumpHelper = new MultipumpHelper();

            multipumpHelper.getPumpName(gc, this.functionUri, (functionName, color, error) -> {

                if (error == null) {
                    // functionName must be non-null, since it is trimmed without a check.
                    if (functionName.trim().isEmpty()) {
                        // The retry is posted on the main looper, so the callback and the UI work
                        // run on the UI thread.
                        new Handler(android.os.Looper.getMainLooper()).postDelayed(this::searchPump2Function, SEARCH_RETRY_DELAY_MS);
                    } else {
                        //If Slave pump is found set Slave Function and initiate fetching Type of that pump
                        setSlaveFound(functionName);
                        setSlaveNameStr(functionName, false);
                        // setSlaveFound runs before the type read is posted, so no further
                        // function retries start.
                        new Handler(android.os.Looper.getMainLooper()).postDelayed(this::searchPump2Type, SEARCH_NEXT_DELAY_MS);

                    }
                } else {
                    // The flag is set before leaving, so any retry already posted stops at its
                    // guard.
                    setIsCancelled(true);
                    gc.finishWidget();
                }
            });
        }
    }


    private void wiredCommand() {
        // Builds a GENI APDU with the shown class, zero and single data byte, sent as its own
        // request set.
        APDUBuilder builder = new APDUBuilder(0x03, 0);
        builder.addByte((byte) 0x78);

        LdmRequestSet set = new LdmRequestSet();
        set.setNoPiggyBackPoll(true);
        set.setGeniApdu(builder);
        GuiContext.RequestSetStatusAdapter adapter = new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                // On delivery, the tick icon is hidden, the countdown is started unless the search
                // was cancelled, and the helper starts the wired search.
                super.delivered();
                //HIDE the tick icon
                R10kHomeScreen.setmHideTickIcon(true);
                startTimeout();
                MultipumpHelper multipumpHelper = new MultipumpHelper();
                multipumpHelper.setWiredSearch(gc);
            }

            @Override
            public void geniReply(GeniTelegram request,
                                  GeniTelegram reply,
                                  LdmValues measurements,
                                  boolean anyErrors) {
                super.geniReply(request, reply, measurements, anyErrors);
            }

            @Override
            public void rejected() {
                super.rejected();
            }

            @Override
            public boolean handleTimeOut() {
                return super.handleTimeOut();
            }
        };

        gc.sendRequestSet(set, adapter);

        // Posted right after sending and not tied to delivery, so the first function read happens
        // about 1000 ms later, whether or not delivery was reported.
        new Handler(android.os.Looper.getMainLooper()).postDelayed(this::searchPump2Function, SEARCH_NEXT_DELAY_MS);

    }

    private void startTimeout() {
        // Once the step was left or a read failed, a late delivery must not restart the countdown;
        // showAsRootWidget clears the flag for the next showing.
        if (isCancelled) {
            return;
        }
        SearchCountDown.INSTANCE.startTimer();
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues aMeasurements, RefreshKind aRefreshKind) {
        // Each slot stores type then function into its model pair (P2 to Str1/Str2, P3 to
        // Str3/Str4, P4 to Str5/Str6). A non-empty function from the slot being added marks the
        // slave as found.
        LdmMeasure pump2Type = aMeasurements.getMeasure(LdmUris.MP_P2_PUMPTYPE);
        LdmMeasure pump2Function = aMeasurements.getMeasure(LdmUris.MP_P2_PUMPFUNCTION);
        // The model is overwritten only when both measures and both strings are present. Missing
        // values keep the previous strings.
        if (pump2Type != null && pump2Function != null) {
            String pump2TypeString = pump2Type.getStringValue();
            String pump2FunctionString = pump2Function.getStringValue();
            if (pump2TypeString != null && pump2FunctionString != null) {
                // These strings are stored untrimmed, unlike the ones written by setSlaveNameStr.
                slavePumpModel.setPumpNameStr1(pump2TypeString);
                slavePumpModel.setPumpNameStr2(pump2FunctionString);
                // Example: selectedPumpNo 1 adds P2, so only P2's function can mark the slave
                // found here.
                if (selectedPumpNo == 1) {
                    setSlaveFound(pump2FunctionString);
                }
            }
        }

        LdmMeasure pump3Type = aMeasurements.getMeasure(LdmUris.MP_P3_PUMPTYPE);
        LdmMeasure pump3Function = aMeasurements.getMeasure(LdmUris.MP_P3_PUMPFUNCTION);
        if (pump3Type != null && pump3Function != null) {
            String pump3TypeString = pump3Type.getStringValue();
            String pump3FunctionString = pump3Function.getStringValue();
            if (pump3TypeString != null && pump3FunctionString != null) {
                slavePumpModel.setPumpNameStr3(pump3TypeString);
                slavePumpModel.setPumpNameStr4(pump3FunctionString);
                if (selectedPumpNo == 2) {
                    setSlaveFound(pump3FunctionString);
                }
            }
        }

        LdmMeasure pump4Type = aMeasurements.getMeasure(LdmUris.MP_P4_PUMPTYPE);
        LdmMeasure pump4Function = aMeasurements.getMeasure(LdmUris.MP_P4_PUMPFUNCTION);
        if (pump4Type != null && pump4Function != null) {
            String pump4TypeString = pump4Type.getStringValue();
            String pump4FunctionString = pump4Function.getStringValue();
            if (pump4TypeString != null && pump4FunctionString != null) {
                slavePumpModel.setPumpNameStr5(pump4TypeString);
                slavePumpModel.setPumpNameStr6(pump4FunctionString);
                if (selectedPumpNo == 3) {
                    setSlaveFound(pump4FunctionString);
                }
            }
        }

        // Runs after all three pairs are stored, so the rows reflect this notification.
        updateSlave();

        // The wired search starts at most once per showing, and only if the slot being added has
        // not already reported a function name.
        if (isFirst) {
            // If a slave was already reported in an earlier notification, the wired command is
            // never sent.
            if (!isSlaveFound) {
                wiredCommand();
                isFirst = false;
            }
        }

        // The base handling runs after this widget has consumed the values.
        super.valueNotificationAsRootWidget(aMeasurements, aRefreshKind);
    }


    /**
     * Opens the confirmation page when the wrapper's Next button is pressed. It passes an empty
     * name and this step's id.
     */
    public void showConfirmPage() {
        ConfirmBusSelectionPumpWrapper wrapper = new ConfirmBusSelectionPumpWrapper(gc, "", getId());
        // The new page takes the current stack page number.
        wrapper.setPageNumber(wrapper.getCurrentStackPageNumber());
        gc.startNextWidget(wrapper);
    }

    @Override
    public void onLoosingFocus() {
        // Coming out of this widget
        BusConnectionChooserWidget.setIsCancelled(true);
        // Together with the flag set above, this ends the search: pending retries stop at their
        // guard, and a late delivery cannot restart the countdown.
        SearchCountDown.INSTANCE.stopTimer();
        super.onLoosingFocus();
    }
}
