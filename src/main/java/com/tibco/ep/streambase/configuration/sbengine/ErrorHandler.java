package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

final class ErrorHandler extends Configuration
{

    /**
     * Each action stays null when it is not configured.
     */
    ErrorHandlerAction evalError;
    ErrorHandlerAction evalPluginError;
    ErrorHandlerAction orderingError;


    public static enum ErrorHandlerAction
    {
        SHUTDOWN("shutdown"),
        CONTINUE("continue"),
        IGNORE("ignore");


        /**
         * This is the lowercase text that getValue returns, which differs from the constant name.
         */
        private final String value;

        private ErrorHandlerAction(String value) { this.value = value; }
        public String getValue() { return this.value; }
    }

};
