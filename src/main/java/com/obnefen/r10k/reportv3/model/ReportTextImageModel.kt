package com.obnefen.r10k.reportv3.model

/*
* Report Text image model
* used to save data for normal key value list item with image values
* */

data class ReportTextImageModel(val key: String,
                                val image: String) : RecyclerViewItems()
