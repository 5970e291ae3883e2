package com.hs.gw.importer.info;

import com.hs.gw.common.HS_ID;

/** Stand-in for the groupware importer's AttachInfo: one attachment of a version 5 document. */
public class AttachInfo {
	public String szName = null;
	public long ulSize = 0;
	public short uwID = 0;
	/** the document the attachment belongs to; null for the body */
	public HS_ID hsMsgID = null;
}
