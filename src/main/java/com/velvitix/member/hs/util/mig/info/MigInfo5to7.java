/*
 * Turns one message's key-value map into a migration record. convert must run first: it keeps the
 * map and both roots, derives apprid and the two directories, writes status into the map, and
 * builds the attachment list. getPathOld and getPathNew then join a root with a GWFileUtil path
 * built from msgid with argument 5 or from apprid with argument 7. The map is kept by reference,
 * so put, get and the status writes act on the caller's map.
 */
package com.velvitix.member.hs.util.mig.info;

import com.hs.gw.importer.bizproc.AHFileReader;
import com.hs.gw.importer.info.AttachInfo;
import com.velvitix.member.hs.util.GWFileUtil;
import com.velvitix.member.hs.util.mig.MigDocbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MigInfo5to7 implements IMigInfo {
	
	private String	oldroot 	= "";
	private String	newroot 	= "";
	private HashMap map			= null;
	private int 	 attachcnt	= 0;
	private ArrayList listattach = null;
	public  String  msgid		= "";
	public  String  apprid		= "";
	public  String  olddir		= "";
	public  String  newdir		= "";
	
	/**
	 * convert.
	 * - 정보셋팅
	 * - AHFile 정보 검색.  
	 * @param hm
	 * @param oroot
	 * @param nroot
	 */
	public void convert(HashMap hm,String oroot,String nroot ){
		
		// A fresh list on each call, so calling convert again drops the earlier attachments.
		listattach = new ArrayList();
		oldroot = oroot;
		newroot = nroot;
		map		= hm;
		
		// msgid, apprid, olddir, newdir
		msgid	= get("hsmsgid");
		apprid	= GWFileUtil.getAppridFormMsgid(msgid);
		olddir	= GWFileUtil.getPath(msgid ,5, GWFileUtil.T_DIR, 0);
		newdir	= GWFileUtil.getPath(apprid,7, GWFileUtil.T_DIR, 0);
		map.put("apprid" ,apprid);
		// Status starts at "1" and is changed only to "3", when reading the attachment info file
		// throws.
		map.put("migstatus","1");

		// 결재본문, 결재첨부
		AttachInfo body = new AttachInfo();
		// The body entry has size 0, id 0 and a null message id, unlike the entries read from the
		// file.
		body.szName		= "\uacb0\uc7ac\ubcf8\ubb38(\uad6c).hwn";
		body.ulSize		= 0;
		body.uwID		= 0;
		body.hsMsgID	= null;
		
		//	External 처리
		attachcnt = Integer.parseInt(get("attachcnt"));
		// For example, with externaldocflag "2" and attachcnt "0" the list stays empty; with any
		// other flag it holds the body entry.
		if(!"2".equals(get("externaldocflag"))){
			listattach.add(body);
		}else{
			if(MigDocbox.isdebug){
				MigDocbox.out.info("External2");
			}
		}

		//	AHFile처리
		if(attachcnt != 0){
			StringBuffer sb = new StringBuffer();
			try{
				sb.append(oldroot);
				sb.append(GWFileUtil.getPath(msgid,5,GWFileUtil.T_ATTACHINFO,0));
				// The reader gets listattach itself to receive the entries, so the body entry
				// added above stays in the same list.
				AHFileReader.getAttachInfoAHFile(sb.toString(),listattach);
			}catch(Exception e){
				// Any exception is caught and only marks status "3"; the list keeps whatever it
				// held before the failure.
				map.put("migstatus","3");
			}
		}
	}
	
	/**
	 * getPathOld.
	 * @return String
	 */
	public String getPathOld(String atttype,int atttid){
		
		// Same join as in convert: old root plus the layout-5 path for the given type and id.
		StringBuffer sb = new StringBuffer();
		sb.append(oldroot);
		sb.append(GWFileUtil.getPath(msgid,5,atttype,atttid));
		return sb.toString();
	}

	/**
	 * getPathNew.
	 * @return String
	 */
	public String getPathNew(String atttype,int atttid){
		
		StringBuffer sb = new StringBuffer();
		sb.append(newroot);
		sb.append(GWFileUtil.getPath(apprid,7,atttype,atttid));
		return sb.toString();
	}

	/**
	 * getAttachList.
	 * @return ArrayList
	 */
	public ArrayList getAttachList(){
		return listattach;
	}

	public String get(String key){
		// Values stored through put that are not Strings make this cast throw ClassCastException.
		return (String)map.get(key);
	}
	
	public void put(Object key,Object value){
		map.put(key,value);
	}
	
	public HashMap getMap(){
		return map;
	}
	
	/**
	 * toString.
	 * @return String
	 */
	public String toString() {
		String str = "\n[ MIGINFO";
		Iterator it = map.keySet().iterator();
		while(it.hasNext()){
			String tmp = (String)it.next();
			str += "\n\t\t "+tmp+" = \""+map.get(tmp)+"\"";
		}
		str += "\n\t attachcnt = "+attachcnt;
		if(listattach != null){
			for(int i=0; i<listattach.size(); i++){
				AttachInfo info = (AttachInfo)listattach.get(i);
				str += "\n\t\t "+info.szName+"("+info.ulSize+"), "+info.hsMsgID+" . "+info.uwID;
			}
		}
		str += "\n"+olddir+" > "+newdir;
		str += "\nMIGINFO ]";
		return str;
	}

	/**
	 * Returns the apprid.
	 * @return String
	 */
	public String getApprid(){
		return apprid;
	}

	/**
	 * Returns the msgid.
	 * @return String
	 */
	public String getMsgid(){
		return msgid;
	}

	/**
	 * Returns the newdir.
	 * @return String
	 */
	public String getNewdir(){
		return newdir;
	}

	/**
	 * Returns the olddir.
	 * @return String
	 */
	public String getOlddir(){
		return olddir;
	}
	
}
