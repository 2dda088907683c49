/*
 * Validates and applies arrays of module configurations, each identified by its containerName,
 * against the containers known to a ValidationContext. The static methods loop over the array and
 * pass each entry, with its container name, to the per-instance overload of the same name. When a
 * module fails validation with a ConfigurationException, the exception is not passed up; the
 * failure is appended to the caller's errorBuffer as a formatted message followed by ", ". The
 * replace paths first split the previous and new arrays by container name into three groups:
 * modules only being removed, modules only being added, and modules present in both. Each group
 * then goes to the matching deactivate, activate or replace step.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Configuration for a module being hosted in an EventFlow node.
 */
@Deprecated
final class Module
        extends Container {
    /**
     * Container name.
     * 
     * Required configuration.
     */
    String containerName;

    /** PREDEFINED, DO NOT CHANGE */
    static void runtimeValidateActivate(Module[] modules,
                                        ValidationContext validationContext,
                                        DTMConfigDesc activating,
                                        StringBuilder errorBuffer) {
        // Null context, descriptor or buffer arguments are rejected up front, while a null modules
        // array is treated as empty.
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("activating",
                                 activating);
        BasicUtils.assertNotNull("errorBuffer",
                                 errorBuffer);
        if (modules != null) {
            Set<String> containerNames = new HashSet<>();
            for (Module module : modules) {
                // A name already seen earlier in this same array is reported as a duplicate and is
                // not checked against the context.
                if (containerNames.contains(module.containerName)) {
                    errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_MODULE_ALREADY_EXISTS,
                                                            module.containerName));
                    errorBuffer.append(", ");
                } else {
                    // A name not repeated in this array but already present among the context's
                    // containers is reported as a clash. Only names that pass both checks are
                    // remembered for the duplicate test.
                    if (validationContext.getAllContainers().containsKey(module.containerName)) {
                        errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_CONTAINER_ALREADY_EXISTS,
                                                                module.containerName));
                        errorBuffer.append(", ");
                    } else {
                        containerNames.add(module.containerName);
                    }
                }
                // Per-module validation runs for every entry, even one already reported as a
                // duplicate or clash, so a single module can add more than one error.
                try {
                    module.runtimeValidateActivate(module.containerName,
                                                   validationContext,
                                                   activating);
                } catch (ConfigurationException e) {
                    errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_VALIDATION_ERROR,
                                                            module.containerName,
                                                            e.getMessage()));
                    errorBuffer.append(", ");
                }
            }
        }
    }

    /**
     * Validates replacing prevModules with modules by pairing entries on container name, so that
     * each module is checked as an activation, a deactivation or a replacement.
     */
    static void runtimeValidateReplace(Module[] prevModules,
                                       Module[] modules,
                                       ValidationContext validationContext,
                                       DTMConfigDesc deactivating,
                                       DTMConfigDesc activating,
                                       StringBuilder errorBuffer) {
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        BasicUtils.assertNotNull("activating",
                                 activating);
        BasicUtils.assertNotNull("errorBuffer",
                                 errorBuffer);

        Map<String, Module> activatedModulesMap = new HashMap<String, Module>();
        Map<String, Module> deactivatedModulesMap = new HashMap<String, Module>();
        Map<String, Module[]> replacedModulesMap = new HashMap<String, Module[]>();
        Set<String> containerNames = new HashSet<>();

        if (modules != null) {
            for (Module module : modules) {
                // for uniqueness, first check this against the other modules of this configuration
                if (containerNames.contains(module.containerName)) {
                    errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_MODULE_ALREADY_EXISTS,
                                                            module.containerName));
                    errorBuffer.append(", ");
                } else {
                    // now check this against previous and current containers.
                    if (validationContext.getAllContainers().containsKey(module.containerName)) {
                        errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_CONTAINER_ALREADY_EXISTS,
                                                                module.containerName));
                        errorBuffer.append(", ");
                    } else {
                        containerNames.add(module.containerName);
                    }
                }
                // Every new module is keyed by name whether or not it passed the checks above. If
                // a name occurs twice, the later module overwrites the earlier one in the map.
                activatedModulesMap.put(module.containerName,
                                        module);
            }
        }

        if (prevModules != null) {
            for (Module prevModule : prevModules) {
                String deactivatedContainerName = prevModule.containerName;
                Module activatedModule = activatedModulesMap.get(deactivatedContainerName);
                // A previous module with no new counterpart is only deactivated. One with a
                // counterpart is removed from the activation set and stored as the pair {previous,
                // new}. Example: previous {A, B} and new {B, C} give deactivated {A}, activated
                // {C} and replaced {B}.
                if (activatedModule == null) {
                    deactivatedModulesMap.put(deactivatedContainerName,
                                              prevModule);
                } else {
                    activatedModulesMap.remove(deactivatedContainerName);
                    replacedModulesMap.put(deactivatedContainerName,
                                           new Module[] { prevModule,
                                                         activatedModule });
                }
            }
        }

        // Now validate
        runtimeValidateActivate(activatedModulesMap.values().toArray(new Module[activatedModulesMap.size()]),
                                validationContext,
                                activating,
                                errorBuffer);

        // Only modules that disappear in the new configuration are checked for deactivation, and
        // they are checked against the deactivating descriptor.
        runtimeValidateDeactivate(deactivatedModulesMap.values().toArray(new Module[deactivatedModulesMap.size()]),
                                  validationContext,
                                  deactivating,
                                  errorBuffer);

        // Replacement validation is called on the new module, with the previous one as its
        // argument. Because these are HashMaps, the order across container names is unspecified.
        for (Map.Entry<String, Module[]> ent : replacedModulesMap.entrySet()) {
            String containerName = ent.getKey();
            Module deactivatedModule = ent.getValue()[0];
            Module activatedModule = ent.getValue()[1];
            try {
                activatedModule.runtimeValidateReplace(containerName,
                                                       deactivatedModule,
                                                       validationContext,
                                                       deactivating,
                                                       activating);
            } catch (ConfigurationException e) {
                errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_VALIDATION_ERROR,
                                                        activatedModule.containerName,
                                                        e.getMessage()));
                errorBuffer.append(", ");
            }
        }
        // never throw here; errors are collected in errorBuffer
    }

    /**
     * Runs per-module deactivation validation on each entry. A ConfigurationException becomes an
     * error naming the container instead of being thrown.
     */
    static void runtimeValidateDeactivate(Module[] modules,
                                          ValidationContext validationContext,
                                          DTMConfigDesc deactivating,
                                          StringBuilder errorBuffer) {
        BasicUtils.assertNotNull("validationContext",
                                 validationContext);
        BasicUtils.assertNotNull("deactivating",
                                 deactivating);
        BasicUtils.assertNotNull("errorBuffer",
                                 errorBuffer);
        if (modules != null) {
            for (Module module : modules) {
                try {
                    module.runtimeValidateDeactivate(module.containerName,
                                                     validationContext,
                                                     deactivating);
                } catch (ConfigurationException e) {
                    errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.MODULE_VALIDATION_ERROR,
                                                            module.containerName,
                                                            e.getMessage()));
                    errorBuffer.append(", ");
                }
            }
        }
        // never throw here; errors are collected in errorBuffer
    }

    /**
     * Applies activation to each module in array order, passing the module's own container name;
     * nothing here collects errors.
     */
    static void onActivate(Module[] modules,
                           DTMConfigDesc activated) {
        BasicUtils.assertNotNull("activated",
                                 activated);
        if (modules != null) {
            for (Module module : modules) {
                module.onActivate(module.containerName,
                                  activated);
            }
        }
    }

    /**
     * Applies a replacement using the same name-based split as runtimeValidateReplace, but without
     * the uniqueness checks.
     */
    static void onReplace(Module[] prevModules,
                          Module[] modules,
                          DTMConfigDesc deactivated,
                          DTMConfigDesc activated) {
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        BasicUtils.assertNotNull("activated",
                                 activated);

        Map<String, Module> activatedModulesMap = new HashMap<String, Module>();
        Map<String, Module> deactivatedModulesMap = new HashMap<String, Module>();
        Map<String, Module[]> replacedModulesMap = new HashMap<String, Module[]>();

        if (modules != null) {
            for (Module module : modules) {
                activatedModulesMap.put(module.containerName,
                                        module);
            }
        }

        if (prevModules != null) {
            for (Module prevModule : prevModules) {
                String deactivatedContainerName = prevModule.containerName;
                Module activatedModule = activatedModulesMap.get(deactivatedContainerName);
                if (activatedModule == null) {
                    deactivatedModulesMap.put(deactivatedContainerName,
                                              prevModule);
                } else {
                    activatedModulesMap.remove(deactivatedContainerName);
                    replacedModulesMap.put(deactivatedContainerName,
                                           new Module[] { prevModule,
                                                         activatedModule });
                }
            }
        }

        // Removed modules are deactivated first, then new-only modules are activated, then paired
        // modules are replaced. Each loop uses the map key as the container name.
        for (Map.Entry<String, Module> ent : deactivatedModulesMap.entrySet()) {
            ent.getValue().onDeactivate(ent.getKey(),
                                        deactivated);
        }

        for (Map.Entry<String, Module> ent : activatedModulesMap.entrySet()) {
            ent.getValue().onActivate(ent.getKey(),
                                      activated);
        }

        // Index 1 holds the new module and index 0 the previous one, as they were stored when
        // pairing.
        for (Map.Entry<String, Module[]> ent : replacedModulesMap.entrySet()) {
            ent.getValue()[1].onReplace(ent.getKey(),
                                        ent.getValue()[0],
                                        deactivated,
                                        activated);
        }
    }

    /**
     * Deactivates each module in array order under its own container name.
     */
    static void onDeactivate(Module[] modules,
                             DTMConfigDesc deactivated) {
        BasicUtils.assertNotNull("deactivated",
                                 deactivated);
        if (modules != null) {
            for (Module module : modules) {
                module.onDeactivate(module.containerName,
                                    deactivated);
            }
        }
    }

}
