/*
 * A JDBC data source's driver, server URL and optional credentials, written out by
 * JDBCDataSourceConfigXMLGenerator.
 */
package com.tibco.ep.streambase.configuration.jdbcdatasource;

import com.tibco.ep.dtm.configuration.hocon.parser.EngineAffinityConfiguration;

/**
 * A JDBC data source.
 */
public class JDBCDataSource extends EngineAffinityConfiguration
{
    /**
     * The generator writes the mandatory fields without a null check; userName and password are
     * written only when set.
     */
    @Mandatory
    String driverClassName;
    @Mandatory
    String serverURL;
    String userName;
    /**
     * May be encrypted.
     */
    String password;
}
