package com.obnefen.r10k.ggg.db

/**
 * Where a product stands in the extended warranty flow. ProductInfo.status stores its name, which the queries of
 * ProductInfoDao select by: a product still to be checked is pending ('eligible%'), an eligible one is offered for
 * registration ('{'), an ineligible one is not checked again ('ineligible%').
 */
class ProductStatus private constructor(val name: String) {

    override fun toString(): String = name

    companion object {
        /** Seen without network or country code; its eligibility is still to be checked. */
        @JvmField val NOT_CHECKED = ProductStatus("eligible_not_checked")
        @JvmField val ELIGIBLE = ProductStatus("{")
        @JvmField val NOT_ELIGIBLE = ProductStatus("ineligible")
        @JvmField val REGISTERED = ProductStatus("registered")
        @JvmField val REGISTERED_PAID = ProductStatus("registered_paid")
        /** The registration request was answered with an error. */
        @JvmField val FAILED = ProductStatus("failed")
    }
}
