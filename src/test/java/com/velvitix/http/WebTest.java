package com.velvitix.http;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.util.install.Installer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.plus.webapp.EnvConfiguration;
import org.eclipse.jetty.plus.webapp.PlusConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.eclipse.jetty.webapp.WebInfConfiguration;
import org.eclipse.jetty.webapp.WebXmlConfiguration;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The web part as the container runs it: Action, action.jsp and the JNDI DataSource of jetty-env.xml. */
public class WebTest {
	static Server server;
	static String base;

	@BeforeClass
	public static void start() throws Exception {
		TestUtil.out(() -> Installer.main(new String[] {"uninstall"}));
		// A fresh install gives exactly 12 members, so the page contents are fixed.
		TestUtil.out(() -> Installer.main(new String[] {"install"}));
		server = new Server();
		// No port is set, so Jetty picks a free one; it is only known once the server has started.
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		// The folder path is relative to the working directory.
		WebAppContext webapp = new WebAppContext("../src/main/webapp", "/");
		webapp.setConfigurations(new Configuration[] {new WebInfConfiguration(), new WebXmlConfiguration(), new AnnotationConfiguration(),
			new EnvConfiguration(), new PlusConfiguration(), new JettyWebXmlConfiguration()});
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	static String get(String path) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream is = new URL(base + path).openStream()) {
			// The bytes are read whole and decoded once at the end, so multi-byte characters are
			// never split.
			for (int c; (c = is.read()) != -1;) bos.write(c);
		}
		return bos.toString("UTF-8");
	}

	@Test
	public void actionShowsOnePageOfRowsAndThePager() throws Exception {
		// %25 decodes to %, a LIKE pattern; page 1 holds m01 to m10, and m11 moves to page 2,
		// which gets a link.
		String page = get("/action?key=velvitix.sql.member.list&name=member%25");
		assertTrue(page.contains("<TD TITLE='id'>m01</TD>"));
		assertTrue(page.contains("<TD TITLE='id'>m10</TD>"));
		assertFalse(page.contains("<TD TITLE='id'>m11</TD>"));
		assertTrue(page.contains("<a href='javascript:goPage(2)'>[2]</a>"));

		page = get("/action?key=velvitix.sql.member.list&name=member%25&curpage=2");
		assertTrue(page.contains("<TD TITLE='id'>m12</TD>"));
		assertFalse(page.contains("<TD TITLE='id'>m10</TD>"));
		// The current page appears in bold instead of as a link.
		assertTrue(page.contains("<b style='color:black'>2</b>"));

		// + decodes to a space, so "member 1%" matches member 1 and 10 to 12 but not member 2.
		page = get("/action?key=velvitix.sql.member.list&name=member+1%25");
		assertTrue(page.contains("<TD TITLE='id'>m11</TD>"));
		assertFalse(page.contains("<TD TITLE='id'>m02</TD>"));
	}
}
