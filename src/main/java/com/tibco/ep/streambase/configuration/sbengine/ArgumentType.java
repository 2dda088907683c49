/*
 * Describes the type of one custom function argument or return value: a mandatory StreamBaseType,
 * an optional schema, and an elementType that is itself an ArgumentType, so types can nest.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

@SuppressWarnings("unused")
public final class ArgumentType extends Configuration {

	/**
	 * Each constant carries its lowercase spelling, which getValue returns.
	 */
	public enum StreamBaseType {
		BLOB("blob"),
		BOOL("bool"),
		CAPTURE("capture"),
		DOUBLE("double"),
		FUNCTION("function"),
		INT("int"),
		LIST("list"),
		LONG("long"),
		STRING("string"),
		TIMESTAMP("timestamp"),
		TUPLE("tuple");
		
		private final String value;
		StreamBaseType(String pValue) {
			value = pValue;
		}
		public String getValue() {
			return value;
		}
	}
	@Mandatory
	StreamBaseType type;
	TupleSchema schema;
	
	ArgumentType elementType;
}
