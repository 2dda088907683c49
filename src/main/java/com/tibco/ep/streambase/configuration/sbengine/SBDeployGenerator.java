package com.tibco.ep.streambase.configuration.sbengine;

import com.kabira.platform.switchconfig.ConfigurationException;
import com.tibco.ep.dtm.configuration.hocon.parser.ConfigurationObjectReferences;
import com.tibco.ep.dtm.configuration.hocon.util.DOMUtils;
import com.tibco.ep.dtm.configuration.hocon.util.FileUtils;
import com.tibco.ep.dtm.configuration.hocon.util.ValidationException;
import com.tibco.ep.security.crypto.SDCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Generates the configuration for deploying containers, etc. as a single sbdeploy file.
 */
class SBDeployGenerator {
	/**
	 * Class path property scanned by findDefaultModuleName for module files when nothing names a
	 * module.
	 */
	private static final String JAVA_CLASS_PATH_PROPERTY="java.class.path";
	
    /**
     * The deploy file name.
     */
    private static final String SBDEPLOY_FILE_NAME = "deploy.sbdeploy";

    /**
     * The folder in StreamBase Studio projects for sbdeploy files.
     */
    private static final String SBDEPLOY_SCHEMA_FOLDER = "sbdeploy";

    /**
     * All the deploy objects.
     */
    private final SBDeployObjects sbDeployObjects;

    /**
     * The engine instance folder in which to create Run Mode config folders.
     */
    private final Path engineInstanceFolder;
    
    /**
     * Maps a container name to an archive path; when an entry exists, it replaces the module name
     * in that container's module attribute.
     */
    private final Map<String,String> streamBaseArchiveCache;
    

    /**
     * Constructor
     *
     * @param sbDeployObjects     the deploy objects file
     * @param engineInstanceFolder the run mode config folder to contain the file
     * @param streamBaseArchiveCache cached archive paths, keyed by container name
     * @throws ValidationException if <code>engineInstanceFolder</code> is not a valid folder
     */
    SBDeployGenerator(SBDeployObjects sbDeployObjects, Path engineInstanceFolder,
    		Map<String,String> streamBaseArchiveCache) throws ValidationException {
        Objects.requireNonNull(sbDeployObjects, "sbDeployObjects");
        Objects.requireNonNull(engineInstanceFolder, "engineInstanceFolder");
        // The folder is checked before any field is set, so a bad folder fails construction with a
        // ValidationException.
        FileUtils.validateFolderPath(engineInstanceFolder);
        Objects.requireNonNull(streamBaseArchiveCache, "streamBaseArchiveCache");
        this.sbDeployObjects = sbDeployObjects;
        this.engineInstanceFolder = engineInstanceFolder;
        this.streamBaseArchiveCache = streamBaseArchiveCache;
    }

    
    /**
     * Generates the config files for Run Mode.
     *
     *  @return the deploy configuration path on successful completion
     *  @throws IOException            when there is a problem writing to the file system.
     */
    Path generate() throws IOException, ValidationException {
        final Document document = DOMUtils.newDocument();

        final Element rootElt = document.createElement("deploy");

        XMLUtil.addNamespaces(document, rootElt, SBDEPLOY_SCHEMA_FOLDER);
        XMLUtil.addDocumentation(document, rootElt, sbDeployObjects);

        document.appendChild(rootElt);

        createRuntime(document, rootElt);

        final Path outputFile = engineInstanceFolder.resolve(SBDEPLOY_FILE_NAME);
        // Writes deploy.sbdeploy into the engine instance folder; on a write failure the partial
        // file is removed and the same IOException is rethrown.
        try (final FileOutputStream fos = new FileOutputStream(outputFile.toFile())) {
            DOMUtils.writeDOM(document.getDocumentElement(), fos);
            return outputFile;
        } catch (IOException e) {
            // Make sure we clean up the file
            FileUtils.removeAll(outputFile);
            throw e;
        }
    }
    
    /**
     * Module entries are processed before container entries, so a name used by both keeps the
     * container entry in the map, though an application element is written for each.
     */
    private void createRuntime(Document document, Element containerParentElt) throws ValidationException, IOException {
        // Keep a map of all containers we've deployed with info about the container description used to generate the app
        final HashMap<String, ContainerInfo> moduleInfoMap = new HashMap<>();
        final Element runtimeElt = document.createElement("runtime");
        
        // Applications for the modules of each event flow deployment
        for (EventFlowDeployment deploy : this.sbDeployObjects.getEventFlowDeployments()) {
        	if (deploy.modules != null) {
        		for (Module modContainer : deploy.modules) {
        			moduleInfoMap.put(modContainer.containerName, 
        					new ContainerInfo(modContainer.moduleName, SBEngineMessageBundle.SB_DEPLOY_EVENTFLOW_DEPLOYMENT_MODULE_DESC));
        			createApplication(document, runtimeElt, modContainer, modContainer.containerName);
        		}
        	}
        }
        // Applications for the containers of each event flow deployment
        for (EventFlowDeployment deploy : this.sbDeployObjects.getEventFlowDeployments()) {
            if (deploy.containers!= null) {
                for (Map.Entry<String, Object> entry : deploy.containers.entrySet()) {
                    String containerName = entry.getKey();
                    Container container = (Container) entry.getValue();
                    moduleInfoMap.put(containerName, 
                    		new ContainerInfo(container.moduleName, SBEngineMessageBundle.SB_DEPLOY_EVENTFLOW_DEPLOYMENT_CONTAINER_DESC));
                    createApplication(document, runtimeElt, container, containerName);
                }
            }
        }
        // If a deploy target was given, validate it against the container
        // already deployed under the same name, or deploy it on its own.
        if (this.sbDeployObjects.getDeployModuleName() != null) {
            // The lookup key is the deploy container name, which is "default" unless one was set.
            ContainerInfo containerInfo = moduleInfoMap.get(this.sbDeployObjects.getDeployContainerName());
            if (containerInfo == null) {
                moduleInfoMap.put(this.sbDeployObjects.getDeployContainerName(), 
                		new ContainerInfo(this.sbDeployObjects.getDeployModuleName(), SBEngineMessageBundle.SB_DEPLOY_STUDIO_CONTAINER_DESC));
                // The deploy target gets its own application only when no event flow deployment
                // already used that container name.
                createDefaultApplication(document, runtimeElt, this.sbDeployObjects.getDeployModuleName());
            } else if (!sameModule(containerInfo.moduleName, this.sbDeployObjects.getDeployModuleName())) {
                // Deploy target must match the module already deployed in that container
                throw new ValidationException(
                		MessageFormat.format(SBEngineMessageBundle.SB_DEPLOY_CONTAINER_MODULE_MISMATCH, 
                				this.sbDeployObjects.getDeployContainerName(), this.sbDeployObjects.getDeployModuleName(),
                				containerInfo.containerDescription, containerInfo.moduleName));
            }
        }
        // Reached empty only when there are no modules, no containers and no deploy target; then
        // exactly one module must be found on the class path, or validation fails.
        if (moduleInfoMap.size() == 0) {
            // Deploy just a single module to the engine
            createDefaultApplication(document, runtimeElt, findDefaultModuleName());
        }
        // Container connections come after all application elements inside runtime.
        createContainerConns(document, runtimeElt);
        containerParentElt.appendChild(runtimeElt);
    }
    
	/**
	 * Matches on equal names, or on a file target whose dotted path is the module name or ends in
	 * "." plus it. "a/b/Main.sbapp" becomes "a.b.Main", which matches "a.b.Main", "b.Main" or "Main" but not "xMain".
	 */
	private boolean sameModule(String containerModuleName, String deployTarget) {
		if (containerModuleName.equals(deployTarget)) {
			return true;
		}
		// Only these suffixes get the relaxed match, and they guarantee lastIndexOf('.') finds a
		// dot.
		if (deployTarget.endsWith(".sbapp") || deployTarget.endsWith(".ssql")) {
			//if in different folder on classpath from the modulename as used in event flow deployment
			String compareWith = deployTarget.substring(0, deployTarget.lastIndexOf('.')).replace('/', '.').replace('\\','.');
			return compareWith.equals(containerModuleName) || compareWith.endsWith("." + containerModuleName);
		}
		return false;
	}

	/**
	 * The module is validated before any element is built, so a bad reference throws and nothing
	 * is appended for this container.
	 */
	private void createApplication(Document document, Element containerParentElt, Container container, String containerName) throws ValidationException {
		validateModuleReference(containerName, container.moduleName);
		final Element applicationElt = document.createElement("application");
		
		applicationElt.setAttribute("container", containerName);
		applicationElt.setAttribute("module", getModuleAttribute(container.moduleName, containerName));
		applicationElt.setAttribute("dequeue", container.dequeue.getValue());
		applicationElt.setAttribute("enqueue", container.enqueue.getValue());
		// An engine-wide suspend setting, when non-null, overrides each container's own suspend
		// flag.
		applicationElt.setAttribute("suspend", Boolean.toString(this.sbDeployObjects.isSuspendContainers() == null ? container.suspend : this.sbDeployObjects.isSuspendContainers()));

        if (container.trace != null) {
            for (Trace trace : container.trace) {
                createTrace(document, applicationElt, trace);
            }
        }
        // For containers, add separate elements for the module and container settings.
        createParameters(document, applicationElt, 
                container.containerParameterSettings, null, "container-parameters");
        createParameters(document, applicationElt, 
                container.moduleParameterSettings, container.moduleParameters, "module-parameters");
        
        createExtensionPointContents(document, applicationElt, container.extensionPoints);
        containerParentElt.appendChild(applicationElt);
	}

	/**
	 * A cached archive for the container takes precedence over the module name.
	 */
	private String getModuleAttribute(String moduleName, String containerName) {
		String cachedArchive = streamBaseArchiveCache.get(containerName);
		return cachedArchive == null ? moduleName: cachedArchive;
	}

	/**
	 * Always uses the deploy container name; no module validation, queue attributes or parameters
	 * are written, and suspend only when set engine-wide.
	 */
	private void createDefaultApplication(Document document, Element containerParentElt, String moduleName) throws ValidationException {
        final Element applicationElt = document.createElement("application");
        String containerName = this.sbDeployObjects.getDeployContainerName();
        applicationElt.setAttribute("container", containerName);
        applicationElt.setAttribute("module", getModuleAttribute(moduleName, containerName));

        if (this.sbDeployObjects.isSuspendContainers() != null) {
	        applicationElt.setAttribute("suspend", Boolean.toString(this.sbDeployObjects.isSuspendContainers())); 	
        }
        containerParentElt.appendChild(applicationElt);
	}

	/**
	 * Only class path directories are walked; other class path elements are skipped. A file at
	 * "a/b/Main.sbapp" under a directory is recorded as "a.b.Main.sbapp". The TreeSet drops a
	 * module found in two directories and keeps the error list sorted.
	 */
	private String findDefaultModuleName() throws IOException, ValidationException {
        final String engineName = System.getProperty("com.kabira.platform.engine.name");
		final String classPath= System.getProperty(JAVA_CLASS_PATH_PROPERTY);
		final Set<String> allModules = new TreeSet<>();

		if (classPath != null) {
			// Trimmed first so surrounding whitespace does not become part of the first or last
			// path.
			final String[] classPathElements = classPath.trim().split(File.pathSeparator);

			for (final String classPathElement : classPathElements){
				final Path classPathElementPath = Paths.get(classPathElement);

				if (Files.isDirectory(classPathElementPath)) {
					Files.walkFileTree(classPathElementPath, 
							new SimpleFileVisitor<Path>() {
						@Override
						public FileVisitResult visitFile(Path filePath,
								BasicFileAttributes attrs) {
							if (filePath.getFileName().toString().endsWith(".sbapp")
									|| filePath.getFileName().toString().endsWith(".ssql")) {
								String fileString = classPathElementPath.relativize(filePath).toString();
								int idx = fileString.lastIndexOf('.');
								// Both '/' and '\' become dots, but only before the last dot, so
								// the extension stays as written.
								allModules.add(fileString.substring(0, idx).replaceAll("/|\\\\", ".")
										+ fileString.substring(idx));
							}
							return FileVisitResult.CONTINUE;
						}
					});
				}
			}
		}
		
        // One module is used without being named; none or several is an error.
        if (allModules.size() == 1) { // Single module on engine, so use it as module name
            return allModules.iterator().next();
        } 
        if (allModules.size() == 0) {
            throw new ValidationException(
            		MessageFormat.format(SBEngineMessageBundle.SB_DEPLOY_MODULE_REQUIRED, engineName));
        }
        // Builds a quoted list such as "a.sbapp", "b.ssql" for the error message.
        StringBuilder sb = new StringBuilder();
        for (String module: allModules) {
        	sb.append('"');
        	sb.append(module);
        	sb.append("\", ");
        }
        // Drops the trailing ", "; at least two modules are present here.
        sb.setLength(sb.length() - 2);
        throw new ValidationException(
        		MessageFormat.format(SBEngineMessageBundle.SB_DEPLOY_EVENTFLOW_DEPLOYMENT_REQUIRED, engineName,
        				allModules.size(), sb));
	}

	/**
	 * Deletes the given path if it is a regular file; directories are left alone.
	 * 
	 * @param rootPath
	 *            the path to delete
	 * @throws IOException
	 *             if a problem occurs when deleting the file
	 */
	public static void removeAll(Path rootPath) throws IOException {
		// Directories and missing paths are left alone; only a regular file is deleted, and a
		// failed delete throws IOException.
		Objects.requireNonNull(rootPath, "rootPath"); //$NON-NLS-1$
		if (Files.isDirectory(rootPath)) {
			//skip directories
		} else if (Files.isRegularFile(rootPath)) {
			Files.delete(rootPath);
		}
	}


	/**
	 * Create a trace element
	 * 
	 * @param document
	 *            the sbdeploy file
	 * @param applicationElt
	 *            the containing element of the trace element.
	 * @param trace
	 *            the trace settings for one file.
	 */
	private void createTrace(Document document, Element applicationElt,
			Trace trace) {

		// Pattern and file base are written only when set; the three flags are always written.
		Element traceElt = document.createElement("trace");
		if (trace.matchOperatorAndStreamRegexp != null) {
			traceElt.setAttribute("traceStreamPattern",
					trace.matchOperatorAndStreamRegexp);
		}

		if (trace.fileBase != null) {
			traceElt.setAttribute("traceFileBase", trace.fileBase);
		}
		traceElt.setAttribute("traceOverwrite", Boolean.toString(trace.overwrite));
		traceElt.setAttribute("traceCompress", Boolean.toString(trace.compress));
		traceElt.setAttribute("traceBuffered", Boolean.toString(trace.buffered));

		applicationElt.appendChild(traceElt);
	}

    /**
     * Create a set of parameters. Remove duplicates from multiple ParameterSettings references.
     * Also create encrypted constants if necessary.
     * 
     * @param document
     *            the sbdeploy file
     * @param applicationElt
     *            the containing element of the set of parameters
     * @param paramSettings
     *            the parameter setting references
     * @param standaloneParams 
     *            the standalone parameters
     * @param elementName
     *            the name for the parameters element
     */
	private void createParameters(Document document, Element applicationElt, ParameterSettings paramSettings, 
			com.tibco.ep.dtm.configuration.hocon.parser.Map<String> standaloneParams,
			String elementName) {
        // The TreeMap sorts output by name, and a later put replaces an earlier one, so settings
        // override standalone values. If the merged map is empty, no element is written.
        final TreeMap<String,String> orderedParams = new TreeMap<>();
        if (standaloneParams != null && standaloneParams.size() > 0) {
            for (Map.Entry<String,Object> parmEnt : standaloneParams.entrySet()) {
                orderedParams.put(parmEnt.getKey(), (String)parmEnt.getValue());
            }
        }
        if (paramSettings != null) {
            addParameterSettings(orderedParams, paramSettings);
        }
        if (orderedParams.size() > 0) {
            final Element parametersElt = document.createElement(elementName);
            
            // Using a tree map to get output in name order.
            for (Map.Entry<String, String> parmEnt : orderedParams.entrySet()) {
                final String name = parmEnt.getKey();
                final String value = parmEnt.getValue();
                // We need to add both encrypted and non-encrypted parameters.
                if (SDCrypto.isEncrypted(value)) {
                    parametersElt.appendChild(DOMUtils.createEncipheredElt(document, "parameter", name, value));
                } else {
                    final Element parameterElt = document.createElement("parameter");
                    parameterElt.setAttribute("name", name);
                    parameterElt.setAttribute("value", value);          
                    parametersElt.appendChild(parameterElt);                   
                }
            }
            applicationElt.appendChild(parametersElt);
        }
    }

	/**
	 * Includes are merged before the object's own parameters, so its own values override included
	 * ones, and a later include overrides an earlier one. Every include name is expected to be
	 * registered; the assert checks this only when assertions are enabled.
	 */
	private void addParameterSettings(TreeMap<String, String> moduleParams, ParameterSettings parameterSettings) {
        if (parameterSettings.includes != null) {
            for (String includeName : parameterSettings.includes) {
                ConfigurationObjectReferences ref = ParameterSettingsRegistry.getInstance().getReferenceable(includeName);
                assert(ref != null);
                addParameterSettings(moduleParams, (ParameterSettings)ref.objectContents);
            }
        }
        if (parameterSettings.parameters != null) {
            for (Map.Entry<String, Object> parmEnt : parameterSettings.parameters.entrySet()) {
                moduleParams.put(parmEnt.getKey(), (String)parmEnt.getValue());
            }
        }
        
	}

	/**
	 * Create the extension contents element
	 * 
	 * @param document
	 *            the sbdeploy file
	 * @param applicationElt
	 *            the containing element of the extension point contents element.
	 * @param extensionPoints
	 *            the extensions for each extension point
	 *            
	 * @throws ValidationException on bad module reference.
	 */
	private void createExtensionPointContents(Document document, Element applicationElt, 
			com.tibco.ep.dtm.configuration.hocon.parser.Map<ExtensionPoint> extensionPoints) throws ValidationException {
		// Extension points are sorted by id and extensions by name; a point with no extensions
		// still gets an empty extension-point element. Extension modules are validated under
		// "pointId:extensionId" and do not use the archive cache.
		if (extensionPoints != null && extensionPoints.size() > 0) {
			final Element epcElt = document.createElement("extension-point-contents");
			
	        final TreeMap<String,ExtensionPoint> orderedMap = new TreeMap<>();
	        for (Map.Entry<String,Object> epEnt : extensionPoints.entrySet()) {
	            orderedMap.put(epEnt.getKey(), (ExtensionPoint)epEnt.getValue());
	        }
			for (Map.Entry<String, ExtensionPoint>epEnt: orderedMap.entrySet()) {
				final Element epElt = document.createElement("extension-point");
				final String epID = epEnt.getKey();
				final ExtensionPoint ep = epEnt.getValue();
				epElt.setAttribute("target-id",epID);
				if (ep.extensions != null) {
			        final TreeMap<String,Extension> orderedExtMap = new TreeMap<>();
			        for (Map.Entry<String,Object> extEnt : ep.extensions.entrySet()) {
			            orderedExtMap.put(extEnt.getKey(), (Extension)extEnt.getValue());
			        }
					for (Map.Entry<String, Extension> extEnt: orderedExtMap.entrySet()) {
						final Element extElt = document.createElement("extension");
						final String extID = extEnt.getKey();
						final Extension ext = extEnt.getValue();
						validateModuleReference(String.format("%s:%s", epID, extID), ext.moduleName);
						extElt.setAttribute("name", extID);
						extElt.setAttribute("module", ext.moduleName);
					    createParameters(document, extElt, 
					            ext.moduleParameterSettings, ext.moduleParameters, "module-parameters");
						epElt.appendChild(extElt);
					}
				}
				epcElt.appendChild(epElt);
			}
			applicationElt.appendChild(epcElt);
		}
	}
	
	/**
	 * The first pass only checks for a non-empty array, so the container-connections element is
	 * written only when there is something to put in it.
	 */
	private void createContainerConns(Document document, Element containerParentElt) {
		boolean hasContainerConnections = false;
		for (EventFlowDeployment deploy : this.sbDeployObjects.getEventFlowDeployments()) {
    		if (deploy.containerConnections != null && deploy.containerConnections.length > 0) {
    			hasContainerConnections = true;
    		}
    	}
        if (hasContainerConnections) {
            final Element containerConnectionsElt = document.createElement("container-connections");
    		for (EventFlowDeployment deploy : this.sbDeployObjects.getEventFlowDeployments()) {
    			if (deploy.containerConnections != null) {
    				for (ContainerConnection containerConn : deploy.containerConnections) {
    		        	ContainerConnectionConfigXMLGenerator generator =
    		        			new ContainerConnectionConfigXMLGenerator(containerConn);
		        		generator.generate(document, containerConnectionsElt);
    		        }
    			}
    		}
            containerParentElt.appendChild(containerConnectionsElt);
		}
	}
	
	private void validateModuleReference(String containerName, String moduleName) throws ValidationException {
		try {
			// Module lookup uses the current thread's context class loader; failures are rethrown
			// as ValidationException naming the container, with the cause kept.
			Container.validateModuleReference(moduleName, Thread.currentThread().getContextClassLoader());
			}catch (ConfigurationException e) {
				throw new ValidationException(MessageFormat.format(SBEngineMessageBundle.SB_DEPLOY_CONTAINER_VALIDATE_ERROR, 
						containerName,e), e);
		}
	}

	/**
	 * The description says which source claimed the container, for the mismatch message.
	 */
	private class ContainerInfo {
		private final String moduleName;
		private final String containerDescription;
		
		private ContainerInfo(String moduleName, String containerDescription) {
			this.moduleName = moduleName;
			this.containerDescription = containerDescription;
		}
	}
}
