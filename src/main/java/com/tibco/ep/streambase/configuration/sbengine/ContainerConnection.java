/*
 * Configures one link between containers: mandatory source and destination, an optional filter,
 * and a synchronicity that defaults to ASYNCHRONOUS.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

@SuppressWarnings("unused")
public final class ContainerConnection extends Configuration 
{
	public enum QueueingBehaviorType
	{
		SYNCHRONOUS("SYNCHRONOUS"),
		ASYNCHRONOUS("ASYNCHRONOUS");

		private final String value;
		
		QueueingBehaviorType(final String pValue) {
	        value = pValue;
	    }
	    public String getValue() {
	        return value;
	    }
	}
	
	@Mandatory
	public String source;
	@Mandatory
	public String destination;
	public String filter;
	public QueueingBehaviorType synchronicity = QueueingBehaviorType.ASYNCHRONOUS;
}
