/*
 * Lists pump profile files and opens a write screen for the one the user picks. Items come from
 * one of two sources: when helpId equals helpIdMagna3, bundled preset resources are copied to temp
 * files and wrapped as profile infos titled from predefineFiles; otherwise the clone manager
 * supplies saved profile names, filtered by a calendar flag. populateListView rebuilds every row
 * from createFileInfo whenever showAsRootWidget, refreshView or removeAllViews runs, storing the
 * items in files and the row parent in listGroup. A debounced row click hands the FileInfo to
 * itemClicked, which casts it to CloneManager.ProfileInfo and enters
 * WriteSelectedPumpProfileWidget.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.CloneManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

public class WritePumpProfileWidget extends FileBrowserWidget
{
	// Application context available for non-static functions as well
	private final Context ctx = R10KApplication.getInstance();
	/**
	 * When false, rows hide their arrow and ignore clicks; only the boolean constructor changes
	 * it.
	 */
	private boolean isListClickable = true;
	private ViewGroup listGroup;
	private static final String helpIdMagna3 = "MAGNA3_application_files";
	/**
	 * Key is a resource file name under /preconfig/, value is its display title; LinkedHashMap
	 * keeps the put order, so preset rows appear in that order.
	 */
	private Map<String, String> predefineFiles;
	/**
	 * Replaced on each rebuild by populateListView and later read by getShowAsRootHelpMap.
	 */
	private List<FileInfo> files;
	private ViewGroup root;
	/**
	 * Compared case-sensitively with "true", so any other string behaves as false.
	 */
	private String updateTitle = "false";

	public WritePumpProfileWidget(GuiContext gc, String name,int indexUnderCategory)
	{
		super(gc, name, indexUnderCategory);
		Log.i("WritePumpProfileWidget Name", name + "ID " + indexUnderCategory);
		addHashMap();
	}
	/**
	 * 
	 * @param gc
	 * @param name
	 * @param indexUnderCategory
	 * @param updateTitle needs be TRUE to set the title in the actionbar instead of widget name
	 */
	public WritePumpProfileWidget(GuiContext gc, String name,int indexUnderCategory,String updateTitle)
	{
		super(gc, name, indexUnderCategory);
		Log.i("WritePumpProfileWidget Name", name + "ID " + indexUnderCategory);
		addHashMap();
		this.updateTitle = updateTitle;
	}
	
	/**
	 * Sets only clickability, so updateTitle keeps its default "false".
	 */
	public WritePumpProfileWidget(GuiContext gc, String name, int indexUnderCategory, boolean isClickable) {
		super(gc, name, indexUnderCategory);
		this.isListClickable = isClickable;
	}

	/**
	 * Update the menubar
	 */
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		// The title changes only when LdmUtils does not report the measurements as Mixit and
		// updateTitle is "true".
		if (!LdmUtils.isMixit(gc.getCurrentMeasurements()) && updateTitle
				.equals("true"))
			gc.updateActionBarTitle(name);
	}
	
	private void addHashMap() {
		predefineFiles = new LinkedHashMap<String, String>();
		predefineFiles.put("99024095_no_dryrun.gfpss",ctx.getString(R.string.predefine_99024095));
		predefineFiles.put("99024094_no_dryrun.gfpss",ctx.getString(R.string.predefine_99024094));
		predefineFiles.put("99024098_no_dryrun.gfpss",ctx.getString(R.string.predefine_99024098));
		predefineFiles.put("99024099_no_dryrun.gfpss",ctx.getString(R.string.predefine_99024099));
		predefineFiles.put("99024096_no_dryrun.gfpss",ctx.getString(R.string.predefine_99024096));

	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
	{

		HelpOverlayContents result = super.getShowAsRootHelpMap(ctx);

		if (listGroup != null)
		{
			int positionTopReferenceElement = 0;
			for (int k = 0; k < listGroup.getChildCount(); k++)
			{
				if (files != null && !files.isEmpty())
				{
					FileInfo fi = files.get(positionTopReferenceElement);
					String itemName = fi.getDisplayTitle();
					View itemView = root.getChildAt(k);
					if (itemView.findViewWithTag(itemName) != null)
					{
						positionTopReferenceElement++;
					}
				}
			}
		}

		return result;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootWidgetLayout)
	{
		root = makeScrollView(rootWidgetLayout);

		// The preset path skips the external storage check because its files come from bundled
		// resources copied to temp files.
		if (helpId != null && helpId.equals(helpIdMagna3))
			populateListView(root);
		else
		{
			if (!FileManager.isExternalStorageAvailable())
			{
				// With no storage, the list is not built and the dialog's callback finishes the
				// widget.
				FileManager.storageNotAvailableDialog(gc, gc::widgetFinished).show();

			}
			else
				populateListView(root);
		}

		res = rootWidgetLayout.getResources();

		TrackerUtils.getTrackerInstance().trackPage("recallSettingShown");
	}

	@Override
	protected boolean isListClickable() {
		return isListClickable;
	}

	@Override
	protected void itemClicked(Resources res, FileInfo fi) {
		// Preset items open the write screen named after their display title; saved profiles use
		// the fixed name "Write_Profile_to_Pump", plus a true flag when updateTitle is "true".
		if (helpId != null && helpId.equals(helpIdMagna3)){
			TrackerUtils.getTrackerInstance()
					.trackEvent(Utils.toCamelCase(fi.getDisplayTitle()));
			gc.enterGuiWidget(new WriteSelectedPumpProfileWidget(gc,
					fi.getDisplayTitle(), 0,
					(CloneManager.ProfileInfo) fi));
		}
		else if(updateTitle.equals("true"))
			gc.enterGuiWidget(new WriteSelectedPumpProfileWidget(gc,
					"Write_Profile_to_Pump", 0,
					 (CloneManager.ProfileInfo) fi,true));
		else
			gc.enterGuiWidget(new WriteSelectedPumpProfileWidget(gc,
					"Write_Profile_to_Pump", 0,
					 (CloneManager.ProfileInfo) fi));

	}

	@Override
	public App getAppKind() {
		return GuiWidget.App.REMOTE;
	}

	@Override
	protected void removeAllViews()
	{
		// Relies on showAsRootWidget having set root; refreshView is the null-guarded variant.
		root.removeAllViews();
		populateListView(root);
	}

	@Override
	protected void refreshView()
	{
		if (root != null)
		{
			root.removeAllViews();
			populateListView(root);
		}
	}

	@Override
	protected void populateListView(ViewGroup rootLayout)
	{
		if (rootLayout != null)
		{
			Resources res = rootLayout.getResources();
			files = createFileInfo(res);

			// An empty result clears the layout and shows the no-products placeholder instead of
			// rows.
			if (files.isEmpty())
			{
				rootLayout.removeAllViews();
				displayNoProductsMessage(rootLayout);
			}
			else
			{
				// Collects items still checked after the rebuild; after the loop it becomes the
				// whole checked set, so selections for files no longer listed are dropped.
				List<FileInfo> checkedFiles = new ArrayList<>();
				for (int i = 0; i < files.size(); i++)
				{
					final FileInfo fi = files.get(i);

					View entry = View.inflate(rootLayout.getContext(), R.layout.reportsbrowserwidget_list_item, null);

					if (!isListClickable())
					{
						ImageView arrow = (ImageView) entry.findViewById(R.id.general_list_item_arrow);
						arrow.setVisibility(View.GONE);
					}

					populateEntry(fi, entry, "subTitleTextInWhite");
					rootLayout.addView(entry);
					listGroup=rootLayout;
					View entryLayout = entry.findViewById(R.id.reportsbrowserwidget_text_linlay);
					
					// Background by position, e.g. with 3 files index 0 gets top, 1 middle, 2
					// bottom; a lone file gets the single shape.
					if(files.size()==1){
						entryLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_single);
					} else if(i==0){
						entryLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_top);
					} else if(i==files.size()-1){
						entryLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_bottom);
					} else {
						entryLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_middle);
					}
					
					entry.setOnClickListener(new View.OnClickListener()
					{
						// Per-row timestamp: a click at 10000 ms is accepted, one at 11500 ms
						// (1500 apart) ignored, one at 12100 ms accepted.
						private long lastClickAt = 0;

						public void onClick(View view)
						{
							if (isListClickable()
									&& Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000
									// Minimum delay (ms) between clicks
							)
							{
								itemClicked(view.getResources(), fi);
								lastClickAt = SystemClock.uptimeMillis();
								TrackerUtils.getTrackerInstance().trackEvent("listItemClicked");
							}
						}
					});

					CheckBox checkBox = (CheckBox) entry.findViewById(R.id.list_item_checkbox);

					if (selectable())
					{
						checkBox.setOnCheckedChangeListener((container, isChecked) ->
						{

							// Adds only when newly checked and not yet recorded; every other
							// change, including a check of an item already recorded, removes it.
							if (isChecked && !isFileChecked(fi))
							{
								addCheckedFile(fi);
							}

							else
							{
								removeCheckedFile(fi);
							}

							updateActionBar();
						});
					}
					else
					{
						checkBox.setVisibility(View.GONE);
					}

					// Preset mode hides the checkbox and the date field, so preset rows cannot be
					// selected.
					if(helpId!=null && helpId.equals(helpIdMagna3)){
						checkBox.setVisibility(View.GONE);
						entry.findViewById(R.id.reportsbrowserwidget_item_reportdate).setVisibility(View.INVISIBLE);
					}

					if (isFileChecked(fi))
					{
						checkBox.setChecked(true);
						checkedFiles.add(fi);
					}

				}
				clearCheckedFiles();
				addCheckedFiles(checkedFiles);
			}
		}
	}

	private void  displayNoProductsMessage(ViewGroup rootLayout)
	{
		View view = View.inflate(rootLayout.getContext(), R.layout.caps_missing_products_layout, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.caps_missing_products_img);
		TextView title = (TextView) view.findViewById(R.id.caps_missing_products_title);
		TextView subTitle = (TextView) view.findViewById(R.id.caps_missing_products_subText);
		imageView.setImageResource(R.drawable.no_product_setting_files);
		title.setText(R.string.browse_product_settings_no_file_title);
		subTitle.setText(R.string.browse_product_settings_no_file_text);
		rootLayout.addView(view);
		// Reaches the placeholder's description layout through its image view to clear its
		// background.
		LinearLayout descr = (LinearLayout) ((ImageView) rootLayout.findViewById(R.id.caps_missing_products_img)).getParent();
		descr.setBackgroundColor(Color.TRANSPARENT);
		// Climbs four parents above descr to find the container holding the scroll views; the
		// casts depend on that exact nesting.
		ViewGroup tabFrameLayout = (ViewGroup) (((View) ((View) descr.getParent()).getParent()).getParent()).getParent();

		for (int i=0; i<tabFrameLayout.getChildCount(); i++)
		{
			View childView = tabFrameLayout.getChildAt(i);
			// The last divider of each scroll view child is hidden so no line shows under the
			// placeholder.
			if (childView instanceof R10kScrollView)
			{
				View divider = (View) ((R10kScrollView) childView).findViewById(R.id.homescreen_scrollablelayout_last_divider);

				if (divider != null)
				{
					divider.setVisibility(View.GONE);

				}
			}

		}

	}

	@Override
	protected List<FileInfo> createFileInfo(Resources res)
	{
		CloneManager cm = gc.getCloneManager();
		if(helpId!=null && helpId.equals(helpIdMagna3)){
		List<FileInfo> result = new ArrayList<FileInfo>();
		File f = null;
		for (Map.Entry<String, String> entry : predefineFiles.entrySet()) {

			// Built from the map key, e.g. "/preconfig/" plus "99024095_no_dryrun.gfpss".
			String str = "/preconfig/" + entry.getKey();
			// The stream is read from the classpath and closed by try-with-resources; an
			// IOException is logged with the map entry.
			try (InputStream input = getClass().getResourceAsStream(str)) {
				f = convertInputStreamToFile(input, entry.getKey(), ".gfpss");
			} catch (IOException e) {
				Log.e("WritePump", entry.toString());
			}
			// Each row pairs the copied temp file with the title from the map value.
			result.add(cm.new ProfileInfo(f, ".gfpss",entry.getValue()));
		}

		return result;
	}
		else {
		boolean isCalendar = isCalendarRequest();
		// Copies the saved names into a new list so the widget owns the list it stores.
		return new ArrayList<FileInfo>(cm.getSavedProfileNames(isCalendar));
	}
	}
	
	public boolean isCalendarRequest(){

		// True when the widget name equals the localized recall-calendar string or the literal
		// "recall_schedule"; it reads root's context, so root must be set first, as
		// showAsRootWidget does before populating.
		if(name.equals(root.getContext().getString(R.string.mixit_calendar_setting_recall_calendar))
		|| name.equals("recall_schedule"))
			return true;
		else
			return false;
	}

	public static File convertInputStreamToFile(InputStream input, String inputFileName, String InputFileSuffix) throws IOException {

		// File.createTempFile needs a prefix of at least three characters; deleteOnExit removes
		// the file when the JVM exits.
		File f = File.createTempFile(inputFileName, InputFileSuffix);
		f.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Copy failures are logged, not thrown, and the file is returned regardless.
			IOUtils.copy(input, out);
		}catch (Exception e){
			Log.e("WritePump", e.toString());
		}
		return f;
	}
}
