package com.velvitix.database.mini;

import com.velvitix.system.InfoSet;
import com.velvitix.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBExecuterExt extends DBExecuterMini {

	private static final long serialVersionUID = 8922572499450836243L;

	public static void main(String[] args) {

	}

	 /* List<HashMap> */
	 public List getList(String key) throws Exception {
		return getList(key, null);
	 }

	 /* List<HashMap> */
	 public List getList(String key, HashMap hm) throws Exception {
			return getList(key, hm, "");
	 }

	 /* List<HashMap> */
 	 public List getList(String key, HashMap hm, String addsql) throws Exception {
			return getList(key, hm, 0, 0, addsql);
	 }

	 /* first row of the list, or an empty HashMap */
	 public HashMap getHashMap(String key, HashMap hm) throws Exception {
		List list = getList(key, hm);
		HashMap hmret = null;
		if (list.size()>0)
			hmret = (HashMap) list.get(0);
		else  hmret = new HashMap();
		clear(list);
		return hmret;
	 }

	 /* List<HashMap> */
	 public List getList(String key, HashMap hm, int start, int len) throws Exception {
		return getList(key, hm, start, len, "");
	 }

	/**
	 * List<HashMap> show for console or HTML
	 */
	public String showList(List list) {
		return StrUtil.showList(list);
	}


	public int getCountUpdateList(HashMap hmreturn) {
		return StrUtil.getInt(hmreturn, "count", "0");
	}


	/*************************
	 * update with a single HashMap, also used as the query parameter
	 * @param key
	 * @param hm
	 * @param addsql
	 * @return updated row count
	 * @throws Exception
	 */
	public int updateList(String key, HashMap hm, String addsql) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("[CSW] updateList("+key+",hm,"+addsql+")");
		List list = new ArrayList();
		list.add(hm);
		return updateList(key, list, hm, addsql);
	}


		/**
		 * updateList(key,hm)
		 * same as execute
		 * @return updated row count
		 */
		public int updateList(String key, HashMap hm) throws Exception {
			if (logger.isDebugEnabled())
				logger.debug("[CSW] updateList("+key+",hm)");
			return updateList(key, hm, "");
		}

	/**
	 * 같은 Prepare Statement 를 이용해서 list 전체를 실행
	 * @param key
	 * @param list
	 */
	public int updateList(String key, List list) throws Exception {
		if (logger.isDebugEnabled())
			logger.debug("[CSW] updateList("+key+",list)");
		return updateList(key, list, new HashMap(), "");
	}

		 /* count from the first column of the first row */
		 public int getCount(String key, HashMap hm) throws Exception {
			return getCount(key, hm, "");
		 }

		/* runs updateList for each key listed (comma separated) under key
		 * @return
		 *  <br> hm= (key, updated row count as String)
		 */
		 public HashMap updateMulti(String key, HashMap hmlist) throws Exception {
			HashMap hmreturn = new HashMap();
			String[] keys = InfoSet.getValue(key).split(",");
			if (hmlist == null) hmlist = new HashMap();
			for (int i=0; i<keys.length; i++) {
				hmreturn.put(keys[i], new StringBuffer().append(updateList(keys[i], (List) hmlist.get(keys[i]))).toString());
			}
			return hmreturn;
		 }//query

}//class
