/*
 * Mutable holder for one board's number, name, hwSapNoVersion and swSapNoVersion strings and four
 * fwUpdate flag integers, all null until set.
 */
package com.obnefen.r10k.firmware

class EcuModel {
    var boardNumber: Int? = null
    var boardName: String? = null
    var hwSapNoVersion: String? = null
    var swSapNoVersion: String? = null
    var fwUpdateReqFlag: Int? = null
    var fwUpdateRollbkFlag: Int? = null
    var fwUpdateCmpFlag: Int? = null
    var fwUpdateFrezFlag: Int? = null
}
