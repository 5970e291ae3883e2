package com.velvitix.systool;

import com.velvitix.loader.SgmlLoader;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;
import com.velvitix.util.FileUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 라이센스정보, IP주소, 라이센스갯수, 라이센스기간. 정보를 저장.
 * 만료 후 10일까지는 경고메시지만 출력, 그 이후부터 작동하지 않음. 
*/
public class License {

	public static void main(String[] args)  {

		// Exactly four arguments are expected, in the order license number, IP address, maximum
		// key count and expiry date as yyyyMMdd.
		if(args.length == 4){
			String lic = args[0];	// License Number
			String ip = args[1];	// IP Address
			String maxkey = args[2];	// Query MaxCount
			String date = args[3];	// Expire Date
	
			HashMap hm = new HashMap();
			hm.put("lic", lic);
			hm.put("ip", ip);
			hm.put("maxkey", maxkey);
			hm.put("date", date);
			
			// The key is the IP followed by the license number, the same order validate uses when
			// it decodes.
			encodeLicFile(hm, ip + lic);
			
			// Reads the file straight back and prints each field, so a wrong round trip shows up
			// at once.
			HashMap hm2 = (HashMap)decodeLicFile(ip + lic);
	
			System.out.println(hm2.get("lic"));
			System.out.println(hm2.get("ip"));
			System.out.println(hm2.get("maxkey"));
			System.out.println(hm2.get("date"));
			System.out.println("[LICENSE] " + License.validate());
		} else {
			// Without four arguments, this prints only an example of the expected values.
			System.out.println("hostname[XEP] IP[192.168.1.10] maxkey[100] date[20090305]");
		}
	}

	/**
	 * Writes the map as a serialized velvitix.obj, then produces velvitix.lic from it through
	 * FileUtil.copyX with the key.
	 */
	public static void encodeLicFile(Object obj, String key) {

        String objpath = SgmlLoader.confpath + "velvitix.obj" ;
        String licpath = SgmlLoader.confpath + "velvitix.lic" ;
		save(obj, objpath);
        
	    FileUtil fu = new FileUtil();
	    try{
	        fu.copyX(objpath, licpath, key);
	    }catch(Exception e){
	        e.printStackTrace();
	    }fu = null;
	}
	/**
	 * Regenerates velvitix.obj from velvitix.lic with the key, overwriting any existing velvitix.obj,
	 * then deserializes it. Any exception along the way makes this return null.
	 */
	public static Object decodeLicFile(String key) {

        String objpath = SgmlLoader.confpath + "velvitix.obj" ;
        String licpath = SgmlLoader.confpath + "velvitix.lic" ;
        Object obj = null;
        System.out.println(objpath);
        System.out.println(licpath);
        FileUtil fu = new FileUtil();
	    try{
	        fu.copyX(licpath, objpath, key);
	        obj = read(objpath);
	    }catch(Exception e){
	    	System.out.println("라이센스가 맞지 않습니다.");
	    }fu = null;
	    return obj;
	}
	
	/**
	* 객체를 하나 넣어주면 {@link #save(List, OutputStream)}을 이용해 하드디스크에 직렬화하여 저장해준다.
	* @param obj 객체
	* @param path 저장할 경로
	*/
	public static void save(Object obj, String path) {

		List list = new ArrayList();
		list.add(obj);
		save(list, path);
	}
	/**
	* 하드디스크상의 하나의 객체가 저장된 곳에서 객체를 읽어오는 메소드.
	* @param path 객체가 저장되어진 경로
	* @return Object 역직렬화된 객체
	*/
	public static Object read(String path) {
		// The list-reading overload swallows its own errors, so an unreadable file leaves the list
		// empty and get(0) throws IndexOutOfBoundsException.
		List list = new ArrayList();
		list = read(list, path);
		return list.get(0);
	}
	
    /**
    * 하드디스크에 직렬화하여 저장해주는 메소드.
    * @param list 리스트 객체
    * @param path 리스트가 저장될 경로
    */
    public static void save(List list, String path) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            save(list, fos);
		} catch (Exception e) {e.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
    /**
    * 하나의 파일에 저장된 리스트를 역직렬화하여 읽어오는 메소드.
    * @param list 객체가 저장될 리스트
    * @param path 객체가 저장된 경로
    * @return List 역직렬화된 List를 반환.
    */
    public static List read(List list, String path){
		FileInputStream fis = null;
		
    	try {
            fis = new FileInputStream(path);
            list = read(list, fis);
		} catch (Exception e) {
		} finally{
		    try {
				if(fis != null){
					fis.close();
				}
			} catch (IOException e) {
			}
		}
		
		return list;
	}
    
    /**
    * 객체로된 리스트를 직렬화하여 OutputStream으로 출력하는 메소드. 반드시 넘기는 객체는 직렬화가능한 객체여야 한다.
    * @param list 객체를 저장하고 있는 리스트
    * @param out 파일 output 스트림
    */
    public static void save(List list, OutputStream out) {
		ObjectOutputStream oos = null;
		try {
            // Closing oos also closes out, so the caller's stream is closed when this returns.
            oos = new ObjectOutputStream(out);
            for(int i=0; i<list.size(); i++){
                oos.writeObject((Object)list.get(i));
            }
		} catch (Exception e) {e.printStackTrace();
		} finally {
		    if(oos != null){
		        try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		    }
		}
    }
    /**
    * InputStream에 직렬화되어 기록된 데이터를 읽어 역직렬화하여 리스트 객체로 반환하는 메소드.<br>
     * 위에서 리스트 객체로 직렬화되어 기록된 데이터만 가져오는 메소드
    * @param list 내용이 저장될 리스트
    * @param input 파일 InputStream
    * @return List 객체화 되어진 List
    */
    public static List read(List list, InputStream input){
		ObjectInputStream ois = null;
		
		try {
            ois = new ObjectInputStream(input);
            // Only the first object is read, even though the list-saving method writes every
            // element.
            list.add(ois.readObject());
            
		} catch (Exception e) { 
		} finally {
			try {
				if(ois != null){
				    ois.close();
				}
			} catch (IOException e) {
			}
		}
		
		return list;
    }
	
	
	
	/**
	 * 라이센스 유효성 검사 (IP주소, MAX KEY, 기간)
	 */
	public static boolean validate(){
		// Starts valid. Each failed check empties InfoSet.hmQuery and sets the result to false.
		// The checks do not stop at the first failure, so several messages can be printed.
		boolean bln = true;

		try{
		    String ina = InetAddress.getLocalHost().getHostAddress();
			HashMap hm = (HashMap)decodeLicFile(ina + InfoSet.get("velvitix.license"));
			if (hm == null) {
			    System.out.println("[LICENSE] 라이센스 IP주소가 맞지 않습니다. " + InetAddress.getLocalHost().getHostAddress());
			    InfoSet.hmQuery.clear();
			    bln = false;
			} else {
			    if (!InetAddress.getLocalHost().getHostAddress().equals((String)hm.get("ip"))) { 
				    System.out.println("[LICENSE] 라이센스 IP주소가 맞지 않습니다. " + InetAddress.getLocalHost().getHostAddress());
				    InfoSet.hmQuery.clear();
				    bln = false;
				}
				
				// A count equal to maxkey still passes. A non-numeric maxkey or date throws
				// NumberFormatException out of this method.
				if (InfoSet.hmQuery.size() > Integer.parseInt((String)hm.get("maxkey"))) {
		            System.out.println("[LICENSE] 라이센스 MAX KEY 를 넘었습니다. " + InfoSet.hmQuery.size() +" > "+ hm.get("maxkey"));
				    InfoSet.hmQuery.clear();
				    bln = false;
				}
				
				// term is the difference of two yyyyMMdd numbers. For example, date 20090305 and
				// today 20090310 give -5.
				int term = Integer.parseInt((String)hm.get("date")) - Integer.parseInt(SysInfo.today("yyyyMMdd"));
				if(term < 0){
				    System.out.println("[LICENSE] 라이센스 기간이 지났습니다. " + hm.get("date") + " 일 까지입니다. " + term + " 일이 지났습니다. ");
				    // Up to ten past is a warning only. At term -10 it still runs with 0 days
				    // left, and at -11 it stops.
				    if(10 + term < 0){
				        System.out.println("[LICENSE] 작동이 중지되었습니다.");
					    InfoSet.hmQuery.clear();
					    bln = false;
				    }else{
					    System.out.println("[LICENSE] " + (10 + term) + " 일 후 작동이 중지됩니다.");
				    }
				}
			}
		}catch(UnknownHostException e){
		}
		
	    return bln;
	}
}
