/*
 * Checks the rules shared by both query engines, the older DBExecuter and mini.DBExecuter with
 * DBExecuterExt, on t_eng in the system database and t_eng2 in compare. tables() creates both
 * tables and an H2 alias. It then registers named queries directly in InfoSet's shared maps
 * through query(), so no setting files are involved. Each test opens executers, runs paging,
 * parameter binding, commit and rollback, multi-statement updates, result set reading, procedure
 * calls and error paths, and closes them in finally, because open connections are counted in
 * SysInfo.vtCon. The old engine wraps several results in a HashMap, under "list" or "count", where
 * mini returns them directly.
 */
package com.velvitix.database;

import static org.junit.Assert.*;

import static com.velvitix.TestUtil.connect;
import static com.velvitix.TestUtil.count;

import com.velvitix.TestUtil;
import com.velvitix.database.mini.DBExecuterExt;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.SimpleResultSet;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of both query engines, on test tables in the two sample databases. */
public class EngineTest {

	static void query(String key, String sql, String column) {
		// The SQL goes straight into hmQuery, the map the engines look queries up in; key.column
		// holds the comma-separated parameter names bound to the ? marks in order, and "" means
		// none.
		InfoSet.hmQuery.put(key, sql);
		InfoSet.get().put(key + ".column", column);
	}

	static HashMap map(String... kv) {
		HashMap hm = new HashMap();
		// Pairs are read as kv[i], kv[i+1], so an odd count fails: map("a", "1", "b") reads kv[3]
		// and throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < kv.length; i += 2) hm.put(kv[i], kv[i + 1]);
		return hm;
	}

	static List ids(List list) {
		List ids = new ArrayList();
		// Reduces each row map to its "id" value so whole results can be compared as lists.
		for (Object row : list) ids.add(((Map) row).get("id"));
		return ids;
	}

	static List range(int from, int to) {
		List ids = new ArrayList();
		// Ids are built as strings, such as range(11, 13) giving "11", "12" and "13", because the
		// engines return column values as strings.
		for (int i = from; i <= to; i++) ids.add("" + i);
		return ids;
	}

	/** called by the test alias ENG_GREET: the second column stands for the OUT parameter */
	public static ResultSet greet(Connection con, String in, String out) throws SQLException {
		// The alias turns this method into a callable procedure, and H2 passes the connection as
		// the first argument.
		SimpleResultSet rs = new SimpleResultSet();
		rs.addColumn("IN", Types.VARCHAR, 100, 0);
		rs.addColumn("OUT", Types.VARCHAR, 100, 0);
		// One row: the input and "hello " plus the input, so a call with "kim" yields "hello kim".
		rs.addRow(in, "hello " + in);
		return rs;
	}

	@BeforeClass
	public static void tables() throws Exception {
		try (Connection con = connect("system"); Statement st = con.createStatement()) {
			st.execute("drop table if exists t_eng");
			st.execute("create table t_eng (id number(5) primary key, name varchar2(20), note clob)");
			// system_range(1, 25) is inclusive, giving 25 rows with ids 1 to 25, names n1 to n25
			// and a NULL note.
			st.execute("insert into t_eng (id, name) select x, 'n' || x from system_range(1, 25)");
			st.execute("create alias if not exists eng_greet for '" + EngineTest.class.getName() + ".greet'");
		}
		try (Connection con = connect("compare"); Statement st = con.createStatement()) {
			st.execute("drop table if exists t_eng2");
			// t_eng2 sits in the second database, so updates there show that commit, rollback and
			// close reach every connection an executer opened.
			st.execute("create table t_eng2 (id number(5), name varchar2(20))");
		}
		// With min 0 the query returns ids 1 to 25, which gives the paging tests a known total.
		query("eng.list", "select id, name from t_eng where id > ? and id <= 25 order by id", "min");
		// Only name is in the column list: name is bound to the ?, while max reaches the SQL only
		// through #max# text replacement.
		query("eng.repl", "select id from t_eng where name = ? and id < #max# order by id", "name");
		query("eng.ins", "insert into t_eng (id, name, note) values (?, ?, ?)", "id, name, note");
		query("eng.ins2", "insert into t_eng2 (id, name) values (?, ?)", "id,name");
		// Without this setting the query would use velvitix.database, the default database.
		InfoSet.get().put("eng.ins2.database", "compare");
		InfoSet.get().put("eng.multi", "eng.ins,eng.ins2");
		query("eng.note", "select note from t_eng where id = ?", "id");
		query("eng.upd", "update t_eng set note = 'multi' where id = 203", "");
		InfoSet.get().put("eng.multi2", "eng.ins,eng.upd");
		// Two statements joined by ";" share the single id parameter, for updateMultiQuery.
		query("eng.mq", "update t_eng set name = 'mq' where id = ?;update t_eng set note = 'mq' where id = ?", "id");
		query("eng.bad", "select * from no_such_table", "");
		query("eng.nodb", "select 1 from dual", "");
		// nodb has no database.nodb settings, which drives the error paths.
		InfoSet.get().put("eng.nodb.database", "nodb");
	}

	@Test
	public void pagingAndCounting() throws Exception {
		HashMap hm = map("min", "0");
		com.velvitix.database.mini.DBExecuter mini = new com.velvitix.database.mini.DBExecuter();
		DBExecuter old = new DBExecuter();
		try {
			// The third and fourth arguments are a zero-based row offset and a page size: skipping
			// 10 of ids 1 to 25 and taking 5 gives 11 to 15, while 0, 0 means no paging.
			assertEquals(range(11, 15), ids(mini.getList("eng.list", hm, 10, 5)));
			assertEquals(range(1, 25), ids(mini.getList("eng.list", hm, 0, 0)));
			// Offset 20 with size 10 leaves only 5 rows, ids 21 to 25.
			assertEquals(range(21, 25), ids(mini.getListExt("eng.list", hm, 20, 10, "")));
			assertEquals(range(6, 25), ids(mini.getList("eng.list", map("min", "5"))));
			assertEquals(25, mini.getCount("eng.list", hm));

			assertEquals(range(11, 15), ids(old.getList("eng.list", hm, 10, 5)));
			assertEquals(range(1, 25), ids(old.getList("eng.list", hm)));
			assertEquals(range(21, 25), ids((List) old.getListExt("eng.list", hm, 20, 10, "").get("list")));
			// With size 0 the offset of 20 is ignored and all 25 rows come back.
			assertEquals(range(1, 25), ids((List) old.getListExt("eng.list", hm, 20, 0, "").get("list")));
			// min 5 leaves ids 6 to 25, which is 20 rows.
			assertEquals(20, old.getCount("eng.list", map("min", "5")));
		} finally {
			mini.close();
			old.close();
		}
	}

	@Test
	public void parametersBindInColumnOrderAndNamesAreReplaced() throws Exception {
		com.velvitix.database.mini.DBExecuter mini = new com.velvitix.database.mini.DBExecuter();
		DBExecuter old = new DBExecuter();
		try {
			assertEquals(Arrays.asList("3"), ids(mini.getList("eng.repl", map("name", "n3", "max", "10"))));
			// n3 is id 3, and id < 3 is false, so the list is empty.
			assertEquals(Arrays.asList(), ids(mini.getList("eng.repl", map("name", "n3", "max", "3"))));
			assertEquals(Arrays.asList("3"), ids(old.getList("eng.repl", map("name", "n3", "max", "10"))));
			assertEquals(1, old.getCount("eng.repl", map("name", "n3", "max", "10")));
		} finally {
			mini.close();
			old.close();
		}
	}

	@Test
	public void updatesWaitForCommitAndRollBackOnEveryConnection() throws Exception {
		String longnote = new String(new char[600]).replace('\0', '가'); // 1800 bytes: a character stream
		com.velvitix.database.mini.DBExecuter mini = new com.velvitix.database.mini.DBExecuter();
		try {
			// One map returns a count of 1; the note is long enough to exercise the CLOB binding.
			assertEquals(1, mini.updateList("eng.ins", map("id", "101", "name", "one", "note", longnote)));
			int statements = mini.listStatement.size();
			List list = Arrays.asList(map("id", "102", "name", "two"), map("id", "103", "name", "three"));
			assertEquals(2, mini.updateList("eng.ins", list));
			assertEquals(statements, mini.listStatement.size()); // the same prepared statement
			// The count runs on a separate connection, so the uncommitted inserts are not visible
			// yet.
			assertEquals(0, count("system", "t_eng where id > 100"));
			mini.commit();
			assertEquals(3, count("system", "t_eng where id > 100"));
			// The whole CLOB text reads back unchanged.
			assertEquals(longnote, mini.getHashMap("eng.note", map("id", "101")).get("note"));

			assertEquals(1, mini.updateList("eng.ins", map("id", "104", "name", "four"), ""));
			assertEquals(1, mini.updateList("eng.ins2", map("id", "104", "name", "four"), ""));
			// After inserts into both databases, rollback returns 2.
			assertEquals(2, mini.rollback());
			mini.commit();
			mini.updateList("eng.ins", map("id", "105", "name", "five"), ""); // closed without a commit
		} finally {
			mini.close();
		}
		// 104 was rolled back and 105 was never committed before close, so neither row exists in
		// either database.
		assertEquals(0, count("system", "t_eng where id in (104, 105)") + count("compare", "t_eng2 where id = 104"));

		DBExecuter old = new DBExecuter();
		try {
			HashMap info = old.updateList("eng.ins", map("id", "111", "name", "old", "note", longnote));
			// The old engine's updateList returns an info map, and getCountUpdateList reads the
			// row count from it.
			assertEquals(1, old.getCountUpdateList(info));
			assertEquals(2, old.getCountUpdateList(old.updateList("eng.ins", Arrays.asList(map("id", "112"), map("id", "113")))));
			old.updateList("eng.ins2", map("id", "111", "name", "old"));
			assertEquals(0, count("system", "t_eng where id > 110") + count("compare", "t_eng2 where id = 111"));
			// As with rollback above, commit returns 2 after updates on the system and compare
			// databases.
			assertEquals(2, old.commit());
			assertEquals(longnote, old.getHashMap("eng.note", map("id", "111")).get("note"));
			old.updateList("eng.ins", map("id", "114"));
			old.rollback();
			old.updateList("eng.ins", map("id", "115")); // closed without a commit
		} finally {
			old.close();
		}
		// 114 was rolled back and 115 was lost at close, leaving 111, 112 and 113.
		assertEquals(3, count("system", "t_eng where id > 110"));
		assertEquals(1, count("compare", "t_eng2 where id = 111"));
	}

	@Test
	public void multiUpdatesResultSetsCallsAndClose() throws Exception {
		// A baseline, since other executers may still hold connections.
		int open = SysInfo.vtCon.size();
		HashMap lists = new HashMap();
		lists.put("eng.ins", Arrays.asList(map("id", "201", "name", "a"), map("id", "202", "name", "b")));
		lists.put("eng.ins2", Arrays.asList(map("id", "201", "name", "a")));

		DBExecuterExt ext = new DBExecuterExt();
		try {
			HashMap ret = ext.updateMulti("eng.multi", lists);
			// Each query named in eng.multi runs over its own list of maps, and the counts come
			// back as strings keyed by query name.
			assertEquals("2", ret.get("eng.ins"));
			assertEquals("1", ret.get("eng.ins2"));
			// Both ;-separated statements run with id 201 and their counts add up: 1 + 1 = 2.
			assertEquals(2, ext.updateMultiQuery("eng.mq", map("id", "201")));
			ext.commit();

			ResultSet rs = ext.getRs("eng.note", map("id", "201"));
			String[] names = ext.getColumnNames(rs);
			// The column label comes back as "note", the key used in the row maps.
			assertEquals(Arrays.asList("note"), Arrays.asList(names));
			assertTrue(rs.next());
			assertEquals(map("note", "mq"), ext.getMap(rs, names));
			int statements = ext.listStatement.size();
			rs = ext.getRs("eng.note", map("id", "202"));
			assertEquals(statements, ext.listStatement.size()); // the cached statement
			assertTrue(rs.next());
			// Row 202's note is NULL, and getMap, getLargeData and the old engine's getLargeData
			// all turn it into "".
			assertEquals(map("note", ""), ext.getMap(rs));
			assertEquals(map("note", ""), ext.getLargeData(new HashMap(), rs, "note")); // a NULL large column
			assertEquals(map("note", ""), new DBExecuter().getLargeData(new HashMap(), rs, "note"));

			// "in" is bound from the map to the first ?, and the OUT value comes back under "out".
			assertEquals(map("out", "hello kim"), ext.call("system", "call eng_greet(?, ?)", new String[] {"in"}, new String[] {"out"}, map("in", "kim")));
			assertTrue(ext.callSp("system", "call eng_greet('a', 'b')"));
			// callSp reports a failed call as false instead of throwing.
			assertFalse(ext.callSp("system", "call no_such_procedure()"));
			// ext holds two connections, one for each database it touched, and close at the end
			// removes both from vtCon.
			assertEquals(open + 2, SysInfo.vtCon.size());
		} finally {
			ext.close();
		}
		assertEquals(open, SysInfo.vtCon.size());
		assertEquals(1, count("compare", "t_eng2 where id = 201"));

		com.velvitix.database.mini.DBExecuter mini = new com.velvitix.database.mini.DBExecuter();
		DBExecuter old = new DBExecuter();
		try {
			lists.put("eng.ins", Arrays.asList(map("id", "203", "name", "c")));
			HashMap ret = mini.updateMultiKey("eng.multi", lists);
			assertEquals("1", ret.get("eng.ins"));
			HashMap one = new HashMap();
			one.put("eng.ins", Arrays.asList(map("id", "205", "name", "e")));
			ret = mini.updateMultiKey("eng.multi2", one); // eng.upd has no list: it runs once on that map
			// The update finds id 203 because the insert just made on the same uncommitted
			// connection is visible to it.
			assertEquals("1", ret.get("eng.upd"));
			lists.put("eng.ins", Arrays.asList(map("id", "204", "name", "d")));
			lists.put("eng.ins2", Arrays.asList(map("id", "204", "name", "d")));
			ret = old.updateMulti("eng.multi", lists);
			// The old engine nests a map with "count" under each query name.
			assertEquals("1", ((HashMap) ret.get("eng.ins2")).get("count"));
			mini.commit();
			old.commit();
			assertEquals(map("out", "hello lee"), old.call("system", "call eng_greet(?, ?)", new String[] {"in"}, new String[] {"out"}, map("in", "lee")));
			assertTrue(old.callSp("system", "call eng_greet('a', 'b')"));
		} finally {
			mini.close();
			old.close();
		}
		assertEquals(2, count("system", "t_eng where id in (203, 204)"));
		assertEquals(open, SysInfo.vtCon.size());
	}

	@Test
	public void errorsAndAuditEntries() throws Exception {
		// Removing the counter makes the two failing eng.bad calls below add up to exactly "2".
		InfoSet.get().remove("eng.bad.count");
		com.velvitix.database.mini.DBExecuter mini = new com.velvitix.database.mini.DBExecuter();
		DBExecuter old = new DBExecuter();
		try {
			try {
				mini.getList("eng.bad");
				fail("a failing statement throws");
			} catch (SQLException e) {
				// The failure is also recorded in the settings under key.ExceptionMsg.
				assertEquals(e.getMessage(), InfoSet.get("eng.bad.ExceptionMsg"));
			}
			try {
				mini.getList("eng.nodb");
				fail("an unknown database throws");
			} catch (ClassNotFoundException e) { // the cause, not a NullPointerException
				assertEquals(e.getClass().getName(), InfoSet.get("eng.nodb.Exception"));
			}
			try {
				// Id 1 already exists, so the primary key rejects the insert.
				mini.updateList("eng.ins", map("id", "1"));
				fail("a duplicate key throws");
			} catch (SQLException e) {
				assertEquals(e.getMessage(), InfoSet.get("eng.ins.ExceptionMsg"));
			}

			// The old engine records the failure and returns an empty list instead of throwing.
			assertTrue(((List) old.getList("eng.bad", null, 0, 0, "").get("list")).isEmpty());
			assertEquals("2", InfoSet.get("eng.bad.count"));
			// setExecTime keeps the largest time seen in maxtime, so it can never be below the
			// last exectime.
			assertTrue(Long.parseLong(InfoSet.get("eng.bad.maxtime")) >= Long.parseLong(InfoSet.get("eng.bad.exectime")));
			// Removing the entry first proves that the old engine records the exception itself.
			InfoSet.get().remove("eng.nodb.Exception");
			assertTrue(((List) old.getList("eng.nodb", null, 0, 0, "").get("list")).isEmpty());
			assertEquals(ClassNotFoundException.class.getName(), InfoSet.get("eng.nodb.Exception"));
			try {
				old.updateList("eng.nodb", new HashMap());
				fail("an unknown database throws");
			} catch (ClassNotFoundException e) {
			}
			// The old engine's getCount returns 0 for the unknown database.
			assertEquals(0, old.getCount("eng.nodb", null));
			Connection refusing = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Connection.class}, (proxy, method, args) -> {
				if ("commit".equals(method.getName())) throw new SQLException("commit refused");
				return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
			});
			mini.hmCon.put("refusing", refusing);
			old.hmCon.put("refusing", refusing);
			for (TestUtil.Body commit : new TestUtil.Body[] {mini::commit, old::commit}) {
				try {
					commit.run();
					fail("a refused commit throws");
				} catch (SQLException e) {
					assertEquals("commit refused", e.getMessage());
				}
			}
			try {
				old.updateList("eng.ins", map("id", "2"));
				fail("a duplicate key throws");
			} catch (SQLException e) {
				// The old engine records the duplicate-key message even though it also throws.
				assertTrue(InfoSet.get("eng.ins.ExceptionMsg").startsWith("Unique index"));
			}
		} finally {
			mini.close();
			old.close();
		}
	}
}
