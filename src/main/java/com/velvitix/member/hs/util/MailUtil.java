/*
 * Keeps one DBExecuter with auto-commit off, opened by the constructor or init and released only
 * by close, which callers must invoke as main does. deleteSendBox runs the configured
 * "box_mail_list" query with a box id and a day limit read from InfoSet under the
 * "member.hs.util.mail." prefix and prints mail ids.
 */
package com.velvitix.member.hs.util;

import com.velvitix.database.mini.DBExecuter;
import com.velvitix.system.InfoSet;

import java.sql.ResultSet;
import java.util.HashMap;

public class MailUtil {

	public static void main(String[] args) {
		MailUtil		mu = new MailUtil();
		
		try {
			mu.deleteSendBox();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			mu.close();
		}
	}
	
	DBExecuter dbe = null;
	String prekey = "member.hs.util.mail.";
	
	public MailUtil() {
		init();
	}
	
	public void init() {
		// Closes any earlier executor before replacing it, so calling init again leaves only one
		// open.
		if( dbe!=null ) dbe.close();
		dbe = new DBExecuter();
		dbe.setAutoCommit(false);
	}

	public void close() {
		dbe.close();
	}
	
	/**
	 * 보낸편지함 삭제
	 * @return
	 */
	public int deleteSendBox() {
		int			ret = 0;
		ResultSet	rs	= null;
		HashMap		hm	= new HashMap();
		hm.put("box_id", InfoSet.get(prekey+"box_id_send"));
		hm.put("max_senddays", InfoSet.get(prekey+"max_senddays"));
		
		try {
		rs = dbe.getRs(prekey+"box_mail_list", hm, 0, 0, "");
			while( rs.next() ) {
				System.out.println(rs.getString("mail_id"));
				// ret is tested before incrementing: the 32nd row sees 31 > 30 and breaks, so at
				// most 32 ids print and 32 is returned; that last row gets no commit.
				if(ret ++ > 30 ) break;
				dbe.commit();
			}
			dbe.closeRs(rs);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * 받은편지함 삭제
	 * @return
	 */
	public int deleteRecvBox(int days) {
		return 0;
	}
	
	/**
	 * 삭제보관함 삭제 
	 * @return
	 */
	public int deleteDeletedBox(int days) {
		return 0;
	}
	
	/**
	 * 삭제 log table 이 있는지...
	 * @return
	 */
	public boolean existsDeleteFileTable() {
		return false;
	}
	
	/**
	 * 삭제 log table 이 없으면 생성
	 * @return
	 */
	public boolean createDeleteFileTable() {
		return false;
	}
	
	/**
	 * trigger를 생성한다
	 * @return
	 */
	public boolean createTrigger() {
		return false;
	}
}
