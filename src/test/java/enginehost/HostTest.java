/*
 * End-to-end checks of the host command line: activating the example configurations and generating
 * both files, registering the notifier for its schema roots, and loading each kind of field into
 * the generated bundle and deployment.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HostTest extends HostTestSupport {

    @Test
    void activatesTheExampleAndGeneratesBothFiles() throws Exception {
        // The example paths are relative to the working directory of the test run, not to the
        // temporary folder.
        String out = host("activate", "example/engine.conf", "activate", "example/deploy.conf", "generate");

        assertEquals(0, status, out);
        // The output echoes the engine system properties and the artifact wait time the notifier
        // published.
        assertTrue(out.contains("engine system properties {example.mode=try}"), out);
        assertTrue(out.contains("artifact wait time 5000"), out);
        assertTrue(read("bundle.sbconf").contains("<param name=\"now-implementation\" value=\"system\"/>"));
        // The expected strings list attributes in alphabetical order, matching the written XML.
        assertTrue(read("deploy.sbdeploy").contains("<application container=\"default\" dequeue=\"ENABLED\" "
                + "enqueue=\"ENABLED\" module=\"com.example.Hello\" suspend=\"false\"/>"));
    }

    @Test
    void startRegistersTheNotifierAndTheFourSchemaRoots() throws Exception {
        // All four roots sit in one configuration; a second configuration uses Container, a root
        // the host does not know.
        String out = host("activate", file("roots", """
                StreamBaseEngine = {}
                EventFlowDeployment = {}
                CustomFunctionGroup = {}
                ParameterSettingsGroup = { parameterSettings = { s1 = { includes = [ nowhere ] } } }"""),
                "activate", file("unknown-root", "Container = { moduleName = x }"));

        assertTrue(out.contains("notifiers for [" + TYPE + "]"), out);
        // The notifier audits the four roots: the missing include is its refusal.
        assertTrue(out.contains("activate refused: roots: s1: Included parameter settings nowhere not found"), out);
        assertTrue(out.contains("configuration.Container: unknown root object"), out);
    }

    @Test
    void loadsDefaultsEnumsMapsArraysNestedAndDeprecatedFields() throws Exception {
        // The no-destination activation fails, but generate still runs with the configurations
        // that were activated.
        String out = host("activate", file("loaded", """
                StreamBaseEngine = { streamBase = {
                  nowImplementation = THREAD
                  operatorParameters = { "a.b" = 1, flag = true }
                  errorHandler = { evalError = CONTINUE }
                  pluginFunctions = { java = { pf = { className = com.example.F, alias = pfAlias } } }
                } }
                EventFlowDeployment = {
                  modules = [ { containerName = m1, moduleName = com.example.Hello } ]
                  containers = { c1 = { moduleName = com.example.Hello, moduleParameters = { p = v } } }
                }"""),
                "activate", file("no-destination", "EventFlowDeployment = { containerConnections = [ { source = a } ] }"),
                "generate");

        // The mandatory-field error gives the field's path with its array index.
        assertTrue(out.contains("containerConnections[0].destination is mandatory"), out);
        String sbconf = read("bundle.sbconf");
        // schemaMaxSize was not set, so its default of 1000000 is written.
        assertTrue(sbconf.contains("<param name=\"schema-max-size\" value=\"1000000\"/>"), sbconf);
        // The enum value THREAD is written in lower case.
        assertTrue(sbconf.contains("<param name=\"now-implementation\" value=\"thread\"/>"), sbconf);
        // The quoted key a.b stays one name rather than a nested path, and the boolean true is
        // written as text.
        assertTrue(sbconf.contains("<operator-parameter name=\"a.b\" value=\"1\"/>"), sbconf);
        assertTrue(sbconf.contains("<operator-parameter name=\"flag\" value=\"true\"/>"), sbconf);
        assertTrue(sbconf.contains("<error action=\"continue\" type=\"eval-error\"/>"), sbconf);
        assertTrue(sbconf.contains("alias=\"pfAlias\""), sbconf);
        String deploy = read("deploy.sbdeploy");
        // The deprecated module entry m1 is deployed under the container name m1.
        assertTrue(deploy.contains("container=\"m1\""), deploy);
        assertTrue(deploy.contains("<parameter name=\"p\" value=\"v\"/>"), deploy);
    }
}
