// Stand-in for the host runtime's type, written from this project's calls: the map type of
// configuration fields. T (String or a configuration class) tells the parser what to build.
package com.tibco.ep.dtm.configuration.hocon.parser;

import java.util.LinkedHashMap;

public class Map<T> extends LinkedHashMap<String, Object> {
}
