/*
 * Holds one chat participant as the chat shows them: a fixed person type plus an id, name, picture
 * URL and typing flag that setters can change. Both the constructor and setName keep the name
 * non-null. The picture URL doubles as the Chatter avatar, and the person type alone decides the
 * Chatter role.
 */
package com.garrilio;

import com.garrilio.bold.boldchat.visitor.api.PersonType;
import com.garrilio.core.Chatter;
import com.garrilio.core.ChatterKt;

/**
 * A person of a chat (an operator or the visitor) as the chat shows it: name, picture, and
 * whether the person is typing.
 */
public class Typer implements Chatter {

    private long personID;
    private final PersonType personType;
    private String name;
    private String imageURL;
    private boolean typing;

    public Typer(PersonType personType) {
        // Starts with an empty name, id 0, no picture and not typing.
        this(personType, "");
    }

    public Typer(PersonType personType, String name) {
        this(0L, personType, name, null, false);
    }

    public Typer(long personID, PersonType personType, String name, String imageURL, boolean typing) {
        this.personID = personID;
        this.personType = personType;
        // A null name becomes "", so getName never returns null and callers can compare names with
        // equals.
        this.name = name != null ? name : "";
        this.imageURL = imageURL;
        this.typing = typing;
    }

    public long getPersonID() {
        return personID;
    }

    public PersonType getPersonType() {
        return personType;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "";
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isTyping() {
        return typing;
    }

    public void setTyping(boolean typing) {
        this.typing = typing;
    }

    @Override
    public String getAvatar() {
        return imageURL;
    }

    /**
     * Operators are agents; everyone else is a user.
     */
    @Override
    public String getRole() {
        // Visitor and any other non-operator type get the user role.
        return personType == PersonType.Operator ? ChatterKt.AgentRole : ChatterKt.UserRole;
    }

    @Override
    public String toString() {
        // A typing person ends with ", typing]"; a person who is not typing ends right after the
        // name.
        return "Typer[" + personType + " " + personID + ": " + name + (typing ? ", typing" : "") + "]";
    }
}
