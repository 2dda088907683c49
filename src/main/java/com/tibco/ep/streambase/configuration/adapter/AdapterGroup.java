/*
 * Configuration holding JMS adapter settings keyed by adapter name, read by the XML generator in
 * this package.
 */
package com.tibco.ep.streambase.configuration.adapter;

import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;

/**
 * Adapters by name, each with its settings.
 */
public class AdapterGroup extends EngineAffinityConfiguration
{
    /**
     * Each key becomes the name attribute of one generated adapter element.
     */
    Map<JMSAdapter> adapters;
}
