package com.obnefen.r10k.firmware.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Top-level body of the firmware recipe answer: the server's status and the recipe. Either stays
 * null when the answer carries no such key.
 */
public class GetRecipeResponse {

    @SerializedName("status")
    @Expose
    private Status status;
    @SerializedName("recipe")
    @Expose
    private Recipe recipe;

    public Status getStatus() {
        return status;
    }

    public Recipe getRecipe() {
        return recipe;
    }
}
