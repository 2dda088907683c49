// Stand-in for the host runtime's type, written from this project's calls.
package com.tibco.ep.dtm.configuration.hocon.util;

public class ValidationException extends Exception {
    public ValidationException(String message) {
        super(message);
    }

    public ValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
