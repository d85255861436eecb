/*
 * Drives one pump tile on a multi-pit dashboard. It binds to the pit1 or pit2 sub-layout, labels
 * it, and sets up an ExpressiveIconContainer with the connection state. On tap it opens that pump
 * through the dashboard, first asking for a PIN when security validation is on and the device
 * reports security enabled. setAlarmState stores alarm and running state, but only update draws
 * it. update draws only when passed true while the mode is MULTI_PIT, which setMode sets.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.security.IConfirm;
import com.obnefen.r10k.gui.security.PinDialog;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;

public class LCLCDPumpController {
  
   private ViewGroup multi_pit_layout;
  

   private boolean installed = true;
   private boolean allInitialised = false;
   private ExpressiveIconContainer.AlarmState alarmState = ExpressiveIconContainer.AlarmState.OK;
   private boolean isRunning = true;


   private LCLCDPitController.Mode mode;
   private ViewGroup expressive_icon_multi;
   private ExpressiveIconContainer eic_multi;
  

   /**
    * pumpIdentity picks the sub-layout this controller owns, and every later view lookup goes
    * through multi_pit_layout.
    */
   public LCLCDPumpController(GuiContext gc, ViewGroup pit_content, PumpIdentity pumpIdentity) {
    switch (pumpIdentity) {
      case P1:
         multi_pit_layout = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit1);
         setPumpLabel(multi_pit_layout, "1");
         break;

      case P2:
         multi_pit_layout = (ViewGroup) pit_content.findViewById(R.id.seg_autoadapt_multipit_pit2);
         setPumpLabel(multi_pit_layout, "2");
         break;

      default:
         break;
      }
      expressive_icon_multi = (ViewGroup) multi_pit_layout.findViewById(R.id.seg_autoadapt_expr_icon);
      eic_multi = new ExpressiveIconContainer();
      eic_multi.init(expressive_icon_multi);
      eic_multi.setCenterState(gc.getCurrentConnectionState());
   }
   
   protected void setupClickHandler(final GuiContext gc, final int pump , final LCLCDDashboardWidget LCLCDDashboardWidget) {
      multi_pit_layout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // When both checks are true, a PIN dialog is shown and the pump opens only after
            // confirmation; otherwise it opens at once.
            if (gc.isSecurityValidation() && isGoSecurityLocked(gc)) {
               PinDialog pinDialog = gc.createPinDialog();
               pinDialog.showDialogFromListing(1, new IConfirm() {                                     
               @Override
               public void onConfirm(String code) {
                  // Clearing the flag makes the first check fail on later taps, so those taps skip
                  // the PIN.
                  gc.setSecurityValidation(false);
                  LCLCDDashboardWidget.applicationOnePump(pump);
                  }
               });

               pinDialog.show();
            } else {
               LCLCDDashboardWidget.applicationOnePump(pump);
            }
         }
      });
   }
   
   /**
    * Reads the security measure, cuts its scaled value to an int and treats any non-zero result as
    * locked. For example, 1.0 is locked, while 0.4 becomes 0 and is not. A missing measure counts
    * as unlocked.
    */
   protected boolean isGoSecurityLocked(GuiContext gc) {
      boolean ret = false;

      LdmMeasure wnLocked = gc.getCurrentMeasurements().getMeasure(LdmUris.LCLCD_GO_SECURITY_ENABLED_DISABLED);
      if (wnLocked != null) {
         double d = wnLocked.getScaledValue();
         int pwFlags = (int) d;

         if (pwFlags != 0) {
            ret = true;
         }
      }

      return ret;
   }

  /**
   * Shows the pump number in black and tints the motor shield white.
   */
  private void setPumpLabel(ViewGroup mlp, String number) {
    TextView tv = (TextView) mlp.findViewById(R.id.seg_autoadapt_pump_number);
    tv.setText(number);
    tv.setTextColor(mlp.getResources().getColor(R.color.black));
    ImageView motor_shield = (ImageView) mlp.findViewById(R.id.seg_dashboard_motor_shield);
    motor_shield.setColorFilter(mlp.getResources().getColor(R.color.white));
  }

  public void update(boolean simulated) {
    if (simulated == true && mode == LCLCDPitController.Mode.MULTI_PIT) {
      // Once a call passes with true, allInitialised stays true, so later setMode and setInstalled
      // calls also redraw.
      allInitialised = simulated;

      // Special case for Alarm.
      if (alarmState == ExpressiveIconContainer.AlarmState.ALARM) {
        // An alarm overrides the stored running flag, so the icon is drawn as stopped.
        isRunning = false;
      }
      eic_multi.updateStartStop(alarmState, isRunning, true);
    }
  }

  public void setMode(LCLCDPitController.Mode mode) {
    this.mode = LCLCDPitController.Mode.MULTI_PIT;
    update(allInitialised);
  }

  public void setInstalled(boolean installed) {
    this.installed = installed;
    update(allInitialised);
  }

  public boolean isInstalled() {
    return installed;
  }

  /**
   * Stores the state without redrawing. It appears on the next update call that passes its checks.
   */
  public void setAlarmState(ExpressiveIconContainer.AlarmState alarmState, boolean isRunning, boolean noDataFromProductFamilyDetermination) {
    this.alarmState = alarmState;
    this.isRunning = isRunning;
  }

  public void setWaterLevel(LdmMeasure waterLevelNorm) {
  }

  /**
   * Changes the wave image only inside this pump's own layout.
   */
  public void setWaveImageResource(int wave1) {
    ImageView water_level_waves = (ImageView) multi_pit_layout.findViewById(R.id.seg_autoadapt_multipit_actual_water_level_waves);
    water_level_waves.setImageResource(wave1);
  }
  
  public void addToShowAsRootHelpMap(HelpOverlayContents help) {
      if ( isInstalled() )
      {
      }
   }
  
   public enum PumpIdentity {
      P1, P2
   }

}
