package com.obnefen.r10k.reportv3.model

/*
* Report Text  binary model
* used to save data for normal key value list item with binary string values
* */

data class ReportTextBinaryModel(val key: String,
                                 val binary: String) : RecyclerViewItems()
