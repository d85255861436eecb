/*
 * Holds one chat message: its ID, the sender's person type and name, its text and creation time,
 * all set once in the constructor and only read afterwards.
 */
package com.garrilio.bold.boldchat.visitor.api;

import java.util.Date;

/**
 * A message of a chat.
 */
public class Message {

    private final long messageID;
    private final PersonType personType;
    private final String name;
    private final String text;
    /**
     * The Date passed in is stored as given, so getCreated returns that same object.
     */
    private final Date created;

    public Message(long messageID, PersonType personType, String name, String text, Date created) {
        this.messageID = messageID;
        this.personType = personType;
        this.name = name;
        this.text = text;
        this.created = created;
    }

    public long getMessageID() {
        return messageID;
    }

    public PersonType getPersonType() {
        return personType;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    public Date getCreated() {
        return created;
    }
}
