package se.obmevo.xml.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context of XPath calls, from a map of prefix to namespace URI.
 */
public class NamespaceContextMap implements NamespaceContext {

	private Map<String, String> mmapNS;

	/**
	 * @param mapNS map of prefix to namespace URI
	 */
	public NamespaceContextMap(Map<String, String> mapNS) {
		mmapNS = mapNS;
	}

	@Override
	public String getNamespaceURI(String strPrefix) {
		if (XMLConstants.XML_NS_PREFIX.equals(strPrefix))
			return XMLConstants.XML_NS_URI;
		if (XMLConstants.XMLNS_ATTRIBUTE.equals(strPrefix))
			return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
		return mmapNS.containsKey(strPrefix) ? mmapNS.get(strPrefix) : XMLConstants.NULL_NS_URI;
	}

	@Override
	public String getPrefix(String strNamespaceURI) {
		Iterator<String> it = getPrefixes(strNamespaceURI);
		return it.hasNext() ? it.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String strNamespaceURI) {
		List<String> lst = new ArrayList<String>();
		for (Map.Entry<String, String> entry : mmapNS.entrySet()) {
			if (entry.getValue().equals(strNamespaceURI))
				lst.add(entry.getKey());
		}
		return lst.iterator();
	}
}
