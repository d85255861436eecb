/*
 * Writes ProductInfo rows and selects them by matching text in status, prodStatus and
 * premiumPossible.
 */
package com.obnefen.r10k.ggg.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ProductInfoDao {

    /**
     * A row with the same productId and prodStatus is replaced by the new one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(productInfo: ProductInfo)

    @Query("SELECT * FROM productInfo WHERE productId =:productId and (status='eligible' or status like 'ineligible%')")
    fun isProductEligible(productId: String): Int

    /**
     * LIKE without a wildcard matches the whole value, ignoring ASCII case, so status must be
     * exactly '{' and prodStatus 'active' in any case.
     */
    @Query("SELECT * FROM productInfo WHERE productId =:productId and status like '{' and prodStatus LIKE 'Active'")
    fun isProductRegisterForPremium(productId: String): Int

    @Query("SELECT * FROM productInfo where productId =:productId and status LIKE '{' and premiumPossible LIKE 'True' and prodStatus LIKE 'Active'")
    fun isPremiumPossibleAvailable(productId: String): Int


    @Query("SELECT * FROM productInfo WHERE productId =:productId and status LIKE '{'")
    fun isProductStatus(productId: String): Int

    @Query("SELECT * FROM productInfo")
    fun getAllList(): List<ProductInfo>

    @Query("SELECT * FROM productInfo where status like 'ineligible%' or status like '{'")
    fun getCompletedList(): List<ProductInfo>

    /**
     * Rows starting 'ineligible' stay out, since they do not begin with 'eligible'.
     */
    @Query("SELECT * FROM productInfo where status like 'eligible%'")
    fun getPendingList(): List<ProductInfo>

    @Query("SELECT * FROM productInfo where status like '{'")
    fun getEligibleList(): List<ProductInfo>

}
