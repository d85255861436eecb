/*
 * Screen that shows the autotune state and can send an autotune command to the device. On show it
 * reads MIXIT_AUTOTUNE_STATE, which addUrisForListView registers. With state 1, an active hint
 * appears and OK only closes the screen. With id 47, a controller hint appears and OK also closes.
 * Otherwise OK builds one GENI telegram and sends it through sendDirectTelegrams. The widget
 * closes once the first APDU of the reply has acknowledge code 0; other outcomes leave it open.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.geni.GeniAPDU;
import com.obnefen.r10k.geni.GeniBuilder;
import com.obnefen.r10k.geni.GeniTelegram;
import com.obnefen.r10k.ldm.LdmRequestSetStatusHandler;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;

import java.util.ArrayList;
import java.util.List;

public class MixitAutoTuneWidget extends GuiWidget {

	private Context mContext;
	private int mAutoTuneState;
	private int mId;

	public MixitAutoTuneWidget(GuiContext gc, String title, int id) {
		super(gc, title, id);
		mId = id;
	}

	@Override
	public GuiWidget.App getAppKind() {
		return App.REMOTE;
	}
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		mContext = rootLayout.getContext();

		ViewGroup root = inflateViewGroup(R.layout.automatic_tune_layout, rootLayout);
		TextView autoTuneHint = (TextView) root.findViewById(R.id.autotune_hint);
		Button AutoTuneCommand = (Button) root.findViewById(R.id.general_ok_button);

		mAutoTuneState = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_AUTOTUNE_STATE).getScaledValue();

		if (mAutoTuneState == 1) {
			autoTuneHint.setText(mContext.getResources().getString(R.string.autotune_active_text));
			AutoTuneCommand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MixitAutoTuneWidget.this.gc.widgetFinished();
				}
			});
		} else {
			// mId is the id passed to the constructor, which also goes to the superclass as its
			// level.
			if (mId == 47) {
				autoTuneHint.setText(mContext.getResources().getString(R.string.wn_autotune_inactive_controller_text));
				AutoTuneCommand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MixitAutoTuneWidget.this.gc.widgetFinished();
					}
				});

			} else {
				AutoTuneCommand.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendAutoTuneCommand();
					}
				});
			}
		}
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		return super.getShowAsRootHelpMap(ctx);
	}

	@Override
	public void addUrisForListView(LdmValueGroup set) {
		super.addUrisForListView(set);
		set.addChild(LdmUris.MIXIT_AUTOTUNE_STATE);
	}

	private void sendAutoTuneCommand() {

		byte address;
		// Uses the current device's handle as the target address; without a device the fixed 0x20
		// is used.
		if(gc.hasCurrentDevice()){
			address = ((GeniDevice)gc.getCurrentDevice()).getAddress().getDeviceHandle();
		}
		else {
			address= 0x20;
		}
		// Header bytes, APDU class and operation, and the single data byte are passed as literals;
		// close() ends the builder before it is turned into a telegram.
		GeniBuilder geniBuilder = new GeniBuilder((byte) 0x27, (byte) 0x01, address);
		byte[] noData={(byte) 0x3C};
		geniBuilder.addAPDU(3,2,noData);

		GeniTelegram autoTuneTelegram = geniBuilder.close().asTelegram();
		List<GeniTelegram> telegrams = new ArrayList<GeniTelegram>();
		telegrams.add(autoTuneTelegram);
		gc.sendDirectTelegrams(telegrams, new LdmRequestSetStatusHandler() {

			@Override
			public boolean telegramTimedOut(GeniTelegram requestTelegram) {
				return false;
			}

			@Override
			public GeniTelegram geniReply(GeniTelegram request, GeniTelegram reply, LdmValues targetSet, boolean addAlternativeChoiceIfAvailable) {
				// Only the first APDU in the reply is checked; an empty list makes next() throw
				// NoSuchElementException.
				List<GeniAPDU> apdus = reply.parseAsApduList();
				// take the first apdu package
				GeniAPDU apdu = apdus.iterator().next();
				if (apdu.getAcknowledgeCode() == 0) {
					// The finish is posted through runOnUiThread rather than called directly from
					// this reply callback.
					gc.runOnUiThread(() -> gc.widgetFinished());
				}

				return null;
			}

			@Override
			public void telegramRejected(GeniTelegram request, GeniTelegram reply) {
			}

			@Override
			public void requestCompleted() {

			}

			@Override
			public void requestTimedOut() {
			}
		}, 100);

	}
}
