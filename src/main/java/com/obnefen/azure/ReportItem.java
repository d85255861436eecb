package com.obnefen.azure;

import com.google.gson.annotations.SerializedName;

/**
 * Test class representing a report item
 */
public class ReportItem {

    /**
     * Reports item Id
     */
    @SerializedName("id")
    private String mId;

    /**
     * Reports item Title
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * Reports item author
     */
    @SerializedName("author")
    private String mAuthor;

    /**
     * Reports item image url
     */
    @SerializedName("imgurl")
    private String mImgUrl;

    /**
     * Mapped from the "userid" field. It has no constructor argument and is set only through
     * setUserID.
     */
    @SerializedName("userid")
    private String mUserID;


    /**
     * Reports Item constructor
     */
    public ReportItem() {

    }

    @Override
    public String toString() {
        // Returns the title, which is null for an item created with the no-argument constructor.
        return getTitle();
    }

    /**
     * Initializes a new Reports
     *
     * @param text   The item text
     * @param id     The item id
     * @param author The item author (not stored)
     */
    public ReportItem(String text, String id, String author) {
        // The author argument is ignored; only the title and id are set.
        this.setTitle(text);
        this.setId(id);
    }

    /**
     * Returns the item title
     */
    public String getTitle() {
        return mTitle;
    }

    /**
     * Sets the item title
     *
     * @param title
     *            The title to set
     */
    public final void setTitle(String title) {
        mTitle = title;
    }


    /**
     * Returns the item imgUrl
     */
    public String getImgUrl() {
        if(mImgUrl != null && mImgUrl.contains("?")) {
            if(mImgUrl.contains("\"")) {
                mImgUrl = mImgUrl.replaceAll("\"",  " ");
            }
            String[] split = mImgUrl.toString().trim().split("\\?");
            if(split.length>0) {
                mImgUrl = split[0].trim();
            }
        }
        return mImgUrl;
    }

    /**
     * Sets the item imgUrl
     *
     * @param imgUrl
     *            The imageUrl to set
     */
    public final void setImgUrl(String imgUrl) {
        // Applies the same rule as getImgUrl on the way in, so a stored URL never keeps a query
        // part. A value starting with "?" ends up as an empty string.
        if(imgUrl != null && imgUrl.contains("?")) {
            if(imgUrl.contains("\"")) {
                imgUrl = imgUrl.replaceAll("\"",  " ");
            }
            String[] split = imgUrl.toString().trim().split("\\?");
            if(split.length>0) {
                imgUrl = split[0].trim();
            }
        }
        mImgUrl = imgUrl;
    }

    /**
     * Returns the item Id
     */
    public String getId() {
        return mId;
    }

    /**
     * Sets the item Id
     *
     * @param id
     *            id to set
     */
    public final void setId(String id) {
        mId = id;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public void setUserID(String mId) {
        this.mUserID = mId;
    }

    public String getUserID(){return mUserID;}

    public void setAuthor(String author) {
        this.mAuthor = author;
    }


    @Override
    public boolean equals(Object o) {
        return o instanceof ReportItem && (mTitle == null ? ((ReportItem) o).mTitle == null : mTitle.equals(((ReportItem) o).mTitle));
    }

    @Override
    public int hashCode() {
        return mTitle == null ? 0 : mTitle.hashCode();
    }

}
