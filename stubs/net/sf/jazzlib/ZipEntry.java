package net.sf.jazzlib;

/** Stand-in for jazzlib's ZipEntry, which has the API of java.util.zip's. */
public class ZipEntry extends java.util.zip.ZipEntry {
	public ZipEntry(String name) {
		super(name);
	}
}
