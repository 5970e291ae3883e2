/*
 * Defines one message's migration record: convert takes a key-value map and two root directories,
 * and the other methods read ids, directories, per-attachment paths, attachments and map entries.
 */
package com.velvitix.member.hs.util.mig.info;

import java.util.ArrayList;
import java.util.HashMap;

public interface IMigInfo {
	public  String 		getMsgid();
	public  String 		getApprid();
	public  String 		getOlddir();
	public  String 		getNewdir();
	public  void 		convert(HashMap hm,String oldroot,String newroot);
	public  String		getPathOld(String type,int seq);
	public  String		getPathNew(String type,int seq);
	public  ArrayList	getAttachList();
	public  String		get(String key);
	public  void		put(Object key,Object value);
	public  HashMap		getMap();
	public  String 		toString();
	
}
