/*
 * Turns one named JMSAdapter into an adapter element with one param child per setting, and appends
 * it to a given parent. Settings that SDCrypto reports as encrypted are written as enciphered
 * params and the rest as plain params, so an encrypted value keeps its enciphered form in the
 * output.
 */
package com.tibco.ep.streambase.configuration.adapter;

import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.dtm.configuration.hocon.util.DOMUtils;
import com.tibco.ep.security.crypto.SDCrypto;

import java.util.Map.Entry;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JMSAdapterConfigXMLGenerator
{

	/**
	 * Written as the adapter element's name attribute; SBConfTest expects a top-level JMSAdapter
	 * to appear under its configuration name, sbconf-jms.
	 */
	private final String name;
	private final JMSAdapter adapter;

	public JMSAdapterConfigXMLGenerator(final String name, final JMSAdapter adapter) 
	{
		BasicUtils.assertNotNull("name", name);
		BasicUtils.assertNotNull("adapter", adapter);
		this.name = name;
		this.adapter = adapter;
	}

	public void generate(final Document document, final Element parentElt) 
	{
		BasicUtils.assertNotNull("document", document);
		BasicUtils.assertNotNull("parentElt", parentElt);

		// The element is filled before it is attached, and it is attached even with no settings,
		// so an adapter without settings still shows as an empty element.
		Element elt = document.createElement("adapter");
		elt.setAttribute("name", name);
		if (adapter.settings != null) {
			// Sorted copy: settings b and a are written a then b, however they were given.
			for (Entry<String, Object> ent : new TreeMap<>(adapter.settings).entrySet()) {
				// Setting values are cast to String.
				String value = (String) ent.getValue();
				// Encrypted values pass through unchanged and are only marked as enciphered;
				// nothing is decrypted here.
				if (SDCrypto.isEncrypted(value)) {
					elt.appendChild(DOMUtils.createEncipheredElt(document, "param", ent.getKey(), value));
				}
				else {
					elt.appendChild(DOMUtils.createParam(document, ent.getKey(), value));
				}
			}
		}

		parentElt.appendChild(elt);
	}
}
