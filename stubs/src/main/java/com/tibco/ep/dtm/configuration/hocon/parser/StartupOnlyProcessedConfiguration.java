// Stand-in for the host runtime's type, written from this project's calls.
package com.tibco.ep.dtm.configuration.hocon.parser;

public class StartupOnlyProcessedConfiguration extends EngineAffinityConfiguration {
}
