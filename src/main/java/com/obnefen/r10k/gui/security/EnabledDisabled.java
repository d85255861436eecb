/*
 * Callback through which a step tells its host whether to offer Next (true) or Done (false).
 */
package com.obnefen.r10k.gui.security;

public interface EnabledDisabled {
	void setEnabledDisabled(boolean enabled);

}
