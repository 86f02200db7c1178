/*
 * Carries an error code and a message for the user as a mutable pair that the loaders fill in and
 * pass to their callbacks.
 */
package com.dortevik.util;

/**
 * An error for the user: a code for the log and a message to show.
 */
public class ErrorMessage
{
    private String code;
    private String message;

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getMessage()
    {
        return message;
    }

    public void setMessage(String message)
    {
        this.message = message;
    }
}
