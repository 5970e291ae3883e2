/*
 * Reads and edits HOX XML documents and maps approval ids to file ids and paths through FName.
 * Each path-taking edit loads the DOM with HoxDomUtil, changes elements found by XPathUtil, and
 * writes the whole tree back with writeHox only after every change succeeds, so a thrown exception
 * leaves the file untouched. replaceHox(Element, ...) only edits in memory and leaves writing to
 * its caller. The id and path helpers come in pairs that differ only in the first argument given
 * to FName, 1 or 2.
 */
package com.velvitix.member.hs.util;

import com.hs.frmwk.xml.dom.Element;
import com.hs.frmwk.xml.dom.ElementImpl;
import com.hs.frmwk.xml.dom.util.XPathUtil;
import com.hs.gw.appr.bizproc.HoxDomUtil;
import com.hs.gw.common.HS_ID;
import com.hs.gw.service.idmgr.FName;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HoxUtil {
	public static void main(String[] args) {
		HoxUtil		util	= new HoxUtil();
		
		HS_ID		hsid	= util.getHoxFileID(args[0]);
		String		path	= util.getHoxFilePath(hsid.toString());
		try {
			// Prints the document title of the HOX file found for the id in args[0].
			System.out.println(util.getHoxValue(path, "/hox/docInfo/title"));
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			util	= null;
		}
	}
	
	/**
	 * 결재 HOX 에 있는 xpath 에 해당하는 데이터들을 순서대로 수정작업
	 * @param path
	 * @param xpath
	 * @param data
	 * @throws Exception
	 */
	public void replaceHox(String path, String xpath, List data) throws Exception {
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		List list = new ArrayList();
		Element suspects	= null;
		XPathUtil.selectAllElements(originalHoxDomRoot, xpath, list);
		// Elements and values pair up by position in selection order, so the counts must match
		// exactly or nothing is written.
		if( list.size() == data.size() ) {
			for (int i = 0; i < list.size(); i++) {
				suspects = (Element) list.get(i);
				if (suspects == null) {
					throw new Exception(xpath + " = " + data.get(i) + " XPATH 가 존재하지 않습니다.");
				}
				// Each data entry is cast to String, so a list with other element types throws
				// ClassCastException.
				suspects.setText((String)data.get(i));
			}
		} else {
			throw new Exception("replaceHox 첨부 수가 다릅니다 "+list.size()+" != "+data.size());
		}
		HoxDomUtil.writeHox(path, originalHoxDomRoot);
	}
	
	public void addHox(String path, String xpath, String addpath, String value, String attr, String attrvalue) { 
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		Element		suspects = XPathUtil.selectSingleElement(originalHoxDomRoot,  xpath);
		Element 	chkelement = null;
		List						list = new ArrayList();
		// Children named addpath under the xpath element are scanned for the one whose attr equals
		// attrvalue.
		XPathUtil.selectAllElements(originalHoxDomRoot, xpath+"/"+addpath, list);
		boolean		chk = true;
		
		for( int i=0; i<list.size(); i++ ) {
			chkelement = (Element) list.get(i);
			// Only the first match is updated; attrvalue must be non-null because equals is called
			// on it.
			if( attrvalue.equals(chkelement.getAttribute(attr)) ) {
				chkelement.setText(value);
				chk = false;
				break;
			}
		}
		// No match appends a new child; if xpath selected no parent, addChild on null throws
		// NullPointerException.
		if( chk ) {
			Element child = new ElementImpl(addpath);
			child.setAttribute(attr, attrvalue);
			child.setText(value);
			suspects.addChild(child);
		}
		
		
		HoxDomUtil.writeHox(path, originalHoxDomRoot);	
	}
	
	public String getHoxValue(String path, String xpath) throws Exception {
		String value = "";
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		Element		suspects = XPathUtil.selectSingleElement(originalHoxDomRoot,  xpath);
		// A missing element yields "" rather than null or an exception.
		if( suspects != null ) { 
			value = suspects.getText();
		}
		return value;
	}
	
	public String getHoxValue(String path, String xpath, String attr, String attrvalue) { 
		String value = "";
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		Element 	chkelement = null;
		List						list = new ArrayList();
		XPathUtil.selectAllElements(originalHoxDomRoot, xpath, list);
		for( int i=0; i<list.size(); i++ ) {
			chkelement = (Element) list.get(i);
			// Returns the text of the first element whose attr equals attrvalue, or "" when none
			// does.
			if( attrvalue.equals(chkelement.getAttribute(attr)) ) { 
				value = chkelement.getText();
				break;	
			}
		}
		return value;
	}
	
	/**
	 * 결재 HOX 에 있는 데이터중 하나만 수정작업
	 * @param originalHoxDomRoot
	 * @param xpath
	 * @param data
	 * @throws Exception
	 */
	public void replaceHox(Element originalHoxDomRoot, String xpath, String data) throws Exception {
		Element		suspects = XPathUtil.selectSingleElement(originalHoxDomRoot,  xpath);
		if (suspects != null) {
			suspects.setText(data);
		} else {
			throw new Exception(xpath + " = " + data + " XPATH 가 존재하지 않습니다.");
		}
	}
	
	/**
	 * 결재 HOX 에 있는 데이터중 하나만 수정작업
	 * @param path
	 * @param xpath
	 * @param data
	 * @throws Exception
	 */
	public void replaceHox(String path, String xpath, String data) throws Exception {
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		replaceHox(originalHoxDomRoot, xpath, data);
		HoxDomUtil.writeHox(path, originalHoxDomRoot);	
	}
	
	public File getHoxFile(File[] files, String apprid) throws Exception {
		File 	file = null;
		String fileid = new HS_ID(apprid).toString();
		// Looks for the file whose name is the first 18 characters of the id plus "02", the same
		// suffix getObjectID uses for g, ah and ng types.
		fileid = fileid.substring(0, 18)+"02";
		
		for( int i=0; i<files.length; i++ ) {
			if( files[i].getName().equals(fileid) ) {
				file = files[i];
				break;
			}
		}
		if( file == null ) throw new Exception("getHoxFile 결재정보 파일이 없습니다.");
		return file;
	}
	
	public void replaceHox(String path, HashMap hm) throws Exception {
		Element originalHoxDomRoot = HoxDomUtil.getDomRoot(path);
		if( originalHoxDomRoot!=null ) {
			Iterator	it	= hm.keySet().iterator();
			String		xpath	= "";
			String		data	= "";
			// HashMap order is unspecified, so edits run in no fixed order; one missing xpath
			// throws midway and earlier in-memory edits are never written.
			while( it.hasNext() ) {
				xpath = (String)it.next();
				data = (String)hm.get(xpath);
				replaceHox(originalHoxDomRoot, xpath, data);
			}
		} else {
			throw new Exception("replaceHox originalHoxDomRoot = null");
		}
		HoxDomUtil.writeHox(path, originalHoxDomRoot);
	} 
	
	public HS_ID getSancFileID(String apprid) {
		HS_ID hsApprID = new HS_ID(apprid);			
		HS_ID fileid = FName.getFileID(1, hsApprID, 1);
		return fileid;
	}	
	
	public HS_ID getHoxFileID(String apprid) {
		HS_ID hsApprID = new HS_ID(apprid);
		HS_ID fileid = FName.getFileID(2, hsApprID, 1);
		return fileid;
	}	
	
	public String getSancFilePath(String apprid) {
		String path = FName.getSancFilePath(1, new HS_ID(apprid), 1);
		return path;
	}	
	
	public String getHoxFilePath(String apprid) {
		String path = FName.getSancFilePath(2, new HS_ID(apprid), 1);
		return path;
	}
}
