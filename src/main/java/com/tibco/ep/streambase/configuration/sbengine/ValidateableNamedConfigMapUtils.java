package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * Utilities to apply runtime validation and activation activity to Maps of ValidateableNamedConfig instances.
 */
public final class ValidateableNamedConfigMapUtils {

    /**
     * Separator used between errors
     */
    static final String ERROR_SEPARATOR = ", ";
    /**
     * Appended after each entry's error. throwIfErrors trims only ERROR_SEPARATOR's two
     * characters, so a buffer ending in this three-character separator keeps its final period.
     */
    private static final String ERROR_GROUP_SEPARATOR = ".  ";

    /**
     * Run {@link ValidateableNamedConfig#runtimeValidateActivate} on all elements in a Map.
     *
     * @param activatingMap     Map of ValidateableNamedConfig items that are being activated
     * @param namePrefix        Optional, prefix to prepend to the keys of the map
     * @param validationContext Supplemental information needed to validate this config
     * @param activatingDTMConfig Config set that is being activated
     * @param errorBuffer       Buffer used to collect error messages
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void runtimeValidateActivate(Map<T> activatingMap,
            String namePrefix, ValidationContext validationContext, DTMConfigDesc activatingDTMConfig,
            StringBuilder errorBuffer) {
        // A null activatingMap or namePrefix is allowed; the other arguments are not. Errors are
        // appended rather than thrown, so the caller decides when to call throwIfErrors.
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activatingDTMConfig", activatingDTMConfig);
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        if (activatingMap != null) {
            for (java.util.Map.Entry<String, Object> ent : activatingMap.entrySet()) {
                // The prefix is joined without a separator: prefix "q." and key "in" give "q.in".
                String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
                try {
                    ((T) ent.getValue()).runtimeValidateActivate(entName, validationContext, activatingDTMConfig);
                } catch (ConfigurationException e) {
                    errorBuffer.append(
                            MessageFormat.format(SBEngineMessageBundle.VALIDATEABLE_NAMED_CONFIG_UTIL_VALIDATION_ERROR,
                                    entName, e.getMessage()));
                    errorBuffer.append(ERROR_GROUP_SEPARATOR);
                }
            }
        }
    }

    /**
     * Run {@link ValidateableNamedConfig#runtimeValidateReplace} on all elements in a Map.
     *
     * @param deactivatingMap       Map of the ValidateableNamedConfig being replaced
     * @param activatingMap         Map of the ValidateableNamedConfig that are replacing
     * @param namePrefix            Optional, prefix to prepend to the keys of the map
     * @param validationContext     Supplemental information needed to validate this config
     * @param deactivatingDTMConfig Config set that is being deactivated
     * @param activatingDTMConfig   Config set that is being activated
     * @param errorBuffer           Buffer used to collect error messages
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void runtimeValidateReplace(Map<T> deactivatingMap,
            Map<T> activatingMap, String namePrefix, ValidationContext validationContext,
            DTMConfigDesc deactivatingDTMConfig, DTMConfigDesc activatingDTMConfig, StringBuilder errorBuffer) {
        // Keys are paired across the two maps. Example: old {a, b} and new {b, c} validate a as a
        // deactivation, c as an activation, and b as a replacement of old b by new b.
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivatingDTMConfig", deactivatingDTMConfig);
        BasicUtils.assertNotNull("activatingDTMConfig", activatingDTMConfig);
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        // This is a little trickier than more trivial simple set validation, basically we want to pair up values that
        // have the same key as being a replace.
        java.util.Map<String, T> activatingObjectsMap = new HashMap<>();
        java.util.Map<String, T> deactivatingObjectsMap = new HashMap<>();
        // Each value holds the old object at index 0 and the new object at index 1.
        java.util.Map<String, Object[]> replacingObjectsMap = new HashMap<>();

        if (activatingMap != null) {
            for (java.util.Map.Entry<String, Object> ent : activatingMap.entrySet()) {
                activatingObjectsMap.put(ent.getKey(), (T) ent.getValue());
            }
        }

        if (deactivatingMap != null) {
            for (java.util.Map.Entry<String, Object> ent : deactivatingMap.entrySet()) {
                String deactivatingObjectName = ent.getKey();
                T deactivatingObject = (T) ent.getValue();

                T activatingObject = activatingObjectsMap.get(deactivatingObjectName);
                // This key is present only in the old map.
                if (activatingObject == null) {
                    deactivatingObjectsMap.put(deactivatingObjectName, deactivatingObject);
                } else {
                    // The activating object needs no further handling
                    activatingObjectsMap.remove(deactivatingObjectName);
                    replacingObjectsMap.put(deactivatingObjectName, new Object[] {deactivatingObject, activatingObject});
                }
            }

        }

        // The groups run in a fixed order: deactivations, then activations, then replacements.
        // Order within a group follows HashMap iteration and is unspecified.
        for (java.util.Map.Entry<String, T> ent : deactivatingObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            try {
                ent.getValue().runtimeValidateDeactivate(entName, validationContext, deactivatingDTMConfig);
            } catch (ConfigurationException e) {
                errorBuffer.append(
                        MessageFormat.format(SBEngineMessageBundle.VALIDATEABLE_NAMED_CONFIG_UTIL_VALIDATION_ERROR,
                                entName, e.getMessage()));
                errorBuffer.append(ERROR_GROUP_SEPARATOR);
            }
        }

        for (java.util.Map.Entry<String, T> ent : activatingObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            try {
                ent.getValue().runtimeValidateActivate(entName, validationContext, activatingDTMConfig);
            } catch (ConfigurationException e) {
                errorBuffer.append(
                        MessageFormat.format(SBEngineMessageBundle.VALIDATEABLE_NAMED_CONFIG_UTIL_VALIDATION_ERROR,
                                entName, e.getMessage()));
                errorBuffer.append(ERROR_GROUP_SEPARATOR);
            }
        }

        for (java.util.Map.Entry<String, Object[]> ent : replacingObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            // The new object validates itself against the old one.
            try {
                ((ValidateableNamedConfig)ent.getValue()[1]).runtimeValidateReplace(entName,
                        (Configuration) ent.getValue()[0], validationContext, deactivatingDTMConfig, activatingDTMConfig);
            } catch (ConfigurationException e) {
                errorBuffer.append(
                            MessageFormat.format(SBEngineMessageBundle.VALIDATEABLE_NAMED_CONFIG_UTIL_VALIDATION_ERROR,
                                    entName, e.getMessage()));
                errorBuffer.append(ERROR_GROUP_SEPARATOR);
            }
        }

    }

    /**
     * Run {@link ValidateableNamedConfig#runtimeValidateDeactivate} on all elements in a Map.
     *
     * @param deactivatingMap       Map of the ValidateableNamedConfig being replaced
     * @param namePrefix            Optional, prefix to prepend to the keys of the map
     * @param validationContext     Supplemental information needed to validate this config
     * @param deactivatingDTMConfig Config set that is being deactivated
     * @param errorBuffer           Buffer used to collect error messages
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void runtimeValidateDeactivate(Map<T> deactivatingMap,
            String namePrefix, ValidationContext validationContext, DTMConfigDesc deactivatingDTMConfig,
            StringBuilder errorBuffer) {
        // Every entry of the old map is validated as a deactivation. A null map validates nothing.
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("deactivatingDTMConfig", deactivatingDTMConfig);
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        if (deactivatingMap != null) {
            for (java.util.Map.Entry<String, Object> ent : deactivatingMap.entrySet()) {
                T val = (T) ent.getValue();
                String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
                try {
                    val.runtimeValidateDeactivate(entName, validationContext, deactivatingDTMConfig);
                } catch (ConfigurationException e) {
                    errorBuffer
                            .append(MessageFormat
                                    .format(SBEngineMessageBundle.VALIDATEABLE_NAMED_CONFIG_UTIL_VALIDATION_ERROR,
                                            entName, e.getMessage()));
                    errorBuffer.append(ERROR_GROUP_SEPARATOR);
                }
            }
        }
    }

    /**
     * Run {@link ValidateableNamedConfig#onActivate} on all elements in a Map.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void onActivate(Map<T> activatedMap, String namePrefix,
            DTMConfigDesc activatedDTMConfig) {
        // Unlike the validation methods, nothing is caught here. An exception from one entry stops
        // notification of the remaining entries.
        BasicUtils.assertNotNull("activatedDTMConfig", activatedDTMConfig);

        if (activatedMap != null) {
            for (java.util.Map.Entry<String, Object> ent : activatedMap.entrySet()) {
                T val = (T) ent.getValue();
                String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
                val.onActivate(entName, activatedDTMConfig);
            }
        }
    }

    /**
     * Run {@link ValidateableNamedConfig#onReplace} on all elements in a Map.
     *
     * @param deactivatedMap       Map of the ValidateableNamedConfig being replaced
     * @param activatedMap         Map of the ValidateableNamedConfig that are replacing
     * @param namePrefix           Optional, prefix to prepend to the keys of the map
     * @param deactivatedDTMConfig Config set that is being deactivated
     * @param activatedDTMConfig   Config set that is being activated
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void onReplace(Map<T> deactivatedMap, Map<T> activatedMap,
            String namePrefix, DTMConfigDesc deactivatedDTMConfig, DTMConfigDesc activatedDTMConfig) {
        // Pairs keys exactly as runtimeValidateReplace does, so each entry receives the
        // notification that matches what it was validated for.
        BasicUtils.assertNotNull("deactivatedDTMConfig", deactivatedDTMConfig);
        BasicUtils.assertNotNull("activatedDTMConfig", activatedDTMConfig);

        // This is a little trickier than more trivial simple set validation, basically we want to pair up values that
        // have the same key as being a replace.
        java.util.Map<String, T> activatedObjectsMap = new HashMap<>();
        java.util.Map<String, T> deactivatedObjectsMap = new HashMap<>();
        java.util.Map<String, Object[]> replacedObjectsMap = new HashMap<>();

        if (activatedMap != null) {
            for (java.util.Map.Entry<String, Object> ent : activatedMap.entrySet()) {
                activatedObjectsMap.put(ent.getKey(), (T) ent.getValue());
            }
        }

        if (deactivatedMap != null) {
            for (java.util.Map.Entry<String, Object> ent : deactivatedMap.entrySet()) {
                String deactivatedObjectName = ent.getKey();
                T deactivatedObject = (T) ent.getValue();

                T activatedObject = activatedObjectsMap.get(deactivatedObjectName);
                if (activatedObject == null) {
                    deactivatedObjectsMap.put(deactivatedObjectName, deactivatedObject);
                } else {
                    // The activated object needs no further handling
                    activatedObjectsMap.remove(deactivatedObjectName);
                    replacedObjectsMap.put(deactivatedObjectName, new Object[] {deactivatedObject, activatedObject});
                }
            }

        }

        // Same group order as validation: deactivations, then activations, then replacements.
        for (java.util.Map.Entry<String, T> ent : deactivatedObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            ent.getValue().onDeactivate(entName, deactivatedDTMConfig);
        }

        for (java.util.Map.Entry<String, T> ent : activatedObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            ent.getValue().onActivate(entName, activatedDTMConfig);
        }

        for (java.util.Map.Entry<String, Object[]> ent : replacedObjectsMap.entrySet()) {
            String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
            ((ValidateableNamedConfig) ent.getValue()[1]).onReplace(entName, (Configuration) ent.getValue()[0],
                    deactivatedDTMConfig, activatedDTMConfig);
        }

    }

    /**
     * Run {@link ValidateableNamedConfig#onDeactivate} on all elements in a Map.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ValidateableNamedConfig> void onDeactivate(Map<T> deactivatedMap, String namePrefix,
            DTMConfigDesc deactivatedDTMConfig) {
        // No pairing is done: every entry of the map is told it is deactivated.
        BasicUtils.assertNotNull("deactivatedDTMConfig", deactivatedDTMConfig);

        if (deactivatedMap != null) {
            for (java.util.Map.Entry<String, Object> ent : deactivatedMap.entrySet()) {
                T val = (T) ent.getValue();
                String entName = (namePrefix == null) ? ent.getKey() : namePrefix + ent.getKey();
                val.onDeactivate(entName, deactivatedDTMConfig);
            }
        }
    }

    /**
     * Throws once with all collected errors, minus the trailing separator. Example: "x, y, "
     * (length 6) becomes "x, y". A buffer of two characters or fewer counts as no errors and is
     * left unchanged.
     */
    static void throwIfErrors(StringBuilder errorBuffer) throws ConfigurationException {
        BasicUtils.assertNotNull("errorBuffer", errorBuffer);

        // Throw if we have any errors
        if (errorBuffer.length() > ERROR_SEPARATOR.length()) {
            errorBuffer.setLength(errorBuffer.length() - ERROR_SEPARATOR.length());
            throw new ConfigurationException(errorBuffer.toString());
        }
    }
}
