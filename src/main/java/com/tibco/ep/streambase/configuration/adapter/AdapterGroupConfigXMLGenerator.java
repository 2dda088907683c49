/*
 * Writes one adapter element per entry of an AdapterGroup into a DOM parent, in key order, handing
 * each entry to JMSAdapterConfigXMLGenerator. The group is fixed at construction, and generate may
 * then be called with any document and parent element.
 */
package com.tibco.ep.streambase.configuration.adapter;

import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;

import java.util.Map.Entry;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class AdapterGroupConfigXMLGenerator
{

	private final AdapterGroup group;

	public AdapterGroupConfigXMLGenerator(final AdapterGroup group) 
	{
		BasicUtils.assertNotNull("group", group);
		this.group = group;
	}

	public void generate(final Document document, final Element parentElt) 
	{
		BasicUtils.assertNotNull("document", document);
		BasicUtils.assertNotNull("parentElt", parentElt);

		// A group without an adapters map writes nothing.
		if (group.adapters != null) {
			// Copying into a TreeMap sorts the entries by name, so the output order is stable:
			// SBConfTest expects alpha before zeta whatever order they were given in. Each value
			// is cast to JMSAdapter.
			for (Entry<String, Object> ent : new TreeMap<>(group.adapters).entrySet()) {
				new JMSAdapterConfigXMLGenerator(ent.getKey(), (JMSAdapter) ent.getValue()).generate(document, parentElt);
			}
		}
	}
}
