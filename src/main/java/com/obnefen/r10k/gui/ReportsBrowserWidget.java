/*
 * Shows report PDF files on three swipeable pages: all reports, sent ones and unsent ones, each
 * backed by its own list view and adapter. showAsRootWidget builds the pages and fills every
 * adapter from the report directories, falling back to a no-reports screen when nothing is found.
 * A refresh clears all three adapters, refills them and drops checked entries that vanished.
 * Selection, checked counts and clicks go through whichever page the pager shows, and switching
 * pages updates the action bar. Tapping a report opens it in a PDF reader.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.report.ReportsUtil;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReportsBrowserWidget extends  FileBrowserWidget {

    private static final String TAG = "ReportsBrowserWidget";
    /**
     * Page indices into views, adapters and lists. They also fix the page order and must stay
     * below the array length of 3.
     */
    private static final int ALL_REPORTS_IDX = 0;
    private static final int SENT_REPORTS_IDX = 1;
    private static final int UNSENT_REPORTS_IDX = 2;

    private ViewPager pager;
    private ViewGroup root;
    private View[] views = new View[3];
    private ReportsBrowserAdapter[] adapters = new ReportsBrowserAdapter[3];
    private ListView[] lists = new ListView[3];

    public ReportsBrowserWidget(GuiContext gc, String key, int order) {
        super(gc, key, order);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }


    @Override
    public void showAsRootWidget(ViewGroup widgetRoot) {
        this.root = widgetRoot;

        View v = LayoutInflater.from(widgetRoot.getContext()).inflate(R.layout.reportsbrowserwidget, widgetRoot);

		this.pager = v.findViewById(R.id.reportsbrowser_pager);
	    setupViews(widgetRoot.getContext());

		// When external storage is unavailable, the adapters stay empty and the dialog finishes
		// the widget. The empty check below then returns early.
		if(!FileManager.isExternalStorageAvailable()) {
			FileManager.storageNotAvailableDialog(gc, () -> gc.widgetFinished()).show();
		}
		else {
			// Populate all adapters.
			populateListView(getList());
		}

		// If the first adapter is empty it is the default page, so "no products" is displayed.
		if (adapters[0].getCount() == 0){
			// Returning here leaves the pager without an adapter. When populateListView has run,
			// it has already replaced the root's children with the no-reports screen.
			return;
		}

		res = widgetRoot.getResources();
		// Setup the View pager.
		ReportsBrowserPagerAdapter adapter = new ReportsBrowserPagerAdapter(widgetRoot.getContext(), views);
		pager.setAdapter(adapter);

		TabLayout indicator = v.findViewById(R.id.reportsbrowser_indicator);
		indicator.setupWithViewPager(pager);

		pager.addOnPageChangeListener( new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {

			}

			@Override
			public void onPageSelected(int i) {
				// Checked counts come from the current page's adapter, so the action bar is
				// refreshed whenever the page changes.
				gc.updateActionBar();
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});
    }

    private void displayNoProductsMessage() {
        // Clears everything under the root, the pager included, before inserting the
        // missing-reports screen.
        root.removeAllViews();
        CapsUIHelper.displayMissingScreenIn(LayoutInflater.from(root.getContext()), root, R.drawable.no_reports_files, R.string.browse_reports_no_reports_title, R.string.browse_reports_no_reports_text);
    }

    private void setupViews(final Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
    	for(int i = 0; i < views.length; ++i) {
			// Each page is inflated without a parent. The tag set below holds the page's localized
			// name.
			views[i] = inflater.inflate(R.layout.reportsbrowserwidget_list, null);
    	    adapters[i] = new ReportsBrowserAdapter(context, 0);
    	    adapters[i].setOnClickCallback(new OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo>() {
    	        @Override
    	        public void onItemClicked(ReportsFileInfo item) {
                    itemClicked(context.getResources(), item);
    	        }
            });
    	    // A check change only refreshes the action bar, which reads the count through
    	    // getCheckedFilesCount.
    	    adapters[i].setCheckedChangeCallback(new OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo>() {
    	        @Override
    	        public void onItemClicked(ReportsFileInfo item) {
    	            gc.updateActionBar();
    	        }
            });

			// selectable() is read once here, so all three adapters keep the same check-box
			// setting until the views are rebuilt.
			adapters[i].setIsSelectable(selectable());

			// Only the all-reports page shows the sent status, since the other two pages are
			// already split by it.
			if(i == ALL_REPORTS_IDX){
				//List of all reports
				adapters[i].setShowSendStatus(true);

				views[i].setTag(context.getResources().getString(R.string.report_all_reports));
			} else if(i == SENT_REPORTS_IDX){
				//List of sent reports
				adapters[i].setShowSendStatus(false);

				views[i].setTag(context.getResources().getString(R.string.report_sent_reports));
			} else if(i == UNSENT_REPORTS_IDX){
				//List of unsent reports
				adapters[i].setShowSendStatus(false);

				views[i].setTag(context.getResources().getString(R.string.report_unsent_reports));
			}

			lists[i] = (ListView)views[i].findViewById(R.id.reportsbrowserwidget_list);
			lists[i].setAdapter(adapters[i]);

    	} 
    }


	@Override
	protected void removeAllViews() {
		// Clearing first is required because updateAllLists only appends; without it each refresh
		// would duplicate every entry.
		for(ReportsBrowserAdapter a : adapters) {
			a.clear();
		}

		populateListView(getList());
	}

	@Override
    protected ViewGroup getList() {
        // Lists and adapters are picked by the pager's current page, so callers act only on the
        // visible page.
        return lists[pager.getCurrentItem()];
    }

    protected ReportsBrowserAdapter getAdapter(){
        return adapters[pager.getCurrentItem()];
    }

    @Override
    protected void populateListView(ViewGroup list) {
        // The list argument serves only to reach Resources.
        updateAllLists(list.getResources());
		// The adapters were refilled, so checked entries whose files are no longer listed there
		// drop out of the selection.
		for (ReportsBrowserAdapter a : adapters) {
			// Drops entries that getPosition cannot find in the refilled adapter (a result below
			// zero). The cast holds because each adapter's selection is filled from its own
			// ReportsFileInfo items.
			a.getCheckedFiles().removeIf(f -> a.getPosition((ReportsFileInfo) f) < 0);
		}
		// Every file is added to the all-reports page, so an empty page there means no report PDFs
		// were found at all.
		if (adapters[ALL_REPORTS_IDX].getCount() == 0) {
			displayNoProductsMessage();
		}
    }

	private enum ReportListItemType {
		NORMAL,
		SENT_HEADER,
		UNSENT_HEADER;
	}

	/**
	 * Each file goes into the all-reports adapter and into exactly one of the sent or unsent
	 * adapters. With five files, two of them sent, the pages hold 5, 2 and 3 entries.
	 */
	private void updateAllLists(Resources res){
		for(FileInfo fi : createFileInfo(res)){
			ReportsFileInfo rfi = (ReportsFileInfo) fi;
			adapters[ALL_REPORTS_IDX].add(rfi);
			if(rfi.isSent()){
				adapters[SENT_REPORTS_IDX].add(rfi);
			} else {
				adapters[UNSENT_REPORTS_IDX].add(rfi);
			}
		}
	}

    @Override
    protected void itemClicked(Resources res, FileInfo fileInfo) {
        // The reader is given the file's parent directory and its name separately.
        ReportsUtil.showPdfInReader(gc, res, fileInfo.getParent(), fileInfo.getFilename());
    }

    @Override
    protected List<FileInfo> createFileInfo(Resources res) {
        final List<FileInfo> result = new ArrayList<FileInfo>();
        // Files from the V2 report directory come first, then those from getReportDir(). Each
        // file's sent flag is looked up by its file name alone.
        File[] filesV2 = getFilesList(gc.getFileManager().getReportV2Dir());
        File[] files = getFilesList(gc.getFileManager().getReportDir());
        for (File f : filesV2) {
            boolean sent = gc.getReportStatusStorage().findStatusForFileName(f.getName());
            result.add(new ReportsFileInfo(f, sent));
        }
        for (File f : files) {
            boolean sent = gc.getReportStatusStorage().findStatusForFileName(f.getName());
            result.add(new ReportsFileInfo(f, sent));
        }

        return result;
    }

    private File[] getFilesList(final File path) {
        File[] files = null;
        try {
            // A missing path or a plain file yields an empty array rather than null, so callers
            // can loop over the result without checks.
            if (!path.exists() || !path.isDirectory()) {
                return new File[0];
            }

            files = path.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String filename = pathname.getName();
                    // The suffix match is case-sensitive: "a.pdf" is listed and "a.PDF" is not.
                    return filename.endsWith(".pdf");
                }
            });

        } catch (SecurityException e) {
            Log.d(TAG, "Access to " + path.getPath() + " denied");
            return new File[0];
        }

        // listFiles returns null on an I/O error, and that case also maps to an empty array.
        return files != null ? files : new File[0];
    }

    /**
     * A report entry made of the PDF file and its sent flag. It starts as a NORMAL list item.
     */
    public static class ReportsFileInfo extends FileInfo {
	    private final File file;
	    private boolean isSent;
	    private ReportListItemType reportListItemType;
	    private String displaySubtitle;

        public ReportsFileInfo(File file, boolean sent) {
	        this.file = file;
	        this.isSent = sent;
	        this.reportListItemType = ReportListItemType.NORMAL;
        }

		public boolean isSent(){
	        return isSent;
        }

		public ReportListItemType getReportListItemType() {
			return reportListItemType;
		}

		public void setReportListItemType(ReportListItemType reportListItemType) {
			this.reportListItemType = reportListItemType;
		}

		@Override
		public String getDisplayTitle() {

			return file.getName();
		}

        @Override
        public String getDisplaySubtitle() {
            // Without a stored subtitle, formats the file's last-modified time with
            // SimpleDateFormat's default locale pattern. A file that no longer exists reports 0
            // and so shows the epoch. A null file gives an empty string.
            if (displaySubtitle == null ||  "".equals(displaySubtitle)) {
                if (file == null) {
                    return "";
                } else {
                    Date lastModDate = new Date(file.lastModified());
                    return new SimpleDateFormat().format(lastModDate);
                }
            } 
            else {
                return displaySubtitle;
            }
        }


		public String getFilename() {
			return file.getName();
		}

		public String getParent() {
	        return file.getParent();
        }

        @Override
		public String getAbsolutePath() {
        	return file.getAbsolutePath();
		}
	}

	protected void showPhoneUnderpoweredForReporting() {
	 // Shows a warning with a single OK button whose listener does nothing further.
	 R10kDialog dialog = gc.createDialog();
     dialog.setText(R.string.reporting_phone_not_powerful);
     dialog.setTitle(R.string.Warning);
     dialog.setYesButtonText(R.string.general_ok);
     
     dialog.setYesListener(() -> {});
     dialog.show();
	}

    @Override
    protected int getCheckedFilesCount() {
        // Both selection getters delegate to the visible page's adapter, so checks made on other
        // pages are not counted.
        return getAdapter().getCheckedFilesCount();
    }

    @Override
    protected List<FileInfo> getCheckedFiles() {
        return getAdapter().getCheckedFiles();
    }

	@Override
	protected void refreshView() {
		for(ReportsBrowserAdapter a : adapters) {
			a.clear();
		}

		populateListView(getList());
	}

    @Override
    public boolean shouldContinueWithoutDongle() {
        return true;
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }
}
