/*
 * Renders one ContainerConnection as a container-connection DOM element appended to a given
 * parent.
 */
package com.tibco.ep.streambase.configuration.sbengine;

import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ContainerConnectionConfigXMLGenerator
{

	private final ContainerConnection containerConnection;

	public ContainerConnectionConfigXMLGenerator(final ContainerConnection containerConnection) 
	{
		BasicUtils.assertNotNull("containerConnection", containerConnection);
		this.containerConnection = containerConnection;
	}

	/**
	 * destination is written as "dest" and filter as "where", and "where" is omitted when filter
	 * is null; with defaults, synchronicity is written as "ASYNCHRONOUS".
	 */
	public void generate(final Document document, final Element parentElt) 
	{
		BasicUtils.assertNotNull("document", document);
		BasicUtils.assertNotNull("parentElt", parentElt);

		Element elt = document.createElement("container-connection");
		elt.setAttribute("source", containerConnection.source);
		elt.setAttribute("dest", containerConnection.destination);
		if (containerConnection.filter != null) {
			elt.setAttribute("where", containerConnection.filter);
		}
		elt.setAttribute("synchronicity", containerConnection.synchronicity.getValue());

		parentElt.appendChild(elt);
	}
}
