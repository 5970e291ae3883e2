package com.velvitix.system;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.apache.log4j.Logger;

/**<pre>
 * com.velvitix.system.SysInfo
 * * 설명 : 시스템 공통 정보 (열린 Connection 목록, 로거, 날짜)
 * </pre><p>
 */
@SuppressWarnings({"rawtypes"})
public class SysInfo {

	/**
	 * 열려 있는 Connection 목록 (Executer 들이 추가/삭제)
	 */
	public static Vector vtCon = new Vector();

	/**
	 * getLog.
	 * @param name
	 * @return Logger
	 */
	public static Logger getLog(String name){
		return Logger.getLogger(name);
	}

	/**
	 * today.
	 * @param format SimpleDateFormat 형식 (ex: yyyyMMdd)
	 * @return String
	 */
	public static String today(String format){
		return new SimpleDateFormat(format).format(new Date());
	}

	/**
	 * todaytime.
	 * @return String yyyy.MM.dd HH:mm:ss
	 */
	public static String todaytime(){
		return today("yyyy.MM.dd HH:mm:ss");
	}
}
