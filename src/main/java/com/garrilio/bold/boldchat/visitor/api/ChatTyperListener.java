package com.garrilio.bold.boldchat.visitor.api;

import com.garrilio.Typer;

/**
 * Told when a chat person changes or starts or stops typing.
 */
public interface ChatTyperListener {
    void onTyperUpdated(Typer typer);
}
