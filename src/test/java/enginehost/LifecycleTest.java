/*
 * Checks the configuration lifecycle. Replacing a version pairs old and new entries by name, frees
 * names the new version drops and claims the names it adds. Deactivation frees names for later
 * activations. Configurations for another engine are left out of both the published settings and
 * the generated files.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tibco.ep.streambase.configuration.sbengine.StreamBaseEngineConfigurationNotifier;

import org.junit.jupiter.api.Test;

class LifecycleTest extends HostTestSupport {

    @Test
    void replacePairsOldAndNewEntriesByName() throws Exception {
        // paired first owns oldOnly and both, and includer includes both. paired is then replaced
        // by a version with both and newOnly, and two more configurations try to take the freed
        // oldOnly and the newly owned newOnly.
        String out = host(
                "activate", file("paired", "ParameterSettingsGroup = { parameterSettings = { "
                        + "oldOnly = {}, both = { parameters = { k = before } } } }"),
                "activate", file("includer", "EventFlowDeployment = { containers = { pairedUser = { "
                        + "moduleName = com.example.Hello, moduleParameterSettings = { includes = [ both ] } } } }"),
                "activate", file("paired", "ParameterSettingsGroup = { parameterSettings = { "
                        + "both = { parameters = { k = after } }, newOnly = {} } }"),
                "activate", file("takes-old-only", "ParameterSettingsGroup = { parameterSettings = { oldOnly = {} } }"),
                "activate", file("takes-new-only", "ParameterSettingsGroup = { parameterSettings = { newOnly = {} } }"),
                "generate");

        // The replacement is allowed while includer still includes both, which the new version
        // keeps.
        assertTrue(out.contains("replaced paired"), out);
        assertTrue(out.contains("activated takes-old-only"), out);
        // newOnly now belongs to paired, so takes-new-only is refused.
        assertTrue(out.contains("activate refused: takes-new-only: newOnly: Parameter settings newOnly already exist"), out);
        // The include now resolves to the replaced version's value.
        assertTrue(read("deploy.sbdeploy").contains("<parameter name=\"k\" value=\"after\"/>"));
    }

    @Test
    void replacingEngineSettingsWithoutPluginFunctionsReleasesTheirAliases() throws Exception {
        // The second activation of plugin-engine replaces it with a version that has no plugin
        // functions, so releasedAlias is free for a custom function.
        String out = host(
                "activate", file("plugin-engine", "StreamBaseEngine = { streamBase = { pluginFunctions = { java = { "
                        + "p = { className = a.P, alias = releasedAlias } } } } }"),
                "activate", file("plugin-engine", "StreamBaseEngine = { streamBase = {} }"),
                "activate", file("alias-taker", "CustomFunctionGroup = { customFunctions = { releasedAlias = { className = a.F } } }"));

        // status 0 shows that the third activation was accepted.
        assertEquals(0, status, out);
    }

    @Test
    void deactivationEmptiesTheRegistriesOfItsEntries() throws Exception {
        // arriving reuses both names, which succeeds only if deactivating leaving released them.
        String out = host(
                "activate", file("leaving", """
                        CustomFunctionGroup = { customFunctions = { leavingFn = { className = a.F } } }
                        EventFlowDeployment = { containers = { leavingContainer = { moduleName = com.example.Hello } } }"""),
                "deactivate", "leaving",
                "activate", file("arriving", """
                        CustomFunctionGroup = { customFunctions = { leavingFn = { className = a.F } } }
                        EventFlowDeployment = { containers = { leavingContainer = { moduleName = com.example.Hello } } }"""));

        assertEquals(0, status, out);
        assertTrue(out.contains("deactivated leaving"), out);
    }

    @Test
    void configurationsForAnotherEngineAreLeftOut() throws Exception {
        // Both roots and the listener name only the engine OTHER, so E1 must ignore them.
        String out = host(
                "activate", file("elsewhere", """
                        StreamBaseEngine = { associatedWithEngines = [ OTHER ], streamBase = { artifactWaitTimeoutMilliseconds = 777 } }
                        EventFlowDeployment = { associatedWithEngines = [ OTHER ], containers = { away = { moduleName = none.Such } } }"""),
                "activate", file("elsewhere-listener", "com.tibco.ep.streambase.configuration.sbclientapilistener",
                        "ClientAPIListener = { associatedWithEngines = [ OTHER ], apiListenerAddress = { portNumber = 9 } }"),
                "activate", "example/deploy.conf",
                "generate");

        assertEquals(0, status, out);
        // The 777 ms wait time was not published.
        assertEquals(20000, StreamBaseEngineConfigurationNotifier.getArtifactServiceWaitTime());
        // With no listener for E1, the reported port is 0.
        assertTrue(out.contains("listen port 0"), out);
        // No runtime section appears in the bundle.
        assertFalse(read("bundle.sbconf").contains("<runtime>"));
        // The container away is not deployed.
        assertFalse(read("deploy.sbdeploy").contains("away"));
    }
}
