/*
 * Callback that receives the set of paths of pictures just taken.
 */
package com.obnefen.r10k.gui;

import java.util.HashSet;

public interface PictureAcquiredCallback {
	
	public abstract void pictureTaken(HashSet<String> paths);
	
}
