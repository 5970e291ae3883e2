/*
 * Covers the file, string, XML, HTTP and resource helpers, through their main methods or public
 * calls. They work on files written into TestUtil directories and against a local HTTP server.
 * TestUtil.out captures console output where a helper reports through it.
 */
package com.velvitix.util;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.velvitix.TestUtil;
import com.velvitix.loader.SgmlLoader;
import com.velvitix.resource.Resource;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.jdom.Element;
import org.junit.Test;

public class UtilTest {

	@Test
	public void fileUtilCopiesAndRenamesAndXorRestores() throws Exception {
		File dir = TestUtil.dir("fileutil");
		File src = new File(dir, "report.pdf");
		byte[] data = new byte[3000];
		// Byte values follow i * 7 wrapped to a byte, so the content varies and a shifted or
		// truncated copy would not compare equal.
		for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
		Files.write(src.toPath(), data);
		String dest = new File(dir, "copy.pdf").getPath();

		// The first run copies and prints the target. The second run finds that name taken and
		// copies to copy_1.pdf instead.
		assertEquals(dest, TestUtil.out(() -> FileUtil.main(new String[] {src.getPath(), dest})).trim());
		assertTrue(TestUtil.out(() -> FileUtil.main(new String[] {src.getPath(), dest})).trim().endsWith("copy_1.pdf"));
		assertArrayEquals(data, Files.readAllBytes(new File(dir, "copy_1.pdf").toPath()));
		try {
			// With autorename false, an existing target is an error.
			new FileUtil().copy(src.getPath(), dest, false, false);
			fail("an existing target without autorename");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("target file is exist"));
		}

		FileUtil fu = new FileUtil();
		String x = new File(dir, "x.bin").getPath(), back = new File(dir, "back.bin").getPath();
		// copyX XORs the bytes with the key, so running it again with the same key gives back the
		// original.
		fu.copyX(src.getPath(), x, "k3y");
		assertFalse(Arrays.equals(data, Files.readAllBytes(new File(x).toPath())));
		fu.copyX(x, back, "k3y");
		assertArrayEquals(data, Files.readAllBytes(new File(back).toPath()));
		try {
			fu.copyX(new File(dir, "missing.bin").getPath(), back, "k3y");
			fail("a missing source throws");
		} catch (java.io.FileNotFoundException e) {
		}
	}

	@Test
	public void strUtilMakeAndReadDecodeTheSource() throws Exception {
		File dir = TestUtil.dir("strutil");
		File src = new File(dir, "plain.txt");
		String text = "velvitix license 100 & = %";
		Files.write(src.toPath(), text.getBytes());
		String dest = new File(dir, "secure.txt").getPath();
		// make encodes the source into dest and prints an arrow line followed by the decoded text.
		// read, given an empty source, decodes dest back.
		String made = TestUtil.out(() -> StrUtil.main(new String[] {"make", src.getPath(), dest, "key"}));
		assertTrue(made.trim().endsWith("==>" + System.lineSeparator() + text));
		assertFalse(new String(Files.readAllBytes(new File(dest).toPath())).contains("velvitix"));
		assertEquals(text, TestUtil.out(() -> StrUtil.main(new String[] {"read", "", dest, "key"})).trim());

		// 3000 copies of one Hangul syllable; with a UTF-8 default charset that is 9000 bytes. The
		// text must therefore split into at least three pieces of at most 4000 bytes, and joining
		// them restores it.
		String korean = new String(new char[3000]).replace('\0', '한');
		String[] pieces = StrUtil.splitContent(korean, 4000);
		for (String piece : pieces) assertTrue(piece.getBytes().length <= 4000);
		assertEquals(korean, String.join("", pieces));
	}

	@Test
	public void xmlUtilDemoWritesTwelveLines() throws Exception {
		TestUtil.out(() -> XmlUtil.main(new String[0]));
		// The demo writes its output into the configuration folder, encoded as EUC-KR, as twelve
		// numbered lines.
		String out = new String(Files.readAllBytes(new File(SgmlLoader.confpath + "test.xmlutil.out").toPath()), "EUC-KR");
		for (int i = 1; i <= 12; i++) {
			assertTrue("line " + i, out.contains("\n" + i + ". "));
		}
		assertTrue(out.contains("11. 아이디가 xmlutil 인 엘리먼트 내용 아이디가 xmlutil 인 엘리먼트 내용 변경"));

		Element parent = new Element("parent");
		Element child = XmlUtil.addElement(parent, "child", "text");
		assertEquals("text", parent.getChildText("child"));
		// An element made by addElement has no namespace.
		assertEquals("", child.getNamespaceURI());
	}

	@Test
	public void httpClientPostsParameters() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			// The handler echoes the request method and raw body, so the response shows exactly
			// what the client sent.
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream is = ex.getRequestBody();
			for (int c; (c = is.read()) != -1;) bos.write(c);
			byte[] body = (ex.getRequestMethod() + " " + bos).getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			HttpClient client = new HttpClient();
			client.getHostConfiguration().setHost("127.0.0.1", server.getAddress().getPort());
			client.addParameter("name", "value 1");
			client.addParameter("b", "2");
			// Parameters are form-encoded in the order they were added, with the space as +, and
			// sent as POST.
			assertEquals("POST name=value+1&b=2", new String(client.submit()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void resourceLoadsImagesFromTheClasspath() {
		// dot.png is a 2 by 3 image on the test classpath. A missing resource gives null rather
		// than an exception.
		Image image = Resource.getImage("dot.png", "dot");
		assertEquals(2, image.getWidth(null));
		assertEquals(3, image.getHeight(null));
		assertNull(Resource.getImage("/no/such.png", "none"));
	}
}
