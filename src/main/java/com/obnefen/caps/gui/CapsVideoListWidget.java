/*
 * Screen widget for one document's videos. Once shown, it requests the document's video list in
 * the background, keeps only videos that have a YouTube link and adds them to the list. Tapping a
 * video opens its link with a view intent. setDocument must be called before showAsRootWidget, or
 * the list stays empty and the title is blank.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.parser.Document;
import com.obnefen.caps.requests.VideoListRequest;
import com.obnefen.caps.responses.Link;
import com.obnefen.caps.responses.Video;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

import java.util.ArrayList;
import java.util.List;

public class CapsVideoListWidget extends CapsGuiWidget implements OnListItemClicked<Video> {

	private static final String TAG = "CapsVideoListWidget";

	private Context context;

	private ListView lv = null;

	private CapsVideoListAdapter adapter = null;

	private Document document;

	public CapsVideoListWidget(GuiContext gc, String s, int id) {
		super(gc, s, id);
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
		return super.getActionBar(defaultActionBar);
	}

	@Override
	public String getTopTitle(Context context) {
		if (document != null) {
			return document.getTitle();
		}
		// The title is blank when no document has been set.
		return "";
	}

	@Override
	public void showAsRootWidget(ViewGroup container) {
		context = container.getContext();
		ViewGroup v = inflateViewGroup(R.layout.caps_video_list_widget, container);
		lv = (ListView) v.findViewById(R.id.caps_video_list_listview);
		adapter = new CapsVideoListAdapter(context, this);
		lv.setAdapter(adapter);

		if (document != null) {
			// The document's file id is sent as the request's video id.
			getData(adapter, document.getFileId());
		}

	}

	private void getData(final CapsVideoListAdapter videoListAdapter, String docFileId) {
		StatusHandler handler = new StatusHandler() {

			@Override
			public void success(Object res) {
				// A null result leaves the list unchanged.
				if (res != null) {
					// Unchecked cast; the result is taken to be a list of Video.
					List<Video> videos = (List<Video>) res;
					List<Video> youtubeVideos = new ArrayList<Video>();
					for (Video v : videos) {
						if (v.hasYouTubeLink()) {
							youtubeVideos.add(v);
						}
					}
					videoListAdapter.addAll(youtubeVideos);
				}
			}

			@Override
			public void error(Exception e) {
				// Errors are only logged, and the list stays as it was.
				Log.d(TAG, "got an error respons with e: " + e.getMessage());
			}

			@Override
			public void cancelled() {

			}
		};

		VideoListRequest request = new VideoListRequest(gc.getCapsContext());
		request.setVideoId(docFileId);
		// Starts the request through the GUI context; its outcome arrives in the handler above.
		gc.doCapsBackgroundRequest(request, handler, this, null);

	}

	@Override
	public void onItemClicked(Video video) {
		Link youtubeLink = video.getYouTubeLink();
		// A tap on a video without a link does nothing.
		if (youtubeLink != null) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(youtubeLink.getHref()));
			gc.startActivity(intent);
		}
	}

	public void setDocument(Document document) {
		this.document = document;

	}

}
