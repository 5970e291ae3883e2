/*
 * Copies every row of each configured source table into a paired destination table over two JDBC
 * connections, emptying the destination first. main opens both connections from the "mig.src" and
 * "mig.dest" config prefixes, pairs the comma-separated table lists by position, and calls
 * migInsert once per pair. The statement and result-set fields are shared and reused from table to
 * table, and close releases whatever is left. Nothing is committed until every table has been
 * copied, so one exception rolls back all deletes and inserts together.
 */
package com.velvitix.util;

import com.velvitix.system.Config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * 마이그레이션 MIGRATION
 * 테이블 간의 데이터 변환 
 */
public class MigSimple {
	public static Logger logger = Logger.getLogger(MigSimple.class);
	
	Connection consrc = null;
	Connection condest = null;
	PreparedStatement pstmtsrc = null; // 소스
	PreparedStatement pstmtdest = null; //대상
	ResultSet rssrc = null;
	ResultSet rsdest = null;
	ResultSetMetaData rsmdsrc = null;
	ResultSetMetaData rsmddest = null;
	
	boolean debug = true;		
	
	//기본 생성자
	public MigSimple() {}		
	
	public static void main(String[] args) {

		MigSimple mig = new MigSimple();
		mig.debug = logger.isDebugEnabled();
		
		try {
			//소스와 목적지 접속
			mig.consrc = mig.getConnection("mig.src");
			mig.condest = mig.getConnection("mig.dest");
			
			//마이그레이션 할 테이블 목록
			String[] tablesrc = Config.get("mig.src.table").split(","); 			
			// Lists are paired by index, so the destination list needs at least as many entries as
			// the source list; otherwise indexing throws and the whole run is rolled back.
			String[] tabledest = Config.get("mig.dest.table").split(","); 			
			
			for(int i=0; i < tablesrc.length; i++) {
				mig.migInsert(tablesrc[i],tabledest[i]);
			}
						
			// Only this commit makes the work visible, because both connections have auto-commit
			// turned off.
			mig.condest.commit();
		} catch(Exception e) {
			try {
				if(mig.condest != null) mig.condest.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			logger.error("main()",e);
			e.printStackTrace();
		} finally {
			mig.close();
		}
		

	}
	
	/**
	 * Each resource has its own try, so one failing close does not stop the others from closing.
	 */
	public void close() {
		try {
			if(rssrc != null)rssrc.close();
		} catch(Exception e) { e.printStackTrace(); }
		
		try {
			if(rsdest != null) rsdest.close();
		} catch(Exception e) { e.printStackTrace(); } 
		try {
			if(pstmtsrc != null) pstmtsrc.close(); 
		} catch(Exception e) { e.printStackTrace(); } 
		try {
			if(pstmtdest != null) pstmtdest.close(); 
		} catch(Exception e) { e.printStackTrace(); } 
		try {
			if(consrc != null) consrc.close(); 
		} catch(Exception e) { e.printStackTrace(); } 
		try {
			if(condest != null) condest.close();
		} catch(Exception e) { e.printStackTrace(); } 
		logger.info("all closed");
	}
	/**
	 * Reads the driver, url, user and passwd keys under the given prefix, loads the driver class,
	 * and returns a connection with auto-commit disabled.
	 */
	public Connection getConnection(String sysname) throws Exception {
		logger.debug("getConnection.driver="+Config.get(sysname+".driver"));
		logger.debug("getConnection.url="+Config.get(sysname+".url"));
		logger.debug("getConnection.user="+Config.get(sysname+".user"));
		logger.debug("getConnection.passwd=****");
		

		Connection con = null;		
		Class.forName(Config.get(sysname+".driver"));
		con = DriverManager.getConnection(Config.get(sysname+".url")
				,Config.get(sysname+".user")
				,Config.get(sysname+".passwd"));
		con.setAutoCommit(false);
		
		return con;		
	}
	
	public int migInsert(String tablename,String destname) throws Exception {
		int cnt = 0;
		int cntdel = 0;
		logger.info("start "+tablename+" > "+destname);
		System.out.println("start "+tablename+" > "+destname);
		String query = "select * from "+tablename;
		// The previous table's statements are closed before the fields are reused.
		if(rssrc != null) rssrc.close();
		if(pstmtsrc != null) pstmtsrc.close();
		if(pstmtdest != null) pstmtdest.close();
		pstmtsrc = consrc.prepareStatement(query);
		//RESULTSET의 콜럼명과 콜럼 타입을 알아오기 위해서 
		rssrc = pstmtsrc.executeQuery();
		rsmdsrc = rssrc.getMetaData();
		// The source table must have at least one column, since the query builders below index
		// cols[cntcol-1].
		int cntcol = rsmdsrc.getColumnCount();
		String[] cols = new String[cntcol];
		for(int i=0; i < cntcol; i++){
			cols[i] = rsmdsrc.getColumnName(i+1);
		}
		rsmdsrc = null;
		rsmddest = null; 

		//테이블의 데이터를 먼저 지우는 경우 
		query = "delete from "+destname;
		pstmtdest = condest.prepareStatement(query);
		// The delete stays uncommitted on condest, so a later failure in main restores the old
		// rows.
		cntdel = pstmtdest.executeUpdate();
		if(pstmtdest != null) pstmtdest.close();
		
		//대상테이블의 해당 콜럼 명을 알아오기 위해서 
		query = "select ";
		for(int i=0; i < cntcol-1; i++) {
			query += cols[i] + ",";
		}
		// For source columns A, B and C this yields "select A,B,C from D", which reads the
		// destination's column types in source order.
		query += cols[cntcol-1]; //마지막 콤마는 제거
		query += " from "+destname;
		
		pstmtdest = condest.prepareStatement(query);
		rsdest = pstmtdest.executeQuery();
		rsmddest = rsdest.getMetaData();
		String[] coltypes = new String[cntcol]; 
		String[] colsdest = new String[cntcol]; 
		for(int i=0; i < cntcol; i++){
			colsdest[i] = rsmddest.getColumnName(i+1);
			coltypes[i] = rsmddest.getColumnTypeName(i+1);
			// A name mismatch is only logged; the type at that position is still used for binding.
			if(! colsdest[i].equals(cols[i])) {
				logger.info("\n "+colsdest[i]+" != "+cols[i]+" Not Matched ");
			}
		}	
		
		
		//데이터 추가.
		String queryinsert = "insert into "+destname+"(";
		for(int i=0; i < cntcol-1; i++) {
			queryinsert += cols[i] + ",";
		}
		// With three columns the finished statement is "insert into D(A,B,C) values(?,?,?)".
		queryinsert += cols[cntcol-1]+") values(";
		for(int i=0; i < cntcol-1; i++) {
			queryinsert += "?,";
		}
		queryinsert +="?)";
		int idx = 0;
		rsdest.close();
		pstmtdest.close();
		pstmtdest = condest.prepareStatement(queryinsert);
        // The source result set stays open on consrc while each row is inserted through condest,
        // one executeUpdate per row.
        while(rssrc.next()) {
        	idx =0;
        	pstmtdest.clearParameters();
			for(int i =0; i < cntcol; i++) { //콜럼을 반복하면서                 
                //타입별로 데이터를 읽어서 설정
                if("DATE".equals(coltypes[i])) {                    
                    // DATE destination columns are bound as dates; all other types are copied
                    // through their string form.
                    pstmtdest.setDate(++idx, rssrc.getDate(cols[i])); 
                } else {//DATE 외에는 문자열로
                    pstmtdest.setString(++idx, rssrc.getString(cols[i]));                    
                }                                       
			} //for i
        	cnt += pstmtdest.executeUpdate();
        	System.out.print(".");        	
        } //while - insert
        logger.info(cnt+" OK");
        logger.info(tablename+" delete:"+cntdel+", insert:"+cnt);
        System.out.println(tablename+" delete:"+cntdel+", insert:"+cnt);
		return cnt;
		
	} //migInsert()
}
