package com.tibco.ep.streambase.configuration.sbengine;

import java.util.HashMap;
import java.util.Map;

/**
 * Special context object used when running runtime validation on various config object.
 *
 */
public class ValidationContext {

    /**
     * Mutable maps keyed by name. The getters return them directly, so callers fill and read the
     * same instances.
     */
    final Map<String, Container> allContainers = new HashMap<>();
    final Map<String, CustomFunction> allCustomFunctions = new HashMap<>();
    final Map<String, ParameterSettings> allNamedParameterSettings = new HashMap<>();

    ValidationContext() {
        // Package-private to prevent improper use
    }

    Map<String, Container> getAllContainers() {
        return allContainers;
    }

    Map<String, CustomFunction> getAllCustomFunctions() {
        return allCustomFunctions;
    }

    Map<String, ParameterSettings> getAllNamedParameterSettings() {
        return allNamedParameterSettings;
    }
}
