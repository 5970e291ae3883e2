package com.hs.frmwk.hnet.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Stand-in for the groupware framework's FileUtils. The HC20 codec can't be had; here an HC20
 * file is a zlib (deflate) stream, inflated with the JDK.
 */
public class FileUtils {

	public static void uncompressFromHC20File(File src, File dest) throws IOException {
		try (InputStream in = new InflaterInputStream(new FileInputStream(src)); OutputStream out = new FileOutputStream(dest)) {
			byte[] data = new byte[4096];
			for (int len; (len = in.read(data)) > 0;) out.write(data, 0, len);
		}
	}
}
