/*
 * Declares an incoming element that can also supply a nullable list of carousel items.
 */
package com.welrolix.nanoengine.chatelement

import com.welrolix.nanoengine.model.MultiAnswerItem

interface CarouselElementModel: IncomingElementModel {
    fun getElemCarouselItems(): List<MultiAnswerItem>?
}
