package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.parser.Configuration;
import com.tibco.ep.dtm.configuration.javaengine.JavaEngine;
import com.tibco.ep.streambase.configuration.adapter.AdapterGroup;
import com.tibco.ep.streambase.configuration.adapter.JMSAdapter;
import com.tibco.ep.streambase.configuration.jdbcdatasource.JDBCDataSource;

import java.text.MessageFormat;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLUtil contains utility methods for working with XML.
 */
class XMLUtil {
    /**
     * adds NameSpace for the configuration documents
     *
     * @param xmldoc
     *            XML document
     * @param rootElement
     *            root element from XML doc
     * @param resourceType
     *            schema folder name
     */
    static void addNamespaces(Document xmldoc, Element rootElement, String resourceType) {
        // Mark the document as a Conf document
        rootElement.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // The trailing slash makes the schema location name the folder given by resourceType.
        String xsd = "http://www.streambase.com/schemas/" + resourceType + "/";
        rootElement.setAttribute("xsi:noNamespaceSchemaLocation", xsd);
    }

    /**
     * adds a generated comment to the configuration documents
     *
     * @param xmldoc
     *            XML document
     * @param rootElement
     *            root element from XML doc
     * @param sbcfgobjs
     *            sb configuration objects
     */
    static void addDocumentation(Document xmldoc, Element rootElement, SBConfObjects sbcfgobjs) {
        // Entries appear in the comment in this loop order: engines, client API listener, non-JMS
        // adapters, JMS adapters, JDBC data sources, then custom functions.
        StringBuilder sb = new StringBuilder();
        for (JavaEngine ec : sbcfgobjs.getEngineConfigs()) {
            addConfigInfo(sb, ec);
        }
        // The client API listener is optional and is listed only when present.
        if (sbcfgobjs.getClientAPIListener() != null) {
            addConfigInfo(sb, sbcfgobjs.getClientAPIListener());
        }
        for (AdapterGroup ag : sbcfgobjs.getNonJMSAdapters().values()) {
            addConfigInfo(sb, ag);
        }

        for (JMSAdapter ja : sbcfgobjs.getJMSAdapters().values()) {
            addConfigInfo(sb, ja);
        }

        for (JDBCDataSource jd : sbcfgobjs.getJDBCDataSources().values()) {
            addConfigInfo(sb, jd);
        }

        for (CustomFunction cf : sbcfgobjs.getCustomFunctions().values()) {
            addConfigInfo(sb, cf);
        }

        // With at least one entry, the first header goes above the list and three spaces indent
        // the closing comment marker; with none, only the second header is written.
        if (sb.length() > 0) {
            sb.insert(0, SBEngineMessageBundle.XML_UTIL_GENERATED_HEADER_1 + "\n\n");
            sb.append("   ");
        } else {
            sb.insert(0, SBEngineMessageBundle.XML_UTIL_GENERATED_HEADER_2);

        }
        // The comment becomes the root's last child, after anything already appended to it.
        Comment comment = xmldoc.createComment(sb.toString());
        rootElement.appendChild(comment);
    }

    /**
     * adds a generated comment to the deployment configuration documents
     *
     * @param xmldoc
     *            XML document
     * @param rootElement
     *            root element from XML doc
     * @param sbdepobjs
     *            deployment objects
     */
    static void addDocumentation(Document xmldoc, Element rootElement, SBDeployObjects sbdepobjs) {
        StringBuilder sb = new StringBuilder();
        for (EventFlowDeployment efcfg : sbdepobjs.getEventFlowDeployments()) {
            addConfigInfo(sb, efcfg);
        }
        for (ParameterSettingsGroup psgfcfg : sbdepobjs.getParameterSettingsGroups()) {
            addConfigInfo(sb, psgfcfg);
        }
        // Same header rule as the configuration overload.
        if (sb.length() > 0) {
            sb.insert(0, SBEngineMessageBundle.XML_UTIL_GENERATED_HEADER_1 + "\n\n");
            sb.append("   ");
        } else {
            sb.insert(0, SBEngineMessageBundle.XML_UTIL_GENERATED_HEADER_2);

        }
        Comment comment = xmldoc.createComment(sb.toString());
        rootElement.appendChild(comment);
    }

    /**
     * Each entry is one line, indented six spaces, giving type, simple class name, group id and
     * version id.
     */
    private static void addConfigInfo(StringBuilder sb, Configuration conf) {
        sb.append("      ");
        sb.append(MessageFormat.format(SBEngineMessageBundle.XML_UTIL_GENERATED_HEADER_3, conf.getType(),
                conf.getClass().getSimpleName(), conf.groupId, conf.versionId));
        sb.append("\n");
    }

}
