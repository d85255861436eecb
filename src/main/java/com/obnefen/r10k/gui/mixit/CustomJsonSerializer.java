/*
 * Gson serializer that turns a list of UpgradePackageData into a JSON array with one object per
 * item, holding id, package_id, feature_ids and package_name. A null list yields an empty array
 * through nullCheck.
 */
package com.obnefen.r10k.gui.mixit;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.obnefen.r10k.gui.mixit.model.UpgradePackageData;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

public class CustomJsonSerializer implements JsonSerializer<List<UpgradePackageData> > {
    public static final String tag = CustomJsonSerializer.class.getName();
    private JsonSerializationContext context;

    @Override
    public JsonElement serialize(List<UpgradePackageData> upgrades, Type typeOfSrc, JsonSerializationContext context) {
        this.context=context;
        JsonArray jsonElements = new JsonArray();
        // Any exception stops the loop and is logged, and the array is returned with the objects
        // added before the failure.
        try {

            for (UpgradePackageData upgrade : nullCheck(upgrades)) {
                JsonObject object = new JsonObject();
                object.addProperty("id", upgrade.getId());
                object.addProperty("package_id", upgrade.getPackageId());
                // The cast requires getFeatureIds to return a JsonElement at runtime; otherwise a
                // ClassCastException is raised and caught below.
                object.add("feature_ids", (JsonElement) upgrade.getFeatureIds());
                object.addProperty("package_name", upgrade.getPackageName());

                jsonElements.add(object);
            }
        }catch (Exception e){
            Log.e(tag,e.getMessage());
        }
        return jsonElements;
    }

        /**
         * Returns the given list, or an immutable empty list when it is null, so callers can
         * iterate without checking.
         */
        public static <T> List<T> nullCheck(List<T> list){
            return list==null? Collections.<T>emptyList(): list;
        }

}
