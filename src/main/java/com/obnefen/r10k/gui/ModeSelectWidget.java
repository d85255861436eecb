/*
 * Shows a horizontal gallery of selectable modes and sends the chosen mode to the connected
 * device. A subclass's initModeValues fills the index-aligned labels, resources and mode_cmd
 * arrays, usually through filterBruttoList. That method keeps only entries valid on the device and
 * known to the mode measurement, and picks the index that matches the device's current option.
 * showAsRootWidget builds the gallery from those arrays. The OK button, or a quick second tap on
 * the focused item, runs handleOkClicked, which asks the subclass for a request set through
 * handleSetClicked; manual refreshes move the selection to the option the device now reports.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public abstract class ModeSelectWidget extends EditorWidget {

	/**
	 * Holds one gallery entry: its raw option name, localized label, icon resource and command
	 * URI. Ordering is by localized label, and a null label on the left-hand side sorts first.
	 */
	public class Mode implements Comparable<Mode>, Comparator<Mode> {
		public final int resource;
		public final String optionValue;
		public final String label;
		public final LdmUri cmd;
		public Mode(final String id, final String label, final int resource, final LdmUri cmd) {
			this.optionValue=id;
			this.label=label;
			this.resource=resource;
			this.cmd=cmd;
		}
		
		@Override
		public int compare(final Mode lhs, final Mode rhs) {
			String lhsLabel=lhs.label;
			String rhsLabel=rhs.label;
			
			if(lhsLabel==null){
				return -1;
			}
			if(rhsLabel==null){
				return 1;
			}
			
			return lhsLabel.compareTo(rhsLabel);
		}
		
		@Override
		public int compareTo(final Mode another) {
			return compare(this, another);
		}
	}
	
	/**
	 * Mode measurement URI stored by the last filterBruttoList call; scrollToActiveItem reads the
	 * device's current option from it.
	 */
	private LdmUri uri;
	/**
	 * Command URI for each gallery entry, kept index-aligned with labels and resources.
	 */
	protected LdmUri[] mode_cmd;
	private SetModeGallery gallery; 
	private String[] labels;
	private int[] resources;
	/**
	 * Index of the entry marked as the device's current mode; it stays 0 when no entry matches the
	 * current option.
	 */
	private int selectedIndex;

	/**
	 * Each flushInfo parameter is added here as a URI in arrival order, and duplicates are kept.
	 */
	protected List<LdmUri> flushInfoList = new ArrayList<>();
	
	public ModeSelectWidget(final GuiContext gc, final String token, final int widgetId) {
		super(gc, token, widgetId);
	}
	
	@Override
	public boolean isSwipeSupported() {
		return false;
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout) {
		// Mode values must exist before the gallery is built, because the adapter's count and item
		// views read labels and resources.
		this.initModeValues();
		this.setupGallery(rootLayout);
		this.helpRootLayout = rootLayout;
	}

	/**
	 * Builds the filtered arrays in two passes. The first pass counts entries whose URI is valid
	 * on the current device and whose option name the mode measurement knows, so the arrays can be
	 * sized; the second pass fills them and hands them to init. All three input arrays are read by
	 * the same index, so options_brutto and set_cmds_brutto must be at least as long as
	 * ldmuri_brutto.
	 */
	protected void filterBruttoList(final LdmUri modeUri, final LdmUri[] ldmuri_brutto, final String[] options_brutto, final int[] set_cmds_brutto, final boolean sort) {
		
		this.uri = modeUri;
		final LdmValues map = this.gc.getCurrentMeasurements();

		final LdmMeasure measure = map.getMeasure(modeUri);
		// Current option name of the device; it stays null when there is no measurement or option,
		// so nothing matches and index 0 is selected.
		String master_mode = null;
		if (measure != null && measure.getLdmOptionValue() != null){
			master_mode = measure.getLdmOptionValue().getName();
		}

		int selectIndex_valid = 0;
		int n_valid=0;
		for (int i = 0; i < ldmuri_brutto.length; i++) {
			final LdmUri ldmuri = ldmuri_brutto[i];
			final String option = options_brutto[i];
			if (!this.gc.isUriValidOnCurrentDevice(ldmuri)) {
				continue;
			}
			if (LdmUtils.getOptionValueByName(map, modeUri, option) == null) {
				continue;
			}
			n_valid+=1;
		}

		this.mode_cmd = new LdmUri[n_valid];
		final String[] options = new String[n_valid];
		final int[] set_cmds = new int[n_valid];

		// With sort, the order follows the measurement's available-options list rather than the
		// input arrays. For each available option, the first input entry with that name and a
		// device-valid URI is taken, and an option absent from the inputs is skipped. For example,
		// available [B, A] with inputs [A, B] yields [B, A].
		if(sort){
			LdmMeasure modeMeasure = map.getMeasureOrNoData(modeUri);
			List<LdmOptionValue> list = modeMeasure.getAvailableOptions();

			int k=0;
			for (LdmOptionValue ov : list) {
				check2:
				for(int i = 0; i < ldmuri_brutto.length; i++) {
					String option=options_brutto[i];
					if(option.equals(ov.getName())) {
						final LdmUri ldmuri = ldmuri_brutto[i];
						if (!this.gc.isUriValidOnCurrentDevice(ldmuri)) {
							// This continues the inner loop, so a later input entry with the same
							// name can still be used.
							continue;
						}
	
						this.mode_cmd[k] = ldmuri;
						options[k] = option;
						set_cmds[k] = set_cmds_brutto[i];
						
	
						// If several kept entries share the current option's name, the last one
						// becomes the selection.
						if (options[k].equals(master_mode)) {
							selectIndex_valid = k;
						}
	
						k += 1;
						// Only one input entry is taken per available option.
						break check2;
					}
					
				}
			}
			// Fewer matches than counted would leave trailing nulls, so all three arrays are cut
			// to k before init.
			if (k < n_valid) {
				this.mode_cmd = Arrays.copyOf(this.mode_cmd, k);
				this.init(Arrays.copyOf(options, k), Arrays.copyOf(set_cmds, k), selectIndex_valid);
				return;
			}
		} else {
			int k=0;
            for (int i = 0; i < ldmuri_brutto.length; i++) {

            	final LdmUri ldmuri = ldmuri_brutto[i];
            	final String option = options_brutto[i];
            	if (!this.gc.isUriValidOnCurrentDevice(ldmuri)) {
            		continue;
            	}
            	if (LdmUtils.getOptionValueByName(map, modeUri, option) == null) {
            		continue;
            	}
            	this.mode_cmd[k] = ldmuri;
            	options[k] = option;
            	set_cmds[k] = set_cmds_brutto[i];

            	if (options[k].equals(master_mode)) {
            		selectIndex_valid = k;
            	}

            	k += 1;
            }
		}

		this.init(options, set_cmds, selectIndex_valid);
	}

	@Override
	public void valueNotificationAsRootWidget(final LdmValues map, final RefreshKind kind) {
		// Only manual refreshes move the gallery; automatic updates leave the user's current
		// position alone.
		if(kind == RefreshKind.MANUAL){
			scrollToActiveItem(map);
		}
	}

	/**
	 * Compares the raw option name, not the localized text, with labels. Without a measurement or
	 * option nothing changes. Before showAsRootWidget the gallery is null, and only selectedIndex
	 * is updated.
	 */
	protected void scrollToActiveItem(final LdmValues map) {
		final LdmMeasure measure = map.getMeasure(this.uri);
		if (measure != null && measure.getLdmOptionValue() != null) {
			String master_mode = measure.getLdmOptionValue().getName();
			for (int i = 0; i < this.labels.length; i++) {
				if (labels[i].equals(master_mode)) {
					this.selectedIndex=i;
					if (this.gallery!=null) this.gallery.setSelection(i);
				}
			}
		}
		
	}
	//---------------------------------------------------
	// View
	//---------------------------------------------------

	public int getSelectedResourceId() {
		// initModeValues is rerun on every call, so selectedIndex is recomputed before use. An
		// empty filtered list leaves selectedIndex 0 against length 0, so 0 is returned.
		this.initModeValues();
		if (this.selectedIndex < this.resources.length) {
			int selectResourceId = this.resources[this.selectedIndex];
			int filteredResId = this.resourceFilter(selectResourceId);
			return filteredResId;
		}
		return 0;
	} 
	
	public String getModeDisplayString(Context ctx) {
		this.initModeValues();
		// The same bounds check as getSelectedResourceId; an empty list gives an empty string.
		if (this.selectedIndex < this.labels.length) {
			String label = this.labels[this.selectedIndex];
			label=mapOptionValueToString(ctx, label);
			return label;
		}
		return "";
	}
	
	protected abstract void initModeValues();
	
	protected void init(final String[] labels, final int[] resources, final int selectedIndex) {
		this.labels=labels;
		this.resources=resources;
		this.selectedIndex=selectedIndex;
	}
	
	protected abstract LdmRequestSet handleSetClicked(int index);

	/**
	 * Hook for subclasses to swap the icon. It is applied both to gallery items and to
	 * getSelectedResourceId.
	 */
	protected int resourceFilter(final int resource) {
		return resource;
	}
	
	/**
	 * Each item shows the filtered icon and the localized label. Its check mark is hidden on every
	 * item except selectedIndex, which is the device's current mode, not the gallery's focused
	 * position.
	 */
	private ViewGroup makeGalleryView(Context ctx, final int idx,final ViewGroup parent) {
		String optionValue = this.labels[idx];
		FrameLayout group = (FrameLayout)inflateOrphanView(R.layout.modeselect_item, parent.getContext());
		final ImageView image = (ImageView) group.findViewById(R.id.modeselect_item_icon);
		image.setImageResource(this.resourceFilter(this.resources[idx]));
		optionValue = mapOptionValueToString(ctx, optionValue);
		final TextView text = (TextView) group.findViewById(R.id.modeselect_item_label);
		setFormattedText(text,optionValue);
		if (idx!=this.selectedIndex) {
			group.findViewById(R.id.modeselect_item_check).setVisibility(View.INVISIBLE);
		}
		return group;
	}

	@Override
	public void handleOkClicked() {
		super.handleOkClicked();

		// The gallery's focused position, not selectedIndex, chooses the mode. It is kept in a
		// final local, so the delivery callback marks the item that was sent even if the gallery
		// has moved since.
		final int selectedCmd = this.gallery.getSelectedItemPosition();
		Log.d("ModeSelectWidget", "Select=" + selectedCmd);

		LdmRequestSet requestset = handleSetClicked(selectedCmd);
		// When the subclass returns null, nothing is sent and the widget is not finished.
		if (requestset != null) {
			this.gc.sendRequestSetThenFinish(requestset, new GuiContext.RequestSetStatusAdapter() {

				@Override
				public void delivered() {
					ModeSelectWidget.this.gallery.setMarked(selectedCmd);
				}
			});
		}
	}

	private void setupGallery(final ViewGroup rootView) {
		ViewGroup layout = inflateViewGroup(R.layout.modeselect,rootView);
		this.gallery = (SetModeGallery)layout.findViewById(R.id.modeselect_gallery);

		final MyGalleryImageAdapter adapter = new MyGalleryImageAdapter();
		this.gallery.setAdapter(adapter);

		layout.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				ModeSelectWidget.this.handleOkClicked();
			}
		});

		// A tap on an unfocused item only focuses it and clears the timer. Two taps on the focused
		// item less than 300 ms apart confirm like OK. For example, taps at uptime 5000 and 5200
		// ms differ by 200, so OK runs; taps at 5000 and 5400 differ by 400 and only restart the
		// timer at 5400.
		this.gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private long latestClickAt = 0;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int id, long rowId) {

				if (ModeSelectWidget.this.gallery.getSelectedItemPosition()==id) {

					long uptimeMillis = SystemClock.uptimeMillis();
					boolean doubleClick = (uptimeMillis - this.latestClickAt) < 300;
					if (doubleClick) {
						ModeSelectWidget.this.handleOkClicked();
					} else {
						this.latestClickAt=uptimeMillis;
					}

					
				} else {
					ModeSelectWidget.this.gallery.setSelection(id);
					this.latestClickAt=0;
				}
			}
		});
	}
	
	private class MyGalleryImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// labels must already be set whenever the gallery asks for its count.
			return ModeSelectWidget.this.labels.length;
		}

		@Override
		public Object getItem(int position) {
			return Integer.valueOf(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a fresh view so the check mark follows the current selection.
			if (parent != null) {
				return ModeSelectWidget.this.makeGalleryView(parent.getContext(), position, parent);
				
			}
			// Without a parent there is no context to inflate from, so no view is produced.
			return null;
		}
	}

	/**
	 * Pairs each label with its localized text, icon and command by index. mode_cmd must be at
	 * least as long as labels; arrays from filterBruttoList meet this because they are truncated
	 * together.
	 */
	protected List<Mode> getModes(Context ctx) {
		List<Mode> answer=new ArrayList<Mode>();
		for (int i=0; i < this.labels.length; i++) {
			Mode mode=new Mode(this.labels[i], mapOptionValueToString(ctx, this.labels[i]), this.resources[i], this.mode_cmd[i]);
			answer.add(mode);
		}
		return answer;
	}

	public Context getContext() {
		// Works only after setupGallery has created the gallery.
		return this.gallery.getContext();
	}
	
	@Override
	public void addParam(final String key, final String value) {
		// flushInfo values are kept locally as URIs; any other key goes to the superclass.
		if("flushInfo".equals(key)){
			this.flushInfoList.add(new LdmUriImpl(value));
		}else {
			super.addParam(key, value);
		}
	} 

}
