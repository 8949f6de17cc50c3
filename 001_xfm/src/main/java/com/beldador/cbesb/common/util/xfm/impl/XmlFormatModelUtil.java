/*
 * Rewrites a prefix-to-namespace map in place before the format model returns it, giving fixed
 * prefixes to namespaces that lack a usable one; the caller's map is changed and nothing is
 * returned.
 */
package com.beldador.cbesb.common.util.xfm.impl;

import java.util.Map;

public class XmlFormatModelUtil {
	
	// Maps the target, default and empty namespaces to fixed prefixes
	// and drops the mdl and xsd namespaces
	public static void handleNamespaceMap(Map<String, String> namespaceMap, String targetNamespace) {
		// If the target namespace is not mapped yet, map it to cbns0
		if (targetNamespace != null
				&& !namespaceMap.containsValue(targetNamespace))
			namespaceMap.put("cbns0", targetNamespace);


		// A null key is the default namespace; map it to cbns1
		if (namespaceMap.containsKey(null)) {
			// The value is read before removal so it can be re-added under the new prefix; any
			// existing cbns1 entry is overwritten.
			String value = namespaceMap.get(null);
			namespaceMap.remove(null);
			namespaceMap.put("cbns1", value);
		}

		// An empty key is used for schemas with no user-defined
		// namespaces; map it to cbns2
		if (namespaceMap.containsKey("")) {
			String value = namespaceMap.get("");
			namespaceMap.remove("");
			namespaceMap.put("cbns2", value);
		}

		// The mdl and xsd namespaces are of no use to the user
		namespaceMap.remove("mdl");
		namespaceMap.remove("xsd");

		
	}
}
