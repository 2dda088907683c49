package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.javaengine.JavaEngine;
import com.tibco.ep.streambase.configuration.adapter.AdapterGroup;
import com.tibco.ep.streambase.configuration.adapter.JMSAdapter;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSource;
import com.tibco.ep.streambase.configuration.sbclientapilistener.ClientAPIListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Holds the inputs to SBConfGenerator. Collection getters never return null and give read-only
 * views.
 */
public class SBConfObjects {

	private ClientAPIListener clientAPIListener;
	private List<JavaEngine> engineConfigs = Collections.emptyList();
	private Map<String, AdapterGroup> nonJMSAdapters = Collections.emptyMap();
	private Map<String, JMSAdapter> jmsAdapters = Collections.emptyMap();
	private Map<String, JDBCDataSource> jdbcDataSources = Collections.emptyMap();
	private Map<String, CustomFunction> customFunctions = Collections.emptyMap();

	/**
	 * Sets the client API listener object
	 * @param clientAPIListener
	 */
	public void setClientAPIListener(ClientAPIListener clientAPIListener) {
		this.clientAPIListener = clientAPIListener;
	}

	/**
	 * 
	 * @return the set client API listener object
	 */
	public ClientAPIListener getClientAPIListener() {
		return this.clientAPIListener;
	}

	/** 
	 * Sets additional engines configurations 
	 * @param engineConfigs
	 */
	public void setEngineConfigs(List<JavaEngine> engineConfigs) {
		// Null becomes an empty list. The copy keeps the given order, which decides which engine's
		// StreamBase settings are treated as newest.
		this.engineConfigs = engineConfigs == null ? Collections.emptyList() : new ArrayList<>(engineConfigs);
	}

	/**
	 *
	 * @return the set additional engines configurations
	 */
	public List<JavaEngine> getEngineConfigs() {
		return Collections.unmodifiableList(this.engineConfigs);
	}

	/**
	 * Sets all non JMS adapter configurations
	 * @param nonJMSAdapters
	 */
	public void setNonJMSAdapters(Map<String, AdapterGroup> nonJMSAdapters) {
		// Null becomes an empty map. The TreeMap copy orders entries by name, so later changes to
		// the caller's map have no effect here.
		this.nonJMSAdapters = nonJMSAdapters == null ? Collections.emptyMap() : new TreeMap<>(nonJMSAdapters);
	}

	/**
	 *
	 * @return the set non JMS adapters configurations
	 */
	public Map<String, AdapterGroup> getNonJMSAdapters() {
		return Collections.unmodifiableMap(this.nonJMSAdapters);
	}

	/**
	 * Sets all JMS adapter configurations
	 * @param jmsAdapters
	 */
	public void setJMSAdapters(Map<String, JMSAdapter> jmsAdapters) {
		// Same null handling and sorted copy as the other map setters.
		this.jmsAdapters = jmsAdapters == null ? Collections.emptyMap() : new TreeMap<>(jmsAdapters);
	}

	/** 
	 * @return the set JMS adapter configurations
	 */
	public Map<String, JMSAdapter> getJMSAdapters() {
		return Collections.unmodifiableMap(this.jmsAdapters);
	}

	/**
	* Sets the JDBC datasources
	* @param jdbcDataSources
	*/
	public void setJDBCDataSources(Map<String, JDBCDataSource> jdbcDataSources) {
		this.jdbcDataSources = jdbcDataSources == null ? Collections.emptyMap() : new TreeMap<>(jdbcDataSources);
	}

	/**
	 *
	 * @return the set JDBC datasources
	 */
	public Map<String, JDBCDataSource> getJDBCDataSources() {
		return Collections.unmodifiableMap(this.jdbcDataSources);
	}

	/**
	 * Sets the custom functions
	 * @param customFunctions
	 */
	public void setCustomFunctions(Map<String, CustomFunction> customFunctions) {
		// Sorted by function name; the function name is also the default name and alias in the
		// generated file.
		this.customFunctions = customFunctions == null ? Collections.emptyMap() : new TreeMap<>(customFunctions);
	}

	/**
	 *
	 * @return the set custom functions
	 */
	public Map<String, CustomFunction> getCustomFunctions() {
		return Collections.unmodifiableMap(this.customFunctions);
	}
}
