/*
 * Lists a fixed set of CAPS documents under a title resource and opens one as a PDF when it is
 * tapped. showAsRootWidget fills a CapsDocListAdapter with the documents given to the constructor,
 * and registers this widget as the click callback. onItemClicked then looks through the document's
 * links and hands the first matching one to an external PDF viewer. If no viewer can be launched,
 * it offers the store page of a PDF reader.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.caps.parser.Document;
import com.obnefen.caps.responses.Link;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.List;

/**
 * Widget who lists a set of CAPS documents for a products. The data widget who
 * support the list must have a title.
 * 
 */
public class CapsDocumentListWidget extends CapsGuiWidget implements OnListItemClicked<Document> {

	private ListView docsListList = null;
	/**
	 * Held as given and added to the adapter every time the widget is shown.
	 */
	private final List<Document> docs;
	/**
	 * String resource id used for both the top title and the tracking string.
	 */
	private int docTitle;

	/**
	 * Constructs the widget
	 * 
	 * @param gc
	 *            The GuiContext, from this widget
	 * @param docTitle
	 * 			  The id of the TopTitle
	 * @param id
	 *            The id this widget.
	 * @param docs
	 *            The list of documents to show
	 */
	public CapsDocumentListWidget(GuiContext gc, int docTitle, int id, List<Document> docs) {

		super(gc, "CapsDocumentListWidget", id);
		this.docs = docs;
		this.docTitle = docTitle;
	}

	/** {@inheritDoc} */
	@Override
	public R10kActionBar getActionBar(R10kActionBar actionBar){
		return super.getActionBar(actionBar);
	}

	/** {@inheritDoc} **/
    @Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		Context context = rootLayout.getContext();
		// Unlike some sibling widgets, the inflated layout, not the container, is passed to the
		// parent class.
		ViewGroup root = inflateViewGroup(R.layout.caps_docs_list_widget, rootLayout);
		super.showAsRootWidget(root);

		docsListList = (ListView) root.findViewById(R.id.caps_docs_list_list);

		CapsDocListAdapter adapter = new CapsDocListAdapter(context, this);
		docsListList.setAdapter(adapter);
		// Items are added after the adapter is attached, so the ListView is filled from this one
		// call.
		adapter.addAll(docs);
	}

	/** {@inheritDoc} **/
    @Override
	public void onItemClicked(Document item) {
		String href = null;
		// Links are scanned in order; the first one with rel "filedata" or a PDF media type is
		// taken, and a document with no such link does nothing.
		if(item.getLinks() != null && item.getLinks().size() > 0){
			for(int i = 0; i < item.getLinks().size(); i++){
				Link link = item.getLinks().get(i);
				if(link.getRel().equalsIgnoreCase("filedata") || 
						(link.getMediaType() != null && link.getMediaType().equalsIgnoreCase("application/pdf"))){
					href = link.getHref();
					// The download is tracked as soon as a matching link is found, even if its
					// href turns out to be null.
					AdobeTracker.getInstance().trackAdobeDownloadStatus(item.getTitle());
					if (href == null) {
						return;
					}
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.parse(href), "application/pdf");
						gc.startActivity(intent);
						// Stops after the first successful launch, so later matching links are
						// ignored.
						break;
					} catch (Exception e) {
						// Reached when the launch throws; the dialog's yes action opens the store
						// page of a PDF reader.
						try {
							R10kDialog infoDialog = gc.createDialog();
							infoDialog.setText(R.string.report_pdfreader_not_installed);
							infoDialog.setTitle(R.string.Warning);
							infoDialog.setYesButtonText(R.string.general_ok);
							infoDialog.setNoButtonText(R.string.general_cancel);
							infoDialog.setYesListener(() -> {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id=com.adobe.reader"));
								gc.startActivity(intent);
							});
							infoDialog.showDarkBg(R.color.go_merge_dark_transparent);
							infoDialog.show();
							return;
						} catch (Exception e2) {
							// A failure while building or showing that dialog is only logged, and
							// the click is dropped.
							Log.d("ReportsUtil", "Failed to launch market application");
							return;
						}
					}
				}
			}
		}
	}

	@Override
	public String getTopTitle(Context context) {
		// Resolved on every call from the resource id given to the constructor.
		return context.getString(docTitle);
	}

	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context,
				docTitle);
	}
}
