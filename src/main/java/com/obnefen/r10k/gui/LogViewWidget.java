/*
 * Shows captured sniffer lines in a list and lets the user email them as a text attachment. The
 * lines are read once when the widget is shown. The email button writes that same array to a file
 * in a background task. In onPostExecute the file is attached through a content URI from the file
 * provider, read permission is granted to the receiving apps, and a chooser is opened.
 */
package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.GeniSnifferData;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.UriUtils;
import com.obnefen.r10k.ldm.geni.GeniDeviceStateJSON;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;

public class LogViewWidget extends GuiWidget {

	private static final String TAG = "LogViewWidget";

	public LogViewWidget(GuiContext gc, String gfgContent, int widgetId) {
		super(gc, gfgContent, widgetId);
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup parent) {
		
		final Context context = parent.getContext();
		ViewGroup wholeView = inflateViewGroup(R.layout.logview_widget, parent);
		
		final ListView listView = (ListView) wholeView.findViewById(R.id.logview_listview);
		// Snapshot taken when the widget is shown; lines captured later are neither listed nor
		// emailed until the widget is shown again.
		String[] data = GeniSnifferData.getInstance().getData();
		
		
	
		ArrayAdapter<String> adapter = 
		        new ArrayAdapter<String>(context,
                R.layout.genisnoop, R.id.textView1, data);
		listView.setAdapter(adapter);
		Button emailButton = (Button) wholeView.findViewById(R.id.logview_widget_email_button);
		emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				final Intent i = new Intent(android.content.Intent.ACTION_SEND );
				// The message/rfc822 type narrows the chooser to apps that handle email.
				i.setType( "message/rfc822" );

				i.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.logview_sendlog_email_subject) );
				// Without external storage, only the dialog is shown; no file is written and no
				// intent is started.
				if (!FileManager.isExternalStorageAvailable()) {
					FileManager.storageNotAvailableDialog(gc, new Runnable() {
						@Override
						public void run() {}
					}).show();
				} else {
					gc.longRunningTask(new R10kAsyncTask<String>() {
						@Override
						public String doInBackground() {
							return writeLogToFile(data);
						}
						@Override
						public void onPostExecute(String result) {
							super.onPostExecute(result);
							// The chooser opens only if the file exists after the background
							// write; otherwise the tap ends silently.
							if (new File(result).exists()) {
								// The authority string must match the one the file provider is
								// registered under, or no URI can be produced.
								Uri uriForFile = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", new File(result));
								i.putExtra(Intent.EXTRA_STREAM , uriForFile);
								UriUtils.grantAllUriPermissions(gc.getContext(), i, uriForFile);
								try {
									gc.startActivity(Intent.createChooser(i, v.getResources().getString(R.string.general_email)));
								} catch (ActivityNotFoundException ex) {
									Log.d(TAG, "No email clients found... ignoring");
								}
							}
						}
					});
				}
			}
		});
	}
	
	private String writeLogToFile(String[] data) {
		FileManager fileManager = gc.getFileManager();
		File file = new File(fileManager.getLogViewDir() + "/logdata.txt");
    	fileManager.getLogViewDir().mkdirs();
    	// Removes any earlier copy first; the result is only logged and is false when no file
    	// existed.
    	Boolean isDelete = file.delete();
		Log.d(TAG, "isDelete :" + isDelete );
		
		GeniDeviceStateJSON.writeFile(getData(data), fileManager.getLogViewDir(), "logdata.txt");
		// The path is returned whether or not the write succeeded; onPostExecute checks that the
		// file exists before using it.
		return file.getAbsolutePath();
	}
	
	private String getData(String[] data){
    	StringBuilder sb = new StringBuilder();
    	// Each entry is followed by a newline, so an empty array yields an empty string.
    	for (int i = 0;i<data.length;i++) {
    		sb.append( data[i]+ "\n");
    	}
    	return sb.toString();
    	
    }

}
