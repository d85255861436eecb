package com.obnefen.r10k.gsc;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.parser.GscClassEndType;
import com.obnefen.r10k.gsc.parser.GscDeviceState;
import com.obnefen.r10k.gsc.parser.GscFileClassEndInfo;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gsc.parser.GscFileStructureInfo;
import com.obnefen.r10k.gsc.parser.GscGeniDataInfo;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.gsc.GscMyFileSavedSuccessWidget;
import com.obnefen.r10k.gui.gsc.GscReceiveProgressWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.Class10DataObject;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniMeasureString;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The generic arguments are no input, an Integer progress percentage published from the reading
 * threads, and a Boolean result; only a true result reaches the saving branch of onPostExecute.
 */
public class GscConfigurationReadTask extends AsyncTask<Void, Integer, Boolean>   {


    private final GuiContext gc;
    private final GscDeviceState gscDeviceState;
    /**
     * Destination handle given, together with src, to every GeniBuilder this class creates and to
     * GscTelegramBuilder, so all requests go to the same device.
     */
    private final byte dstHandle;
    private final GscReceiveProgressWidget gscReceiveProgressWidget;
    /**
     * Name the read configuration is saved under; when it is null or only whitespace,
     * onPostExecute saves nothing.
     */
    private final String profileName;
    public static final String TAG = GscConfigurationReadTask.class.getName();

    private static final String LOGRead ="Test";

    public void debugLog(String paramString)
    {
        Log.d(TAG, paramString);
    }
    private final byte src;
    /**
     * Top-level step chain in run order, filled in doInBackground; the helper queries below treat
     * a null list as empty, so before it is set isCompeltedAllSteps reports true and the telegram
     * count reports zero.
     */
    private List<GscReadTelegramStep> gscWriteTelegramSteps = null;
    /**
     * Set by Cancel and read by the wait loops in doInBackground, in the segment step and in each
     * internal step, and by sendNextTelegram, so cancelling ends every polling loop at its next
     * check and stops further sends.
     */
    private boolean cancelled = false;
    /**
     * Set through StopProcess; the wait loops of this class decide on the per-step terminated
     * flags instead.
     */
    private boolean processTerminated = false;
    /**
     * While true, doInBackground keeps waiting without checking for completion or termination, and
     * executeNextStep holds back the handover to the next step in 2 s pauses.
     */
    private boolean processStopped = false;
    /**
     * Layout of class ids and front/back ends for the detected product; it must be assigned before
     * any GscDataSegmentReceivingStep is constructed, because their constructors read it to build
     * one internal step per matching entry.
     */
    private GscFileStructureInfo gscFileStructureInfo = null;

    /**
     * Interval passed to sendDirectTelegrams for front-end requests; back-end requests, which go
     * through routing, use the longer BACKEND_TIMEINTERVAL.
     */
    private static final int FRONTEND_TIMEINTERVAL = 1500;
    private static final int BACKEND_TIMEINTERVAL = 2500;
    /**
     * Bit mask 0x20 tested on the INFO byte of a value whose READ reply is all ones; when the bit
     * is set the value is stored, otherwise its address goes to invalidValues.
     */
    private static final int VIDATA = 32;
    /**
     * Passed to GscTelegramBuilder.getGscReadTelegrams when each internal step builds its request
     * telegrams.
     */
    private static final int NOOFCLASSIDS = 6;
    /**
     * One map per data id from the most recent INFO reply, in request order, each holding a single
     * entry from the address string to the two-digit hex INFO byte; the next READ reply looks
     * entries up by position and then clears the list.
     */
    private final ArrayList<HashMap<String,String>> infoValues = new ArrayList<HashMap<String,String>>();
    /**
     * Front-end addresses whose READ reply was the all-ones value without the VIDATA bit in their
     * INFO byte; DisplayGSCParserData leaves these out of the front-end lines.
     */
    private final List<GeniValueAddress> invalidValues = new ArrayList<GeniValueAddress>();

    private final boolean logRequired = true;

    /* Number of routed (unidentified) requests sent so far */
    int routedCount = 0;

    /**
     * Only stores its arguments; no telegrams are built until doInBackground runs, because the
     * step constructors need the file structure looked up there.
     */
    public GscConfigurationReadTask(
            GuiContext gc,
            GscDeviceState gscDeviceState,
            byte src,
            byte dstHandle,
            GscReceiveProgressWidget gscReceiveProgressWidget,
            String profileName
    )
    {
        super();
        this.gc = gc;
        this.gscDeviceState = gscDeviceState;
        this.dstHandle = dstHandle;
        this.gscReceiveProgressWidget = gscReceiveProgressWidget;
        this.profileName = profileName;
        this.src = src;
    }


    /**
     * Runs on the UI thread before doInBackground, so the widget is reset to the read icon,
     * caption and 0 % here rather than from a worker thread.
     */
    @Override
    protected void onPreExecute()
    {
        gscReceiveProgressWidget.setProgressPumpImage(R.drawable.gsc_read_progress_icon);
        gscReceiveProgressWidget.setDescriptionText("Receiving \n configuration ");
        gscReceiveProgressWidget.updateProgressBarImage(0);


    }



    /**
     * Blocks the background thread for the whole read. It returns false only when the product has
     * no file structure; every other path, including cancellation, a terminated step or a caught
     * exception, returns true.
     */
    @Override
    protected Boolean doInBackground(Void... paramVarArgs) {
          debugLog("Reading Telegram From Pump Started");
        boolean isSavePermissionGiven = true;
        try
        {
            /* Check for the product type */
            String productType = GscFileStructureFactory.getGSCDownloadProductName(gc);
            // The product name from the context selects the structure; an empty product name in
            // that structure stands for an unsupported product, and returning false skips saving
            // in onPostExecute.
            gscFileStructureInfo= GscFileStructureFactory.getGSCFileStructureInfo(productType);
            if(gscFileStructureInfo.getProductName().equals(""))
            {
                return false;
            }

            /* Gets a Product Description from a Pump */
            LdmMeasure currentConfigurationdescription =
                    gc.getCurrentMeasurements().getMeasureOrNoData(new LdmUriImpl("/ProductAndProductionRelated/CurrentConfigurationDescription"));

            // A missing or empty description leaves whatever gscDeviceState already holds.
            if(null!=currentConfigurationdescription)
            {
                String strDescription = currentConfigurationdescription.getStringValue();
                if(null!= strDescription && !strDescription.equals(""))
                {
                    gscDeviceState.setDescription(strDescription);
                }
            }
            if(!gscFileStructureInfo.getCodeName().equals(""))
            {
                gscDeviceState.setCodeName(gscFileStructureInfo.getCodeName());
            }
            /* Module Type */
            if(productType.equalsIgnoreCase("SaVer")) {
                // The product type matched just above, compared without regard to case, gets the
                // fixed module number 255 instead of a measured one.
                gscDeviceState.setModuleTypeNumber("255");
            }
            else
            {
                // The scaled module value is truncated to an int, so 3.7 becomes "3"; a missing
                // measure or a value of exactly 0 falls back to "255".
                LdmMeasure moduleMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MODULE);
                if(null!=moduleMeasure && moduleMeasure.getScaledValue() != 0 )
                {
                    int module = (int)moduleMeasure.getScaledValue();
                    gscDeviceState.setModuleTypeNumber(module+"");
                }
                else
                {
                    gscDeviceState.setModuleTypeNumber("255");
                }
            }


            // Each step builds its request telegrams in its constructor, so the device state and
            // file structure set above must be complete first; the two segment steps create one
            // internal step per front or back entry of gscFileStructureInfo.
            GscReadTelegramStep gscReadTelegramStep1 = new GscReadTelegramFirstStep("Step1");
            GscReadTelegramStep gscReadTelegramStep2 = new GscDataSegmentReceivingStep("Step2", GscClassEndType.Front);
            GscReadTelegramStep gscReadTelegramStep3 = new GscDataSegmentReceivingStep("Step3", GscClassEndType.Back);
            GscReadTelegramStep gscReadTelegramStep4 = new GscReadClass10TelegramStep("Step4");
            GscReadTelegramStep gscReadTelegramStep5 = new GscReadTelegramCompletedStep("Step5");


            gscWriteTelegramSteps = new ArrayList<GscReadTelegramStep>();

            // Steps run in list order; demo mode leaves out the back-end segment step, step 3.
            if(gc.isInDemoMode())
            {
                gscWriteTelegramSteps.add(gscReadTelegramStep2);
                gscWriteTelegramSteps.add(gscReadTelegramStep4);
                gscWriteTelegramSteps.add(gscReadTelegramStep5);
            }
            else
            {
                gscWriteTelegramSteps.add(gscReadTelegramStep2);
                gscWriteTelegramSteps.add(gscReadTelegramStep3);
                gscWriteTelegramSteps.add(gscReadTelegramStep4);
                gscWriteTelegramSteps.add(gscReadTelegramStep5);
            }


            // Counted before executeSteps because sending removes each telegram from its step's
            // list; the total is the denominator of the progress percentage, and steps 4 and 5 add
            // nothing to it.
            int totalTelegram = getNoOfTelegramForAllSteps();
            gscReceiveProgressWidget.setTotalTelegram(totalTelegram);
            gscReceiveProgressWidget.setTotalTelegramSend(0);
            // Runs on this thread: step 2 sends and waits for all its internal steps before
            // returning, and the later steps continue on threads started during handover, which is
            // why the loop below polls their flags.
            executeSteps();
            // Polls every 3 s. The loop ends on cancellation, on the first step flagged
            // terminated, or once every step reports completed.
            while(true)
            {
                /* Check for cancelled */
                if(cancelled)
                {
                    break;
                }
                else
                {
                    /* Check for Stop*/
                    if(getProcessStopped())
                    {
                        try {
                            // A stopped process does not end the read; the loop just keeps waiting
                            // until processStopped is cleared or the task is cancelled.
                            Thread.sleep(3 * 1000);
                        } catch (Exception localException) {
                            debugLog(localException.toString());
                        }
                    }
                    /* Check for Error */
                    else
                    {
                        String  strTerminatedName = getTerminatedStepName();
                        // A step is flagged terminated by the base-class timeout and rejection
                        // callbacks; reading stops here, but the method still returns true.
                        if(isAnyStepTerminated())
                        {
                            debugLog(strTerminatedName+":  Terminated Reading ");
                            break;
                        }
                        else
                        {
                            // Steps 3 to 5 may still be running on their own threads, so
                            // completion is only known through their flags.
                            if(!isCompeltedAllSteps())
                            {
                                try {
                                    Thread.sleep(3 * 1000);
                                } catch (Exception localException) {
                                    debugLog(localException.toString());
                                }
                            }
                            else
                            {
                                debugLog("All Read Step is Completed");
                                break;
                            }
                        }
                    }
                }
            }

            if(cancelled) {
                debugLog("All Read Process is Cancelled");
            }
            else
            {
                debugLog("All Read Process is Completed");
            }
        }
        catch (Exception localException)
        {
            // Any exception ends the read early but is only logged; the method still returns true.
            debugLog(localException.toString());
        }
        finally
        {
            debugLog("Reading Telegram From Pump Completed");
        }

        return isSavePermissionGiven;
    }

    /**
     * Builds the text lines of the saved file from gscDeviceState: header lines, then per class
     * end a separator and one "id: value" line per known data id, then, when class 10 objects were
     * stored and LdmUtils.isMGE_H accepts the current measurements, an XML-like block of those
     * objects.
     */
    public List<String> DisplayGSCParserData(final GscDeviceState gscDeviceState)
    {
        List<String> displayData = new ArrayList<String>();
        // Description and module number start with ';' and the code name is wrapped in angle
        // brackets; an empty module number or code name is left out, while the description line is
        // always written.
        displayData.add(";"+gscDeviceState.getDescription());
        if(!gscDeviceState.getModuleTypeNumber().equals("")) {
            displayData.add(";" + gscDeviceState.getModuleTypeNumber());
        }
        if(!gscDeviceState.getCodeName().equals("")) {
            displayData.add("<"+gscDeviceState.getCodeName()+">");
        }
        for (GscFileClassEndInfo gscFileClassEndInfo : gscDeviceState.getGscFileClassEndInfos())
        {
            int classId = gscFileClassEndInfo.getClassId();
            GscClassEndType gscClassEndType = gscFileClassEndInfo.getClassEndType();
            // The front-end class 4 section gets just a line break; every other section also gets
            // its separator string after the break.
            if (gscFileClassEndInfo.getClassId()==4 && gscFileClassEndInfo.getClassEndType()==GscClassEndType.Front)
            {
                displayData.add("\n");
            }
            else
            {
                displayData.add("\n");
                displayData.add(gscFileClassEndInfo.getSeparator());
            }

            // Every data id from 0 to 255 is probed; ids from 128 up wrap to negative bytes in the
            // address, e.g. 200 becomes -56, and ids with no data info produce no line.
            for (int dataId = 0; dataId < 256; ++dataId)
            {
                GeniValueAddress gav = new GeniValueAddress((byte)classId,(byte)dataId);
                GscGeniDataInfo gscGeniDataInfo = gscDeviceState.getGSCGeniDataInfo(gscClassEndType, gav);
                if(gscGeniDataInfo!=null)
                {
                    String strResult = "";
                    // Front-end values recorded in invalidValues are skipped; back-end values are
                    // written with no such check.
                    if(gscFileClassEndInfo.getClassEndType()==GscClassEndType.Front && !invalidValues.contains(gav))
                    {
                        // Front-end class 7 values are written raw, with '-' standing for an empty
                        // value, instead of through getValueWithFormat.
                        if(classId==7)
                        {
                            if(gscGeniDataInfo.getValue().equals("")) {
                                strResult = String.format("%s: %s", gscGeniDataInfo.getIdWithFormat(), "-");
                            }
                            else
                            {
                                String val = gscGeniDataInfo.getValue();
                                strResult = String.format("%s: %s", gscGeniDataInfo.getIdWithFormat(), val);
                            }
                        }
                        else
                        {
                            gscGeniDataInfo.getValue();
                            strResult = String.format("%s: %s", gscGeniDataInfo.getIdWithFormat(), gscGeniDataInfo.getValueWithFormat());
                        }
                    }
                    else if(gscFileClassEndInfo.getClassEndType()==GscClassEndType.Back)
                    {
                        strResult = String.format("%s: %s", gscGeniDataInfo.getIdWithFormat(), gscGeniDataInfo.getValueWithFormat());
                    }

                    if(!TextUtils.isEmpty(strResult))
                    {
                        displayData.add(strResult);
                    }
                }

            }

        }
        // The class 10 block is written only when a class 10 object was stored during the read and
        // the current measurements pass LdmUtils.isMGE_H; it is wrapped in a gsc element with a
        // fixed version string.
        if(gscDeviceState.getClass10DataObjectAvailable() && LdmUtils.isMGE_H(gc.getCurrentMeasurements()))
        {
            Collection<Class10DataObject> frontEndClass10DataObjects =
                    gscDeviceState.getFrontEndGeniDeviceState().getAllClass10DataObject();
            displayData.add("<gsc version=\""+"03.00.00"+"\">");

            for(Class10DataObject class10DataObject : frontEndClass10DataObjects)
            {
                // Objects of length 0 are skipped. Each other object becomes a GENI element with
                // its id and sub id, a header with type and version, and its bytes as unsigned
                // decimals.
                if(class10DataObject.getObjectLength()>0) {
                    displayData.add(String.format("<GENI class=\"10\" id=\"%s\" sub_id=\"%s\">", class10DataObject.getDataId(), class10DataObject.getSubId()));
                    displayData.add("<header type=\""+class10DataObject.getObjectType()+"\" version=\""+class10DataObject.getObjectVersion()+"\"/>");
                    displayData.add("<data format=\"decimal\" type=\"uint_8\">");
                    byte[] values = class10DataObject.getObjectDataBytes();
                    StringBuilder stringBuilderValues = new StringBuilder();
                    // Values are comma separated with a line break before indices 4, 8, 12 and so
                    // on; bytes {1, -1, 3, 4, 5} give "1,255,3,4,\n5", so each break follows a
                    // comma while the last value has none.
                    for(int i=0;i<values.length;i++) {
                        if( i % 4==0 && i>0)
                            stringBuilderValues.append("\n");
                        int unsignedByte = values[i] & 0xFF ;
                        if(i==values.length-1)
                            stringBuilderValues.append(unsignedByte);
                        else
                            stringBuilderValues.append(unsignedByte+",");
                    }
                    displayData.add(stringBuilderValues.toString());
                    displayData.add("</data>");
                    displayData.add("</GENI>");
                }
            }
            displayData.add("</gsc>");
        }

        return displayData;
    }
    /**
     * Callable from any of the reading threads; publishProgress hands the percentage to
     * onProgressUpdate on the UI thread.
     */
    public void updateProgress(int progressStatus) {
        // do not call UI-related methods directly from here
        publishProgress(progressStatus) ;
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Shows only the first value of each batch; sendNextTelegram publishes one percentage per
        // call.
        gscReceiveProgressWidget.updateProgressBarImage(values[0]);
    }

    /**
     * Runs on the UI thread after a normal finish; AsyncTask does not call it after cancel(true)
     * from Cancel, so a cancelled read is not saved here.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);
        if (result)
        {
            debugLog("ReadFromPump Completed");
            CloneManager cloneManager = gc.getCloneManager();
            // Without external storage only a dialog is shown: nothing is saved and widgetFinished
            // is not called.
            if (!FileManager.isExternalStorageAvailable()) {
                FileManager.storageNotAvailableDialog(gc, () -> {
                    // Nothing on OK, dialog will be dismissed.
                }).show();
            } else {
                if (null!=profileName && !"".equals(profileName.trim())) {
                    List<String> displayData = DisplayGSCParserData(gscDeviceState);
                    Date gscDate =  new Date();
                    // The lines are stored under profileName with the current time; afterwards
                    // receiving is disabled, this widget is finished and the saved-success screen
                    // is entered.
                    cloneManager.savePumpGsc(profileName, gscDate, displayData);

                    GscReceiveProgressWidget.setReceiveEnable(false);
                    gc.widgetFinished();
                    GscMyFileSavedSuccessWidget gscMyFileSavedSuccessWidget = new GscMyFileSavedSuccessWidget(gc, "Myfiles", 200012);
                    gc.enterGuiWidget(gscMyFileSavedSuccessWidget);


                }
            }
        }

    }

    /**
     * Links each step to the one after it and starts the first; the last step keeps a null next
     * step, which ends the chain. It must be called after gscWriteTelegramSteps is filled; with a
     * null or empty list it does nothing.
     */
    public void executeSteps()
    {
        if(gscWriteTelegramSteps!=null)
        {
            for(int index = 0; index< gscWriteTelegramSteps.size()-1; index++)
            {
                gscWriteTelegramSteps.get(index).setNextStep( gscWriteTelegramSteps.get(index+1) );
            }
            if(gscWriteTelegramSteps.size()>0)
            {
                gscWriteTelegramSteps.get(0).executeStep();
            }
        }
    }

    /**
     * True when every step has set completed, and also for a null or empty list.
     */
    public boolean isCompeltedAllSteps()
    {
        if(gscWriteTelegramSteps!=null)
        {
            for(int index = 0; index< gscWriteTelegramSteps.size(); index++)
            {
                if(!gscWriteTelegramSteps.get(index).getCompleted())
                    return false;
            }
        }
        return true;
    }

    /**
     * Sums the current telegram counts of all steps; each count falls as telegrams are sent, so
     * the sum is only the full total when taken before the first send.
     */
    public int getNoOfTelegramForAllSteps()
    {
        int totalGeniTelegrams = 0;
        if(gscWriteTelegramSteps!=null)
        {
            for(int index = 0; index< gscWriteTelegramSteps.size(); index++)
            {
                totalGeniTelegrams = totalGeniTelegrams + gscWriteTelegramSteps.get(index).getGeniTelegramsCount();
            }
        }

        return totalGeniTelegrams;
    }

    public boolean isAnyStepTerminated()
    {
        if(gscWriteTelegramSteps!=null)
        {
            for(int index = 0; index< gscWriteTelegramSteps.size(); index++)
            {
                if(gscWriteTelegramSteps.get(index).getTerminated())
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns the name of the first terminated step in list order, or null when none is terminated
     * or the list is null.
     */
    public String getTerminatedStepName()
    {
        if(gscWriteTelegramSteps!=null)
        {
            for(int index = 0; index< gscWriteTelegramSteps.size(); index++)
            {
                if(gscWriteTelegramSteps.get(index).getTerminated())
                    return gscWriteTelegramSteps.get(index).stepName;

            }
        }
        return null;
    }

    public void setProcessTerminated(boolean processTerminated) {
        this.processTerminated = processTerminated;
    }
    public boolean getProcessTerminated() {
        return this.processTerminated;
    }
    public void setProcessStopped(boolean processStopped) {
        this.processStopped = processStopped;
    }
    public boolean getProcessStopped() {
        return this.processStopped;
    }

    /**
     * Only flags the task as terminated and logs the calling thread and step name; no step's own
     * terminated flag is touched.
     */
    public void StopProcess(GscReadTelegramStep gscWriteTelegramStep)
    {
        debugLog("StopProcess: -> : Thread "+  Thread.currentThread().getName() +" "+ gscWriteTelegramStep.stepName);
        setProcessTerminated(true);
    }

    /**
     * Does nothing once the task has finished. Otherwise the cancelled flag stops every wait loop
     * at its next check, and cancel(true) interrupts the background thread, so a sleep in progress
     * there ends with an exception that is logged.
     */
    public void Cancel()
    {
        debugLog("GscConfigurationReadTask is Cancelled");
        if(!this.getStatus().equals(AsyncTask.Status.FINISHED)) {
            this.cancelled = true;
            this.cancel(true);
        }
    }

    /**
     * Builds a fixed layout of seven entries under keys 1 to 7: front-end classes 4, 7, 12 and 15
     * followed by back-end classes 4, 12 and 15, each with its own separator string.
     */
    public static GscFileStructureInfo getGscDownloadStructure()
    {
        GscFileStructureInfo structureInfo = new GscFileStructureInfo();
        structureInfo.AddGscFileClassEndInfo(1, new GscFileClassEndInfo(4, "DEFAULT", GscClassEndType.Front));
        structureInfo.AddGscFileClassEndInfo(2, new GscFileClassEndInfo(7, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd", GscClassEndType.Front));
        structureInfo.AddGscFileClassEndInfo(3, new GscFileClassEndInfo(12, "@@@@", GscClassEndType.Front));
        structureInfo.AddGscFileClassEndInfo(4, new GscFileClassEndInfo(15, "$$$$", GscClassEndType.Front));
        structureInfo.AddGscFileClassEndInfo(5, new GscFileClassEndInfo(4, "####", GscClassEndType.Back));
        structureInfo.AddGscFileClassEndInfo(6, new GscFileClassEndInfo(12, "&&&&", GscClassEndType.Back));
        structureInfo.AddGscFileClassEndInfo(7, new GscFileClassEndInfo(15, "ZZZZ", GscClassEndType.Back));
        return structureInfo;
    }

    /**
     * Converts pairs of hex digits into bytes, high digit first: "FF02" gives {(byte)0xFF, 0x02}.
     * An odd length or a null input throws inside the try and returns null; a character that is
     * not a hex digit counts as -1 from Character.digit and is not rejected.
     */
    public static byte[] hexStringToByteArray(String strValue)
    {
        try {
            int len = strValue.length();
            byte[] data = new byte[len / 2];
            for (int i = 0; i < len; i += 2) {
                data[i / 2] = (byte) ((Character.digit(strValue.charAt(i), 16) << 4) + Character.digit(strValue.charAt(i + 1), 16));
            }
            return data;
        } catch (Exception localException) {
            Log.d("RoutedTelegeram", "Value " + localException + "\n");
            return null;
        }
    }

    /**
     * Builds one request with a class 3 APDU and sends it with the step itself as handler; its
     * reply is only logged before the handover to the next step on a new thread.
     */
    private class GscReadTelegramFirstStep extends GscReadTelegramStep {

        private final String LOCALTAG = GscReadTelegramFirstStep.class.getName();
        public GscReadTelegramFirstStep(String stepName)
        {

            super(stepName);
            geniTelegrams = RequiredTelegramsForStep();
        }

        public List<GeniTelegram> RequiredTelegramsForStep()
        {
            Log.d(LOCALTAG, (new StringBuilder()).append(stepName).append(": Calling Check").append(getMethodName()).toString());
            // The value named scale is passed as the second argument of addAPDU, with the six
            // bytes 0 to 5 as data.
            int scale = 3;
            byte data[] = {
                    0, 1, 2, 3, 4, 5
            };
            GeniBuilder geniBuilder = new GeniBuilder((byte)39, src, dstHandle);
            geniBuilder.addAPDU(3, scale, data);
            GeniTelegram geniTelegram = geniBuilder.close().asTelegram();
            List<GeniTelegram> geniTelegrams = new ArrayList<GeniTelegram>();
            geniTelegrams.add(geniTelegram);
            return geniTelegrams;

        }

        public void executeStep()
        {
            super.executeStep();
            actualExecute();
        }
        public void mockExecute() {

            executeNextStep();
        }

        public void actualExecute() {
            Log.d(TAG, stepName + ": Calling " + getMethodName());
            try {
                // Sends with this step as the status handler, so a reply goes to geniReply below
                // and a timeout or rejection reaches the base-class callbacks that mark the step
                // terminated.
                gc.sendDirectTelegrams(geniTelegrams, this, FRONTEND_TIMEINTERVAL);
            } catch (Exception localException) {
                Log.d(TAG, localException.toString());
            }

        }



        @Override
        public GeniTelegram geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram2, LdmValues ldmValues, boolean b) {
            debugLog(stepName + ": Calling " + getMethodName()+" "+b
                    +" \n Request  "+geniTelegram.toString()
                    +" \n Reply  "+geniTelegram2.toString()
                    +" \n ") ;

            // Hands over on a new thread so this callback returns without waiting for the
            // following steps to run.
            new Thread(this::executeNextStep).start();
            return geniTelegram2;
        }

    }


    /**
     * Reads every class of one end, front or back, by running one internal step per matching
     * structure entry in sequence; its telegram count is the sum of its internal steps' counts.
     */
    private class GscDataSegmentReceivingStep extends GscReadTelegramStep {
        private List<GscDataSegmentReceivingInternalStep> gscReadTelegramInternalSteps = null;
        private GscClassEndType gscClassEndType;

        /**
         * Leaves the internal list and the end type null, so such a step counts no telegrams and
         * has no internal steps to run.
         */
        public GscDataSegmentReceivingStep(String stepName)
        {

            super(stepName);

        }



        public GscDataSegmentReceivingStep(String stepName, GscClassEndType gscClassEndType)
        {

            super(stepName);
            this.gscClassEndType = gscClassEndType;
            gscReadTelegramInternalSteps = new ArrayList<GscDataSegmentReceivingInternalStep>();

            int internalInternalStepIndex = 1 ;
            // Internal steps are numbered from 1 in the iteration order of getFileStructures, and
            // only entries of the requested end are taken; with getGscDownloadStructure, for
            // example, Back yields three internal steps for classes 4, 12 and 15.
            for(Map.Entry<Integer, GscFileClassEndInfo> entry : gscFileStructureInfo.getFileStructures().entrySet()) {
                GscFileClassEndInfo value = entry.getValue();
                if(value.getClassEndType() == gscClassEndType) {
                    String internalStepName = stepName+ ": InternalStep" +internalInternalStepIndex + ": ("+value.getClassId() + ":"+value.getClassEndType().toString()+")";
                    Log.d(TAG, internalStepName);
                    gscReadTelegramInternalSteps.add(new GscDataSegmentReceivingInternalStep(internalStepName,value));
                    internalInternalStepIndex++;
                }
            }
        }

        public int getGeniTelegramsCount()
        {
            return getNoOfTelegramForAllInternalSteps();
        }

        /**
         * Returns the base result, which is null; the telegrams live in the internal steps, not in
         * this step's own list.
         */
        public List<GeniTelegram> RequiredTelegramsForStep()
        {
            return super.RequiredTelegramsForStep();

        }
        public void executeStep()
        {
            super.executeStep();
            actualExecute() ;

        }

        /**
         * Blocks the calling thread: executeInternalSteps runs the internal steps one after
         * another on this thread, and the loop afterwards waits in 3 s sleeps until they all
         * report completed, a top-level step is terminated, or the task is cancelled.
         */
        public void actualExecute()
        {
            executeInternalSteps();


            while(true) {
                /* Check for cancelled */
                if (cancelled) {
                    break;
                } else {
                    String strTerminatedName = getTerminatedInternalStepName();
                    // isAnyStepTerminated is the task's own method, so this checks the top-level
                    // steps, while the logged name comes from the internal steps.
                    if (isAnyStepTerminated()) {

                        debugLog(strTerminatedName + ": Terminated InternalStep Reading");
                        break;
                    } else {
                        if (!isCompeltedAllInternalSteps()) {
                            try {
                                Thread.sleep(3 * 1000);
                            } catch (Exception localException) {
                                debugLog("Exception " + localException.getMessage());
                            }
                        } else {
                            debugLog("InternalStep All Completed");
                            break;
                        }
                    }
                }
            }

            debugLog("InternalStep Process Completed");
            // Whatever ended the loop, the handover to the next top-level step runs on a new
            // thread, which lets executeSteps return and doInBackground start polling.
            new Thread(() -> {
                // Always Executed next Step in a thread.

                executeNextStep();
            }).start();
        }


        /**
         * True once every internal step is completed, and also when there are none.
         */
        public boolean isCompeltedAllInternalSteps()
        {
            if(gscReadTelegramInternalSteps!=null)
            {
                for(int index = 0; index< gscReadTelegramInternalSteps.size(); index++)
                {
                    if(!gscReadTelegramInternalSteps.get(index).getCompleted())
                    {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Sums the remaining telegrams of all internal steps; like the top-level count it shrinks
         * as sendNextTelegram removes telegrams.
         */
        public int getNoOfTelegramForAllInternalSteps()
        {
            int totalGeniTelegrams = 0;
            if(gscReadTelegramInternalSteps!=null)
            {
                for(int index = 0; index< gscReadTelegramInternalSteps.size(); index++)
                {
                    totalGeniTelegrams = totalGeniTelegrams + gscReadTelegramInternalSteps.get(index).getGeniTelegramsCount();
                }
            }

            return totalGeniTelegrams;
        }

        public boolean isAnyInternalStepTerminated()
        {
            if(gscReadTelegramInternalSteps!=null)
            {
                for(int index = 0; index< gscReadTelegramInternalSteps.size(); index++)
                {
                    if(gscReadTelegramInternalSteps.get(index).getTerminated())
                        return true;
                }
            }
            return false;
        }

        public String getTerminatedInternalStepName()
        {
            if(gscReadTelegramInternalSteps!=null)
            {
                for(int index = 0; index< gscReadTelegramInternalSteps.size(); index++)
                {
                    if(gscReadTelegramInternalSteps.get(index).getTerminated())
                        return gscReadTelegramInternalSteps.get(index).stepName;

                }
            }
            return null;
        }

        /**
         * Links internal steps the way executeSteps does for the top level and starts the first;
         * because each internal step waits for its telegrams and then calls executeNextStep
         * directly, the whole sequence runs nested on this thread before the call returns.
         */
        public void executeInternalSteps()
        {
            debugLog(stepName+ ": "+getMethodName());
            if(gscReadTelegramInternalSteps!=null)
            {
                for(int index = 0; index< gscReadTelegramInternalSteps.size()-1; index++)
                {
                    gscReadTelegramInternalSteps.get(index).setNextStep( gscReadTelegramInternalSteps.get(index+1) );
                }
                if(!gscReadTelegramInternalSteps.isEmpty())
                {
                    gscReadTelegramInternalSteps.get(0).executeStep();
                }
            }
        }

        /**
         * Sends the read telegrams for one class-and-end entry one at a time; each reply or
         * request timeout triggers the next send from the handler, and the step finishes when its
         * list is empty.
         */
        private class GscDataSegmentReceivingInternalStep extends GscReadTelegramStep {

            private GscFileClassEndInfo gscFileClassEndInfo;
            private int telegarmIndex = 0 ;
            private boolean isCompletedAllTelegram = false ;
            public GscDataSegmentReceivingInternalStep(String stepName)
            {
                super(stepName);

                geniTelegrams = RequiredTelegramsForStep();
            }

            public GscDataSegmentReceivingInternalStep(String stepName, GscFileClassEndInfo gscFileClassEndInfo)
            {
                super(stepName);
                this.gscFileClassEndInfo = gscFileClassEndInfo;
                // The entry must be stored before RequiredTelegramsForStep runs, because that call
                // passes it to GscTelegramBuilder.
                geniTelegrams = RequiredTelegramsForStep();
            }

            public List<GeniTelegram> RequiredTelegramsForStep()
            {
                super.RequiredTelegramsForStep();
                // The base call only logs; the telegrams come from GscTelegramBuilder for this
                // entry, using the shared gscDeviceState, src, dstHandle and NOOFCLASSIDS.
                return GscTelegramBuilder.getGscReadTelegrams(src, dstHandle, gscDeviceState, NOOFCLASSIDS, gscFileClassEndInfo);

            }
            public void executeStep()
            {
                super.executeStep();
                actualExecute() ;

            }

            /**
             * Resets the per-run counters, sends the first telegram and then sleeps in 3 s steps
             * until the list is exhausted, the step is terminated or the task is cancelled; in
             * each case it then hands over, on this same thread, to the next internal step.
             */
            public void actualExecute() {
                isCompletedAllTelegram = false ;
                telegarmIndex = 0 ;
                sendNextTelegram();
                while(true)
                {
                    if(!cancelled)
                    {
                        if(getTerminated())
                        {

                            break;
                        }
                        else
                        {
                            if(isCompletedAllTelegram)
                            {

                                break;
                            }
                            else
                            {
                                try {
                                    Thread.sleep(3 * 1000);
                                } catch (Exception localException) {
                                    debugLog("Exception " + localException.getMessage());
                                }
                            }
                        }
                    }
                    else
                    {

                        break;
                    }
                }
                executeNextStep();
            }



            /**
             * Takes the head of this step's list, sends it alone with a new handler for its end
             * and index, and advances the shared progress; when the list is empty or the task is
             * cancelled it only sets isCompletedAllTelegram so the wait loop ends. Exceptions are
             * only logged.
             */
            private void sendNextTelegram()
            {
                try
                {
                    if(geniTelegrams.size()>0 && !cancelled)
                    {
                        telegarmIndex++;
                        debugLog(stepName+": GeniTelegrams Size   "+geniTelegrams.size());
                        // Removing the head is what moves the step forward, so each call advances
                        // by exactly one telegram and the step's count shrinks with it.
                        GeniTelegram currentGeniTelegram = geniTelegrams.remove(0);

                        List<GeniTelegram> geniTelegrams = new ArrayList<>();
                        geniTelegrams.add(currentGeniTelegram);


                        // Front-end requests get a handler that decodes the reply directly;
                        // back-end requests get a routing-status handler that keeps the original
                        // request for decoding the routed answer, and they use the longer
                        // interval.
                        if(gscFileClassEndInfo.getClassEndType() == GscClassEndType.Front)
                            gc.sendDirectTelegrams(geniTelegrams, new GeniReadFrontEndLdmRequestSetStatusHandler(gscFileClassEndInfo.getClassEndType(),telegarmIndex), FRONTEND_TIMEINTERVAL);
                        else
                            gc.sendDirectTelegrams(geniTelegrams, new GeniReadBackEndRountingStatusLdmRequestSetStatusHandler(gscFileClassEndInfo.getClassEndType(),currentGeniTelegram,telegarmIndex), BACKEND_TIMEINTERVAL);

                        int noOfTelegramSend = gscReceiveProgressWidget.getTotalTelegramSend();
                        gscReceiveProgressWidget.setTotalTelegramSend(
                                noOfTelegramSend + 1
                        );

                        // Progress uses the total set in doInBackground: with 40 telegrams in all
                        // and 9 already sent, this send gives (10 × 100.0) / 40 = 25 %.
                        int percentage = (int)(((noOfTelegramSend+1)*100.0)/ gscReceiveProgressWidget.getTotalTelegram());

                        updateProgress(percentage);


                    }
                    else
                    {

                        isCompletedAllTelegram = true;
                    }
                }
                catch(Exception ex)
                {

                    debugLog(stepName+": Calling "+getMethodName()+" Exception -> "+ ex);
                }

            }

            /**
             * Decodes a front-end reply into the front-end device state, keeping INFO results in
             * infoValues for the READ reply that follows.
             */
            private class GeniReadFrontEndLdmRequestSetStatusHandler implements LdmRequestSetStatusHandler {
                private final GscClassEndType gscClassEndType;
                private final int telegarmIndex;

                public GeniReadFrontEndLdmRequestSetStatusHandler(GscClassEndType gscClassEndType, int telegarmIndex) {
                    this.gscClassEndType = gscClassEndType;
                    this.telegarmIndex = telegarmIndex;
                }




                @Override
                public void requestCompleted() {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling requestCompleted ");
                }

                @Override
                public void requestTimedOut() {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling requestTimedOut ");
                    sendNextTelegram();
                }

                @Override
                public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram2) {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling telegramRejected "+geniTelegram.toString());

                }

                @Override
                public boolean telegramTimedOut(GeniTelegram telegram) {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling telegramTimedOut "+telegram.toString());
                    return false;
                }

                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues,
                                              boolean allRoutedTelegramsAcked) {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling "+getMethodName()+" "+allRoutedTelegramsAcked
                            +" \n Request  "+request.toString()
                            +" \n Reply  "+reply.toString()
                            +" \n ") ;

                    final List<GeniAPDU> requestApdus = request.parseAsApduList();
                    final List<GeniAPDU> replyApdus = reply.parseAsApduList();
                    if(requestApdus.size() != replyApdus.size()){
                        throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
                    }
                    Iterator<GeniAPDU> replyApduIterator = replyApdus.iterator();
                    GeniDeviceState geniDeviceState = getGeniDeviceState();
                    boolean sentNextTelegram = false;
                    for(GeniAPDU reqApdu : requestApdus) {
                        GeniAPDU replyApdu = replyApduIterator.next();

                        // The next telegram is requested once per reply, before this reply's APDUs
                        // are decoded.
                        if(!sentNextTelegram)
                        {
                            sendNextTelegram();
                            sentNextTelegram = true;
                        }

                        final int ack = replyApdu.getAcknowledgeCode();
                        final int operationSpec = reqApdu.getOperationSpecifier();
                        final int dataClass = reqApdu.getDataClass();

                        switch(ack) {
                            case 0: // ACK OK
                                switch(operationSpec) {
                                    case 0: // READ
                                        // Class 7 READ: the first request data byte is the key,
                                        // and all reply data bytes form one string stored under
                                        // it.
                                        if(dataClass == 7){
                                            byte key = reqApdu.getDataByte(0);
                                            int datalen = replyApdu.getDataLength();
                                            byte[] bytes = new byte[datalen];
                                            for (int i = 0; i < datalen; i++) {
                                                bytes[i] = replyApdu.getDataByte(i);
                                            }
                                            String s = GeniMeasureString.makeString(bytes);
                                            geniDeviceState.setClass7String(key, s);


                                        } else {
                                            // Classes above 7 hold wide values read with
                                            // getExtendedValueAtIndex, one per requested id; class
                                            // 12 is formatted with four hex digits and the others
                                            // with eight, so 0xFFFF or 0xFFFFFFFF respectively is
                                            // the all-ones value that needs the INFO check.
                                            if(dataClass > 7 ){
                                                for(int i=0; i<reqApdu.getDataLength(); i++) {
                                                    String replyString;

                                                    long longvalue = replyApdu.getExtendedValueAtIndex(replyApdu, i);


                                                    String empty="";

                                                    if (dataClass == 12) {

                                                        replyString = String.format("%04X", longvalue);

                                                        empty="FFFF";
                                                    }
                                                    else{

                                                        replyString = String.format("%08X", longvalue);

                                                        empty="FFFFFFFF";
                                                    }

                                                    GeniValueAddress gav = new GeniValueAddress(
                                                            (byte)dataClass, reqApdu.getDataByte(i));

                                                    if(replyString.equalsIgnoreCase(empty))
                                                    {

                                                        String add= ""+gav;

                                                        // Relies on infoValues holding one map per requested
                                                        // id in the same order as this request, as filled by
                                                        // the INFO reply handled before; entry i belongs to
                                                        // the i-th id.
                                                        HashMap<String,String> map = infoValues.get(i);

                                                        String infoValue = map.get(add);

                                                        int exactValue = Integer.parseInt(infoValue, 16);

                                                        // An INFO byte "A1" gives 0xA1 & 0x20 = 0x20, so the
                                                        // all-ones value is stored; "81" gives 0, so the
                                                        // address is listed as invalid and left out of the
                                                        // front-end lines.
                                                        if ((exactValue & VIDATA) == VIDATA )
                                                        {
                                                            geniDeviceState.setLong(gav,longvalue);

                                                        }
                                                        else
                                                        {

                                                            invalidValues.add(gav);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        geniDeviceState.setLong(gav,longvalue);
                                                    }

                                                }

                                                // Cleared after each READ APDU so the next INFO
                                                // reply starts a fresh list at index 0.
                                                infoValues.clear();

                                            }

                                            else
                                            {

                                                // Classes below 7 hold one byte per id, and the byte
                                                // 0xFF gets the same INFO check; a missing key or
                                                // non-hex INFO string makes parseInt throw
                                                // NumberFormatException, which is logged and skips
                                                // the rest of this APDU's ids.
                                                try {
                                                    for(int i=0; i<reqApdu.getDataLength(); i++) {

                                                        int reqAdd = requestApdus.get(0).getDataByte(i);

                                                        byte replData = replyApdu.getDataByte(i);

                                                        String replyString = String.format("%02X", replData);

                                                        GeniValueAddress gav = new GeniValueAddress(
                                                                (byte)dataClass, reqApdu.getDataByte(i));

                                                        if(replyString.equalsIgnoreCase("FF"))
                                                        {

                                                            String add= ""+gav;
                                                            HashMap<String,String> map = infoValues.get(i);

                                                            String infoValue = map.get(add);

                                                            int exactValue = Integer.parseInt(infoValue, 16);

                                                            if ((exactValue & 32) == 32 )
                                                            {

                                                                geniDeviceState.setByte(gav,replData);

                                                            }
                                                            else
                                                            {

                                                                invalidValues.add(gav);
                                                            }
                                                        }
                                                        else
                                                        {
                                                            geniDeviceState.setByte(gav,replData);
                                                        }



                                                    }
                                                    infoValues.clear();

                                                } catch (NumberFormatException localException) {
                                                    Log.e("Error",localException.getMessage());
                                                }

                                            }
                                        }
                                        break;

                                    // INFO reply: j walks the reply bytes while i walks the
                                    // requested ids, so each id gets one map holding its first
                                    // INFO byte as two hex digits.
                                    case 3: { // INFO
                                        int i = 0;
                                        int dataLen = replyApdu.getDataLength();
                                        for (int j = 0; j < dataLen; j++) {
                                            HashMap<String,String> temp = new HashMap<String,String>();
                                            int reqAdd = requestApdus.get(0).getDataByte(i);
                                            byte replData = replyApdu.getDataByte(j);


                                            GeniValueAddress gav = new GeniValueAddress(
                                                    (byte)dataClass, reqApdu.getDataByte(i));

                                            String replyString = String.format("%02X", replData);

                                            int exactValue = Integer.parseInt(replyString, 16);

                                            // A head byte with bit 0x02 set is followed by three
                                            // more bytes, which are skipped. Reply bytes 82 a b c
                                            // 20 for ids 5 and 6 give id 5 "82" and, after j moves
                                            // from 0 to 4, id 6 "20".
                                            if ( (exactValue & 2) == 2 || (exactValue & 3) == 3  )
                                            {
                                                j=j+3;

                                            }
                                            temp.put(""+gav, ""+replyString);
                                            infoValues.add(temp);

                                            i++;

                                        }
                                        break;
                                    }
                                    default :
                                        break;
                                }
                                break;
                            case 1: // data class unknown

                                debugLog(stepName+": Calling " + getMethodName() + "  ACK_DATA_CLASS_UNKNOWN for Request  "+ request);

                                break;
                            case 2: // data item id unknown

                                debugLog(stepName+": Calling " + getMethodName() + "  ACK_DATA_ITEM_ID_UNKNOWN for Request  "+ request);

                                break;
                            case 3: // operation illegal

                                debugLog(stepName+": Calling " + getMethodName() + "  ACK_OPERATION_ILLEGAL for Request  "+ request);
                                break;
                            default:

                                debugLog(stepName+": Calling " + getMethodName() + "  NON ZERO ACK for Request  "+ request);
                                break;
                        }
                    }
                    // Returns null rather than the reply; the decoded values are already in the
                    // device state and infoValues.
                    return null;
                }

            }

            /**
             * Handles routing-status replies to a back-end request: it polls again while a
             * five-byte reply carries status 1 or 2, decodes a reply that already holds the
             * answer, or sends an unidentified follow-up request; mainRequest is the original
             * back-end telegram used when decoding.
             */
            private class GeniReadBackEndRountingStatusLdmRequestSetStatusHandler implements LdmRequestSetStatusHandler {
                private final GscClassEndType gscClassEndType;
                private final int telegarmIndex;
                /**
                 * Counts the empty class 9 polls sent for this request; polls continue while it is
                 * at most totalNoOfTry, so four are sent before moving on.
                 */
                private int cntNoOfTry= 0;
                private final int totalNoOfTry = 3;
                private final GeniTelegram mainRequest;

                public GeniReadBackEndRountingStatusLdmRequestSetStatusHandler(GscClassEndType gscClassEndType,GeniTelegram mainRequest, int telegarmIndex) {
                    this.gscClassEndType = gscClassEndType;
                    this.telegarmIndex = telegarmIndex;
                    this.mainRequest = mainRequest;
                }

                @Override
                public void requestCompleted() {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling requestCompleted ");
                }

                @Override
                public void requestTimedOut() {

                    // As on the front end, a request timeout moves on to the next telegram.
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling BE requestTimedOut ");

                    sendNextTelegram();
                }

                @Override
                public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram2) {

                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling telegramRejected "+geniTelegram.toString());
                }

                @Override
                public boolean telegramTimedOut(GeniTelegram telegram) {

                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling telegramTimedOut "+telegram.toString());
                    return false;
                }

                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues,
                                              boolean allRoutedTelegramsAcked) {
                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ "Routing Status : Calling "+getMethodName()+" "+allRoutedTelegramsAcked
                            +" \n Request  "+request.toString()
                            +" \n Reply  "+reply.toString()
                            +" \n ") ;

                    final List<GeniAPDU> requestApdus = request.parseAsApduList();
                    final List<GeniAPDU> replyApdus = reply.parseAsApduList();
                    if(requestApdus.size() != replyApdus.size()){
                        throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
                    }
                    Iterator<GeniAPDU> replyApduIterator = replyApdus.iterator();
                    boolean sentNextTelegram = false;
                    for(GeniAPDU reqApdu : requestApdus) {
                        GeniAPDU replyApdu = replyApduIterator.next();
                        final int ack = replyApdu.getAcknowledgeCode();
                        final int operationSpec = reqApdu.getOperationSpecifier();
                        final int dataClass = reqApdu.getDataClass();

                        debugLog(stepName +"TelegramIndex :"+telegarmIndex+ " Ack "+ack +" oper "+ operationSpec + " dataClass "+dataClass);

                        switch(ack) {
                            case 0: // ACK OK
                                switch(operationSpec) {
                                    case 0: // READ
                                        // Only a class 9 request is treated as a routing status; a
                                        // READ reply for any other class is logged, resets the
                                        // poll count and moves on.
                                        if(dataClass == 9){
                                            List<GeniAPDU> apduList = reply.parseAsApduList();

                                            GeniAPDU apdu = apduList.get(0);
                                            byte key = apdu.getDataByte(0);
                                            debugLog(stepName +": Routing Status " + key);
                                            // len is the length of the whole reply telegram, not
                                            // of the APDU, and key is the first data byte of the
                                            // first reply APDU.
                                            int len = reply.getLength();

                                            if((key == 1 || key == 2) && len == 5) {

                                                if(cntNoOfTry<=totalNoOfTry)
                                                {
                                                    // The poll is a class 9 APDU built from a single
                                                    // zero byte, sent with this same handler so its
                                                    // reply lands here again and the count continues.
                                                    GeniBuilder eb = new GeniBuilder((byte) 39, src, dstHandle);
                                                    final byte[] serviceData = {0};
                                                    eb.addAPDU(9, 0, serviceData, 0, 0);

                                                    GeniTelegram routingsTelegram = eb.close().asTelegram();
                                                    List<GeniTelegram> routingTelegram = new ArrayList<GeniTelegram>();
                                                    routingTelegram.add(routingsTelegram);
                                                    debugLog(stepName +": Sending Empty " + routingsTelegram.toString());
                                                    cntNoOfTry++;
                                                    debugLog(stepName +": Retry after reply No. " + cntNoOfTry);
                                                    gc.sendDirectTelegrams(routingTelegram, this, BACKEND_TIMEINTERVAL);
                                                }
                                                else {
                                                    // After the last allowed poll the counter is reset
                                                    // and the next telegram is sent, leaving this
                                                    // request without a stored value.
                                                    debugLog(stepName + " Continue after retry ");
                                                    cntNoOfTry=0;
                                                    sendNextTelegram();
                                                }

                                            } else {
                                                if (len >= 5) {
                                                    key = apdu.getDataByte(3);
                                                    int key1 = 0;
                                                    // The fourth data byte's top two bits decide: 0x45
                                                    // (69) gives 1, 0xC5 (-59, sign-extended by the
                                                    // shift) gives 3, and the mask keeps the result in 0
                                                    // to 3.
                                                    int check = (key >> 6) & 0x3;
                                                    // A check of 0 is treated as this reply already
                                                    // holding the answer, which is decoded against the
                                                    // original request.
                                                    if (check == 0) {
                                                        debugLog(stepName +"Routed Telegram: > than 5 \n Request  " + request + " \n Reply  " + reply + " \n ");
                                                        debugLog(stepName +"Routed Telegram: > than 5 Check Byte " + check);
                                                        return geniReply_RoutedTelegram(mainRequest, reply, ldmValues, allRoutedTelegramsAcked);
                                                    }
                                                    boolean sifRequired = false;
                                                    try {
                                                        debugLog(stepName +"Routed Telegram: > than 5 Check Byte Else " + check);
                                                        // An unidentified request is sent only when bit 0x80
                                                        // of that byte is set and routedCount is still 0;
                                                        // this class only increments routedCount, so within
                                                        // one task this happens once at most.
                                                        key = apdu.getDataByte(3);
                                                        //Check sif bit is set
                                                        if ( (key & 0xFF & 0x80 ) == 0x80 && routedCount == 0)
                                                            sifRequired = true;

                                                        List<GeniTelegram> toBeSend = new ArrayList<GeniTelegram>();

                                                        if (sifRequired ) {
                                                            // The class id comes from byte 8 of the original
                                                            // request, and its bytes from index 10 are copied up
                                                            // to, not including, the first one equal to reply
                                                            // data byte 4; more than six bytes overflow
                                                            // convertValue, the exception is logged and nothing
                                                            // is sent.
                                                            byte clsid = mainRequest.getByteAt(8);

                                                            byte convertValue[] = new byte[6];

                                                            for (int index = 10; index < mainRequest.getLength(); index++) {
                                                                if(mainRequest.getByteAt(index) != apdu.getDataByte(4))
                                                                    convertValue[key1++] = mainRequest.getByteAt(index);
                                                                else
                                                                    break;
                                                            }
                                                            byte dstValue[] = new byte[key1];
                                                            System.arraycopy(convertValue, 0, dstValue, 0, key1);
                                                            toBeSend = createUnidentifedRequest(toBeSend, dstValue, clsid);
                                                            GeniTelegram unidentified = toBeSend.get(0);
                                                            // The answer goes to a handler that decodes it
                                                            // against the unidentified request just built.
                                                            gc.sendDirectTelegrams(toBeSend, new GeniReadBackEndActualReplyLdmRequestSetStatusHandler(gscFileClassEndInfo.getClassEndType(), unidentified, telegarmIndex), BACKEND_TIMEINTERVAL);
                                                            routedCount++;
                                                        }
                                                        else {
                                                            // Without the bit, or once a routed request has been
                                                            // sent, the value is skipped and the next telegram
                                                            // goes out.
                                                            sendNextTelegram();
                                                        }


                                                    } catch (Exception localException) {
                                                        Log.e("Error",localException.getMessage());
                                                    }


                                                }

                                            }
                                        }
                                        else
                                        {
                                            debugLog(stepName +": Repy to Empty "+reply +" \n " );
                                            cntNoOfTry=0;
                                            sendNextTelegram();


                                        }
                                        break;
                                    default:
                                        break;
                                }
                                break;
                            case 1: // data class unknown

                                debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling " + getMethodName() + "  ACK_DATA_CLASS_UNKNOWN for Request  "+ request);

                                allRoutedTelegramsAcked = false;
                                // Any non-zero ACK moves on to the next telegram, once per reply.
                                if(!sentNextTelegram) { sendNextTelegram(); sentNextTelegram = true; }
                                break;
                            case 2: // data item id unknown

                                debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling " + getMethodName() + "  ACK_DATA_ITEM_ID_UNKNOWN for Request  "+ request);

                                allRoutedTelegramsAcked = false;
                                if(!sentNextTelegram) { sendNextTelegram(); sentNextTelegram = true; }
                                break;
                            case 3: // operation illegal

                                debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling " + getMethodName() + "  ACK_OPERATION_ILLEGAL for Request  "+ request);

                                allRoutedTelegramsAcked = false;
                                if(!sentNextTelegram) { sendNextTelegram(); sentNextTelegram = true; }
                                break;
                            default:

                                debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling " + getMethodName() + "  NON ZERO ACK for Request  "+ request);

                                allRoutedTelegramsAcked = false;
                                if(!sentNextTelegram) { sendNextTelegram(); sentNextTelegram = true; }
                                break;
                        }
                    }

                    return null;
                }

            }

            /**
             * Returns true when the first binary digit is 1: "C3" becomes "11000011" and passes,
             * "45" becomes "01000101" and fails. Values above 0xFF give longer binary strings, so
             * their first two digits are tested instead.
             */
            private boolean validateSifBit(String strValue)
            {
                String sbinary = hexToBin(strValue);
                sbinary = sbinary.substring(0, 2);

                if(sbinary.equals("10") || sbinary.equals("11"))
                {
                    return true;
                }
                return false;

            }

            /**
             * Parses the hex text and left-pads its binary form with zeros to eight digits, e.g.
             * "5" becomes "00000101"; a non-hex string throws NumberFormatException.
             */
            private String hexToBin(String strValue) {
                int i = Integer.parseInt(strValue,16);
                String binary = Integer.toBinaryString(i);
                while(binary.length() < 8 ){
                    binary = "0"+binary;
                }
                return binary;
            }

            /**
             * Wraps a plain read of classId over the given ids into a class 9 routed request: the
             * inner telegram's text form is cut down and prefixed with FF 02, turned back into
             * bytes and used as the data of a class 9 APDU. The routed telegram is appended to the
             * given list, which is also returned.
             */
            private List<GeniTelegram> createUnidentifedRequest(List<GeniTelegram> geniTelegramList, byte[] unidentified, int classId) {

                GeniBuilder eb = new GeniBuilder(5, (byte) 39, src, dstHandle);

                eb.addAPDU(classId, 0, unidentified);

                GeniTelegram telegram = eb.close().asTelegram();

                // Relies on toString giving space-separated two-digit hex bytes. With ten tokens,
                // payloadLength is 10 - 4 - 2 = 4 and new_telegram is FF 02 followed by tokens 4
                // to 7.
                String[] sample_telegram = telegram.toString().split(" ");
                // Skip the first 4 and the last 2 bytes of the telegram, prefixed by FF 02
                int payloadLength = sample_telegram.length - 4 - 2;
                String[] new_telegram = new String[payloadLength + 2];

                new_telegram[0] = "FF";
                new_telegram[1] = "02";

                for (int i = 0; i < payloadLength ; i++) {
                    new_telegram[i+2] = sample_telegram[i+4];
                }

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < new_telegram.length ; i++) {
                    sb.append(new_telegram[i]);
                }

                byte[] bytesHex = hexStringToByteArray(sb.toString());

                GeniBuilder ee = new GeniBuilder(18, (byte) 39, src, dstHandle);
                int routedDataClass = 9;
                // The inner bytes become the data of a class 9 APDU with second argument 0, as in
                // the routing polls.
                ee.addAPDU(routedDataClass,0, bytesHex);
                GeniTelegram routedTelegram = ee.close().asTelegram();
                Log.d("RoutedTelegeram","Value " + routedTelegram.toString() + "\n");
                geniTelegramList.add(routedTelegram);
                return geniTelegramList;
            }

            /**
             * Receives the reply to the unidentified request and decodes it against that request;
             * a request timeout moves on to the next telegram.
             */
            private class GeniReadBackEndActualReplyLdmRequestSetStatusHandler implements LdmRequestSetStatusHandler {
                private final GscClassEndType gscClassEndType;
                private final int telegarmIndex;
                private final GeniTelegram mainRequest;

                public GeniReadBackEndActualReplyLdmRequestSetStatusHandler(GscClassEndType gscClassEndType, GeniTelegram mainRequest, int telegarmIndex) {
                    this.gscClassEndType = gscClassEndType;
                    this.mainRequest = mainRequest;
                    this.telegarmIndex = telegarmIndex;
                }

                @Override
                public void requestCompleted() {

                    debugLog(stepName +"TelegramIndex :"+ telegarmIndex+ ": Calling requestCompleted ");
                }

                @Override
                public void requestTimedOut() {

                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling BE requestTimedOut ");

                    sendNextTelegram();
                }

                @Override
                public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram2) {

                    debugLog(stepName +"TelegramIndex :" + telegarmIndex +": Calling telegramRejected "+geniTelegram.toString());
                }

                @Override
                public boolean telegramTimedOut(GeniTelegram telegram) {

                    debugLog(stepName +"TelegramIndex :"+telegarmIndex+ ": Calling telegramTimedOut "+telegram.toString());
                    return false;
                }

                @Override
                public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues,
                                              boolean allRoutedTelegramsAcked) {

                    debugLog(stepName +"Routed TelegramIndex :"+telegarmIndex+"Routing Reply: Calling "+getMethodName()+" "+allRoutedTelegramsAcked
                            +" \n Request  "+request.toString()
                            +" \n Reply  "+reply.toString()
                            +" \n ") ;

                    return geniReply_RoutedTelegram(mainRequest, reply, ldmValues, allRoutedTelegramsAcked);
                }

            }

            /**
             * Unwraps a routed exchange: only the first APDU of request and reply is used, the
             * first four data bytes of each are dropped, and data byte 2 of each supplies the
             * inner data class. Both are rebuilt as local telegrams so the inner APDUs can be
             * parsed and decoded like front-end replies.
             */
            private GeniTelegram geniReply_RoutedTelegram(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues, boolean allRoutedTelegramsAcked) {
                List<GeniAPDU> requestApdus = request.parseAsApduList();
                List<GeniAPDU> replyApdus = reply.parseAsApduList();

                GeniAPDU requestAPDU = requestApdus.get(0);
                GeniAPDU replyAPDU = replyApdus.get(0);


                // A data length below 4 keeps the whole length instead of going negative; 10 data
                // bytes give 6 copied from offset 4.
                int tempLen = (requestAPDU.getDataLength() - 4) < 0 ? requestAPDU.getDataLength() : (requestAPDU.getDataLength() - 4);
                byte[] temp = new byte[tempLen];

                int dstLen = (replyAPDU.getDataLength() - 4) < 0 ? replyAPDU.getDataLength() : (replyAPDU.getDataLength() - 4);
                byte[] dst = new byte[dstLen];

                requestAPDU.copyDataBytesTo(temp, 4, 0, tempLen);
                replyAPDU.copyDataBytesTo(dst, 4, 0, dstLen);

                int temp_data_class = (int) requestAPDU.getDataByte(2);

                GeniBuilder eb = new GeniBuilder((byte) 39, src, dstHandle);
                eb.addAPDU(temp_data_class, 0, temp);
                GeniTelegram routedTelegram = eb.close().asTelegram();
                List<GeniAPDU> routedList = routedTelegram.parseAsApduList();

                temp_data_class = (int) replyAPDU.getDataByte(2);

                eb = new GeniBuilder((byte) 36, src, dstHandle);

                eb.addAPDU(temp_data_class, 0, dst);
                GeniTelegram replyRoutedTelegram = eb.close().asTelegram();
                List<GeniAPDU> replyRouted = replyRoutedTelegram.parseAsApduList();


                debugLog(stepName + " : Calling Backend APDU " + getMethodName() + " " + allRoutedTelegramsAcked
                        + " \n Request  " + routedTelegram
                        + " \n Reply  " + replyRoutedTelegram
                        + " \n ");


                if (routedList.size() != replyRouted.size()) {
                    throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
                }
                Iterator<GeniAPDU> replyApduIterator = replyRouted.iterator();
                GeniDeviceState geniDeviceState = getGeniDeviceState();
                boolean sentNextTelegram = false;
                for (GeniAPDU reqApdu : routedList) {
                    GeniAPDU replyApdu = replyApduIterator.next();


                    final int ack = replyApdu.getAcknowledgeCode();
                    final int operationSpec = reqApdu.getOperationSpecifier();
                    final int dataClass = reqApdu.getDataClass();

                    switch (ack) {
                        case 0: // ACK OK
                            // Only an ACK of 0 sends the next telegram here; the other ACKs are
                            // only logged.
                            if (!sentNextTelegram) {
                                sendNextTelegram();
                                sentNextTelegram = true;
                            }
                            switch (operationSpec) {
                                case 0: // READ
                                    if (dataClass == 7) {
                                        byte key = reqApdu.getDataByte(0);
                                        int datalen = replyApdu.getDataLength();
                                        byte[] bytes = new byte[datalen];
                                        for (int i = 0; i < datalen; i++) {
                                            bytes[i] = replyApdu.getDataByte(i);
                                        }
                                        String s = GeniMeasureString.makeString(bytes);
                                        geniDeviceState.setClass7String(key, s);


                                    } else if (dataClass == 10) {
                                        // The field id is the first request data byte and the sub
                                        // id combines the next two big-endian: bytes 4C 00 01 give
                                        // 76 and (0 << 8) | 1 = 1.
                                        int fieldId1 = reqApdu.getDataByte(0) & 0xFF;
                                        int fieldId2 = (reqApdu.getDataByte(1) & 0xFF) << 8;

                                        int fullFieldId = fieldId2 | (reqApdu.getDataByte(2) & 0xFF);

                                        int objectType = replyApdu.getDataByte(2) & 0xFF;

                                        // Reply data byte 6 gives the content size, capped at 46;
                                        // contents are copied from reply data byte 7 on, and an
                                        // exception during the copy is logged while the object is
                                        // still stored.
                                        int contentsSize = replyApdu.getDataByte(6) & 0xFF;

                                        // Cannot exceed 46 bytes of content
                                        if (contentsSize > 46) {
                                            contentsSize = 46;
                                        }

                                        Class10DataObject dataObject = new Class10DataObject(fieldId1, fullFieldId);

                                        dataObject.setObjectLength(contentsSize);
                                        dataObject.setObjectType(objectType);
                                        dataObject.setObjectVersion(0);

                                        byte[] objectContents = dataObject.getObjectDataBytes();

                                        try {
                                            for (int i = 0; i < contentsSize; i++) {
                                                objectContents[i] = replyApdu.getDataByte(7 + i);
                                            }

                                        } catch (Exception ex) {
                                            debugLog(ex.toString());
                                        }

                                        // Class 10 objects go to the front-end device state
                                        // whatever end this step reads, and the available flag
                                        // switches on the class 10 block in DisplayGSCParserData.
                                        gscDeviceState.setClass10DataObjectAvailable(true);
                                        gscDeviceState.getFrontEndGeniDeviceState().addClass10DataObject(dataObject);


                                    } else {
                                        // Other classes above 7 store one wide value per id and
                                        // classes below 7 one byte per id, with no INFO check on
                                        // this routed path.
                                        if (dataClass > 7) {
                                            try {
                                                for (int i = 0; i < reqApdu.getDataLength(); i++) {

                                                    long longvalue = replyApdu.getExtendedValueAtIndex(replyApdu, i);


                                                    geniDeviceState.setLong(new GeniValueAddress(
                                                            (byte) dataClass, reqApdu.getDataByte(i)), longvalue);


                                                }


                                            } catch (Exception localException) {
                                                Log.e("Error", localException.getMessage());


                                            }

                                        }
                                        else {

                                            for (int i = 0; i < reqApdu.getDataLength(); i++) {

                                                GeniValueAddress address = new GeniValueAddress((byte) dataClass, reqApdu.getDataByte(i));

                                                byte replyData = replyApdu.getDataByte(i);

                                                geniDeviceState.setByte(address, replyData);


                                            }

                                        }
                                    }
                                    break;

                                case 3: { // INFO
                                    List<GeniInfoUnit> infoUnits = replyApdu.parseAllInfo();
                                    for (int i = 0; i < reqApdu.getDataLength(); i++) {
                                        if (i < infoUnits.size()) {
                                            GeniInfoUnit info = infoUnits.get(i);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        case 1: // data class unknown

                            debugLog(stepName + ": Calling " + getMethodName() + "  ACK_DATA_CLASS_UNKNOWN for Request  " + request);

                            break;
                        case 2: // data item id unknown

                            debugLog(stepName + ": Calling " + getMethodName() + "  ACK_DATA_ITEM_ID_UNKNOWN for Request  " + request);

                            break;
                        case 3: // operation illegal

                            debugLog(stepName + ": Calling " + getMethodName() + "  ACK_OPERATION_ILLEGAL for Request  " + request);
                            break;
                        default:

                            debugLog(stepName + ": Calling " + getMethodName() + "  NON ZERO ACK for Request  " + request);
                            break;
                    }
                }
                return null;
            }

            public GeniDeviceState getGeniDeviceState()
            {

                // Picks the device state for this entry's end from gscDeviceState, so decoded
                // values land in the state of the end being read.
                return gscDeviceState.getGeniDeviceStates(gscFileClassEndInfo.getClassEndType());
            }

        }
    }


    /**
     * Needs no telegrams of its own: it copies the class 10 objects already held by the current
     * device into gscDeviceState, then hands over.
     */
    private class GscReadClass10TelegramStep extends GscReadTelegramStep {
        public GscReadClass10TelegramStep(String stepName)
        {

            super(stepName);
            geniTelegrams = RequiredTelegramsForStep();

        }
        public List<GeniTelegram> RequiredTelegramsForStep()
        {
            super.RequiredTelegramsForStep();
            // An empty list, so this step adds nothing to the progress total.
            return new ArrayList<>();

        }
        public void executeStep()
        {
            super.executeStep();
            debugLog(stepName+": Calling "+getMethodName());
            actualExecute() ;

        }

        public void actualExecute()
        {
            if(gc!=null)
            {
                GeniDevice geniDevice  = (GeniDevice)gc.getCurrentDevice();
                // The handover happens only when a context and a current device exist; otherwise
                // this step never sets completed and doInBackground keeps polling until cancelled
                // or a step is terminated.
                if(geniDevice!=null)
                {
                    GeniDeviceState deviceState = geniDevice.getDeviceState() ;
                    Collection<Class10DataObject> class10DataObjects = deviceState.getAllClass10DataObject();
                    for(Class10DataObject class10DataObject: class10DataObjects)
                    {
                        int fieldId1 = class10DataObject.getDataId();

                        int fullFieldId = class10DataObject.getSubId();

                        // Only the object with data id 0x4C and sub id 0 is copied, and it goes
                        // into the front-end state.
                        if(fieldId1 == 0x4C && fullFieldId == 0) {
                            gscDeviceState.setClass10DataObjectAvailable(true);
                            gscDeviceState.getFrontEndGeniDeviceState().addClass10DataObject(class10DataObject);
                        }
                    }
                    executeNextStep();
                }
            }


        }

        /**
         * Status handler for class 10 read replies: each reply, rejection and per-telegram timeout
         * hands over to the next step, and a matching READ reply becomes a Class10DataObject in
         * the front-end state.
         */
        private class GeniReadClass10LdmRequestSetStatusHandler implements LdmRequestSetStatusHandler {
            private final GscClassEndType gscClassEndType;

            public GeniReadClass10LdmRequestSetStatusHandler(GscClassEndType gscClassEndType) {
                this.gscClassEndType = gscClassEndType;
            }

            public GeniDeviceState getGeniDeviceState()
            {

                return gscDeviceState.getGeniDeviceStates(gscClassEndType);
            }


            @Override
            public void requestCompleted() {

                debugLog(stepName+": Calling requestCompleted ");
            }

            @Override
            public void requestTimedOut() {

                debugLog(stepName+": Calling requestTimedOut ");
            }

            @Override
            public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram1) {
                debugLog(stepName+": Calling telegramRejected "+geniTelegram.toString());
                executeNextStep();
            }

            @Override
            public boolean telegramTimedOut(GeniTelegram geniTelegram) {
                debugLog(stepName+": Calling telegramTimedOut "+geniTelegram.toString());
                executeNextStep();
                return false;
            }

            @Override
            public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues ldmValues, boolean everythingOkay) {
                // The handover runs first and synchronously, so the following steps execute before
                // this reply is decoded.
                executeNextStep();

                debugLog(stepName+": Calling "+"Receiving"+ reply.toString());

                final List<GeniAPDU> requestApdus = request.parseAsApduList();
                final List<GeniAPDU> replyApdus = reply.parseAsApduList();
                if(requestApdus.size() != replyApdus.size()){
                    throw new IllegalStateException("Request and reply does not have same number of APDUs. Mismatched reply?");
                }
                Iterator<GeniAPDU> replyApduIterator = replyApdus.iterator();
                GeniDeviceState geniDeviceState = getGeniDeviceState();
                for(GeniAPDU reqApdu : requestApdus) {
                    GeniAPDU replyApdu = replyApduIterator.next();

                    final int ack = replyApdu.getAcknowledgeCode();
                    final int operationSpec = reqApdu.getOperationSpecifier();
                    final int dataClass = reqApdu.getDataClass();

                    switch(ack) {
                        case 0: // ACK OK
                            switch(operationSpec) {
                                case 0: // READ
                                    if(dataClass == 10 ){
                                        int fieldId1 = reqApdu.getDataByte(0) & 0xFF;
                                        int fieldId2 = (reqApdu.getDataByte(1) & 0xFF) << 8;

                                        int fullFieldId = fieldId2 | (reqApdu.getDataByte(2) & 0xFF);

                                        // A READ reply is kept only when its first data byte
                                        // equals the sub id; sub id 1 needs reply byte 0 to be 1.
                                        if (fullFieldId == (replyApdu.getDataByte(0) & 0xFF)) {
                                            int objectType = replyApdu.getDataByte(2) & 0xFF;

                                            int contentsSize = replyApdu.getDataByte(6) & 0xFF;

                                            // Cannot exceed 46 bytes of content
                                            if (contentsSize > 46) {
                                                contentsSize = 46;
                                            }

                                            Class10DataObject dataObject = new Class10DataObject(fieldId1, fullFieldId);

                                            dataObject.setObjectLength(contentsSize);
                                            dataObject.setObjectType(objectType);
                                            dataObject.setObjectVersion(0);

                                            byte[] objectContents = dataObject.getObjectDataBytes();

                                            try {
                                                for (int i = 0; i < contentsSize; i++) {
                                                    objectContents[i] = replyApdu.getDataByte(7 + i);
                                                }
                                            } catch(Exception ex) {
                                                debugLog(ex.toString());
                                            }

                                            gscDeviceState.setClass10DataObjectAvailable(true);
                                            gscDeviceState.getFrontEndGeniDeviceState().addClass10DataObject(dataObject);
                                        }


                                    }
                                    break;

                                case 3: // INFO

                                    List<GeniInfoUnit> infoUnits = replyApdu.parseAllInfo();
                                    for(int i=0; i<reqApdu.getDataLength(); i++){

                                        if(i < infoUnits.size())
                                        {
                                            GeniInfoUnit info = infoUnits.get(i);
                                        }

                                    }
                                    break;

                                default:
                                    break;
                            }
                            break;
                        case 1: // data class unknown
                            Log.e(TAG, "Reply had a ACK of 1: Data Class unknown, reply APDU data field will be empty. req:" + request + ". Reply: " + reply);

                            break;
                        case 2: // data item id unknown
                            int firstUnknownField = replyApdu.getDataByte(0) & 0xFF;

                            Log.e(TAG, "Reply had a ACK of 2: First unknown field " + firstUnknownField
                                    + ". req:" + request + ". Reply: " + reply);



                            break;
                        case 3: // operation illegal
                            Log.e(TAG, "Reply had a ACK of 3: Operation illegal or Data Class write buffer is full, APDU data field will be empty. req:" + request + ". Reply: " + reply);

                            break;
                        default:
                            Log.e(TAG, "Reply had a nonzero ACK. Skipping apdu. req:" + request + ". Reply: " + reply);
                            break;
                    }


                }



                // Returns the reply unchanged, unlike the segment handlers, which return null.
                return reply;
            }

        }
    }

    /**
     * Ends the chain: it has no telegrams and no next step, so running it just sets its completed
     * flag, which lets doInBackground see all steps done.
     */
    private class GscReadTelegramCompletedStep extends GscReadTelegramStep
    {
        public GscReadTelegramCompletedStep(String stepName)
        {

            super(stepName);
            geniTelegrams = RequiredTelegramsForStep();
        }

        public List<GeniTelegram> RequiredTelegramsForStep()
        {
            return super.RequiredTelegramsForStep();
        }
        public void executeStep()
        {
            super.executeStep();
            actualExecute() ;

        }

        public void actualExecute()
        {
            executeNextStep();
        }

        /**
         * Its status callbacks only log or do nothing, since this step sends no telegrams.
         */
        @Override
        public GeniTelegram geniReply(GeniTelegram geniTelegram, GeniTelegram geniTelegram2, LdmValues ldmValues, boolean b) {
            debugLog("geniReply->:"+stepName+geniTelegram2) ;
            return null;
        }

        @Override
        public void requestCompleted() {

        }

        @Override
        public void requestTimedOut() {

        }

        @Override
        public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram1) {

        }

        @Override
        public boolean telegramTimedOut(GeniTelegram geniTelegram) {
            return false;
        }
    }


    /**
     * Common state and handover logic of every step. A step is an LdmRequestSetStatusHandler so it
     * can be given to sendDirectTelegrams itself; by default any timeout or rejection marks it
     * terminated, and a reply hands over to the next step on a new thread.
     */
    private abstract class GscReadTelegramStep implements LdmRequestSetStatusHandler {

        /**
         * Next step in the chain, set by executeSteps or executeInternalSteps; null for the last
         * one.
         */
        protected GscReadTelegramStep gscWriteTelegramNextStep;

        /**
         * Requests this step still has to send; null when the step has none, which
         * getGeniTelegramsCount counts as 0.
         */
        protected List<GeniTelegram> geniTelegrams;
        protected boolean completed = false;
        protected boolean terminated = false;
        protected String stepName;

        public GeniTelegram geniReply(GeniTelegram geniTelegram, GeniTelegram reply, LdmValues ldmValues, boolean b) {
            debugLog(stepName+": Calling "+getMethodName() + " " + b
                    +" \n Request  "+geniTelegram.toString()
                    +" \n Reply  "+reply.toString()
                    +" \n ") ;

            new Thread(() -> {
                // Always Executed next Step in a thread.
                executeNextStep();
            }).start();

            return reply;

        }
        public GscReadTelegramStep(String stepName)
        {
            this.stepName = stepName;



        }

        public int getGeniTelegramsCount()
        {
            if(geniTelegrams!=null)
                return geniTelegrams.size();

            return 0;
        }



        /**
         * The argument must not be null, because its name is read for the log line.
         */
        public void setNextStep(GscReadTelegramStep gscWriteTelegramNextStep)
        {

            debugLog(stepName+": "+"Assigning Next Step is " +gscWriteTelegramNextStep.stepName) ;
            this.gscWriteTelegramNextStep = gscWriteTelegramNextStep;
        }

        /**
         * Marks this step completed and starts the next one on the current thread, so a chain of
         * steps runs nested unless a step moves to a new thread first. While processStopped is set
         * it first sleeps 2 s and calls itself again.
         */
        public void executeNextStep() {
            if (getProcessStopped()) {
                try {
                    Thread.sleep(2 * 1000);
                    executeNextStep();
                } catch (Exception localException) {
                    debugLog(localException.toString());
                }
            }

            debugLog(stepName+": Calling "+getMethodName()) ;

            setCompleted(true);

            if(gscWriteTelegramNextStep!=null)
            {

                debugLog(gscWriteTelegramNextStep.stepName+": Calling") ;

                gscWriteTelegramNextStep.executeStep();
            }
        }

        public void setCompleted(boolean completed) {
            this.completed = completed;
            debugLog(stepName+": Calling "+getMethodName()) ;
        }
        public boolean getCompleted() {
            return this.completed;
        }

        public void setTerminated(boolean terminated) {
            this.terminated = terminated;
            debugLog(stepName+": Calling "+getMethodName()) ;
        }
        public boolean getTerminated() {
            return this.terminated;
        }

        /**
         * Returns the method name at index 3 of the current thread's stack trace, or an empty
         * string when the trace has four or fewer frames; it appears only in log text.
         */
        public String getMethodName()
        {
            StackTraceElement stackTraceElement[] = Thread.currentThread().getStackTrace();
            return stackTraceElement.length>4?stackTraceElement[3].getMethodName():"";

        }

        /**
         * Only logs; subclasses call it first and then do their work in actualExecute.
         */
        public void executeStep()
        {

            debugLog(stepName+": Calling "+getMethodName()) ;
        }

        public void mockExceute()
        {

            debugLog(stepName+": Calling "+getMethodName()) ;
            executeNextStep();
        }
        /**
         * Returns null, which getGeniTelegramsCount treats as no telegrams; subclasses that send
         * build their own list.
         */
        public List<GeniTelegram> RequiredTelegramsForStep()
        {

            debugLog(stepName+": Calling "+getMethodName()) ;
            return null;
        }

        @Override
        public void requestCompleted() {

            debugLog(stepName+": Calling "+getMethodName()) ;
        }

        /**
         * A request timeout, a rejected telegram or a timed-out telegram marks the step
         * terminated, which ends doInBackground's wait loop; the segment handlers override these
         * to move on instead.
         */
        @Override
        public void requestTimedOut() {

            debugLog(stepName+": Calling "+getMethodName()) ;

            setTerminated(true);
        }

        @Override
        public void telegramRejected(GeniTelegram geniTelegram, GeniTelegram geniTelegram1) {

            debugLog(stepName+": Calling "+getMethodName()) ;

            setTerminated(true);
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram geniTelegram) {

            debugLog(stepName+": Calling "+getMethodName()) ;

            setTerminated(true);
            return false;
        }
    }


}
