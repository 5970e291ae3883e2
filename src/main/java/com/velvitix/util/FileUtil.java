/*
 * Local file helpers on java.io: read a text file into one string, write one, create parent
 * folders, copy with optional renaming, and copy with a repeating XOR key. Path-string overloads
 * wrap the File ones, and the File copy hands the byte loop to the stream copy. All instances
 * share one static logger, which every constructor replaces.
 */
package com.velvitix.util;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * title: FileUtil Class
 * desc: File(파일) 관련 I/O 기능들
 *       텍스트 파일 읽기,저장, 파일 복사, XOR 복사
 */
public class FileUtil {

	//alias name
	public static Logger logger = Logger.getLogger(FileUtil.class);

	/**
	 * Copies args[0] to args[1] with autorename on, so an existing target gets a numbered name,
	 * then prints the path actually written.
	 */
	public static void main(String[] args){
	    FileUtil fu = new FileUtil();
	    try {
		File file = fu.copy(args[0], args[1], true);
		System.out.println(file.getAbsolutePath());
		file = null;
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	}
	
	/**
	 * logger is static, so every constructor swaps the logger used by all FileUtil instances, not
	 * just this one.
	 */
	public FileUtil(){
	    this("FileUtil");
	}
	
	public FileUtil(Logger log){
		logger = log;
	}

	public FileUtil(String logname){
		logger = SysInfo.getLog(logname);
	}

	
	//하나의 파일을 읽어들여 하나의 문자열로 만들어 반환 한다.
	public String getTxtFile(File file){
		logger.info(file.getAbsolutePath());
		String content = "";
		FileReader fr = null;
		int len = 0;
		char[] chrs = new char[1024*100];
		try{
			fr = new FileReader(file);
			// Reads while the reader reports ready, appending up to 102400 chars per pass; errors
			// are logged and whatever was read so far is returned.
			while(fr.ready()){
				len = fr.read(chrs);
				content += new String(chrs,0,len);
			}
		}catch(Exception e){
			e.printStackTrace();
			logger.error(file.getAbsolutePath(), e);
		}finally{
			try {
				if(fr!=null){
					fr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				logger.error("getTxtFile.fr.close() "+file.getAbsolutePath(), e);
			}
		}
		return content;
	}
	
	public String getTxtFile(String filename){
		File file = new File(filename);
		String content = getTxtFile(file);
		file = null;
		return content;
	}

	/*
	 * 하나의 String 내용을 file에 저장
	 */
	public File saveTxtFile(File file, String content){
		logger.debug(file.getAbsolutePath());
		FileWriter fw = null;
		try{
			// FileWriter overwrites the file with the platform charset; failures are logged, not
			// thrown, and the same File is returned either way.
			fw = new FileWriter(file);
			fw.write(content);

		}catch(IOException e){
			e.printStackTrace();
			logger.error(file.getAbsolutePath(), e);
		}finally{
			try {
				if(fw!=null){
					fw.close();
				}
			} catch (IOException e) {
				logger.error("saveTxtFile.fw.close() "+file.getAbsolutePath(), e);
			}
		}
		return file;
	}
	public File saveTxtFile(String filename, String content){
		File file = new File(filename);
		return saveTxtFile(file, content);
	}
	
	public boolean mkParDirs(File file){
		boolean result = false;

		// The absolute form gives a bare name like "a.txt" a parent; true when that folder exists
		// or mkdirs creates it.
		File dir = file.getAbsoluteFile().getParentFile();
		if(!dir.exists()){
			result = dir.mkdirs();
		}else{
			result = true;
		}
		return result;
	}
	
	public boolean mkParDirs(String filepath){
		File file = new File(filepath);
		boolean result = mkParDirs(file);
		file = null;
		return result;
	}
	
	/*
	 * 실제 File 복사 작업이다....
	 * 아무 default 값도 주지 않고 호출하는 method
	 * 1. autorename = true : 타겟파일이 존재할경우 다른파일명으로 복사....
	 * target file -> target_1.pdf -> target_2.pdf....
	 * 2. over write 
	 */
	public File copy(String srcpath, String destpath) throws Exception{
		// Defaults to no overwrite with autorename, so an existing target is kept and the copy
		// goes to a numbered name.
		return this.copy(srcpath, destpath, false, true);
	}
	
	public File copy(String srcpath, String destpath, boolean autorename) throws Exception{
		return this.copy(srcpath, destpath, false, autorename);
	}
	
	/*
	 * File Detail control method
	 */
	public File copy(String srcpath, String destpath, boolean overwrite, boolean autorename) throws Exception{
		File fsrc = new File(srcpath);
		File fdest = new File(destpath);
		fdest = this.copy(fsrc, fdest, overwrite, autorename);
		fsrc = null;
		return fdest;
	}

	public File copy(File fsrc, File fdest, boolean overwrite, boolean autorename) throws Exception{
		FileInputStream fis = null;
		FileOutputStream fos = null;
			//1) source exists check....
			if(fsrc.exists()){
				//2) target exists, not overwrite -> autorename
				if(!overwrite&&fdest.exists()){
				    // If /d/report.pdf exists, /d/report_1.pdf, /d/report_2.pdf and so on are
				    // tried until one is free.
				    if(autorename){
					int idx = 0;
					String path_dest = fdest.getAbsolutePath();
					String path_dest_new = path_dest;
					String path_dest_ext = ".unknown";
					// A dot is an extension only after the last separator; /d/v1.2/notes becomes
					// /d/v1.2/notes_1.unknown.
					if(path_dest_new.lastIndexOf(".") > path_dest_new.lastIndexOf(File.separator)){
					    path_dest_ext = path_dest_new.substring(path_dest_new.lastIndexOf("."));
					    path_dest_new = path_dest_new.substring(0,path_dest_new.lastIndexOf("."));
					}
					while(fdest.exists()){
					    fdest = null;
					    fdest = new File(path_dest_new+"_"+(++idx)+path_dest_ext);
					}
				    }else{
					throw new Exception("target file is exist "+fdest.getAbsolutePath());
				    }
				}
				
				try {
					fis = new FileInputStream(fsrc);
					fos = new FileOutputStream(fdest);
					this.copy(fis, fos);
				} catch (Exception e) {
					throw e;
				} finally{
					if(fis!=null){
						try {
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(fos!=null){
						try {
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					//3) source length == target length
					if(fsrc.length()!=fdest.length()){
					    throw new Exception("size is not equals "+fsrc.length()+" != "+fdest.length());
					}
				}
				
			}else{
				throw new Exception("source file is not exist "+fsrc.getAbsolutePath());
			}
			return fdest;
	}
	
	/*
	 * 실제 File 복사 작업이다....
	 */
	public void copy(FileInputStream fis, FileOutputStream fos) throws Exception{
	    // The buffer size comes from velvitix.config.fileutil.copy.buffersize and defaults to 1024.
	    int buffersize = StrUtil.toInt(InfoSet.get(Csw.velvitix_config_fileutil_copy_buffersize,"1024"));
	    byte[] data = new byte[buffersize];
	    int len = 0;
	    // Loops while available() reports bytes left, writing and flushing each chunk; an empty
	    // source writes nothing.
	    while(fis.available()>0){
		len = fis.read(data,0,buffersize);
		fos.write(data,0,len);
		fos.flush();
	    }
	}
	
	// 버퍼마다 key 로 XOR 하여 복사한다.
	public void copyX(FileInputStream fis, FileOutputStream fos, byte[] key) throws Exception{
	    int buffersize = StrUtil.toInt(InfoSet.get(Csw.velvitix_config_fileutil_copy_buffersize,"1024"));
	    byte[] data = new byte[buffersize];
	    int len = 0;
	    while(fis.available()>0){
		len = fis.read(data,0,buffersize);
		byte[] encode = data;
		// encode is the same array as data, so bytes are XORed in place; the key index restarts at
		// 0 for each buffer and wraps at key length, so key "ab" gives a,b,a,b per buffer.
		for(int i = 0, j = 0; i < data.length; i++,j++){
		    if(j>=key.length){
			j = 0;
		    }
		    encode[i] = (byte)(data[i] ^ key[j]);
		}
		fos.write(data,0,len);
	    }
	}
	
	public void copyX(String src, String dest, String msg) throws Exception{
	    FileInputStream fis = null;
	    FileOutputStream fos = null;
	    try{
		fis = new FileInputStream(src);
		fos = new FileOutputStream(dest);
		// Key is msg's bytes in the platform charset; XOR undoes itself, so a second copyX with
		// the same msg and buffer size restores the data when each read fills the buffer.
		this.copyX(fis, fos, msg.getBytes());
	    }catch(Exception e){
		// Copy errors are printed and thrown to the caller.
		e.printStackTrace();
		throw e;
	    }finally{
		if(fis!=null){
		    fis.close();
		}
		if(fos!=null){
		    fos.close();
		}
	    }
	}
	
}
