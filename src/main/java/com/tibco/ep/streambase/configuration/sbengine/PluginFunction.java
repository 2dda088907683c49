/*
 * A deprecated custom function that is registered in CustomFunctionRegistry under its alias field
 * rather than under the funcName it is configured with. Runtime validation rejects an alias that a
 * different configuration, matched by name and type, has already registered. Activation registers
 * the alias with this object and deactivation deletes it. Replacement registers again only when
 * the alias has changed, then passes on to the base class.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.text.MessageFormat;

/**
 * Deprecated custom function, registered under its alias.
 */
@Deprecated
public class PluginFunction extends CustomFunction
{
    /**
     * The registry key for this function, read directly by every override here.
     */
    String alias;

    @Override
    protected void commonRuntimeValidate(String                      funcName,
                                         DTMConfigDesc               activating) throws ConfigurationException
    {
        StringBuilder errorBuffer = new StringBuilder();

        // A match owned by the same configuration is not a conflict, so checking the configuration
        // that already owns the alias finds no error.
        ConfigurationObjectReferences ref = CustomFunctionRegistry.getInstance().getReferenceable(alias);
        if (ref != null)
        {
            if (!activating.getName().equals(ref.getOwningConfigName()) ||
                !activating.getType().equals(ref.getOwningConfigType()))
            {
                // The message names the configuration that already owns the alias.
                errorBuffer.append(MessageFormat.format(SBEngineMessageBundle.CUSTOM_FUNCTION_ALREADY_EXISTS,
                                                        alias,
                                                        ref.getOwningConfigDesc()));
                errorBuffer.append(", ");
            }
        }

        // The buffer is empty unless a collision was recorded above.
        ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
    }

    @Override
    public void onActivate(String funcName, DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("funcName", funcName);
        BasicUtils.assertNotNull("activated", activated);
        CustomFunctionRegistry.getInstance().createReferenceable(alias, this);
    }

    @Override
    public void onReplace(String        funcName,
                          Configuration prev,
                          DTMConfigDesc deactivated,
                          DTMConfigDesc activated)
    {
        BasicUtils.assertNotNull("funcName", funcName);
        BasicUtils.assertNotNull("prev", prev);
        BasicUtils.assertNotNull("deactivated", deactivated);
        BasicUtils.assertNotNull("activated", activated);
        PluginFunction prevFunction = (PluginFunction) prev;
        // An unchanged alias keeps its existing entry. For example, changing f to g deletes f
        // first and then creates g, so the old alias never stays registered next to the new one.
        if (!alias.equals(prevFunction.alias))
        {
            CustomFunctionRegistry.getInstance().deleteReferenceable(prevFunction.alias);
            CustomFunctionRegistry.getInstance().createReferenceable(alias, this);
        }
        // Passes alias, not funcName, as the name argument to the base implementation.
        super.onReplace(alias, prev, deactivated, activated);
    }

    @Override
    public void onDeactivate(String funcName, DTMConfigDesc deactivated)
    {
        BasicUtils.assertNotNull("funcName", funcName);
        BasicUtils.assertNotNull("deactivated", deactivated);
        // Deletes by the current alias; funcName is only checked for null.
        CustomFunctionRegistry.getInstance().deleteReferenceable(alias);
    }
}
