/*
 * Builds a StreamBase configuration XML document from an SBConfObjects bundle and writes it as
 * bundle.sbconf in an engine instance folder. generate creates the root element and then calls a
 * fixed sequence of create methods, each appending at most one top-level section, so call order is
 * output order. Engine-wide sections read the StreamBaseSpecific picked by getNewestSBSpecific.
 * Listener, page pool, custom functions, data sources and adapters come straight from
 * SBConfObjects. Map-based sections are written in sorted key order, and a failed write deletes
 * the partial file before the IOException propagates.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.dtm.configuration.hocon.util.DOMUtils;
import com.tibco.ep.dtm.configuration.hocon.util.FileUtils;
import com.tibco.ep.dtm.configuration.hocon.util.ValidationException;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngine;
import com.tibco.ep.security.crypto.SDCrypto;
import com.tibco.ep.streambase.configuration.adapter.AdapterGroup;
import com.tibco.ep.streambase.configuration.adapter.AdapterGroupConfigXMLGenerator;
import com.tibco.ep.streambase.configuration.adapter.JMSAdapter;
import com.tibco.ep.streambase.configuration.adapter.JMSAdapterConfigXMLGenerator;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSource;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSourceConfigXMLGenerator;
import com.tibco.ep.streambase.configuration.sbclientapilistener.ClientAPIListener;
import com.tibco.ep.streambase.configuration.sbclientapilistener.PagePool;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Map.Entry;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * Holds only the input bundle and the target folder. Each generate call rebuilds the DOM from
 * scratch and reopens the output file with FileOutputStream, which truncates any earlier
 * bundle.sbconf.
 */
@SuppressWarnings("nls")
class SBConfGenerator {

	/**
	 * Resolved against engineInstanceFolder in generate, so the output always lands directly
	 * inside that folder under this fixed name.
	 */
	private static final String SBCONF_FILE_NAME = "bundle.sbconf";
	/**
	 * Passed to XMLUtil.addNamespaces together with the root element; what it maps to is decided
	 * there.
	 */
	private static final String SBCONF_SCHEMA_FOLDER = "sbconf";

	private final SBConfObjects sbConfObjects;
	private final Path engineInstanceFolder;

	/**
	 * Both arguments are checked before they are stored, so generate and every create method can
	 * dereference sbConfObjects and engineInstanceFolder without null checks. A
	 * ValidationException from these helpers aborts construction.
	 */
	SBConfGenerator(SBConfObjects sbConfObjects, Path engineInstanceFolder) throws ValidationException {

		BasicUtils.assertNotNull("sbConfObjects", sbConfObjects);
		BasicUtils.assertNotNull("engineInstanceFolder", engineInstanceFolder);
		FileUtils.validateFolderPath(engineInstanceFolder);

		this.sbConfObjects = sbConfObjects;
		this.engineInstanceFolder = engineInstanceFolder;
	}

	/**
	 * The whole document is built in memory first and only then serialized. Nothing touches the
	 * disk until every section has been created, so an exception while building leaves any
	 * existing file untouched.
	 */
	Path generate() throws IOException {

		Document d = DOMUtils.newDocument();

		Element rootElement = d.createElement("streambase-configuration");
		XMLUtil.addNamespaces(d, rootElement, SBCONF_SCHEMA_FOLDER);
		XMLUtil.addDocumentation(d, rootElement, this.sbConfObjects);
		d.appendChild(rootElement);

		// This sequence fixes the order of sections in the written file; moving a call moves its
		// element. Sections whose source data is absent append nothing, so they are simply
		// skipped.
		this.createGlobal(d, rootElement);
		this.createServer(d, rootElement);
		this.createServerRuntime(d, rootElement);
		this.createPagePool(d, rootElement);
		this.createCustomFunctions(d, rootElement);
		this.createSBMonitor(d, rootElement);
		this.createDataSources(d, rootElement);
		this.createErrorHandler(d, rootElement);
		this.createOperatorParameters(d, rootElement);
		this.createConstantsOverwrite(d, rootElement);
		this.createTimeService(d, rootElement);
		this.createAdapterConfigurations(d, rootElement);
		this.createParallelRegionQueues(d, rootElement);

		Path outputFile = this.engineInstanceFolder.resolve(SBCONF_FILE_NAME);
		// The try-with-resources closes the stream before the catch block runs. The catch
		// therefore covers failures from opening, writing or closing the file.
		try (FileOutputStream fos = new FileOutputStream(outputFile.toFile())) {
			DOMUtils.writeDOM(d.getDocumentElement(), fos);
			return outputFile;
		}
		catch (IOException e) {
			// Removes the partly written file so no truncated bundle.sbconf is left behind, then
			// rethrows the original exception to the caller.
			FileUtils.removeAll(outputFile);
			throw e;
		}
	}

	/**
	 * Unlike createServer, this always appends a global element, even when it has no children.
	 */
	private void createGlobal(Document d, Element parentElt) throws IOException {

		Element elt = d.createElement("global");

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		if (sbs != null) {
			// The flag is written as an empty marker element whose presence means true; false
			// writes nothing at all.
			if(sbs.ignoreUnboundCaptures) {
				elt.appendChild(d.createElement("ignore-unbound-captures"));
			}
		}

		parentElt.appendChild(elt);
	}

	/**
	 * Merges two sources into one server element: timer and state-change settings from the newest
	 * StreamBaseSpecific, and listener settings from the ClientAPIListener. Either source may be
	 * absent.
	 */
	private void createServer(Document d, Element parentElt) {

		Element elt = d.createElement("server");

		StreamBaseSpecific sbs = this.getNewestSBSpecific();

		if (sbs != null) {
			elt.appendChild(DOMUtils.createParam(d,
					"force-high-resolution-timer", Boolean.toString(sbs.forceHighResolutionTimer)));
			elt.appendChild(DOMUtils.createParam(d,
					"operator-state-change-timeout-ms", Integer.toString(sbs.operatorStateChangeTimeoutMilliseconds)));
		}

		if (this.sbConfObjects.getClientAPIListener() != null) {
			ClientAPIListener listener = this.sbConfObjects.getClientAPIListener();

			// Port, realm name and secure profile are written only when set. The numeric listener
			// settings below are always written, since they are primitives with no unset state.
			if (listener.apiListenerAddress != null) {
			elt.appendChild(DOMUtils.createParam(d,
					"tcp-port", Integer.toString(listener.apiListenerAddress.portNumber)));
			}
			if (listener.authenticationRealmName != null) {
				elt.appendChild(DOMUtils.createParam(d,
						"authentication-realm-name", listener.authenticationRealmName));
			}
			if (listener.secureCommunicationProfileName != null) {
				elt.appendChild(DOMUtils.createParam(d,
						"secure-communication-profile-name", listener.secureCommunicationProfileName));
			}
			elt.appendChild(DOMUtils.createParam(d,
					"connection-backlog", Integer.toString(listener.connectionBacklog)));
			elt.appendChild(DOMUtils.createParam(d,
					"client-heartbeat-interval", Integer.toString(listener.clientHeartbeatIntervalMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"max-persistent-connections", Integer.toString(listener.maxPersistentConnections)));
			elt.appendChild(DOMUtils.createParam(d,
					"idle-enqueue-client-timeout-ms", Integer.toString(listener.idleEnqueueClientTimeoutMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"idle-dequeue-client-timeout-ms", Integer.toString(listener.idleDequeueClientTimeoutMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"idle-client-check-interval-ms", Integer.toString(listener.idleClientCheckIntervalMilliseconds)));
		}

		// Drops the server element when neither source added a param, for example with no
		// StreamBase config and no listener.
		if (DOMUtils.hasContent(elt)) {
			parentElt.appendChild(elt);
		}
	}

	/**
	 * nowImplementation is dereferenced unconditionally here, so it must be non-null whenever a
	 * StreamBaseSpecific exists, or getValue throws NullPointerException.
	 */
	private void createServerRuntime(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		if (sbs != null) {
			Element elt = d.createElement("runtime");
			elt.appendChild(DOMUtils.createParam(d,
					"schema-max-size", Long.toString(sbs.schemaMaxSize)));
			elt.appendChild(DOMUtils.createParam(d,
					"now-implementation", sbs.nowImplementation.getValue()));
			parentElt.appendChild(elt);
		}
	}

	private void createPagePool(Document d, Element parentElt) {
		// The page pool belongs to the listener, so the section needs both the listener and its
		// pagePool to be present.
		if (this.sbConfObjects.getClientAPIListener() != null && this.sbConfObjects.getClientAPIListener().pagePool != null) {
			Element elt = d.createElement("page-pool");
			PagePool pagePool = this.sbConfObjects.getClientAPIListener().pagePool;
			elt.appendChild(DOMUtils.createParam(d,
					"page-size", Long.toString(pagePool.pageSize)));
			elt.appendChild(DOMUtils.createParam(d,
					"max-pooled-buffers", Long.toString(pagePool.maxPooledBuffers)));
			elt.appendChild(DOMUtils.createParam(d,
					"slow-dequeue-client-wait", Integer.toString(pagePool.slowDequeueClientWaitMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"max-client-pages", Long.toString(pagePool.maxClientPages)));
			parentElt.appendChild(elt);
		}
	}

	private void createCustomFunctions(Document d, Element parentElt) {

		if (this.sbConfObjects.getCustomFunctions().size() > 0) {
			Element elt = d.createElement("custom-functions");
			// Copying into a TreeMap writes the functions in ascending key order, independent of
			// the map supplied.
			for (Entry<String, CustomFunction> funcEnt : new TreeMap<>(
					this.sbConfObjects.getCustomFunctions()).entrySet()) {
				this.createCustomFunction(d, elt, funcEnt.getKey(), funcEnt.getValue());
			}
			if (DOMUtils.hasContent(elt)) {
				parentElt.appendChild(elt);
			}
		}
	}

	// Custom Function and Plugin Configuration are represented by the same class.
	@SuppressWarnings("deprecation")
	private void createCustomFunction(Document d, Element parentElt, String funcName, CustomFunction customFunction) {

		// Custom functions and plugin functions share this element; the two differ only in where
		// the alias comes from.
		Element elt = d.createElement("custom-function");

		// The name attribute follows a precedence: an explicit methodName wins, then aggregates
		// default to accumulate, and otherwise the map key is used. Example: key myAgg of type
		// AGGREGATE with no methodName gives name accumulate and alias myAgg.
		if (customFunction.methodName != null) {
			elt.setAttribute("name", customFunction.methodName);
		}
		else if(customFunction.type == CustomFunction.FunctionType.AGGREGATE) {
			elt.setAttribute("name", "accumulate");
		}
		else {
			elt.setAttribute("name", funcName);
		}

		// A PluginFunction supplies its own alias; any other function is aliased by its map key,
		// so it is referenced by that key.
		if(customFunction instanceof PluginFunction) {
			elt.setAttribute("alias", ((PluginFunction)customFunction).alias);
		}
		else {
			elt.setAttribute("alias", funcName);
		}

		elt.setAttribute("type", customFunction.type.getValue());
		elt.setAttribute("language", "java");
		elt.setAttribute("class", customFunction.className);

		// Explicit argument types override the auto flag. With argumentTypes set, args is never
		// auto even when autoArguments is true; with argumentTypes null, autoArguments alone
		// decides.
		boolean autoArgs = customFunction.argumentTypes != null ? false : customFunction.autoArguments;
		if(autoArgs) {
			elt.setAttribute("args", "auto");
		}
		else {
			// In explicit mode, isVarargs is written only when true, and args and return appear
			// only when their sources are non-null. Auto mode writes none of these.
			if(customFunction.isVarargs) {
				elt.setAttribute("isVarargs", Boolean.toString(customFunction.isVarargs));
			}
			if(customFunction.argumentTypes != null) {
				Element argsElt = d.createElement("args");
				for (ArgumentType argumentType :  customFunction.argumentTypes) {
					argsElt.appendChild(this.createArg(d, "arg", argumentType));
				}
				elt.appendChild(argsElt);
			}
			if(customFunction.returnType != null) {
				elt.appendChild(this.createArg(d,"return",customFunction.returnType));
			}
		}

		parentElt.appendChild(elt);
	}

	/**
	 * Builds an arg or return element carrying the type attribute. A TUPLE embeds its schema, and
	 * a LIST adds an element-type child describing its element type, with a schema when that
	 * element is a TUPLE.
	 */
	private Element createArg(Document d, String eltName, ArgumentType argumentType) {

		Element argElt = d.createElement(eltName);
		ArgumentType.StreamBaseType argType = argumentType.type;
		argElt.setAttribute("type", argType.getValue());
		if(argType == ArgumentType.StreamBaseType.TUPLE) {
			argElt.appendChild(this.createSchema(d, argumentType.schema));
		}
		if(argType == ArgumentType.StreamBaseType.LIST) {
			Element eltTypeElt = d.createElement("element-type");
			// For a LIST, elementType must be non-null here, or this line throws
			// NullPointerException.
			ArgumentType.StreamBaseType eltTypeType = argumentType.elementType.type;
			eltTypeElt.setAttribute("type", eltTypeType.getValue());
			if(eltTypeType == ArgumentType.StreamBaseType.TUPLE) {
				eltTypeElt.appendChild(this.createSchema(d, argumentType.elementType.schema));
			}
			argElt.appendChild(eltTypeElt);
		}
		return argElt;
	}

	/**
	 * Recurses through nested tuples: a TUPLE field calls createSchema again for its own schema.
	 * XML nesting depth therefore equals tuple nesting depth.
	 */
	private Element createSchema(Document d, TupleSchema tupleSchema) {

		Element schemaElt = d.createElement("schema");
		schemaElt.setAttribute("name", tupleSchema.name);

		// fields is typed with Object values. The cast requires every value to be an ArgumentType,
		// or a ClassCastException is thrown. The TreeMap sorts the fields by name.
		TreeMap<String, ArgumentType> orderedMap = new TreeMap<>();
		for (Entry<String, Object> fieldEnt : tupleSchema.fields.entrySet()) {
			orderedMap.put(fieldEnt.getKey(), (ArgumentType) fieldEnt.getValue());
		}

		for (Entry<String, ArgumentType> fieldEnt : orderedMap.entrySet()) {
			String fieldName = fieldEnt.getKey();
			ArgumentType fieldType = fieldEnt.getValue();

			Element fieldElt = d.createElement("field");
			fieldElt.setAttribute("name", fieldName);
			ArgumentType.StreamBaseType fieldTypeType = fieldType.type;
			fieldElt.setAttribute("type", fieldTypeType.getValue());
			if(fieldTypeType == ArgumentType.StreamBaseType.TUPLE) {
				fieldElt.appendChild(this.createSchema(d, fieldType.schema));
			}
			schemaElt.appendChild(fieldElt);
		}
		return schemaElt;
	}

	private void createSBMonitor(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		// The section is written only when an engineMonitor is configured; enabled and period are
		// then always written.
		if(sbs != null && sbs.engineMonitor != null) {
			Element elt = d.createElement("sbmonitor");
			elt.appendChild(DOMUtils.createParam(d,
					"enabled", Boolean.toString(sbs.engineMonitor.enabled)));
			elt.appendChild(DOMUtils.createParam(d,
					"period-ms", Integer.toString(sbs.engineMonitor.statsFrequencyMilliseconds)));
			parentElt.appendChild(elt);
		}
	}

	private void createParallelRegionQueues(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		// The distribution policy is optional. The wait strategy and storage method are
		// dereferenced unconditionally, so they must be non-null whenever parallelRegionQueues is
		// set.
		if(sbs != null && sbs.parallelRegionQueues != null) {
			Element elt = d.createElement("parallel-region-queues");
			if(sbs.parallelRegionQueues.defaultDataDistributionPolicy != null) {
				elt.appendChild(DOMUtils.createParam(d,
						"default-data-distribution-policy", sbs.parallelRegionQueues.defaultDataDistributionPolicy));
			}
			elt.appendChild(DOMUtils.createParam(d,
					"default-initial-buffer-size", Integer.toString(sbs.parallelRegionQueues.defaultInitialBufferSize)));
			elt.appendChild(DOMUtils.createParam(d,
					"default-max-buffer-size", Integer.toString(sbs.parallelRegionQueues.defaultMaxBufferSize)));
			elt.appendChild(DOMUtils.createParam(d,
					"default-max-outstanding-tuples", Integer.toString(sbs.parallelRegionQueues.defaultMaxOutstandingTuples)));
			elt.appendChild(DOMUtils.createParam(d,
					"default-max-processing-batch-size", Integer.toString(sbs.parallelRegionQueues.defaultMaxProcessingBatchSize)));
			elt.appendChild(DOMUtils.createParam(d,
					"default-wait-strategy", sbs.parallelRegionQueues.defaultWaitStrategy.toString()));
			elt.appendChild(DOMUtils.createParam(d,
					"default-storage-method", sbs.parallelRegionQueues.defaultStorageMethod.toString()));
			elt.appendChild(DOMUtils.createParam(d,
					"drain-before-shutdown", Boolean.toString(sbs.parallelRegionQueues.drainBeforeShutdown)));
			elt.appendChild(DOMUtils.createParam(d,
					"expansion-delay-ms", Integer.toString(sbs.parallelRegionQueues.expansionDelayMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"expansion-delay-report-threshold-ms", Integer.toString(sbs.parallelRegionQueues.expansionDelayReportThresholdMilliseconds)));
			elt.appendChild(DOMUtils.createParam(d,
					"per-queue-heap-memory-threshold-percent", Integer.toString(sbs.parallelRegionQueues.perQueueHeapMemoryThresholdPercent)));
			parentElt.appendChild(elt);
		}
	}

	private void createDataSources(Document d, Element parentElt) {

		// The early return omits the data-sources element entirely when no data sources exist.
		if (this.sbConfObjects.getJDBCDataSources().size() == 0) {
			return;
		}

		Element elt = d.createElement("data-sources");

		for (Entry<String, JDBCDataSource> dataSourceEnt : this.sbConfObjects.getJDBCDataSources().entrySet()) {
			String dataSourceName = dataSourceEnt.getKey();
			JDBCDataSource dataSource = dataSourceEnt.getValue();

			// Each generator appends its own output into the shared data-sources element. Order
			// follows the sorted map held by SBConfObjects.
			new JDBCDataSourceConfigXMLGenerator(dataSourceName, dataSource).generate(d, elt);
		}
		parentElt.appendChild(elt);
	}

	private void createErrorHandler(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		if (sbs != null && sbs.errorHandler != null) {
			Element elt = d.createElement("error-handler");
			if (sbs.errorHandler.evalError != null) {
				Element evalElt = d.createElement("error");
				evalElt.setAttribute("type", "eval-error");
				evalElt.setAttribute("action", sbs.errorHandler.evalError.getValue());
				elt.appendChild(evalElt);
			}
			if (sbs.errorHandler.evalPluginError != null) {
				Element evalPluginElt = d.createElement("error");
				evalPluginElt.setAttribute("type", "eval-plugin-error");
				evalPluginElt.setAttribute("action", sbs.errorHandler.evalPluginError.getValue());
				elt.appendChild(evalPluginElt);
			}
			if (sbs.errorHandler.orderingError != null) {
				Element orderingElt = d.createElement("error");
				orderingElt.setAttribute("type", "ordering-error");
				orderingElt.setAttribute("action", sbs.errorHandler.orderingError.getValue());
				elt.appendChild(orderingElt);
			}
			parentElt.appendChild(elt);
		}
	}

	private void createOperatorParameters(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		// Values are cast to String, so every parameter value must be a String. Names are written
		// in sorted order.
		if (sbs != null && sbs.operatorParameters != null && sbs.operatorParameters.size() > 0) {
			Element elt = d.createElement("operator-parameters");
			TreeMap<String, String> orderedMap = new TreeMap<>();
			for (Entry<String, Object> ent : sbs.operatorParameters.entrySet()) {
				orderedMap.put(ent.getKey(), (String) ent.getValue());
			}

			for (Entry<String, String> ent : orderedMap.entrySet()) {
				String paramName = ent.getKey();
				String paramValue = ent.getValue();
				// Values that SDCrypto reports as encrypted are written through
				// DOMUtils.createEncipheredElt; all others become a plain name and value attribute
				// pair.
				if (SDCrypto.isEncrypted(paramValue)) {
					elt.appendChild(DOMUtils.createEncipheredElt(d, "operator-parameter", paramName, paramValue));
				}
				else {
					Element opParamElt = d.createElement("operator-parameter");
					opParamElt.setAttribute("name", paramName);
					opParamElt.setAttribute("value", paramValue);
					elt.appendChild(opParamElt);
				}
			}
			parentElt.appendChild(elt);
		}
	}

	private void createConstantsOverwrite(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		// Same scheme as createOperatorParameters: String values, names in sorted order, and
		// encrypted values routed through createEncipheredElt.
		if (sbs != null && sbs.constantsOverwrite != null && sbs.constantsOverwrite.size() > 0) {
			Element elt = d.createElement("constants-overwrite");
			TreeMap<String, String> orderedMap = new TreeMap<>();
			for (Entry<String, Object> ent : sbs.constantsOverwrite.entrySet()) {
				orderedMap.put(ent.getKey(), (String) ent.getValue());
			}

			for (Entry<String, String> ent : orderedMap.entrySet()) {
				String paramName = ent.getKey();
				String paramValue = ent.getValue();
				if (SDCrypto.isEncrypted(paramValue)) {
					elt.appendChild(DOMUtils.createEncipheredElt(d, "constant-overwrite", paramName, paramValue));
				}
				else {
					Element constElt = d.createElement("constant-overwrite");
					constElt.setAttribute("name", paramName);
					constElt.setAttribute("value", paramValue);
					elt.appendChild(constElt);
				}
			}
			parentElt.appendChild(elt);
		}
	}

	private void createTimeService(Document d, Element parentElt) {

		StreamBaseSpecific sbs = this.getNewestSBSpecific();
		// Unlike most sections, these values are written as element text rather than attributes.
		// type is required, since getValue is called on it, and target-time is optional.
		if (sbs != null && sbs.timeService != null) {
			Element elt = d.createElement("time-service-configurations");
			Element typeElt = d.createElement("type");
			Text typeText = d.createTextNode(sbs.timeService.type.getValue());
			typeElt.appendChild(typeText);
			elt.appendChild(typeElt);
			if (sbs.timeService.targetTime != null) {
				Element timeElt = d.createElement("target-time");
				Text timeText = d.createTextNode(sbs.timeService.targetTime);
				timeElt.appendChild(timeText);
				elt.appendChild(timeElt);
			}
			parentElt.appendChild(elt);
		}
	}

	private void createAdapterConfigurations(Document d, Element parentElt) {

		// The section is written if either adapter map is non-empty. JMS adapters come first, then
		// the non-JMS groups.
		if (this.sbConfObjects.getJMSAdapters().size() == 0 && this.sbConfObjects.getNonJMSAdapters().size() == 0) {
			return;
		}

		Element elt = d.createElement("adapter-configurations");

		for (Entry<String, JMSAdapter> adapterEnt : this.sbConfObjects.getJMSAdapters().entrySet()) {
			String adapterName = adapterEnt.getKey();
			JMSAdapter adapter = adapterEnt.getValue();

			new JMSAdapterConfigXMLGenerator(adapterName, adapter).generate(d, elt);
		}

		// Only the group values are used; each group's map key is not passed to its generator.
		for (AdapterGroup group : this.sbConfObjects.getNonJMSAdapters().values()) {
			new AdapterGroupConfigXMLGenerator(group).generate(d, elt);
		}

		parentElt.appendChild(elt);
	}

	/**
	 * Scans every engine config and keeps the last StreamBaseEngine with a non-null streamBase, so
	 * newest means last in list order. Example: engines A(sb1), B(null), C(sb2) give sb2. It
	 * returns null when none match; every caller checks for null, and each call rescans the list.
	 */
	private StreamBaseSpecific getNewestSBSpecific() {

		StreamBaseSpecific sbs = null;
		for (JavaEngine engineConfig : this.sbConfObjects.getEngineConfigs()) {
			if (engineConfig instanceof StreamBaseEngine &&
				((StreamBaseEngine)engineConfig).streamBase != null) {
				sbs = ((StreamBaseEngine)engineConfig).streamBase;
			}
		}

		return sbs;
	}
}
