package com.obnefen.r10k.reportv3.model

/*
* Report sub group title model
* used to display a report sub group title
* */

data class ReportSubGroupTitleModel(var subGroupTitle: String) : RecyclerViewItems()
