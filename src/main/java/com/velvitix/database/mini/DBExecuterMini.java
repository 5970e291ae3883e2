/*
 * Runs SQL statements identified by a key. Most methods build an ExecuteInfo from the key
 * (database name, query with parameters replaced and addsql appended, column list), hand it to the
 * inherited Executer methods, and on failure log the query and record the exception for the key
 * through InfoSet. Elapsed time is recorded through InfoSet in a finally block, so it is recorded
 * whether the call succeeds or fails. updateList(String,List) and getRs(String,HashMap) share a
 * per-key cache of PreparedStatement and column array, so a key prepared by one is reused by the
 * other.
 */
package com.velvitix.database.mini;

import com.velvitix.system.InfoSet;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBExecuterMini extends Executer
{
	private static final long serialVersionUID = -2391241738429082537L;

	public static void main( String[] argv )
	{
	}

	/**
	 * PreparedStatement per SQL key, filled by updateList(String,List) and getRs(String,HashMap);
	 * no method in this class removes entries, so a statement prepared for a key is reused for the
	 * life of the instance.
	 */
	protected Map map_pstmt = null ;
	/**
	 * Column-name array for each cached statement, stored under the same key as map_pstmt so the
	 * two stay in step.
	 */
	protected Map map_column = null ;

	/**
	 * DBExecuterMini 初期化(引数不要)
	 */
	public DBExecuterMini()
	{
		super() ;

		map_pstmt = new HashMap() ;
		map_column = new HashMap() ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	start	開始位置
	 * @param	len	最大件数
	 * @param	addsql	追加SQL
	 * @return SQLの実行結果
	 */
	public List getList( String key, HashMap hm, int start, int len, String addsql )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		List list = null ;
		ExecuteInfo einfo = new ExecuteInfo() ;
		try {
			einfo.setInfo( key, hm, addsql ) ;
			// start and len go to execute, so the window is applied when the statement runs;
			// getListExt instead passes them to getListHashMap.
			list = this.getListHashMap( this.execute( einfo.getDbname(), einfo.getQuery(), einfo.getColumns(), hm, start, len) ) ;

			if( isdebug )
				logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key+",start="+start+",len="+len + ",query=" + einfo.getQuery() ) ;
		}
		catch( Exception e )
		{
			logger.error( "[CSW] getList("+key+",HashMap) "+einfo.getQuery()+","+einfo.getColumn() ) ;
			// Records the failure against the key before rethrowing, so callers still receive the
			// original exception.
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}
		return list ;
	}

	/**
	 * SQL 実行 start, len を結果の取得時に渡す
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	start	開始位置
	 * @param	len	最大件数
	 * @param	addsql	追加SQL
	 * @return SQLの実行結果
	 */
	public List getListExt( String key, HashMap hm, int start, int len, String addsql )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		List list = null ;
		ExecuteInfo einfo = new ExecuteInfo() ;
		try {
			einfo.setInfo( key, hm, addsql ) ;
			// execute gets no window here; start and len are handed to getListHashMap, which
			// applies them while converting rows.
			list = this.getListHashMap( this.execute( einfo.getDbname(), einfo.getQuery(), einfo.getColumns(), hm), start, len ) ;

			if( isdebug )
				logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key+",start="+start+",len="+len + ",query=" + einfo.getQuery() ) ;
		}
		catch( Exception e )
		{
			logger.error( "[CSW] getListExt("+key+",HashMap) "+einfo.getQuery()+","+einfo.getColumn() ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}
		return list ;
	}


	/**
	 * 件数取得の SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	addsql	追加SQL
	 * @return SQLの実行結果
	 */
	public int getCount( String key, HashMap hm, String addsql )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		ExecuteInfo einfo = new ExecuteInfo() ;
		ResultSet	rs		= null ;
		int			cnt		= 0 ;
		try {
			einfo.setInfo( key, hm, addsql ) ;
			// getQueryCount rewrites the stored query into a counting form; the count is read from
			// column 1 of the first row, and cnt stays 0 if no row comes back.
			rs = this.execute( einfo.getDbname(), this.getQueryCount( einfo.getQuery() ), einfo.getColumns(), hm ) ;

			if( rs.next() )
				cnt = rs.getInt( 1 ) ;

			if( isdebug )
				logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key + ",query=" + einfo.getQuery() ) ;
		}
		catch( Exception e )
		{
			logger.error( "[CSW] getCount("+key+",HashMap) "+einfo.getQuery()+","+einfo.getColumn() ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}

		return cnt ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	list SQL実行パラメータを代入した List (INSERT, UPDATE, DELETEのみ)
	 * @param	hmparam SQL実行パラメータを代入した HashMap
	 * @param	addsql 追加SQL
	 * @return 実行件数
	 */
	public int updateList( String key, List list, HashMap hmparam, String addsql )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		ExecuteInfo einfo = new ExecuteInfo() ;
		int cnt = 0 ;
		int idx = 0 ;
		PreparedStatement pstmt = null ;

		try {
			einfo.setInfo( key, hmparam, addsql ) ;

			// A non-empty list runs one prepared statement once per map and sums the update
			// counts, e.g. three maps each touching one row give cnt 3; a null or empty list
			// instead runs a single executeUpdate bound from hmparam.
			if( list != null && list.size() != 0 )
			{
				String[] columns = einfo.getColumns() ;
				if( pstmt == null )
					pstmt = this.prepareStatement( einfo.getDbname(), einfo.getQuery() ) ;

				for( idx = 0 ; idx < list.size() ; idx++ )
				{
					HashMap hm = (HashMap) list.get(idx) ;
					pstmt = this.setString( pstmt, columns, hm ) ;
					cnt += pstmt.executeUpdate() ;
					// Resets the bound values so each map is bound onto an empty parameter set.
					pstmt.clearParameters() ;
				}
			}
			else
			{
				cnt = this.executeUpdate( einfo.getDbname(), einfo.getQuery(), einfo.getColumns(), hmparam ) ;
			}

			if( isdebug )
				logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key + ",query=" + einfo.getQuery() ) ;

			logger.info( "updateList("+key+",List,HashMap,"+addsql+") = " + cnt ) ;
		}
		catch( Exception e )
		{
			// idx still holds the index of the map that failed, so the log shows that row; if the
			// failure came before the loop, idx is 0 and the first element is shown.
			logger.error( "[CSW] updateList("+key+",List,HashMap,"+addsql+"), "
							+ "query=" + einfo.getQuery()
							+ ", column=" + einfo.getColumn()
							+ ", param"+idx+"=" + ( list != null && idx < list.size() ? "" + list.get( idx ) : "" ) ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}
		return cnt ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	list SQL実行パラメータを代入した List (INSERT, UPDATE, DELETEのみ)
	 * @return 実行件数
	 */
	public int updateList( String key, List list )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		int cnt = 0 ;
		int idx = 0 ;
		PreparedStatement pstmt = null ;

		String[] column = null ;
		ExecuteInfo einfo = null ;

		try {
			// On a cache hit einfo stays null, so query lookup and replacement are skipped and the
			// error log prints "cache pstmt". On a miss the query is built with a null parameter
			// map and empty addsql, so the cached statement never depends on one call's values.
			pstmt = (PreparedStatement) map_pstmt.get( key ) ;
			column = (String[]) map_column.get( key ) ;

			if( pstmt == null )
			{
				einfo = new ExecuteInfo() ;
				einfo.setInfo( key, null, "" ) ;
				column = einfo.getColumns() ;
				pstmt = this.prepareStatement( einfo ) ;
			}

			// PreparedStatement と列名をキーごとにキャッシュ
			map_pstmt.put( key, pstmt ) ;
			// Re-stored even on a hit, which leaves the existing entries unchanged.
			map_column.put( key, column ) ;

			if( list != null && list.size() != 0 )
			{
				for( idx = 0 ; idx < list.size() ; idx++ )
				{
					Map map = (Map) list.get(idx) ;
					this.setString( pstmt, column, map ) ;
					cnt += pstmt.executeUpdate() ;
				}
			}
			else
			{
				// With no list the cached statement runs once with whatever parameters are still
				// bound; this method never clears them, so values from an earlier call on the same
				// key remain.
				cnt += pstmt.executeUpdate() ;
			}

			logger.info( "updateList("+key+",List) = " + cnt ) ;
		}
		catch( Exception e )
		{
			logger.error( "[CSW] updateList("+key+",List),"
							+ ( einfo != null ? " query=" + einfo.getQuery() : " cache pstmt" )
							+ ", column=" + column
							+ ", param"+idx+"=" + ( list != null && idx < list.size() ? "" + list.get( idx ) : "" ) ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			einfo = null ;
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}
		return cnt ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hmlist SQL実行パラメータを代入した HashMap
	 * @return 実行件数
	 */
	public HashMap updateMultiKey( String key, HashMap hmlist )
		throws Exception
	{
		// The value stored for key is a comma list of SQL keys, run in order through updateList,
		// each with hmlist.get(subkey) as its row list and hmlist as its parameters. For "a,b"
		// with hmlist {a=[m1,m2]}, a runs once per map and b runs once from hmlist; the result
		// maps each subkey to its count as a string. Names are not trimmed, so "a, b" yields the
		// key " b".
		HashMap hmreturn = new HashMap() ;

		// キーの値にカンマ区切りで並ぶ SQLキーを順次実行
		String[] keys = InfoSet.getValue( key ).split( "," ) ;
		if( hmlist == null )
			hmlist = new HashMap() ;
		for( int i=0 ; i<keys.length ; i++ )
			hmreturn.put( keys[i], "" + updateList( keys[i], (List) hmlist.get( keys[i] ), hmlist, "" ) ) ;

		return hmreturn ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hmparam SQL実行パラメータを代入した HashMap
	 * @return 実行件数
	 */
	public int updateMultiQuery( String key, HashMap hmparam )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		ExecuteInfo einfo = new ExecuteInfo() ;
		int cnt = 0 ;
		int idx = 0 ;
		String[] query = null ;

		try {
			// The query is split on the ASCII semicolon only, as the existing comment notes for
			// the full-width form. Each piece runs with the same columns and hmparam, and the
			// counts are summed.
			einfo.setInfo( key, hmparam, "" ) ;
			// "；"全角は別とする
			query = einfo.getQuery().split( ";" ) ;

			for( idx = 0 ; idx < query.length ; idx++ )
			{
				cnt += this.executeUpdate( einfo.getDbname(), query[idx], einfo.getColumns(), hmparam ) ;
				if( isdebug )
					logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key+",query=" + query[idx] ) ;
			}
		}
		catch( Exception e )
		{
			// query is still null when setInfo fails, so no query is logged; otherwise idx points
			// at the statement that failed.
			if( query != null )
				logger.error( "[CSW] updateList("+key+",null,HashMap), query=" + query[idx] + ", column=" + einfo.getColumn() ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}
		return cnt ;
	}


	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm SQL実行パラメータを代入した HashMap
	 * @return 実行結果のResultSet
	 */
	public ResultSet getRs( String key, HashMap hm, int start, int len, String addsql )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		ResultSet rs = null ;
		ExecuteInfo einfo = new ExecuteInfo() ;
		try {
			einfo.setInfo( key, hm, addsql ) ;

			// Logged before execution, so the query text appears even when execute fails.
			if( isdebug )
				logger.debug( "Connection=" + einfo.getDbname() + ",column="+einfo.getColumn()+",key="+key+",start="+start+",len="+len + ",query=" + einfo.getQuery() ) ;

			// The ResultSet is returned unread; iterating it is left to the caller.
			rs = this.execute( einfo.getDbname(), einfo.getQuery(), einfo.getColumns(), hm, start, len) ;

		}
		catch( Exception e )
		{
			logger.error( "[CSW] getRs("+key+",HashMap) "+einfo.getQuery()+","+einfo.getColumn() ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}

		return rs ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm SQL実行パラメータを代入した HashMap
	 * @return 実行結果のResultSet
	 */
	public ResultSet getRs( String key, HashMap hm )
		throws Exception
	{
		long stime = System.currentTimeMillis() ;

		PreparedStatement pstmt = null ;
		ResultSet rs = null ;
		String[] column = null ;
		ExecuteInfo einfo = null ;

		try {
			// Shares map_pstmt and map_column with updateList(String,List), so a key first
			// prepared there is reused here. Parameters from hm are bound again on every call.
			pstmt = (PreparedStatement) map_pstmt.get( key ) ;
			column = (String[]) map_column.get( key ) ;

			if( pstmt == null )
			{
				einfo = new ExecuteInfo() ;
				einfo.setInfo( key, null, "" ) ;
				column = einfo.getColumns() ;
				pstmt = this.prepareStatement( einfo ) ;
			}

			// PreparedStatement と列名をキーごとにキャッシュ
			map_pstmt.put( key, pstmt ) ;
			map_column.put( key, column ) ;

			this.setString( pstmt, column, hm ) ;

			// A later call with the same key re-executes this same statement object, and under
			// JDBC that closes the ResultSet returned by the earlier call.
			rs = this.executeQuery( pstmt ) ;
		}
		catch( Exception e )
		{
			logger.error( "[CSW] getRs("+key+",hm), "
							+ ( einfo != null ? "query=" + einfo.getQuery() : "cache pstmt" )
							+ ", column=" + column
							+ ", param" + hm ) ;
			InfoSet.setException( key, e ) ;
			throw e ;
		}
		finally {
			einfo = null ;
			InfoSet.setExecTime( key, System.currentTimeMillis() - stime ) ;
		}

		return rs ;
	}

}
