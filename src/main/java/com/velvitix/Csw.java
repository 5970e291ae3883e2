/*
 * Holds string constants shared across the program: property names under the "velvitix." prefix, a
 * relative configuration directory, and short dot-led suffixes meant to be concatenated onto a
 * base key. The only value built from another constant is database, which is velvitix_database
 * followed by a dot.
 */
package com.velvitix;

public class Csw
{
	// for system constant ---
	public static final String velvitix_exception					= "Exception" ;
	public static final String velvitix_warnning					= "WARNNING" ;
	// for com.velvitix.system ---
	public static final String velvitix_load_path					= "velvitix.load.path" ;
	public static final String velvitix_log4j_properties			= "velvitix.log4j.properties" ;
	public static final String velvitix_jndi						= "velvitix.jndi" ;
	public static final String velvitix_config					= "velvitix.config" ;
	public static final String velvitix_database					= "velvitix.database" ;
	public static final String velvitix_set_query					= "velvitix.set_query" ;
	public static final String velvitix_system					= "velvitix.system" ;
	public static final String velvitix_xml						= "velvitix.xml" ;
	// for XML ---
	public static final String velvitix_util_xml_enc				= "velvitix.util.xml.enc" ;
	// for copy and download ---
	public static final String velvitix_config_download_buffersize			= "velvitix.config.download.buffersize" ;
	public static final String velvitix_config_download_savename_encoding		= "velvitix.config.download.savename.encoding" ;
	public static final String velvitix_config_download_savename_decoding		= "velvitix.config.download.savename.decoding" ;
	public static final String velvitix_excel_read_number			= "velvitix.config.excel.read.number" ;

	// for DSW ---
	public static final String database						= velvitix_database+".";
	/**
	 * Ends with a slash so a file name can be appended directly, e.g. confdir+sql_sgml gives
	 * "../conf/velvitix/sql.sgml".
	 */
	public static final String confdir						= "../conf/velvitix/";
	public static final String	sql_sgml					= "sql.sgml";
	/**
	 * Unlike the other suffixes it has a dot on both sides, so it joins two key parts, e.g.
	 * "k"+queryset_useapp+"name" gives "k.useapp.name".
	 */
	public static final String queryset_useapp				= ".useapp.";
	
	/**
	 * Each suffix from here on starts with a dot, so appending it to a base key yields a dotted
	 * key, e.g. "k"+queryset_count gives "k.count".
	 */
	public static final String queryset_count				= ".count";
	public static final String queryset_exception			= ".Exception";
	public static final String queryset_exceptionmsg		= ".ExceptionMsg";
	public static final String queryset_maxcount			= ".maxcount";
	public static final String queryset_avgexectime			= ".avgexectime";
	public static final String queryset_exectime			= ".exectime";
	public static final String queryset_maxtime				= ".maxtime";
   	
	/**
	 * Suffixes for the parts of a query definition, appended to a base key in the same way as
	 * those above.
	 */
	public static final String queryset_database			= ".database";
	public static final String queryset_query				= ".query";
	public static final String queryset_column				= ".column";
	public static final String queryset_subkey				= ".subkey";
	public static final String queryset_display				= ".display";
	public static final String queryset_displaykey			= ".displaykey";
	public static final String queryset_replace				= ".replace";
	
	/**
	 * Suffixes for connection settings, appended to a base key in the same way.
	 */
	public static final String queryset_class				= ".class";
	public static final String queryset_url					= ".url";
	public static final String queryset_user				= ".user";
	public static final String queryset_passwd				= ".passwd";
	public static final String queryset_logintimeout		= ".logintimeout";
	public static final String queryset_source				= ".source";

	public static final String prop_confdir					= "velvitix.config.dir";
	
	// for com.velvitix.user.fileutil ---
	public static final String velvitix_config_fileutil_copy_buffersize		= "velvitix.config.fileutil.copy.buffersize" ;

	// for LOGGING
	public static final String velvitix_config_debug			= "velvitix.config.debug";

	// for DB Connection
	public static final String velvitix_config_dbtimeavg		= "velvitix.config.dbtimeavg";

}
