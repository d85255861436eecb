package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.r10k.Log;

/**
 * For showing the EULA
 */
public class EulaWidget extends GuiWidget {
	//TAG for logging information
	private final String TAG = "EulaWidget";
	
	public EulaWidget(GuiContext gc, String widgetName, int indentation) {
		super(gc, widgetName, indentation);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	
	/**
	 * Show widget as root widget \n Show dialog with title,subject,buttons and
	 * add callbacks
	 * 
	 * @param viewGroup
	 *            of the widget
	 */
	@Override
	public void showAsRootWidget(final ViewGroup viewGroup) {
		super.showAsRootWidget(viewGroup);
		final Context context = viewGroup.getContext();
		final R10kDialog dialog = gc.createDialog();
		dialog.makeLarge();
		// No closes the dialog and ends the widget.
		dialog.setNoListener(() -> {
		    dialog.hide();
		    gc.widgetFinished();
		});
		// Uses the no-auto-hide listener, so the dialog stays open after the email chooser starts;
		// No still closes it.
		dialog.setCenterButtonListenerNoAutoHide(() -> {
		    // Send email with the disclaimer text and track that it is sent
		    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		    // message/rfc822 makes the chooser offer apps that handle email messages.
		    emailIntent.setType("message/rfc822");
		    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.disclaimer_title));
		    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, context.getString(R.string.disclaimer_text));
		    try {
		    	// Tracked before starting the chooser, so the event counts even when no app
		    	// handles the intent.
		    	AdobeTracker.getInstance().trackAdobeSendEmail();
		    	gc.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.general_email))); 
		    } catch(ActivityNotFoundException e) {
		    	Log.d(TAG, "No email clients found... ignoring");
		    }
		});
		dialog.setCenterButtonText(R.string.disclaimer_email);
		
		dialog.setTitle(R.string.disclaimer_title);
		dialog.setText(R.string.disclaimer_text);
		dialog.show();
	}
}
