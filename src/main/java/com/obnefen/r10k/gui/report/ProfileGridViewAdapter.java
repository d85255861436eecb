/*
 * Backs a grid of report images in which position 0 is a camera tile and the other positions show
 * item bitmaps. Only one image carries the selection marker. changeSelection flags the tapped
 * item, stores its title in ReportSharedPreferences and hides the marker on every other visible
 * cell, which it finds by the view id position+200 that getView assigns. getView marks a cell when
 * its item title matches the stored title, so the selection survives view reuse.
 */
package com.obnefen.r10k.gui.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.ImageItem;
import com.obnefen.r10k.gui.ReportSharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class ProfileGridViewAdapter extends ArrayAdapter<ImageItem> {

	private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
	private LayoutInflater infalter;

	private Context context;
	/**
	 * Static, so the last selected position is shared by all adapter instances.
	 */
	public static int pos;
	/**
	 * Captured at construction; later changes to data leave it unchanged, and changeSelection
	 * loops up to this count.
	 */
	public int size=0;
	/**
	 * Static list recreated by each constructor; every selection appends a bitmap and nothing here
	 * removes any.
	 */
	private static LinkedList<Bitmap> selected;

	HashMap<Integer,String> mSelectedImage = new HashMap<Integer, String>();

	private ReportSharedPreferences reportshared = new ReportSharedPreferences();


	public ProfileGridViewAdapter(Context context, int layoutResourceId,
			ArrayList<ImageItem> data, HashMap<Integer,String> selectedImage) {
		super(context, layoutResourceId, data);
		this.data = data;
		selected = new LinkedList<Bitmap>();
		this.context = context;
		infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mSelectedImage=selectedImage;
		 this.size=data.size();

	}



	public void changeSelection(View v, int position,String selectedimge) {

		// Position 0 is the camera tile and is never selectable.
		if (position != 0) {

			data.get(position).isSeleted = true;
			setThePosition(position);
			if (data.get(position).isSeleted) {
				selected.add(data.get(position).getImage());
				// The stored title is what getView compares against, so the marker comes back when
				// the cell is rebuilt.
				reportshared.storeImageselectedUri(context, data.get(position).getTitle());
				((ViewHolder) v.getTag()).imgQueueMultiSelected.setVisibility(View.VISIBLE);
				
				View root_line=v.getRootView();

				// Sibling cells are located by id j+200 (e.g. position 3 gives 203). Cells that
				// are not currently laid out return null and get their marker state from getView
				// instead.
				for (int j=0; j < size;j++){
					if(j!=position){

						data.get(j).isSeleted = false;
						View viewToUpdate = root_line.findViewById(j+200);
						if(viewToUpdate!=null){

							ImageView img_selected=(ImageView)viewToUpdate.findViewById(R.id.imgQueueMultiSelected);


							img_selected.setVisibility(View.GONE);
						}
					}
				}
			}
		}


	}

	public void refresh(){
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vieHol;


		Log.d("position", " position value "+position);

		// A reused view keeps its ViewHolder; imgQueue's position tag is set only at inflation, so
		// it keeps the first position it was inflated for.
		if(convertView != null) {
			vieHol = (ViewHolder) convertView.getTag();
		} else {
			// recycle view not found inflate one
			convertView = infalter.inflate(R.layout.gallery_item_profile,
					null);
			vieHol = new ViewHolder();


			vieHol.imgQueue = (ImageView) convertView
					.findViewById(R.id.imgQueue);
			// The original scale type and background are saved so that non-camera cells can undo
			// the camera tile's CENTER scaling and grey background when a view is reused.
			vieHol.defaultScaleType = vieHol.imgQueue.getScaleType();
			Drawable bg = vieHol.imgQueue.getBackground();
			vieHol.defaultBackground = bg == null ? null : bg.getConstantState();

			vieHol.imgQueueMultiSelected= (ImageView) convertView
					.findViewById(R.id.imgQueueMultiSelected);

			vieHol.imgQueue.setTag(position);
			convertView.setTag(vieHol);
		}


		ImageItem item = data.get(position);

		vieHol.imgQueueMultiSelected.setVisibility(View.GONE);

		if(position==0){
			vieHol.imgQueue.setImageResource(R.drawable.camera_report);
			vieHol.imgQueue.setBackgroundColor(0xffd3d3d3);
			vieHol.imgQueue.setScaleType(ImageView.ScaleType.CENTER);
		}else{
			vieHol.imgQueue.setScaleType(vieHol.defaultScaleType);
			// newDrawable builds a separate drawable from the saved constant state for each bind
			// instead of sharing one instance.
			vieHol.imgQueue.setBackgroundDrawable(vieHol.defaultBackground == null ? null : vieHol.defaultBackground.newDrawable());
			vieHol.imgQueue.setImageBitmap(item.getImage());


			String selectedimage=reportshared.getStoreImageSelectedValue(context);
			String queueImage=data.get(position).getTitle();
			// Titles are compared after trimming; a null on either side leaves the marker hidden.
			if (selectedimage!=null && queueImage!=null && selectedimage.trim().equals(queueImage.trim())){
				vieHol.imgQueueMultiSelected.setVisibility(View.VISIBLE);
			}else
			{
				vieHol.imgQueueMultiSelected.setVisibility(View.GONE);
			}




		}
		// The 200 offset is what changeSelection relies on to find cells by id.
		convertView.setId(position+200);
		return convertView;


	}



	public static void setThePosition(int setpos) {
		pos = setpos;
	}

	public int getThePosition() {
		return pos;
	}


	public class ViewHolder {




		ImageView imgQueue,imgQueueMultiSelected;
		ImageView.ScaleType defaultScaleType;
		Drawable.ConstantState defaultBackground;
	}

	@Override
	public void clear() {
		// The constructor keeps the caller's list itself, so this empties that list too; size is
		// left unchanged.
		data.clear();
		notifyDataSetChanged();
	}
}
