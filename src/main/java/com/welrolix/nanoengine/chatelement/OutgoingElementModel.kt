package com.welrolix.nanoengine.chatelement

/**
 * An element the user sent.
 */
interface OutgoingElementModel : ElementModel
