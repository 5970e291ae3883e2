package com.velvitix.test;

import com.hs.gw.common.HS_ID;
import com.hs.gw.importer.bizproc.NGFileReader;
import com.hs.gw.importer.info.SancHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * util test class
 * 
 */
public class Test {

	public static void main(String[] args) {

		System.out.println("aabbbccc".indexOf("aaa"));
		
		SancHeader header = new SancHeader();
		ArrayList al = new ArrayList();
		
		
		NGFileReader.getParticipantInfoFromNGFile(new HS_ID(), "D:/dev/temp/test/oldbox/2009/1/3/253/ng1900325339.1", header, al);
	
		for(int i=0; i<al.size(); i++){
			System.out.println(al.get(i));			
		}
		
		System.out.println("test ok");
	}

	/**
	 * 숫자형태의 날짜 데이터를 받아 시분초를 포함한 날짜 반환.
	 * @param tnumber 기준이 되는 (초)단위의 숫자형태의 timestamp
	 * @return Date
	 */
	public static Date getDateNumber(int tnumber){
	    // Casting to long before multiplying keeps the product from overflowing int. For example,
	    // 1230000000 * 1000 exceeds 2147483647.
	    long lnumber = (long)tnumber * 1000;	//ms단위 계산을 위해 1000을 곱해준다.
	    return new Date(lnumber);
	}
	/**
	 * 시분초를 포함한 날잘 초단위 숫자형태 데이터로 반환
	 * 1970년 1월 1일 자정을 기준으로 초단위(정수형) 데이터로 바꾸어 준다.
	 * @param date 날짜 객체
	 * @return int 초단위(정수형)의 Timestamp
	 */
	public static int getNumberDate(Date date){
		// The result fits in int only up to 2147483647 seconds after the epoch.
		return (int)(date.getTime() / 1000L);
	}
	/**
	 * 날짜를 숫자형으로 데이타를 넘기면 시분초를 포함한 날짜까지 숫자형태로 반환
	 * @param yy 년
	 * @param mm 월 (Calendar 기준, 0부터 시작)
	 * @param dd 일
	 * @param hh 시
	 * @param mi 분
	 * @param ss 초
	 * @return int ex.(getNumberDate(2008,11,11,13,23,45));
	 */
	public static int getNumberDate(int yy, int mm, int dd, int hh, int mi, int ss){
    	Calendar cal = Calendar.getInstance();
    	// A fixed GMT+0900 offset is used, so the result does not depend on the JVM's default time
    	// zone.
    	cal.setTimeZone(TimeZone.getTimeZone("GMT+0900"));
    	cal.set(yy,mm,dd,hh,mi,ss);
    	System.out.println(cal.getTime().toString());
    	return getNumberDate(cal.getTime());
	}
	/**
	 * 날짜를 숫자형으로 반환. 날짜 포맷은 {yyyy.MM.dd HH:mm:ss}
	 * @param date 날짜정보
	 * @return int 날짜정보를 날수로 변환하여 반환.
	 */
	public static int getNumberDate(String date){
        // Accepts "yyyy.MM.dd" optionally followed by a space and "HH:mm:ss". For example,
        // "2008.12.11 13:23:45" gives yy 2008, mm 11 and dd 11. Without a time part, hour, minute
        // and second stay 0.
        String[] daytime = null;
        String[] day = null;
        String[] time = {"0","0","0"};
        int ss=0, mi=0, hh=0, dd=0, mm=0, yy=0;
        if(date.indexOf(" ") != -1){
            daytime = date.split(" ");
	        // The dot is bracketed because split takes a regex, where a bare "." matches any
	        // character.
	        day = daytime[0].split("[.]");
	        time = daytime[1].split(":");
	        hh = Integer.parseInt(time[0]);
	        mi = Integer.parseInt(time[1]);
	        ss = Integer.parseInt(time[2]);
        }else{
	        day = date.split("[.]");
        }
        yy = Integer.parseInt(day[0]);
        // Calendar의 월은 0부터 시작
        mm = Integer.parseInt(day[1]) - 1;
        dd = Integer.parseInt(day[2]);
        return Test.getNumberDate(yy,mm,dd,hh,mi,ss);
	}
	/**
	 * {yyyy.MM.dd HH:mm:ss} 형태로 날짜 정보를 반환.
	 * @param date 날짜객체
	 * @return String
	 */
	public static String getStringDate(Date date){
		// Fields are not zero-padded, for example "2009.3.5 9:7:0", and they use the default time
		// zone, not GMT+0900.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return new StringBuffer()
					.append(cal.get(Calendar.YEAR))
					.append(".")
					.append(cal.get(Calendar.MONTH) + 1)
					.append(".")
					.append(cal.get(Calendar.DAY_OF_MONTH))
					.append(" ")
					.append(cal.get(Calendar.HOUR_OF_DAY))
					.append(":")
					.append(cal.get(Calendar.MINUTE))
					.append(":")
					.append(cal.get(Calendar.SECOND))
					.toString();
	}
}
