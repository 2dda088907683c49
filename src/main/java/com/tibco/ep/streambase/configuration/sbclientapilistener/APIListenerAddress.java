/*
 * Port the client API listener uses; an unset portNumber stays at Java's default of 0.
 */
package com.tibco.ep.streambase.configuration.sbclientapilistener;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

/**
 * Where the client API listener listens.
 */
public class APIListenerAddress extends Configuration
{
    public int portNumber;
}
