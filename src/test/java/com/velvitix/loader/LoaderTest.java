/*
 * Writes small files into new folders and checks how SgmlLoader turns XML settings into dotted
 * keys, what it skips or warns about, and that saving then loading gives the same keys back. It
 * also checks how ExcelLoader reads a workbook, writes it back out in several forms and loads it
 * as settings. Some calls change the shared InfoSet map or the config folder path, so those
 * changes are undone in finally blocks or with a reload.
 */
package com.velvitix.loader;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.system.InfoSet;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class LoaderTest {

	static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	@Test
	public void sgmlLoaderLoadsTheFolderAndSavesItBack() throws Exception {
		InfoSet.get(); // the settings are loaded before the folder changes
		File dir = TestUtil.dir("sgml");
		write(new File(dir, "a.xml"), "<ALLSYSTEM><sgmltest><db host=\"h1\" empty=\"\"><url>u1</url></db><db><url>u2</url></db></sgmltest></ALLSYSTEM>");
		// b.xml is malformed, c.xml has no ALLSYSTEM root, and d.txt is not an .xml file.
		write(new File(dir, "b.xml"), "<ALLSYSTEM><sgmltest><broken></ALLSYSTEM>");
		write(new File(dir, "c.xml"), "<sgmltest2><name>  n  </name></sgmltest2>");
		write(new File(dir, "d.txt"), "<ALLSYSTEM><sgmltest><txt>t</txt></sgmltest></ALLSYSTEM>");
		String old = SgmlLoader.confpath;
		SgmlLoader.confpath = dir.getPath();
		HashMap hm;
		try {
			hm = SgmlLoader.load();
		} finally {
			SgmlLoader.confpath = old;
		}
		// Attributes become keys under their element, empty attributes are dropped, and the second
		// db's url overwrites the first and is reported under WARNNING; c.xml's text is trimmed,
		// d.txt is ignored, and the broken file lands under Exception.
		assertEquals("h1", hm.get("sgmltest.db.host"));
		assertFalse(hm.containsKey("sgmltest.db.empty"));
		assertEquals("u2", hm.get("sgmltest.db.url"));
		assertEquals("n", hm.get("sgmltest2.name"));
		assertFalse(hm.containsKey("sgmltest.txt"));
		assertFalse(hm.containsKey("ALLSYSTEM.sgmltest"));
		assertEquals("\n;duplication:sgmltest.db.url", hm.get("WARNNING"));
		assertTrue(((String) hm.get("Exception")).startsWith(" ;"));

		HashMap part = new HashMap();
		// The parent keys are saved too, so the nesting can be rebuilt on load; the saved file
		// reads back with one extra key, its root ALLSYSTEM, which is removed before comparing.
		for (Object key : new String[] {"sgmltest", "sgmltest.db", "sgmltest.db.host", "sgmltest.db.url"}) {
			part.put(key, hm.get(key));
		}
		File saved = new File(dir, "saved.sgml");
		new SgmlLoader().save(part, saved.getPath());
		HashMap back = SgmlLoader.load(new HashMap(), saved.getPath());
		back.remove("ALLSYSTEM");
		assertEquals(part, back);
		SgmlLoader.load(InfoSet.get(), "");
	}

	@Test
	public void sgmlLoaderMainPrintsTheSettingsAndWarnings() throws Exception {
		try (URLClassLoader loader = TestUtil.freshLoader()) { // as from the command line: nothing loaded yet
			Class main = loader.loadClass(SgmlLoader.class.getName());
			// main is called by reflection because the class comes from the fresh loader, not from
			// the one this test was compiled against.
			String out = TestUtil.out(() -> main.getMethod("main", String[].class).invoke(null, (Object) new String[0]));
			assertTrue(out.contains("\n[velvitix.config.msg.level]=ERROR"));
			assertTrue(out.contains("WARNNING:\n;duplication:velvitix.test.xmlutil.extask.desc"));
		}
	}

	@Test
	public void excelLoaderMainWritesEveryFile() throws Exception {
		File dir = TestUtil.dir("excel");
		File book = new File(dir, "book.xls");
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet("users");
		String[][] rows = {{"id", "name"}, {"kim", "김철수"}, {"lee", "이영희"}};
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			row.createCell(0).setCellValue(rows[i][0]);
			row.createCell(1).setCellValue(rows[i][1]);
		}
		try (FileOutputStream fos = new FileOutputStream(book)) {
			wb.write(fos);
		}

		String out = TestUtil.out(() -> ExcelLoader.main(new String[] {book.getPath()}));
		// Row keys come out in HashMap order, so either order of id and name is accepted.
		assertTrue(out.contains("1:name=이영희,id=lee,") || out.contains("1:id=lee,name=이영희,"));
		assertTrue(out.trim().endsWith("end"));

		ExcelLoader excel = new ExcelLoader();
		// read maps each sheet name to a list of row maps keyed by the header row.
		HashMap read = excel.read(book.getPath());
		List users = (List) read.get("users");
		assertEquals(2, users.size());
		assertEquals("김철수", ((HashMap) users.get(0)).get("name"));
		// main has written these files beside the workbook, along with sql.sgml in the config
		// folder; each reads back equal to the original.
		assertEquals(read, excel.read(book.getPath() + ".new.xls"));
		assertEquals(users, excel.readSheet(book.getPath() + ".saveSheet.xls"));
		assertEquals(InfoSet.get(), excel.load(book.getPath() + ".unload.xls"));
		assertEquals("ERROR", SgmlLoader.load(new HashMap(), book.getPath() + ".xml").get("velvitix.config.msg.level"));
		HashMap backup = SgmlLoader.load(new HashMap(), SgmlLoader.confpath + "sql.sgml");
		SgmlLoader.load(InfoSet.get(), "");
		assertEquals("ERROR", backup.get("velvitix.config.msg.level"));

		// a blank header cell keeps its column's place, a blank row is skipped, "int" cuts numbers and keeps dates
		sheet = (wb = new HSSFWorkbook()).createSheet("blanks");
		HSSFRow head = sheet.createRow(0);
		head.createCell(1).setCellValue("id");
		head.createCell(2).setCellValue("n");
		head.createCell(3).setCellValue("d");
		HSSFRow row = sheet.createRow(2);
		row.createCell(0).setCellValue("k");
		row.createCell(1).setCellValue("kim");
		row.createCell(2).setCellValue(12345678901.5);
		row.createCell(3).setCellValue(new java.util.Date(0));
		HSSFCellStyle date = wb.createCellStyle();
		date.setDataFormat((short) 14);
		row.getCell(3).setCellStyle(date);
		File blanks = new File(dir, "blanks.xls");
		try (FileOutputStream fos = new FileOutputStream(blanks)) {
			wb.write(fos);
		}
		HashMap expected = new HashMap();
		expected.put("k", "kim");
		// The blank row 1 is skipped, and load turns the row k, kim into the setting k=kim.
		assertEquals(expected, excel.load(blanks.getPath()));
		// With "int", 12345678901.5 is cut to 12345678901, the blank header in column 0 becomes
		// the key "", and the date cell keeps its text form.
		InfoSet.get().put("velvitix.config.excel.read.number", "int");
		try {
			expected = new HashMap();
			expected.put("", "k");
			expected.put("id", "kim");
			expected.put("n", "12345678901");
			expected.put("d", row.getCell(3).toString());
			assertEquals(Arrays.asList(expected), excel.read(blanks.getPath()).get("blanks"));
		} finally {
			InfoSet.get().remove("velvitix.config.excel.read.number");
		}
	}
}
