/*
 * Shows a progress screen while it checks a package code against pass keys read from a bundled CSV
 * file, then unlocks the matching package. showAsRootWidget inflates the layout and starts a timer
 * that redraws the progress bar on the UI thread. It then reads the serial number, loads the key
 * map once, and posts checkPackageCode to the main looper 500 ms later. checkPackageCode finds the
 * row for the serial number and compares the code with the key for page type 1, 2 or 3. On a match
 * it shows a success dialog and writes the new product code through updatePackage, and
 * onLoosingFocus cancels the timer task.
 */
package com.obnefen.r10k.gui.mixit.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LogicalMappingParser;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ActivateLicenseWidget extends GuiWidget {

    private TextView package_name;
    private ImageView package_image;

    /**
     * Serial number read from the MIXIT_PACKAGE_SL_NO measurement; it stays 0 if reading fails,
     * and checkPackageCode treats any value of 0 or less as a failure.
     */
    private int mSerialNo;

    /**
     * Pass key rows keyed by the serial number string, built by parsecsv and read by
     * checkPackageCode.
     */
    private Map<String, PassKeyParser> mappingParsers;
    /**
     * Selects the package: 1, 2 or 3 pick the image, the pass key column and the product code
     * flag, while other values match no key.
     */
    private int mPageType;
    private Context mContext;
    /**
     * Set to 100 per CSV line read; updateProgressBarImage divides it by 1000 to get the bar's
     * share of the container width.
     */
    private long progress;
    /**
     * Runs progress tasks on its own thread, not the UI thread; it is not cancelled here, so
     * setProgress can schedule on it again after onLoosingFocus.
     */
    Timer progressTimer = new Timer("progress");
    private int maxOutstanding;
    private State state = new State();
    /**
     * Views and the timer task of the current layout, kept together so that each fresh layout gets
     * fresh references.
     */
    private static class State {
        private ImageView progressBarImage;
        private TimerTask progressTask;
        private FrameLayout frameLayout;
    }


    private String mPackageCode;

    /**
     * value is the page type, and Packagevalue is the code compared as an exact string with the
     * pass keys.
     */
    public ActivateLicenseWidget(GuiContext gc, String widgetName, int id, int value, String Packagevalue) {
        super(gc, widgetName, id);
        mPageType = value;
        mPackageCode = Packagevalue;
    }


    @Override
    public void showAsRootWidget(ViewGroup panel) {
        super.showAsRootWidget(panel);
        mContext = panel.getContext();
        ViewGroup activateLayout = inflateViewGroup(R.layout.license_activate_layout, panel);
        package_image = activateLayout.findViewById(R.id.package_image);
        package_name = activateLayout.findViewById(R.id.package_name);
        TextView bottomContent = activateLayout.findViewById(R.id.contact_txt);
        EditText packcode = activateLayout.findViewById(R.id.package_code);
        LinearLayout layoutbtn = activateLayout.findViewById(R.id.proceed_layout);
        // Recreated on every show so that the progress views found below belong to the layout just
        // inflated.
        state = new State();

        // The code entry, contact text and proceed button are hidden, so this screen shows only
        // progress and then a result dialog.
        layoutbtn.setVisibility(View.GONE);
        bottomContent.setVisibility(View.GONE);
        packcode.setVisibility(View.GONE);

        state.progressBarImage = activateLayout.findViewById(R.id.connect_progress_bar);
        state.frameLayout = activateLayout.findViewById(R.id.connection_progress_container);
        state.frameLayout.setVisibility(View.VISIBLE);

        // Needs mContext and the two package views assigned above.
        setPackageImage();
        setProgress();
        getSlNumber();

        // Parses only when the map is missing or empty, so an absent CSV is tried again on the
        // next show.
        if (mappingParsers == null || mappingParsers.size() == 0) {
            parsecsv();  // read the pass keys from the bundled csv file
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The check runs on the main thread after the layout is on screen, so the dialog it opens
        // appears over the progress view.
        handler.postDelayed(() -> checkPackageCode(), 500);

    }

    /**
     * Example: with the CSV row 1234,AAA,BBB,CCC, serial 1234, page type 2 and code BBB match
     * PASSKEY2 and unlock the package. A missing row, a serial of 0 or less, or a wrong code each
     * show the failure dialog. Exceptions, such as one from a null code, are only logged and show
     * no dialog.
     */
    private void checkPackageCode(){
        try {
            if (mSerialNo > 0) {
                PassKeyParser pkeyPraser = mappingParsers.get(String.valueOf(mSerialNo));

                if (pkeyPraser != null) {
                    if (mPageType == 1 && mPackageCode.equals(pkeyPraser.PASSKEY1)) {
                        showStatusDialog(1,mContext.getResources().getString(R.string.permium_package_alert_unlock_product));
                        updatePackage();
                    } else if (mPageType == 2 && mPackageCode.equals(pkeyPraser.PASSKEY2)) {
                        showStatusDialog(1,mContext.getResources().getString(R.string.permium_package_alert_unlock_product));
                        updatePackage();
                    } else if (mPageType == 3 && mPackageCode.equals(pkeyPraser.PASSKEY3)) {
                        showStatusDialog(1, mContext.getResources().getString(R.string.permium_package_alert_unlock_product));
                        updatePackage();
                    } else {
                        showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
                    }
                } else {
                    showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
                }
            } else {
                showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
            }
        }catch (Exception e){
            Logger.INSTANCE.logFMUFailMessage("Error:" + e.getLocalizedMessage());
            Log.e("Error", e.getMessage());

        }
    }

    /**
     * Reads the current product code, adds the selected package's flag and writes the sum back.
     * Example: current code 2 with page type 3 gives 2 + 8 = 10. For a page type outside 1 to 3
     * the flag stays 0 and the value written is 0.
     */
    private void updatePackage() {
        try {

            // each package adds its own flag value to the current product code
            int PackagecodeValue = 0;
            // The scaled value is cast to int, dropping any fraction.
            int Currentprodcode = (int)gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PRODUCT_CODE).getScaledValue();

            if (mPageType == 3) {
                PackagecodeValue = 8;

            } else if (mPageType == 2) {
                PackagecodeValue = 4;

            } else if (mPageType == 1) {
                PackagecodeValue = 2;
            }

            int ProductCodevalue = PackagecodeValue > 0 ? Currentprodcode + PackagecodeValue : 0;

            LdmRequestSet set = new LdmRequestSet();
            set.setScaled(LdmUris.MIXIT_PRODUCT_CODE, ProductCodevalue);
            set.setNoPiggyBackPoll(true);
            // Request Set has an optional listener if anyone wants to know whether or not it was a success.
            gc.sendRequestSet(set, null);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
        }
    }


    @Override
    public GuiWidget.App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Fills mappingParsers from the CSV resource on the class path. The map is created before any
     * return, so afterwards it is non-null but possibly empty.
     */
    private void parsecsv() {
        BufferedReader mbufferedReader = null;
        InputStream mInputStream = LogicalMappingParser.class.getResourceAsStream("/csv/" + "MixItPassKey.csv");
        mappingParsers = new HashMap<String, PassKeyParser>();
        if (mInputStream == null) {
            return; // no key file: no pass keys, so no code matches
        }
        try {
            Log.e("read", "start");

            long count = 0;
            String line = "";
            mbufferedReader = new BufferedReader(new InputStreamReader(mInputStream, "UTF-8"));
            while ((line = mbufferedReader.readLine()) != null) {

                // comma separated values: serial number, pass key 1, pass key 2, pass key 3
                count++;
                // Each line needs at least four fields or the index access throws. Fields are not
                // trimmed, so spaces become part of the keys, and a repeated serial number
                // replaces the earlier row.
                String[] packageArray = line.split(",");
                PassKeyParser passkey = new PassKeyParser();
                passkey.PASSKEY1 = packageArray[1];
                passkey.PASSKEY2 = packageArray[2];
                passkey.PASSKEY3 = packageArray[3];
                passkey.SLNO = packageArray[0];
                mappingParsers.put(packageArray[0], passkey);

                // Example: after 5 lines progress is 500, which draws the bar at half the
                // container width.
                progress = 100 * count;
            }
        } catch (FileNotFoundException ex) {
            Log.e("Error", ex.getMessage());
            showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
        } catch (IOException e) {
            Log.e("Error", e.getMessage());
            showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
        } finally {
            Log.e("read", "end");
            if (mbufferedReader != null) {
                try {
                    mbufferedReader.close();

                } catch (IOException ex) {
                    Log.e("Error", ex.getMessage());
                    showStatusDialog(0, mContext.getResources().getString(R.string.premium_package_alert_unsuccess));
                }
            }
        }
    }

    private void getSlNumber() {

        try {
            // On any failure, such as a missing measure, the previous value is kept.
            mSerialNo = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PACKAGE_SL_NO).getScaledValue();

        } catch (Exception e) {
            Log.e("Error", e.getMessage());

        }
    }

    /**
     * One CSV row; SLNO holds the same string that is used as its map key.
     */
    private class PassKeyParser {
        String SLNO;
        String PASSKEY1;
        String PASSKEY2;
        String PASSKEY3;
    }

    @Override
    public String getTopTitle(Context ctx) {
        return mapStringKeyToString(ctx, "title_loading") +"...";
    }

    /**
     * Resets progress and schedules incrementProgress 300 ms from now and then every 3000 ms at a
     * fixed rate, on progressTimer's thread.
     */
    private void setProgress() {

        progress = 0;

        maxOutstanding = 0;

        state.progressTask = new TimerTask() {
            @Override
            public void run() {
                incrementProgress();
            }
        };
        progressTimer.scheduleAtFixedRate(state.progressTask, 300, 3000);

    }

    protected void incrementProgress() {
        Log.e("progreess", "task");
        updateOnGuiThread();

    }

    /**
     * Timer callbacks arrive off the UI thread, so view changes are handed to gc.runOnUiThread.
     */
    protected void updateOnGuiThread() {
        gc.runOnUiThread(() -> {
            updateProgressBarImage();
        });
    }

    /**
     * value 1 builds a success dialog whose OK button closes three widgets. Any other value builds
     * a failure dialog where Try again closes only this widget and Cancel closes three.
     */
    private void showStatusDialog(int value, String title) {

        final R10kDialog dialog = gc.createDialog();

        if (value == 1) {
            dialog.setYesListener(() -> {
                dialog.hide();
                gc.widgetFinished();
                gc.widgetFinished();
                gc.widgetFinished();
            });
            dialog.setYesButtonText(R.string.general_ok);
        }else {
            dialog.setYesButtonText(R.string.premium_package_alert_try_again);
            dialog.setNoButtonText(R.string.general_cancel);
            dialog.setYesListener(() -> {
                dialog.hide();
                gc.widgetFinished();
            });

            dialog.setNoListener(() -> {
                dialog.hide();
                gc.widgetFinished();
                gc.widgetFinished();
                gc.widgetFinished();
            });
        }

        dialog.setTitle(mContext.getResources().getString(R.string.general_info));
        dialog.setText(title);
        dialog.show();
    }

    /**
     * Sets the bar image width to progress / 1000 of the container width. Example: a 600 px
     * container and progress 300 give 180 px. Before layout the container width is 0 and nothing
     * is changed.
     */
    private void updateProgressBarImage() {

        if (state != null) {
            ImageView imageView = state.progressBarImage;

            Log.e("width", "" + state.frameLayout.getWidth());

            if (imageView != null && state.frameLayout != null &&  state.frameLayout.getWidth() > 0) {
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(imageView.getLayoutParams());
                int width = (int) ( state.frameLayout.getWidth() * (progress / 1000.0f));
                params.width = width;
                imageView.setLayoutParams(params);
                imageView.invalidate();
            }
        }
    }

    /**
     * Page types other than 1 to 3 keep the layout's default name and image.
     */
    private void setPackageImage(){

        if(mPageType ==  1){
            package_name.setText(R.string.Premium_package_name_1);
            package_image.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_mixit_premium_stand_alone));
        }else if(mPageType ==  2){
            package_name.setText(R.string.Premium_package_name_2);
            package_image.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.icon_building_automation_integration));
        }else if(mPageType ==  3){
            package_name.setText(R.string.Premium_package_name_3);
            package_image.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.mix_premium_icon));

        }
    }

    /**
     * Cancels the progress task and purges it from the timer queue, so no redraws run while the
     * widget is not focused.
     */
    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        if (this.state != null && this.state.progressTask != null) {
            this.state.progressTask.cancel();
            this.state.progressTask = null;
            this.progressTimer.purge();
        }
    }
}
