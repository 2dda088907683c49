package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferenceRegistry;

/* package */ final class CustomFunctionRegistry extends ConfigurationObjectReferenceRegistry
{
   /** a single instance of this */
   private static final CustomFunctionRegistry INSTANCE = new CustomFunctionRegistry();

   /**
    * @return a single instance of this class
    */
   public static CustomFunctionRegistry getInstance()
   {
      return INSTANCE;
   }

   /**
    * Create the registry.  It is a Singleton
    */
   private CustomFunctionRegistry()
   {
      // Binds this single registry to CustomFunction, so it tracks references to that
      // configuration type only.
      super(CustomFunction.class);
   }


}
