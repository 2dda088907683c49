/*
 * Client API listener settings with their defaults, applied to the engines chosen through
 * EngineAffinityConfiguration. GeneratorErrorsTest shows that generation is refused when two of
 * these are active for one engine.
 */
package com.tibco.ep.streambase.configuration.sbclientapilistener;

import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;

/**
 * The engine's client API listener.
 */
public class ClientAPIListener extends EngineAffinityConfiguration
{
    public APIListenerAddress apiListenerAddress;
    public String authenticationRealmName;
    public String secureCommunicationProfileName;
    /**
     * These defaults apply when a configuration leaves a field out, for example a backlog of 10
     * and a heartbeat every 10000 ms.
     */
    public int connectionBacklog = 10;
    public int clientHeartbeatIntervalMilliseconds = 10000;
    public int maxPersistentConnections = 0;
    public int idleEnqueueClientTimeoutMilliseconds = 0;
    public int idleDequeueClientTimeoutMilliseconds = 0;
    public int idleClientCheckIntervalMilliseconds = 0;
    public PagePool pagePool;
}
