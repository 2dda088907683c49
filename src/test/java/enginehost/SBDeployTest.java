/*
 * Tests that the host's generate command writes deploy.sbdeploy from the EventFlow deployment it
 * was given, and that it refuses when a container's module cannot be resolved. Each test drives
 * host with command-line words: options first, then pairs of "activate" and a configuration file,
 * then "generate". It checks the returned text, and for successful runs the written deployment
 * file. Activations made in one host call still apply to later calls in the same test. The last
 * test changes the java.class.path system property and restores it afterwards.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class SBDeployTest extends HostTestSupport {

    @Test
    void writesApplicationsParametersExtensionsTracesAndConnections() throws Exception {
        // The first file defines the parameter group "shared", which main's
        // moduleParameterSettings includes. The --archive option makes main's module attribute
        // "/cache/main.jar" instead of its class name. --suspend true appears on both containers,
        // including "legacy", which comes from the modules list.
        String out = host("--archive", "main=/cache/main.jar", "--suspend", "true",
                "activate", file("deploy-params", "ParameterSettingsGroup = { parameterSettings = { "
                        + "shared = { parameters = { x = included, y = included } } } }"),
                "activate", file("deploy-full", """
                        EventFlowDeployment = {
                          containers = {
                            main = {
                              moduleName = com.example.Hello, dequeue = DISABLED
                              trace = [ { fileBase = trace-main, compress = true } ]
                              containerParameterSettings = { parameters = { cp = "ENC(eA==)" } }
                              moduleParameterSettings = { includes = [ shared ], parameters = { y = own, z = "" } }
                              moduleParameters = { z = standalone, w = standalone }
                              extensionPoints = { point = { extensions = { ext = { moduleName = com.example.Hello } } } }
                            }
                          }
                          modules = [ { containerName = legacy, moduleName = com.example.Hello } ]
                          containerConnections = [ { source = "main.out", destination = "legacy.in", filter = "x > 1" } ]
                        }"""),
                "generate");

        // out is passed as the message so that a failure shows the host's own output.
        assertEquals(0, status, out);
        String deploy = read("deploy.sbdeploy");
        // Removing all whitespace makes the check independent of indentation and line breaks. It
        // also runs element and attribute names together, hence expected text such as
        // "<applicationcontainer=".
        String flat = deploy.replaceAll("\\s+", "");
        // Worked merge for main's module-parameters, listed by name. x comes from the included
        // group, while y's own value "own" replaces the included one. For z, the empty value from
        // moduleParameterSettings wins over moduleParameters' "standalone", and w comes only from
        // moduleParameters. The other lines show defaults the host fills in: enqueue ENABLED,
        // traceBuffered true, traceOverwrite false and ASYNCHRONOUS. They also show the "ENC(...)"
        // value marked enciphered, and the filter's ">" escaped as "&gt;".
        for (String expected : new String[] {
                "<applicationcontainer=\"legacy\"dequeue=\"ENABLED\"enqueue=\"ENABLED\"module=\"com.example.Hello\"suspend=\"true\"/>",
                "<applicationcontainer=\"main\"dequeue=\"DISABLED\"enqueue=\"ENABLED\"module=\"/cache/main.jar\"suspend=\"true\">",
                "<tracetraceBuffered=\"true\"traceCompress=\"true\"traceFileBase=\"trace-main\"traceOverwrite=\"false\"/>",
                "<container-parameters><parameterenciphered=\"true\"name=\"cp\"value=\"ENC(eA==)\"/></container-parameters>",
                "<module-parameters><parametername=\"w\"value=\"standalone\"/><parametername=\"x\"value=\"included\"/>"
                        + "<parametername=\"y\"value=\"own\"/><parametername=\"z\"value=\"\"/></module-parameters>",
                "<extension-point-contents><extension-pointtarget-id=\"point\"><extensionmodule=\"com.example.Hello\"name=\"ext\"/>",
                "<container-connections><container-connectiondest=\"legacy.in\"source=\"main.out\"synchronicity=\"ASYNCHRONOUS\"where=\"x&gt;1\"/>" }) {
            assertTrue(flat.contains(expected), expected + " in " + deploy);
        }
    }

    @Test
    void aContainerModuleMustBeOnTheClassPath() throws Exception {
        // The refusal lists the resources tried: the dotted name becomes a slash path, and both
        // the .sbapp and .ssql suffixes are tried.
        String out = host("activate", file("deploy-missing", "EventFlowDeployment = { containers = { lost = { moduleName = no.Such } } }"),
                          "generate");

        assertTrue(out.contains("generate refused: lost: com.kabira.platform.switchconfig.ConfigurationException: "
                + "Engine E1: module no.Such not found on the class path, tried \"no/Such.sbapp\", \"no/Such.ssql\""), out);
    }

    @Test
    void aDeployModuleGivenAtStartJoinsOrMustMatchItsContainer() throws Exception {
        // Only this first call activates; the three generate calls below depend on that activation
        // being kept.
        host("activate", file("deploy-target", "EventFlowDeployment = { containers = { target = { moduleName = com.example.Hello } } }"));

        // The resource path "com/example/Hello.sbapp" counts as the same module as
        // com.example.Hello, so the run succeeds.
        String matching = host("--deploy-module", "com/example/Hello.sbapp", "--deploy-container", "target", "generate");
        String mismatch = host("--deploy-module", "Other", "--deploy-container", "target", "generate");
        // A container name that the deployment does not define is added rather than checked. Its
        // application element carries no suspend attribute, because no --suspend was given.
        String added = host("--deploy-module", "Other", "--deploy-container", "added", "generate");

        assertTrue(matching.contains("generated"), matching);
        assertTrue(mismatch.contains("generate refused: Container target: deploy module Other differs from module "
                + "com.example.Hello of the container of an EventFlow deployment"), mismatch);
        assertTrue(added.contains("generated"), added);
        // read sees the file from the last generate, the "added" run.
        assertTrue(read("deploy.sbdeploy").contains("<application container=\"added\" module=\"Other\"/>"));
    }

    @Test
    void withNothingConfiguredTheSingleModuleOnTheClassPathIsDeployed() throws Exception {
        // "cp" becomes the whole class path, with module files placed under the package folder
        // "pkg".
        Path classPath = Files.createDirectories(dir.resolve("cp/pkg"));
        String saved = System.getProperty("java.class.path");
        System.setProperty("java.class.path", dir.resolve("cp").toString());
        try {
            // With the folder still empty, no module can be found.
            String none = host("generate");
            Files.writeString(classPath.resolve("One.sbapp"), "");
            String one = host("--suspend", "false", "generate");
            // The file is read at this point so that it holds the single-module run's output
            // before Two.ssql is added.
            String deploy = read("deploy.sbdeploy");
            Files.writeString(classPath.resolve("Two.ssql"), "");
            String two = host("generate");

            assertTrue(none.contains("generate refused: Engine E1: no module found on the class path"), none);
            assertTrue(one.contains("generated"), one);
            assertTrue(deploy.contains("<application container=\"default\" module=\"pkg.One.sbapp\" suspend=\"false\"/>"), deploy);
            // Once a second module exists, the host refuses and names both modules in dotted form.
            assertTrue(two.contains("generate refused: Engine E1: 2 modules found on the class path "
                    + "(\"pkg.One.sbapp\", \"pkg.Two.ssql\")"), two);
            assertFalse(Files.exists(dir.resolve("engine/bundle.sbconf")));
        } finally {
            System.setProperty("java.class.path", saved);
        }
    }
}
