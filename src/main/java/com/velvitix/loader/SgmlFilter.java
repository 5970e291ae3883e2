/*
 * Accepts a file name only when it ends with the given suffix; SgmlLoader uses ".xml" to pick
 * config files.
 */
package com.velvitix.loader;

import java.io.File;
import java.io.FilenameFilter;

public class SgmlFilter implements FilenameFilter {
		public String filterstring = "";
    	public SgmlFilter(String filterstring){
    		this.filterstring = filterstring;
    	}
    	public boolean accept( File dir, String name)
    	{
    		if(name.endsWith( filterstring ) )   return true;
    		return false;
    	}}
