/*
 * Accepts any file whose name contains the given substring anywhere; an empty substring accepts
 * every file.
 */
package com.velvitix.member.hs.util;

import java.io.File;
import java.io.FilenameFilter;

class FilenameFilterInStr implements FilenameFilter{
  protected String		instr		= "";

  public FilenameFilterInStr(String instr) {
	this.instr	= instr;
  }

  public boolean accept(File dir, String name) {
	if( name.indexOf(this.instr)==-1 ) return false;
	return true;
  }
}
