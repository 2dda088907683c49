package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

final class EngineMonitor extends Configuration
{
    boolean enabled                     = true;
    /**
     * The default of 1000 ms gives one statistics sample per second.
     */
    int statsFrequencyMilliseconds      = 1000;
}
