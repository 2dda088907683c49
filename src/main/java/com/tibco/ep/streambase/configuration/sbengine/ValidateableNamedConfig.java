package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;

/**
 * Parent interface for named config items that need to performed validation along with their activation state
 * changes.
 */
public interface ValidateableNamedConfig {

    /**
     * Validate that activating this config at runtime will be successful.
     * <p>
     * To signal an error simply throw a ConfigurationException with an appropriate message.
     * <p>
     * The validationContext may contain additional information that needs to be used to determine the validity of
     * this config.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param validationContext Supplemental information needed to validate this config
     * @param activatingDTMConfig Config set that is being activated
     * @throws ConfigurationException If the validation fails
     */
    default void runtimeValidateActivate(String objectName, ValidationContext validationContext,
                                         DTMConfigDesc activatingDTMConfig) throws ConfigurationException {
    }

    /**
     * Validate that replacing the previously active config with the new one will be successful at runtime.
     * <p>
     * To signal an error simply throw a ConfigurationException with an appropriate message.
     * <p>
     * The validationContext may contain additional information that needs to be used to determine the validity of
     * this config.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param prevObject Config object from the prior configuration
     * @param validationContext Supplemental information needed to validate this config
     * @param deactivatingDTMConfig Config set that is being deactivated
     * @param activatingDTMConfig Config set that is being activated
     * @throws ConfigurationException If the validation fails
     */
    default void runtimeValidateReplace(String objectName, Configuration prevObject,
                                        ValidationContext validationContext, DTMConfigDesc deactivatingDTMConfig,
                                        DTMConfigDesc activatingDTMConfig) throws ConfigurationException {
    }

    /**
     * Validate that deactivating this config at runtime will be successful
     * <p>
     * To signal an error simply throw a ConfigurationException with an appropriate message.
     * <p>
     * The validationContext may contain additional information that needs to be used to determine the validity of
     * this config.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param validationContext Supplemental information needed to validate this config
     * @param deactivatingDTMConfig Config set that is being deactivated
     * @throws ConfigurationException If the validation fails
     */
    default void runtimeValidateDeactivate(String objectName, ValidationContext validationContext,
                                           DTMConfigDesc deactivatingDTMConfig) throws ConfigurationException {
    }

    /**
     * Activation has been requested for the given config object.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param activatedDTMConfig Config set that is being activated
     */
    default void onActivate(String objectName, DTMConfigDesc activatedDTMConfig) {
    }

    /**
     * Replacement has been requested for the given config object.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param prevObject Config object from the prior configuration
     * @param deactivatedDTMConfig Config set that is being deactivated
     * @param activatedDTMConfig Config set that is being activated
     */
    default void onReplace(String objectName, Configuration prevObject, DTMConfigDesc deactivatedDTMConfig,
                           DTMConfigDesc activatedDTMConfig) {
    }

    /**
     * Deactivation has been requested for the given config object.
     *
     * @param objectName Name of what is being validated (used for error logging)
     * @param deactivatedDTMConfig Config set that is being deactivated
     */
    default void onDeactivate(String objectName, DTMConfigDesc deactivatedDTMConfig) {
    }
}
