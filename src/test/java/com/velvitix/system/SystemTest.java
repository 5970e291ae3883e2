/*
 * Covers the system classes: Batcher fetching a page from a local HTTP server, Config loading, and
 * InfoSet's settings map, query templates and per-query statistics. The Config case loads a second
 * copy of the class through a fresh class loader, so its static loading runs again under a
 * different csw.properties property.
 */
package com.velvitix.system;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.velvitix.TestUtil;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;

public class SystemTest {

	@Test
	public void batcherPrintsThePage() throws Exception {
		// Port 0 lets the system choose a free port, and the handler answers every path with the
		// same body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			byte[] body = "batcher page body".getBytes("UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// Batcher prints the fetched body and then its end marker.
			String out = TestUtil.out(() -> Batcher.main(new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/"}));
			assertTrue(out.contains("batcher page body"));
			assertTrue(out.contains("Batcher End"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void configReadsCswPropertiesAndIsNotReadyWithoutIt() throws Exception {
		assertTrue(Config.ready());
		assertEquals("UTF-8", Config.get("encoding"));
		assertEquals("dflt", Config.get("no.such.key", "dflt"));

		// a fresh load of Config with csw.properties pointing at a missing file
		System.setProperty("csw.properties", new File("no-such-csw.properties").getAbsolutePath());
		// Reflection is needed because the class from the fresh loader is distinct from the Config
		// already loaded here, whose state stays as it was.
		try (URLClassLoader loader = TestUtil.freshLoader()) {
			Class config = loader.loadClass(Config.class.getName());
			assertEquals(Boolean.FALSE, config.getMethod("ready").invoke(null));
		} finally {
			System.clearProperty("csw.properties");
		}
	}

	@Test
	public void infoSetSettingsAndQueries() throws Exception {
		assertEquals("", InfoSet.get("no.such.key"));
		assertEquals("dflt", InfoSet.get("no.such.key", "dflt"));
		// The loaded configuration sets the msg level to ERROR, which matches the log mail test,
		// where a warning is not mailed.
		assertEquals("ERROR", InfoSet.get("velvitix.config.msg.level", "dflt"));

		// queries come from the ".query" settings; #name# is replaced with any value, ? stays
		InfoSet.hmQuery.put("test.infoset.q", "select * from #tab# where a = ? and b in (#list#)");
		HashMap hm = new HashMap();
		hm.put("tab", "T1");
		hm.put("list", Arrays.asList("x"));
		hm.put("unused", new Object());
		// #tab# becomes T1 and a list is inserted through its toString form. A key absent from the
		// template is ignored, and the ? placeholder is left for the statement. With a null map
		// the template comes back unchanged, and an unknown name gives an empty string.
		assertEquals("select * from T1 where a = ? and b in ([x])", InfoSet.getReplaceQuery("test.infoset.q", hm));
		assertEquals("select * from #tab# where a = ? and b in (#list#)", InfoSet.getReplaceQuery("test.infoset.q", null));
		assertEquals("", InfoSet.getReplaceQuery("test.infoset.none", hm));

		// the database falls back to velvitix.database
		InfoSet.get().put("test.infoset.q.database", "other");
		// A query's database comes from its own .database setting when one is present.
		assertEquals("other", InfoSet.getDatabase("test.infoset.q"));
		assertEquals(InfoSet.get("velvitix.database"), InfoSet.getDatabase("test.infoset.none"));

		// Timings of 30 then 10 give a count of 2, the last time (10) as exectime and the larger
		// one (30) as maxtime. setException stores the exception's message.
		InfoSet.setExecTime("test.infoset.q", 30);
		InfoSet.setExecTime("test.infoset.q", 10);
		InfoSet.setException("test.infoset.q", new IllegalStateException("broken"));
		assertEquals("2", InfoSet.get("test.infoset.q.count"));
		assertEquals("10", InfoSet.get("test.infoset.q.exectime"));
		assertEquals("30", InfoSet.get("test.infoset.q.maxtime"));
		assertEquals("broken", InfoSet.get("test.infoset.q.ExceptionMsg"));
		// Removing the template keeps later tests from seeing it.
		InfoSet.hmQuery.remove("test.infoset.q");
	}
}
