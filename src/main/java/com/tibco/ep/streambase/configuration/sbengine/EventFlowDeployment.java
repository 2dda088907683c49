/*
 * Holds the containers, container connections and deprecated modules of an event flow deployment,
 * and carries containers and modules through configuration activation, replacement and
 * deactivation. initValidationContext copies the containers into the shared ValidationContext.
 * Each lifecycle method first runs the container map through ValidateableNamedConfigMapUtils, then
 * the module array through Module's static helpers. The runtimeValidate methods share one error
 * buffer between these two steps, and containerConnections takes part in none of them.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.Map;
import com.tibco.ep.dtm.configuration.hocon.parser.StartupOnlyProcessedConfiguration;
import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

public class EventFlowDeployment extends StartupOnlyProcessedConfiguration
{
   /**
    * Containers keyed by name; null when none are configured.
    */
   Map<Container> containers;
   /**
    * No method here reads this field.
    */
   ContainerConnection [] containerConnections;
   /**
    * Still validated and activated alongside containers by every lifecycle method below.
    */
   @Deprecated
   Module [] modules;
   
   /**
    * Copies each container into the context under its map key, and does nothing when the map is
    * null. A value that is not a Container would throw ClassCastException.
    */
   void initValidationContext(ValidationContext validationContext) {
       BasicUtils.assertNotNull("validationContext", validationContext);
       
       if (containers != null) {
           for (java.util.Map.Entry<String, Object> ent : containers.entrySet()) {
               validationContext.getAllContainers().put(ent.getKey(), (Container) ent.getValue());
           }
       }
   }
   
   /**
    * Checks containers, then modules, writing into one errorBuffer and calling throwIfErrors only
    * after both, so a single exception can carry errors of both kinds.
    */
   void runtimeValidateActivate(ValidationContext validationContext,
                                DTMConfigDesc activating) throws ConfigurationException {
       BasicUtils.assertNotNull("validationContext", validationContext);
       BasicUtils.assertNotNull("activating", activating);
       
       StringBuilder errorBuffer = new StringBuilder();

       // Validate Containers
       ValidateableNamedConfigMapUtils.runtimeValidateActivate(containers, 
    		   																		  null, 
    		   																		  validationContext, 
    		   																		  activating, 
    		   																		  errorBuffer);
       
       // Validate Modules
       Module.runtimeValidateActivate(modules, validationContext, activating, errorBuffer);
       
       // This is the only place a combined failure is raised for the activation check.
       ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
   }
   
   /**
    * Passes prevEventFlowDeployment's containers and modules as the old values and this object's
    * as the new ones; the previous deployment must not be null.
    */
   void runtimeValidateReplace(EventFlowDeployment prevEventFlowDeployment,
                               ValidationContext validationContext,
                               DTMConfigDesc deactivating,
                               DTMConfigDesc activating) throws ConfigurationException {
       BasicUtils.assertNotNull("prevEventFlowDeployment", prevEventFlowDeployment);
       BasicUtils.assertNotNull("validationContext", validationContext);
       BasicUtils.assertNotNull("deactivating", deactivating);
       BasicUtils.assertNotNull("activating", activating);
       
       StringBuilder errorBuffer = new StringBuilder();

       // Validate Containers
       ValidateableNamedConfigMapUtils.runtimeValidateReplace(prevEventFlowDeployment.containers,
    		   																				containers, 
    		   																				null, 
    		   																				validationContext,
                     																		deactivating, 
                     																		activating, 
                     																		errorBuffer);
       
       // Validate Modules
       Module.runtimeValidateReplace(prevEventFlowDeployment.modules,
                                     modules,
                                     validationContext,
                                     deactivating,
                                     activating,
                                     errorBuffer);

       // Raised once, after both the container comparison and the module comparison have written
       // into the buffer.
       ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
   }

   /**
    * Checks removing this deployment's containers and modules against the descriptor being
    * deactivated, in the same order as activation.
    */
   void runtimeValidateDeactivate(ValidationContext validationContext, 
                                  DTMConfigDesc deactivating) throws ConfigurationException {
       BasicUtils.assertNotNull("validationContext", validationContext);
       BasicUtils.assertNotNull("deactivating", deactivating);
       
       StringBuilder errorBuffer = new StringBuilder();

       // Validate Containers
       ValidateableNamedConfigMapUtils.runtimeValidateDeactivate(containers, 
    		   																			null, 
    		   																			validationContext, 
    		   																			deactivating,
    		   																			errorBuffer);
       
       // Validate Modules
       Module.runtimeValidateDeactivate(modules, 
                                        validationContext, 
                                        deactivating, 
                                        errorBuffer);
       
       ValidateableNamedConfigMapUtils.throwIfErrors(errorBuffer);
   }
   
   /**
    * Containers are activated before modules; keep this order in step with the validation methods.
    */
   void onActivate(DTMConfigDesc activated) {
       BasicUtils.assertNotNull("activated", activated);

       ValidateableNamedConfigMapUtils.onActivate(containers, null, activated);
       
       Module.onActivate(modules, activated);
   }
   
   /**
    * Hands the old and new containers, then the old and new modules, on to the helpers, along with
    * both descriptors.
    */
   void onReplace(EventFlowDeployment prevEventFlowDeployment,
                  DTMConfigDesc deactivated, 
                  DTMConfigDesc activated) {
       BasicUtils.assertNotNull("prevEventFlowDeployment", prevEventFlowDeployment);
       BasicUtils.assertNotNull("deactivated", deactivated);
       BasicUtils.assertNotNull("activated", activated);

       ValidateableNamedConfigMapUtils.onReplace(prevEventFlowDeployment.containers,
                                                 containers, 
                                                 null, 
                                                 deactivated, 
                                                 activated);
       
       Module.onReplace(prevEventFlowDeployment.modules, 
                        modules, 
                        deactivated, 
                        activated);
   }
   
   /**
    * Deactivates containers first, then modules, the same order used by every other lifecycle
    * step.
    */
   void onDeactivate(DTMConfigDesc deactivated) {
       BasicUtils.assertNotNull("deactivated", deactivated);
       
       ValidateableNamedConfigMapUtils.onDeactivate(containers, null, deactivated);
       
       Module.onDeactivate(modules, deactivated);
   }   
}
