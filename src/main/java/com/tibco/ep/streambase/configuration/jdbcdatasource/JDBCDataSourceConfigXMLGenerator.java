/*
 * Writes one named JDBCDataSource as a data-source element of param children and appends it to a
 * given parent. The driver class and server URL are always written. The user name and password are
 * written only when present, and an encrypted password keeps its enciphered form.
 */
package com.tibco.ep.streambase.configuration.jdbcdatasource;

import com.tibco.ep.dtm.configuration.hocon.util.BasicUtils;
import com.tibco.ep.dtm.configuration.hocon.util.DOMUtils;
import com.tibco.ep.security.crypto.SDCrypto;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JDBCDataSourceConfigXMLGenerator
{

	private final String name;
	private final JDBCDataSource dataSource;

	public JDBCDataSourceConfigXMLGenerator(final String name, final JDBCDataSource dataSource) 
	{
		BasicUtils.assertNotNull("name", name);
		BasicUtils.assertNotNull("dataSource", dataSource);
		this.name = name;
		this.dataSource = dataSource;
	}

	public void generate(final Document document, final Element parentElt) 
	{
		BasicUtils.assertNotNull("document", document);
		BasicUtils.assertNotNull("parentElt", parentElt);

		// Children go in a fixed order: driver-class-name, server-url, then user-name and password
		// when present.
		Element elt = document.createElement("data-source");
		elt.setAttribute("name", name);
		elt.appendChild(DOMUtils.createParam(document, "driver-class-name", dataSource.driverClassName));
		elt.appendChild(DOMUtils.createParam(document, "server-url", dataSource.serverURL));
		if (dataSource.userName != null) {
			elt.appendChild(DOMUtils.createParam(document, "user-name", dataSource.userName));
		}
		// The encryption test comes first, so an enciphered password is written with
		// enciphered="true" and its value unchanged, as SBConfTest expects for the db source.
		if (SDCrypto.isEncrypted(dataSource.password)) {
			elt.appendChild(DOMUtils.createEncipheredElt(document, "param", "password", dataSource.password));
		}
		else if (dataSource.password != null) {
			elt.appendChild(DOMUtils.createParam(document, "password", dataSource.password));
		}

		parentElt.appendChild(elt);
	}
}
