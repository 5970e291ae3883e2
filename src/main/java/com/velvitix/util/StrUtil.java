/*
 * String helpers for null defaults, truncation, date text reshaping, map lookups with defaults,
 * HTML table dumps of maps and lists, URL encoding, number grouping, byte-limited splitting and
 * HTML escaping. A repeating-key XOR scheme runs through getXData (URL-encode with euc-kr, then
 * XOR) and getDeXData (XOR, then URL-decode), and makeXFile and getFileContent apply it to files
 * through FileUtil. The static block reads the debug flag from InfoSet and creates the shared
 * logger before any method runs.
 */
package com.velvitix.util;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * String 관련 Util
 */
public class StrUtil {

	/**
	 * Util Main
	 *
	 * @param args cmd src dest key
	 */
	public static void main(String[] args) {

		// Exactly four arguments are required; any other count returns silently.
		if(args==null || args.length !=4) return;

		String cmd = args[0];
		String src = args[1];
		String dest = args[2];
		String key = args[3];

		if("make".equals(cmd)) {
			// ex) java com.velvitix.util.StrUtil make C:/src/plain.txt C:/dest/secure.txt <key>
			makeXFile(src, dest, key);
			// Prints the stored XOR text, then the result of reversing it with the same key, so a
			// round trip can be checked by eye.
			System.out.println(getFileContent(dest));
			System.out.println("==>");
			System.out.println(getDeXData(getFileContent(dest), key));
		} else if("read".equals(cmd)) {
			// ex) java com.velvitix.util.StrUtil read C:/src/plain.txt C:/dest/secure.txt <key>
			System.out.println(getDeXData(getFileContent(dest), key));
		}
	}

	/**
	 * debug mode (velvitix.config.debug = "true")
	 */
	public static boolean bdebug;

	/**
	 * Max free memory
	 */
	public static long MAXFREEMEMORY = 0;

	/**
	 * logName
	 */
	public static String logname = "StrUtil";

	/**
	 * logger
	 */
	public static Logger log;

	static {
		// The flag is true only when the configured value is exactly "true"; a missing value
		// leaves it false.
		bdebug = "true".equals(InfoSet.get(Csw.velvitix_config_debug));
		log = Logger.getLogger(StrUtil.class);
	}


	/**
	 * NULL 값 치환
	 * @param str
	 * @param tmp
	 * @return
	 */
	public static String   isNull(String str, String tmp){
		// An empty string is treated like null, so isNull("", "x") gives "x".
		if (str == null || "".equals(str) )
			return tmp;
		else
			return str;
	}

	public static String   isNull(String str){
		return isNull(str,"");
	}

	public static int      toInt(Object str){
		// The argument must be a String or null; null or "" parses as 0, while other non-numeric
		// text throws NumberFormatException.
		return Integer.parseInt(StrUtil.isNull((String)str, "0"));
	}

	public static String   cutString(Object obj, int len){

		String   str=  StrUtil.isNull((String)obj);

		// Strings no longer than len come back whole; null gives "".
		if (str.length() > len)
			return str.substring(0,len);
		else
			return str;
	}

	public static String cutStringEtc(Object obj, int len){

		String str = StrUtil.isNull((String)obj);

		// The ellipsis is added after cutting, so the result can be len+3 characters, e.g.
		// "abcdef" with len 3 gives "abc...".
		if (str.length() > len){
			str = str.substring(0,len);
			str = str+"...";
		}
		return str;
	}

	public static String   toDate(Object str){
		// yyyy-mm-dd to yyyy.mm.dd
		return cutString((String)str,10).replaceAll("-",".").replaceAll("/",".");
	}

	public static String   toDateTime(Object str) {
		// yyyy-mm-dd HH:mm:ss to yyyy.mm.dd HH:mm:ss
		return ((String)str).replaceAll("-",".").replaceAll("/",".");
	}

	public static String   toTime(Object str){
		// yyyy-mm-dd HH:mm:ss => HH
		String tmp =(String)str;

		// Cuts the text between the first space and the first colon, e.g. "d 14:25:00" gives "14";
		// without a colon indexOf is -1 and the input is returned as is.
		if (tmp.indexOf(" ") < tmp.indexOf(":"))
			tmp = tmp.substring(tmp.indexOf(" ") + 1, tmp.indexOf(":"));
		return tmp;
	}

	public static String   toMin(Object str){
		// yyyy-mm-dd HH:mm:ss => mm
		String tmp =(String)str;

		if (tmp.indexOf(" ") < tmp.indexOf(":"))
			tmp = tmp.substring(tmp.indexOf(":") + 1, tmp.indexOf(":") + 3);
		return tmp;
	}

	public static String   toDateTime2(Object str) {
		// yyyymmddHHmmss to yyyy.mm.dd HH:mm:ss
		String year ;
		String month ;
		String day ;
		String hour ;
		String minute ;
		String second ;
		String ret ;
		// Length is checked on the trimmed text, but the substrings use the untrimmed string.
		if (str != null && ((String)str).trim().length() >0 ) {


			// Fixed offsets assume at least eight characters: yyyy at 0-3, mm at 4-5, dd at 6-7.
			year = ((String)str).substring(0,4);
			month = ((String)str).substring(4,6);
			day = ((String)str).substring(6,8);
			if (((String)str).trim().length() > 8) {
				hour = ((String)str).substring(8,10);
				minute = ((String)str).substring(10,12);
				// Seconds take everything from index 12 to the end, so a 14-character input gives
				// "yyyy.mm.dd HH:mm:ss".
				second = ((String)str).substring(12,((String)str).length());
				ret = year + ".";
				ret += month;
				ret += ".";
				ret += day;
				ret += " ";
				ret += hour;
				ret += ":";
				ret += minute;
				ret += ":";
				ret += second;

			}
			else {
				ret = year + ".";
				ret += month;
				ret += ".";
				ret += day;
			}
			return ret;
		}
		else
			return "";
	}

	public static String   toTimeMin(Object str){
		// yyyy-mm-dd HH:mm:ss => HH:mm
		String tmp =(String)str;

		if (tmp.indexOf(" ") < tmp.indexOf(":"))
			tmp = tmp.substring(tmp.indexOf(" ") + 1);
		return tmp ;
	}

	public static String   getStr(Map hm, String key){
		return getStr(hm,key,"");
	}

	public static String   getStr(Map hm, String key,String def){
		String str=def;
		if (hm != null) {
			// The stored value must be a String; a missing key, null or "" gives def.
			str = isNull((String)hm.get(key), def);
		}
		return str;
	}

	public static int      getInt(Map hm, String key,String def){
		// Non-numeric text throws NumberFormatException. A null map gives def.
		return Integer.parseInt(getStr(hm,key,def));
	}

	public static int      getInt(Map hm, String key){
		return getInt(hm,key,"0");
	}

	public static String   getX(byte[] data, byte[] key){
		int i =0;
		int j =0;
		byte[] encode = data;
	    // The key index j wraps to 0 at key length, so key bytes repeat over the data; XOR with
	    // the same key reverses the step.
	    while(i < data.length){
			if( j >= key.length){
				j = 0;
			}
			// data[i]^key[j] is an int in the byte range -128..127, so the round trip through text
			// and Byte keeps the value.
			encode[i] = new Byte((new Integer(data[i]^key[j])).toString()).byteValue();
		    i++;
		    j++;
	    }
	    // encode is the same array as data, so the caller's byte array is overwritten with the XOR
	    // result.
	    String ret = (new String(encode));
		return ret;
	}

	public static String   getXData(String sdata, String skey){
		String ret = "";
		try {
			// URL-encoding first turns the text into ASCII characters before the XOR.
			sdata = encode(sdata);
			byte[] data = sdata.getBytes();
			byte[] key  = skey.getBytes();
			ret = getX(data, key);
		}
		catch(Exception e){
			// Any failure is logged and the empty string is returned rather than thrown.
			log.error("getXData",e);
		}

		return ret;
	}

	public static String   getDeXData(String sdata, String skey){
		String ret = "";
		try {
			byte[] data = sdata.getBytes();
			byte[] key  = skey.getBytes();
			ret = getX(data, key);
			// The XOR result is URL-decoded with euc-kr, mirroring the encoding step in getXData.
			ret = decode(ret);
		}
		catch(Exception e){
			log.error("getDeXData",e);
		}

		return ret;
	}

	public static void   makeXFile(String src, String dest, String key){
		FileUtil fu = new FileUtil();
		String s = fu.getTxtFile(src);
		s = getXData(s,key);
		fu.saveTxtFile(dest,s);
		fu = null;
	}

	public static String   getFileContent(String path){
		FileUtil fu = new FileUtil();
		String s = fu.getTxtFile(path);
		fu = null;
		return s;
	}

	public static String showMap(HashMap hm){
    	String ret = "<table board=1 cellpadding=0>";
    	if (hm != null) {
    		Iterator it = hm.keySet().iterator();
    		while(it.hasNext()){
    			String tmp = (String)it.next();
    			ret +=  "\n\t<tr>";
    			ret +=  "\n\t\t<td>";
    			ret +=  tmp;
    			ret +=  "</td>";
    			ret +=  "\n\t\t<td>";
    			// String concatenation turns a null value into the text "null".
    			ret +=  hm.get(tmp);
    			ret +=  "</td>";
    			ret +=  "\n\t</tr>";
    		}
    	}
		ret +=	"\n</table>";
    	return ret;
	}

	public static String showMapWide(HashMap hm){

    	// All pairs go into a single table row as key, "=", value cells.
    	String ret = "<table board=1 cellpadding=0><tr>";

    	if (hm != null) {
    		Iterator it = hm.keySet().iterator();
    		while(it.hasNext()){
    			String tmp = (String)it.next();
    			ret +=  "<td>";
    			ret +=  tmp;
    			ret +=  "</td>";
    			ret +=  "<td>=</td>";
    			ret +=  "<td><nobr>";
    			ret +=  hm.get(tmp);
    			ret +=  "</nobr></td>";
    		}
    	}
		ret +=	"</tr></table>";
    	return ret;

	}


    public static String getStr(HashMap hm){
    	String ret = "";

    	if (hm != null) {
    		Iterator it = hm.keySet().iterator();
    		while(it.hasNext()){
    			String tmp = (String)it.next();
    			// Each pair is preceded by a newline, so output starts with "\n" when the map is
    			// non-empty; a null map gives "".
    			ret +=  "\n[" + tmp + "]=" + hm.get(tmp);
    		}
    	}
    	return ret;
	}

	public static String showList(List list){
		String ret = "";
		if(list != null) {
			// A null list gives "" with no table tags; null elements are skipped, and each element
			// must be a HashMap.
			ret += "<TABLE CELLSPACING=0 BORDER=1>";
			for(int i = 0; i < list.size(); i++) {
				HashMap hm = (HashMap)list.get(i);
				if(hm != null) {
					ret += "\n<TR>";
					Iterator it = hm.keySet().iterator();
					while(it.hasNext()) {
						String key = (String)it.next();
						ret += "\n\t<TD TITLE='" + key + "'>" + hm.get(key) + "</TD>";
					}
					ret += "\n</TR>";
				}
			}
			ret += "</TABLE>";
		}
		return ret;
	}

	public static String encode(String str) throws Exception{
		return URLEncoder.encode(str,"euc-kr");
	}

	public static String encode(String str, String enc) throws Exception{
		return URLEncoder.encode(str,enc);
	}

	public static String decode(String str) throws Exception{
		return URLDecoder.decode(str,"euc-kr");
	}

	public static String decode(String str, String enc) throws Exception{
		return URLDecoder.decode(str,enc);
	}

	public static String getInfoSet(String key){
		return InfoSet.get(key);
	}

	public static String	numberFormat(String str) {
		long	str1	= Long.parseLong(str);
		// Groups digits by three, e.g. "1234567" gives "1,234,567"; non-numeric text throws
		// NumberFormatException from parseLong.
		DecimalFormat	df	= new DecimalFormat("###,###,###,###,###");
		return df.format(str1).toString();
	}

	public static String	numberFormat(int str) {
		DecimalFormat	df	= new DecimalFormat("###,###,###,###,###");
		return df.format(str).toString();
	}

    public static String toKO(String s) {
        String TO;
		try {
			TO  = InfoSet.get("velvitix.config.encode.default.to","");

			// An empty target charset returns s unchanged, and so does a failed conversion.
			if("".equals(TO))
                return s;
			else
				return new String(s.getBytes(InfoSet.get("velvitix.config.encode.default.from")), TO);
		} catch(Exception e) {
			log.error("toKO(" + s + ")", e);
			return s;
		}
    }

	/** content 를 바이트 길이가 size 를 넘지 않도록 분할한다.
	 * @param content 분할할 문자열
	 * @param size    조각 하나의 최대 바이트 수
	 */

	public static String[] splitContent(String content,int size) throws Exception {
		List list = new ArrayList();
		String[] contents = null;

		//한글글자는 여러 바이트(UTF-8 은 3 바이트)를 차지하므로 글자 수를 size 의 1/3 로 시작한다.
		int base_size = size / 3;
		int itmp      = 0;
		int blen      = 0;
		if(content != null) {
			while(content.length() > 0) {
				String subcontent = "";
				//base_size 보다 적으면 바로 추가
				if(content.length() <= base_size) {
					// The last piece is added without a byte check. It stays within size while
					// characters are at most three bytes.
					list.add(content);
					break;
				} else {
					//base_size 크기로 임시 짜른다.
					subcontent = content.substring(0, base_size);
					content    = content.substring(base_size);
					//짜른 임시 조각의 바이트 수가 size 보다 작으면 여유치 만큼 추가해본다.
					for(blen = subcontent.getBytes().length; blen < size; blen = subcontent.getBytes().length) {
						// Each pass adds a third of the remaining bytes in characters; for ASCII
						// text with size 4000 the piece grows 1333, 2222, 2814, 3209, 3472 bytes
						// and stops when fewer than three bytes are left.
						itmp  = (size - blen) / 3;
						//추가할 여유가 없거나 남은 content 가 itmp 보다 짧으면 추가 안함.
						if(itmp == 0 || content.length() < itmp) {
							break;
						}
						subcontent += content.substring(0, itmp);
						content    = content.substring(itmp);
					}
					list.add(subcontent);
				}

			}
		}
		contents = new String[0];
		// Passing a zero-length array lets toArray allocate a String[] of the list size; null
		// content gives an empty array.
		contents = (String[])list.toArray(contents);
		return contents;
	}

	public static String[] splitContent(String content) throws Exception {
		// The default limit is 4000 bytes per piece.
		return splitContent(content, 4000);
	}

	public static String getEscapedStr(String value){

        String [] keys  = { "\"",    "<",    ">",    "'"};
        String [] reps =  {"&quot;","&lt;", "&gt;", "&#39;"};

		for(int i=0; i< keys.length; i++) {
			// None of the keys are regex metacharacters, so replaceAll matches them literally.
			value = value.replaceAll(keys[i],reps[i]);
		}

		return value;
	}

}
