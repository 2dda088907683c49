// Stand-in for the host runtime's type, written from this project's calls.
package com.tibco.ep.dtm.configuration.hocon.schema;

import java.util.Set;

public interface SchemaInfoProvider {
    /**
     * Class path resource names of the schema files.
     */
    Set<String> getSchemaResourcePaths();
}
