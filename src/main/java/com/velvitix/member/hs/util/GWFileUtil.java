/*
 * Maps approval ids to storage paths and object ids, converts between date text, Date and int
 * second counts, and reads attachment lists through AHFileReader. getPath and getObjectID share
 * one suffix rule: an id ending in "00" has those two characters replaced by a code picked from
 * the T_ type constants. getNumberDate(String) parses the "yyyy.M.d H:m:s" shape that
 * getStringDate writes, going through getNumberDate(int...) fixed to GMT+09:00. main is a console
 * entry point that uncompresses a document's files or prints attachment entries.
 */
package com.velvitix.member.hs.util;

import com.hs.frmwk.hnet.util.FileUtils;
import com.hs.gw.common.HS_ID;
import com.hs.gw.importer.bizproc.AHFileReader;
import com.hs.gw.importer.info.AttachInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;


public class GWFileUtil {
	/**
	 * Type codes: in version 5 paths they prefix the file name, in version 6/7 paths and object
	 * ids they choose the two-digit suffix.
	 */
	public static final String		T_BODY			= "w";	// 본문
	public static final String		T_INFO			= "g";	// 결재선 정보
	public static final String		T_FLOW			= "ng";	// 결재이력
	public static final String		T_ATTACHINFO	= "ah";	// Attach 정보
	public static final String		T_ATTACH		= "a";	// 첨부
	public static final String		T_SUMMARY		= "s";	//summary
	/**
	 * An empty type asks getPath for the directory only, so the path ends in "/" with no file
	 * name.
	 */
	public static final String		T_DIR			= "";	//DIR

	/**
	 * unhc20|attlist  path
	 * @param args
	 */
	public static void main(String[] args) {
		// args[1] is read without a length check, so both modes need a second argument.
		if( args==null || args.length==0 ) {
			System.out.println("unhc20 source_path destination_path");
			return;
		}
		if( "unhc20".equals(args[0]) ) {
			try {
				// Lists every file in the same directory whose name contains the digits of the
				// given file's name, then uncompresses each one to "<name>.uncompress.out"; a
				// failure prints its message and the loop goes on.
				File[] files = getGW5DocFileList(args[1]);
				for(int i=0; i<files.length; i++) {
					System.out.print(files[i].getName()+"\t\t==> ");
					try {
						File f = uncompressHC20(files[i].getAbsolutePath(), files[i].getAbsolutePath()+".uncompress.out");
						System.out.print(f.getAbsolutePath());
						f = null;
					} catch(Exception e) {
						System.out.print(e.getMessage());
					} finally {
						System.out.println("");
					}
				}

			} catch(Exception e) {
				e.printStackTrace();
			}
		} else if( "attlist".equals(args[0]) ) {
			getAttachFileInfo(args[1]);
		}
	}

	public static File uncompressHC20(String path, String dest) throws Exception {
		File f1 = new File(path);
		File f2 = new File(dest);
		FileUtils.uncompressFromHC20File(f1, f2);
		f1 = null;
		return f2;
	}

	public static File[] getGW5DocFileList(String path) {
		// Backslashes become "/" so Windows and Unix paths split the same way; a path with no
		// separator makes substring(0, -1) throw.
		path	= path.replaceAll("[\\\\]", "/");
		String		filename	= path.substring(path.lastIndexOf("/")+1);
		path	= path.substring(0, path.lastIndexOf("/"));

		String		hsmsgid		= filename;
		if( hsmsgid.indexOf(".")!=-1 ) {
			hsmsgid = hsmsgid.substring(0, hsmsgid.indexOf("."));
		}
		// The extension is cut at the first dot and then all letters are removed, e.g. "w123.45"
		// gives "123", so files of every type prefix for that number match.
		hsmsgid	= hsmsgid.replaceAll("[a-zA-Z]*","");
		System.out.println(path+" "+hsmsgid);

		return getGW5DocFileList(path, hsmsgid);
	}

	public static File[] getGW5DocFileList(String path, String hsmsgid) {
		File		dir = new File(path);
		FilenameFilterInStr		filter = new FilenameFilterInStr(hsmsgid);
		// File.listFiles returns null when the directory does not exist or cannot be read, and
		// main would then throw on files.length.
		File[]		flist = dir.listFiles(filter);
		return flist;
	}

	public static String getAttachFileInfo(String path) {
		ArrayList		list = new ArrayList();
		AHFileReader.getAttachInfoAHFile(path, list);
		for(int i=0; i<list.size(); i++) {
			AttachInfo		attinfo = (AttachInfo)list.get(i);
			System.out.println(i+" "+attinfo.szName+" "+attinfo.ulSize);
		}
		return "";
	}

	/**
	 * <pre>
	 * 입력된 문자열에 대해 좌측으로 임의의 문자로 채운다.
	 * lpad("A", 2, "0")='0A', lpad("AB", 10, "0")="00000000AB"
	 * lpad("AB", 1 , "0")="AB"
	 * 입력받은문자열이 길이보다 길때 그대로 리턴한다.
	 * </pre>
	 * @param s 입력문자
	 * @param size 길이
	 * @param add 문자열
	 * @return 문자열
	 */
	public static String lpad(String s, int size, String add) {
		int	len = s.length();
		if( len<size ) {
			// Prepends add once per missing character, so a multi-character add overshoots:
			// lpad("7", 3, "ab") gives "abab7".
			len = size - len;
			for(int i=0; i<len; i++ ) s = add + s;
			return s;
		}
		return s;
	}

	/**
	 * 결재 함 number => date
	 * @param tnumber
	 * @return date
	 */
	public static Date getDateNumber(int tnumber) {
		// The 1000L literal widens to long before multiplying; an int product would overflow for
		// counts above about 2.1 million.
		long	lnumber		= tnumber * 1000L;
		return new Date(lnumber);
	}

	/**
	 * 결재함 date 타입 => number
	 * @param date
	 * @return
	 */
	public static int getNumberDate(Date date) {
		// Milliseconds are dropped by the division, and counts past Integer.MAX_VALUE wrap when
		// cast to int.
		return (int)(date.getTime()/1000L);
	}
	public static int getNumberDate(int yy, int mm, int dd, int hh, int mi, int ss) {
		Calendar	cal = Calendar.getInstance();
		// Fields are read in GMT+09:00 whatever the JVM zone; the month is shifted to Calendar's
		// 0-based form, and leftover milliseconds from getInstance vanish in the /1000.
		cal.setTimeZone(TimeZone.getTimeZone("GMT+0900"));
		cal.set(yy, mm-1, dd, hh, mi, ss);
		return getNumberDate(cal.getTime());
	}
	public static int getNumberDate(String date) {
		String[]	daytime	= null;
		String[]	day		= null;
		String[]	time	= {"0", "0", "0"};

		int yy	= 0;
		int mm	= 0;
		int dd	= 0;
		int hh	= 0;
		int mi	= 0;
		int ss	= 0;

		// With a space, the time part must have all three "H:m:s" fields or indexing throws;
		// without one, time is midnight.
		if(date.indexOf(" ")!=-1) {
			daytime = date.split(" ");
			day		= daytime[0].split("[.]");
			time	= daytime[1].split(":");
			hh		= Integer.parseInt(time[0]);
			mi		= Integer.parseInt(time[1]);
			ss		= Integer.parseInt(time[2]);
		} else {
			day		= date.split("[.]");
		}
		yy	= Integer.parseInt(day[0]);
		mm	= Integer.parseInt(day[1]);
		dd	= Integer.parseInt(day[2]);

		return GWFileUtil.getNumberDate(yy, mm, dd, hh, mi, ss);
	}

	/**
	 * 결재 함 Date => string 리턴
	 * @param date
	 * @return
	 */
	public static String getStringDate(Date date) {
		// Uses the JVM default zone and no zero padding, giving e.g. "2005.3.7 9:5:0".
		Calendar	cal = Calendar.getInstance();
		cal.setTime(date);
		return	cal.get(Calendar.YEAR)+"."
			+(cal.get(Calendar.MONTH)+1)+"."
			+cal.get(Calendar.DATE)+" "
			+cal.get(Calendar.HOUR_OF_DAY)+":"
			+cal.get(Calendar.MINUTE)+":"
			+cal.get(Calendar.SECOND);
	}

	public static ArrayList getListAttachInfo(String ahfilepath) {
		ArrayList		list = new ArrayList();
		AHFileReader.getAttachInfoAHFile(ahfilepath, list);
		return list;
	}

	/**
	 * msgid 의 년도/일자 부분과 나머지 부분으로 결재 id 를 만든다.
	 * @param msgid
	 * @return 결재 id
	 */
	public static String getAppridFormMsgid(String msgid) {
		//year
		String		apprid = "";
		// Digits 10-11 are a year offset from 1990 and 12-14 a day number; e.g. "15" and "123"
		// give year 2005 and day 123.
		int		msgyear		= Integer.parseInt(msgid.substring(10, 12))+1990;
		int		msgdate		= Integer.parseInt(msgid.substring(12, 15));
		int		base		= 0;
		if( msgyear<2000 ) base = 1900;
		else base = 2000;

		String uid = msgid.substring(15)+"00";
		// Continuing the example, (2005-2000)*1000+123 = 5123 pads to "0000005123"; a remainder
		// "4567" becomes "456700" and pads to "0000456700", so the id is 20 characters while the
		// remainder plus "00" fits in ten.
		apprid = GWFileUtil.lpad(""+(((msgyear-base)*1000)+msgdate), 10, "0")+GWFileUtil.lpad(uid, 10, "0");

		return apprid;
	}


	/**
	 * <pre>
	 * 결재 version,  결재, 문서에 대한 path 구하기
	 * P5 : 년/월/일/시스템번호/파일명
	 * P6/7 : 년/월/일/시스템번호/결재문서ID
	 * </pre>
	 * @param apprid 결재 id
	 * @param ver 결재 version
	 * @param type 문서타입(w,g,s,a등), 디렉토리정보인 경우 "" 이다.
	 * @param seq 첨부파일인 경우 첨부 번호
	 * @return
	 */
	public static String getPath(String apprid, int ver, String type, int seq) {
		Calendar	cal = Calendar.getInstance();
		HS_ID		hsid = new HS_ID(apprid);
		// apprid is replaced by HS_ID's string form so the fixed substring positions below apply.
		apprid		= hsid.toString();
		String		path = "";
		String		filename = "";

		// apprid 기준 day 구하기
		int			msgyear		= 0;	// 년
		int			msgdate		= 0;	// 기준일자
		int			msgdir		= 0;	// 시스템
		if( type==null ) type ="";
		switch( ver ) {
			case 5:
				String		msgid = hsid.toString();

				msgyear		= Integer.parseInt(msgid.substring(10, 12))+1990;
				msgdate		= Integer.parseInt(msgid.substring(12, 15));
				msgdir		= Integer.parseInt(msgid.substring(15, 18));

				// Version 5 names are type code plus ulID "." ulSupID, with ".seq" added for
				// attachments.
				filename	= type+hsid.ulID+"."+hsid.ulSupID;

				if( T_ATTACH.equals(type) ) {
					filename += "."+seq;
				} else if( T_DIR.equals(type) ){
					filename = "";
				}

				// Day 0 of January rolls back to the last day of the previous year, so adding
				// msgdate lands on day msgdate of msgyear, e.g. 1 gives January 1.
				cal.set(msgyear, 0, 0);	// 월은 0base
				cal.add(Calendar.DAY_OF_YEAR, msgdate);

				path =	cal.get(Calendar.YEAR)+"/"
					+(cal.get(Calendar.MONTH)+1)+"/"
					+cal.get(Calendar.DATE)+"/"
					+msgdir+"/"
					+filename;

				break;
			case 6:
			case 7:
				// DAY_OF_YEAR is set after YEAR, so Calendar resolves the date from year plus
				// day-of-year instead of the current month and day.
				cal.set(Calendar.YEAR, Integer.parseInt(apprid.substring(5, 7))+getYearBase(hsid));
				cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(apprid.substring(7, 10)));

				msgdir				= Integer.parseInt(apprid.substring(15, 18));

				filename = apprid;
				// Only ids ending in "00" get a type suffix; any other id is used as the file name
				// unchanged for every type.
				if( filename.endsWith("00") ) {
					if(T_BODY.equals(type)) {
						filename = filename.substring(0, 18)+"01";
					} else if(T_ATTACHINFO.equals(type)) {
						filename = filename.substring(0, 18)+"02";
					} else if(T_FLOW.equals(type)) {
						filename = filename.substring(0, 18)+"02";
					} else if(T_INFO.equals(type)) {
						filename = filename.substring(0, 18)+"02";
					} else if(T_ATTACH.equals(type)) {
			            // Attachments use 50+seq, e.g. seq 3 gives "53"; seq 50 or more gives a
			            // three-digit suffix and a 21-character name.
			            filename = filename.substring(0, 18)+(50+seq);
					} else if(T_SUMMARY.equals(type)) {
						filename = filename.substring(0, 18)+"03";
					} else {
						filename = "";
					}
				}

				path =	cal.get(Calendar.YEAR)+"/"
					+(cal.get(Calendar.MONTH)+1)+"/"
					+cal.get(Calendar.DATE)+"/"
					+msgdir+"/"
					+filename;

				break;
			// Any other version returns an empty path.
			default:
				break;
		}

		return path;
	}

	/**
	 * <pre>
	 * 문서 type 에 따라 문서에 대한 ObjecID 를 생성한다.
	 * </pre>
	 * @param apprid 결재 id
	 * @param type 문서 type (w,a,ah,g,ng,s)
	 * @return
	 */
	public static String getObjectID(String apprid, String type, int seq) {
		HS_ID		hsid = new HS_ID(apprid);
		String		filename = hsid.toString();

		// Works on apprid exactly as passed, so the suffix rule sees its raw ending, and returns
		// only the id with no date directories.
		filename = apprid;
		if( filename.endsWith("00") ) {
			if(T_BODY.equals(type)) {
				filename = filename.substring(0, 18)+"01";
			} else if(T_ATTACHINFO.equals(type)) {
				filename = filename.substring(0, 18)+"02";
			} else if(T_FLOW.equals(type)) {
				filename = filename.substring(0, 18)+"02";
			} else if(T_INFO.equals(type)) {
				filename = filename.substring(0, 18)+"02";
			} else if(T_ATTACH.equals(type)) {
	            filename = filename.substring(0, 18)+(50+seq);
			} else if(T_SUMMARY.equals(type)) {
				filename = filename.substring(0, 18)+"03";
			} else {
				filename = "";
			}
		}
		return filename;
	}

	/**
	 * return 1900, 2000
	 * @param hsid
	 * @return
	 */
	public static int getYearBase(HS_ID hsid) {
		// Production years 90-99 belong to the 1900s; any other value, e.g. 5, is taken as 2000s.
		int		year	= hsid.getProdYear();
		return (90<=year && year<=99) ? 1900:2000;
	}


}
