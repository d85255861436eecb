/*
 * Resolves PID illustration drawables by building a resource name from device state and looking it
 * up with Resources.getIdentifier in the app's own package. One naming scheme is a prefix, then
 * closedPIDType, "_a" plus the application type, and "_v" plus hydraulicsVersion. The prefix is
 * "pid_we_lr" when Utils.getDuration returns a package for the given feature number, and
 * "pid_woe_lr" when it returns null. The other scheme is "pid" plus the application area, "_c"
 * plus a circuit or valve type, and "_vv" plus a valve variant. getIdentifier returns 0 when no
 * drawable has the built name.
 */
package com.obnefen.r10k.gui.mixit;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.geni.FeaturePackage;

public class MixitPIImageSettingWidget {

    /**
     * Passes a null delegate when looking up the application area. For example, with a duration
     * present, closedPIDType 2, application type 3 and hydraulicsVersion 1, the name is
     * "pid_we_lr2_a3_v1".
     */
    public static Drawable dashboardPIImages(
            Context mContext,
            int sunmpIndex,
            int hydraulicsVersion,
            int closedPIDType, GuiContext gc) {

        Resources resources = mContext.getResources();

        // Image prefix depends on whether a duration value is available
        String pidSource = "pid_woe_lr";

        // Only whether the returned package is null is used; its contents play no part in the
        // name.
        FeaturePackage duration = Utils.getInstance().getDuration(gc, 99558420);
        if (duration != null) {
            pidSource = "pid_we_lr";
        }

        int applicationArea = Utils.getInstance().getApplicationAreaTypeValue(null, gc);
        int appType = Utils.getInstance().getPIDApplicationType(sunmpIndex,applicationArea, gc);
        int applicationType = appType;

        String imageId = pidSource + closedPIDType + "_a" + applicationType + "_v" + hydraulicsVersion;

        return ContextCompat.getDrawable(mContext, resources.getIdentifier(imageId, "drawable", mContext.getPackageName()));

    }

    /**
     * Unlike the dashboard variant, the application area comes from the given delegate. Areas 0
     * and 1 use the PID naming scheme, and area 2 uses the valve naming scheme.
     */
    public static Drawable selectedPIImages(
            Context mContext,
            int sunmpIndex,
            int hydraulicsVersion,
            int closedPIDType, GuiContext gc, MixitGuiContextDelegate gcd) {

        Resources resources = mContext.getResources();

        // Image prefix depends on whether a duration value is available
        String pidSource = "pid_woe_lr";

        FeaturePackage duration = Utils.getInstance().getDuration(gc, 99558420);
        if (duration != null) {
            pidSource = "pid_we_lr";
        }

        int applicationArea = Utils.getInstance().getApplicationAreaTypeValue(gcd, gc);

        int imageId = 0;
        switch (applicationArea){
            case 0:
            case 1:
                int appType = Utils.getInstance().getPIDApplicationType(sunmpIndex, applicationArea, gc);
                int applicationType = appType;
                String resourceId = pidSource + closedPIDType + "_a" + applicationType + "_v" + hydraulicsVersion;
                return ContextCompat.getDrawable(mContext, resources.getIdentifier(resourceId, "drawable", mContext.getPackageName()));
            case 2:

                // Valve type and variant also come from the delegate; for example type 1 and
                // variant 3 give "pid2_c1_vv3".
                String imageNm = "pid" + applicationArea + "_c" + Utils.getInstance().getValveType(gcd, gc) + "_vv" + Utils.getInstance().getValveVariant(gcd, gc) ;
                imageId = resources.getIdentifier(imageNm, "drawable", mContext.getPackageName());
                return ContextCompat.getDrawable(mContext, imageId);

        }
        // Any application area other than 0, 1 or 2 yields null.
        return null;
    }

    /**
     * Builds the same name as dashboardPIImages but returns the raw resource id, which is 0 when
     * no drawable matches.
     */
    public static int dashboardPIImagesID(
            Context mContext,
            int sunmpIndex,
            int hydraulicsVersion,
            int closedPIDType, GuiContext gc) {

        Resources resources = mContext.getResources();

        // Image prefix depends on whether a duration value is available
        String pidSource = "pid_woe_lr";

        FeaturePackage duration = Utils.getInstance().getDuration(gc, 99558420);
        if (duration != null) {
            pidSource = "pid_we_lr";
        }

        int applicationArea = Utils.getInstance().getApplicationAreaTypeValue(null, gc);
        int applicationType = Utils.getInstance().getPIDApplicationType(sunmpIndex,applicationArea, gc);
        String imageNm = pidSource + closedPIDType + "_a" + applicationType + "_v" + hydraulicsVersion;
        return resources.getIdentifier(imageNm, "drawable", mContext.getPackageName());
    }

    /**
     * Consults no device state: the name comes straight from the arguments, so area 2, circuit "1"
     * and variant "3" give "pid2_c1_vv3".
     */
    public static int applicationAreaPIImagesID(
            Context mContext,
            int applicationAreaType,
            String circuitType,
            String valveVariant) {

        Resources resources = mContext.getResources();

        String imageNm = "pid" + applicationAreaType + "_c" + circuitType + "_vv" + valveVariant;
        return resources.getIdentifier(imageNm, "drawable", mContext.getPackageName());
    }

}
