package com.velvitix.system;

import com.velvitix.Csw;
import com.velvitix.loader.SgmlLoader;
import com.velvitix.util.SendMail;
import com.velvitix.util.info.MsgInfo;

import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**<pre>
 * com.velvitix.system.InfoSet
 * * 설명 : config 폴더의 XML 설정과 쿼리 목록
 * 1. 설정은 SgmlLoader.load() 의 결과 (점으로 이은 키)
 * 2. "키.query" 설정의 쿼리는 hmQuery 에 "키" 로 보관
 * 3. 쿼리 실행 기록(count, exectime, maxtime, Exception)은 설정에 문자열로 보관
 * </pre><p>
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class InfoSet {
	public static Logger logger = Logger.getLogger(InfoSet.class);
	static HashMap hm = new HashMap();
	public static HashMap hmQuery = new HashMap();

	// 로그 메일 (PatternLayoutForMsg)
	public static boolean ismsg = false;
	public static String msg_level = "";
	public static String msg_pattern = "";

	static{
		// 다른 클래스가 다시 InfoSet 을 부르기 전에 설정이 먼저 들어가야 한다.
		hm = SgmlLoader.load();
		for(Iterator it = hm.keySet().iterator(); it.hasNext();){
			String key = (String)it.next();
			if(key.endsWith(Csw.queryset_query)){
				hmQuery.put(key.substring(0, key.length() - Csw.queryset_query.length()), hm.get(key));
			}
		}
		ismsg = "true".equals(get("velvitix.config.msg.use"));
		msg_level = get("velvitix.config.msg.level");
		msg_pattern = get("velvitix.config.msg.pattern");
	}

	/**
	 * 설정 전체
	 * @return HashMap
	 */
	public static HashMap get(){
		return hm;
	}

	/**
	 * get.
	 * @param key
	 * @return String 없으면 ""
	 */
	public static String get(String key){
		String tmp = (String)hm.get(key);
		return tmp == null ? "" : tmp;
	}

	/**
	 * get.
	 * @param key
	 * @param def 없거나 "" 일 때
	 * @return String
	 */
	public static String get(String key, String def){
		String tmp = get(key);
		return "".equals(tmp) ? def : tmp;
	}

	public static String getValue(String key){
		return get(key);
	}

	/**
	 * 설정에 적힌 클래스의 새 인스턴스
	 * @param key
	 * @return Object
	 */
	public static Object getObject(String key) throws Exception{
		return Class.forName(get(key)).newInstance();
	}

	/**
	 * 쿼리의 database (없으면 velvitix.database)
	 */
	public static String getDatabase(String key){
		return get(key + Csw.queryset_database, get(Csw.velvitix_database));
	}

	/**
	 * 쿼리의 ? 에 순서대로 넣을 파라메터 이름 (콤마 구분)
	 */
	public static String getColumn(String key){
		return get(key + Csw.queryset_column);
	}

	/**
	 * 쿼리의 #name# 을 hm 의 값으로 바꾼다.
	 */
	public static String getReplaceQuery(String key, HashMap hm){
		String query = (String)hmQuery.get(key);
		if(query == null) return "";
		if(hm != null){
			for(Iterator it = hm.keySet().iterator(); it.hasNext();){
				Object name = it.next();
				String tag = new StringBuffer("#").append(name).append("#").toString();
				if(query.indexOf(tag) != -1){
					query = query.replace(tag, String.valueOf(hm.get(name)));
				}
			}
		}
		return query;
	}

	public static synchronized void setException(String key, Exception e){
		hm.put(key + Csw.queryset_exception, e.getClass().getName());
		hm.put(key + Csw.queryset_exceptionmsg, String.valueOf(e.getMessage()));
	}

	public static synchronized void setExecTime(String key, long time){
		int count = Integer.parseInt(get(key + Csw.queryset_count, "0")) + 1;
		hm.put(key + Csw.queryset_count, String.valueOf(count));
		hm.put(key + Csw.queryset_exectime, String.valueOf(time));
		if(time > Long.parseLong(get(key + Csw.queryset_maxtime, "0"))){
			hm.put(key + Csw.queryset_maxtime, String.valueOf(time));
		}
	}

	/**
	 * DataSource(JNDI) 이름. "" 이면 DriverManager 를 쓴다.
	 */
	public static String getDBsource(String db){
		return get(Csw.database + db + Csw.queryset_source);
	}

	public static String getDBclass(String db){
		return get(Csw.database + db + Csw.queryset_class);
	}

	public static String getDBurl(String db){
		return get(Csw.database + db + Csw.queryset_url);
	}

	public static String getDBuser(String db){
		return get(Csw.database + db + Csw.queryset_user);
	}

	public static String getDBpasswd(String db){
		return get(Csw.database + db + Csw.queryset_passwd);
	}

	public static int getDBLoginTimeout(String db){
		return Integer.parseInt(get(Csw.database + db + Csw.queryset_logintimeout, "0"));
	}

	/**
	 * 현재 설정을 config 폴더에 sql.sgml 로 저장 (*.xml 이 아니므로 다시 읽히지 않는다)
	 */
	public static void backup() throws Exception{
		new SgmlLoader().save(hm, SgmlLoader.confpath + Csw.sql_sgml);
	}

	/**
	 * 로그 한 줄을 메일로 보낸다.
	 */
	public static void sendMsg(String str){
		MsgInfo info = new MsgInfo();
		info.server = get("velvitix.config.msg.server");
		info.port = Integer.parseInt(get("velvitix.config.msg.port", "25"));
		info.from = get("velvitix.config.msg.from");
		info.to = get("velvitix.config.msg.to");
		info.subject = get("velvitix.config.msg.subject");
		info.content = str;
		new SendMail(info).start();
	}
}
