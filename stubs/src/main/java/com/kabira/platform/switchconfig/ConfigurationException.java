// Stand-in for the host runtime's type, written from this project's calls.
package com.kabira.platform.switchconfig;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
