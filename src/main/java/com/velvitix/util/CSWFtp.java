package com.velvitix.util;

import com.velvitix.system.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import stubs.sun.net.TelnetInputStream;
import stubs.sun.net.TelnetOutputStream;
import stubs.sun.net.ftp.FtpClient;

/**
 * title: FTP Transfer Class
 */

public class CSWFtp extends FtpClient{
    
    //log4j
    public static Logger log = Logger.getLogger(CSWFtp.class);
    
    
    /**
     * Method main.
     * @param args
     */
    public static void main(String[] args){
	String ip = "";
	String port = "";
	String userid = "";
	String passwd = "";
	String dirpath = ""; //source dir
	String filterstr = ""; //.hwp / *
	String targetdir = ""; //target dir
	String orgdeletestr = ""; //true / false
	String sendmode = ""; //ENUM -- fileonly/includesub/pullpathcopy
	try {
	    // With exactly nine arguments one transfer runs first. The configured list below still
	    // runs afterwards if Config is ready.
	    if(args.length==9){
		ip = args[0];
		port = args[1];
		userid = args[2];
		passwd = args[3];
		dirpath = args[4]; //원본파일 디렉
		filterstr = args[5]; //파일확장자 필터
		targetdir = args[6]; //대상디렉
		orgdeletestr = args[7]; //원본삭제여부
		sendmode = args[8]; //전송방식(fileonly, includesub, pullpathcopy)
		CSWFtp.exec(ip, port, userid, passwd, dirpath, filterstr, targetdir, orgdeletestr, sendmode);
	    }
	    if(Config.ready()){
		// ftp.list holds entry names separated by commas. An entry n is read as ftp.n.ip,
		// ftp.n.port and so on, so "a,b" runs two transfers in that order.
		String[] entries = Config.get("ftp.list").split(",");
		for(int i = 0; i < entries.length; i++){
		    ip = Config.get("ftp."+entries[i]+".ip");
		    port = Config.get("ftp."+entries[i]+".port");
		    userid = Config.get("ftp."+entries[i]+".userid");
		    passwd = Config.get("ftp."+entries[i]+".passwd");
		    dirpath = Config.get("ftp."+entries[i]+".dir"); //원본파일 디렉
		    filterstr = Config.get("ftp."+entries[i]+".filter"); //파일확장자 필터
		    targetdir = Config.get("ftp."+entries[i]+".targetdir"); //대상디렉
		    orgdeletestr = Config.get("ftp."+entries[i]+".orgdelete"); //원본삭제여부
		    sendmode = Config.get("ftp."+entries[i]+".mode"); //전송방식(fileonly, includesub, pullpathcopy)
		    CSWFtp.exec(ip, port, userid, passwd, dirpath, filterstr, targetdir, orgdeletestr, sendmode);
		}//end for
	    }else{
		// The usage text is printed only when Config is not ready, even if nine arguments were
		// given and already ran.
		System.out.println("IP PORT USERID PASSWORD 원본경로 원본파일[.hwp|\"*\"] 대상디렉토리 원본삭제여부[true|false] send mode[fileonly|includesub|pullpathcopy]");
	    }
	} catch (Exception e) {
	    // An exception reaching here ends the loop, so the remaining entries are not run.
	    e.printStackTrace();
	    log.error("[CSWFtp ERROR]", e);
	}
	
    }
    
    public static void exec(String ip, String port, String userid, String passwd, String dirpath, String filterstr, String targetdir, String orgdeletestr, String sendmode) throws Exception{
	CSWFtp ftp = null;
	File[] flist = null;
	File dir = null;
	// Only the exact lowercase string "true" turns on deleting sources. Null or any other value
	// keeps them.
	boolean orgdelete = "true".equals(orgdeletestr)?true:false;
	try {
	    ftp = new CSWFtp();
	    // The port string goes through Integer.parseInt. A non-numeric port throws, is caught
	    // below, and nothing is sent.
	    ftp.connect(ip, port, userid, passwd);
	    dir = new File(dirpath);
	    // A trailing slash lets names be appended directly, e.g. "out" plus "a.hwp" gives
	    // "out/a.hwp".
	    if(!targetdir.endsWith("/")){
		targetdir = targetdir + "/";
	    }
	    //fileonly, includesub, pullpathcopy
	    if("fileonly".equals(sendmode)){
		    FileFilter filter = new FileFilter(filterstr);
		    // listFiles returns null when dirpath is not a readable directory, and then nothing is
		    // sent.
		    flist = dir.listFiles(filter);
		    if(flist!=null){
			for(int i = 0; i < flist.length; i++){
			    // Only plain files directly in dir are sent. Subdirectories are skipped in this
			    // mode.
			    if(flist[i].isFile()){
				ftp.putFile(flist[i].getAbsolutePath(), targetdir+flist[i].getName());
				// The delete runs only after putFile returns. A failed upload throws, so the
				// source is kept.
				if(orgdelete) flist[i].delete();
			    }
			    flist[i] = null;
			}
		    }
	    }else if("includesub".equals(sendmode)){
		ftp.putFileSub(dir, targetdir, orgdelete);
	    }else if("pullpathcopy".equals(sendmode)){
		ftp.putFileSubFullPathDir(dir, orgdelete);
	    }else{
		System.out.println("send mode is [fileonly|includesub|pullpathcopy]");
	    }
	} catch (Exception e) {
	    // Failures are printed, not rethrown, so the caller's loop goes on with the next entry.
	    e.printStackTrace();
	} finally {
	    try {
		// Close errors are only printed. This includes a close after a failed connect.
		ftp.close();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    dir = null;
	    if(flist!=null){
		for(int i = 0; i < flist.length; i++){
		    flist[i] = null;
		}
	    }
	}
	
    }
    
    //출력 or 로깅 한다.
    public void debug(String msg){
	// This always prints to stdout. The log copy is written only at debug level.
	System.out.println("[CSW FTP DEBUG] "+msg);
	if(log.isDebugEnabled()){
	    log.debug("[CSW FTP] "+msg);
	}
    }
    
    public void error(String msg, Exception e){
	System.out.println("[CSW FTP ERROR] "+msg);
	log.error("[CSW FTP ERROR] "+msg, e);
	e.printStackTrace();
    }
    
    public CSWFtp() throws Exception{
	
    }
    
    /**
     * Order matters: login needs the open connection, and binary mode is set before any transfer
     * so bytes are sent without line-ending conversion.
     */
    public void connect(String svrname, int port, String id, String pass) throws Exception{
	openServer(svrname, port);
	login(id, pass);
	binary();
	debug("connect.... OK  "+svrname+":"+port+" "+id);
    }
    
    public void connect(String svrname, String port, String id, String pass) throws Exception{
	    connect(svrname, Integer.parseInt(port), id, pass);
    }
    
    /**
     * Method CSWFtp.
     * @param svrname
     * @param port
     * @param id
     * @param pass
     * @throws Exception
     */
    public CSWFtp(String svrname, int port, String id, String pass) throws Exception{
	openServer(svrname, port);
	login(id, pass);
	binary();
	debug("CSWFtp");
    }
    
    /**
     * Method close.
     * @throws Exception
     */
    public void close() throws Exception{
	closeServer();
	debug("close()");
    }
    
    /**
     * Method listFileNames.
     * @return String[]
     * @throws Exception
     */
    public String[] listFileNames() throws Exception{
	// The whole LIST reply is read 1024 bytes at a time and decoded at once with the platform
	// charset.
	String ret = "";
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	String[] retlist = null;
	String[] flist = null;
	
	TelnetInputStream tis = list();
	
	byte[] data = new byte[1024];
	int len = 0;
	do{
	    len = tis.read(data);
	    if(len < 1){
		break;
	    }
	    bos.write(data,0,len);
	}while(len>0);
	tis.close();
	ret = bos.toString();
	// 첫 줄은 건너뛰고 각 줄의 마지막 항목(파일명, 8 항목 뒤 전부)만 취한다.
	flist = ret.split("\r?\n");
	// An empty reply splits into one empty line, which gives a zero-length result.
	retlist = new String[flist.length-1];
	for(int i = 1; i < flist.length; i++){
	    String[] tmplist = flist[i].split(" +", 9);
	    retlist[i-1] = tmplist[tmplist.length-1];
	    tmplist = null;
	}
	flist = null;
	return retlist;
    }
    
    /**
     * Method listFileNames.
     * @param filter
     * @return String[]
     * @throws Exception
     */
    public String[] listFileNames(String filter) throws Exception{
	String[] retlist = null;
	String[] flist = null;
	int cnt = 0;
	retlist = listFileNames();
	for(int i = 0; i < retlist.length; i++){
	    // This is a case-sensitive substring match anywhere in the name. "*" has no special
	    // meaning here.
	    if(retlist[i].indexOf(filter)>-1){
		cnt++;
	    }
	}
	// The first pass counts matches to size the array exactly, and the second pass fills it.
	flist = new String[cnt];
	cnt = 0;
	for(int i = 0 ; i < retlist.length; i++){
	    if(retlist[i].indexOf(filter)>-1){
		flist[cnt++] = retlist[i];
	    }
	}
	
	return flist;
    }
    
    /*
     * 서버의 현재 디렉토리 목록을 TEXTAREA 로 출력 한다..
     * 예:
     
	drwxrwxrwx   1 user     group           0 Nov 14 12:35 .
	drwxrwxrwx   1 user     group           0 Aug 30  2007 ..
	drwxrwxrwx   1 user     group           0 Apr 24  2012 root
	-rwxrwxrwx   1 user     group         631 Nov 14 11:42 server.txt
     
     */
    public String Slist() throws Exception{
	String ret = "";
	TelnetInputStream tis = list();
	byte[] data = new byte[1024];
	int len = 0;
	// The listing text is HTML-escaped and placed between the TEXTAREA tags.
	ret = "<TEXTAREA name=list cols=80 rows=10>";
	ByteArrayOutputStream bos = new ByteArrayOutputStream();
	while((len = tis.read(data))>0){
	    bos.write(data,0,len);
	    data = null;
	    data = new byte[1024];
	}
	ret += WebUtil.escapeHtml(bos.toString()) + "</TEXTAREA>";
	data = null;
	tis.close();
	debug("Slist()");
	return ret;
    }
    
    /*
     * 서버의 해당상대경로의 파일을 같은 이름으로 로컬에 다운로드 한다.
     */
    public int getFile(String filename) throws Exception{
	return getFile(filename, filename);
    }
    
    /*
     * 서버의 filename 파일을 로컬 destname 에 다운로드 하고 받은 바이트 수를 반환 한다.
     */
    public int getFile(String filename, String destname) throws Exception{
	TelnetInputStream tis = null;
	FileOutputStream fos = null;
	byte[] data = null;
	int len = 0;
	int total = 0;
	boolean reading = true;
	try {
	    tis = super.get(filename);
	    File file = new File(destname);
	    fos = new FileOutputStream(file);
	    data = null;
	    len = 0;
	    reading = true;
	    debug("getFile FileOutputStream & TelnetInputStream Ready");
	    // A read that returns 0 or -1 ends the copy.
	    while(reading){
		data = new byte[1024];
		len = tis.read(data);
		if(len > 0){
		    fos.write(data,0,len);
		    total += len;
		}
		if(len < 1){
		    reading = false;
		}
	    }
	    data = null;
	
	    file = null;
	} catch (Exception e) {
	    error("getFile("+filename+","+destname+")",e);
	    throw e;
	} finally{
	    // The output file is closed before the data stream. A close failure here goes to the
	    // caller.
	    if(fos!=null)
		    fos.close();
	    fos = null;
	    if(tis!=null)
		tis.close();
	    tis = null;
	}
	debug("getFile OK");
	return total;
    }//end method
    
    /*
     * 로컬의 filename 파일을 서버에 같은 이름으로 업로드
     */
    public int putFile(String filename) throws Exception{
	return putFile(filename, filename);
    }
    
    /*
     * file full path, dest file path
     */
    public int putFile(String filename, String destname) throws Exception{
	FileInputStream fis = null;
	TelnetOutputStream tos = null;
	byte[] data = null;
	boolean reading = true;
	int len = 0;
	int total = 0;
	
	File file = new File(filename);
	// A missing local file is not an error. It is logged, no data connection is opened, and 0 is
	// returned.
	if(file.exists()){
	    try {
		tos = super.put(destname);
		fis = new FileInputStream(file);
		data = null;
		reading = true;
		while(reading){
		    data = new byte[1024];
		    len = fis.read(data);
		    if(len > 0){
			tos.write(data,0,len);
			total += len;
		    }
		    if(len < 1){
			reading = false;
		    }
		}
		data = null;
	    } catch (Exception e) {
		error("putFile("+filename+","+destname+")",e);
		// The exception is rethrown so that callers such as exec skip deleting the source.
		throw e;
	    } finally{
		if(fis!=null)
		    try {
			fis.close();
		    } catch (Exception e2) {
			e2.printStackTrace();
		    }
		fis = null;
		if(tos!=null)
		    try {
			tos.close();
		    } catch (Exception e2) {
			e2.printStackTrace();
		    }
		tos = null;
	    }
	    debug("putFile OK "+filename+" \t"+destname);
	}else{
	    debug("putFile File not exists");
	}
	    file = null;
	return total;
    }//end method
    
    public int putFileSub(File dir, String destdirname, boolean orgdelete) throws Exception{
	int total = 0;
	// The local tree is walked, but every file lands directly in destdirname, so equal names from
	// different subfolders go to the same remote path.
	if(!destdirname.endsWith("/")){
	    destdirname = destdirname + "/";
	}
	if(dir.isDirectory()){
	    
	    File[] flist = dir.listFiles();
	    // listFiles gives null for a folder that cannot be read, which is then skipped.
	    for(int i = 0; flist != null && i < flist.length; i++){
		total += putFileSub(flist[i], destdirname, orgdelete);
		// Each child is deleted after it returns, so a subdirectory has already had its files
		// removed when its own delete runs.
		if(orgdelete){
			try{
			    flist[i].delete();
			}catch(Exception e){
			    log.error("DELETE_ERROR "+flist[i].getAbsolutePath(), e);
			}
		}
		flist[i] = null;
	    }
	}else if(dir.isFile()){
	    total += putFile(dir.getAbsolutePath(), destdirname+dir.getName());
	}
	return total;
    }
    
    /*
     * d:\aaa -> aaa(dir)->bbb(dir)->cc.hwp 존재시 
     * aaa\bbb\cc.hwp에 해당 데이터가 전송됨..
     */
    public int putFileSubFullPathDir(File dir, boolean orgdelete) throws Exception{
	int total = 0;
	if(dir.isDirectory()){
	    // The remote path mirrors the local absolute path, e.g. /data/aaa/bbb/cc.hwp is uploaded
	    // to /data/aaa/bbb/cc.hwp.
	    mkdirs(dir);
	    super.cd(dir.getAbsolutePath());
	    File[] flist = dir.listFiles();
	    for(int i = 0; flist != null && i < flist.length; i++){
		total += putFileSubFullPathDir(flist[i], orgdelete);
		if(orgdelete){
			try{
			    // Only files are deleted. Directories stay, even when emptied.
			    if(flist[i].isFile()) flist[i].delete();
			}catch(Exception e){
			    log.error("DELETE_ERROR "+flist[i].getAbsolutePath(), e);
			}
		}
		flist[i] = null;
	    }
	    // This returns to the parent after all children, undoing the cd above.
	    super.cdUp();
	}else if(dir.isFile()){
	    total += putFile(dir.getAbsolutePath(), dir.getAbsolutePath());
	}
	return total;
    }
    
    // 경로의 각 단계로 이동하고, 없으면 만든 뒤 이동한다.
    public void mkdirs(File dir){
	try{
	    // A path like /data/aaa splits into "", "data" and "aaa". Each name is entered in turn,
	    // starting from the root; the empty part before the root is skipped.
	    String[] path = dir.getAbsolutePath().split(Pattern.quote(File.separator));
	    cd(File.separator);
	    for(int i = 0; i < path.length; i++){
		if("".equals(path[i])) continue;
		try{
		    // A failed cd is taken to mean the directory is missing, so it is created with MKD and
		    // then entered.
		    cd(path[i]);
		    log.debug("CD OK "+path[i]);
		}catch(Exception ecd){
		    issueCommand("MKD "+path[i]);
		    log.debug("MKD OK "+path[i]);
		    cd(path[i]);
		    log.debug("CD OK "+path[i]);
		}
	    }
	}catch(Exception e){
	    // Errors are only logged. The caller goes on in whatever directory was reached.
	    log.error("mkdirs("+dir.getAbsolutePath()+")", e);
	    e.printStackTrace();
	}
    }
    
    /*
     * 서버상에 디렉토리를 만들수 있다.(dir만..)
     * 로컬 dir 이 디렉토리일때 그 이름으로 MKD 한다.
     */
    public void mkdir(File dir) throws Exception{
	// Only the last name part is created, relative to the current server directory. Files are
	// ignored.
	if(dir.isDirectory()){
	    issueCommand("MKD "+dir.getName());
	    return ;
	}else{
	    return;
	}
    }
}
