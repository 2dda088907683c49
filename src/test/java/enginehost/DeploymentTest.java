/*
 * Checks the audit of EventFlowDeployment. Container names must be unique across configurations.
 * Errors in nested parts are reported under their names and dotted paths. The deprecated modules
 * list is checked against itself and against the containers map.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class DeploymentTest extends HostTestSupport {

    @Test
    void containersAreUniquePerEngineAcrossConfigurations() throws Exception {
        // deploy-two repeats the container shared, so it is refused with deploy-one named as the
        // owner.
        String out = host(
                "activate", file("deploy-one", "EventFlowDeployment = { containers = { shared = { moduleName = com.example.Hello } } }"),
                "activate", file("deploy-two", "EventFlowDeployment = { containers = { shared = { moduleName = com.example.Hello } } }"));

        assertTrue(out.contains("activate refused: deploy-two: shared: Container shared already exists, "
                + "owned by configuration (deploy-one, " + TYPE), out);
    }

    @Test
    void errorsOfParameterSettingsExtensionsAndTracesAreReportedUnderTheirNames() throws Exception {
        // Each nested part holds one fault: an include with no matching settings, values the
        // decrypt check rejects, and a trace file base whose folder does not exist.
        String out = host("activate", file("deploy-errors", """
                EventFlowDeployment = { containers = { broken = {
                  moduleName = com.example.Hello
                  containerParameterSettings = { includes = [ noSuchSet ] }
                  moduleParameterSettings = { parameters = { m = "ENC(?)" } }
                  extensionPoints = { point = { extensions = { ext = {
                    moduleName = com.example.Hello, moduleParameterSettings = { parameters = { e = "ENC(?)" } }
                  } } } }
                  trace = [ { fileBase = "no/such/folder/trace" } ]
                } } }"""));

        assertEquals(1, status);
        assertTrue(out.contains("broken: Container parameter settings: Included parameter settings noSuchSet not found"), out);
        assertTrue(out.contains("Module parameter settings: Parameter m cannot be decrypted"), out);
        // Errors inside an extension carry the container, point and extension names joined by
        // dots.
        assertTrue(out.contains("broken.point: broken.point.ext: Parameter e cannot be decrypted"), out);
        // Trace entries are numbered from 1, so the first entry of the trace list is Trace 1; the
        // message names the folder part of fileBase.
        assertTrue(out.contains("Trace 1: Trace file base no/such/folder/trace: folder no/such/folder does not exist"), out);
    }

    @Test
    void deprecatedModulesNeedDistinctContainerNames() throws Exception {
        // twin is given twice in modules and taken is already a container, which gives one message
        // for each.
        String out = host("activate", file("deploy-modules", """
                EventFlowDeployment = {
                  containers = { taken = { moduleName = com.example.Hello } }
                  modules = [
                    { containerName = twin, moduleName = com.example.Hello }
                    { containerName = twin, moduleName = com.example.Hello }
                    { containerName = taken, moduleName = com.example.Hello }
                  ]
                }"""));

        assertTrue(out.contains("Module container twin is given more than once"), out);
        assertTrue(out.contains("Module container taken already exists as a container"), out);
    }
}
