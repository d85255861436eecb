/*
 * Backs a grid of image thumbnails in which position 0 is a camera tile and every other position
 * is a bitmap that can be marked as selected, up to four at a time. changeSelection toggles one
 * item, keeping in step the item's isSeleted flag, the shared MenuReportInfo.count, the static
 * selected bitmap list and the numbered slots stored through HandleImageSelection, and shows the
 * slot number on a badge. getView redraws each cell and marks it selected when its title matches
 * one of stored slots 1 to 4 read from ReportSharedPreferences. Each cell's view id comes from its
 * title's hash, so resetnumberforimages can find cells by stored path and renumber their badges
 * after a removal.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldarel.go.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class GridViewAdapter extends ArrayAdapter<ImageItem> {

    private Context context;
    private ArrayList<ImageItem> data = new ArrayList<ImageItem>();
    private LayoutInflater infalter;
    HashMap<Integer, String> mSelectedImage = new HashMap<Integer, String>();
    /**
     * Adding is allowed only while MenuReportInfo.count is below this: counts 0 to 3 pass, so a
     * fourth addition brings the count to 4 and a fifth is refused.
     */
    private static int selectcount = 4;
    /**
     * Removal goes ahead only while MenuReportInfo.count is below 5, which covers every count from
     * 0 to 4.
     */
    private static  int unselectcount = selectcount + 1;
    /**
     * Static, so every adapter instance shares this list, and each constructor call replaces it
     * with an empty one.
     */
    private static LinkedList<Bitmap> selected;
    private HandleImageSelection imageselection= new HandleImageSelection();
    private ReportSharedPreferences reportshared = new ReportSharedPreferences();

    public GridViewAdapter(Context context, int layoutResourceId, ArrayList<ImageItem> data, HashMap<Integer, String> s_SelectedImage) {
        super(context, layoutResourceId, data);
        // The same list object is also given to ArrayAdapter, so changes made through data, such
        // as clear(), are what the adapter shows.
        this.data = data;
        selected = new LinkedList<Bitmap>();
        this.context = context;
        infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mSelectedImage = s_SelectedImage;
    }

    public void changeSelection(View v, int position, String filepaths) {
        if (data.get(position).isSeleted == false) {
            // Position 0 is the camera tile and is never marked as selected.
            if(position!=0){
                data.get(position).isSeleted = true;

                // The flag was just set, so only the shared count decides here.
                if (data.get(position).isSeleted == true && MenuReportInfo.count < selectcount) {
                    MenuReportInfo.count++;
                    selected.add(data.get(position).getImage());
                    // The returned Integer is shown as the badge text, and the deselect branch
                    // later parses it back as the slot index; a null result leaves the badge text
                    // unchanged.
                    Integer position1=imageselection.storeImageSelected(context, filepaths);

                    ((ViewHolder) v.getTag()).imgQueueMultiSelected1.setVisibility(View.VISIBLE);
                    ((ViewHolder) v.getTag()).imgQueueMultiSelected.setVisibility(View.VISIBLE);
                    if(position1!=null)
                    {
                        ((ViewHolder) v.getTag()).imgQueueMultiSelected1.setText(""+position1);
                    }
                }else {
                    // On refusal the flag is reverted and the badge is hidden, so the cell looks
                    // unselected again.
                    data.get(position).isSeleted = false;
                    ((ViewHolder) v.getTag()).imgQueueMultiSelected1.setVisibility(View.GONE);
                    ((ViewHolder) v.getTag()).imgQueueMultiSelected.setVisibility(View.GONE);
                    Toast toast = new Toast(getContext());
                    toast.makeText(getContext(), "Cannot select more than 4 images", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            data.get(position).isSeleted = false;
            // The slot index is read back from the badge text, so this branch needs the badge to
            // hold the number written when the item was selected.
            Integer listpos=Integer.parseInt((String)((ViewHolder) v.getTag()).imgQueueMultiSelected1.getText());
            if(listpos!=null){
                String imagepath= reportshared.getImageSelectedValue(context,listpos);

                // Removal happens only if the path stored in that slot matches filepaths after
                // trimming, so a badge that no longer matches its slot removes nothing from
                // storage.
                if(imagepath!=null&&filepaths!=null&&filepaths.trim().equals(imagepath.trim())){
                    if(MenuReportInfo.count<unselectcount)
                    {

                        selected.remove(data.get(position).getImage());
                        MenuReportInfo.count--;
                        ((ViewHolder) v.getTag()).imgQueueMultiSelected1.setVisibility(View.GONE);
                        ((ViewHolder) v.getTag()).imgQueueMultiSelected.setVisibility(View.GONE);
                        // The slot is removed before renumbering, because resetnumberforimages
                        // reads the stored slots and must see the order left after the removal.
                        imageselection.removeImageSelected(context, filepaths,listpos);
                        resetnumberforimages(v);
                    }
                }
            }
        }
        ((ViewHolder) v.getTag()).imgQueueMultiSelected1.setSelected(data.get(position).isSeleted);
    }

    public void refresh(){
        notifyDataSetChanged();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        Log.d("position", " position value "+position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // A new cell is inflated and its holder built only when there is no recycled view to
            // reuse.
            convertView = infalter.inflate(R.layout.gallery_item, null);
            holder = new ViewHolder();
            holder.imgQueue = (ImageView) convertView.findViewById(R.id.imgQueue);
            holder.imgQueueMultiSelected = (ImageView) convertView.findViewById(R.id.imgQueueMultiSelected);
            holder.imgQueueMultiSelected1 = (TextView) convertView.findViewById(R.id.imgQueueMultiSelected1);
            holder.imgQueue.setTag(position);
            holder.imgQueueMultiSelected1.setTag(position);
            convertView.setTag(holder);
        }
        ImageItem item = data.get(position);
        // Badges start hidden on every bind because recycled views still carry the previous item's
        // state; they are shown again below only on a match.
        holder.imgQueueMultiSelected1.setVisibility(View.GONE);
        holder.imgQueueMultiSelected.setVisibility(View.GONE);

        if (position == 0) {
            holder.imgQueue.setImageResource(R.drawable.camera_report);
            holder.imgQueue.setBackgroundColor(0xffd3d3d3);
            holder.imgQueue.setScaleType(ImageView.ScaleType.CENTER);
            holder.imgQueueMultiSelected1.setSelected(false);
        }
        else
        {
            holder.imgQueue.setBackground(null);
            holder.imgQueue.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.imgQueue.setImageBitmap(item.getImage());
            holder.imgQueueMultiSelected1.setSelected(data.get(position).isSeleted);

            int m=1;

            String dataselect= data.get(position).getTitle();

            // Checks slots 1 to 4; for example, a title "/a.jpg" stored in slot 2 sets the flag
            // and adds the bitmap to selected.
            while(m<5)
            {
                String storedPath= reportshared.getImageSelectedValue(context,m);

                if(dataselect!=null&&storedPath!=null&&dataselect.trim().equals(storedPath.trim()))
                {
                    data.get(position).isSeleted=true;
                    holder.imgQueueMultiSelected1.setSelected(true);
                    holder.imgQueueMultiSelected.setSelected(true);
                    selected.add(data.get(position).getImage());
                }
                m++;
            }
            // A second pass over the same slots writes the matching slot number on the badge, so
            // an item stored in slot 2 shows "2".
            if(data.get(position).isSeleted==true&&selected.contains(data.get(position).getImage()))
            {
                int k=1;
                String dataselect1= data.get(position).getTitle();
                while(k<5)
                {
                    String storedPath= reportshared.getImageSelectedValue(context,k);
                    if(dataselect1!=null&&storedPath!=null&&dataselect1.trim().equals(storedPath.trim()))
                    {
                        holder.imgQueueMultiSelected1.setVisibility(View.VISIBLE);
                        holder.imgQueueMultiSelected.setVisibility(View.VISIBLE);
                        holder.imgQueueMultiSelected1.setText(""+k);
                    }
                    k++;
                }
            }
        }
        // Masking with 0x7fffffff clears the sign bit so the id is never negative; a hashCode of
        // -5 gives 2147483643. resetnumberforimages computes the same id from the stored path, so
        // a cell is found only when its title equals that path exactly, since no trimming is done
        // before hashing.
        convertView.setId(data.get(position).getTitle().hashCode() & 0x7fffffff);

        return convertView;

    }

    @Override
    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }


    /**
     * Holds one cell's thumbnail (imgQueue), its selection overlay (imgQueueMultiSelected) and its
     * slot-number badge (imgQueueMultiSelected1), stored as the cell view's tag.
     */
    public class ViewHolder {
        TextView imgQueueMultiSelected1;
        ImageView imgQueue;
        ImageView imgQueueMultiSelected;
    }

    /*
     * For resetting correct numbers to images which are kept in sequential manner
     */
    public void resetnumberforimages(View v)
    {
        View temp =null;
        int j=1;
        // Searching from the root view lets any cell currently on screen be found; cells that are
        // off screen are not found and get their numbers from getView when redrawn.
        View parent = v.getRootView();
        while(j<5)
        {
            String imagepath= reportshared.getImageSelectedValue(context,j);
            if(imagepath!=null){
                temp=parent.findViewById(imagepath.hashCode() & 0x7fffffff);
                if(temp!=null){
                    TextView imgdummy1 = (TextView) temp.findViewById(R.id.imgQueueMultiSelected1);
                    imgdummy1.setText(""+j);
                }
            }
            j++;
        }
    }
}
