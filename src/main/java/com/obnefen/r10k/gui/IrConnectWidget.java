/*
 * Shows the IR connect screen: it starts IR device discovery when shown and animates three dots
 * while it has focus. showAsRootWidget inflates the layout, wires the cancel button to stop
 * discovery and finish the widget, caches the dot views and starts discovery. onGainingFocus then
 * starts a dot loop that reposts itself every 150 ms until onLoosingFocus clears dotTask. The loop
 * dereferences the cached dot views, so it relies on showAsRootWidget having run first. The widget
 * finishes when the hardware disconnects.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.geni.GeniDevice;

public class IrConnectWidget extends GuiWidget {

    /**
     * Delay in milliseconds between animation frames.
     */
    protected static final long DOT_ANIM_INTERVAL = 150;

    private Runnable dotTask;
    private View[] dots = new View[3];
    private int dotStep = 0;

    public IrConnectWidget(GuiContext guiContext, String title, int resId) {
        super(guiContext, title, resId);
    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        // Clearing dotTask stops the loop: the queued Runnable sees it is no longer the current
        // task and does not repost itself.
        dotTask = null;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        startDotAnimation();
    }

    @Override
    public String getTopTitle(Context context) {
        return context.getString(R.string.connect_ir);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootView) {
        ViewGroup view = inflateViewGroup(R.layout.connectscreen_ir_widget, rootView);
        super.showAsRootWidget(rootView);
        view.findViewById(R.id.connect_ir_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gc.stopDeviceDiscovery();
                gc.widgetFinished();
            }
        });
        dots[0] = view.findViewById(R.id.connect_ir_dot0);
        dots[1] = view.findViewById(R.id.connect_ir_dot1);
        dots[2] = view.findViewById(R.id.connect_ir_dot2);
        gc.discoverDevices(GuiContext.CONNECT.IR);
    }

    protected void startDotAnimation() {
        dotStep = 0;
        dotTask = new Runnable() {
            @Override
            public void run() {
                // Each start creates a new Runnable, so an older one still queued stops at its
                // next run instead of animating alongside the new one.
                if (this == dotTask) {
                    dotStep++;
                    // With three dots the step counts 1 to 8 and then wraps to 0, giving a cycle
                    // of nine frames.
                    if (dotStep > ((dots.length*2)+2)) {
                        dotStep = 0;
                    }
                    // Steps 0 to 3 show 0 to 3 dots and steps 4 to 7 show 7 minus the step, i.e.
                    // 3, 2, 1, 0; step 8 gives -1, so no dot is shown. The full row is therefore
                    // held for two frames and the empty row for three.
                    int visible = dotStep <= dots.length ? dotStep : ((dots.length*2)+1)-dotStep;
                    for (int i=0; i<dots.length; i++) {
                        dots[i].setVisibility(i<visible ? View.VISIBLE : View.INVISIBLE);
                    }
                    dots[0].postDelayed(this, DOT_ANIM_INTERVAL);
                }
            }
        };
        // The first frame runs at once on the calling thread; later frames come from the view's
        // message queue.
        dotTask.run();
    }

    @Override
    public SwitchDevicePreference shouldSwitchDevice(LdmDevice ldmDevice) {
        if (ldmDevice instanceof GeniDevice) {
            GeniDevice device = (GeniDevice) ldmDevice;
            // Only the low byte of the unit family is compared; values 38 and 39 prompt the user,
            // and every other device, Geni or not, prefers the slave.
            switch (device.getUnit_familiy() & 0xFF) {
                case 38:
                case 39:
                    return SwitchDevicePreference.PROMPT_USER;
            }
        }
        return SwitchDevicePreference.PREFER_SLAVE;
    }

    @Override
    public void onHardwareConnected(boolean connected) {
        super.onHardwareConnected(connected);
        if (!connected) {
            gc.widgetFinished();
        }
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        return actionBar;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
