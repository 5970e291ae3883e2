/*
 * Holds one attachment's migration data as public mutable fields, with every field starting as
 * null or zero.
 */
package com.velvitix.member.hs.util.mig.info;

public class AttInfo {
	
	public String	hsmsgid			= null;
	public short 	uwid 			= 0;
	public String	apprid			= null;
	public String	objectid		= null;
	public String	name			= null;
	public String	oldpath			= null;
	public String	newpath			= null;
	public int		size			= 0;

	/**
	 * Constructor for AttInfo.
	 */
	public AttInfo() {
		super();
	}

}
