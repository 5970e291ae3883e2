package com.velvitix.database.mini;

import com.velvitix.Csw;
import com.velvitix.IDataExecute;
import com.velvitix.util.StrUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBExecuter extends DBExecuterMini implements IDataExecute
{
	private static final long serialVersionUID = 8922572499450836243L;

	public static void main( String argv[] )
	{
		DBExecuter dbe = new DBExecuter() ;
		List list = null ;
		try {
			dbe.setAutoCommit(true) ;
			list = dbe.getList( Csw.database+"system", null, "select * from tab" ) ;
			System.out.println( StrUtil.showList(list) ) ;
			dbe.commit() ;
		}
		catch( Exception e )
		{
			dbe.rollback() ;
			e.printStackTrace() ;
		}
		finally
		{
			dbe.close() ;
		}
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @return SQLの実行結果
	 */
	public List getList( String key )
		throws Exception
	{
		return getList( key, null ) ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @return SQLの実行結果
	 */
	public List getList( String key, HashMap hm )
		throws Exception
	{
		return getList( key, hm, "" ) ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	addsql	追加SQL
	 * @return SQLの実行結果
	 */
	public List getList( String key, HashMap hm, String addsql )
		throws Exception
	{
		return getList( key, hm, 0, 0, addsql ) ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @return SQLの HashMapの実行結果
	 */
	public HashMap getHashMap( String key, HashMap hm )
		throws Exception
	{
		List list = getList( key, hm ) ;
		HashMap hmret = null ;
		if( list.size() > 0 )
			hmret = (HashMap)list.get(0) ;
		else
			hmret = new HashMap() ;

		clear( list ) ;

		return hmret ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	start	開始位置
	 * @param	len	最大件数
	 * @return SQLの実行結果
	 */
	public List getList( String key, HashMap hm, int start, int len )
		throws Exception
	{
		return getList( key, hm, start, len, "" ) ;
	}

	public String showList( List list )
	{
		return StrUtil.showList( list ) ;
	}

	public int getCountUpdateList( HashMap hmreturn )
	{
		// INSERT, UPDATE, DELETE の実行結果
		return StrUtil.getInt( hmreturn, "count", "0") ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @param	addsql	追加SQL
	 * @return SQLの実行結果
	 */
	public int updateList( String key, HashMap hm, String addsql )
		throws Exception
	{
		if( isdebug )
			logger.debug( "[CSW] updateList("+key+",hm,"+addsql+")" ) ;

		List list = new ArrayList() ;
		list.add( hm ) ;

		return updateList( key, list, hm, addsql ) ;
	}

	/**
	 * SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @return SQLの実行結果
	 */
	public int updateList( String key, HashMap hm )
		throws Exception
	{
		if( isdebug )
			logger.debug( "[CSW] updateList("+key+",hm)" ) ;

		List list = new ArrayList() ;
		list.add( hm ) ;
		return updateList( key, list ) ;
	}

	/**
	 * 件数取得の SQL 実行
	 *
	 * @param	key	SQLキー
	 * @param	hm	置換パラメータを代入した HashMap
	 * @return SQLの実行結果
	 */
	public int getCount( String key, HashMap hm )
		throws Exception
	{
		return getCount( key, hm, "" ) ;
	}


}
