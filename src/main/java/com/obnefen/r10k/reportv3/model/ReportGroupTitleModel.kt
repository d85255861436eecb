package com.obnefen.r10k.reportv3.model

/*
* Report group title model
* used to display a report group title
* */

data class ReportGroupTitleModel(var groupTitle: String) : RecyclerViewItems()
