/*
 * Runs a production-setup wizard step that writes a fixed 39-character production string to the
 * current device, either directly or together with a GSC configuration transfer. onNextClicked
 * reads the GSC file name from the delegate's key-value map. If the GSC option is off, it runs a
 * chain of request sets: unlock, write the string, lock, then one direct GENI telegram. If the
 * option is on, it checks for internet and cloud metadata, then starts a
 * GscTransferProgressWidget, and onWriteComplete resumes at the telegram step. gcd, gsc, gscGroup
 * and gscFileName are set in onNextClicked and read by the later steps and by
 * GscConfigNumberSearch, so onNextClicked must run first.
 */
package com.obnefen.r10k.gui.product_data;

import android.app.Dialog;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.gsc.GscDBAdapter;
import com.obnefen.r10k.gsc.GscGroup;
import com.obnefen.r10k.gsc.cloud.CloudGscUtils;
import com.obnefen.r10k.gsc.cloud.GscCallBack;
import com.obnefen.r10k.gsc.cloud.GscPreference;
import com.obnefen.r10k.gsc.cloud.MetaGsc;
import com.obnefen.r10k.gsc.parser.GSCMetaParser;
import com.obnefen.r10k.gsc.parser.GscFileStructureFactory;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.gsc.GscTransferProgressWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Implements GscWriteNotify so that a finished GSC write can re-enter the flow through
 * onWriteComplete, which skips the unlock, write and lock steps and goes straight to the telegram
 * step.
 */
public class ProductionSetupDetailsWrapper extends AssistWidgetAbstraction implements GscWriteNotify {

    /**
     * Re-read from gc.getDelegate() in most steps; its product key-value map supplies the GSC file
     * name and the product, version, code and serial fields of the data string.
     */
    private ProductionSetupGuiContextDelegate gcd;

    /**
     * Created anew in each onNextClicked and read only by GscConfigNumberSearch, so that task
     * needs onNextClicked to have run.
     */
    private GscDBAdapter gsc;

    private GscGroup gscGroup;

    /**
     * Optional; when set, getWidget uses the widget constructor that takes the array.
     */
    private String[] productionArray;

    private CheckBox gscCheckBox;

    /**
     * Taken from the map under GSC_FILE_NAME and may be null if the key is absent; used to build
     * the .gsc asset path and the metadata lookup.
     */
    private String gscFileName;
    private static final String GSC_FILE_NAME = "GSC_FILE_NAME";

    /**
     * Static, so the value is shared by all instances; it is set true before each GSC transfer and
     * cleared in onWriteComplete.
     */
    private static boolean fromProductionsetup;

    private static boolean includeProductionData;

    public static boolean isFromProductionsetup() {
        return fromProductionsetup;
    }

    public static void setFromProductionsetup(boolean fromProductionsetup) {
        ProductionSetupDetailsWrapper.fromProductionsetup = fromProductionsetup;
    }

    public static boolean isIncludeProductionData() {
        return includeProductionData;
    }

    public static void setIncludeProductionData(boolean includeProductionData) {
        ProductionSetupDetailsWrapper.includeProductionData = includeProductionData;
    }

    /**
     * Defaults to true, which selects the GSC route in onNextClicked; it is also passed to the
     * confirmation dialog.
     */
    private boolean gscCheck = true;

    public void setGscCheck(boolean gscCheck) {
        this.gscCheck = gscCheck;
    }

    public void setGscCheckBox(CheckBox gscCheckBox) {
        this.gscCheckBox = gscCheckBox;
    }

    public CheckBox getGscCheckBox() {
        return gscCheckBox;
    }

    public ProductionSetupDetailsWrapper(GuiContext gc, String guid, int id) {
        super(gc, guid, id);

    }

    public ProductionSetupDetailsWrapper(GuiContext gc, String guid, int id, String[] productArray) {
        super(gc, guid, id);
        this.productionArray = productArray;

    }

    @Override
    public GuiWidget getWidget() {
        // Both branches use the same guid and id 300001 and differ only in whether the product
        // array is passed on.
        if (productionArray != null) {
            return new ProductionSetupDetailsWidget(gc, "lclcd_production_setup", 300001, productionArray, this);
        } else {
            return new ProductionSetupDetailsWidget(gc, "lclcd_production_setup", 300001, this);
        }
    }

    @Override
    public int widgetTitleResId(Resources res) {

        return R.string.wn_lclcd_production_setup;
    }

    @Override
    public boolean onNextClicked() {

        // Caches the delegate and the GSC file name before either branch runs, because both routes
        // read them later.
        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();
        gscFileName = gcd.getProductUriKeyValue().get(GSC_FILE_NAME);

        gsc = new GscDBAdapter(gc.getContext());
        gscGroup = new GscGroup();
        // Without GSC, the map's file name is replaced with "-" and the production string is
        // written directly.
        if (!gscCheck) {

            gcd.getProductUriKeyValue().put(GSC_FILE_NAME, "-");

            writeProductionData();

        } else {

            checkForGSC();

        }

        // Returns true in both branches; the rest of the work finishes asynchronously through
        // callbacks.
        return true;
    }

    /**
     * First of four chained steps; each sends one request set, and only delivered() is overridden,
     * so the next step starts only after delivery and the chain stops otherwise.
     */
    private void writeProductionData() {
        gc.setDisableEntireGui(false);
        LdmRequestSet rs = new LdmRequestSet();

        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();

        rs.sendCommand(LdmUris.CMD_UNLOCK_PROTECTED_AREA);

        gc.sendRequestSet(rs, new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                writeProductionDataStep2();
            }
        });

    }

    private void writeProductionDataStep2() {
        gc.setDisableEntireGui(false);

        LdmRequestSet rs = new LdmRequestSet();

        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();
        // The ASCII value is built by constructDeviceDataString from the device's current value
        // and the map fields.
        rs.setAsciiString(LdmUris.LCLCD_PRODUCTION_SETUP,constructDeviceDataString());


        gc.sendRequestSet(rs, new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                writeProductionDataStep3();
            }
        });

    }

    private void writeProductionDataStep3() {
        gc.setDisableEntireGui(false);

        LdmRequestSet rs = new LdmRequestSet();

        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();

        // Relocks the protected area that step 1 unlocked before the write.
        rs.sendCommand(LdmUris.CMD_LOCK_PROTECTED_AREA);

        gc.sendRequestSet(rs, new GuiContext.RequestSetStatusAdapter() {
            @Override
            public void delivered() {
                writeProductionDataStep4();

            }
        });
    }

    private void writeProductionDataStep4() {
        gc.setDisableEntireGui(false);
        // Addresses the connected device by its handle, or uses 0x20 when there is no current
        // device.
        byte da = (gc.hasCurrentDevice()) ? ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle() : (byte) 0x20;
        GeniBuilder builder = new GeniBuilder((byte) 39, (byte) 1, da);

        // Commands 8 to 10 are sent as one direct telegram
        for (int i = 0x08; i <= 0x0A; i++) {
            builder.addAPDU(7, 0, new byte[]{(byte) i});
        }

        GeniTelegram telegram = builder.close().asTelegram();
        List<GeniTelegram> telegramList = new ArrayList<>();
        telegramList.add(telegram);

        LdmRequestSetStatusHandler statusHandler = new LdmStatusHandler();
        // Sends the single telegram with a timeout value of 1000; the outcome is reported to
        // LdmStatusHandler.
        gc.sendDirectTelegrams(telegramList, statusHandler, 1000);
    }

    /**
     * Only success continues: it posts the confirmation dialog to the UI thread. A timeout or
     * rejection only re-enables the GUI, with no retry; telegramTimedOut returns false and
     * geniReply returns null.
     */
    private class LdmStatusHandler implements LdmRequestSetStatusHandler {

        @Override
        public void requestCompleted() {
            gc.runOnUiThread(() -> {
                showProductionDataConfirmationDialog();
            });
        }

        @Override
        public void requestTimedOut() {
            gc.setDisableEntireGui(false);
        }

        @Override
        public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
            gc.setDisableEntireGui(false);
        }

        @Override
        public boolean telegramTimedOut(GeniTelegram request) {
            gc.setDisableEntireGui(false);
            return false;
        }

        @Override
        public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues measments, boolean measurementValueError) {
            return null;
        }

    }

    @Override
    public void onWriteComplete(boolean writeStatus) {
        // Only a successful write continues. On false, nothing is done and the GUI is left in
        // whatever state the transfer left it.
        if (writeStatus) {
            gc.runOnUiThread(() -> {
                setFromProductionsetup(false);
                writeProductionDataStep4();
            });

        }

    }


    /**
     * Layout: PN(8) + "M-V"(3) + VN(4) + "YW"(2) + PC(4) + "SN"(2) + SN(8) + "PS00----"(8) gives
     * 8+3+4+2+4+2+8+8 = 39 characters. With "12" as the PN and no other fields, the result starts
     * "00000012M-V0000YW...".
     */
    private String constructDeviceDataString() {
        String productionSetupData = "";

        // The measure may be missing from the current measurements, in which case the default
        // layout is used.
        LdmMeasure measurement = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_PRODUCTION_SETUP);

        if (measurement != null) {
            productionSetupData = measurement.getStringValue();
        }

        // A 39 character value from the device keeps its fixed parts; otherwise defaults are used
        if (productionSetupData == null || productionSetupData.length() != 39) {
            productionSetupData = getValidPN() + "M-V" + getValidVN() + "YW" + getValidPC() + "SN" + getValidSN() + "PS00----";
        } else {
            // Keeps the device's characters at 8–11, 15–17, 21–23 and 31–39 (the separators and
            // the tail) and replaces only the four field slots, so the length stays 39.
            productionSetupData = getValidPN() + productionSetupData.substring(8, 11) + getValidVN() + productionSetupData.substring(15, 17) + getValidPC() + productionSetupData.substring(21, 23) + getValidSN() + productionSetupData.substring(31, 39);
        }

        return productionSetupData;
    }

    /**
     * Left-pads with zeros or cuts to 8 characters. For "1234", the format "%04d%s" gives
     * "0000"+"1234" = "00001234"; "123456789" becomes "12345678"; an empty value gives "00000000".
     */
    private String getValidPN() {
        String temp = "";
        if (gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_NUMBER.getUri()) != null) {
            temp = gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_NUMBER.getUri());
            if (temp.length() < 8) {
                temp = String.format("%0" + (8 - temp.length()) + "d%s", 0, temp);
            } else if (temp.length() > 8) {
                temp = temp.substring(0, 8);
            }
        } else {
            temp = "00000000";
        }
        return temp;
    }
    /**
     * Removes every non-digit first, then pads or cuts to 4. "1.2" becomes "12" and then "0012";
     * "V10.2.3" becomes "1023" and then stays "1023".
     */
    private String getValidVN() {
        String temp = "";
        if (gcd.getProductUriKeyValue().get("Product_Version_NO") != null) {
            temp = gcd.getProductUriKeyValue().get("Product_Version_NO");
            temp = temp.replaceAll("[^\\d]", "");
            if (temp.length() < 4) {
                temp = String.format("%0" + (4 - temp.length()) + "d%s", 0, temp);
            } else if (temp.length() > 4) {
                temp = temp.substring(0, 4);
            }
        } else {
            temp = "0000";
        }
        return temp;
    }

    /**
     * Same padding and cutting as the version field, but to 4 characters and without removing
     * non-digits.
     */
    private String getValidPC() {
        String temp = "";
        if (gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_CODE.getUri()) != null) {
            temp = gcd.getProductUriKeyValue().get(LdmUris.PRODUCT_CODE.getUri());
            if (temp.length() < 4) {
                temp = String.format("%0" + (4 - temp.length()) + "d%s", 0, temp);
            } else if (temp.length() > 4) {
                temp = temp.substring(0, 4);
            }
        } else {
            temp = "0000";
        }
        return temp;
    }

    /**
     * Pads or cuts to 8 characters like the product number; a missing serial gives "00000000".
     */
    private String getValidSN() {
        String temp = "";
        if (gcd.getProductUriKeyValue().get(LdmUris.LCLCD_SERIAL_NO.getUri()) != null) {
            temp = gcd.getProductUriKeyValue().get(LdmUris.LCLCD_SERIAL_NO.getUri());
            if (temp.length() < 8) {
                temp = String.format("%0" + (8 - temp.length()) + "d%s", 0, temp);
            } else if (temp.length() > 8) {
                temp = temp.substring(0, 8);
            }
        } else {
            temp = "00000000";
        }
        return temp;
    }

    /**
     * Online, the GUI is disabled and both metadata outcomes lead to a download: success through
     * processMeta, failure straight to downloadGscFile with no folder. Offline, only an error is
     * shown and the GUI is left enabled.
     */
    private void checkForGSC() {
        if (CloudUtils.isConnectingToInternet()) {
            gc.setDisableEntireGui(true);
            MetaGsc gscMetaUtils = new MetaGsc();
            GscCallBack callback = new GscCallBack() {
                @Override
                public void onComplete(String string, Exception arg1) {
                    processMeta();
                }

                @Override
                public void onFailure(String arg0, Exception error) {
                    downloadGscFile(null);
                }
            };
            gscMetaUtils.isMetaAvailable(gc, gscFileName, callback);
        } else {
            CloudGscUtils geniUtils = new CloudGscUtils();
            geniUtils.noInternetError(gc);
        }
    }

    /**
     * Parses the metadata ASCII stored in GscPreference, then asks for the metadata folder. Error
     * code 5 falls back to a download without a folder; any other code re-enables the GUI and
     * shows the matching error dialog.
     */
    private void processMeta() {
        GSCMetaParser mGscMetaParser = new GSCMetaParser(gc.getContext());
        GscPreference gPreferences = new GscPreference();
        String ascii = gPreferences.getMetaData();

        mGscMetaParser.parseGSCMetaFileCloud(ascii);
        GscCallBack callback = new GscCallBack() {
            @Override
            public void onComplete(String metaPath, Exception arg1) {
                downloadGscFile(metaPath);
            }

            @Override
            public void onFailure(String mErrorCode, Exception arg1) {
                int code = Integer.parseInt(mErrorCode);
                if (code != 5) {
                    gc.setDisableEntireGui(false);
                    errorMsg(code);
                } else {
                    downloadGscFile(null);
                }
            }
        };
        MetaGsc meta = new MetaGsc();
        meta.getMetaFileFloderObj(gc, mGscMetaParser, callback);
    }

    /**
     * Builds the asset name from the optional folder: folder "a" and file "X" give "a/X.gsc", and
     * a null folder gives "X.gsc".
     */
    private void downloadGscFile(String metaPath) {
        gc.setDisableEntireGui(true);

        String assetFileName = "";
        if (metaPath != null) {
            assetFileName = metaPath + "/" + gscFileName + ".gsc";
        } else {
            assetFileName = gscFileName + ".gsc";
        }

        ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
        // Both static flags are raised before the transfer starts; onWriteComplete clears
        // fromProductionsetup afterwards.
        setFromProductionsetup(true);
        setIncludeProductionData(true);
        // Runs under id + 1. Objects.requireNonNull throws if the map has no GSC_FILE_NAME entry;
        // the transfer receives the same 39-character string as the direct route.
        GscTransferProgressWidget progressWidget = new GscTransferProgressWidget(gc, gcd.getProductUriKeyValue().get(GSC_FILE_NAME), id + 1,
                GscFileStructureFactory.getGSCDownloadProductName(gc), gcd.getProductUriKeyValue().get(GSC_FILE_NAME),
                Objects.requireNonNull(gcd.getProductUriKeyValue().get(GSC_FILE_NAME)), true,
                assetFileName, metaPath);

        progressWidget.startGscTransfer(constructDeviceDataString());
    }

    /**
     * Posted to the UI thread because the cloud callbacks that call it may arrive on another
     * thread.
     */
    private void errorMsg(final int mErrorCode) {
        gc.runOnUiThread(() -> {
            gc.setDisableEntireGui(false);
            CloudGscUtils geniUtils = new CloudGscUtils();
            geniUtils.showMetaAsciiResponseDialog(gc, mErrorCode);
        });

    }

    /**
     * The confirmation dialog ends the flow. The reboot button sends CMD_RESET_STOP without a
     * status handler and finishes the widget at once; the close button only hides the dialog.
     */
    private void showProductionDataConfirmationDialog() {
        gcd = (ProductionSetupGuiContextDelegate) gc.getDelegate();
        final R10kDialog dialog = gc.createDialog();

        dialog.setTitle(R.string.lclcd_production_details_dialog_title);
        dialog.setText(R.string.lclcd_production_details_dialog_description);

        dialog.setCenterButton1Text(R.string.general_reboot);
        dialog.showDarkBg(R.color.go_merge_dark_transparent);
        dialog.showConfirmationDialogContent(gc,gscCheck);

        dialog.showCrossCloseImage();
        dialog.setTextAtCenter();
        dialog.setButtonTextStyle(Typeface.BOLD);
        dialog.setButtonTextSize(16);

        dialog.setCenterButton1Listener(() -> {
            LdmRequestSet rs = new LdmRequestSet();
            rs.sendCommand(LdmUris.CMD_RESET_STOP);

            gc.sendRequestSet(rs, null);
            gc.widgetFinished();

            // In demo mode widgetFinished is called a second time, after the one just above.
            if (gc.isInDemoMode()) {
                gc.widgetFinished();
            }

            dialog.hide();
        });

        dialog.setCloseListener(() -> {
            dialog.hide();

        });

        dialog.show();
    }

    /**
     * Disables the GUI, searches the local GSC database on a background thread for entries
     * matching the map's file name, then either starts a GSC transfer or shows a not-found dialog.
     */
    public class GscConfigNumberSearch extends AsyncTask<Void, Void, List<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            gc.setDisableEntireGui(true);

        }

        @Override
        protected List<String> doInBackground(Void... voids) {
            // The file name is trimmed before the lookup; a missing map entry throws before the
            // database is reached.
            final String productNumber = Objects.requireNonNull(gcd.getProductUriKeyValue().get(GSC_FILE_NAME)).trim();
            return getDetailGSCFile(productNumber);
        }

        /**
         * Returns an empty list when no product or parameter rows are found or the task is
         * cancelled early, and null on any exception. The finally block closes both cursors on
         * every path, including the early returns.
         */
        private List<String> getDetailGSCFile(String productNumber) {
            List<String> list = new ArrayList<>();
            Cursor productCursor = null, parameterCursor = null;
            try {
                productCursor = gsc.getProductNumbers(productNumber);
                if (isCancelled()) {
                    return list;
                }
                if (productCursor != null && productCursor.getCount() != 0) {
                    // The product rows give the query string used to fetch the matching parameter
                    // rows, which are loaded into gscGroup before the per-product lookup.
                    String scfFileNAme = gscGroup.getGscQueryString(productCursor);
                    parameterCursor = gsc.getProductNumbersAndParameters(scfFileNAme);
                    if (parameterCursor != null && parameterCursor.getCount() != 0) {
                        gscGroup.setParameters(parameterCursor);
                        if (productCursor.moveToFirst()) {
                            do {
                                // Each product row adds its parameter string when one exists.
                                // Cancellation is checked after each row, so a cancelled search
                                // can still return a partial list.
                                String productNumber1 = productCursor.getString(productCursor.getColumnIndex("GSCFileName"));
                                String query = gscGroup.getParameterStrings(productNumber1);

                                if (query != null) {
                                    list.add(query);
                                }
                                if (isCancelled()) {
                                    break;
                                }
                            } while (productCursor.moveToNext());

                        }

                    } else {
                        return list;
                    }
                } else {
                    return list;
                }
            } catch (Exception e) {
                Log.e("Error", "GSC search failed", e);
                return null;
            } finally {
                if (parameterCursor != null) {
                    parameterCursor.close();
                }

                if (productCursor != null) {
                    productCursor.close();
                }
            }
            return list;
        }

        @Override
        public void onPostExecute(List<String> parameterStringList) {

            super.onPostExecute(parameterStringList);
            // A null list means the search failed. The GUI is re-enabled and the option is kept.
            if (parameterStringList == null) {
                gc.setDisableEntireGui(false);
                return;
            }
            // Any match starts the transfer. An empty result re-enables the GUI and explains why
            // the option cannot be used.
            if (!parameterStringList.isEmpty()) {
                writeGSC();
            } else {
                gc.setDisableEntireGui(false);
                showGSCNumberNotFoundDialog(gc.getContext().getResources().getString(R.string.lclcd_gsc_file_unavilable_message1));
            }

        }

        /**
         * The dialog cannot be cancelled, so it closes only through OK or the close icon. Both
         * uncheck gscCheckBox, which must have been set through setGscCheckBox beforehand.
         */
        private void showGSCNumberNotFoundDialog(String msg) {
            final Dialog dialog = new Dialog(gc.getContext());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(false);
            dialog.setContentView(R.layout.dialog_image_with_one_button);
            ImageView closeDialog = dialog.findViewById(R.id.r10k_dialog_dismiss);
            ImageView iv_image_ = dialog.findViewById(R.id.iv_pump);
            TextView tv_title_ = dialog.findViewById(R.id.tv_dialog_title);
            TextView tv_desc = dialog.findViewById(R.id.r10k_dialog_des);
            Button ok = dialog.findViewById(R.id.dialog_ok);
            iv_image_.setVisibility(View.GONE);
            tv_title_.setText(gc.getContext().getResources().getString(R.string.lclcd_gsc_file_unavilable));
            tv_desc.setText(msg);
            ok.setText(gc.getContext().getResources().getString(R.string.general_ok));
            ok.setOnClickListener(v -> {
                dialog.dismiss();
                gscCheckBox.setChecked(false);
            });
            closeDialog.setOnClickListener(v -> {
                dialog.dismiss();
                gscCheckBox.setChecked(false);
            });
            dialog.show();
        }

        /**
         * Starts the transfer like downloadGscFile, but with different flag arguments and without
         * an asset path or metadata folder, since the file was found in the local database.
         */
        private void writeGSC() {
            GscTransferProgressWidget progressWidget;
            ((GeniDevice) gc.getCurrentDevice()).getAddress().getDeviceHandle();
            setFromProductionsetup(true);
            setIncludeProductionData(true);
            progressWidget = new GscTransferProgressWidget(gc, gcd.getProductUriKeyValue().get(GSC_FILE_NAME), id + 1,
                    GscFileStructureFactory.getGSCDownloadProductName(gc), gcd.getProductUriKeyValue().get(GSC_FILE_NAME), true, false, Objects.requireNonNull(gcd.getProductUriKeyValue().get(GSC_FILE_NAME)), null);
            progressWidget.startGscTransfer(constructDeviceDataString());
        }
    }
}
