/*
 * Drives CSWFtp against an in-memory FTP server whose control and passive data sockets are bound
 * to the loopback address. Each test gets a new server and a local folder holding a.txt, b.hwp and
 * sub/c.txt. Uploads are checked in the server's file system fs, and local deletions in the
 * folder. The upload test's steps run in order, each working on what the earlier steps left
 * locally and remotely.
 */
package com.velvitix.util;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.system.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.mockftpserver.core.session.DefaultSession;
import org.mockftpserver.core.session.Session;
import org.mockftpserver.core.socket.ServerSocketFactory;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/** CSWFtp through the FtpClient stand-in, against an FTP server on 127.0.0.1. */
public class FtpTest {
	/**
	 * Binds every listening socket to loopback with a backlog of 50.
	 */
	static final ServerSocketFactory LOOPBACK = port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress());

	FakeFtpServer server;
	/**
	 * The server reads and writes this file system directly, so tests can check it for uploads
	 * without another FTP session.
	 */
	UnixFakeFileSystem fs = new UnixFakeFileSystem();
	/**
	 * Kept as text because CSWFtp.exec takes the port as a string.
	 */
	String port;
	File dir;

	@Before
	public void start() throws Exception {
		server = new FakeFtpServer() {
			{
				// The instance initializer sets the inherited factory before start, so the control
				// socket listens on loopback.
				serverSocketFactory = LOOPBACK;
			}

			protected Session createSession(Socket socket) {
				Session session = super.createSession(socket);
				try { // passive data connections on 127.0.0.1 too
					// The session's factory field is private, hence reflection. It is replaced on
					// each new session so passive data sockets are on loopback too.
					Field field = DefaultSession.class.getDeclaredField("serverSocketFactory");
					field.setAccessible(true);
					field.set(session, LOOPBACK);
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
				return session;
			}
		};
		// Port 0 asks for a free port; the real one is read after the server has started.
		server.setServerControlPort(0);
		server.addUserAccount(new UserAccount("velvitix", "secret", "/"));
		fs.add(new DirectoryEntry("/up"));
		fs.add(new FileEntry("/up/r1.txt", "remote one"));
		fs.add(new FileEntry("/up/r2.hwp", "remote two"));
		fs.add(new FileEntry("/up/r3.txt", "remote three"));
		// A name with a space and an ampersand, used to check listing and HTML escaping.
		fs.add(new FileEntry("/up/R&D notes.txt", "remote four"));
		server.setFileSystem(fs);
		server.start();
		while (!server.isStarted()) Thread.sleep(10);
		// start runs the server on its own thread, hence the wait above before the port is read.
		port = "" + server.getServerControlPort();

		dir = TestUtil.dir("ftp");
		new File(dir, "sub").mkdir();
		for (String name : new String[] {"a.txt", "b.hwp", "sub/c.txt"}) {
			Files.write(new File(dir, name).toPath(), name.getBytes());
		}
	}

	@After
	public void stop() {
		server.stop();
	}

	void exec(String filter, String target, String orgdelete, String mode) throws Exception {
		CSWFtp.exec("127.0.0.1", port, "velvitix", "secret", dir.getPath(), filter, target, orgdelete, mode);
	}

	@Test
	public void uploadsInEveryModeAndDeletesOnlyWhatWasSent() throws Exception {
		// fileonly with .txt sends only a.txt from the top folder and deletes it locally because
		// orgdelete is true. b.hwp fails the filter, and sub is not entered.
		exec(".txt", "/up", "true", "fileonly");
		assertTrue(fs.exists("/up/a.txt"));
		assertFalse(fs.exists("/up/b.hwp"));
		assertFalse(new File(dir, "a.txt").exists());

		exec("*", "/no/such/dir", "true", "fileonly"); // refused: the source stays
		assertTrue(new File(dir, "b.hwp").exists());

		fs.add(new DirectoryEntry("/up/all"));
		// includesub also sends files from subfolders but places them flat in the target, so c.txt
		// lands beside b.hwp.
		exec("*", "/up/all", "false", "includesub");
		assertTrue(fs.exists("/up/all/b.hwp"));
		assertTrue(fs.exists("/up/all/c.txt"));

		// pullpathcopy rebuilds the local absolute path, with / separators, under the target.
		// orgdelete removes the sent files but leaves the sub folder in place.
		exec("*", "/", "true", "pullpathcopy");
		String remote = dir.getAbsolutePath().replace(File.separatorChar, '/');
		assertTrue(fs.exists(remote + "/b.hwp"));
		assertTrue(fs.exists(remote + "/sub/c.txt"));
		assertFalse(new File(dir, "sub/c.txt").exists());
		assertTrue(new File(dir, "sub").isDirectory());

		CSWFtp.exec("127.0.0.1", port, "velvitix", "wrong", dir.getPath(), "*", "/up", "false", "fileonly");
		assertFalse(fs.exists("/up/b.hwp")); // a refused login sends nothing
	}

	@Test
	public void mainRunsItsArgumentsAndThenTheFtpList() throws Exception {
		File listed = TestUtil.dir("ftplist");
		Files.write(new File(listed, "listed.txt").toPath(), "from ftp.list".getBytes());
		// Config.getHashMap returns the live configuration map, so the ftp.sample entries are put
		// there for main, and the old values are written back in finally.
		HashMap config = Config.getHashMap();
		HashMap old = new HashMap(config);
		config.put("ftp.sample.port", port);
		config.put("ftp.sample.passwd", "secret");
		config.put("ftp.sample.dir", listed.getPath());
		config.put("ftp.sample.targetdir", "/up");
		try {
			// main first runs the upload given by its nine arguments, then the configured list,
			// which sends listed.txt from the ftp.sample folder.
			CSWFtp.main(new String[] {"127.0.0.1", port, "velvitix", "secret", dir.getPath(), "b.hwp", "/up", "false", "fileonly"});
		} finally {
			config.putAll(old);
		}
		assertTrue(fs.exists("/up/b.hwp"));
		assertTrue(fs.exists("/up/listed.txt"));
	}

	@Test
	public void listsAndDownloads() throws Exception {
		CSWFtp ftp = new CSWFtp("127.0.0.1", Integer.parseInt(port), "velvitix", "secret");
		try {
			ftp.cd("/up");
			String[] names = ftp.listFileNames();
			assertEquals(3, names.length); // the first line is skipped
			assertTrue(Arrays.asList("r1.txt", "r2.hwp", "r3.txt", "R&D notes.txt").containsAll(Arrays.asList(names))); // whole names, no CR
			String[] txt = ftp.listFileNames(".txt");
			// Every listed name ends in .txt or .hwp, so the two filtered lists together cover the
			// whole listing.
			assertEquals(names.length - ftp.listFileNames(".hwp").length, txt.length);
			for (String name : txt) assertTrue(name.endsWith(".txt"));

			File local = new File(dir, "down.txt");
			// getFile returns the number of bytes written, 12 for "remote three".
			assertEquals(12, ftp.getFile("r3.txt", local.getPath()));
			assertEquals("remote three", new String(Files.readAllBytes(local.toPath())));
			// Slist wraps the listing in a TEXTAREA for a page.
			String list = ftp.Slist();
			assertTrue(list.startsWith("<TEXTAREA name=list cols=80 rows=10>") && list.contains("r2.hwp"));
			assertTrue(list.contains(" R&amp;D notes.txt")); // names are escaped in the page
			try {
				// A missing remote file throws, with the server's 550 reply in the message.
				ftp.getFile("missing.txt", local.getPath());
				fail("a missing file");
			} catch (Exception e) {
				assertTrue(e.getMessage().contains("550"));
			}
		} finally {
			// The connection is closed even when an assertion fails.
			ftp.close();
		}
	}
}
