package com.velvitix.system;

import com.velvitix.loader.SgmlLoader;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import org.apache.log4j.Logger;

/**<pre>
 * com.velvitix.system.Config
 * * 설명 : Config 처리루틴
 * 1. log4j 설정은 하지 않음
 * </pre><p>
 */
@SuppressWarnings("rawtypes")
public class Config {
	public  static Logger logger;
	static  HashMap hm 	= null;
	static  boolean		debug	= false;

	static{
        /*
         * Log4j 설정
         */
        // The logger must exist before getConfig runs, because getConfig logs its errors.
        logger = Logger.getLogger(Config.class);
		// The csw.properties system property overrides the default path under SgmlLoader.confpath.
		hm 		= getConfig(System.getProperty("csw.properties",SgmlLoader.confpath+"csw.properties"));
		// debug is set only after the load, so the per-key debug lines never print during this
		// first load.
		debug	= logger.isDebugEnabled();
	}
	
	/**
	 * get.
	 * @param key
	 * @return String
	 */
	public static String get(String key){
		return (String)hm.get(key);
	}
	
	/**
	 * get.
	 * @param key
	 * @param defalt
	 * @return String
	 */
	public static String get(String key,String defalt){
		String tmp = (String)hm.get(key);
		// An empty value counts as missing and gives the default.
		if(tmp==null||"".equals(tmp)){
			return defalt;
		}
		return tmp;
	}
	
	/**
	 * ready.
	 * @return boolean
	 */
	public static boolean ready(){
		// A failed or empty load leaves an empty map, so this is false.
		if(hm.size()>0) return true;
		return false;
	}
	
	/**
	 * getConfig.
	 * @param filename
	 * 1. config 파일의 내용을 읽어서 HashMap에 저장
	 * @return HashMap
	 */
	public static HashMap getConfig(String filename){
		HashMap hm = new HashMap();
		Properties prop = new Properties();
		InputStream is = null;
		if(filename == null || "".equals(filename)) return hm;
		try {
			is = new FileInputStream(filename);
			prop.load(is);
			for(Iterator it=prop.keySet().iterator(); it.hasNext();){
				String key = (String)it.next();
				// Each value's bytes are taken in the "decoding" charset and rebuilt in the
				// "encoding" charset, both named in the same file.
				hm.put(key,new String(prop.getProperty(key).getBytes(prop.getProperty("decoding")),prop.getProperty("encoding")));
				if(debug)logger.debug(key+"="+hm.get(key));
			}
			prop.clear();
			prop = null;
		}
		catch (IOException e) {
			logger.error("getConfig("+filename+")",e);
			e.printStackTrace();
		}
		finally{
			try {
				if(is != null)is.close();
			} catch (IOException e) {
				logger.error("is.close()",e);
				e.printStackTrace();
			}
		}
		return hm;
	}
	
	/**
	 * getHashMap.
	 * @return HashMap
	 */
	public static HashMap getHashMap(){
		return hm;
	}
}
