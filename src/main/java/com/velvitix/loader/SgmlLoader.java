/*
 * Builds one flat configuration map from XML files and writes such a map back out as XML. load()
 * lists the config directory's .xml files into a comma-separated path. load(String) splits that
 * path and passes each file to load(HashMap, String), which parses it with JDOM and has getHashMap
 * flatten the tree into the static map hm. All files merge into that shared map, whose WARNNING
 * and Exception entries collect duplicate-key notes and parse errors.
 */
package com.velvitix.loader;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;
import com.velvitix.util.StrUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class SgmlLoader {

	private static HashMap hm = null;

	public static void main(String[] args) {
		// The folder is loaded once, through InfoSet, as every program loads it.
		if( hm == null ) hm = InfoSet.get();
		System.out.println(StrUtil.getStr(hm));
		System.out.println("Exception:"+hm.get("Exception"));
		System.out.println("WARNNING:"+hm.get("WARNNING"));
	}
	
	public static HashMap get(){
		return hm;
	}
	
	public static void clear(){
		if( hm != null) hm.clear();
	}
	

	
	/**
	 * Taken from the system property named by Csw.prop_confdir, falling back to Csw.confdir;
	 * load() replaces it with the absolute path plus a separator.
	 */
	public static String confpath = System.getProperty(Csw.prop_confdir, Csw.confdir);
	
	public static HashMap load(){
		
	    String path = "";
		File confdir = new File(confpath);

        System.out.println("[CSW] default confdir=../conf/velvitix/");
        System.out.println("[CSW] velvitix.config.dir="+System.getProperty(Csw.prop_confdir));
   		System.out.println("[CSW] config dir : "+confdir.getAbsolutePath());

   		if( ! confdir.exists() ){
			confdir.mkdirs();
			System.out.println("[CSW] config 디렉토리를 생성하였습니다. "+confdir.getAbsolutePath());
		}
		
		confpath = confdir.getAbsolutePath() + File.separator;
		
		SgmlFilter filter = new SgmlFilter(".xml");
	    String[] sgmls =  confdir.list( filter );
		for(int i=0; i<sgmls.length; i++){
			// Each name gets a leading comma, so the path starts with one; StringTokenizer skips
			// that empty token.
			path = path + "," + confpath + sgmls[i];
		}		
   		System.out.println("[CSW] velvitix configure files:"+path);

		confdir = null;

		// Reloading resets the two log entries but keeps all other keys.
		if( hm != null){
			hm.put("WARNNING", "");
			hm.put("Exception", "");
		}
		
		return load( path );
	}
	
	
	public static HashMap load(String path){
		if (hm == null) {
			hm = new HashMap();
			hm.put("WARNNING", "");
			hm.put("Exception", "");
		}
		
		String chk = ",";
		if( path != null && ! "".equals(path) ){

			// Files are loaded in path order into one map, so a later file can override an earlier
			// one's values.
			if( path.indexOf(chk) > -1 ){
				StringTokenizer st = new StringTokenizer(path,chk);
				while(st.hasMoreElements()){
					hm = SgmlLoader.load(null, st.nextToken() );
				}
			} else {
				hm = load(null, path );
			}
		}
		
		return hm;
	}
	
	
	// Parses one config XML file into the shared map
	public static HashMap load(HashMap hmtmp, String path) {
		System.out.println("[CSW] load("+path+")");
		File file = new File(path);
		SAXBuilder builder = null;
		Document doc = null;
        
		if(hmtmp!=null){
			hm = hmtmp;
		}else if( hm==null){
			hm = new HashMap();
			hm.put("WARNNING", "");
			hm.put("Exception", "");
		}

		try {
			if (file.exists()) {
				builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				doc = builder.build(file);
				if (doc.hasRootElement()) {
					getHashMap("", doc.getRootElement()); 
				}
			}else{
				System.out.println("\n[CSW ERROR] SgmlLoader.load() File not found!! "+file.getAbsolutePath()+"\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Errors are appended to the Exception entry instead of thrown, so the caller still
			// gets the partly filled map.
			hm.put("Exception", ((String)hm.get("Exception")) + " ;"+e.getMessage() );
		} finally {
			file    = null;
			doc     = null;
			builder = null;
		}
		
		return hm;
	}

	
	public static HashMap getHashMap(String parname, Element el) {
		// Keys are dotted element paths. An ALLSYSTEM root's name is left out of its children's
		// keys, so <ALLSYSTEM><db><url>x</url></db></ALLSYSTEM> gives ALLSYSTEM, db and db.url=x.
		if (parname == null || parname.equals("") || "ALLSYSTEM".equals(parname) ) {
			parname = el.getName();
		} else {
			parname = parname + "." + el.getName();
		}

		// A repeated key is replaced only by non-empty text, and each such replacement adds a
		// duplication note to WARNNING.
		if( hm.containsKey(parname) ){
			if( ! "".equals(el.getTextTrim())){
				hm.put("WARNNING", ((String)hm.get("WARNNING")) + "\n;duplication:"+parname );
				hm.put(parname, el.getTextTrim());
			}
		} else {
			hm.put(parname, el.getTextTrim());
		}

		List lst = el.getAttributes();
		Iterator it = lst.iterator();
		while (it.hasNext()) {
			Attribute att = (Attribute) it.next();
			if( ! "".equals( att.getValue() ) )
			hm.put(parname + "." + att.getName(), att.getValue());
		}
		
		lst = el.getChildren();
		Iterator it1 = lst.iterator();
		while (it1.hasNext()) {
			Element element = (Element) it1.next();
			getHashMap(parname, element);
		}
		lst.clear();
		lst=null;
		return hm;
	}

    public void save(HashMap hm, String path) throws Exception{
		FileOutputStream fos =null;
		try {
			fos = new FileOutputStream(path);
			save(hm, fos);
		} catch (Exception e) {
			throw e;
		} finally {
			if (fos != null) {
				fos.close();
				fos = null;
			}
		}
	}

    /**
     * Sorting puts a parent key such as db before db.url, because a prefix sorts first, so the
     * parent element already exists in hmelement when the child needs it.
     */
    public void save(HashMap hm, OutputStream os) throws Exception{
    	
    	Object[] keys = hm.keySet().toArray();
    	
    	// 정렬할때 필요하다.
    	Arrays.sort(keys);
    	
    	// 만들어진 엘리먼트를 담아둘 해쉬 맵
    	HashMap hmelement = new HashMap();
    	
    	XMLOutputter out = new XMLOutputter("\t", true, "euc-kr");


    	out.setLineSeparator("\n");
    	
		Document doc = new Document();
    	
		// 일단 루트를 만든다.
		// 루트이름은 ALLSYSTEM이다.
		Element root = new Element("ALLSYSTEM");

    	for( int i=0; i<keys.length; i++){
    		String key = (String)keys[i],
    		    parkey = key;

    		// key에 "."가 있는지를 체크한다.
    		// 어느 값이 key이고 어느 값이 parent key인지 결정
    		if( parkey.indexOf(".") != -1 ){
    			// For db.url the element is url and the parent key is db.
    			key    =  parkey.substring( parkey.lastIndexOf(".")+1 );
    			parkey =  parkey.substring( 0, parkey.lastIndexOf(".") );
    		}
    		
    		// 엘리먼트 생성
    		Element element = new Element(key);
    		
    		// 값 생성
			element.setText( (String)hm.get(keys[i]) );

			Element parent = (Element)hmelement.get(parkey);

			// A key whose parent has no element, such as a.b without a, is placed directly under
			// root.
			if( parent != null ){
				parent.addContent( element );
			} else {
				root.addContent(element);
			}
			
    		hmelement.put( keys[i], element );
        }
    	
        
        doc.setRootElement(root);
        out.output(doc,os);
	}

}
