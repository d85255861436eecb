package com.welrolix.convesationui.structure.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The interface Drawable position.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface DrawablePosition {

    /**
     * Drawable position of left.
     */
    int DRAWABLE_LEFT = 0;
    /**
     * Drawable position of top.
     */
    int DRAWABLE_TOP = DRAWABLE_LEFT + 1;
    /**
     * Drawable position of right.
     */
    int DRAWABLE_RIGHT = DRAWABLE_TOP + 1;
    /**
     * Drawable position of bottom.
     */
    int DRAWABLE_BOTTOM = DRAWABLE_RIGHT + 1;

}
