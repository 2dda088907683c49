package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.schema.SchemaInfoProvider;

import java.util.HashSet;
import java.util.Set;

/**
 * This class identifies the location of schema files needed by the StreamBase Engine definitions.
 * 
 */
public class SBEngineSchemaInfoProvider implements SchemaInfoProvider {

	/**
	 * The default constructor.
	 */
	public SBEngineSchemaInfoProvider() {
		
	}

	/**
	 * Returns a new set of four slash-separated class path resource names, such as
	 * "com/tibco/ep/streambase/configuration/sbengine/StreamBaseEngine.schema".
	 */
	public Set<String> getSchemaResourcePaths() {
		final Set<String> paths = new HashSet<String>();

		final String prefix = "com/tibco/ep/streambase/configuration/sbengine";

		String[] schemaFiles = {
				"EventFlowDeployment",
				"CustomFunctionGroup",
				"ParameterSettingsGroup",
				"StreamBaseEngine"};
				
		for (String schemaFile : schemaFiles) {
			paths.add(prefix + '/' + schemaFile + ".schema");
		}
		return paths;
	}

}
