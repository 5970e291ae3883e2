package com.hs.gw.appr.bizproc;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/** Stand-in for the groupware's HoxDomUtil: an approval's HOX file is plain XML here. */
public class HoxDomUtil {

	/** the root element of the XML file; a missing or broken file throws */
	public static Element getDomRoot(String path) {
		try {
			return new ElementImpl(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement());
		} catch (Exception e) {
			throw new IllegalArgumentException("getDomRoot(" + path + ")", e);
		}
	}

	/** writes the whole document of root back to the file */
	public static void writeHox(String path, Element root) {
		try {
			TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(((ElementImpl) root).node.getOwnerDocument()), new StreamResult(new File(path)));
		} catch (Exception e) {
			throw new IllegalArgumentException("writeHox(" + path + ")", e);
		}
	}
}
