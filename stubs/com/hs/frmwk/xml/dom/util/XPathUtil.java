package com.hs.frmwk.xml.dom.util;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

import java.util.List;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;

/** Stand-in for the groupware framework's XPathUtil, handed on to javax.xml.xpath. */
public class XPathUtil {

	/** adds every element that xpath selects from root to list, in document order */
	public static void selectAllElements(Element root, String xpath, List list) {
		try {
			NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, ((ElementImpl) root).node, XPathConstants.NODESET);
			for (int i = 0; i < nodes.getLength(); i++) {
				if (nodes.item(i) instanceof org.w3c.dom.Element) list.add(new ElementImpl((org.w3c.dom.Element) nodes.item(i)));
			}
		} catch (Exception e) {
			throw new IllegalArgumentException(xpath, e);
		}
	}

	/** the first element that xpath selects, or null */
	public static Element selectSingleElement(Element root, String xpath) {
		List list = new java.util.ArrayList();
		selectAllElements(root, xpath, list);
		return list.isEmpty() ? null : (Element) list.get(0);
	}
}
