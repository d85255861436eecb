package com.obnefen.r10k.gui;

import android.content.Context;

public class HandleImageSelection extends ReportSharedPreferences {



    /**
     * Slots run from 1 to MAX_LIMIT_IMG - 1, so the default of 5 gives four image slots (1 to 4).
     * Slot 0 is never used.
     */
    public int MAX_LIMIT_IMG = 5;

    public void resetReportPreferences(final Context context){
        for (Integer index = 1; index < MAX_LIMIT_IMG; index++) {
            setImageSelectedKey(context, null, index);
        }
    }


    /**
     * @param context for sharedPreference
     * @param value is the image to save in shared preferences
     * @return returns index if image saved where it is saved
     */
    public Integer storeImageSelected(final Context context, final String value){
        // The first free slot wins. Returns null when all slots are taken.
        for (Integer i = 1; i < MAX_LIMIT_IMG ; i++){
            if(getImageSelectedValue(context,i) == null){
                setImageSelectedKey(context,value,i);
                return i;
            }
        }
        return null;
    }

    /**
     * @param context context for shared preference for instance
     * @param value of the image to delete
     * @param index of the image to delete
     */
    public void removeImageSelected(final Context context,final String value,final Integer index){
        String temp = getImageSelectedValue(context,index);
        // A null or mismatching value, an empty slot or the last slot (index 4 with the default
        // limit) just clears that slot, with no shifting.
        if(value ==  null  || temp ==  null|| !value.trim().equals(temp.trim()) || index + 1 >= MAX_LIMIT_IMG){
            setImageSelectedKey(context,null,index);
            return;
        }
        // Shift later slots down to close the gap. For example, removing slot 2 moves 3 to 2 and 4
        // to 3, then leaves slot 4 empty.
        for (Integer i = index + 1; i < MAX_LIMIT_IMG; i++) {
            Integer j = i - 1;
            setImageSelectedKey(context,getImageSelectedValue(context,i),j);
            setImageSelectedKey(context,null,i);
        }

    }
}
