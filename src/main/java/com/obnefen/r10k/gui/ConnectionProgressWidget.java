/*
 * Shows a connection screen with a pump image and a bar whose width follows how many outstanding
 * requests have completed, and lets the user cancel out through gc. showAsRootWidget builds a
 * fresh State, resets the counters and starts a Timer task that first runs after 300 ms and then
 * every 100 ms on the timer thread. Each tick reads the outstanding count, checks for a stalled
 * count on IR connections, and posts bar updates to the UI thread. onLoosingFocus cancels the tick
 * task and schedules a purge two seconds later on the same timer.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;

import java.util.Timer;
import java.util.TimerTask;

public class ConnectionProgressWidget extends GuiWidget {


    private static final int IR_RESPONSE_TIMEOUT = 10000; //10 seconds timeout for IR responders

    /**
     * Created here as well as in showAsRootWidget, so onLoosingFocus finds a non-null state even
     * if the widget was never shown.
     */
    private State state = new State();
    /**
     * Must be set through setPumpImageResource before showAsRootWidget, which applies it to the
     * pump image only once.
     */
    private int pumpImageId;
    /**
     * Last nonzero outstanding count seen by the IR timeout check; 0 means none recorded.
     */
    private int pendingRequestBound = 0;
    private long timeStamp;
    /**
     * Completed fraction scaled to 0..1000.
     */
    private long progress;
    /**
     * Highest outstanding count seen since the widget was last shown.
     */
    private int maxOutstanding;
    Timer progressTimer = new Timer("progress");

    private static class State{
        private FrameLayout frameLayout;
        private ImageView progressBarImage;
        private TimerTask progressTask;
    };

    public ConnectionProgressWidget(GuiContext gc, String id, int asset) {
        super(gc, "Connection Progress", asset);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        defBar.clear();
        return defBar;
    }

    @Override
    public GuiWidget.App getAppKind() {
        return GuiWidget.App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup root) {
        super.showAsRootWidget(root);
        state = new State();
        //Inflate the connection progress layout
        ViewGroup otherLayout = inflateViewGroup(R.layout.connect_progress_layout, root);

        state.frameLayout = otherLayout.findViewById(R.id.connection_progress_container);
        ImageView pump = otherLayout.findViewById(R.id.connection_progress_pump);

        pump.setImageResource(pumpImageId);
        state.progressBarImage = otherLayout.findViewById(R.id.connect_progress_bar);
        View cancel = otherLayout.findViewById(R.id.connect_progress_cancel_button);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.leavePump();
            }
        });

        progress = 0;
        maxOutstanding = 0;
        timeStamp = System.currentTimeMillis();

        state.progressTask = new TimerTask() {

            @Override
            public void run() {
               ConnectionProgressWidget.this.incrementProgress();

            }
        };
        // Fixed-rate scheduling on progressTimer, so incrementProgress runs off the UI thread and
        // hands view work to gc.runOnUiThread.
        progressTimer.scheduleAtFixedRate(state.progressTask, 300, 100);
    }

    protected void incrementProgress() {
        long oldProgress = this.progress;
        final int numberOfOutstandingRequests = gc.getNumberOfOutstandingRequests();
        if (gc.getCurrentConnectionState() == GuiContext.CONNECT.IR){
            checkForIndividualTelegramTimeOut(numberOfOutstandingRequests);
        }

        // Progress is measured against this high-water mark, and only once it exceeds 4. Example:
        // peak 8 with 2 outstanding gives (8 - 2) * 1000 / 8 = 750; while the peak stays at 4 or
        // below, progress keeps its value, 0 after showing.
        if (numberOfOutstandingRequests > maxOutstanding) maxOutstanding = numberOfOutstandingRequests;
        if (maxOutstanding != 0 && maxOutstanding > 4){
            progress = ((maxOutstanding - numberOfOutstandingRequests) * 1000 / maxOutstanding);
        }

        // Posts a redraw only when the value changed, so idle ticks put nothing on the UI thread.
        if (oldProgress != progress) {
            updateOnGuiThread();
        }
    }

    /**
     * The timestamp restarts when a nonzero outstanding count differs from the last one seen, and after each timeout.
     * If the count stays the same for more than 10 seconds, the error dialog is posted.
     */
    private void checkForIndividualTelegramTimeOut(int numberOfOutstandingRequests) {
        if (numberOfOutstandingRequests != 0){
            if (pendingRequestBound == 0 || pendingRequestBound != numberOfOutstandingRequests) {
                pendingRequestBound = numberOfOutstandingRequests;
                timeStamp = System.currentTimeMillis();
            }
        }
        // A zero count does not restart the clock, so the timeout runs from the last change or the
        // last timeout; because of the reset here, a count that stays stuck posts the dialog again
        // every ten seconds while ticks continue.
        if (System.currentTimeMillis() - timeStamp > IR_RESPONSE_TIMEOUT ){
            // No data from IR connect within 10 seconds
            pendingRequestBound = 0;
            timeStamp = System.currentTimeMillis();
            gc.runOnUiThread(() -> showErrorDialog());
        }
    }
    private void showErrorDialog(){
        // Disconnects before the dialog is built; leaving the pump happens only when OK is
        // pressed.
        gc.disconnectPump();
        //We have a serious error and need to leave the pump screen reconnect
        final R10kDialog dlg = gc.createDialog();
        dlg.setTitle(gc.getContext().getString(R.string.general_error));
        dlg.setText(gc.getContext().getString(R.string.connect_failure));
        dlg.setYesButtonText(R.string.general_ok);
        dlg.setYesListener(() -> {
            dlg.hide();
            gc.leavePump();
        });

        if (!dlg.isShowing())
            dlg.show();
    }

    protected void updateOnGuiThread() {
        gc.runOnUiThread(() -> updateProgressBarImage());
   }

    private void updateProgressBarImage() {
        if (state == null)
            return;

        ImageView progressBar = state.progressBarImage;
        if (progressBar == null || state.frameLayout == null)
            return;

        // A width of 0 means the frame is not laid out yet; the bar is then redrawn only when a
        // later tick changes progress.
        if (state.frameLayout.getWidth() <= 0)
            return;

        FrameLayout.LayoutParams oldLayout = new FrameLayout.LayoutParams(progressBar.getLayoutParams());
        // Example: a 400 px frame at progress 750 gives a bar (int)(400 * 0.75) = 300 px wide.
        oldLayout.width = (int) (state.frameLayout.getWidth() * (progress / 1000.0f));
        progressBar.setLayoutParams(oldLayout);
        progressBar.invalidate();
    }

    @Override
    public boolean onBackPressed() {
            gc.leavePump();
            return true;
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Make sure to cleanup timers if we leave the widget.
        if (state != null) {
            if (state.progressTask != null) {
                state.progressTask.cancel();
                state.progressTask = null;
            }
            progressTimer.purge(); // Remove cancelled tasks from the timer.
            final State s = state; // Make new state reference in case the state is recreated later.
            TimerTask purgeTask = new TimerTask() {

                @Override
                public void run() {
                    purgeResourcesOnGuithread(s);
                }
            };
            // Runs on the same timer two seconds later with the captured s, so a state built by a
            // later showAsRootWidget is not the one passed.
            progressTimer.schedule(purgeTask, 2000);
        }
    }

    protected void purgeResourcesOnGuithread(final State s) {
        gc.runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    public void setPumpImageResource(int imageId) {
        this.pumpImageId = imageId;
    }

    @Override
    public boolean isBottomPanelVisible() {
        return false;
    }

    @Override 
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
