/*
 * A checked exception whose four constructors pass an optional message and cause straight to the
 * matching Exception constructors.
 */
package com.solralia;

public class MCEException extends Exception {

    public MCEException() {
        super();
    }

    public MCEException(String message) {
        super(message);
    }

    /**
     * With only a cause, Exception uses the cause's toString as the message, or null when the
     * cause is null.
     */
    public MCEException(Throwable causedBy) {
        super(causedBy);
    }

    public MCEException(String message, Throwable causedBy) {
        super(message, causedBy);
    }
}
