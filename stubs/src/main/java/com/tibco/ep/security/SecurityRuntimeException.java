// Stand-in for the host runtime's type, written from this project's calls.
package com.tibco.ep.security;

public class SecurityRuntimeException extends RuntimeException {
    public SecurityRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
