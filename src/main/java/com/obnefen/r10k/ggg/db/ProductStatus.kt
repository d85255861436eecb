package com.obnefen.r10k.ggg.db

/**
 * Where a product stands in the extended warranty flow; ProductInfo.status stores its name.
 */
enum class ProductStatus {
    /** Seen without network or country code; its eligibility is still to be checked. */
    NOT_CHECKED,
    ELIGIBLE,
    NOT_ELIGIBLE,
    REGISTERED,
    REGISTERED_PAID,
    /** The registration request was answered with an error. */
    FAILED
}
