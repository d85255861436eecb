package com.obnefen.r10k;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.ViewFlipper;
import com.soldarel.go.R;
import com.garrilio.bold.boldchat.core.BoldChatSessionListener;
import com.obnefen.azure.AzureLoginProcess;
import com.obnefen.azure.BrowseReportsWidget;
import com.obnefen.login.LoginWidget;
import com.obnefen.r10k.gui.ConnectionProgressWidget;
import com.obnefen.r10k.gui.FactsAndDocGroupWidget;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.GuiWidgetState;
import com.obnefen.r10k.gui.ListCloudDemoWidget;
import com.obnefen.r10k.gui.ListDemoDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.ListDeviceSnapshotsWidget;
import com.obnefen.r10k.gui.MainWidget;
import com.obnefen.r10k.gui.R10kSettingsWidget;
import com.obnefen.r10k.gui.ReportsWizardWidget;
import com.obnefen.r10k.gui.WidgetConfigurationParser;
import com.obnefen.r10k.gui.WritePumpProfileWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.ldm.geni.GeniBus;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniDeviceAddress;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.obnefen.r10k.ldm.geni.GeniWorkerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Objects;

public class R10kHomeScreen extends R10KActivityBase implements BoldChatSessionListener, AzureLoginProcess.LoginCallBack, GeniWorkerListener {

    private final R10kGuiWidgetStack widgetStack = new R10kGuiWidgetStack();
    private final GuiContext guiContext;
    public static MainWidget globalConnectPumpWidget;
    private R10kSettingsWidget globalPreferencesWidget;
    private GroupWidget globalFactsAndDocsWidget;
    private GuiWidget globalReportsWizardWidget;
    private ListDeviceSnapshotsWidget globalListDeviceSnapshotsWidget;
    private GuiWidget browseReportsWidget;
    private GuiWidget globalWritePumpWidget;
    private ListDemoDeviceSnapshotsWidget globalSimulatorDeviceSnapshotsWidget;
    private ListCloudDemoWidget globalSimulatorCloudSnapshotsWidget;
    private ConnectionProgressWidget globalConnectionProgressWidget;
    private final Handler uiHandler;

    private GuiWidget lastShownWidget;
    private boolean isAppVersionDialogCalled;
    private long buildDynamicGuiAt;
    private WidgetConfigurationParser widgetConfigurationParser;
    private boolean disableEntireGui;
    private boolean isWidgetLoading;
    R10kActionBar r10kActionBar;
    private InitialPoll initialPollStatus;
    private AlarmManager manager;
    private AzureLoginProcess mAzureLoginProcess;
    private SharedPreferences prefs;

    private void updatePlayServiceVersionIfNeed() {
        PlayServiceVersionChecker updateApplicationVersioning = new PlayServiceVersionChecker();
        try {
            // get() blocks the calling thread until the check finishes.
            updateApplicationVersioning.execute().get();
        } catch (InterruptedException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
            // Restores the interrupt status that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        } catch (Throwable tObj) {
            android.util.Log.d("GoInstallApplication", "update failed, or cancelled" + tObj);
        }
    }

    private void showVersionPromptDialog() {
        // Missing preferences default to "" and false, so no store dialog is shown then.
        String appversion = prefs.getString("appversion", "");
        boolean isForceUpdate = prefs.getBoolean("updatemandatory", false);
        boolean vDiff = checkIsVersionDiffForceToUpdate("2.13.1", appversion);
        if (vDiff) {
            if (isForceUpdate) {
                // The flag is true only when the versions differ and the update is mandatory.
                isAppVersionDialogCalled = true;
                showDialogStore();
            } else {
                isAppVersionDialogCalled = false;
            }
        } else {
            isAppVersionDialogCalled = false;
        }
    }

    public static boolean checkIsVersionDiff(String curAppVersion, String latestAppVersion) {
        int vOneMajor = 0;
        int vOneMinor = 0;
        int vOnePatch = 0;
        // Dots are swapped for "#!#" before splitting because split() takes a regex, and a bare
        // "." would match every character. "2.13.1" gives 2, 13, 1. Parts past the third are
        // ignored, a string without a dot leaves all three at 0, and a non-numeric part throws
        // NumberFormatException.
        String rs1 = curAppVersion.replace(".", "#!#");
        int vTwoMajor = 0;
        int vTwoMinor = 0;
        int vTwoPatch = 0;

        if (rs1.contains("#!#")) {
            String[] versionArr = rs1.split("#!#");
            if (versionArr.length > 0) {
                vOneMajor = Integer.parseInt(versionArr[0]);
            }
            if (versionArr.length > 1) {
                vOneMinor = Integer.parseInt(versionArr[1]);
            }
            if (versionArr.length > 2) {
                vOnePatch = Integer.parseInt(versionArr[2]);
            }
        } else {
            android.util.Log.d("Error", "Error in current version");
        }
        String rs2 = latestAppVersion.replace(".", "#!#");
        if (rs2.contains("#!#")) {
            String[] versionArr = rs2.split("#!#");
            if (versionArr.length > 0) {
                vTwoMajor = Integer.parseInt(versionArr[0]);
            }
            if (versionArr.length > 1) {
                vTwoMinor = Integer.parseInt(versionArr[1]);
            }
            if (versionArr.length > 2) {
                vTwoPatch = Integer.parseInt(versionArr[2]);
            }
        }
        // Only a change in the major number can yield true: equal majors always return false,
        // whatever minor and patch say. With different majors, a lower minor or any patch
        // difference also gives true, so ("3.0.0", "2.9.9") returns true while ("2.13.1",
        // "2.14.0") returns false.
        if (isDifferVersion(vOneMajor, vTwoMajor)) {
            if (vOneMajor < vTwoMajor)
                return true;
            if (isDifferVersion(vOneMinor, vTwoMinor)) {
                if (vOneMinor < vTwoMinor)
                    return true;
                if (isDifferVersion(vOnePatch, vTwoPatch))
                    return vOnePatch != vTwoPatch;
            }
        }
        return false;
    }

    public String getFormatKey(final String applicationHashKey) throws UnsupportedEncodingException {
        // URL_SAFE expects '-' and '_' in place of '+' and '/'; malformed input throws
        // IllegalArgumentException.
        byte[] decoder = Base64.decode(applicationHashKey, Base64.URL_SAFE);
        return new String(decoder, StandardCharsets.UTF_8);
    }

    // copy ".gsf" files placed in the assets folder into the gsc directory for ease of testing
    private void includeTestFiles() {
        // list all files in the assets folder
        AssetManager assetManager = getAssets();
        String[] assets = null;
        try {
            assets = assetManager.list("");
        } catch (IOException e) {
            android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
        }

        // copy .gsf test files from assets folder into File
        if (assets != null) {
            for (String filename : assets) {
                // Matches ".gsf" anywhere in the name, not only as the extension; an existing file
                // of the same name is overwritten.
                if (filename.contains(".gsf")) {

                    InputStream in = null;
                    OutputStream out = null;
                    try {

                        in = assetManager.open(filename);
                        FileManager fileManager = new FileManager(this);
                        //create gsc directory if not exist
                        if (!fileManager.getGscDir().exists())
                            fileManager.getGscDir().mkdir();
                        //create filename in gsc directory
                        File outFile = new File(fileManager.getGscDir(), filename);
                        out = new FileOutputStream(outFile);
                        addTestFiles(in, out);
                    } catch (IOException e) {
                        // A failed file is logged, and the loop goes on with the next asset.
                        android.util.Log.e("Error", Objects.requireNonNull(e.getMessage()));
                    } finally {
                        // Each stream is closed in its own try, so a failing close does not leave
                        // the other open.
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                Log.e("R10kHomeScreen", e.toString());
                            }
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                Log.e("R10kHomeScreen", e.toString());
                            }
                        }
                    }
                }
            }
        }
    }


    private void addTestFiles(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        // Only the bytes read are written, since the last chunk is usually shorter than 1024.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void onActivityResultParse(int requestCode, int resultCode, Intent data) {
        GuiWidget currentWidget = widgetStack.currentWidget();
        if (mAzureLoginProcess != null) {
            if (requestCode == 911) {
                if (resultCode == Activity.RESULT_OK) {
                    mAzureLoginProcess.endAzureSession();
                }
            } else if (requestCode == 912) {
                if (resultCode == Activity.RESULT_OK) {
                    // The current widget is finished before the Azure session is ended.
                    guiContext.finishWidget();
                    mAzureLoginProcess.endAzureSession();
                }
            }
            if (requestCode == 100) {
                // The callback acts on the widget that was on top when the result arrived,
                // captured at entry.
                mAzureLoginProcess.onResult(data, () -> {
                    if (currentWidget instanceof BrowseReportsWidget) {
                        BrowseReportsWidget browseReportsWidget = ((BrowseReportsWidget) currentWidget);
                        browseReportsWidget.reloadWidget();
                    } else if (currentWidget instanceof LoginWidget) {
                        LoginWidget loginWidget = ((LoginWidget) currentWidget);
                        loginWidget.setSuccessCallBack();
                    }
                });
                String dataString = data.getDataString();
                android.util.Log.d("Azure", "data:" + dataString);
            }
        }
        // Codes 911, 912 and 100 never reach the widget, even when mAzureLoginProcess is null and
        // the branch above did nothing.
        if (requestCode != 911 && requestCode != 912 && requestCode != 100) {
            if (currentWidget != null) {
                android.util.Log.e("GFS", "currentWidget == " + currentWidget.getName());
                currentWidget.onActivityResult(requestCode, resultCode, data);
            }
        }
        android.util.Log.d("Azure", "requestCode:" + requestCode + " resultCode:" + resultCode);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        onActivityResultParse(requestCode, resultCode, data);
    }


    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GuiWidget gw = widgetStack.currentWidget();
        // The stack may be empty, in which case there is no widget to notify.
        if (gw != null)
            gw.onWindowFocusChanged(hasFocus);
    }


    private void createGlobalWidgets() {
        // Ids start at 2000000000 and step by 1000 up to 2000010000, still below Integer.MAX_VALUE
        // (2147483647).
        globalFactsAndDocsWidget = new FactsAndDocGroupWidget(guiContext, "Facts", 2000000000);
        globalReportsWizardWidget = new ReportsWizardWidget(guiContext, "Reports", 2000001000);
        globalPreferencesWidget = new R10kSettingsWidget(guiContext, "Settings", 2000002000);
        globalConnectPumpWidget = new MainWidget(guiContext, null, 2000003000);
        globalConnectionProgressWidget = new ConnectionProgressWidget(guiContext, null, 2000004000);
        globalListDeviceSnapshotsWidget = new ListDeviceSnapshotsWidget(guiContext, "Snapshots", 2000005000);
        globalSimulatorDeviceSnapshotsWidget = new ListDemoDeviceSnapshotsWidget(guiContext, "List demopumps", 2000006000);
        globalSimulatorCloudSnapshotsWidget = new ListCloudDemoWidget(guiContext, "List demopumps", 2000007000);

        // Needs globalPreferencesWidget to be created first.
        globalConnectPumpWidget.setPreferencesWidget(globalPreferencesWidget);

        globalWritePumpWidget = new WritePumpProfileWidget(guiContext, "Browse pump profile", 2000009000, false);

        // Receives mAzureLoginProcess as it is at this call, so that field must be set beforehand
        // for the widget to see it.
        browseReportsWidget = new BrowseReportsWidget(guiContext, "ReportsBrowser", 2000010000, getApplicationContext(), mAzureLoginProcess);
    }


    private void addGlassPane() {
        //let us add a glasspane, to prevent people from pressing while we are busy updating/initializing/connecting/..
        ViewGroup homeScreenGlasspane = findViewById(R.id.homescreen_glasspane);
        View glassPane = new View(this);
        // Returning true consumes the touch: always while the GUI is disabled, otherwise only
        // while the main flipper is animating.
        glassPane.setOnTouchListener((view, motionEvent) -> {
            if (isDisableEntireGui())
                //disable totally
                return true;
            else {
                //when viewflipper moving
                ViewFlipper vf = findViewById(R.id.homescreen_flipper);
                return vf != null && vf.isFlipping();
            }
        });
        // Index 0 puts the pane below the group's other children in drawing order.
        homeScreenGlasspane.addView(glassPane, 0);
    }

    public synchronized boolean isDisableEntireGui() {
        return disableEntireGui;
    }

    public synchronized void setDisableEntireGui(final boolean disableEntireGui) {
        setDisableEntireGui(disableEntireGui, true);
    }

    public void setDisableEntireGui(final boolean disableEntireGui, final boolean enableDisplayProgress) {
        synchronized (this) {
            // Views are touched only when the flag changes; the update is posted to uiHandler so
            // this method can be called from threads other than the UI thread.
            if (this.disableEntireGui != disableEntireGui) {

                uiHandler.post(() -> {
                    ViewFlipper viewFlipper = findViewById(R.id.homescreen_glasspane_flipper);
                    ProgressBar progressBar = findViewById(R.id.homescreen_glasspane_progressbar);
                    // The progress bar and child 1 are shown only when disabling with
                    // enableDisplayProgress; every other case shows child 0 without progress.
                    progressBar.setVisibility(enableDisplayProgress && disableEntireGui ? View.VISIBLE : View.GONE);
                    viewFlipper.setDisplayedChild(enableDisplayProgress && disableEntireGui ? 1 : 0);
                });
            }

            this.disableEntireGui = disableEntireGui;
        }
        // The IR notification runs on every call, even when the flag did not change.
        if (isConnectedUsingIR()) {
            runOnUiThread(() -> {
                GuiWidget top = widgetStack.currentWidget();
                if (top != null) {
                    top.onCommunicationStateChanged(disableEntireGui);
                }
            });
        }

    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        android.util.Log.d("R10kHomeScreen", "onSaveInstanceState: " + System.identityHashCode(this));
        android.util.Log.d("Azure", ">>>\n" + outState.toString());
        // Azure state is written before super and outside the try, so it is kept even if saving
        // the widget stack fails.
        if (mAzureLoginProcess != null) {
            mAzureLoginProcess.onSaveInstanceState(outState);
        }
        // Failures here are logged and swallowed; the bundle may then lack "GuiWidgetState", and
        // resumeDynamicGui falls back to the latest widget.
        try {
            super.onSaveInstanceState(outState);
            ArrayList<GuiWidgetState> dynamicGuiState = widgetStack.saveDynamicGuiState();
            outState.putParcelableArrayList("GuiWidgetState", dynamicGuiState);
        } catch (Exception e) {
            android.util.Log.e("R10kHomeScreen", "onSaveInstanceState: " + System.identityHashCode(this), e);
        }

    }

    private void resumeDynamicGui(Bundle savedInstanceState) {
        if (widgetConfigurationParser != null && savedInstanceState != null) {
            ArrayList<Parcelable> states = savedInstanceState.getParcelableArrayList("GuiWidgetState");
            if (states != null) {
                // Widgets are pushed in saved order; ids the parser no longer knows are dropped
                // silently.
                for (Parcelable p : states) {
                    GuiWidgetState guiWidgetState = (GuiWidgetState) p;
                    GuiWidget guiWidget = widgetConfigurationParser.getById(guiWidgetState.getWidgetId());
                    if (guiWidget != null) {
                        guiWidget.configure(guiWidgetState);
                        widgetStack.add(guiWidget);
                    }
                }
            }
        }
        // This is also reached when the parser is null or nothing was restored, so the stack
        // always gets an entry from getLatestWidgetForResume.
        if (widgetStack.isEmpty()) {
            GuiWidget gw = getLatestWidgetForResume();
            widgetStack.add(gw);
        }
    }


    /**
     * Add the given widget, showing it immediately
     */
    protected void enterGuiWidget(GuiWidget gw) {
        enterGuiWidget(gw, true);
    }

    protected void enterGuiWidget(GuiWidget gw, boolean switchWidget) {
        enterGuiWidget(gw, switchWidget, false);
    }


    protected synchronized void enterGuiWidget(final GuiWidget gw, final boolean switchWidget, final boolean nextWidgetTransition) {
        // The widget is remembered even when one of the early returns below skips entering it.
        rememberGuiWidget(gw);
        if(gw.overrideEnterwidget()){
            return;
        }
        ViewFlipper viewFlipper = findViewById(R.id.homescreen_flipper);
        if (viewFlipper.isFlipping()) {
            // Never perform enterGuiWidget() while viewFlipper is still running, as that will
            // "restart" an already live created widget.
            android.util.Log.d("enterGuiWidget", "Did not enter, as viewFlipper is animating");
            return;
        }
        GuiWidget oldTop = widgetStack.currentWidget();
        // Entering the current top widget is ignored, as is any enter during the 350 ms loading
        // window opened below.
        if (oldTop != gw && !isWidgetLoading) {
            hideDialogIfAny();
            if (oldTop != null) {
                oldTop.onLoosingFocus();
            }
            widgetStack.add(gw);
            // Set before buildDynamicGUI so the build reads the new widget's setting.
            GuiWidget.isDynamicName = gw.isDynamicName();
            // With nextWidgetTransition the window is not opened, so a follow-up widget can be
            // entered at once; the delayed reset clears the flag either way.
            isWidgetLoading = !nextWidgetTransition;
            buildDynamicGUI(true, switchWidget);
            new Handler(Looper.getMainLooper()).postDelayed(() -> isWidgetLoading = false, 350);
        } else
            android.util.Log.d("enterGuiWidget", "Did not enter, as oldTop == gw");
    }


    public void widgetFinished(final boolean isUserNavigatingBackward, final boolean enableTransition) {
        hideVirtualKeyboard();
        // Any running initial poll is told to stop before the stack changes.
        if (initialPollStatus != null) {
            initialPollStatus.cancelled = true;
        }
        GuiWidget topWidget = widgetStack.currentWidget();
        // If we are in an Assist Mode, the back button allows for "one more level of back functionality":
        if (topWidget instanceof AbstractAssistWidget && ((AbstractAssistWidget) topWidget).overrideWidgetFinished()) {
            return;
        }
        if (!widgetStack.isEmpty()) {
            android.util.Log.e("GFS", "widgetFinished == " + widgetStack.currentWidget().getName());
            GuiWidget oldTop = widgetStack.removeCurrentWidget();
            if (oldTop instanceof ConnectionProgressWidget) {
                // A Disconnect was invoked -> Drop all Telegram-Timers globally...
                dropAllPendingTelegrams();
            }
            hideHelpOverLay();
            hideDialogIfAny();
            oldTop.onLoosingFocus();
            // The widget is removed from the stack first, so contains() sees only other
            // references; an instance still held deeper in the stack is not recycled.
            recycleIfNotElsewhereInTree(oldTop);

            // Any widget leftover in the viewflipper?
            ViewFlipper viewFlipper = findViewById(R.id.homescreen_flipper);
            // While there is a previous topview that wants to "skip over", skip it without animation effect.
            while (!widgetStack.isEmpty()) {
                GuiWidget newTopView = widgetStack.currentWidget();
                // The finished widget's view is still the last flipper child, so a skipped
                // widget's view sits at count-2; at least two children are needed for that index
                // to exist.
                if (newTopView.skipWidgetOnReturn() && viewFlipper.getChildCount() >= 2) {
                    // Widgets that are being skipped should not be drawn - Because they should not be part of the state either!
                    widgetStack.removeCurrentWidget();
                    recycleIfNotElsewhereInTree(newTopView); // Remember to recycle them as well...
                    viewFlipper.removeViewAt(viewFlipper.getChildCount() - 2);
                } else {
                    break;
                }
            }

            // With the stack emptied, no rebuild runs and the flipper keeps its views.
            if (!widgetStack.isEmpty()) {
                buildDynamicGUI(
                        isUserNavigatingBackward,
                        enableTransition && !isDrawerVisible()
                );
            }

        }
    }

    /**
     * Remove all telegrams from any of the geni-busses that might be in the mainthread-event queue
     * or any of their worker threads event queue
     */
    private void dropAllPendingTelegrams() {
        if (ldmDeviceManager != null) {
            // The cast assumes ldmDeviceManager is a GeniDeviceManager; any other type throws
            // ClassCastException.
            GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager = (GeniDeviceManager) ldmDeviceManager;
            if (geniDeviceManager != null) {
                for (GeniBus<GeniDeviceAddress, GeniDevice> b : geniDeviceManager.getAllBusses()) {
                    b.dropAllPendingTelegrams();
                }
            }
        }
    }

    protected void recycleIfNotElsewhereInTree(GuiWidget topView) {
        // Keeps a widget instance that still appears in the stack from being recycled.
        if (!widgetStack.contains(topView))
            topView.recycle();
    }

    private void buildDynamicGUI() {
        buildDynamicGUI(true, isDrawerVisible());
    }

    private void buildDynamicGUI(boolean countAsNewPageView, boolean doTransition) {
        GuiWidget gw = widgetStack.currentWidget();
        handleWidgetOrientation();

        ViewFlipper vf = findViewById(R.id.homescreen_flipper);
        ViewGroup bottomViewGroup = findViewById(R.id.bottom_view_id);
        ViewGroup topViewGroup = findViewById(R.id.top_view_id);

        // Has the widget stack shrunk or grown compared to the views in the flipper?
        final int diff = vf.getChildCount() - widgetStack.size();
        // diff is flipper children minus stack entries. With 3 views and 2 widgets it is 1 and the
        // flipper steps back; with 2 views and 3 widgets it is -1 and the new top is added. Each
        // call adds or removes only one view, so the counts match again only when they differed by
        // one.
        if (diff > 0) {
            if (!doTransition) {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_instant);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_instant);
            } else {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_in_fromleft_anim);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_toright_anim);
            }

            // The departing view is still the displayed last child, so the flipper steps back to
            // the view below before that child is removed.
            vf.showPrevious(); //go back
            vf.removeViewAt(vf.getChildCount() - 1);
        } else if (diff < 0) {
            gw.showAsRootWidget(vf);
            gw.showAsBottomView(bottomViewGroup);
            gw.showAsTopView(topViewGroup);

            if (!doTransition) {
                vf.setInAnimation(this, R.anim.homescreen_viewflipper_instant);
                vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_instant);
                vf.setDisplayedChild(vf.getChildCount() - 1);
            } else {
                // A lone first view has nothing to slide from, so it is added without showNext.
                if (vf.getChildCount() > 1) {
                    vf.setInAnimation(this, R.anim.homescreen_viewflipper_in_fromright_anim);
                    vf.setOutAnimation(this, R.anim.homescreen_viewflipper_out_toleft_anim);
                    vf.showNext();
                }
            }
        } else {
            android.util.Log.d("R10kHomeScreen", "buildDynamicGUI with unchanged stack...");
            // With equal counts but a different widget on top, the last view is dropped so diff
            // becomes -1, and the recursive call takes the add path.
            if (gw != lastShownWidget) {
                //the top view shown differs from the top widget, so remove it and rebuild the dynamic gui.
                android.util.Log.d("R10kHomeScreen", "buildDynamicGUI with unchanged stack but different top widget");
                vf.removeViewAt(vf.getChildCount() - 1);
                buildDynamicGUI(countAsNewPageView, doTransition);
                return;
            }
        }

        // The following statements affect the currently visible topview, no matter if a new one was just
        // set, or the same one as last time!
        if (gw != null) {
            setTitle(gw.getTopTitle(this));
            updateActionBar(r10kActionBar);
            gw.onGainingFocus();
            lastShownWidget = gw;
        }

        updatePollTables();

        // uptimeMillis stops during deep sleep, so this value is only comparable with other uptime
        // readings.
        buildDynamicGuiAt = SystemClock.uptimeMillis();
        if (countAsNewPageView) {
            trackCurrentWidgetStart();
        }

        // Update paired pump after the action bar is drawn
        new Handler(Looper.getMainLooper()).postDelayed(this::updateHardwareConnected, 100);
    }
}
