/*
 * One adapter's string settings keyed by setting name, each written as a param by
 * JMSAdapterConfigXMLGenerator.
 */
package com.tibco.ep.streambase.configuration.adapter;

import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;

/**
 * An adapter's settings, name to value; values may be encrypted.
 */
public class JMSAdapter extends EngineAffinityConfiguration
{
    /**
     * Null when no settings are given; the adapter element is then written empty.
     */
    Map<String> settings;
}
