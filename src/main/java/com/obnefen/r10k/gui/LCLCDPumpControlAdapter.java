/*
 * Builds a mode screen for one pump, pump 1 or pump 2. It lists the options of that pump's manual
 * status measure as radio rows and keeps only one row checked. On manual refreshes it shows the
 * device's current value, and on OK it sends a request that sets the measure to the checked
 * option. showAsRootWidget must run first, because it fills the Uri field and the checkViews map
 * that the notification and OK paths read. Buttons are keyed 0..n-1 by their place in the sorted
 * option list, and both later paths use that key as an index into the measure's option list.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LCLCDPumpControlAdapter extends EditorWidget
{

   private ViewGroup rootLayout;
   private String title;
   /**
    * Status measure chosen in showAsRootWidget. It stays null until then, and both
    * valueNotificationAsRootWidget and handleSetClicked look it up.
    */
   private LdmUri Uri;
   private int pump;
   /**
    * Maps row position to its radio button, filled in checkState with keys 0 to n-1. The loops
    * elsewhere walk keys 0..size-1, so the keys must stay contiguous.
    */
   private Map<Integer, RadioButton> checkViews = new HashMap<Integer, RadioButton>();
   /**
    * selectinput becomes the top title, and pump chooses which commands and status measure
    * showAsRootWidget uses.
    */
   public LCLCDPumpControlAdapter(GuiContext gc, String measureTitle, int id, String selectinput, int pump, 
         OnListItemClicked<Integer> onSelected )
   {
      super(gc, measureTitle, id );
      this.title = selectinput;
      this.pump = pump;
   }

   @Override
   public App getAppKind()
   {
      return App.REMOTE;
   }

   @Override
   public String getTopTitle(Context ctx)
   {
   return title;
   }

   @Override
   public void showAsRootWidget(ViewGroup viewGroup)
   {
      ViewGroup radio_layout = inflateViewGroup(R.layout.radiowidget, viewGroup);
      ViewGroup radio_linear_layout = (ViewGroup) radio_layout.findViewById(R.id.radiowidget_horizontal);   
      rootLayout = makeScrollView((LinearLayout) radio_linear_layout);
      // Only pump values 1 and 2 build any rows; any other value leaves the screen without
      // options.
      switch (pump) {
      case 1:
         {
         addParam("#Off",LdmUris.LCLCD_CMD_STOP_P1.getUri());
         addParam("#On",LdmUris.LCLCD_CMD_START_P1.getUri());
         addParam("#Auto",LdmUris.LCLCD_CMD_AUTO_P1.getUri());
         checkState(pump,LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
         
         }
         break;
     case 2:
      {
         addParam("#Off",LdmUris.LCLCD_CMD_STOP_P2.getUri()); 
         addParam("#On",LdmUris.LCLCD_CMD_START_P2.getUri()); 
         addParam("#Auto",LdmUris.LCLCD_CMD_AUTO_P2.getUri()); 
         checkState(pump,LdmUris.LCLCD_MANUAL_PUMP2_STATUS_OBJ);
         
      }
         break;
     }
        
      // The OK button is looked up in the caller's viewGroup, so the host layout must contain
      // general_ok_button.
      View wd_ok = viewGroup.findViewById(R.id.general_ok_button);
      wd_ok.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            handleSetClicked();
         }
      });
   }

   /**
    * Inflates one row per option of the measure into rootLayout. With no measure or an empty
    * option list, no rows are made and checkViews stays empty.
    */
   private void checkState(int pump2, LdmUri ldmUri) {
         Uri =ldmUri;
         LdmMeasure ldmMeasure = gc.getCurrentMeasurements().getMeasure(ldmUri);
         if (ldmMeasure != null) {
            List<LdmOptionValue> availableOptions = ldmMeasure.getAvailableOptions();
            if ( !availableOptions.isEmpty() ) {
                           
               // Sorting first makes position j the j-th smallest option value, and the later
               // index lookups rely on that position.
               compare(availableOptions);
               for(int j=0; j < availableOptions.size(); j++) {
                  // Copy of j for the listeners, which need an effectively final value.
                  final int position=j; 
               LdmOptionValue op = availableOptions.get(j);
               ViewGroup vg = (ViewGroup) inflateViewGroup(R.layout.cio_widget, rootLayout);
               TextView myTitle = (TextView) vg.findViewById(R.id.measure_title);
               RadioButton myButton = (RadioButton) vg.findViewById(R.id.measure_radio);
               myTitle.setText(mapOptionValueToString(vg.getContext(), op));
               // Tapping either the label or the button selects the row.
               myTitle.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     selectOption(position,myButton);
                  }
               });
               myButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     selectOption(position, myButton);
                  }
               });
               checkViews.put(j,myButton);   
               }
            }
         }
      }
   
   /**
    * Unchecks every recorded button and then checks the tapped one, so only one row is checked at
    * a time even though each button sits in its own inflated row.
    */
   private void selectOption(int opValuePos, RadioButton myButton) {
      for(int index = 0; index<checkViews.size();index++) {
         RadioButton myCheck = checkViews.get(index);
         myCheck.setChecked(false);      
      }
      myButton.setChecked(true);
      checkViews.put(opValuePos,myButton);
   }

@Override
   public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind reason)
   {
      // Only manual refreshes reset the buttons, so other refreshes leave the user's current
      // choice alone.
      if (reason == RefreshKind.MANUAL) {
         LdmMeasure ldmMeasure = measurements.getMeasure(Uri);
         if (ldmMeasure == null) {
            return;
         }
         List<LdmOptionValue> availableOptions = ldmMeasure.getAvailableOptions();
         // Checks the button whose option value equals the scaled value cut to an int and unchecks
         // the rest. For example, a scaled value of 2.0 or 2.9 checks the option with value 2.
         for (int i = 0; i < checkViews.size(); i++) {
            LdmOptionValue op = availableOptions.get(i);
            if (op != null) {
               RadioButton myButton = checkViews.get(i);   
               if (op!=null && (op.getValue() == (int) ldmMeasure.getScaledValue())) {
                  myButton.setChecked(true);
                  
               }else { 
                  myButton.setChecked(false);
               }
            }
         }   
      }
   }

   /**
    * Sorts the list in place by ascending getValue, so values 3, 1, 2 become 1, 2, 3. Ties compare
    * as 0, and Collections.sort is stable, so tied options keep their order.
    */
   private void compare(List<LdmOptionValue> availableOptions){
      Collections.sort(availableOptions, new Comparator<LdmOptionValue>() {
      @Override
         public int compare(LdmOptionValue ldmOptionValue1, LdmOptionValue ldmOptionValue2) {
            if (ldmOptionValue1.getValue() < ldmOptionValue2.getValue()) {
               return -1;
            } else if (ldmOptionValue1.getValue() > ldmOptionValue2.getValue()) {
               return 1;
            } else {
                return 0;
            }
         }   
      });
   }
  
   @Override
   public boolean onBackPressed()
   {
      // Hands control back to the GUI context and returns true so the back press counts as
      // handled.
      gc.widgetFinished();
      return true;
   }

   @Override
   public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
      HelpOverlayContents map = new HelpOverlayContents();
      map.put(rootLayout.findViewById(R.id.general_ok_button), R.string.helptitle_ok_button,R.string.help_ok_button);
      map.put(rootLayout.findViewById(R.id.wheelwidget_horizontal),R.string.helptitle_pump_control_mode, R.string.help_pump_control_mode);
      return map;
   }

   private void handleSetClicked() {
      // Walks rows in position order and sends a request only for the first checked one, then
      // stops. With none checked, nothing is sent.
      for (int checkNumber = 0; checkNumber < checkViews.size(); checkNumber++) {
         RadioButton checkView = checkViews.get(checkNumber);
         if (checkView.isChecked() ) {
            // The option is taken at the checked button's position from the list the current
            // measurement returns.
            List<LdmOptionValue> availableOptions = gc.getCurrentMeasurements().getMeasure(Uri).getAvailableOptions();
            LdmOptionValue op = availableOptions.get(checkNumber);
            LdmRequestSet requestSet = new LdmRequestSet();
            setValueOrCommand(requestSet, Uri, op);
           gc.sendRequestSet(requestSet, null);
            break;
         }
      }
   }
   @Override
   public void addUrisForRootWidget(LdmValueGroup valueGroup) {
      super.addUrisForRootWidget(valueGroup);
      // Both pumps' status measures are requested, whichever pump is shown.
      List<LdmUri> uriList = new ArrayList<LdmUri>();
      uriList.add(LdmUris.LCLCD_MANUAL_PUMP1_STATUS_OBJ);
      uriList.add(LdmUris.LCLCD_MANUAL_PUMP2_STATUS_OBJ);
      addUriList(valueGroup, uriList);
  }
}
