/*
 * Exercises the groupware utilities against the sample store under ../sample/hs and against tables
 * the installer rebuilds once for the class. Tests that change files work on copies made by
 * copyOfOldbox in TestUtil directories. Tests that change shared settings (the gw.sanc.root system
 * property, the InfoSet map) put them back in finally blocks. Console tools are run through their
 * main methods, with TestUtil.out collecting what they print. The migration test then checks the
 * rows and files MigDocbox leaves behind.
 */
package com.velvitix.member.hs;

import static org.junit.Assert.*;

import com.hs.frmwk.xml.dom.Element;
import com.hs.gw.appr.bizproc.HoxDomUtil;
import com.velvitix.TestUtil;
import com.velvitix.member.hs.util.GWFileUtil;
import com.velvitix.member.hs.util.HoxUtil;
import com.velvitix.member.hs.util.MailUtil;
import com.velvitix.member.hs.util.mig.MigDocbox;
import com.velvitix.system.InfoSet;
import com.velvitix.test.Test;
import com.velvitix.util.install.Installer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.HashMap;
import java.util.zip.ZipFile;

import org.junit.BeforeClass;

/** The groupware document tools on the stand-ins and the sample store in sample/hs/. */
public class GroupwareTest {
	/**
	 * APPRID is what GWFileUtil.getAppridFormMsgid gives for MSGID, as checked below, so the
	 * sample files named after either id belong to one document.
	 */
	static final String MSGID = "00000000011900325339", APPRID = "00000090030002533900";
	/**
	 * Resolved from the working directory, so the tests expect to run one level below the folder
	 * that holds sample/.
	 */
	static final Path SAMPLE = Paths.get("..", "sample", "hs").toAbsolutePath().normalize();

	@BeforeClass
	public static void sampleTables() throws Exception {
		// Uninstall runs before install so each run of the class starts from tables the installer
		// has just created, whatever an earlier run inserted.
		TestUtil.out(() -> Installer.main(new String[] {"uninstall"}));
		TestUtil.out(() -> Installer.main(new String[] {"install"}));
	}

	/**
	 * Copies the sample oldbox tree into a TestUtil directory so tests can overwrite files.
	 * Files.walk visits a directory before its entries, so each folder exists before its files are
	 * copied. REPLACE_EXISTING lets a later copy run over an earlier one.
	 */
	static File copyOfOldbox() throws Exception {
		File dir = TestUtil.dir("oldbox");
		Path from = SAMPLE.resolve("oldbox");
		for (Path path : (Iterable<Path>) Files.walk(from)::iterator) {
			Path to = dir.toPath().resolve(from.relativize(path).toString());
			if (Files.isDirectory(path)) Files.createDirectories(to);
			else Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING);
		}
		return dir;
	}

	@org.junit.Test
	public void idsAndPathsOfBothVersions() {
		// In the layout given 5, a path is the date folders plus prefix, id tail and ".1". The
		// index is appended only when it is not zero, and an empty prefix leaves just the folder.
		assertEquals(APPRID, GWFileUtil.getAppridFormMsgid(MSGID));
		assertEquals("2009/1/3/253/ng1900325339.1", GWFileUtil.getPath(MSGID, 5, "ng", 0));
		assertEquals("2009/1/3/253/a1900325339.1.2", GWFileUtil.getPath(MSGID, 5, "a", 2));
		assertEquals("2009/1/3/253/", GWFileUtil.getPath(MSGID, 5, "", 0));
		// In the layout given 7, the file is named by the approval id with its last two digits
		// replaced by a code for the kind: w gives 01, g gives 02, s gives 03, and attachment
		// index 2 gives 52.
		assertEquals("2009/1/3/339/00000090030002533901", GWFileUtil.getPath(APPRID, 7, "w", 0));
		assertEquals("2009/1/3/339/00000090030002533952", GWFileUtil.getPath(APPRID, 7, "a", 2));
		// A different id lands in different date folders, so the folders come from the id itself.
		assertEquals("1998/2/1/339/00000980320002533902", GWFileUtil.getPath("00000980320002533900", 7, "g", 0));
		assertEquals("00000090030002533903", GWFileUtil.getObjectID(APPRID, "s", 0));
		// An unknown kind gives an empty id rather than an exception.
		assertEquals("", GWFileUtil.getObjectID(APPRID, "x", 0));
		// The expected value is a count of seconds, not milliseconds.
		assertEquals(1230944400, GWFileUtil.getNumberDate("2009.1.3 10:0:0"));
	}

	@org.junit.Test
	public void gwFileUtilUncompressesAndListsAttachments() throws Exception {
		File dir = copyOfOldbox();
		// The trailing separator matters because the assertions build file names by appending to
		// this string.
		String doc = new File(dir, "2009/1/3/253/").getPath() + "/";
		// unhc20 is given only the body file but also handles the other files in its folder. Each
		// file it can inflate is written beside it with .uncompress.out appended. The AH file is
		// not compressed data, so it is reported with the inflater's incorrect header check
		// message.
		String out = TestUtil.out(() -> GWFileUtil.main(new String[] {"unhc20", doc + "w1900325339.1"}));
		assertTrue(out.contains("ah1900325339.1\t\t==> incorrect header check"));
		assertEquals("2009년 업무 보고 본문\n", new String(Files.readAllBytes(Paths.get(doc + "w1900325339.1.uncompress.out")), "UTF-8"));
		assertEquals("첨부 2: 일정표\n", new String(Files.readAllBytes(Paths.get(doc + "a1900325339.1.2.uncompress.out")), "UTF-8"));

		// attlist prints one line per attachment: its index counted from 0, its name and its size.
		out = TestUtil.out(() -> GWFileUtil.main(new String[] {"attlist", doc + "ah1900325339.1"}));
		assertEquals("0 보고서.txt 26\n1 일정표.txt 20\n", out);
		// A missing AH file raises IllegalArgumentException rather than yielding an empty list.
		try {
			GWFileUtil.getListAttachInfo(doc + "missing");
			fail("a missing AH file");
		} catch (IllegalArgumentException e) {
		}
	}

	@org.junit.Test
	public void hoxUtilReadsAndEditsTheApprovalFile() throws Exception {
		// HoxUtil.main finds the approval file for the id under gw.sanc.root and prints its title.
		// The property is cleared afterwards so no later test resolves against the sample folder.
		System.setProperty("gw.sanc.root", SAMPLE.resolve("sanc").toString());
		try {
			assertEquals("2009년 업무 보고\n", TestUtil.out(() -> HoxUtil.main(new String[] {APPRID})));
		} finally {
			System.clearProperty("gw.sanc.root");
		}
		File hox = new File(TestUtil.dir("hox"), "hox.xml");
		Files.write(hox.toPath(), "<hox><docInfo><title>old</title></docInfo><attach><file no=\"1\">a</file><file no=\"2\">b</file></attach></hox>".getBytes());
		HoxUtil util = new HoxUtil();
		String path = hox.getPath();
		// replaceHox with a list rewrites the matching nodes in document order, one value each.
		// addHox with an attribute value that already exists (no=2) replaces that node's text
		// instead of adding a second node. The text check below shows that exactly a2, b3 and c
		// remain.
		util.replaceHox(path, "/hox/docInfo/title", "new title");
		util.replaceHox(path, "/hox/attach/file", Arrays.asList("a2", "b2"));
		util.addHox(path, "/hox/attach", "file", "c", "no", "3");
		util.addHox(path, "/hox/attach", "file", "b3", "no", "2");
		assertEquals("new title", util.getHoxValue(path, "/hox/docInfo/title"));
		assertEquals("b3", util.getHoxValue(path, "/hox/attach/file", "no", "2"));
		assertEquals("c", util.getHoxValue(path, "/hox/attach/file", "no", "3"));
		assertEquals("a2b3c", HoxDomUtil.getDomRoot(path).getText().replaceAll("new title", ""));
		// A list whose length differs from the number of matches throws, and the file keeps its
		// earlier contents.
		try {
			util.replaceHox(path, "/hox/attach/file", Arrays.asList("only one"));
			fail("a count that differs");
		} catch (Exception e) {
			assertEquals("a2", util.getHoxValue(path, "/hox/attach/file", "no", "1"));
		}
		// A path that matches nothing reads as an empty string.
		assertEquals("", util.getHoxValue(path, "/hox/none"));
	}

	@org.junit.Test
	public void mailUtilListsOldSentMail() throws Exception {
		// These are the two ids the installed tables hold for old sent mail, printed one per line.
		assertEquals("M001\nM002\n", TestUtil.out(() -> MailUtil.main(new String[0])));
	}

	@org.junit.Test
	public void ngFileParticipants() throws Exception {
		// The sample NG file is placed at this fixed absolute path before Test.main runs. Only the
		// tail of the output is checked: the three participant lines and the closing line.
		Path ng = Paths.get("D:/dev/temp/test/oldbox/2009/1/3/253/ng1900325339.1");
		Files.createDirectories(ng.getParent());
		Files.copy(SAMPLE.resolve("oldbox/2009/1/3/253/ng1900325339.1"), ng, StandardCopyOption.REPLACE_EXISTING);
		assertTrue(TestUtil.out(() -> Test.main(new String[0])).endsWith("기안 홍길동\n검토 김철수\n결재 이영희\ntest ok\n"));
	}

	@org.junit.Test
	public void migDocboxRegistersCopiesAndZips() throws Exception {
		File work = TestUtil.dir("mig");
		File oldbox = copyOfOldbox();
		String doc = oldbox.getPath() + "/2009/1/3/253/";
		new File(work, "tmp").mkdir();
		// InfoSet.get() returns the shared settings map, so a copy is kept and written back in
		// finally. The three docpath settings point the migration at the copied oldbox and at new
		// and tmp folders under the work directory.
		HashMap settings = InfoSet.get();
		HashMap old = new HashMap(settings);
		settings.put("member.hs.util.mig.docpath_old", oldbox.getPath() + "/");
		settings.put("member.hs.util.mig.docpath_new", work.getPath() + "/new/");
		settings.put("member.hs.util.mig.docpath_tmp", work.getPath() + "/tmp/");
		try {
			Path att = Paths.get(doc + "a1900325339.1.2");
			byte[] hc20 = Files.readAllBytes(att);
			Files.write(att, "not compressed".getBytes()); // an attachment that can't be zipped fails the record
			MigDocbox.main(new String[0]);
			// Nothing is written for the failed record, neither a result row nor a folder member
			// row. The attachment's original bytes are then put back for the second run.
			assertEquals(0, TestUtil.count("system", "new_docbox_result") + TestUtil.count("system", "new_fldrmbr2"));
			Files.write(att, hc20);

			Files.copy(Paths.get(doc + "w1900325339.1"), Paths.get(doc + "w1900325340.1")); // a second document without its AH file
			try (Connection con = TestUtil.connect("system")) {
				// Registers the second document in old_docbox so the next run picks it up.
				con.createStatement().execute("insert into old_docbox values ('00000000011900325340', 'no files', 1, '0', 1230944500, 'B01', '1')");
			}
			MigDocbox.main(new String[0]);
		} finally {
			settings.putAll(old);
		}
		assertEquals(4, TestUtil.count("system", "new_fldrmbr2 where fldrid = 'F001'"));
		assertEquals(3, TestUtil.count("system", "new_participant where apprid = '" + APPRID + "'"));
		assertEquals(3, TestUtil.count("system", "new_flow where apprid = '" + APPRID + "'"));
		// After both runs, the sample document has status 1. The document without its AH file is
		// stored under the approval id derived from its message id and has status 3.
		assertEquals(1, TestUtil.count("system", "new_docbox_result where apprid = '" + APPRID + "' and migstatus = '1'"));
		assertEquals(1, TestUtil.count("system", "new_docbox_result where apprid = '00000090030002534000' and migstatus = '3'"));
		try (Connection con = TestUtil.connect("system");
				ResultSet rs = con.createStatement().executeQuery("select objectid, name from new_document where apprid = '" + APPRID + "' order by objectid")) {
			// The body and the zipped attachments become two documents. The body keeps the 01
			// object id and a fixed name. The attachments share one 51 id, whose name is built
			// from the title and the attachment count.
			assertTrue(rs.next());
			assertEquals("00000090030002533901 결재본문(구).hwn", rs.getString(1) + " " + rs.getString(2));
			assertTrue(rs.next());
			assertEquals("00000090030002533951 2009년 업무 보고_첨부(2).zip", rs.getString(1) + " " + rs.getString(2));
			assertFalse(rs.next());
		}
		File body = new File(work, "new/2009/1/3/339/00000090030002533901");
		// The body is copied byte for byte, still compressed, into the newer date folder.
		assertArrayEquals(Files.readAllBytes(Paths.get(doc + "w1900325339.1")), Files.readAllBytes(body.toPath()));
		// The zip holds each attachment under the name from the AH list, the same names attlist
		// printed earlier.
		try (ZipFile zip = new ZipFile(new File(work, "new/2009/1/3/339/00000090030002533951"))) {
			assertEquals(2, zip.size());
			assertNotNull(zip.getEntry("보고서.txt"));
			assertNotNull(zip.getEntry("일정표.txt"));
		}
	}
}
