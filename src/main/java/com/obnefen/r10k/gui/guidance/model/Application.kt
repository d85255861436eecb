/*
 * Application maps one JSON object. It holds display flags and settings, its buttons, and two
 * child lists. The children are stored only as integer ids, not as Application or Advice objects,
 * so the model holds no direct links between entries.
 */
package com.obnefen.r10k.gui.guidance.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Application {
    @Expose
    @SerializedName("id")
    var id: Int = 0
        private set
    @Expose
    @SerializedName("name")
    var name: String? = null
        private set
    /**
     * Unlike id and numButtons, mediaId has a public setter, so other code can reassign it after
     * parsing.
     */
    @Expose
    @SerializedName("media_id")
    var mediaId: Int = 0
    /**
     * numButtons is read as its own number from the JSON, and nothing here keeps it equal to
     * buttons.size.
     */
    @Expose
    @SerializedName("num_buttons")
    var numButtons: Int = 0
        private set
    /**
     * This is lateinit with no default, so an object without name_ontology throws when this
     * property is first read.
     */
    @Expose
    @SerializedName("name_ontology")
    lateinit var nameOntology: String
    @Expose
    @SerializedName("image_text")
    var imageText: String? = null
        private set
    @Expose
    @SerializedName("subheader")
    var subheader: String? = null
        private set
    @Expose
    @SerializedName("list_icons_bool")
    var listIconsBool: Boolean = false
    @Expose
    @SerializedName("help_icon_bool")
    var helpIconBool: Boolean = false
    @Expose
    @SerializedName("help_popup_id")
    var helpPopupId: Int = 0
        private set
    @Expose
    @SerializedName("content_image_bool")
    var contentImageBool: Boolean = false
    @Expose
    @SerializedName("content_image_dynamic_bool")
    var contentImageDynamicBool: Boolean = false
    /**
     * The class has a no-argument constructor, so initializers run before Gson fills the fields. A
     * missing key therefore leaves these lists empty rather than null.
     */
    @Expose
    @SerializedName("children_applications")
    val childrenApplications: ArrayList<Int> = arrayListOf()
    @Expose
    @SerializedName("children_advices")
    val childrenAdvices: ArrayList<Int> = arrayListOf()
    @Expose
    @SerializedName("dont_know_bool")
    var dontKnowBool: Boolean = false
    @Expose
    @SerializedName("buttons")
    val buttons: ArrayList<Button> = arrayListOf()
}
