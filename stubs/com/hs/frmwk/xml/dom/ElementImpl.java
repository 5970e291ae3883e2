package com.hs.frmwk.xml.dom;

import javax.xml.parsers.DocumentBuilderFactory;

/** Stand-in for the groupware framework's element, handed on to the JDK's DOM. */
public class ElementImpl implements Element {
	/** the JDK's element behind this one */
	public org.w3c.dom.Element node;

	public ElementImpl(org.w3c.dom.Element node) {
		this.node = node;
	}

	/** a new element, not yet in any document tree */
	public ElementImpl(String name) {
		try {
			node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public String getText() {
		return node.getTextContent();
	}

	public void setText(String text) {
		node.setTextContent(text);
	}

	public String getAttribute(String name) {
		return node.getAttribute(name);
	}

	public void setAttribute(String name, String value) {
		node.setAttribute(name, value);
	}

	public void addChild(Element child) {
		ElementImpl impl = (ElementImpl) child;
		impl.node = (org.w3c.dom.Element) node.getOwnerDocument().adoptNode(impl.node);
		node.appendChild(impl.node);
	}
}
