/*
 * Runs SQL against named databases, keeping one cached Connection per database name in hmCon and
 * tracking opened Statements and ResultSets so they can be closed later. Most queries come from
 * InfoSet property keys: the key supplies the database name, the SQL text (filled from a parameter
 * map) and a comma-separated column list that gives, in order, the map keys bound to the `?`
 * placeholders. The getList, getCount and updateList families open or reuse the cached connection,
 * bind, run and close their own statement. The connection stays open in hmCon. Callers are
 * expected to finish with commit() or rollback() and then close(), as main shows.
 */
package com.velvitix.database;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;
import com.velvitix.system.SysInfo;
import com.velvitix.util.StrUtil;

import java.io.Reader;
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

public class DBExecuter {

    /**
     *
     * [100] Environment Setting
     *
     */
    /**
     * Connection list
     * key : dbname
     * value : Connection
     */
    public HashMap hmCon = null;
    /**
     * ResultSet list
     * value : ResultSet
     */
    public List listResultSet = null;
    /**
     * Statement list
     */
    public List listStatement = null;
    /**
     * DB AutoCommit (false:commit,true:autocommit)
     * 자동 커밋을 할 것인가 말 것인가
     */
    public boolean autocommit = false;

    /**
     * log4j Logger
     */
    public static Logger logger = Logger.getLogger(DBExecuter.class);

    /**
     *
     * [200] Constructor / Finalize
     *
     */
    /**
     * 생성자
     */
    public DBExecuter() {
        // The collections start empty; getConnection opens connections lazily, on the first
        // request for a database name.
        hmCon = new HashMap();
        listResultSet = new ArrayList();
        listStatement = new ArrayList();
    }

    /**
     *
     * [300] Execute SQL
     *
     */
    /**
     * Create ResultSet
     * @param (DBName)db명칭
     * @param (SQL)Query문
     * @return ResultSet
     */
    public ResultSet execute(String dbname, String query) throws Exception {
        // The Statement is recorded in listStatement by createStatement and the ResultSet here, so
        // closePCStmt or close() can release both later; the caller does not close them itself.
        ResultSet rs = createStatement(dbname).executeQuery(query);
        listResultSet.add(rs);
        return rs;
    }

    /**
     * Create ResultSet, PreparedStatement
     * @param (DBName)db명칭
     * @param (SQL)Query문
     * @param array column, Key, Value
     * @return ResultSet
     */
    public ResultSet execute(String dbname, String query, String[] column, Map hm) throws Exception {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        pstmt = prepareStatement(dbname, query);
        // Parameters are bound by position from the names in column, so column[0] fills
        // placeholder 1. A name missing from hm binds SQL NULL because the map lookup returns
        // null.
        for (int i = 1; i <= column.length; i++) {
            pstmt.setString(i, (String) hm.get(column[i - 1]));
        }
        rs = pstmt.executeQuery();
        listResultSet.add(rs);
        return rs;
    }
    ///////////////////////////////////////////////////////////////////
    //[02-002] CallableStatement
    ///////////////////////////////////////////////////////////////////

    /**
     * Create CallableStatement, return String Value
     * @param (DBName)db명칭
     * @param (SQL)Query문
     * @param array column_in
     * @param array column_out
     * @return Map Key=Value
     */
    public Map call(String dbname, String query, String[] column_in, String[] column_out, Map hm) throws Exception {
        CallableStatement cstmt = null;
        int i = 0;
        Map hmreturn = new HashMap();
        // Placeholders are laid out with all IN parameters first and then all OUT parameters. With
        // 2 IN and 1 OUT names, positions 1 and 2 get setString and position 3 is registered as
        // VARCHAR.
        cstmt = prepareCall(dbname, query);
        for (i = 1; i <= column_in.length; i++) {
            cstmt.setString(i, (String) hm.get(column_in[i - 1]));
        }
        // The loop continues from the i left by the IN loop (column_in.length + 1), so OUT
        // registration starts right after the last IN position.
        for (; i <= (column_in.length + column_out.length); i++) {
            cstmt.registerOutParameter(i, java.sql.Types.VARCHAR);
        }

        cstmt.execute();
        // The j - column_in.length - 1 offset maps parameter positions back to OUT names. With 2
        // IN names, position 3 is stored under column_out[0].
        for (int j = column_in.length + 1; j <= (column_in.length + column_out.length); j++) {
            hmreturn.put(column_out[j - column_in.length - 1], cstmt.getString(j));
        }
        return hmreturn;
    }

    /**
     * PreparedStatement 생성한다.
     * @param (DBName)db명칭
     * @param (SQL)Query문
     * @return PreparedStatement
     */
    public PreparedStatement prepareStatement(String dbname, String query) throws Exception {
        PreparedStatement pstmt = null;
        // The connection comes from the hmCon cache, so statements for the same dbname share one
        // connection and therefore one transaction.
        pstmt = getConnection(dbname, "prepareStatement").prepareStatement(query);
        listStatement.add(pstmt);
        return pstmt;
    }

    /**
     * Statement를 생성한다.
     * @param (DBName)db명칭
     * @return Statement
     */
    public Statement createStatement(String dbname) throws Exception {
        Statement stmt = null;
        stmt = getConnection(dbname, "createStatement").createStatement();
        listStatement.add(stmt);
        return stmt;
    }

    /**
     * CallableStatement를 생성한다.
     * @param (DBName)db명칭
     * @param (SQL)Query문
     * @return CallableStatement
     */
    public CallableStatement prepareCall(String dbname, String query) throws Exception {
        CallableStatement cstmt = null;
        cstmt = getConnection(dbname, "prepareCall").prepareCall(query);
        listStatement.add(cstmt);
        return cstmt;
    }

    /**
     * PreparedStatement 생성한다.
     * @param Connection
     * @param 쿼리
     * @return PreparedStatement
     */
    public PreparedStatement prepareStatement(Connection con, String query) throws Exception {
        // This overload works on a caller-supplied connection, which is not put in hmCon.
        // commit(), rollback() and closeCon() never touch it, but the statement is still tracked
        // for closePCStmt.
        PreparedStatement pstmt = null;
        pstmt = con.prepareStatement(query);
        listStatement.add(pstmt);
        return pstmt;
    }

    /**
     * Statement를 생성한다.
     * @param Connection
     * @return Statement
     */
    public Statement createStatement(Connection con) throws Exception {
        Statement stmt = null;
        stmt = con.createStatement();
        listStatement.add(stmt);
        return stmt;
    }

    /**
     * CallableStatement를 생성한다.
     * @param Connection
     * @param 쿼리
     * @return CallableStatement
     */
    public CallableStatement prepareCall(Connection con, String query) throws Exception {
        CallableStatement cstmt = null;
        cstmt = con.prepareCall(query);
        listStatement.add(cstmt);
        return cstmt;
    }

    /**
     *
     * [400] commit/rollback/getConnection/close
     *
     */
    /**
     * 지정한 Connection을 보관한 commit 한다.
     * @return commit Connection 수(int)
     */
    public int commit() throws Exception {
        int ret = 0;
        try {
            // Every cached connection that is open is committed. The return value counts how many
            // were committed, and connections that are null or already closed are skipped without
            // counting.
            for (Iterator it = hmCon.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                try {
                    Connection con = (Connection) hmCon.get(key);
                    if (con != null && !con.isClosed()) {
                        con.commit();
                        ret++;
                        logger.info(new StringBuffer("[DBX] commit(").append(key).append(") ").append(ret).append(" OK").toString());
                    }
                } catch (Exception e) {
                    // 예외 발생시 throw하여 전체 rollback
                    logger.error(new StringBuffer("[DBX] commit(").append(key).append(") : ").toString(), e);
                    // Rethrowing the first failure stops the loop and reaches the outer catch,
                    // which rolls back every cached connection. Connections committed earlier in
                    // the loop keep their changes, because rollback only undoes uncommitted work.
                    throw e;
                }
            } // end [for] it
        } catch (Exception e) {
            logger.error("[DBX] commit()", e);
            // The exception is rethrown after the rollback so the caller still sees that the
            // commit failed.
            rollback();
            throw e;
        }
        return ret;
    }

    /**
     * 지정한 Connection을 보관한 rollback 한다.
     * @return rollback Connection 수(int)
     */
    public int rollback() {
        int ret = 0;
        try {
            for (Iterator it = hmCon.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                try {
                    Connection con = (Connection) hmCon.get(key);
                    // Unlike commit, a failure on one connection is only logged and the loop goes
                    // on, so the remaining connections are still rolled back. The method never
                    // throws and returns how many rollbacks succeeded.
                    if (con != null && !con.isClosed()) {
                        con.rollback();
                        ret++;
                        logger.info(new StringBuffer("[DBX] rollback(").append(key).append(") ").append(ret).append(" OK").toString());
                    }
                } catch (Exception e) {
                    logger.error(new StringBuffer("[DBX] rollback(").append(key).append(")").toString(), e);
                }
            } // end [for] it
        } catch (Exception e) {
            logger.error("[DBX] rollback()", e);
        }
        return ret;
    }

    /**
     * DB Connection 생성 (기본 database)
     * @param none
     * @return Connection
     */
    public Connection getConnection() throws Exception {
        // The default database name is read from InfoSet and then resolved like any other name.
        return getConnection(InfoSet.get(Csw.velvitix_database));
    }

    /**
     * DB Connection 생성
     * @param (String)db명칭
     * @param (String)procName
     * @return Connection
     */
    public Connection getConnection(String dbname, String msg) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] getConnection(").append(dbname).append(",").append(msg).append(")").toString());
        }
        // The msg argument only labels the debug log. The connection lookup is the same as
        // getConnection(dbname).
        return getConnection(dbname);
    }

    /**
     * DB Connection 생성 (DataSource가 지정되면 커넥션pool방식)
     * @param (String)db명칭
     * @return Connection
     */
    public Connection getConnection(String dbname) throws Exception {
        Connection con = null;
        // A cached connection is returned as is, so repeated calls with one name share one
        // connection until closeCon removes it.
        con = (Connection) hmCon.get(dbname);
        if (con == null) {
            try {
                // An empty data-source setting for this name selects a direct JDBC connection
                // through DriverManager. Any other value is passed to Connecter as the source
                // name.
                if ("".equals(InfoSet.getDBsource(dbname))) {
                    Class.forName(InfoSet.getDBclass(dbname));
                    /**
                     * <JDBC-2.0>DriverManager Setting
                     */
                    DriverManager.setLoginTimeout(InfoSet.getDBLoginTimeout(dbname));
                    // DriverManager.setLoginTimeout is a JVM-wide setting, so this value also
                    // applies to other DriverManager connections opened afterwards.
                    logger.info(new StringBuffer("[DBX] LoginTimeout=").append(DriverManager.getLoginTimeout()).toString());
                    con = DriverManager.getConnection(InfoSet.getDBurl(dbname), InfoSet.getDBuser(dbname), InfoSet.getDBpasswd(dbname));
                } else {
                    con = Connecter.getConnection(InfoSet.getDBsource(dbname));
                }
            } catch (Exception e) {
                logger.error("[DBX] getConnection", e);
                throw e;
            }
            // A null from either path is neither cached nor registered, so the caller gets null
            // and the next call tries again.
            if (con != null) {
                // Each new connection is also added to the shared SysInfo.vtCon collection.
                // close(Object) and closeCon remove it from there again.
                SysInfo.vtCon.add(con);
                hmCon.put(dbname, con);
                logger.info(new StringBuffer("[DBX] getConnection(").append(dbname).append(") hmCon:").append(hmCon.size()).append(" vtCon:").append(SysInfo.vtCon.size()).toString());
            }
        }
        return con;
    }

    /**
     * DB Connection Close
     * @param (Object)Connection,Statement
     * @return void
     */
    public void close(Object obj, String msg) {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] close(obj,").append(msg).append(")").toString());
        }
        close(obj);
    }

    /**
     * DB Connection Close
     * @param (Object)Connection,ResultSet,Statement
     * @return void
     */
    public void close(Object obj) {
        try {
            if (obj != null) {
                logger.info(new StringBuffer("[DBX] close(").append(obj.getClass().getName()).append(")").toString());
                // Reflection lets one method close a Connection, Statement or ResultSet alike. An
                // object without a public no-argument close() makes getMethod throw, and that is
                // only logged.
                Method method = obj.getClass().getMethod("close", null);
                if (method != null) {
                    // After the close succeeds, the object is removed from SysInfo.vtCon whatever
                    // its type. For statements and result sets that removal simply finds nothing.
                    method.invoke(obj, null);
                    //vtCon Arraylist에 존재한다면...
                    SysInfo.vtCon.remove(obj);
                }
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] close(").append(obj).append(") ").toString(), e);
        }
    }

    /**
     * DB Connection clear
     * @param Object(Connection,ResultSet,Statement)
     * @return void
     */
    public void clear(Object obj) {
        try {
            if (obj != null) {
                // A public no-argument clear() is called reflectively. getHashMap uses this to
                // empty the row list it got from getList.
                Method method = obj.getClass().getMethod("clear", null);
                method.invoke(obj, null);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("[DBX] clear(").append(obj.getClass().getName()).append(")").toString());
                }
                obj = null;
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] clear(").append(obj.getClass().getName()).append(") ").toString(), e);
        }
    }

    /**
     * PreparedStatement, Statement 닫는다.
     * @param no
     * @return
     */
    public void closePCStmt() {
        // Both lists are walked from the end so that removing an element does not shift the
        // indexes still to be visited.
        for (int i = (listResultSet.size() - 1); i >= 0; i--) {
            try {
                ResultSet rs = (ResultSet) listResultSet.get(i);
                if (rs != null) {
                    rs.close();
                }
                // remove(Object) drops the first equal element. If close throws SQLException, this
                // line is skipped and the entry stays in the list.
                listResultSet.remove(rs);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("[DBX] closePCStmt(").append(i).append(").listResultSet.remove").toString());
                }
            } catch (SQLException e) {
                logger.error(new StringBuffer("[DBX] closePCStmt().listResultSet(").append(i).append(")").toString(), e);
            }
        }
        // Statements are closed after their ResultSets, so each result set is released before the
        // statement that produced it.
        for (int i = (listStatement.size() - 1); i >= 0; i--) {
            try {
                Statement stmt = (Statement) listStatement.get(i);
                if (stmt != null) {
                    stmt.close();
                }
                listStatement.remove(stmt);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("[DBX] closePCStmt(").append(i).append(").listStatement.remove").toString());
                }
            } catch (SQLException e) {
                logger.error(new StringBuffer("[DBX] closePCStmt().listResultSet(").append(i).append(")").toString(), e);
            }
        }
    }

    /**
     * 지정한 Connection을 보관한 Connection을 닫는다.
     * @param no
     * @return
     */
    public void closeCon() {
        int cnt = 0;
        try {
            // Keys are collected in an array and removed only after the loop, because removing
            // from hmCon while iterating its keySet would throw ConcurrentModificationException.
            String[] keys = new String[hmCon.size()];
            for (Iterator it = hmCon.keySet().iterator(); it.hasNext();) {
                String key = (String) it.next();
                try {
                    Connection con = (Connection) hmCon.get(key);
                    if (con != null && !con.isClosed()) {
                        // 커밋하지 않은 작업은 rollback 후 auto commit 을 되돌린다.
                        if (!con.getAutoCommit()) {
                            // Work that was never committed is discarded here, so closing a
                            // manual-commit connection never depends on the driver's own close
                            // behaviour.
                            con.rollback();
                        }
                        // Auto-commit is restored before close, so the connection is closed in the
                        // default JDBC mode no matter what updateList set.
                        con.setAutoCommit(true);
                        con.close();
                        if (con.isClosed()) {
                            logger.info(new StringBuffer("[DBX] close Connection(").append(key).append(") ").append(cnt).append(" OK").toString());
                            SysInfo.vtCon.remove(con);
                            // Only connections confirmed closed are scheduled for removal from
                            // hmCon. cnt still advances when the close is not confirmed, so the
                            // keys array can have null gaps, which the removal loop skips.
                            keys[cnt] = key;
                            con = null;
                        } else {
                            logger.error(new StringBuffer("[DBX] close Connection(").append(key).append(") is not closed").toString());
                        }
                        cnt++;
                    }
                } catch (Exception e) {
                    logger.error(new StringBuffer("[DBX] closeCon().con.close() ").append(key).toString(), e);
                }
            } // end [for] it

            // delete Connection in HashMap
            for (int i = 0; i < keys.length; i++) {
                // Entries whose connection was null, already closed or failed to close are kept
                // here. close() clears them afterwards with hmCon.clear().
                if (keys[i] != null) {
                    hmCon.remove(keys[i]);
                }
            }
            logger.info(new StringBuffer("[DBX] hmCon:").append(hmCon.size()).append(" vtCon:").append(SysInfo.vtCon.size()).toString());
        } catch (Exception e) {
            logger.error("[DBX] closeCon()", e);
        }
    }

    /**
     * 지정한 Connection, PreparedStatement, Statement 닫는다.
     * @param no
     * @return
     */
    public void close() {
        logger.info("[DBX] close()");
        try {
            closePCStmt();
        } catch (Exception e) {
            logger.error("[DBX] close()", e);
        }
        try {
            closeCon();
            // The map is cleared even for entries closeCon left in place, so the next
            // getConnection for any name opens a new connection.
            hmCon.clear();
        } catch (Exception e) {
            logger.error("[DBX] close()", e);
        }
    }

    public HashMap setHashMap(HashMap req, HashMap hm) {
        // Every entry of hm is copied into req, overwriting keys that already exist, and req
        // itself is returned.
        for (Iterator it = hm.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            req.put(key, hm.get(key));
        }
        return req;
    }

    /**
     *[600] Select query 수행
     * String key : xxx.xml의 property key
     * HashMap hm : SQL구문에 적용되는 CSV Value
     *Table select a row get Information(HashMap)
     */
    public HashMap getHashMap(String key, HashMap hm) {
        List list = getList(key, hm);
        HashMap hmret = null;
        // Only the first row is kept. No rows, a failed query or a missing connection all give an
        // empty map, never null.
        if (list.size() > 0) {
            hmret = (HashMap) list.get(0);
        } else {
            hmret = new HashMap();
        }
        // The returned row map is held by its own reference, so emptying the list afterwards does
        // not affect it.
        clear(list);
        return hmret;
    }

    /**
     * Table select board information(List)
     * @param key propertyKey
     * @param hm  Query문에 적용되는 property들
     * @param addsql 추가Query문
     * @return List
     */
    public List getList(String key, HashMap hm, String addsql) {
        // With start and len both 0 the query runs unpaged and every row is returned.
        return (List) getList(key, hm, 0, 0, addsql).get("list");
    }

    /**
     * Table select board information(Arraylist=보통조회,Hashmap=audit용)
     * @param key propertyKey
     * @param hm  Query문에 적용되는 property들
     * @param start 시작위치
     * @param len 목록수
     * @return List
     */
    public List getList(String key, HashMap hm, int start, int len) {
        // Only the row list from the detailed result map is returned. The query text, the
        // connection and other info are dropped.
        return (List) getList(key, hm, start, len, "").get("list");
    }

    /**
     *
     *[ETC] 큰시이즈 문서처리부분, LOB를 읽기위한.
     */
    public HashMap getLargeData(HashMap hmdata, ResultSet rs, String column) throws Exception {
        Reader reader = null;
        // The column is read in chunks of up to 4096 characters. A 10000-character value takes
        // reads of 4096, 4096 and 1808 characters, then read returns -1.
        char[] cdata = new char[4096];
        StringBuffer sbuffer = new StringBuffer();
        int readlen = 0;
        try {
            reader = rs.getCharacterStream(column);
            // A null reader, which the driver returns for SQL NULL, skips the loop, so an empty
            // string is stored for the column.
            while (reader != null) {
                readlen = reader.read(cdata);
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuffer("readlen:").append(readlen).toString());
                }
                if (readlen > -1) {
                    sbuffer.append(cdata, 0, readlen);
                } else {
                    //모든Character를 읽은경우.
                    break;
                }
            }
            // The whole text is stored under the column name in the caller's map, replacing any
            // earlier value.
            hmdata.put(column, sbuffer.toString());
        } catch (Exception e) {
            throw e;
        } finally {
            sbuffer = null;
            cdata = null;
            if (reader != null) {
                reader.close();
            }
        }
        return hmdata;
    }

    /**
     * Table select board information(Arraylist=보통조회,Hashmap=audit용)
     * @param key propertyKey
     * @param hm  Query문에 적용되는 property들
     * @param start 시작위치
     * @param len 목록수
     * @param addsql 추가Query문
     * @return List
     */
    public HashMap getList(String key, HashMap hm, int start, int len, String addsql) {
        /* audit log */
        long stime = System.currentTimeMillis();

        List list = new ArrayList();
        HashMap hminfo = new HashMap();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        int colcnt = 0;
        String query = "";
        String column = "";
        try {
            // InfoSet maps the property key to a database name, so the query runs on that
            // database's cached connection and joins its open transaction.
            con = getConnection(InfoSet.getDatabase(key));
            if (con != null) {
                column = InfoSet.getColumn(key);
                // addsql is added after a space to the SQL that InfoSet built from hm. It is plain
                // text and takes no bound parameters.
                query = new StringBuffer(String.valueOf(InfoSet.getReplaceQuery(key, hm))).append(" ").append(addsql).toString();
                // With len above 0 the query is wrapped in ROWNUM bounds. start=10, len=10 binds
                // 10 and 20 and yields rows 11 to 20 of the inner result.
                if (len > 0) {
                    // ROWNUM을 이용한 페이징 처리
                    query = new StringBuffer("SELECT X.* FROM (SELECT ROWNUM ROWNUM_FOR_PATCH,TABLES.* FROM (").append(query).append(") TABLES) X WHERE ROWNUM_FOR_PATCH > ? AND ROWNUM_FOR_PATCH <= ?").toString();
                    if (logger.isDebugEnabled()) {
                        logger.debug(query);
                    }
                }

                pstmt = con.prepareStatement(query);
                int setcnt = 0;
                // Binding needs both a column list and a parameter map. With hm null, as in
                // getList(key), no values are bound.
                if (!"".equals(column) && hm != null) {
                    String[] colnames = column.split(",");
                    for (int i = 0; i < colnames.length; i++) {
                        pstmt.setString((i + 1), (String) hm.get(colnames[i]));
                        setcnt = (i + 1);
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuffer("[DBX] setString(").append((i + 1)).append(",").append(hm.get(colnames[i])).append(")").toString());
                            hminfo.put(new StringBuffer("setString_").append((i + 1)).toString(), new StringBuffer(String.valueOf(colnames[i])).append("=").append(hm.get(colnames[i])).toString());
                        }
                    }
                }
                // The two paging values take the placeholders right after the column bindings.
                // With two column names they go to positions 3 and 4; with no bindings they go to
                // 1 and 2.
                if (len > 0) {
                    setcnt++;
                    pstmt.setInt(setcnt, start);
                    setcnt++;
                    pstmt.setInt(setcnt, (start + len));
                }
                rs = pstmt.executeQuery();
                rsmd = rs.getMetaData();
                colcnt = rsmd.getColumnCount();
                String[] colname = new String[colcnt];
                for (int i = 0; i < colcnt; i++) {
                    // Column names are lowercased, and each row map uses these lowercased names as
                    // its keys.
                    colname[i] = rsmd.getColumnName((i + 1)).toLowerCase();
                }
                // The connection is returned to the caller, but only the statement and result set
                // are closed here. The connection stays cached for later commit or rollback.
                hminfo.put("Connection", con);  //트랜젝션 처리
                hminfo.put("query", query);
                hminfo.put("column", column);
                hminfo.put("key", key);
                hminfo.put("colname", colname);
                // The "len" entry holds start and len joined by "~", for example "10~10", not a
                // row count.
                hminfo.put("len", new StringBuffer().append(start).append("~").append(len).toString());

                int cnt = 0;
                while (rs.next()) {
                    // cnt++ < len caps the rows read at len. With len=3 rows are added while cnt
                    // is 0, 1 and 2, and the fourth row breaks the loop. With len=0 every row is
                    // taken.
                    if (len == 0 || (len > 0 && cnt++ < len)) {
                        HashMap hmdata = new HashMap();
                        for (int i = 0; i < colcnt; i++) {
                            hmdata.put(colname[i], rs.getString(colname[i]));
                        }
                        list.add(hmdata);
                    } else {
                        break;
                    }
                }
            } else {
                // Connection을 가져오지 못한 경우
                logger.error(new StringBuffer("[DBX] getList(").append(key).append(",HashMap) can not open Connection").toString(), new Exception("Connection is null"));
                // On a missing connection the result holds this message and an empty "list"
                // instead of throwing. The catch below likewise only logs, so callers must check
                // for an empty list.
                hminfo.put("msg", "커넥션을 가져올 수 없습니다.");
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] getList(").append(key).append(",HashMap) ").toString(), e);
            logger.error(query);
            logger.error(column);
            /* audit log */
            InfoSet.setException(key, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                logger.error("[DBX] rs.close()", e);
            }
            // The statement is closed through close(Object) and was never added to listStatement.
            // The finally block also records the run time for the key, even on failure.
            close(pstmt);
            /* audit log */
            InfoSet.setExecTime(key, (System.currentTimeMillis() - stime));
        }
        // "list" is set after the try, so it is present in every outcome, holding the rows read
        // before any error.
        hminfo.put("list", list); //List반환값에 실행Query문을 함께 전달용
        return hminfo;
    }

    /**
     * Table select board information(Arraylist=보통조회,Hashmap=audit용) Extend버젼
     * 용도 : ROWNUM 대신 ResultSet에서 start건을 건너뛴 후 len건을 읽는다.
     * @param key propertyKey
     * @param hm  Query문에 적용되는 property들
     * @param start 시작위치
     * @param len 목록수
     * @param addsql 추가Query문
     * @return List
     */
    public HashMap getListExt(String key, HashMap hm, int start, int len, String addsql) {
        /* audit log */
        long stime = System.currentTimeMillis();

        List list = new ArrayList();
        HashMap hminfo = new HashMap();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        ResultSetMetaData rsmd = null;
        int colcnt = 0;
        String query = "";
        String column = "";
        try {
            // This variant runs the query unwrapped and pages by moving the cursor, so it works
            // without ROWNUM at the cost of fetching the skipped rows.
            con = getConnection(InfoSet.getDatabase(key));
            if (con != null) {
                column = InfoSet.getColumn(key);
                query = new StringBuffer(String.valueOf(InfoSet.getReplaceQuery(key, hm))).append(" ").append(addsql).toString();
                pstmt = con.prepareStatement(query);
                int setcnt = 0;
                if (!"".equals(column) && hm != null) {
                    String[] colnames = column.split(",");
                    for (int i = 0; i < colnames.length; i++) {
                        setcnt = (i + 1);
                        pstmt.setString(setcnt, (String) hm.get(colnames[i]));
                        if (logger.isDebugEnabled()) {
                            logger.debug(new StringBuffer("setString(").append((i + 1)).append(",").append(hm.get(colnames[i])).append(")").toString());
                            hminfo.put(new StringBuffer("setString_").append((i + 1)).toString(), new StringBuffer(String.valueOf(colnames[i])).append("=").append(hm.get(colnames[i])).toString());
                        }
                    }
                }
                rs = pstmt.executeQuery();
                rsmd = rs.getMetaData();
                colcnt = rsmd.getColumnCount();
                String[] colname = new String[colcnt];
                // The loop advances the cursor past start rows and stops early if the result runs
                // out. start=20, len=10 skips 20 rows and the read loop then takes rows 21 to 30.
                // With len=0, start is ignored.
                if (len > 0) {
                    // start건 건너뛰기
                    for (int i = 0; i < start && rs.next(); i++) {
                    }
                }
                for (int i = 0; i < colcnt; i++) {
                    colname[i] = rsmd.getColumnName((i + 1)).toLowerCase();
                }
                hminfo.put("Connection", con);  //트랜젝션 처리
                hminfo.put("query", query);
                hminfo.put("column", column);
                hminfo.put("key", key);
                hminfo.put("colname", colname);
                hminfo.put("len", new StringBuffer().append(start).append("~").append(len).toString());

                int cnt = 0;
                while (rs.next()) {
                    // The same cap as in getList applies after the skip, so at most len rows are
                    // collected.
                    if (len == 0 || (len > 0 && cnt++ < len)) {
                        HashMap hmdata = new HashMap();
                        for (int i = 0; i < colcnt; i++) {
                            hmdata.put(colname[i], rs.getString(colname[i]));
                        }
                        list.add(hmdata);
                    } else {
                        break;
                    }
                }
            } else {
                logger.error(new StringBuffer("[DBX] getListExt(").append(key).append(",HashMap) can not open Connection").toString());
                hminfo.put("msg", "커넥션을 가져올 수 없습니다.");
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] getListExt(").append(key).append(",HashMap) ").toString(), e);
            logger.error(query);
            logger.error(column);
            /* audit log */
            InfoSet.setException(key, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                logger.error("[DBX] rs.close()", e);
            }
            close(pstmt);
            /* audit log */
            InfoSet.setExecTime(key, (System.currentTimeMillis() - stime));
        }
        // The result map has the same layout as getList's, so the two can be swapped at call
        // sites.
        hminfo.put("list", list); //List반환값에 실행Query문을 함께 전달용
        return hminfo;
    }

    /**
     * java.sql.Connection 지정한 Table select count(*).
     * @param key(Properties 연결 key) hm(Connection용 Hashmap)
     * @return count
     */
    public int getCount(String key, HashMap hm) {
        // An empty addsql adds only a trailing space to the query before counting.
        return getCount(key, hm, "");
    }

    /**
     * java.sql.Connection 지정한 Table select count(*).
     * @param key(Properties 연결 key) hm(Connection용 Hashmap) addsql(추가 SQLstring)
     * @return count
     */
    public int getCount(String key, HashMap hm, String addsql) {
        /* audit log */
        long stime = System.currentTimeMillis();
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        int cnt = 0;
        try {
            con = getConnection(InfoSet.getDatabase(key));
            if (con != null) {
                String column = InfoSet.getColumn(key);
                String query = new StringBuffer(String.valueOf(InfoSet.getReplaceQuery(key, hm))).append(" ").append(addsql).toString();
                // The property query is wrapped as a subquery, so its own filters and addsql apply
                // to the counted rows, and CNT is read from column 1.
                query = new StringBuffer("SELECT COUNT(*) CNT FROM (").append(query).append(") X").toString();
                pstmt = con.prepareStatement(query);
                // Binding here depends only on the column list. A non-empty list is bound from hm
                // whenever present.
                if (!"".equals(column)) {
                    String[] colnames = column.split(",");
                    for (int i = 0; i < colnames.length; i++) {
                        pstmt.setString((i + 1), (String) hm.get(colnames[i]));
                    }
                }
                rs = pstmt.executeQuery();

                // The method returns 0 when there is no row, no connection, or when an exception
                // was caught and logged.
                if (rs.next()) {
                    cnt = rs.getInt(1);
                }
            } else {
                // Connection을 가져오지 못한 경우
                logger.error(new StringBuffer("[DBX] getCount(").append(key).append(",HashMap) can not open Connection").toString());
            }
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] getCount(").append(key).append(",HashMap) ").toString(), e);
            /* audit log */
            InfoSet.setException(key, e);
        } finally {
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception e) {
                logger.error("[DBX] rs.close()", e);
            }
            close(pstmt);
            /* audit log */
            InfoSet.setExecTime(key, (System.currentTimeMillis() - stime));
        }
        // Errors never reach the caller. They appear only in the log and through
        // InfoSet.setException.
        return cnt;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
// INSERT,UPDATE,DELETE Query수행부분
///////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * java.sql.Connection 지정한 Table insert,delete,update query execute(수행)
     * @param Key propertyKey HashMap Key,Value형 Query문에 사용된다.
     * @return HashMap 수행정보(반영된 rowcount는 "count")
     */
    public HashMap updateList(String key, HashMap hm) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] updateList(").append(key).append(",hm)").toString());
        }
        // The single-map form passes hm both as the one row to bind and as the values for building
        // the query text.
        return updateList(key, hm, "");
    }

    public HashMap updateList(String key, List list) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] updateList(").append(key).append(",list)").toString());
        }
        // For a list, the query text is built from an empty map, so only the bound parameters vary
        // from row to row.
        return updateList(key, list, new HashMap(), "");
    }

    public HashMap updateList(String key, HashMap hm, String addsql) throws Exception {
        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] updateList(").append(key).append(",hm,").append(addsql).append(")").toString());
        }
        List list = new ArrayList();
        // Wrapping the map in a one-element list runs the statement exactly once with hm's values.
        list.add(hm);
        return updateList(key, list, hm, addsql);
    }

    /**
     * updateList 수행결과의 반영건수
     * @param HashMap(hmreturn)
     * @return int
     */
    public int getCountUpdateList(HashMap hmreturn) {
        // Reads the "count" entry that updateList stores as text, falling back to "0" when it is
        // absent.
        return StrUtil.getInt(hmreturn, "count", "0");
    }

    public HashMap updateList(String key, List list, HashMap hmparam, String addsql) throws Exception {
        /* audit log */
        long stime = System.currentTimeMillis();

        if (logger.isDebugEnabled()) {
            logger.debug(new StringBuffer("[DBX] updateList(").append(key).append(",list,").append(addsql).append(")").toString());
        }
        HashMap hminfo = new HashMap();
        Connection con = null;
        PreparedStatement pstmt = null;
        int cnt = 0;
        try {
            String column = InfoSet.getColumn(key);
            // The query text is built once from hmparam and reused for every row of the list.
            String query = new StringBuffer(String.valueOf(InfoSet.getReplaceQuery(key, hmparam))).append(" ").append(addsql).toString();
            con = getConnection(InfoSet.getDatabase(key));
            // A null connection or a blank query skips execution. The info map is still filled
            // below, with "count" set to "0" and a "msg" entry.
            if (con == null || "".equals(query.trim())) {
                // Connection을 가져오지 못한 경우
                logger.error(new StringBuffer("[DBX] updateList(").append(key).append(",list,addSQL) can not open Connection").toString());
                hminfo.put("msg", "커넥션을 가져올 수 없습니다.");
            } else {
                // The connection is put in this object's commit mode on each call. With the
                // default false, changes stay pending until commit() or rollback() on the cached
                // connection.
                con.setAutoCommit(autocommit);
                pstmt = con.prepareStatement(query);
                if (!"".equals(column) && list != null) {
                    String[] colnames = column.split(",");
                    for (int i = 0; i < colnames.length; i++) {
                        // Names are trimmed so a column list such as "a, b" still finds the map
                        // keys "a" and "b".
                        colnames[i] = colnames[i].trim();
                    }
                    for (int x = 0; x < list.size(); x++) {
                        HashMap hm = (HashMap) list.get(x);
                        if (hm != null) {
                            for (int i = 0; i < colnames.length; i++) {
                                // Values longer than 1000 bytes in the platform default charset
                                // are bound as a character stream. The length passed is the
                                // character count, which for multibyte text is less than the byte
                                // count that was tested.
                                String str = (String) hm.get(colnames[i]);
                                // 긴 문자열은 CharacterStream으로 설정
                                if (str != null && str.getBytes().length > 1000) {
                                    int j = str.length();
                                    StringReader stringreader = new StringReader(str);
                                    pstmt.setCharacterStream(i + 1, stringreader, j);
                                } else {
                                    pstmt.setString((i + 1), str);
                                }

                                if (logger.isDebugEnabled()) {
                                    logger.debug(new StringBuffer(String.valueOf(colnames[i])).append("=").append(hm.get(colnames[i])).toString());
                                }
                            }
                        }
                        // The statement runs once per list entry and the affected-row counts are
                        // summed. A null entry skips binding, so it runs with whatever parameters
                        // were bound last.
                        cnt += pstmt.executeUpdate();
                    }
                } else {
                    // With an empty column list or a null list, the statement runs once with no
                    // bindings.
                    cnt = pstmt.executeUpdate();
                }
            }
            // The cached connection is returned so callers can see which connection holds the
            // pending changes.
            hminfo.put("Connection", con);  //트랜젝션 처리
            hminfo.put("query", query);
            hminfo.put("key", key);
            hminfo.put("count", (new StringBuffer()).append(cnt).toString());
            //트랜젝션 처리용
            hminfo.put("list", list);
        } catch (Exception e) {
            // Any failure rolls back every cached connection, not only the one used here, and then
            // rethrows so the caller's transaction is aborted.
            rollback();
            logger.error(new StringBuffer("[DBX] updateList(").append(key).append(",List) ").toString(), e);
            /* audit log */
            InfoSet.setException(key, e);
            throw e;
        } finally {
            close(pstmt);
            /* audit log */
            InfoSet.setExecTime(key, (System.currentTimeMillis() - stime));
        }
        return hminfo;
    }

    /**
     * Transaction 처리용
     * key에 지정된 여러 propertyKey를 차례로 updateList 수행
     * @param (String)propertyKey
     * @param (HashMap)Java HashMap
     * @return HashMap
     */
    public HashMap updateMulti(String key, HashMap hmlist) throws Exception {
        HashMap hmreturn = new HashMap();
        // The value stored under key is a comma-separated list of property keys, which are run in
        // that order.
        String[] keys = InfoSet.getValue(key).split(",");
        if (hmlist == null) {
            hmlist = new HashMap();
        }
        for (int i = 0; i < keys.length; i++) {
            // Each property key runs with the list stored under the same key in hmlist, and a
            // missing entry passes null so the statement runs once unbound. Because connections
            // are shared per database, a later commit() covers every step, and a failure rolls
            // them all back and stops the loop.
            hmreturn.put(keys[i], updateList(keys[i], (List) hmlist.get(keys[i])));
        }
        return hmreturn;
    }

    /**
     * List 내용을 문자열로 변환
     * @return String
     */
    public String showList(List list) {
        return StrUtil.showList(list);
    }

    /**
     * java.sql.Connection 지정한 CallableStatement-sp 호출
     * @param dbname db명칭
     * @param query sp 호출문
     * @return boolean
     */
    public boolean callSp(String dbname, String query) {
        CallableStatement cstmt = null;
        boolean bln = false;
        Connection con = null;
        try {
            con = getConnection(dbname, "callSp");
            cstmt = con.prepareCall(query);
            // true means only that execute returned without throwing. Any exception is logged and
            // turned into false.
            cstmt.execute();
            bln = true;
        } catch (Exception e) {
            logger.error(new StringBuffer("[DBX] callSp(").append(query).append(")").toString(), e);
            bln = false;
        } finally {
            // The CallableStatement is closed here and never tracked. Any transaction work it did
            // stays pending on the cached connection until commit or rollback.
            close(cstmt);
        }
        return bln;
    }

    /**
     * 커넥션 auto commit 모드 설정
     * @param (boolean)autocommit
     * @return no
     */
    public void setAutoCommit(boolean bln) {
        // Takes effect on the next updateList call, which applies this value to the connection it
        // uses.
        autocommit = bln;
    }

    public static void main(String[] args) throws Exception {
        DBExecuter dbe = new DBExecuter();
        dbe.setAutoCommit(false);
        // A null map and zero paging run the property query unbound and return all rows.
        System.out.println(dbe.showList(dbe.getList("velvitix.system.coninfo", null, 0, 0)));
        dbe.commit(); //setAutoCommit(false)일때 commit문이 없으면 DB반영이 안되기때문에 항상 commit 또는 rollback 처리해야한다.
        dbe.close();
    }

    public List getList(String key) {
        // A null parameter map means no values are bound, so this form only suits property queries
        // without placeholders.
        return getList(key, null);
    }

    public List getList(String key, HashMap hm) {
        return getList(key, hm, "");
    }
}
