/*
 * Accepts file names for a listing: "*" passes every name, any other filterstring passes names
 * that contain it.
 */
package com.velvitix.util;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 파일명에 filterstring 이 포함되면 통과시킨다. "*" 는 모두 통과.
 */
public class FileFilter implements FilenameFilter{
	
	public String filterstring = "";
	
	public FileFilter(String filterstring){
		this.filterstring = filterstring;
	}

    public boolean accept(File dir, String name) {
	    if("*".equals(this.filterstring)){
		return true;
	    }else{
		// Case-sensitive substring test, so ".hwp" also passes "a.hwp.bak".
		if(name.indexOf(this.filterstring)!=-1){
			return true;
		}else{
			return false;
		}
	    }
    }
}
