/*
 * A full-screen widget that shows the device's images in a grid for a report, with a camera tile
 * at position 0, and returns the chosen file paths through PictureAcquiredCallback. Every reload
 * goes through ImageLoaderTask. It disables the GUI, fills the shared imageItems list from
 * MediaStore on a background thread, then builds a new GridViewAdapter and enables the GUI again.
 * Taps toggle selection in both the adapter and imagePathSet, and paths already in the caller's
 * selection map are marked during loading. A camera capture comes back through onActivityResult,
 * which starts a media scan and reloads the grid either at once or on the next focus gain.
 */
package com.obnefen.r10k.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10kActionBar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

public class MenuReportGallery extends GuiWidget {
	/**
	 * Static list shared by every instance, which each constructor replaces. Grid positions index
	 * it directly, and index 0 is always the camera tile.
	 */
	static ArrayList<ImageItem> imageItems = null;
	/** Not 100: the home screen keeps that result for the sign-in and hands it to no widget. */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1000;
	private ViewGroup outerFrame;
	private GridView gridView;
	private Context context;
	/**
	 * Paths of the selected pictures, handed to the callback on confirm or back. getData adds the
	 * preselected paths here.
	 */
	private HashSet<String> imagePathSet = new HashSet<String>();
	private PictureAcquiredCallback callback;
	private Set set;
	/**
	 * The constructor replaces this with the caller's map. Only its values, which are image paths,
	 * are read, to decide which pictures start selected.
	 */
	HashMap<Integer, String> mSelectedImage =  new HashMap<Integer, String>();
    /**
     * Set when the camera result carried a content URI, so that the next onGainingFocus reloads
     * the grid once.
     */
    private boolean captureImage;
	private ReportSharedPreferences selectedPreferences =  new ReportSharedPreferences();
    private GridViewAdapter customGridAdapter;


	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;
	private ImageLoaderTask  imageloader;
    /**
     * Static, and set by each constructor, because the static getOutputMediaFile needs it.
     */
    private static FileManager fm;
    /**
     * Target file handed to the camera. It is used when the result intent carries no data URI.
     */
    private Uri fileUri;

	public MenuReportGallery(GuiContext gc, String name, int id, PictureAcquiredCallback callback, HashMap<Integer, String> selectedImage) {
		super(gc, name, id);
        fm = gc.getFileManager();
		imageItems = new ArrayList<ImageItem>();
		this.callback = callback;
		set = new LinkedHashSet();
		imagePathSet = new HashSet<String>();
		mSelectedImage = selectedImage;
	}
	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		// Replaces the default items with a single image-selection action, which delivers the
		// current selection and closes the widget.
		defBar.clear();
		defBar.addItem(R10kActionBar.ActionType.IMAGE_SELECTION, 1, new Runnable() {
			@Override
			public void run() {
				callback.pictureTaken(imagePathSet);
				gc.widgetFinished();
			}
		});


		return defBar;
	}
	@Override
	public boolean onBackPressed() {
		// Delivers the current selection on back as well, so choices are not lost when the user
		// leaves without confirming.
		callback.pictureTaken(imagePathSet);
		return false;
	}

	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		// A null adapter means the first load has not finished. The flag is cleared before
		// reloading so that one capture triggers only one reload.
		if (customGridAdapter != null) {
			if (captureImage) {
				captureImage = false;
				customGridAdapter.clear();
				imageloader = new ImageLoaderTask();
				imageloader.execute();
			}
		}
	}
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		// The context saved here is used later by getData and by the adapter, so it has to be set
		// before the loader starts.
		context = rootLayout.getContext();
		gc.hideVirtualKeyboard();
        captureImage = false;
		outerFrame = inflateViewGroup(R.layout.reportswizard_gallery,rootLayout);
		gridView = (GridView) outerFrame.findViewById(R.id.gridView);
		imageloader = new ImageLoaderTask();
		imageloader.execute();
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The title is the file path for every item except the camera tile, whose title is
				// "1".
				String imagePath = imageItems.get(position).getTitle();
				if (position == 0) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// The camera writes to a new timestamped file under DCIM/Camera. Any
						// failure, including a missing camera app, only shows a toast.
						String photoStorePath = getProductPhotoDirectory().getAbsolutePath();
						fileUri = getPhotoFileUri(photoStorePath, false);
						Log.d("MenuReportGallery", " fileUri " + fileUri);
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                        gc.startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
					} catch (Exception e) {
						Log.d("Exception", " " + e.getMessage());
						Toast.makeText(context, "Camera could not be started", Toast.LENGTH_SHORT).show();
					}
				}
                // Runs for every position, the camera tile included, after the camera intent has
                // been launched.
                changeSelection(v, position, imagePath);
			}
		});
	}

	/** Marks the tapped picture: many of them in the report's gallery; the profile's gallery (SignupGallery) takes one. */
	protected void changeSelection(View v, int position, String imagePath) {
		customGridAdapter.changeSelection(v, position, imagePath);
		if (imageItems.get(position).isSeleted) {
			imagePathSet.add(imagePath);
		} else {
			imagePathSet.remove(imagePath);
		}
	}

	/** The adapter that shows the pictures in the grid: the report's many-choice one; the profile's gallery shows its own. */
	protected android.widget.ListAdapter gridAdapter(Context context, ArrayList<ImageItem> pictures, HashMap<Integer, String> selected) {
		return customGridAdapter;
	}


    private void updateGallery(String path, boolean isScan) {
        // Asks the media scanner to index the file so that the next MediaStore query lists it.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.parse("file://" + path)));
        if (isScan) {
            // Blocks the calling thread for 1000 ms with the GUI disabled before reloading. The
            // loader's onPostExecute enables the GUI again.
            try {
                gc.setDisableEntireGui(true);
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                if (customGridAdapter != null) {
                    captureImage = false;
                    customGridAdapter.clear();
                    imageloader = new ImageLoaderTask();
                    imageloader.execute();
                }
            }
        } else {
            // Only redraws the current items; the full reload waits for onGainingFocus, because
            // the caller has set captureImage.
            customGridAdapter.refresh();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

			// Two outcomes. If a content URI is returned, it is resolved to a file path and the
			// reload is deferred. Otherwise the file chosen before launch is scanned and reloaded
			// right away.
			if (data != null && data.getData() != null) {
				// We might have an intent with specific URI
				final Uri selectedImageUri = data.getData();
				final String selectedImagePath = getPath(selectedImageUri);
                captureImage = true;
                updateGallery(selectedImagePath, false);
                Log.d("Photo", "Photo " + selectedImagePath);

            } else if (fileUri != null) {
                final Uri selectedImageUri = fileUri;
                final String selectedImagePath = selectedImageUri.getPath();
                captureImage = false;
                updateGallery(selectedImagePath, true);
            }

        }
    }

	/**
	 * Looks up the DATA column for the URI. If the query yields no cursor, it falls back to
	 * uri.getPath(). A null URI, a missing column or an empty cursor gives null, and the cursor is
	 * always closed.
	 */
	public String getPath(Uri uri) {

		String s = null;

		if (uri != null) {

			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = gc.getContentResolver().query(uri, projection, null, null, null);

			if (cursor != null) {
				try {
					int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (column_index >= 0 && cursor.moveToFirst()) {
						s = cursor.getString(column_index);
					}
				} finally {
					cursor.close();
				}
			} else {
				s = uri.getPath();
			}
		}
		return s;
	}

    @Override
    public App getAppKind() {
        return App.REMOTE;                    // app kind
    }

    public class ImageLoaderTask extends AsyncTask<Void, Void, ArrayList<ImageItem>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread, so no taps reach the grid while the list is being rebuilt.
			gc.setDisableEntireGui(true);
		}

		@Override
		protected ArrayList<ImageItem> doInBackground(Void... params) {
			return getData();
		}

		@Override
		public void onPostExecute(ArrayList<ImageItem> data) {
			super.onPostExecute(data);
			gc.setDisableEntireGui(false);
            // The new adapter must be assigned before gridAdapter is called, because the base
            // version returns customGridAdapter; a subclass can return its own adapter instead. It
            // wraps imageItems, the same list as data.
            customGridAdapter = new GridViewAdapter(context, R.layout.reportswizard_row_grid, imageItems, mSelectedImage);
			gridView.setAdapter(gridAdapter(context, imageItems, mSelectedImage));
            customGridAdapter.notifyDataSetChanged();
		}
	}
    private ArrayList<ImageItem> getData() {
        // Clears the shared list on the worker thread and puts the camera tile first, so positions
        // in the grid line up with indexes in the list.
        imageItems.clear();
        imageItems.add(0, new ImageItem(BitmapFactory.decodeResource(context.getResources(), R.drawable.no_media), "1"));
        Cursor imagecursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            // Reads every row of the external image table. Each row becomes a 100x100-target
            // thumbnail.
            imagecursor = gc.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
			Bitmap mbitmap = null;
			if (imagecursor != null && imagecursor.getCount() > 0) {
				int column_index = -1;
				while (imagecursor.moveToNext()) {
					column_index = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
					String imagePath = imagecursor.getString(column_index);
					ImageItem mImageItem = null;
                    Log.d("yyyyyyy", "  getData() fileUri " + imagePath);
                    // Paths containing the fixed folder fragment in this check are left out of the
                    // grid.
                    if (!imagePath.contains("Grundfos/R10000/sign")) {
						mbitmap = getResizedBitmap(100, 100, imagePath);
						mImageItem = new ImageItem(mbitmap, imagePath);
						imageItems.add(mImageItem);
					}
					// Paths found in the caller's map start selected and go into imagePathSet, so
					// they are returned again unless the user deselects them.
					if (mSelectedImage.containsValue(imagePath)) {
						mImageItem.isSeleted = true;
						set.add(mImageItem.getImage());
						imagePathSet.add(mImageItem.getTitle());
					}
				}
			}
		} catch (Exception e) {
			// Any exception ends the scan; the items added so far stay in the list and are
			// returned.
			Log.d("sssss", "error value " + e.toString());
			e.printStackTrace();
		} finally {
			if (imagecursor != null) {
				imagecursor.close();
			}
		}
		return imageItems;
	}
	public Bitmap getResizedBitmap(int targetW, int targetH, String imagePath) {
		// Get the dimensions of the bitmap
		BitmapFactory.Options bmOptions = new BitmapFactory.Options();
		bmOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmOptions.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this pass reads only the width and height and allocates no
		// pixels.
		BitmapFactory.decodeFile(imagePath, bmOptions);
		int photoW = bmOptions.outWidth;
		int photoH = bmOptions.outHeight;

		// Determine how much to scale down the image
		int scaleFactor = Math.min(photoW / targetW, photoH / targetH);
		// Decode the image file into a Bitmap sized to fill the view
		bmOptions.inJustDecodeBounds = false;
		bmOptions.inSampleSize = scaleFactor;
		bmOptions.inPurgeable = true;

		return BitmapFactory.decodeFile(imagePath, bmOptions);
	}

	private File getProductPhotoDirectory(){
		// Public DCIM/Camera folder, where the media scanner can find the captured photo.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
	}

	private Uri getPhotoFileUri(String photoStorePath, boolean isTemp){
		// The timestamp has one-second resolution, so two captures within the same second get the
		// same file name.
		String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		return Uri.fromFile(new File(photoStorePath + File.separator + "IMG_" + timestamp + ".jpg"));

	}

	/**
	 * File URI for a new timestamped image in the FileManager picture directory.
	 */
	private static Uri getOutputMediaFileUri(int type){

		return Uri.fromFile(getOutputMediaFile(type));
	}

	/**
	 * Returns null when the picture directory cannot be created or the type is not
	 * MEDIA_TYPE_IMAGE. It uses fm as set by the most recent constructor.
	 */
	@SuppressLint("SimpleDateFormat")
	private static File getOutputMediaFile(int type){
		File file = null;
		File mediaStorageDir = fm.getPictureDir();
		if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()){
			Log.d("MyCameraApp", "failed to create directory");
		}else {

			String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
			if (type == MEDIA_TYPE_IMAGE) {
				file = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
			}
		}
		return file;
	}


}
