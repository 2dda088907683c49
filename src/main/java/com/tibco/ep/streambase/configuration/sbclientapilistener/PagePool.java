/*
 * Page pool settings of the listener. Fields that are not set keep these defaults, so SBConfTest's
 * pageSize = 8192 replaces only the 4096 default.
 */
package com.tibco.ep.streambase.configuration.sbclientapilistener;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

/**
 * Page pool settings of the client API listener.
 */
public class PagePool extends Configuration
{
    public long pageSize = 4096;
    public long maxPooledBuffers = 1024;
    public long maxClientPages = 0;
    public int slowDequeueClientWaitMilliseconds = 0;
}
