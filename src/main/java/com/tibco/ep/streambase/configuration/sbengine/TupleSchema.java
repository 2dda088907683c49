package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;

/**
 * A named tuple schema and its fields.
 */
public final class TupleSchema extends Configuration {

    /**
     * Both name and fields must be present in the configuration.
     */
    @Mandatory
    String name;

    @Mandatory
    Map<ArgumentType> fields;

}
