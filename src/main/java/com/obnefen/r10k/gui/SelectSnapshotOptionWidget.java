package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.StreamUtils;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Widget shown for a GFPSS file passed in by an intent. It lets the user either load the
 * snapshot or save it as a profile in the local profile directory.
 * The load button is disabled for logical GFPSS files.
 */
public class SelectSnapshotOptionWidget extends GuiWidget
{

    private static final String TAG = "SelectSnapshotOptionWidget";
    private static final String ERROR_STRING = "Could not create an input stream from the gfpss -";
    
    private Intent snapshotIntent; 

    private ViewGroup outerFrame;
    private boolean disableLoadSnapButton = false;
    private boolean isJSONFileError = false;

    /**
     * Create a new {@link SelectSnapshotOptionWidget} instance.
     *
     * @param gc The current {@link GuiContext} reference.
     * @param name Not used.
     * @param id The widget id.
     * @param intent The intent holding the URI of the GFPSS file.
     */
    public SelectSnapshotOptionWidget(GuiContext gc, String name, int id, Intent intent)
    {
        // The name argument is ignored and "bootstrap" is always passed to the superclass.
        super(gc, "bootstrap", id);
        this.snapshotIntent = intent;
    }
    
    @Override
    public R10kActionBar getActionBar(R10kActionBar actionBar) {
        actionBar.clear();
        actionBar.hideHelp(true);
        return actionBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout)
    {
        // Create the main widget view.
        outerFrame = inflateViewGroup(R.layout.gfpss_load_layout, rootLayout);
        super.showAsRootWidget(outerFrame);
        // Get snapshot file name and set textview
        TextView fileName = (TextView) outerFrame.findViewById(R.id.snapshot_file_name);
        //if to display GFPSS name
        if(snapshotIntent != null && snapshotIntent.getData().getLastPathSegment()!= null){
            fileName.setText(snapshotIntent.getData().getLastPathSegment());
        }
        //null check
        final Uri contentUri = (snapshotIntent != null ) ? snapshotIntent.getData() : null;
        
            // The finally block always wires both buttons, even with no URI or a failed read.
            try {
                if(contentUri != null){
                    
                    InputStream inputStream = gc.getContentResolver().openInputStream(contentUri);
                    String jsonContent = StreamUtils.streamAsString(inputStream);
                    //set button disable for logical GFPSS file
                    if(jsonContent != null && isJSONValid(jsonContent)){
                        // Runs only for content that parses as a JSON object or array. A
                        // logical-operation snapshot disables loading but can still be saved.
                        disableLoadSnapButton = GeniDeviceStateJSON.parse(jsonContent).isLogicalOperation();
                        isJSONFileError = false;
                    }else{
                        isJSONFileError = true;
                        // Content that is null or not JSON sets the error flag, so both buttons
                        // show the invalid-file dialog instead of acting.
                        Log.d(TAG, ERROR_STRING + " URI " + contentUri);
                    }
                }
            }
            catch (OutOfMemoryError | IOException | JSONException e){
                // A read or parse failure sets the error flag, so both buttons show the
                // invalid-file dialog.
                isJSONFileError = true;
                Log.d(TAG, ERROR_STRING + e.getMessage());
            }catch (Exception e){
                Log.d(TAG, "Error :" + e.getCause());
            }finally {
                
                //set button disabled and change the transparency => alpha!
                Button loadButton = (Button) outerFrame.findViewById(R.id.snapshot_load_button);
                // The button is changed only for logical files. Otherwise it keeps the layout's
                // state. Alpha 0.5 shows it as dimmed.
                if(disableLoadSnapButton){
                    loadButton.setEnabled(!disableLoadSnapButton);
                    loadButton.setClickable(!disableLoadSnapButton);
                    loadButton.setAlpha(0.5f);
                }
                
                loadButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        //check for if logical file and return without any action
                        if(disableLoadSnapButton)
                            return;
                        //show a message to select a valid gfpss file.
                        if(isJSONFileError){
                            showErrorMessage();
                            return;
                        }
                        // The URI is opened again because the stream read during setup has already
                        // been consumed.
                        Uri theNewUri = snapshotIntent.getData();
                        try
                        {
                            InputStream is = gc.getContentResolver().openInputStream(theNewUri);
                            
                            // The stream opened here goes to activateSnapshot and is not closed in
                            // this method.
                            gc.activateSnapshot(is);
                            // Blanking the action marks the intent as handled before the widget
                            // finishes.
                            snapshotIntent.setAction("");
                            gc.widgetFinished();
                        }
                        catch (FileNotFoundException e)
                        {
                            Log.d(TAG, ERROR_STRING + e.getMessage());
                        }
                    }
                });
            	
                Button saveButton = (Button) outerFrame.findViewById(R.id.snapshot_save_button);
                saveButton.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View view)
                    {
                        actionSaveSnapshot();
                    }
                });
            }
        
    }
    /**
     * private method to write the snapshot as gfpss file.
     */
    private void actionSaveSnapshot(){
        //show a message and return without any action
        if(isJSONFileError){
            showErrorMessage();
            return;
        }
        // The file is reopened and parsed again rather than reusing the content read in
        // showAsRootWidget.
        Uri theNewUri = snapshotIntent.getData();
        try
        {
            InputStream is = gc.getContentResolver().openInputStream(theNewUri);
            String jsonValue = StreamUtils.streamAsString(is);
            GeniDeviceState geniDeviceState =  GeniDeviceStateJSON.parse(jsonValue);
            byte unitFamily = geniDeviceState.getUnitFamily();
			byte unitType = geniDeviceState.getUnitType();
			byte unitVersion = geniDeviceState.getUnitVersion();

			// Here we take the JSON that was loaded from BS and reformat
			// it to a compact form. Otherwise the name will be added to
			// formatted JSON and that will make it ugly.
			//reg ex match .gfpss or .json
			String profileName = snapshotIntent.getData().getLastPathSegment().replaceAll(".gfpss", "").replaceAll(".json", "");

			// Locale.US keeps the timestamp digits ASCII whatever the device locale is.
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",Locale.US);          
            // Only the file name has slashes replaced. The "name" stored in the JSON keeps the
            // original text.
            String fileProfileName = profileName.replace('/', '_').replace('\\', '_');
            // With family 1, type 2, version 3 and name "pump" this gives
            // "profile-<timestamp>-type-1-2-3-pump.gfpss".
            String fileNameWithType = "profile-" + fm.format(new Date()) + "-type-" + unitFamily + "-" + unitType + "-" + unitVersion +  "-" + fileProfileName + ".gfpss";
            JSONObject obj;
                        
            //A compact JSON string will be placed into the file
            obj = new JSONObject(jsonValue);
            // This overwrites any "name" key already in the snapshot.
            obj.put("name", profileName);
            FileManager fileManager = new FileManager(outerFrame.getContext());

            // write file to local profile directory.
            GeniDeviceStateJSON.writeFile(obj.toString(0), fileManager.getProfileDir(), fileNameWithType);
            
            snapshotIntent.setAction("");
        }
        catch (OutOfMemoryError | IOException | JSONException e)
        {
            Log.d(TAG, ERROR_STRING + e.getMessage());
        }catch (Exception e){
            Log.d(TAG, "Exception : " + e.getCause());
        }finally{
            // The widget finishes whether or not the write succeeded, so failures only reach the
            // log.
            gc.widgetFinished();
        }
    
    }
    
    /**
     * Private method to show an alert dialog and show error message to the user for invalid file.
     * message display invalid gfpss file.
     */
    private void showErrorMessage() {
        R10kDialog dialog = gc.createDialog();
        // The dialog is closed only through the yes button.
        dialog.setYesListener(new Runnable(){
            public void run() {
                dialog.hide();
            }
        });
        dialog.setYesButtonText(R.string.gsc_parameters_ok_button);
        dialog.setTitle(R.string.gsc_transfer_reset_caution_dialog_title);
        dialog.setText("Invalid GFPSS file");
        dialog.show();
    }

    /**
     * Method to check provided input JSON string is valid or not
     * 
     * @param jsonString
     * @return true if valid false otherwise
     */
    public boolean isJSONValid(String jsonString){
        // Both objects and arrays count as valid. An array passes here but fails at new JSONObject
        // during save and lands in the JSONException catch.
        try {
            new JSONObject(jsonString);
        } catch (JSONException e) {
            try {
                new JSONArray(jsonString);
            } catch (JSONException e1) {
                return false;
            }
        }
        return true;
    }
    
    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context context_) {
        return new HelpOverlayContents();
    }

    @Override
    public boolean onBackPressed() 
    {
        // Clearing data and action leaves the intent without the file or its original action.
        snapshotIntent.setData(null);
        snapshotIntent.setAction("");
        gc.widgetFinished();
        return super.onBackPressed();
    }
    
    @Override
    public App getAppKind() 
    {
        return App.REMOTE;
    }
}
