/*
 * Runs the programs that work on the sample databases (Installer, both DBExecuter mains,
 * DBCompare, MigSimple and License) and checks what they print or log and the rows they leave
 * behind. sampleDatabase rebuilds the sample tables once before the tests, and TestUtil.out
 * captures each program's System.out while still echoing it to the console. The tests share the
 * global settings held in InfoSet and Config. Where a test swaps one of them, such as install,
 * mig.src.table or the query map, it puts the old value back in a finally block so later tests see
 * the sample settings.
 */
package com.velvitix.database;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.loader.SgmlLoader;
import com.velvitix.system.Config;
import com.velvitix.system.InfoSet;
import com.velvitix.systool.License;
import com.velvitix.tool.db.DBCompare;
import com.velvitix.util.MigSimple;
import com.velvitix.util.install.Installer;

import java.io.File;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/** The programs that run on the sample databases, as their README commands start them. */
public class DatabaseJobsTest {

	@BeforeClass
	public static void sampleDatabase() throws Exception {
		// Uninstall runs before install so that install starts from dropped tables, whatever an
		// earlier or failed run left behind.
		TestUtil.out(() -> Installer.main(new String[] {"uninstall"}));
		TestUtil.out(() -> Installer.main(new String[] {"install"}));
	}

	@Test
	public void installerRunsEveryStatementAndCommitsOnce() throws Exception {
		String out = TestUtil.out(() -> Installer.main(new String[] {"uninstall"}));
		// Each line reads list.position,key followed by the result, with positions counted from 0;
		// the custom run below shows this, since jobs.inst.bad is the second entry of its list and
		// prints as 0.1.
		assertTrue(out.contains("0.0,velvitix.sql.tab.drop.....\tOK\n"));
		assertTrue(out.contains("1.1,velvitix.sql.compare.dept.drop.....\tOK\n"));
		assertTrue(out.contains("2.10,member.hs.sql.mail_box.drop.....\tOK\n[UNINSTALL END]"));
		out = TestUtil.out(() -> Installer.main(new String[] {"install"}));
		assertTrue(out.contains("0.2,velvitix.sql.member.insert.....\tOK\n"));
		assertTrue(out.contains("1.1,velvitix.sql.compare.dept.create.....\tOK\n"));
		assertTrue(out.contains("2.14,member.hs.sql.mail_box.insert.....\tOK\n[INSTALL END]"));
		// The install leaves 12 member rows, the same number MigSimple later copies.
		assertEquals(12, TestUtil.count("system", "sample_member"));

		try (Connection con = TestUtil.connect("system")) {
			// Dropping t_inst first lets the create statement in the custom list succeed on every
			// run.
			con.createStatement().execute("drop table if exists t_inst");
		}
		EngineTest.query("jobs.inst.create", "create table t_inst (id number(5))", "");
		EngineTest.query("jobs.inst.bad", "insert into no_such_table values (1)", "");
		EngineTest.query("jobs.inst.insert", "insert into t_inst values (1)", "");
		// The install setting is a comma list of statement lists, so pointing it at jobs.inst
		// alone makes Installer run just these three statements.
		InfoSet.get().put("jobs.inst", "jobs.inst.create,jobs.inst.bad,jobs.inst.insert");
		String install = InfoSet.get("install");
		InfoSet.get().put("install", "jobs.inst");
		try {
			out = TestUtil.out(() -> Installer.main(new String[] {"install"}));
		} finally {
			InfoSet.get().put("install", install);
		}
		// The failing insert prints the database error in place of OK and the run goes on: the
		// later insert still runs, and its row survives, so t_inst ends with 1 row.
		assertTrue(out.contains("0.1,jobs.inst.bad.....\tTable \"NO_SUCH_TABLE\" not found"));
		assertTrue(out.contains("0.2,jobs.inst.insert.....\tOK\n[INSTALL END]"));
		assertEquals(1, TestUtil.count("system", "t_inst"));
	}

	@Test
	public void executerProgramsPrintTheirQueries() throws Exception {
		String out = TestUtil.out(() -> DBExecuter.main(new String[0]));
		// Both executer mains print their rows as HTML cells whose TITLE names the column.
		assertTrue(out.contains("<TD TITLE='user_name'>SA</TD>"));
		out = TestUtil.out(() -> com.velvitix.database.mini.DBExecuter.main(new String[0]));
		assertTrue(out.contains("<TD TITLE='tname'>SAMPLE_MEMBER</TD>"));
		assertTrue(out.contains("<TD TITLE='tname'>TAB</TD>"));
	}

	@Test
	public void dbCompareLogsChangedRemovedAndAddedColumns() throws Exception {
		StringWriter log = new StringWriter();
		// DBCompare reports through its log4j logger rather than System.out, so a WriterAppender
		// with a message-only pattern captures the report; it is removed in finally so it does not
		// keep collecting output from later tests.
		WriterAppender appender = new WriterAppender(new PatternLayout("%m%n"), log);
		Logger.getLogger(DBCompare.class).addAppender(appender);
		try {
			DBCompare.main(new String[0]);
		} finally {
			Logger.getLogger(DBCompare.class).removeAppender(appender);
		}
		String out = log.toString();
		assertTrue(out.contains("sample_dept.DEPT_NAME\tCHARACTER VARYING(50) 이 CHARACTER VARYING(100) 으로 변경되었습니다."));
		assertTrue(out.contains("sample_dept.LOCATION 이(가) ......"));
		assertTrue(out.contains("sample_dept.PHONE@compare ( CHARACTER VARYING(20) )  이(가) \t추가되었습니다."));
		// DEPT_ID is the same in both databases, so the report has no line for it at all.
		assertFalse(out.contains("sample_dept.DEPT_ID"));
		assertTrue(out.contains("insert into sample_dept (DEPT_ID,DEPT_NAME,LOCATION) select DEPT_ID,DEPT_NAME,LOCATION from sample_dept;"));
	}

	@Test
	public void migSimpleReplacesTheDestinationRows() throws Exception {
		TestUtil.out(() -> MigSimple.main(new String[0]));
		// The second run finds the 12 rows from the first run and prints delete:12, insert:12,
		// which shows the destination is replaced rather than appended to.
		String out = TestUtil.out(() -> MigSimple.main(new String[0]));
		assertTrue(out.contains("sample_member delete:12, insert:12"));
		try (Connection con = TestUtil.connect("compare");
				ResultSet rs = con.createStatement().executeQuery("select joined, name from sample_member where id = 'm03'")) {
			assertTrue(rs.next());
			assertEquals(java.sql.Date.valueOf("2009-03-04"), rs.getDate(1));
			assertEquals("member 3", rs.getString(2));
		}

		// Config.getHashMap hands back the map MigSimple reads its settings from, so changing it
		// here redirects the next run.
		HashMap config = Config.getHashMap();
		Object src = config.get("mig.src.table");
		config.put("mig.src.table", "sample_dept"); // its columns are not in the destination: the copy fails after the delete
		try {
			TestUtil.out(() -> MigSimple.main(new String[0]));
		} finally {
			config.put("mig.src.table", src);
		}
		// The 12 rows are still there after the failing run, so the delete does not stick when the
		// copy fails.
		assertEquals(12, TestUtil.count("compare", "sample_member"));
	}

	@Test
	public void licenceForAnotherAddressIsWrittenButDoesNotValidate() throws Exception {
		// License empties InfoSet.hmQuery when the licence does not validate (checked below), so
		// the queries are copied first and restored in finally for the other tests.
		HashMap queries = new HashMap(InfoSet.hmQuery);
		try {
			String out = TestUtil.out(() -> License.main(new String[] {"XEP", "192.0.2.10", "100", "20301231"}));
			assertTrue(out.contains("XEP\n192.0.2.10\n100\n20301231\n"));
			assertTrue(out.contains("[LICENSE] false"));
			assertTrue(InfoSet.hmQuery.isEmpty());
			// The licence and object files are written under the config folder even though
			// validation fails.
			assertTrue(new File(SgmlLoader.confpath + "velvitix.lic").length() > 0);
			assertTrue(new File(SgmlLoader.confpath + "velvitix.obj").exists());
		} finally {
			InfoSet.hmQuery.putAll(queries);
		}
	}
}
