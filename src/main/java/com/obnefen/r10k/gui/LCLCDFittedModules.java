/*
 * Lists the main unit and the fitted I/O modules of a modular or SP controller as name/value
 * pages, which are added to the fitted-modules widget. AvailableFittedModules is the entry point.
 * It adds a page for the main unit built from its version and identity measures. It then walks the
 * sub-node overview and decodes each module's raw byte record into name, version, serial and
 * product number rows. Each page holds labels in keyList and values in StringList at the same
 * index, and valueNotificationAsListItem shows them row by row. Pages are attached only when the
 * fitted-modules widget exists, and that widget is made visible to the user at that point.
 */
package com.obnefen.r10k.gui;

import android.view.View;
import android.widget.TextView;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.List;

public class LCLCDFittedModules extends MeasureWidget implements IOEnumValues
{
    /**
     * Parallel to keyList: index i in both lists is one displayed row, and
     * valueNotificationAsListItem needs at least getNumberOfMeasurementLines entries here.
     */
    protected final List<String> StringList = new ArrayList<String>();

    public LCLCDFittedModules(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    public static void AvailableFittedModules(GuiContext gc)
    {
        // This instance only carries the calls to the private helpers; every page actually
        // attached is a new instance created inside those helpers.
        LCLCDFittedModules FittedModulesPage = new LCLCDFittedModules(gc, "", 21000000);

        // Devices that are neither modular nor SP controllers get no fitted-module pages at all.
        if (LdmUtils.isLCLCDModular(gc.getCurrentMeasurements()) ||LdmUtils.isSPController(gc.getCurrentMeasurements())){

            if(LdmUtils.isLCLCDModular(gc.getCurrentMeasurements())) {
                // Add main unit, name is controller type
                FittedModulesPage.addCU241(gc, "CU 241" );}
            else {FittedModulesPage.addCU241(gc, "CU 242" );}
            // Check input / output modules
            FittedModulesPage.getAvailableModulesfromUri(gc);
        }

    }

    private void addCU241(GuiContext gc, String name)
    {
        LCLCDFittedModules FittedModulesPage = new LCLCDFittedModules(gc, name, 2100000 );

        // The Name row is always added first; version rows follow only when their measures exist.
        FittedModulesPage.addParam("Name", name);

        StringBuilder swvers = new StringBuilder();
        LdmMeasure mes = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_SW_VERSION);
        if (mes != null)
            addParamOrDash("Software version", swvers.append(String.valueOf(mes.getDisplayMeasurement().displayValue())), FittedModulesPage);

        StringBuilder hwvers = new StringBuilder();
        mes = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_HW_VERSION);
        if (mes != null)
            addParamOrDash("Hardware version", hwvers.append(String.valueOf(mes.getDisplayMeasurement().displayValue())), FittedModulesPage);

        StringBuilder pistring = new StringBuilder();
        mes = gc.getCurrentMeasurements().getMeasure(LdmUris.CU241_ALL);
        if (mes != null)
        {
            pistring.append(String.valueOf(mes.getDisplayMeasurement().displayValue()));

            try {
                // The serial is assembled from character slices of the displayed value: characters
                // 19–20, then 23–30, then " Y", characters 17–18 and " W". The product number is
                // the first 8 characters. A value shorter than 31 characters throws before either
                // row is added, so both rows are left out and only a log entry remains.
                addParamOrDash("Serial_Number", new StringBuilder(pistring.substring(19, 21).concat(pistring.substring(23, 31).concat(" Y").concat(pistring.substring(17, 19)).concat(" W"))), FittedModulesPage);
                addParamOrDash("Product_Number", new StringBuilder(pistring.substring(0, 8)), FittedModulesPage);
            }
            catch(StringIndexOutOfBoundsException e){
                Log.e(getName(), e.getLocalizedMessage());
            }
        }

        // The main unit page is attached only when the fitted-modules widget exists; otherwise it
        // is built and dropped.
        GuiWidget FittedModules = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.FITTED_MODULES);
        if (FittedModules != null)
        {
            // Add new parameters
            FittedModules.setDisplayToUser(true);
            FittedModules.addChildBeginning(FittedModulesPage);
        }
    }

    /**
     * Maps an empty value to "-", so every requested label gets a row.
     */
    private void addParamOrDash(String str, StringBuilder string, LCLCDFittedModules FittedModulesPage) {
        if (string.length() > 0){
            FittedModulesPage.addParam(str, string.toString());
        }
        else { FittedModulesPage.addParam(str, "-");}
    }

    private void getAvailableModulesfromUri(GuiContext gc)
    {
        final LdmUriImpl Nodes_overview = new LdmUriImpl("/lclcd/sub_nodes_overview_obj");

        // The module count is a 16-bit value at offset 0 of the overview; zero or less adds no
        // module pages.
        int ClientDataCount = LCLCDClass10Data.getUINT16(gc.getCurrentMeasurements() ,Nodes_overview, 0, 0);

        if (ClientDataCount > 0)
        {
            for (int i=0; i < ClientDataCount; i++)
            {
                int idindex = 2;
                // With more than one module, the first entry is read at another offset
                if (ClientDataCount > 1 && i == 0)
                {
                    idindex = 3;
                }
                // Index for CN IO Objects
                int ChildIndex = (LCLCDClass10Data.getUINT8(gc.getCurrentMeasurements(), Nodes_overview, idindex, 0) * 6) + 26;
                String ioUri = "/lclcd/fittedmodule_" + ChildIndex;

                byte[] ioBytes = LCLCDClass10Data.getByteArray(gc.getCurrentMeasurements(), ioUri);

                // A module whose record is missing is skipped silently.
                if (ioBytes != null )
                {
                    // Create new Child with Fitted Module Name and IO values
                    addChildView(ioBytes);
                }
            }
        }
    }

    @SuppressWarnings("boxing")
    private void addChildView(byte[] bytes)
    {
        int lenght = bytes.length;

        if (lenght > 11)
        {

            // Create FittedModulesPages names and add them to main units. IO241 and IO242 are modular issues only
            String FittedModuleName = "";
            // Masking makes the byte unsigned. Values 0x31 and 0x32 pick the two known names, and
            // any other value leaves the page name empty.
            int FittedModule =  (0XFF) & bytes[3];
            if (FittedModule == 0x31) {
                FittedModuleName = "IO 241";
            } else if (FittedModule == 0x32) {
                FittedModuleName = "IO 242";
            }

            LCLCDFittedModules FittedModulesPage = new LCLCDFittedModules(gc, FittedModuleName, 2100000);

            StringBuilder serialNumber = new StringBuilder();
            // Bytes 6–9 form a big-endian int. Example: 0x00 0x00 0x01 0x02 gives 258, and with
            // byte 1 = 5 and byte 2 = 12 the serial reads "258 Y05 W12". A byte 6 of 0x80 or above
            // gives a negative number.
            serialNumber.append(((0XFF) & bytes[6]) << 24 | ((0XFF) & bytes[7]) << 16 | ((0XFF) & bytes[8]) << 8 | ((0XFF) & bytes[9]))
                    .append(" Y");
            serialNumber.append(String.format("%02d", bytes[1])).append(" W");
            serialNumber.append(String.format("%02d", bytes[2]));

            // Get FittedModule name string, its length is stored in bytes 10 and 11
            StringBuilder FittedModuleNameParameter = new StringBuilder();
            // Example: bytes 10–11 of 0x00 0x05 give a name in bytes 12–16, with the software
            // version length then read from bytes 17–18.
            int name_length = ((0XFF) & bytes[10]) << 8 | ((0XFF) & bytes[11]);
            int name_start_index = 12;
            int name_end_index = name_start_index + name_length;
            // To not to get index of bounds error, in case socket client kicks off disconnecting during data transfer
            if (name_end_index + 2 <= lenght)
            {
                for (int i = 0; i < name_length; i++)
                {
                    int c = (0XFF) & bytes[name_start_index + i];
                    // Zero bytes are skipped, and every other byte is taken as a single character
                    // code from 0 to 255.
                    if (c != 0)
                    {
                        FittedModuleNameParameter.append(String.valueOf((char) c));
                    }
                }
                // Get software version string, its length follows the name string
                StringBuilder swVersion = new StringBuilder();
                int sw_length = ((0XFF) & bytes[name_end_index]) << 8 | ((0XFF) & bytes[name_end_index + 1]);
                int sw_start_index = name_end_index + 2;
                int sw_end_index = sw_start_index + sw_length;
                if (sw_end_index + 2 <= lenght)
                {
                    for (int i = 0; i < sw_length; i++)
                    {
                        int c = (0XFF) & bytes[sw_start_index + i];
                        if (c != 0)
                        {
                            swVersion.append(String.valueOf((char) c));
                        }
                    }
                    // Get product_number string
                    StringBuilder productNumber = new StringBuilder();
                    int product_number_length = ((0XFF) & bytes[sw_end_index]) << 8 | ((0XFF) & bytes[sw_end_index + 1]);
                    int product_number_start_index = sw_end_index + 2;
                    int product_number_end_index = product_number_start_index + product_number_length;
                    if (product_number_end_index + 2 <= lenght)
                    {
                        for (int i = 0; i < product_number_length; i++)
                        {
                            int c = (0XFF) & bytes[product_number_start_index + i];
                            if (c != 0)
                            {
                                productNumber.append(String.valueOf((char) c));
                            }
                        }
                        // Get hardware version string
                        StringBuilder hwVersion = new StringBuilder();
                        int hw_length = ((0XFF) & bytes[product_number_end_index]) << 8 | ((0XFF) & bytes[product_number_end_index + 1]);
                        int hw_start_index = product_number_end_index + 2;
                        // The last string has nothing after it, so this check needs no extra 2
                        // bytes.
                        if (hw_start_index + hw_length <= lenght)
                        {
                            for (int i = 0; i < hw_length; i++)
                            {
                                int c = (0XFF) & bytes[hw_start_index + i];
                                if (c != 0)
                                {
                                    hwVersion.append(String.valueOf((char) c));
                                }
                            }

                            // For addParamOrDash to work, these will need to be StringBuilders
                            addParamOrDash("Name", new StringBuilder(FittedModuleNameParameter), FittedModulesPage);
                            addParamOrDash("Software version", new StringBuilder(swVersion), FittedModulesPage);
                            addParamOrDash("Hardware version", new StringBuilder(hwVersion), FittedModulesPage);
                            addParamOrDash("Serial Number", new StringBuilder(serialNumber), FittedModulesPage);
                            addParamOrDash("Product Number", new StringBuilder(productNumber), FittedModulesPage);

                            GuiWidget FittedModules = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.FITTED_MODULES);
                            if (FittedModules != null)
                            {
                                // Add new parameters
                                FittedModules.setDisplayToUser(true);
                                FittedModules.addChildBeginning(FittedModulesPage);
                            }
                        }

                    }

                }
            }

        }
    }

    @Override public App getAppKind()
    {
            return App.REMOTE;
    }

    /**
     * The passed measurements are ignored. Each row shows the stored string in the auto-resize
     * view, with the plain value view hidden, and its label is mapped from the key and followed by
     * ": ".
     */
    @Override public void valueNotificationAsListItem(LdmValues ldm)
    {
        showEnterArrow(isEnterWidget());
        boolean isEditable = false;

        int num = getNumberOfMeasurementLines();
        for (int i = 0; i < num; i++)
        {

            R10kAutoResizeTextViewNoEllipsize autoResizeView = (R10kAutoResizeTextViewNoEllipsize) getValueViewFittedModules(i);
            TextView nameView = getNameView(i);
            final TextView valueView = getValueView(i);
            valueView.setVisibility(View.GONE);
            autoResizeView.setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            autoResizeView.setNoNeedsResize(isEditable);
            autoResizeView.setText(StringList.get(i));

            setFormattedText(nameView, mapStringKeyToString(nameView.getContext(), widgetName2Key(keyList.get(i))) + ": ");
        }
    }

    @Override public void addParam(String key, String value)
    {
            // Appending to both lists together keeps labels and values at matching indexes.
            keyList.add(key);
            StringList.add(value);
    }


}
