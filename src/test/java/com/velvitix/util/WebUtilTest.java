/*
 * Checks WebUtil's parameter handling, HTML helpers, paging and file download on requests and
 * responses built as dynamic proxies, so no servlet container is needed. request answers only the
 * few methods WebUtil is expected to call. Tests that change InfoSet settings or the static
 * download counter set them back in finally.
 */
package com.velvitix.util;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.system.InfoSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/** WebUtil's rules, on requests made here. */
public class WebUtilTest {

	/** name, values, name, values ... */
	static HttpServletRequest request(String method, Object... params) {
		// The LinkedHashMap keeps the given order, which getParameterNames hands out. A single
		// String is wrapped in a one-element array, and arrays are stored as they are.
		Map map = new LinkedHashMap();
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1] instanceof String ? new String[] {(String) params[i + 1]} : params[i + 1]);
		}
		return (HttpServletRequest) Proxy.newProxyInstance(WebUtilTest.class.getClassLoader(), new Class[] {HttpServletRequest.class}, (proxy, m, a) -> {
			switch (m.getName()) {
				case "getMethod": return method;
				case "getServerName": return "localhost";
				case "getHeader": return null;
				case "getParameterNames": return Collections.enumeration(map.keySet());
				case "getParameterValues": return map.get(a[0]);
				// getParameter returns the first value, as a servlet request does.
				case "getParameter": return map.containsKey(a[0]) ? ((String[]) map.get(a[0]))[0] : null;
				// Any other method throws, so a call WebUtil is not expected to make fails the
				// test.
				default: throw new UnsupportedOperationException(m.getName());
			}
		});
	}

	@Test
	public void parameters() throws Exception {
		WebUtil wu = new WebUtil(request("GET", "Name", "kim", "a", new String[] {"1", "2"}, "b", "x"));
		assertEquals("kim", wu.getParam("Name"));
		assertEquals("none", wu.getParam("missing", "none"));
		// hmparam keeps each name as given, with its first value. getParamHashMapToLowerKey gives
		// the same values under lower-cased names.
		assertEquals("kim", wu.hmparam.get("Name"));
		assertEquals("kim", wu.getParamHashMapToLowerKey().get("name"));
		// getParamList makes one map per value of the multi-valued a, two maps here. The second
		// map holds a's second value and the single value of b.
		List list = wu.getParamList();
		assertEquals(2, list.size());
		assertEquals("2", ((Map) list.get(1)).get("a"));
		assertEquals("x", ((Map) list.get(1)).get("b"));

		// toKOR re-reads the parameters' bytes when the encode settings are there
		String utf8AsLatin1 = new String("한글".getBytes("UTF-8"), "ISO-8859-1");
		HashMap settings = InfoSet.get();
		settings.put("velvitix.config.encode.post.from", "ISO-8859-1");
		settings.put("velvitix.config.encode.post.to", "UTF-8");
		try {
			// Only POST parameters are re-decoded with the two encode settings: the POST gives the
			// Hangul back, and the GET keeps the misread text.
			assertEquals("한글", new WebUtil(request("POST", "k", utf8AsLatin1)).getParam("k"));
			assertEquals(utf8AsLatin1, new WebUtil(request("GET", "k", utf8AsLatin1)).getParam("k"));
		} finally {
			settings.remove("velvitix.config.encode.post.from");
			settings.remove("velvitix.config.encode.post.to");
		}
	}

	@Test
	public void inputsSelectCookieAndSort() throws Exception {
		WebUtil wu = new WebUtil(request("GET"));
		HashMap hm = new HashMap();
		hm.put("k", "<\"v\">");
		// The hidden box is a text input hidden by style, with its value HTML-escaped. In
		// getInputBox, a key absent from the map falls back to the default value.
		assertEquals("<INPUT TYPE=TEXT STYLE='display:none' NAME=\"k\" VALUE=\"&lt;&quot;v&quot;&gt;\">", wu.getHiddenBox(hm, "k"));
		assertEquals("<INPUT TYPE=TEXT NAME=\"n\" VALUE=\"dflt\">", wu.getInputBox("TEXT", hm, "n", "dflt"));

		HashMap a = new HashMap(), b = new HashMap();
		a.put("code", "A");
		a.put("name", "first");
		b.put("code", "B");
		b.put("name", "second");
		// Each option starts on a new indented line. The option whose code equals the selected
		// value is marked selected and highlighted.
		assertEquals("\n\t<option value=\"A\">first</option>\n\t<option value=\"B\" selected STYLE='BACKGROUND:PINK'>second</option>",
			wu.getSelectBox(Arrays.asList(a, b), "code", "name", "B"));

		Cookie[] cookies = {new Cookie("id", "kim"), new Cookie("lang", "ko")};
		assertEquals("ko", wu.getCookie(cookies, "lang"));
		// A null cookie array gives an empty string.
		assertEquals("", wu.getCookie(null, "lang"));

		// When the current sort is this column ascending, the header shows ▲ and links to the
		// descending sort. When it is descending, the header shows ▼ and links back to ascending.
		// For another column there is no arrow and the link sorts ascending.
		assertTrue(wu.getScriptSort("Name", "name", "name").endsWith("goSort('name desc');return false;\">Name \u25B2</a>"));
		assertTrue(wu.getScriptSort("Name", "name", "name desc").endsWith("goSort('name');return false;\">Name \u25BC</a>"));
		assertTrue(wu.getScriptSort("Name", "name", "id").endsWith("goSort('name');return false;\">Name</a>"));
	}

	@Test
	public void pagingNumbersAndNavigator() throws Exception {
		WebUtil wu = new WebUtil(request("GET", "curpage", "13", "q", "a\"b"));
		// Page 13 at the default 10 rows a page starts at row (13 - 1) * 10 = 120. At 20 rows a
		// page, page 3 starts at (3 - 1) * 20 = 40.
		assertEquals(120, wu.getIntStartRow());
		assertEquals(120, wu.getStartRow("curpage"));
		assertEquals(13, wu.currentpage);
		assertEquals(40, wu.getStartRow(3, 20));
		// A single row needs no navigator, so the pager is empty.
		assertEquals("", wu.getPager(1));
		String nav = wu.getPager(250); // 25 pages, 10 a block: page 13 shows 11 to 20
		// The block links go to the pages just before and after the shown block, 10 and 21, and
		// the last link goes to 25. The current page is shown in bold.
		assertTrue(nav.contains("goPage(10)") && nav.contains("goPage(21)") && nav.contains("goPage(25)"));
		assertTrue(nav.contains("[11]") && nav.contains("[20]") && !nav.contains("[21]") && !nav.contains("[10]"));
		assertTrue(nav.contains("<b style='color:black'>13</b>"));
		// Other request parameters are carried as hidden inputs, with quotes escaped.
		assertTrue(nav.contains("<input type='hidden' name='q' value=\"a&quot;b\">"));
		// Without curpage the start row is 0.
		assertEquals(0, new WebUtil(request("GET")).getIntStartRow());
	}

	@Test
	public void downloadFile() throws Exception {
		File file = new File(TestUtil.dir("download"), "report.txt");
		Files.write(file.toPath(), "download body".getBytes());
		Map headers = new HashMap();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Collects what WebUtil writes so the body can be compared.
		ServletOutputStream sos = new ServletOutputStream() {
			public void write(int b) {
				body.write(b);
			}

			public boolean isReady() {
				return true;
			}

			public void setWriteListener(WriteListener listener) {
			}
		};
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {HttpServletResponse.class}, (proxy, m, a) -> {
			if (m.getName().equals("getOutputStream")) return sos;
			// Two-argument calls such as setHeader are recorded as name and value. A one-argument
			// call such as setContentType is recorded under its own argument, which is why the
			// content type appears as both key and value.
			headers.put(a[0], a.length > 1 ? a[1] : a[0]);
			return null;
		});
		WebUtil wu = new WebUtil(request("GET"));
		wu.downloadFile(resp, file.getPath(), "");
		assertEquals("download body", body.toString());
		assertEquals("attachment;filename=report.txt", headers.get("Content-Disposition"));
		assertEquals("application/octet-stream", headers.get("application/octet-stream"));
		// The count of running downloads is back at 0 once the download finishes.
		assertEquals(0, WebUtil.downloadusercount);
		try {
			wu.downloadFile(resp, file.getPath() + ".missing", "x");
			fail("a missing file");
		} catch (Exception e) {
			// A missing file fails with a cause whose message says the file does not exist.
			assertEquals("파일이 존재하지 않습니다.", e.getCause().getMessage());
		}
		// With the counter at 10 the download is refused, and the message shows 10 of 10 users.
		// The counter is reset in finally so other tests are not blocked.
		WebUtil.downloadusercount = 10;
		try {
			wu.downloadFile(resp, file.getPath(), "x");
			fail("too many users");
		} catch (Exception e) {
			assertTrue(e.getMessage().startsWith("사용자(10/10)"));
		} finally {
			WebUtil.downloadusercount = 0;
		}
	}
}
