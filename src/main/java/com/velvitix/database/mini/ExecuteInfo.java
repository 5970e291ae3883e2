/*
 * Holds the resolved parts of one keyed SQL call, fetched from InfoSet: database name, replaced
 * query with addsql appended after a space, the raw column text and its trimmed array. setInfo and
 * getInfo fill the same fields; setInfo resets start and len to 0, while getInfo stores the values
 * passed in.
 */
package com.velvitix.database.mini;

import com.velvitix.system.InfoSet;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ExecuteInfo
{
	protected String key ;
	protected String dbname ;
	protected String query ;
	protected String column ;
	protected String[] columns = null ;
	protected String reps ;

	// Ext対応
	public Map hm = null ;
	public int start = 0 ;
	public int len = 0 ;

	// for Log4j
	public static Logger logger = Logger.getLogger(ExecuteInfo.class);

	public ExecuteInfo()
	{
		super() ;
	}

	public boolean setInfo( String key, HashMap hm, String addsql )
	{
		this.key = key ;
		this.dbname = InfoSet.getDatabase( key ) ;
		this.query = InfoSet.getReplaceQuery( key, hm ) + " " + addsql ;
		this.column = InfoSet.getColumn( key ) ;

		// Ext対応
		this.hm = hm ;
		// 配列に格納
		if( !"".equals( this.column ) )
		{
			// Reached only when the column text is non-empty; otherwise columns keeps its earlier
			// value, which is null on a new instance. Each name is trimmed, so "a, b" becomes
			// {"a","b"}.
			this.columns = this.column.split( "," ) ;
			int i = 0 ;
			for( i=0 ; i<this.columns.length ; i++ )
			{
				this.columns[i] = this.columns[i].trim() ;
			}
		}

		// Ext対応
		this.start	= 0 ;
		this.len	= 0 ;

		return true ;
	}

	public boolean getInfo( String key, HashMap hm, String addsql, int start, int len )
	{
		this.key = key ;
		this.dbname = InfoSet.getDatabase( key ) ;
		this.query = InfoSet.getReplaceQuery( key, hm ) + " " + addsql ;
		this.column = InfoSet.getColumn( key ) ;

		// Ext対応
		this.hm = hm ;
		// 配列に格納
		if( !"".equals( this.column ) )
		{
			this.columns = this.column.split( "," ) ;
			int i = 0 ;
			for( i=0 ; i<this.columns.length ; i++ )
			{
				this.columns[i] = this.columns[i].trim() ;
			}
		}

		// Ext対応
		this.start	= start ;
		this.len	= len ;

		return true ;
	}

	public String getDbname()
	{
		return this.dbname ;
	}

	public String getQuery()
	{
		return this.query ;
	}

	public String getColumn()
	{
		return this.column ;
	}

	public String[] getColumns()
	{
		return this.columns ;
	}

}
