// Stand-in for the host runtime's type, written from this project's calls: one registered named
// object, its owning configuration and the references made to it.
package com.tibco.ep.dtm.configuration.hocon.parser;

import java.util.LinkedHashMap;

public class ConfigurationObjectReferences {
    public Object objectContents;
    String owningConfigName;
    String owningConfigType;
    String owningConfigVersion;
    /**
     * Referencer key to the referencing configuration's name and type.
     */
    final java.util.Map<String, String[]> references = new LinkedHashMap<>();

    public String getOwningConfigName() {
        return owningConfigName;
    }

    public String getOwningConfigType() {
        return owningConfigType;
    }

    public String getOwningConfigDesc() {
        return String.format("(%s, %s, %s)", owningConfigName, owningConfigType, owningConfigVersion);
    }
}
