/*
 * Groups named Extension entries under one extension point and carries them through configuration
 * activation, replacement and deactivation. Each method takes the extension point's id, makes sure
 * its arguments are not null, and hands the extensions map to the matching
 * ValidateableNamedConfigMapUtils call, with the id followed by a dot as the third argument. From
 * there the helper reaches each Extension's own lifecycle methods. The validation methods collect
 * errors in a buffer and raise them through throwIfErrors; the on methods throw no checked
 * exception.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

/* package */ final class ExtensionPoint extends Configuration implements ValidateableNamedConfig
{

    /**
     * Extensions keyed by id; this can be null, and it is passed to the helpers unchecked.
     */
    Map<Extension> extensions;

    /**
     * For extPointID "input", the helper receives the string "input." as its third argument.
     */
    @Override
    public void runtimeValidateActivate(String extPointID,
                                        ValidationContext validationContext,
                                        DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("validationContext", validationContext);
        BasicUtils.assertNotNull("activating", activating);

        StringBuilder errorBuffer = new StringBuilder();

        ValidateableNamedConfigMapUtils.runtimeValidateActivate(extensions,
                                                                extPointID + ".",
                                                                validationContext,
                                                                activating,
                                                                errorBuffer);
        // All the errors the helper wrote for the extensions are raised here together.
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * prev must be an ExtensionPoint, or the cast throws ClassCastException. Its extensions are
     * passed as the old map and this object's as the new one.
     */
    @Override
    public void runtimeValidateReplace(String extPointID,
                                       Configuration prev,
                                       ValidationContext validationContext,
                                       DTMConfigDesc deactivating,
                                       DTMConfigDesc activating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("prev",  prev);
        BasicUtils.assertNotNull("validationContext",  validationContext);
        BasicUtils.assertNotNull("deactivating",  deactivating);
        BasicUtils.assertNotNull("activating",  activating);

        ExtensionPoint prevExtensionPoint = (ExtensionPoint) prev;

        StringBuilder errorBuffer = new StringBuilder();
        // Both maps use the same dotted id, so old and new entries are matched under one prefix.
        ValidateableNamedConfigMapUtils.runtimeValidateReplace(prevExtensionPoint.extensions,
                                                               extensions,
                                                               extPointID + ".",
                                                               validationContext,
                                                               deactivating,
                                                               activating,
                                                               errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Checks removing every extension of this point, using the same dotted id as activation.
     */
    @Override
    public void runtimeValidateDeactivate(String extPointID,
                                          ValidationContext validationContext,
                                          DTMConfigDesc deactivating)
        throws ConfigurationException
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("validationContext",  validationContext);
        BasicUtils.assertNotNull("deactivating",  deactivating);


        StringBuilder errorBuffer = new StringBuilder();
        ValidateableNamedConfigMapUtils.runtimeValidateDeactivate(extensions,
                                                                  extPointID + ".",
                                                                  validationContext,
                                                                  deactivating,
                                                                  errorBuffer);
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    /**
     * Activates the extensions under the dotted id; it throws no checked exception, so any
     * failures should already have been found by validation.
     */
    @Override
    public void onActivate(String extPointID,
                           DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("activated",  activated);

        ValidateableNamedConfigMapUtils.onActivate(extensions, extPointID + ".", activated);
    }

    /**
     * Applies the old-to-new change of extensions that runtimeValidateReplace checked, with the
     * same argument order and the same dotted id.
     */
    @Override
    public void onReplace(String extPointID,
                          Configuration prev,
                          DTMConfigDesc deactivated,
                          DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("prev",  prev);
        BasicUtils.assertNotNull("deactivated",  deactivated);
        BasicUtils.assertNotNull("activated",  activated);

        ExtensionPoint prevExtensionPoint = (ExtensionPoint) prev;

        ValidateableNamedConfigMapUtils.onReplace(prevExtensionPoint.extensions,
                                                  extensions,
                                                  extPointID + ".",
                                                  deactivated,
                                                  activated);
    }

    /**
     * Deactivates all extensions of this point under the dotted id built from extPointID.
     */
    @Override
    public void onDeactivate(String extPointID,
                             DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("extPointID",  extPointID);
        BasicUtils.assertNotNull("deactivated",  deactivated);

        ValidateableNamedConfigMapUtils.onDeactivate(extensions, extPointID + ".", deactivated);
    }

}
