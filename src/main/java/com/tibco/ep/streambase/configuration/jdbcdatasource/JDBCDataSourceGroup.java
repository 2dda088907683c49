/*
 * JDBC data sources keyed by name; SBConfTest expects the key db to appear as data-source name db.
 */
package com.tibco.ep.streambase.configuration.jdbcdatasource;

import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;

/**
 * JDBC data sources by name.
 */
public class JDBCDataSourceGroup extends EngineAffinityConfiguration
{
    public Map<JDBCDataSource> jdbcDataSources;
}
