/*
 * Runs SQL against named databases over JDBC, opening one connection per database name on first
 * use and caching it in hmCon for the life of the object. Every statement and most result sets it
 * creates are recorded in listStatement and listResultSet so that closePCStmt and close can
 * release them later. Queries take values either by positional binding of a column-name list from
 * a map (setString), or by text substitution of #key# markers (replaceQuery). Paged selects wrap
 * the query in a ROWNUM filter and bind its two bounds after the column parameters. Connections
 * open with the autocommit flag, and commit, rollback and closeCon each walk all cached
 * connections.
 */
package com.velvitix.database.mini;

import com.velvitix.Csw;
import com.velvitix.database.Connecter;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;

import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class Executer implements Serializable {

	private static final long serialVersionUID = -8354313024582839203L;
	
	/**
	 * Read once per instance; this works because the static logger is initialised before any
	 * instance field.
	 */
	public boolean isdebug = logger.isDebugEnabled();

	public static void main(String[] args) {
		 
	}
	/**
	 * Maps a database name to its open Connection; filled only by getConnection(String) and
	 * emptied by closeCon and close.
	 */
	public HashMap hmCon 					= null;	
	/**
	 * Result sets handed out by the execute methods, kept so closePCStmt can close any the caller
	 * did not close.
	 */
	public List listResultSet 				= null ;
	public List listStatement 				= null;
	/**
	 * Auto-commit mode given to each connection when it is first opened; changing it later leaves
	 * already cached connections as they are.
	 */
	public boolean autocommit 				= false;
	
	public static Logger logger 			= Logger.getLogger(Executer.class);
	
	
	public Executer() {
		hmCon = new HashMap();
		listResultSet = new ArrayList();
		listStatement = new ArrayList();
	}
	public ResultSet execute(String dbname,String query) throws Exception {
		ResultSet rs = createStatement(dbname).executeQuery(query) ;
		listResultSet.add(rs);
		return rs ;
	}
	/**
	 * Column values are bound first as parameters 1..n, then setIntPaging binds the two row bounds
	 * as n+1 and n+2, matching the placeholder order that getQueryPaging produces when len is
	 * positive.
	 */
	public ResultSet execute(String dbname,String query,String[] column,Map hm,int start,int len) throws Exception {
		PreparedStatement pstmt = prepareStatement(dbname,getQueryPaging(query,len));
		ResultSet rs = null;
		pstmt = setString(pstmt, column, hm);
		pstmt = setIntPaging(pstmt, column, start, len);
		rs = pstmt.executeQuery();	
		listResultSet.add(rs);
		return rs;
	} 
	public ResultSet execute(ExecuteInfo einfo) throws Exception {
		return execute(einfo.getDbname(), einfo.getQuery(), einfo.getColumns(), einfo.hm, einfo.start, einfo.len);
	}
	/**
	 * Uses execute() so one method serves both selects and updates; a null return means the
	 * statement produced an update count, which is only logged.
	 */
	public ResultSet execute(String dbname,String query,String[] column,Map hm) throws Exception {
		PreparedStatement pstmt = prepareStatement(dbname,query);
		ResultSet rs = null;
		pstmt = setString(pstmt, column, hm);			
		if(pstmt.execute()){
			rs = pstmt.getResultSet();
			listResultSet.add(rs);
		}else{
			int cnt = pstmt.getUpdateCount();
			if(isdebug) logger.debug(new StringBuffer("[CSW] Executer(").append(query).append(") update count=").append(cnt).toString());
		}
		
		return rs;
	}
	public ResultSet executeQuery(PreparedStatement pstmt) throws Exception {
		ResultSet rs = null;			
		rs = pstmt.executeQuery();
		listResultSet.add(rs);		
		return rs;
	}
	public int executeUpdate(String dbname,String query,String[] column,Map hm) throws Exception {
		// Substitution happens before preparing, so #key# markers become literal text while the
		// columns list still drives ? binding from the same map.
		query = replaceQuery(query, hm);
		PreparedStatement pstmt = prepareStatement(dbname,query);
		pstmt = setString(pstmt, column, hm);			
		return pstmt.executeUpdate();
	}
	public int executeUpdate(PreparedStatement pstmt) throws Exception {	
		return pstmt.executeUpdate() ;
	}
	/**
	 * Each #key# marker is replaced by String.valueOf of its value, so a null value becomes the
	 * text "null"; keys must be Strings or the cast fails.
	 */
	public String replaceQuery(String query,Map hm) throws Exception{
		if(hm != null){
			Iterator it = hm.keySet().iterator();
			while( it.hasNext()){	
				String key = (String) it.next();
				query = query.replace(new StringBuffer("#").append(key).append("#").toString(), String.valueOf(hm.get(key)));
			}
		}	
		if(isdebug) logger.debug(query);
		return query;
	}
	public String getQueryPaging(String query,int len){ 
		if(len > 0){
		// Numbers rows of the inner query and keeps those with start < row <= start+len; for
		// example, start 20 and len 10 keep rows 21 to 30.
		return  new StringBuffer("SELECT X.* FROM (SELECT ROWNUM ROWNUM_FOR_PATCH,TABLES.* FROM (")
					.append(query)
					.append(") TABLES) X WHERE ROWNUM_FOR_PATCH > ? AND ROWNUM_FOR_PATCH <= ?").toString();
		}else{
			return query ;
		}
	}
	/**
	 * Wraps any query so it returns a single CNT column holding its row count.
	 */
	public String getQueryCount(String query){
		return new StringBuffer("SELECT COUNT(*) CNT FROM (").append(query).append(") XXX").toString();
	}
	public PreparedStatement setString(PreparedStatement pstmt,String[] columns,Map hm) throws Exception {
		if(columns != null && hm != null){
			for(int i=0;i<columns.length;i++){ 
				String str = (String)hm.get(columns[i]);
				// Values longer than 1000 bytes in the platform's default charset are sent as a
				// character stream sized in chars rather than bytes; a 600-char string of two-byte
				// characters is 1200 bytes and goes this way. A missing key binds SQL NULL through
				// setString.
				if(str != null && str.getBytes().length > 1000){
					int j = str.length();
					StringReader stringreader = new StringReader(str);				
					pstmt.setCharacterStream(i+1, stringreader, j);
				}else{
					pstmt.setString(i+1, str);
				}
				if(isdebug) logger.debug(new StringBuffer(String.valueOf(columns[i])).append("=").append(hm.get(columns[i])).toString());
			}
			return pstmt;
		}else{
			return pstmt;
		}
	}
	public PreparedStatement setString(PreparedStatement pstmt,ExecuteInfo einfo) throws Exception {
		return setString(pstmt,einfo.getColumns(),einfo.hm);
	}
	public PreparedStatement setIntPaging(PreparedStatement pstmt,String[] columns,int start,int len) throws Exception {
		if(len > 0){
			// Parameter slots continue after the bound columns: with 2 columns, start 20 and len
			// 10, slot 3 gets 20 and slot 4 gets 30. Nothing is bound when len is zero or less,
			// matching an unwrapped query.
			int setcnt = 0;
			if(columns != null){
				setcnt = columns.length ;
			}
			setcnt ++;
			pstmt.setInt(setcnt, start);
			setcnt ++;		
			pstmt.setInt(setcnt, start+len);
		}
		return pstmt;
	}
	/**
	 * Reads every remaining row into a list of maps keyed by lower-cased column name; SQL NULL
	 * values stay null, unlike getMap.
	 */
	public List getListHashMap(ResultSet rs) throws Exception {
		List list = new ArrayList();	
		ResultSetMetaData rsmd = null;
		int colcnt = 0;
		
		rsmd = rs.getMetaData();
		colcnt = rsmd.getColumnCount();
		String[] colname = new String[colcnt];
		for(int i=0;i<colcnt;i++){
			// Lower-cased names are both the map keys and the lookup names for getString, which
			// relies on the driver matching column labels case-insensitively.
			colname[i] =rsmd.getColumnName( i+1).toLowerCase();
		}
		while( rs.next() ){
			HashMap hmdata = new HashMap();
			for(int i=0;i<colcnt;i++){
				hmdata.put(colname[i], rs.getString(colname[i]));  
			}
			list.add(hmdata);
		}
		return list;
	}	
	public Map getMap(ResultSet rs) throws Exception{
		return getMap(rs, getColumnNames(rs));
	} 
	public String[] getColumnNames(ResultSet rs) throws Exception {
		ResultSetMetaData rsmd = null;
		int colcnt = 0;
		
		rsmd = rs.getMetaData();
		colcnt = rsmd.getColumnCount();
		String[] colname = new String[colcnt];
		for(int i=0;i<colcnt;i++){
			colname[i] =rsmd.getColumnName( i+1).toLowerCase();
		}
		rsmd = null;
		return colname;
	}
	/**
	 * Reads only the row the cursor is on now, so the caller must have called rs.next(); nulls
	 * become empty strings.
	 */
	public Map getMap(ResultSet rs,String[] colname) throws Exception {		
		Map hm = new HashMap();
		for(int i=0;i<colname.length;i++){
			String tmp = rs.getString(colname[i]);
			if(tmp == null) tmp = "";
			hm.put(colname[i], tmp);  
		}	
		return hm;
	}
	/**
	 * Skips start rows on the client, then returns up to len rows; len 0 returns all remaining
	 * rows without skipping. For example, start 10 and len 2 return rows 11 and 12.
	 */
	public List getListHashMap(ResultSet rs,int start,int len) throws Exception {
		List list = new ArrayList();
		ResultSetMetaData rsmd = null;
		int colcnt = 0;
		
		rsmd = rs.getMetaData();
		colcnt = rsmd.getColumnCount();
		String[] colname = new String[colcnt];		
		for(int i=0;i<colcnt;i++){
			colname[i] =rsmd.getColumnName( i+1).toLowerCase();
		}	
		if(len > 0){
			for(int i=0;i<start;i++){
				if(!rs.next()) break;		
			}
		}
		int cnt = 0;
		// The len == 0 check is tested first, so cnt only advances when a limit is set.
		while( rs.next() && (len == 0 || cnt++ < len) ){	
			HashMap hmdata = new HashMap();	
			
			for(int i=0;i<colcnt;i++){
				hmdata.put(colname[i], rs.getString(colname[i])) ;  
			}	
			list.add(hmdata);
		}
		return list;
	}
	
	/**
	 * In parameters take slots 1..n from hm by column_in name; out parameters take slots n+1..n+m,
	 * all registered as VARCHAR. With 2 in and 1 out, the out value is read from slot 3 and stored
	 * under column_out[0]. Both arrays must be non-null.
	 */
	public Map call(String dbname,String query,String[] column_in,String[] column_out,Map hm) throws Exception {
		CallableStatement cstmt = prepareCall(dbname, query);
		
		Map hmreturn = new HashMap();
		
		int i=1;
		// i is shared with the next loop, so out-parameter registration starts right after the
		// last in parameter.
		for(;i <= column_in.length;i++){  
			cstmt.setString(i, (String) hm.get(column_in[i-1]));		
		}	
		
		for(;i <= column_in.length+column_out.length;i++){			  
			cstmt.registerOutParameter(i, java.sql.Types.VARCHAR);			  			    		
		}	
		cstmt.execute();
		for(int j=column_in.length+1;j <= column_in.length+column_out.length ;j++){		
			hmreturn.put(column_out[j-column_in.length-1], cstmt.getString(j));
		}
		return hmreturn;		
	}
	
	/**
	 * These dbname variants go through the connection cache; the Connection overloads below use
	 * the given connection but still track the statement.
	 */
	public PreparedStatement prepareStatement(String dbname,String query) throws Exception {
		PreparedStatement pstmt = null;
		pstmt = getConnection(dbname,"prepareStatement").prepareStatement(query) ;
		listStatement.add(pstmt);		
		return  pstmt ;
	}
	public PreparedStatement prepareStatement(ExecuteInfo einfo) throws Exception {
		return prepareStatement(einfo.getDbname(), einfo.getQuery());
	}
	public Statement createStatement(String dbname) throws Exception {
		Statement stmt = null;
		stmt = getConnection(dbname,"createStatement").createStatement() ;
		listStatement.add(stmt);		
		return  stmt ;
	}
	public CallableStatement prepareCall(String dbname,String query) throws Exception {
		CallableStatement cstmt = null;
		cstmt = getConnection(dbname,"prepareCall").prepareCall(query) ;
		listStatement.add(cstmt);		
		return  cstmt ;
	}
	
	public PreparedStatement prepareStatement(Connection con,String query) throws Exception {
		PreparedStatement pstmt = null;
		pstmt = con.prepareStatement(query) ;
		listStatement.add(pstmt);		
		return  pstmt ;
	}
	public Statement createStatement(Connection con) throws Exception {
		Statement stmt = null;
		stmt = con.createStatement() ;
		listStatement.add(stmt);		
		return  stmt ;
	}
	public CallableStatement prepareCall(Connection con,String query) throws Exception {
		CallableStatement cstmt = null;
		cstmt = con.prepareCall(query) ;
		listStatement.add(cstmt);		
		return  cstmt ;
	}
	/**
	 * Commits each open cached connection and returns how many succeeded. On the first failure the
	 * error propagates to the outer catch, which rolls back all connections and rethrows.
	 * Connections committed earlier in the loop keep their work, since a rollback cannot undo a
	 * commit.
	 */
	public int commit() throws Exception {
		int ret = 0 ;
		try{			
			Iterator it = hmCon.keySet().iterator();
			while( it.hasNext()){	
				String key = (String)it.next();
				try{
					Connection con = (Connection) hmCon.get(key);
					if(con != null && !con.isClosed()){
						con.commit();
						ret ++;
						logger.info(new StringBuffer("[CSW] commit(").append(key).append(") ").append(ret).append(" OK").toString());
					} 
				}catch(Exception e){
					logger.error(new StringBuffer("[CSW] commit(").append(key).append(") : ").toString(),e);
					throw e;		 				 
				}
			}
		}catch(Exception e){ 
			logger.error("[CSW] commit()" ,e) ;
			rollback();
			throw e;
		} 
		return ret;
	}
	/**
	 * Never throws: each connection's failure is logged and the loop goes on, and the return value
	 * counts only the rollbacks that succeeded.
	 */
	public int rollback(){
		int ret = 0 ;
		try{ 
			Iterator it = hmCon.keySet().iterator();
			while( it.hasNext()){	
				String key = (String)it.next();
				try{
					Connection con = (Connection) hmCon.get(key);
					if(con != null && !con.isClosed()){
						con.rollback();
						ret ++;
						logger.info(new StringBuffer("[CSW] rollback(").append(key).append(") ").append(ret).append(" OK").toString());
					}
				}catch(Exception e){
					logger.error(new StringBuffer("[CSW] rollback(").append(key).append(")").toString(),e);
				}
			}
		}catch(Exception e){
			logger.error("[CSW] rollback()" ,e) ;
		} 
		return ret;
	}
	public Connection getConnection() throws Exception {
		// Uses the default database name from configuration under the Csw.velvitix_database key.
		return getConnection(InfoSet.get(Csw.velvitix_database)); 
	}
	public Connection getConnection(String dbname,String msg) throws Exception {
		if(isdebug) logger.debug(new StringBuffer("[CSW] getConnection(").append(dbname).append(",").append(msg).append(")").toString());
		return getConnection(dbname);
	}
	/**
	 * Returns the cached connection for this name if there is one. Otherwise it opens one with
	 * either the driver manager or a named data source, applies the autocommit flag, and registers
	 * it both here and in the shared SysInfo.vtCon list.
	 */
	public Connection getConnection(String dbname) throws Exception {	
		Connection con = null;
		con = (Connection) hmCon.get(dbname) ;
		if(con == null) {
			try {  
				// An empty data-source setting selects a direct driver connection built from the
				// configured class, url, user and password; any other value is looked up through
				// Connecter.
				if("".equals(InfoSet.getDBsource(dbname))){
					Class.forName(InfoSet.getDBclass(dbname)); 
					// DriverManager's login timeout is process-wide, so this setting also applies
					// to any other code in the JVM that opens driver connections.
					DriverManager.setLoginTimeout(InfoSet.getDBLoginTimeout(dbname)) ;
					logger.info(new StringBuffer("[CSW] LoginTimeout=").append(DriverManager.getLoginTimeout()).toString());
					con = DriverManager.getConnection(InfoSet.getDBurl(dbname),InfoSet.getDBuser(dbname), InfoSet.getDBpasswd(dbname));	
				}else{
					con = Connecter.getConnection(InfoSet.getDBsource(dbname));
				}
			}catch (Exception e) {
				logger.error("[CSW] getConnection",e) ;	
				throw e;
			} 
			// Only a non-null connection is cached, so a null result is retried on the next call
			// for the same name.
			if(con != null) {
				con.setAutoCommit(autocommit);	
				SysInfo.vtCon.add(con) ;
				hmCon.put(dbname,con);
				logger.info(new StringBuffer("[CSW] getConnection(").append(dbname).append(") hmCon:").append(hmCon.size()).append(" vtCon:").append(SysInfo.vtCon.size()).toString());
			}
		}
		return con;
	}
	public void close(Object obj,String msg){
		if(isdebug)logger.debug(new StringBuffer("[CSW] close(obj,").append(msg).append(")").toString());
		close(obj);
	}
	/**
	 * Calls a public no-argument close() by reflection so one method serves result sets,
	 * statements and connections. When no such method exists, getMethod throws and the error is
	 * logged rather than passed on. On success the object is also dropped from SysInfo.vtCon.
	 */
	public void close(Object obj){
		try{
			if(obj != null){
				Method method = obj.getClass().getMethod("close", null);
				 
				if(method != null){  
					method.invoke(obj,null);  
					SysInfo.vtCon.remove(obj);
				} 
			}
		}catch(Exception e){
			logger.error(new StringBuffer("[CSW] close(").append(obj).append(") ").append(obj.getClass().getName()).toString(),e);
		}
	}
	/**
	 * Like close(Object) but calls clear(), for collections; setting the parameter to null has no
	 * effect on the caller's reference.
	 */
	public void clear(Object obj){
		
		try{ 
			if(obj != null){
				Method method = obj.getClass().getMethod("clear", null);  
				method.invoke(obj,null);  
				if(isdebug) logger.debug(new StringBuffer("[CSW] clear(").append(obj.getClass().getName()).append(")").toString()); 
				obj = null;
			}
		}catch(Exception e){
			logger.error(new StringBuffer("[CSW] clear(").append(obj.getClass().getName()).append(") ").toString(),e);
		} 
	}
	/**
	 * Result sets are closed before statements, each list from its end back to the start. Failures
	 * are logged per item, and a failing item stays in its list.
	 */
	public void closePCStmt(){
		if(isdebug)logger.debug(new StringBuffer("[CSW] closePCStmt RS:").append(listResultSet.size()).append(", STMT:").append(listStatement.size()).toString());		 
		for(int i=listResultSet.size()-1;i >= 0 ;i--){
			try{
				ResultSet rs = (ResultSet) listResultSet.get(i) ;
				if(rs != null) rs.close(); 
				listResultSet.remove(rs);
				rs = null;
				if(isdebug)logger.debug(new StringBuffer("[CSW] closePCStmt(").append(i).append(").listResultSet.remove").toString());
			}catch(SQLException e){				
				logger.error(new StringBuffer("[CSW] closePCStmt().listResultSet(").append(i).append(")").toString(),e);
			}			
		}
		for(int i=listStatement.size()-1;i >= 0 ;i--){
			try{
				Statement stmt = (Statement) listStatement.get(i) ;
				close(stmt);
				listStatement.remove(stmt);	
				stmt = null;		
				if(isdebug)logger.debug(new StringBuffer("[CSW] closePCStmt(").append(i).append(").listStatement.remove").toString());
			}catch(Exception e){				
				logger.error(new StringBuffer("[CSW] closePCStmt().listResultSet(").append(i).append(")").toString(),e);
			}			
		} 
	}
	/**
	 * Closes the given result set and drops it from tracking so closePCStmt will not close it
	 * again.
	 */
	public void closeRs(ResultSet rs){
		if(rs != null){
			int size = listResultSet.size()  ;
			
			try{
				rs.close();
				
				listResultSet.remove(rs); 
				if(isdebug) logger.debug(new StringBuffer("closeRs(").append(rs).append(").listResultSet.remove ").append(size).append(" > ").append(listResultSet.size()).toString());				
				rs = null;			
			}catch(SQLException e){				
				logger.error(new StringBuffer("closeRs(").append(rs).append(").listResultSet.size ").append(listResultSet.size()).toString(),e);
			}		
		}
	}
	public void closeStmt(Statement stmt){
		if(stmt != null){			
			int size = listStatement.size()  ;
			try{			
				stmt.close();	
				listStatement.remove(stmt);
				if(isdebug) logger.debug(new StringBuffer("closeStmt(").append(stmt).append(").listStatement.remove ").append(size).append(" > ").append(listStatement.size()).toString());
				stmt = null;				
			}catch(SQLException e){				
				logger.error(new StringBuffer("closeStmt(").append(stmt).append(").listStatement.size ").append(listStatement.size()).toString(),e);
			}		
		}
	}
	public void closeCon(){
		int cnt = 0 ; 
		try{ 			
			// The array has one slot per cached connection, so it can hold every key that closes.
			String[] keys = new String[hmCon.size()]; 
			Iterator it = hmCon.keySet().iterator();
			while( it.hasNext()){	
				String key = (String)it.next(); 
				try{
					Connection con = (Connection) hmCon.get(key);
					if(con != null && !con.isClosed()){
						// work left uncommitted is rolled back, then auto-commit is restored before the connection is closed
						if(!con.getAutoCommit()) con.rollback();
						con.setAutoCommit(true);

						con.close();
						if(con.isClosed()){
							logger.info(new StringBuffer("[CSW] close Connection(").append(key).append(") ").append(cnt).append(" OK").toString());
							
							SysInfo.vtCon.remove(con) ;
							keys[cnt] = key ;
							con = null;
						}else{
							logger.error(new StringBuffer("[CSW] close Connection(").append(key).append(") is not closed").toString());
						}
						cnt ++ ; 
					}
				}catch(Exception e){
					logger.error(new StringBuffer("[CSW] closeCon().con.close() ").append(key).toString(),e);
				}
			}
			// closed keys are removed after iterating over the map
			for(int i = 0 ; i < keys.length ; i ++){
				if(keys[i] != null){
					hmCon.remove(keys[i]);
				} 
			} 
			logger.info(new StringBuffer("[CSW] hmCon:").append(hmCon.size()).append(" vtCon:").append(SysInfo.vtCon.size()).toString()); 
		}catch(Exception e){
			logger.error("[CSW] closeCon()" ,e) ;	 
		} 
	} 
	/**
	 * Statements and result sets are released before their connections, and each phase's failure
	 * is logged so the other still runs. The final clear also drops cached entries that closeCon
	 * could not close.
	 */
	public void close(){
		logger.info("[CSW] close()");
		try{ 
			closePCStmt(); 
		}catch(Exception e){
			logger.error("[CSW] close()",e);
		} 
		try{
			closeCon();
			hmCon.clear(); 
		}catch(Exception e){
			logger.error("[CSW] close()",e);
		}
	}
	/**
	 * Copies every entry of hm into req, overwriting matching keys, and returns req itself.
	 */
	public HashMap setHashMap(HashMap req,HashMap hm){
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			String key = (String) it.next();
			req.put(key, hm.get(key)) ;
		}
		return req;
	}
	/**
	 * Reads the named column's character stream in 4096-char chunks and stores the full text in
	 * hmdata under that column name. A null stream stores an empty string, and the reader is
	 * closed even when reading fails.
	 */
	public HashMap getLargeData(HashMap hmdata,ResultSet rs,String column) throws Exception { 
		Reader reader = null;
		 
		char[] cdata = new char[4096];
		StringBuffer sbuffer   = new StringBuffer(); 	
		try{
			reader = rs.getCharacterStream(column);				
			while(reader != null){
				int readlen = reader.read(cdata); 
				if(isdebug)logger.debug(new StringBuffer("readlen:").append(readlen).toString());
				if(readlen > -1){
					sbuffer.append(cdata, 0, readlen) ;		
				}else{
					break;							
				}
			}
			hmdata.put(column, sbuffer.toString()) ;
			
		}catch(Exception e){
			throw e ;
		}finally{
			sbuffer = null;
			cdata   = null;	
			if(reader != null)  reader.close() ;
		} 
		return hmdata;
	}	
	/**
	 * Runs a call statement with no parameters and reports success as true or false instead of
	 * throwing. The statement is closed here and never tracked, but the connection stays cached.
	 */
	public boolean callSp(String dbname,String query){
		CallableStatement cstmt = null;
		boolean bln = false;
		Connection con = null;
		
		try{
			con 	= getConnection(dbname,"callSp");
			cstmt = con.prepareCall(query) ;
			cstmt.execute() ;
			bln = true;
		}catch(Exception e){
			logger.error(new StringBuffer("[CSW] callSp(").append(query).append(")").toString(),e); 
			bln = false;
		}finally{
			if(cstmt != null)try{ cstmt.close() ; }catch(SQLException e){ e.printStackTrace(); }
		} 
		return bln;
	} 	 
	/**
	 * Only affects connections opened after this call; cached connections keep the mode they were
	 * opened with.
	 */
	public void setAutoCommit(boolean bln){
		autocommit = bln ;
	}
	/**
	 * Both get methods pass straight through to InfoSet configuration lookups.
	 */
	public String get(String key) {
		return InfoSet.get(key) ;
	}
	public String get(String key,String def) {
		return InfoSet.get(key,def) ;
	}
}
