/*
 * Checks the generated bundle.sbconf: every section written from the engine settings, the client
 * API listener, JDBC data sources, a JMS adapter and an adapter group; the attributes written for
 * custom and plugin functions; and that the latest engine settings win over older ones.
 */
package enginehost;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SBConfTest extends HostTestSupport {
    /**
     * Package prefix of the non-engine configuration types.
     */
    static final String PREFIX = "com.tibco.ep.streambase.configuration.";

    @Test
    void writesEverySectionOfTheBundle() throws Exception {
        // Five configurations of four types are active together before a single generate.
        String out = host(
                "activate", file("sbconf-engine", """
                        StreamBaseEngine = {
                          systemProperties = { prop = value }
                          streamBase = {
                            ignoreUnboundCaptures = true
                            engineMonitor = { statsFrequencyMilliseconds = 50 }
                            timeService = { type = CONTROLLABLE, targetTime = "2020-01-01" }
                            operatorParameters = { hidden = "ENC(c2VjcmV0)", open = plain }
                            constantsOverwrite = { c = one }
                            parallelRegionQueues = { defaultMaxBufferSize = 64 }
                          }
                        }"""),
                "activate", file("sbconf-listener", PREFIX + "sbclientapilistener", """
                        ClientAPIListener = {
                          apiListenerAddress = { portNumber = 10123 }
                          maxPersistentConnections = 3
                          idleEnqueueClientTimeoutMilliseconds = 4
                          idleDequeueClientTimeoutMilliseconds = 5
                          pagePool = { pageSize = 8192 }
                        }"""),
                "activate", file("sbconf-sources", PREFIX + "jdbcdatasource", """
                        JDBCDataSourceGroup = { jdbcDataSources = {
                          db = { driverClassName = org.Driver, serverURL = "jdbc:x", password = "ENC(cHc=)" }
                        } }"""),
                "activate", file("sbconf-jms", PREFIX + "adapter", "JMSAdapter = { settings = { url = \"tcp://q\" } }"),
                "activate", file("sbconf-adapters", PREFIX + "adapter",
                        "AdapterGroup = { adapters = { zeta = { settings = { b = 2, a = 1 } }, alpha = {} } }"),
                "generate");

        // The listener port and system properties also show in the host output.
        assertEquals(0, status, out);
        assertTrue(out.contains("engine system properties {prop=value}"), out);
        assertTrue(out.contains("listen port 10123"), out);
        String sbconf = read("bundle.sbconf");
        // Each string must appear verbatim. Encrypted operator parameters and the JDBC password
        // keep their value and gain enciphered="true", and the top-level JMSAdapter is named after
        // its configuration.
        for (String expected : new String[] {
                "<ignore-unbound-captures/>",
                "<param name=\"tcp-port\" value=\"10123\"/>",
                "<param name=\"max-persistent-connections\" value=\"3\"/>",
                "<param name=\"idle-enqueue-client-timeout-ms\" value=\"4\"/>",
                "<param name=\"idle-dequeue-client-timeout-ms\" value=\"5\"/>",
                "<param name=\"page-size\" value=\"8192\"/>",
                "<param name=\"period-ms\" value=\"50\"/>",
                "<data-source name=\"db\">",
                "<param name=\"server-url\" value=\"jdbc:x\"/>",
                "<param enciphered=\"true\" name=\"password\" value=\"ENC(cHc=)\"/>",
                "<operator-parameter enciphered=\"true\" name=\"hidden\" value=\"ENC(c2VjcmV0)\"/>",
                "<operator-parameter name=\"open\" value=\"plain\"/>",
                "<constant-overwrite name=\"c\" value=\"one\"/>",
                "<type>CONTROLLABLE</type>",
                "<target-time>2020-01-01</target-time>",
                "<adapter name=\"sbconf-jms\">",
                "<param name=\"url\" value=\"tcp://q\"/>",
                "<param name=\"default-max-buffer-size\" value=\"64\"/>" }) {
            // A failure shows the missing string together with the whole bundle.
            assertTrue(sbconf.contains(expected), expected + " in " + sbconf);
        }
        // Adapters come out sorted by name: alpha, declared second, is written before zeta, and
        // alpha has no settings, so it is an empty element.
        assertTrue(sbconf.indexOf("<adapter name=\"alpha\"/>") < sbconf.indexOf("<adapter name=\"zeta\">"), sbconf);
        // Settings are sorted too: a comes before b, although b was given first.
        assertTrue(sbconf.indexOf("name=\"a\" value=\"1\"") < sbconf.indexOf("name=\"b\" value=\"2\""), sbconf);
    }

    @Test
    void namesAliasesAndArgumentsOfCustomFunctions() throws Exception {
        // named sets methodName; summed is an aggregate with argument types; typed uses tuple and
        // list arguments with varargs; plug is a plugin function with an alias.
        host("activate", file("sbconf-functions", """
                CustomFunctionGroup = { customFunctions = {
                  named = { className = a.F, methodName = realName, autoArguments = true }
                  summed = { className = a.S, type = AGGREGATE, autoArguments = true, argumentTypes = [ { type = INT } ] }
                  typed = {
                    className = a.T, isVarargs = true
                    argumentTypes = [
                      { type = TUPLE, schema = { name = point, fields = { y = { type = DOUBLE }, x = { type = DOUBLE } } } }
                      { type = LIST, elementType = { type = STRING } }
                    ]
                    returnType = { type = BOOL }
                  }
                } }
                StreamBaseEngine = { streamBase = { pluginFunctions = { java = { plug = { className = a.P, alias = plugAlias } } } } }"""),
             "generate");

        String sbconf = read("bundle.sbconf");
        // With methodName set, the key becomes the alias and realName becomes the name;
        // autoArguments gives args="auto".
        assertTrue(sbconf.contains("alias=\"named\" args=\"auto\" class=\"a.F\" language=\"java\" name=\"realName\""), sbconf);
        // summed has no args attribute although autoArguments is true, because it lists an
        // argument type. An aggregate without methodName is named accumulate.
        assertTrue(sbconf.contains("alias=\"summed\" class=\"a.S\" language=\"java\" name=\"accumulate\" type=\"aggregate\">"), sbconf);
        assertTrue(sbconf.contains("<arg type=\"int\"/>"), sbconf);
        // For a plugin function, the key plug is the name and the alias comes from its alias
        // field.
        assertTrue(sbconf.contains("alias=\"plugAlias\" class=\"a.P\" language=\"java\" name=\"plug\""), sbconf);
        assertTrue(sbconf.contains("isVarargs=\"true\""), sbconf);
        // Whitespace is removed before matching so layout does not matter; the tuple fields,
        // declared y then x, are written x then y.
        assertTrue(sbconf.replaceAll("\\s+", "").contains("<argtype=\"tuple\"><schemaname=\"point\">"
                + "<fieldname=\"x\"type=\"double\"/><fieldname=\"y\"type=\"double\"/></schema></arg>"
                + "<argtype=\"list\"><element-typetype=\"string\"/></arg></args><returntype=\"bool\"/>"), sbconf);
    }

    @Test
    void theNewestEngineSettingsWin() throws Exception {
        // Both configurations stay active, and the one activated later supplies schema-max-size.
        host("activate", file("older-engine", "StreamBaseEngine = { streamBase = { schemaMaxSize = 1 } }"),
             "activate", file("newer-engine", "StreamBaseEngine = { streamBase = { schemaMaxSize = 2 } }"),
             "generate");

        assertTrue(read("bundle.sbconf").contains("<param name=\"schema-max-size\" value=\"2\"/>"));
    }
}
