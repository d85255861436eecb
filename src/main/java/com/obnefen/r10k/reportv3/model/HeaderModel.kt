package com.obnefen.r10k.reportv3.model

/*
* Header model
* used to save data for the header value
* */

data class HeaderModel(val text: String) : RecyclerViewItems()
