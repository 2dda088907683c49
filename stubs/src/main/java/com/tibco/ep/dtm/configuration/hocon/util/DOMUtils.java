// Stand-in for the host runtime's type, written from this project's calls: the XML helpers the
// generators write with.
package com.tibco.ep.dtm.configuration.hocon.util;

import java.io.IOException;
import java.io.OutputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class DOMUtils {
    private DOMUtils() {
    }

    public static Document newDocument() {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Element createParam(Document document, String name, String value) {
        Element param = document.createElement("param");
        param.setAttribute("name", name);
        param.setAttribute("value", value);
        return param;
    }

    public static Element createEncipheredElt(Document document, String elementName, String name, String value) {
        Element element = document.createElement(elementName);
        element.setAttribute("name", name);
        element.setAttribute("value", value);
        element.setAttribute("enciphered", "true");
        return element;
    }

    public static boolean hasContent(Element element) {
        return element.hasChildNodes() || element.hasAttributes();
    }

    /**
     * Writes the element as an indented UTF-8 XML document.
     */
    public static void writeDOM(Element element, OutputStream out) throws IOException {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            transformer.transform(new DOMSource(element), new StreamResult(out));
        } catch (TransformerException e) {
            throw new IOException(e);
        }
    }
}
