package com.obnefen.r10k.reportv3.model

/*
* Recyclerview Items
* represent all models that will be placed inside the recyclerview
* */
open class RecyclerViewItems
