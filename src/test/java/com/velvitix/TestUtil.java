package com.velvitix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import com.velvitix.system.InfoSet;

/** Helpers shared by the tests. */
public class TestUtil {

	public interface Body {
		void run() throws Exception;
	}

	/** Runs the body and returns what it printed on System.out. */
	public static String out(Body body) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bos, true, "UTF-8"));
		try {
			body.run();
		} finally {
			System.setOut(old);
		}
		String s = bos.toString("UTF-8");
		old.print(s);
		return s;
	}

	/** A class loader that loads the project's classes anew, with none of their static state. */
	public static URLClassLoader freshLoader() throws Exception {
		String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) urls[i] = new File(paths[i]).toURI().toURL();
		return new URLClassLoader(urls, ClassLoader.getSystemClassLoader().getParent());
	}

	/** A new empty folder under target/. */
	public static File dir(String name) throws Exception {
		File dir = new File("test-" + name + "-" + System.nanoTime()).getAbsoluteFile();
		Files.createDirectories(dir.toPath());
		return dir;
	}

	/** A connection of the sample settings' database db. */
	public static Connection connect(String db) throws Exception {
		return DriverManager.getConnection(InfoSet.getDBurl(db), InfoSet.getDBuser(db), InfoSet.getDBpasswd(db));
	}

	/** select count(*) from the rest. */
	public static int count(String db, String from) throws Exception {
		try (Connection con = connect(db); ResultSet rs = con.createStatement().executeQuery("select count(*) from " + from)) {
			rs.next();
			return rs.getInt(1);
		}
	}
}
