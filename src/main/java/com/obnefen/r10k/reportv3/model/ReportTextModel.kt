package com.obnefen.r10k.reportv3.model

/*
* Report Text model
* used to save data for normal key value list item
* */

data class ReportTextModel(val key: String,
                           val value: String?) : RecyclerViewItems()
