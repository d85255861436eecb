package com.garrilio.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * The VisitorDataKeys is an annotation class that defines a set of keys
 * for the visitor data map that is contained in the chat form.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VisitorDataKeys {

    /**
     * Map keys are the lower-case string values, not the constant names.
     */
    String Email = "email";
    String Phone = "phone";
    String Name = "name";
    /**
     * FirstName and LastName are separate keys from Name; setting one does not fill the others.
     */
    String FirstName = "first_name";
    String LastName = "last_name";
    String Department = "department";
    String Reference = "reference";
    String InitialQuestion = "initial_question";
    String Language = "language";

    //feedback
    String Comments = "comments";
    String Knowledge = "knowledge";
    String Information = "information";
    String Professionalism = "professionalism";
    String Responsiveness = "responsiveness";
    String Overall = "overall";
}
