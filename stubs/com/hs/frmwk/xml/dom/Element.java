package com.hs.frmwk.xml.dom;

/** Stand-in for the groupware framework's DOM element: the members that HoxUtil calls. */
public interface Element {
	String getText();

	void setText(String text);

	/** "" when the attribute is not there */
	String getAttribute(String name);

	void setAttribute(String name, String value);

	void addChild(Element child);
}
