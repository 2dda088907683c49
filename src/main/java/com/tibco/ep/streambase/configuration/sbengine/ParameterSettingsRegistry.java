/*
 * Keeps one shared registry that records which configurations refer to ParameterSettings objects
 * by name. The registry is built once when the class loads. Both package-private methods first
 * check their required string arguments. They then split an optional DTMConfigDesc into its name
 * and type, using null for both when the descriptor is null, and pass the call on to the base
 * registry.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferenceRegistry;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

/**
 * A private registry to track the internal ParameterSettings names used by other
 * configurations to reference the ParameterSettings DTM object.
 *
 * <b>Internal Use Only!</b>
 */
final class ParameterSettingsRegistry extends ConfigurationObjectReferenceRegistry
{
    /**
     * Built during class initialization and the constructor is private, so every caller of
     * getInstance gets this same non-null object.
     */
    private static final ParameterSettingsRegistry INSTANCE = new ParameterSettingsRegistry();

    public static ParameterSettingsRegistry getInstance()
    {
        return INSTANCE;
    }

    private ParameterSettingsRegistry()
    {
        // Gives the base registry ParameterSettings as the type of the referenced objects.
        super(ParameterSettings.class);
    }

    void addReferenceFrom(String referencingConfigKey, DTMConfigDesc referencingConfig, String referencedObjectName)
    {
        BasicUtils.assertNotNull("referencingConfigKey", referencingConfigKey);
        BasicUtils.assertNotNull("referencedObjectName", referencedObjectName);
        // A null referencingConfig sends null for both name and type instead of failing.
        super.addReferenceFrom(referencingConfigKey,
                               referencingConfig == null ? null : referencingConfig.getName(),
                               referencingConfig == null ? null : referencingConfig.getType(),
                               referencedObjectName);
    }

    String getReferencesTo(String referencedObjectName, DTMConfigDesc ignoreConfig)
    {
        BasicUtils.assertNotNull("referencedObjectName", referencedObjectName);
        // A null ignoreConfig sends null name and type to the base lookup.
        return super.getReferencesTo(referencedObjectName,
                                     ignoreConfig == null ? null : ignoreConfig.getName(),
                                     ignoreConfig == null ? null : ignoreConfig.getType());
    }
}
