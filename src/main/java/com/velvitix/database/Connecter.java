/*
 * Resolves a JNDI DataSource by name and opens a JDBC Connection from it. The name is first looked
 * up directly; if that lookup throws, it is retried under java:comp/env. If no DataSource is
 * found, an exception is thrown after logging. The InitialContext is closed on every path, while
 * the returned Connection is left open for the caller to close.
 */
package com.velvitix.database;

import java.sql.Connection;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class Connecter
{
	public static Logger logger = Logger.getLogger(Connecter.class);

	public static void main(String[] argv)
	{
	}

	public static Connection getConnection( String key ) throws Exception
	{
		Connection con = null ;
		DataSource ds = null ;
		InitialContext client = null ;
		try {
			System.out.println( "Connecter.getConnection("+key+")" ) ;

			client = new InitialContext() ;

			try {
				ds = (DataSource) client.lookup( key ) ;
			} catch (Exception e) {

				logger.debug( "getConnection("+key+") InitialContext not found. lookup java:comp/env" ) ;

				Context envCtx = null ;

				// retry the lookup under java:comp/env
				if( ds == null ) try {
					envCtx = (Context)client.lookup( "java:comp/env" ) ;
					ds = (DataSource)envCtx.lookup( key ) ;
				} catch (Exception ex) {
					logger.error( "getConnection("+key+").client.lookup(java:comp/env)", ex ) ;
				} finally {
					if( envCtx != null )
						envCtx.close();
				}
			}

			// Also reached when the direct lookup returned null without throwing, because the
			// java:comp/env retry only runs inside the catch.
			if( ds == null )
				throw new Exception( "can not found " + key + " at JNDI" ) ;

			con = ds.getConnection();
			if( logger.isDebugEnabled() )
				logger.debug( "getConnection("+key+") from JNDI OK" ) ;
		}
		catch( Exception e )
		{
			System.out.println( e.getMessage() ) ;
			logger.error( "getConnection("+key+")", e ) ;
			// Rethrown after logging, so the caller receives the original exception rather than a
			// null connection.
			throw e ;
		}
		finally
		{
			if( client != null )
				client.close();
		}

		return con ;
	}

}
