package com.hs.gw.service.idmgr;

import com.hs.gw.common.HS_ID;

import java.io.File;
import java.util.Calendar;

/**
 * Stand-in for the groupware's FName: the ids and paths of an approval's files in the version 7
 * store, year/month/day/system/fileid under the folder named by the system property
 * gw.sanc.root (the working folder when it is not set).
 */
public class FName {

	/** the approval id with its last two digits replaced by the file type (1 body, 2 approval information) */
	public static HS_ID getFileID(int type, HS_ID id, int seq) {
		return new HS_ID(id.toString().substring(0, 18) + (type < 10 ? "0" : "") + type);
	}

	public static String getSancFilePath(int type, HS_ID id, int seq) {
		String fileid = getFileID(type, id, seq).toString();
		int year = Integer.parseInt(fileid.substring(5, 7));
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(Calendar.YEAR, year + (90 <= year && year <= 99 ? 1900 : 2000));
		cal.set(Calendar.DAY_OF_YEAR, Integer.parseInt(fileid.substring(7, 10)));
		String path = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/" + cal.get(Calendar.DATE) + "/"
			+ Integer.parseInt(fileid.substring(15, 18)) + "/" + fileid;
		return new File(System.getProperty("gw.sanc.root", ""), path).getPath();
	}
}
