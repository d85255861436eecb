package com.obnefen.r10k.reportv3.model

/*
* Report Text signature model
* used to save data for normal key value list item with signature values
* */

data class ReportTextSignatureModel(val key: String,
                                    val signature: String) : RecyclerViewItems()
