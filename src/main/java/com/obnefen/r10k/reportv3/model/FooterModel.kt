package com.obnefen.r10k.reportv3.model

/*
* Footer model
* used to save data for the footer value
* */

data class FooterModel(val binary: Int) : RecyclerViewItems()
