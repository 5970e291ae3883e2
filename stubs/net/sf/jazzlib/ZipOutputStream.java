package net.sf.jazzlib;

import java.io.OutputStream;

/** Stand-in for jazzlib's ZipOutputStream, which has the API of java.util.zip's. */
public class ZipOutputStream extends java.util.zip.ZipOutputStream {
	public ZipOutputStream(OutputStream out) {
		super(out);
	}
}
