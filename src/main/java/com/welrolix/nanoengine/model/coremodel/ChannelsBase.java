package com.welrolix.nanoengine.model.coremodel;

import java.util.Map;

/**
 * Something offered to the user that a channel rule can switch off: a channel or an option.
 */
public abstract class ChannelsBase {

    /**
     * Whether the channel rules (channel type to enabled) leave this enabled.
     */
    public abstract boolean isEnabled(Map<Integer, Boolean> channelRules);

    public abstract String getText();
}
