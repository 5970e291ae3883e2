/*
 * Declares key-driven data access: reads return a List for a key, optionally windowed by start and
 * length, and writes return an int count.
 */
package com.velvitix;

import java.util.HashMap;
import java.util.List;

public interface IDataExecute
{
	public List getList(String key) throws Exception ;
	public List getList(String key, HashMap hm) throws Exception ;
	public List getList(String key, HashMap hm, int start, int len) throws Exception ;
	public int updateList(String key, List list) throws Exception ;
	public int updateList(String key, HashMap hm) throws Exception ;
}
