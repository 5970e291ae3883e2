/*
 * Wraps one HttpServletRequest for a page. It re-decodes request parameters with configured
 * charsets, renders HTML form fields, select options, sort links and a page navigator, passes
 * values through request attributes, fetches URLs and streams local files to the response. The
 * constructor reads the debug flag and the paging sizes from InfoSet, takes a snapshot of the
 * parameters into hmparam, and keeps the server name in lickey for the license methods. The paging
 * helpers share PERPAGE, PERROW, totalcnt, currentpage and startrow on the instance. downloadFile
 * limits concurrent downloads with a static counter that every instance shares.
 */
package com.velvitix.util;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class WebUtil {
	public static void main(String[] args) {
	}

	/**
	 * When true, hidden fields render as visible text boxes and getStringNavigation prints its
	 * page arithmetic and a submit button; the constructor sets it from configuration.
	 */
	public boolean bdebug = false;
	//생성자 
	public WebUtil(HttpServletRequest req) {
		this.req = req;
		this.bdebug = "true".equals(InfoSet.get("velvitix.config.debug.web"));
		// parseInt throws NumberFormatException on a non-numeric setting, so construction fails.
		// PERROW is rows per page and PERPAGE is page links per navigator block;
		// getStringNavigation divides by both.
		this.PERPAGE = Integer.parseInt(InfoSet.get("velvitix.config.web.perpage", "10"));
		this.PERROW = Integer.parseInt(InfoSet.get("velvitix.config.web.perrow", "10"));
		// Runs after req is assigned, because getParamHashMap and toKOR both read req.
		this.hmparam = getParamHashMap();
		// The server name the client addressed becomes the key handed to StrUtil by getLicense,
		// setLicense and makeLicenseFile.
		lickey = req.getServerName();
	}
	public HttpServletRequest req = null;
	public int PERPAGE = 0;
	public int PERROW = 0;
	/**
	 * Callers set this before getPager() or getScriptPaging(); it stays 0 until they do.
	 */
	public int totalcnt = 0;
	public int currentpage = 1;
	public int startrow = 0;
	public String lickey = "";
	public HashMap hmparam = null;
	public String getParam(String key) {
		return getParam(key,"");
	}
	public String getParam(String key, String valueOfnull) {
		// The raw parameter goes through toKOR first, then to StrUtil.isNull together with the
		// fallback.
		return StrUtil.isNull(toKOR(req.getParameter(key)), valueOfnull);
	}
	public String getHiddenBox(HashMap hm,String key) {
		return getHiddenBox(hm,key,"");
	}
	
	/**
	 * The value is looked up in hm with valueOfnull as the fallback. Both name and value are
	 * HTML-escaped. In debug mode the box is visible and followed by an "=key" label.
	 */
	public String getHiddenBox(HashMap hm,String key, String valueOfnull) {
		if(bdebug)
		return 
		new StringBuffer()
		.append("<BR><INPUT TYPE=TEXT NAME=\"").append(escapeHtml(key)).append("\" VALUE=\"").append(escapeHtml(StrUtil.isNull(StrUtil.getStr(hm,key),valueOfnull))).append("\">")
		.append("=").append(escapeHtml(key))
		.toString();
		else
		return 
		new StringBuffer()
		.append("<INPUT TYPE=TEXT STYLE='display:none' NAME=\"").append(escapeHtml(key)).append("\" VALUE=\"").append(escapeHtml(StrUtil.isNull(StrUtil.getStr(hm,key),valueOfnull))).append("\">")
		.toString();

	}
	public String getInputBox(String type, HashMap hm,String key, String valueOfnull) {
		String str = "";
		// The name and the value, taken from hm with valueOfnull as the fallback, are
		// HTML-escaped.
		str += "<INPUT TYPE=" + type + " NAME=\"" + escapeHtml(key) + "\" VALUE=\""+escapeHtml(StrUtil.isNull(StrUtil.getStr(hm,key),valueOfnull))+"\">";
		return str;
	}
	public String getInputBox(String type, HashMap hm,String key) {
		return getInputBox(type,hm,key,"");
	}
	/**
	 * Re-decodes a string: it encodes it to bytes with the configured "from" charset and builds a
	 * new String from them with the "to" charset. For example, with from=8859_1 and to=euc-kr,
	 * each char of the string becomes one byte, and the byte run is read as EUC-KR. An empty "to"
	 * setting, or any exception such as an unknown charset, returns the input unchanged.
	 */
	public String toKOR(String s) {
		String ret = null;
		String TO = "";
		try {
			// Every method other than POST uses the GET settings.
			if(req.getMethod().equals("POST")) {
				TO=InfoSet.get("velvitix.config.encode.post.to");
				if("".equals(TO))
					return s;
				
				ret = new String(StrUtil.isNull(s).getBytes(InfoSet.get("velvitix.config.encode.post.from")), TO);
				if(isdebug)log.debug(new StringBuffer("toKOR(").append(s).append(") POST ").append(ret).toString());
			} else {
				TO=InfoSet.get("velvitix.config.encode.get.to");
				if("".equals(TO))
					return s;
				
				ret = new String(StrUtil.isNull(s).getBytes(InfoSet.get("velvitix.config.encode.get.from")), TO);
				if(isdebug)log.debug(new StringBuffer("toKOR(").append(s).append(") GET ").append(ret).toString());
			}
			
			return ret;
		} catch (Exception e) {
			return s;
		}
	}
	/**
	 * 파라메터에 들어온 값을 HasMap으로 얻어온다.
	 * @return
	 */
	public HashMap getParamHashMap() {
		HashMap hm = new HashMap();

		// getParameter yields only the first value of each name. Both the key and the value go
		// through toKOR.
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			hm.put(toKOR(key), toKOR(req.getParameter(key)));
		}
		return hm;
	}
	/**
	 * 파라메터에 들어온 값을 Key를 소문자를 변경해서 HasMap으로 얻어준다.
	 * @return
	 */
	public HashMap getParamHashMapToLowerKey() {
		HashMap hm = new HashMap();

		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			// Names that differ only in case collide after lowercasing, and the later one in
			// enumeration order wins.
			hm.put(toKOR(key).toLowerCase(), toKOR(req.getParameter(key)));
		}
		return hm;
	}	
	/**
	 * 파라메터에 들어온 값을 HashMap의 List로 얻어온다.
	 * @return
	 */
	public List getParamList() {
		// Turns multi-valued parameters into rows. For example, a=[1,2] and b=[x] give
		// [{a:1,b:x},{a:2,b:x}]. The longest array sets the row count, and shorter arrays repeat
		// their first value. With no parameters the result is an empty list.
		List list = new ArrayList();
		HashMap hmtmp = new HashMap();
		int maxcnt = 0;
		Enumeration e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String[] value = req.getParameterValues(key);
			if (value!=null && value.length>maxcnt)
				maxcnt = value.length;
			hmtmp.put(key, value);
		}
		for (int i = 0; i < maxcnt;i++) {
			HashMap hm = new HashMap();
			for (Iterator it = hmtmp.keySet().iterator();it.hasNext();) {
				String key = (String)it.next();
				String[] value = (String[])hmtmp.get(key);
				if(value!=null && i<value.length)
					hm.put(toKOR(key), toKOR(value[i]));
				else if(value!=null)
					hm.put(toKOR(key), toKOR(value[0]));
			}
			list.add(hm);
		}
		return list;
	}	

	public Object getReq(String key) {
		return req.getAttribute(key);
	}
	public List getReqList(String key) {
		return (List)req.getAttribute(key);
	}
	public int getReqInt(String key) {
		// The attribute must be a String, which setReq(String,int) guarantees. Any other type
		// throws ClassCastException, and a non-numeric text throws NumberFormatException.
		return Integer.parseInt(StrUtil.isNull((String)req.getAttribute(key),"0"));
	}
	public String getReqString(String key) {
		return StrUtil.isNull((String)req.getAttribute(key));
	}
	public void setReq(String key, List list) {
		req.setAttribute(key, list);
	}
	public void setReq(String key, HashMap hm) {
		req.setAttribute(key, hm);
	}
	public void setReq(String key, int count) {
		// Stored as text so that getReqInt's String cast and parse can read it back.
		req.setAttribute(key, new StringBuffer().append(count).toString());
	}
	public void setReq(String key, String strvalue) {
		req.setAttribute(key, strvalue);
	}

	/**
	 * DEFAULT 라이센스 비교용 방식으로 처리
	 * @return
	 */
	
	public String getLicense(String sData) {
		return StrUtil.getDeXData(sData, lickey);
	}
	
	public String setLicense(String sData) {
		return StrUtil.getXData(sData, lickey);
	}
	
	public void makeLicenseFile(String str, String saveFile) {
		 StrUtil.makeXFile(str, saveFile, lickey);
	}
	
	/**
	 * DEFAULT 라이센스 방식으로 처리
	 * @return
	 */
	
	public String getLicenseFile(String filepath) {
		 // Reads the file through StrUtil and decodes its content with the same lickey as
		 // getLicense.
		 return getLicense(StrUtil.getFileContent(filepath));
	}
	
	/**
	 * MAKE SELECT BOX	
	 * @return
	 */
	public String getSelectBox(List list, String valueKey, String nameKey,String selectvalue) {
		// Every list element must be a HashMap. The option value comes from valueKey and the label
		// from nameKey. Only an exact string match with selectvalue marks an option selected; a
		// null selectvalue never matches.
		String str = "";
		
		for (int i=0;i<list.size();i++) {
			HashMap hm = (HashMap)list.get(i);
			str += "\n\t<option value=\"" + StrUtil.getStr(hm,valueKey)+"\"";
			if (StrUtil.getStr(hm,valueKey).equals(selectvalue)) {
				str += " selected STYLE='BACKGROUND:PINK'";
			}
			str += ">" + StrUtil.getStr(hm,nameKey) + "</option>"; 
		}
		
		return str;
	}	
	// get value in cookies 
	public String getCookie(Cookie[] cookies, String key) {
		String value = "";
		// A null cookie array or no matching name yields "". On duplicate names the first one
		// wins.
		for (int i = 0; cookies != null && i < cookies.length;i++) {
			if (cookies[i].getName().equals(key)) {
				value = cookies[i].getValue();
				break;
			}
		}
		return value;
	}
/*************************************************************************************
 * WEB PAGING
 *************************************************************************************/
	public  String getPager() {
		return getPager("");
	}
	public String getPager(int totalcnt) {
		return getPager("",totalcnt);
	}
	public int getIntStartRow() {
		return getIntStartRow("");
	}
 	public String getPager(String param) {
 		String ret = "";
		// Uses the totalcnt field, so a count of 0 or 1 renders nothing.
		if (totalcnt > 1)
			ret = getStringNavigation(param,totalcnt);
		return ret;
	}
	// Page Navigator
 	public String getPager(String param, int totalcnt) {
 		String ret = "";
		if (totalcnt > 1)
			ret = getStringNavigation(param,totalcnt);
		return ret;
	}
 	/**
 	 * 조회 시작 ROW 
 	 */
 	public int getIntStartRow(String param) {
 		// Dots become underscores so the name matches what getStringNavigation emits. A null param
 		// makes StringBuffer append "null", so the parameter read is "nullcurpage".
 		if(param!=null)
 		param=param.replaceAll("[.]", "_");
		// Example: PERROW=10 and curpage=3 give (3-1)*10 = 20. A missing curpage counts as page 1,
		// which gives 0.
		return (Integer.parseInt(StrUtil.isNull(req.getParameter(new StringBuffer().append(param).append("curpage").toString()),"1"))-1)*PERROW;
	}
	
	
	// Navigator page rendering.  
	public String getStringNavigation(String param, int intotal) {

 		// param becomes part of a JavaScript identifier and a form name in the script below, where
 		// a dot would be read as property access.
 		if(param!=null)
		param=param.replaceAll("[.]", "_");
 		
		boolean btotal = false;
		boolean bcurpage = false;
		String type = "hidden";
		String stotal = req.getParameter(param + "total");
		String scurpage = req.getParameter(param + "curpage");
			
		if(intotal > 0)
			stotal = new StringBuffer().append(intotal).toString(); 

		// The form adds its own total field only when the request lacks one. Otherwise the
		// parameter loop re-emits it, so the field appears exactly once.
		if (stotal == null) {
			stotal = "1";
			btotal = true;
		} else if ("".equals(stotal)) {
			stotal = "1";
		}
		
		// goPage writes into the curpage field, so the form must contain one; it is added here
		// only when the request has none.
		if (scurpage == null) {
			scurpage = "1";
			bcurpage = true;
		} else if ("".equals(scurpage)) {
			scurpage = "1";
		}
		
		int total = Integer.parseInt(stotal);
		int curpage = Integer.parseInt(scurpage);
		String str = "";

		// Example: total=250, PERROW=10, PERPAGE=10 and curpage=13 give totalpage=25, pages=3,
		// curpages=2, spos=11 and epos=20.
		int totalpage = total / PERROW + (total % PERROW > 0 ? 1 : 0);
		int pages = totalpage / PERPAGE + (totalpage % PERPAGE > 0 ? 1 : 0);
		int curpages = curpage / PERPAGE + (curpage % PERPAGE > 0 ? 1 : 0);
		int spos = (curpages - 1) * PERPAGE + 1;
		int epos = curpages * PERPAGE;
		if(bdebug){
			type="text";
			str += "<br>totalpage=" + totalpage + " = " + total + " / " + PERROW;
			str += "<br>pages=" + pages + " = " + totalpage + " / " + PERPAGE;
			str += "<br>curpages=" + curpages + " = " + curpage + " / " + PERPAGE + "<br>";
		}
				
		str += "\n<script>";
		str += "\nfunction goPage"+param+"(pg){";
		str += "\n\tfrmpage"+param+"."+param+"curpage.value=pg;";
		str += "\n\tfrmpage"+param+".submit();";
		str += "\n}";
		str += "\n</script>";
		str += "\n<form name=frmpage"+param+" method=get>";
		if(btotal)
			str += "\n<input type='"+type+"' name='"+param+"total' value='" + total + "'>";
		if(bcurpage)
			str += "\n<input type='"+type+"' name='"+param+"curpage' value='" + curpage + "'>";
		Enumeration e = req.getParameterNames();	
		while (e.hasMoreElements()) {
			String tmp = (String) e.nextElement();
			// Re-emits every current parameter (first value only), escaped, so the next page keeps
			// the same filters.
			str += "\n<input type='"+type+"' name='"+escapeHtml(tmp)+"' value=\"" + escapeHtml(toKOR(req.getParameter(tmp))) + "\">";
		}
		if(bdebug)
			str += "\n<input type=submit value='go'>";
		str += "\n</form>";
		
		str += "\n<center>";
		// The first-page link is active only off page 1; otherwise a grey image is shown.
		if (curpage > 1)
			str += "\n<a href='javascript:goPage"+param+"(1)' title='1/"+totalpage+" \ud398\uc774\uc9c0'><img border=0 src='/velvitix/img/SLEFT.GIF'></a>";
		else
			str += "\n<font color=silver><img border=0 src='/velvitix/img/SLEFT_G.GIF'></font>";

		if (curpage > PERPAGE) {
			// Jumps to the last page of the previous block. For example, curpages=2 with
			// PERPAGE=10 gives page 10.
			int tmppage = (curpages - 1) * PERPAGE;
			str += "\n <a href='javascript:goPage"+param+"("+tmppage+")' title='"+tmppage+"/"+totalpage+" \ud398\uc774\uc9c0'><img border=0 src='/velvitix/img/LEFT.GIF'></a> ";
		} else
			str += "\n <font color=silver><img border=0 src='/velvitix/img/LEFT_G.GIF'></font> ";

		// Bounded by totalpage as well, so the final block can be shorter than PERPAGE.
		for (int i = spos;i <= epos && i <= totalpage;i++) {
			if (i == curpage)
				str += "\n <a href='javascript:goPage"+param+"("+(i)+")' title='\uc0c8\ub85c\uace0\uce68'><b style='color:black'>" + i + "</b></a> ";
			else
				str += "\n <a href='javascript:goPage"+param+"("+(i)+")'>[" + i + "]</a> ";
		}

		if (curpages < pages) {
			// Jumps to the first page of the next block. For example, curpages=2 with PERPAGE=10
			// gives page 21.
			int tmppage = curpages * PERPAGE + 1;
			str += "\n <a href='javascript:goPage"+param+"("+(tmppage)+")' title='"+tmppage+"/"+totalpage+" \ud398\uc774\uc9c0'><img border=0 src='/velvitix/img/RIGHT.GIF'></a> ";
		} else
			str += "\n <font color=silver><img border=0 src='/velvitix/img/RIGHT_G.GIF'></font> ";

		if (curpage < totalpage)
			str += "\n<a href='javascript:goPage"+param+"("+totalpage+")' title='"+totalpage+"/"+totalpage+" \ud398\uc774\uc9c0, "+total+" \uac74'><img border=0 src='/velvitix/img/SRIGHT.GIF'></a>";
		else
			str += "\n<font color=silver><img border=0 src='/velvitix/img/SRIGHT_G.GIF'></font>";
		str += "\n</center>";
			

		return str;
	}

	// HTML 속성값에 들어갈 문자열 이스케이프
	static String escapeHtml(String s) {
		// String.valueOf turns null into "null". Escaping both quote kinds makes the result fit
		// single- or double-quoted attributes.
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}


	/**
	 * @param urlpath http://로 시작하는 url full path
	 * @return url 에서 읽힌 결과를 string 으로 리턴
	 * @throws Exception 
	 */
	public String getStringURL(String urlpath) throws Exception 	{

		URL url = null;
		InputStream is = null;
		byte data[]  = null;
		int len=0;
		String html = "";
		
		try 	{			
			data = new byte[4096];

			url = new URL(urlpath);
			is  = url.openStream();
			

			do  {
				
				// read returns -1 at end of stream, which ends the loop.
				len = is.read(data); 

				if (len>0 )	{			
					
					if(isdebug)log.debug(new String(data, 0, len));
					
					//줄바꿈(\r\n), 탭삭제(\t), 필드구분자(|) 제거
					html = html + new String(data, 0, len).replaceAll("\r\n","").replaceAll("\t","").replaceAll("\\|","");
				}
			} while(len>0);
		}  catch (Exception e) 	{
			log.error("getStringURL",e);
			throw e;
		}  finally  {
			try {
				if ( is != null ) is.close();
			} catch (Exception e) {
				log.error("getStringURL.is.close()",e);
			}
			is  = null;
			url = null;
			data = null;
		}
	
		return html;
	}
	/**
	 * 파일 다운로드 메소드
	 * @param resp
	 * @param appfilepath 로컬 파일 경로
	 * @param saveAsFileName 파일명 
	 * @throws Exception 
	 */
	public void downloadFile(HttpServletResponse resp, String appfilepath, String saveAsFileName) throws Exception	{
		
		int maxusercount = Integer.parseInt(InfoSet.get("velvitix.config.download.maxusercount","10"));
		// Calls are refused once the shared counter reaches the configured maximum. An admitted
		// call increments the counter inside try and decrements it in finally, so it gives its
		// slot back even when it fails.
		if(downloadusercount < maxusercount) {
			try {
				plusDownloadUser(1);
				String client		  	= req.getHeader("user-agent");
				ServletOutputStream sos = null;
				FileInputStream fis		= null;
				byte buf[] = new byte[StrUtil.toInt(InfoSet.get(Csw.velvitix_config_download_buffersize,"1024"))];
				
				
				// A missing name falls back to the last path segment. For example,
				// "/data/a/report.pdf" gives "report.pdf"; a path without '/' gives
				// "Unknown.unknown".
				if (saveAsFileName == null || "".equals(saveAsFileName)
						) {
					saveAsFileName = "Unknown.unknown";
					if (appfilepath.indexOf("/") != -1) {
						saveAsFileName = appfilepath.substring(appfilepath
								.lastIndexOf("/") + 1);
					}
				}
				
				// The name is re-decoded: its bytes in the decoding charset (default 8859_1) are
				// read back in the encoding charset (default euc-kr).
				saveAsFileName = new String(saveAsFileName.getBytes(InfoSet.get(Csw.velvitix_config_download_savename_decoding, "8859_1")),InfoSet.get(Csw.velvitix_config_download_savename_encoding, "euc-kr"));
						
				File fil = new File(appfilepath);
							
				if( fil.exists()) {
					if(fil.isFile()) {
						
						// MSIE 5.5 clients get an inline disposition with a quoted name; all
						// others get an octet-stream attachment.
						if (client != null && client.indexOf("MSIE 5.5") != -1) {
							resp.setContentType("doesn/matter");
							resp.setHeader("Content-Disposition",
									new StringBuffer().append("inline;filename='").append(saveAsFileName).append("'").toString());
						} else {
							resp.setContentType("application/octet-stream");
							resp.setHeader("Content-Disposition",
											new StringBuffer().append("attachment;filename=").append(saveAsFileName).toString());
						}
						try {
							sos = resp.getOutputStream();
							fis = new FileInputStream(fil);
							
							int len = 0;
							while (true) {
								// Copying stops as soon as available() reports no more bytes.
								if (fis.available()<=0) break;
								len = fis.read(buf);
								sos.write(buf, 0, len);
							}
						} catch (Exception e2) {
							throw e2;
						} finally {
							if(fis != null) {try {fis.close();}catch(Exception e) {log.error("fis.close()",e);}}
							if(sos != null) {try {sos.close();}catch(Exception e) {log.error("sos.close()",e);}}
							fis = null;
							sos = null;
							fil = null;
						}	
							
					} else {
						throw new Exception("\ud574\ub2f9 \uacbd\ub85c\uac00 \ud30c\uc77c\uc774 \uc544\ub2d9\ub2c8\ub2e4.");
					}
				} else {
					throw new Exception("\ud30c\uc77c\uc774 \uc874\uc7ac\ud558\uc9c0 \uc54a\uc2b5\ub2c8\ub2e4.");
				}
								
			} catch (Exception e) {
				log.error("\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.",e);
				// Every failure in the block, a missing or non-regular file included, is logged
				// and rethrown wrapped under one fixed message.
				throw new Exception("\ud30c\uc77c \ub2e4\uc6b4\ub85c\ub4dc \uc2dc \uc624\ub958\uac00 \ubc1c\uc0dd\ud558\uc600\uc2b5\ub2c8\ub2e4.",e);
			} finally {
				plusDownloadUser(-1);
			}
			
		} else {
			// The message embeds the current and maximum download counts.
			throw new Exception(new StringBuffer().append("\uc0ac\uc6a9\uc790(").append(downloadusercount).append("/").append(maxusercount).append(")\uac00 \ub9ce\uc2b5\ub2c8\ub2e4. \uc7a0\uc2dc \ud6c4\uc5d0 \ud30c\uc77c\uc744 \ub2e4\uc6b4\ub85c\ub4dc \ubc1b\uc73c\uc2dc\uae30 \ubc14\ub78d\ub2c8\ub2e4.").toString());
		}
	}
	/**
	 * Static and synchronized, so the class lock orders updates from concurrent requests.
	 */
	static public synchronized void plusDownloadUser(int i) { downloadusercount += i; }
	public static int downloadusercount = 0;
	public int getStartRow(int currentpage, int PERPAGE) {
		// The PERPAGE argument shadows the field. For example, page 3 with 20 gives 40, which is
		// also stored in startrow.
		this.startrow = (currentpage-1) * PERPAGE;
		return startrow;
	}
	public int getStartRow(String key) {
		// Also updates currentpage through getCurrentPage, which getScriptPaging reads afterwards.
		this.startrow = (getCurrentPage(key)-1) * this.PERROW;
		return startrow;
	} 
	public int getCurrentPage(String key) {
		this.currentpage = StrUtil.toInt(getParam(key,"1"));
		return currentpage;
	}	
	// 페이징 스크립트 설정값
	public String getScriptPaging() {		
		// Emits script that sets cfg_row and cfg_page, then fills element divpage from
		// pageNavigator(totalcnt, currentpage). The page must define pageNavigator and contain
		// divpage.
		return new StringBuffer()
		.append("cfg_row\t= ").append(this.PERROW).append(";\n")
		.append("cfg_page\t= ").append(this.PERPAGE).append(";\n")
		.append("document.getElementById('divpage').innerHTML = pageNavigator(").append(this.totalcnt).append(",").append(this.currentpage).append(");")				
		.toString();
	}
	public String getScriptSort(String title, String colname, String cursort) {
		// Three states: an active ascending sort links to "<col> desc" with a marker, an active
		// descending sort links back to ascending with another marker, and any other column gets a
		// plain ascending link. For example, colname "name" with cursort "name" gives goSort('name
		// desc').
		if(colname.equals(cursort))
			return new StringBuffer()
			.append("<a href='javascript:' onclick=\"goSort('").append(colname).append(" desc');return false;\">").append(title).append(" \u25B2</a>")
			.toString();
		else if (cursort.equals(colname + " desc"))
			return new StringBuffer()
			.append("<a href='javascript:' onclick=\"goSort('").append(colname).append("');return false;\">").append(title).append(" \u25BC</a>")
			.toString();		
		else 
			return new StringBuffer()
			.append("<a href='javascript:' onclick=\"goSort('").append(colname).append("');return false;\">").append(title).append("</a>")
			.toString();			
	}
	
	public Map submit() {
		Map map = new HashMap();
		return map;
	}
	public static Logger log = Logger.getLogger(WebUtil.class);
	/**
	 * Read once at class load, so a later log level change does not toggle the debug output in
	 * toKOR and getStringURL.
	 */
	public static boolean isdebug = log.isDebugEnabled();

}
