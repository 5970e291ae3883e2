/*
 * Migrates approval documents from an old document box into new approval, folder, flow and
 * document tables, using named queries looked up under BASEKEY plus version. main sets version,
 * then calls the configured public methods by reflection; migrate is the working one. migrate
 * walks the days returned by the ymd query, then each record of that day, and turns each row into
 * an IMigInfo. Folder membership is always registered; approval, flow and attachment rows and
 * files are added only when no approval exists yet. All reg methods share one DBExecuter
 * transaction, committed per record only in EXEC mode; rollback undoes rows but not copied files.
 */
package com.velvitix.member.hs.util.mig;

import com.hs.frmwk.hnet.util.FileUtils;
import com.hs.gw.importer.info.AttachInfo;
import com.velvitix.database.mini.DBExecuter;
import com.velvitix.member.hs.util.GWFileUtil;
import com.velvitix.member.hs.util.mig.info.IMigInfo;
import com.velvitix.system.InfoSet;
import com.velvitix.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import net.sf.jazzlib.ZipEntry;
import net.sf.jazzlib.ZipOutputStream;

import org.apache.log4j.Logger;

public class MigDocbox {
	/* config info*/
	public static final String BASEKEY = "member.hs.util.mig.";
	/**
	 * Part of every query key; it stays empty until main sets it, so it must be set before migrate
	 * runs.
	 */
	public       String version = "";
	
	/* static safe instance*/
	public static String HEAD_OPT = "MDSF";
	public static Logger logger = Logger.getLogger(MigDocbox.class);
	public static Logger out = Logger.getLogger(MigDocbox.class.getName() + ".REPORT");
	public static Logger err = Logger.getLogger(MigDocbox.class.getName() + ".ERROR");
	/**
	 * Read once when the class loads, so debugtime ignores any later change to the log level.
	 */
	public static boolean isdebug = logger.isDebugEnabled();

	/** for instance  */
	DBExecuter dbe = null;
	FileUtil fu = null;
	String mode = "INFO";
	
	long timestart = 0;
	int cntattfile = 0;
	int cntattfileerr = 0;
	/**
	 * Attachment lists with more entries than this, 51 by default, are packed into one zip in
	 * getAttachList.
	 */
	int attachzipcount = Integer.parseInt(InfoSet.get(BASEKEY + "attach-zip-count","51"));
	String   datestart = InfoSet.get( BASEKEY + "date_start", "1970.1.1" );
	String   dateend   = InfoSet.get( BASEKEY + "date_end", "2100.12.31" );
	String   docpath_old = InfoSet.get( BASEKEY + "docpath_old", "" );
	String   docpath_new = InfoSet.get( BASEKEY + "docpath_new", "" );
	String   exec      = InfoSet.get( BASEKEY + "exec","");
	String   result = "";
	/**
	 * Both bounds are converted to GWFileUtil's numeric date form and passed to the ymd query as
	 * tdatestart and tdateend.
	 */
	int tdatestart = GWFileUtil.getNumberDate(datestart);
	int tdateend = GWFileUtil.getNumberDate(dateend);

	public MigDocbox(){
		init();
	}
	/**
	 * Resets the elapsed-time base used by debugtime and opens the connection that every reg
	 * method uses; mode defaults to INFO.
	 */
	public void init(){
		timestart = System.currentTimeMillis();
		dbe = new DBExecuter();
		fu = new FileUtil();
		mode = InfoSet.get(BASEKEY + "mode","INFO");
	}
	
	public void close(){
		dbe.close();
	}
	
	public void report(){
	}

	public void migrate() throws Exception{
		/* init */
		debugtime("mig5to7 start");
		ResultSet rs_ymd = null;
		ResultSet rs  = null;
		ResultSet rs_appr = null;
		HashMap hm = new HashMap();
		debugtime("START \t= " + tdatestart);
		debugtime("END \t\t= " + tdateend);
		hm.put("tdatestart", "" + tdatestart );
		hm.put("tdateend"  , "" + tdateend);
		
		try {
			/* select migrating data */
			rs_ymd = dbe.getRs(BASEKEY + version + ".ymd", hm);
			while ( rs_ymd.next() ){
				result = rs_ymd.getString("idxdate") + " = " + rs_ymd.getString("cnt");
				System.out.println("\n■ " + debugtime(result) );
				out.info( result );
				// The bounds of one idxdate, from its start through 23:59:59, narrow the miglist
				// query to that day's records.
				hm.put("tidxdate_start", "" + GWFileUtil.getNumberDate( rs_ymd.getString("idxdate")));
				hm.put("tidxdate_end", "" + GWFileUtil.getNumberDate( rs_ymd.getString("idxdate") + " 23:59:59"));
				rs = dbe.getRs(BASEKEY + version  + ".miglist", hm);
				String[] column_miginfo = dbe.getColumnNames( rs );

				// Counts records so the progress dots wrap to a new console line after every 100.
				int cntrn = 0;
				int cntexec = 0;
				int cntchk = 0;
				while ( rs.next() ){
					cntexec = 0;
					cntchk = 0;
					try{
						result = rs.getString("hsmsgid") + " >> ";
						if (++cntrn >= 100) {
							cntrn = 0;
							System.out.println();
						}

						/* info setting */
						IMigInfo info = (IMigInfo) InfoSet.getObject(BASEKEY + version + ".miginfo");
						info.convert((HashMap)dbe.getMap(rs, column_miginfo),docpath_old, docpath_new);
						// Line breaks are dropped from the title because it also becomes part of
						// the zip file name.
						info.put("title", info.get("title").replaceAll("\r\n", ""));
						debugtime(info.toString());
						result += info.getApprid();
						rs_appr = dbe.getRs(BASEKEY + version + ".approval_find", info.getMap());
						// The approval_find result is read before its ResultSet is closed; a hit
						// means this approval was migrated before.
						boolean exist_appr = rs_appr.next();
						dbe.closeRs(rs_appr);
						
						/* 묶음 보존 문서함 등록(단독 문서도 등록됨) */
						regFolder(info);
						
						
						////////////////////////////// 결재 문서 ////////////////////////////
						/* 기존에 결재정보가 등록되어 있는 경우 등록하지 않음*/
						if ( ! exist_appr ){
							// 첨부정보와 관련파일을 등록할 정보 생성
							ArrayList listAtt = getAttachList(info);
							
							// 결재정보 등록
							regApproval(info);
							
							// 결재 문서만 첨부 등록됨
							info.put("approvaltype","0");
							// Called a second time with approvaltype set to "0", so folder_find
							// and fldrmbr2_reg run with that value.
							regFolder(info);
							
							// 결재선 등록
							regFlow(info);
							
							// 첨부정보 관련파일등록
							regAttach(info, listAtt);
						}
						
						// 결과 등록
						regResult( info );
						
						/* check */
						if ("EXEC".equals(mode)) {
							// Each record is its own transaction; in INFO mode all its rows are
							// undone, which makes it a dry run for the database.
							dbe.commit();
						}
						else{
							dbe.rollback();
						}
						
						if (cntexec == cntchk) {
							logger.info(mode + " IS OK");
							result += " OK " + cntexec;
						}
						else {
							logger.info(mode + " IS FAIL");
							result += " FAIL " + cntexec + " != " + cntchk;
						}
						System.out.print(".");
					}
					catch(Exception e){
						// A failure rolls back only this record; the loop goes on with the next
						// row.
						e.printStackTrace();

						// 롤백 처리
						dbe.rollback();						
						
						logger.error(mode + " IS ERROR", e);
						
						result += " ERROR " + e.getMessage();
						System.out.print("X");
					}
					finally{
						// One report line per record, whatever the outcome.
						out.info( result );
					}
				}
				dbe.closeRs(rs);
			}
			dbe.closeRs(rs_ymd);
		}
		catch(Exception e){
			// A failure outside the per-record handling undoes any pending work and is passed to
			// the caller.
			dbe.rollback();
			throw e;
		}
		finally{
			fu = null;
			if ( hm != null ) hm.clear();
			hm = null;
			
			System.out.println(debugtime("END"));
		}
	}
	
	private void regApproval(IMigInfo info ) throws Exception{
		dbe.updateList(BASEKEY + version + ".approval_reg",info.getMap());
	}
	
	/**
	 * Membership is written only when folder_find returns a folder; its fldrid is stored in the
	 * info map so fldrmbr2_reg can use it.
	 */
	private void regFolder( IMigInfo info ) throws Exception{
		ResultSet rs  = dbe.getRs(BASEKEY + version  + ".folder_find", info.getMap());
		if ( rs.next() ){
			info.put("fldrid", rs.getString("fldrid"));
			dbe.updateList(BASEKEY + version + ".fldrmbr2_reg", info.getMap());
		}
		dbe.closeRs(rs);
	}

	/**
	 * Builds one parameter map per attachment; an entry with no hsMsgID is the document body,
	 * typed T_BODY and filed under the record's own msgid. Old paths use the msgid at depth 5, new
	 * paths the apprid at depth 7.
	 */
	private ArrayList getAttachList( IMigInfo info ) throws Exception{
		int size = info.getAttachList().size();
		AttachInfo att;
		ArrayList list = new ArrayList();
		for ( int i = 0; i < size; i++ ){
			HashMap hm 		= new HashMap();
			att 			= (AttachInfo)info.getAttachList().get(i);			
			String msgid 	= (att.hsMsgID != null ? att.hsMsgID.toString(): "");
			String apprid 	= ("".equals(msgid) ? info.getApprid() : GWFileUtil.getAppridFormMsgid(msgid));
			String type 	= GWFileUtil.T_ATTACH;

			// 결재 정보 
			if (att.hsMsgID == null ){
				type 	= GWFileUtil.T_BODY;
				msgid 	= info.getMsgid();
			}
			String objectid = GWFileUtil.getObjectID( apprid, type, att.uwID );
			String pathold 	= docpath_old + GWFileUtil.getPath( msgid, 5 	, type, att.uwID );
			String pathnew 	= docpath_new + GWFileUtil.getPath( apprid, 7 	, type, att.uwID );
			if ( type.equals(GWFileUtil.T_BODY)){
				FileInputStream fis = null;
				try{
					fis = new FileInputStream(pathold);
					byte[] head = new byte[4];
					// If the first four bytes read match HEAD_OPT, the body is named as an opt
					// file; if it cannot be opened, externaldocflag is set to "2" instead.
					if ( fis.available() > 0 ){
						int len = fis.read(head);
						if ( HEAD_OPT.equals(new String(head,0,len))) att.szName = "결재문서(구).opt";
					}
				}
				catch(Exception e)	{
					// 강제로 문서 변경
					info.put("externaldocflag", "2");
				}
				finally{
					if ( fis != null ) fis.close();
				}
			}
			hm.put("objectid", 		objectid);
			hm.put("name", 			att.szName);
			hm.put("size", 			String.valueOf(att.ulSize));
			hm.put("indexdate", 	info.get("indexdate"));
			hm.put("apprid",		info.getApprid());
			// The sequence is the entry's position in the attachment list.
			hm.put("objectseq", 	String.valueOf(i));
			hm.put("msgid", 		msgid);
			hm.put("type", 			type);
			hm.put("pathold", 		pathold);
			hm.put("pathnew", 		pathnew);
			list.add(hm);
		}
		
		// 첨부파일 압축
		if ( size > attachzipcount ){
			FileOutputStream fos = null;
			ZipOutputStream zos = null;
			String path_tmp = InfoSet.get(BASEKEY + "docpath_tmp","");
			// The zip name is the first 18 characters of the apprid plus "50"; a shorter apprid
			// throws here and fails the record.
			String path_zip = path_tmp + info.getApprid().substring(0, 18) + "50";
			try {
				fos = new FileOutputStream(path_zip);
				zos = new ZipOutputStream(fos);
				HashMap hm = null;
				// Runs from the last entry down to index 1, leaving index 0 outside the zip;
				// removing from the end keeps the lower indexes valid. With 53 entries, 52 through
				// 1 are zipped, 52 through 2 are removed, and entry 1 becomes the zip, leaving two
				// entries.
				for ( int i = (size - 1); i > 0; i-- ){
					hm = (HashMap)list.get(i);
					FileInputStream fis = null;
					File file = new File((String)hm.get("pathold"));

					/* uncompress */ 
					File filetmp = new File(path_tmp + file.getName());
					// Each stored file is decompressed into the temp folder first, and the zip
					// takes that copy.
					FileUtils.uncompressFromHC20File( file, filetmp );
					
					try{
						/* 설정에 따라 파일명 인코딩 변환 */
						String name = (String)hm.get("name");
						// When enabled, the name's bytes in the from-charset are decoded as the
						// to-charset.
						if ("true".equals(InfoSet.get(BASEKEY + "attach-zip-enc"))){
							name = new String( name.getBytes(InfoSet.get(BASEKEY + "attach-zip-enc-from")),
									 InfoSet.get(BASEKEY + "attach-zip-enc-to"));
						}
						if (logger.isDebugEnabled()) logger.debug(name);
						ZipEntry ze = new ZipEntry(name);
						ze.setSize(filetmp.length());
						zos.putNextEntry(ze);
						fis = new FileInputStream(filetmp);
						int len = 0;
						byte[] data = new byte[1024*4];
						while( fis.available() > 0 ){
							len = fis.read(data);
							zos.write(data, 0, len);
						}
						zos.flush();
						zos.closeEntry();
					}
					catch(Exception e){
						// A file that cannot be added fails the record, which is then rolled back.
						logger.error(file.getPath(),e);
						throw e;
					}
					finally{
						if ( fis != null ) fis.close();
						file = null;
						filetmp = null;
						fis = null;
					}
					
					/* 첫 번째 첨부 항목을 ZIP 파일 정보로 교체하고
					 * 나머지 첨부 항목은 목록에서 제거한다.
					 */
					if ( i == 1 ) {
						// The entry keeps its objectid and pathnew, so regAttach copies the zip to
						// the first attachment's new path.
						hm.put("name", info.get("title") + "_첨부(" + (size - 1) + ").zip");
						hm.put("pathold", path_zip);
					}
					else {
						hm.clear();
						hm = null;
						list.remove(i);
					}
				}
				zos.finish();
			}
			catch(Exception e)	{
				// A failure fails the record, which is then rolled back, rather than registering a
				// partly shrunk list.
				e.printStackTrace();
				throw e;
			}
			finally{
				// Closed quietly; if opening the output failed, zos is still null and the
				// exception is swallowed.
				try{zos.close();}catch(Exception e){}
				try{fos.close();}catch(Exception e){}
				zos = null;
				fos = null;
			}
		}
		return list;
	}
	
	/**
	 * For each entry, registers the document and its membership, then copies the file. A
	 * duplicate-key error (ORA-00001) on document_reg is ignored so an existing row is kept. A
	 * failed copy does not fail the record; it sets migstatus to "2", which regResult later
	 * writes.
	 */
	private void regAttach(IMigInfo info, ArrayList list) throws Exception{
		int size = list.size();
		HashMap hm 	= null;
		for ( int i = 0; i < size; i++ ){
			hm 			= (HashMap)list.get(i);
			String pathnew 	= (String)hm.get("pathnew");
			String pathold	= (String)hm.get("pathold");
			try{
				dbe.updateList(BASEKEY + version + ".document_reg", hm);
			}
			catch(Exception e){
				if ((e.getMessage().indexOf("ORA-00001")== -1))
					throw e;
			}
			dbe.updateList(BASEKEY + version + ".docmbr_reg", hm);
			fu.mkParDirs(pathnew);
			try{ 	
				logger.debug("COPY " + i + " " + pathold + " TO " + pathnew);
				fu.copy(pathold, pathnew, true, false);	
			}
			catch(Exception e) {
				error(pathold + " " + e.getMessage(), e);
				info.put("migstatus","2");
			}
			debugtime("ATTINFO " + hm.toString());
			hm.clear();
			hm = null;
		}
	}
	
	private void regResult(IMigInfo info) throws Exception{
		dbe.updateList(BASEKEY + version + ".docbox_result", info.getMap());
	}
	
	/**
	 * Each sboxlog row becomes a participant row and a flow row tied to the record's apprid.
	 */
	private void regFlow(IMigInfo info) throws Exception{
		int cnt = 0;
		ResultSet rs = dbe.getRs(BASEKEY + version + ".sboxlog", info.getMap());
		
		while ( rs.next() ){
			HashMap hmtmp = (HashMap)dbe.getMap(rs);
			hmtmp.put("apprid", info.get("apprid"));
			cnt += dbe.updateList(BASEKEY + version + ".participant_reg", hmtmp);
			cnt += dbe.updateList(BASEKEY + version + ".flow_reg", hmtmp);
			hmtmp.clear();
			hmtmp = null;
		}
		dbe.closeRs(rs);
		rs = null;
	}
	/**
	 * Returns an empty string when debug is off, so the console line in migrate then shows only
	 * its marker.
	 */
	String debugtime(String msg){
		String str = "";
		if (isdebug){
			str = "["+(System.currentTimeMillis()-timestart)+" ms] "+msg;
			logger.debug(str);
		}
		return str;
	}
	
	void error(String errmsg, Exception e){
		err.error(errmsg, e);
		debugtime(errmsg);
	}
	
	/**
	 * Method names come from config split on commas or semicolons and are called with no
	 * arguments. With the empty default, getMethod fails and the exception is printed; close and
	 * report still run.
	 */
	public static void main(String[] args) {
		MigDocbox mig = new MigDocbox();
		try{
			mig.version = InfoSet.get(MigDocbox.BASEKEY + "version","gw5to7");
			String[] methodname = InfoSet.get(MigDocbox.BASEKEY + "method", "").split("[,;]");
			for ( int i = 0; i < methodname.length; i++ ){
				logger.info("INVOKE "+methodname[i]+"() START");
				Method method = mig.getClass().getMethod(methodname[i],null);
				method.invoke(mig,null);
				logger.info("INVOKE "+methodname[i]+"() END");
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			mig.close();
			mig.report();
			mig = null;
		}
	}
}
