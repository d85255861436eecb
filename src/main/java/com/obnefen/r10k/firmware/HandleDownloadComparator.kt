/*
 * Orders Update items by ascending seqNo, the same rule as ActualFwSizeComparator.
 */
package com.obnefen.r10k.firmware

import com.obnefen.r10k.firmware.response.Update

class HandleDownloadComparator : Comparator<Update> {

    override fun compare(o1: Update, o2: Update): Int {
        return compareValues(o1.seqNo, o2.seqNo)
    }
}
