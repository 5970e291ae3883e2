/*
 * Compares table column definitions across two or more database connections named in
 * configuration, treating the first connection as the baseline. For each table and connection, the
 * column metadata is read into one map keyed "table.column@connection" with values like
 * "VARCHAR2(20)". Baseline columns are then checked against every other connection and logged as
 * changed or deleted. Keys left over are logged as added, followed by per-table errors and
 * generated insert statements.
 */
package com.velvitix.tool.db;

import com.velvitix.database.mini.DBExecuter;
import com.velvitix.system.InfoSet;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class DBCompare {
    static Logger logger = Logger.getLogger(DBCompare.class);
    
	public static void main(String[] args) {
		compareColumns();
	}

	public static void compareColumns(){
		DBExecuter dbe = new DBExecuter();

		//순서상관없이 여러 대상과 여러 테이블을 비교함. (디비먼저)
		String sconname = InfoSet.get("velvitix.tool.db.compare.con");
		String stablename = InfoSet.get("velvitix.tool.db.compare.table");
		// The order of connection names matters: the first entry is the baseline that every other
		// connection is measured against.
		String[] connames = sconname.split(",");
		String[] tablenames = stablename.split(",");
		String msg = "";
		String sql = "";
		try{
			if(connames.length >= 2){
				if(!"".equals(stablename)){
						HashMap hm = new HashMap();
						HashMap hmtabledata = new HashMap();
						ArrayList list = new ArrayList();
						for (int i=0;i < tablenames.length;i++) {
							String sql_col = "";
							String name = "";
							String data = "";
							HashMap hmcondata = new HashMap();
							for (int j=0;j < connames.length;j++) {
								HashMap hmcoldata = new HashMap();
								try {
									// The single-row query is used only to obtain column metadata;
									// a failure for one table on one connection is recorded in msg
									// and the loop moves on.
									ResultSetMetaData rsmd = dbe.execute(connames[j], "select * from "+tablenames[i]+" where rownum = 1").getMetaData();		//이부분이 호환이되는지 동일하지 않다.;
									for (int k=1; k <= rsmd.getColumnCount();k++) {
										name = rsmd.getColumnName(k);
										data = rsmd.getColumnTypeName(k)+"("+rsmd.getColumnDisplaySize(k)+")";
										hmcoldata.put(name, data);
										hm.put(tablenames[i]+"."+name+"@"+connames[j], data);
										// Only baseline columns go into list and into the column
										// list for the generated insert statement.
										if(j == 0){
											list.add(tablenames[i]+"."+name);
											sql_col += name+",";
										}
									}
								} catch (Exception e) {
									logger.info(tablenames[i]+" "+e.getMessage());
									msg += tablenames[i]+"@"+connames[j]+" "+e.getMessage()+"\n";
								}
								hmcondata.put(connames[j], hmcoldata);
							}
							if(!"".equals(sql_col)){
								sql_col = sql_col.substring(0, sql_col.length() - 1);
							}
							sql += "insert into "+tablenames[i] + " ("+sql_col+") select "+sql_col+" from "+tablenames[i]+";\n";
							hmtabledata.put(tablenames[i], hmcondata);
						}
						String name = "";
						String data = "";
						logger.info("\n\n\n비교를 시작합니다.");
						for (int i=0;i < list.size();i++) {
							name = (String) list.get(i);
							data = "";
							for (int j=0;j < connames.length;j++) {
								if(j == 0){
									data = (String) hm.get(name+"@"+connames[j]);
								}else if(data.equals((String)hm.get(name+"@"+connames[j]))){
									;
								}else{
									if(hm.get(name+"@"+connames[j]) == null){
										logger.info(name+" 이(가) ..................................삭제되었습니다.");
									}else{
										logger.info(name+"\t"+data+" 이 "+hm.get(name+"@"+connames[j])+" 으로 변경되었습니다.");
									}
								}
								// Removing every compared key leaves in hm only the columns that
								// the baseline lacks, which are reported below as added.
								hm.remove(name+"@"+connames[j]);
							}
						}
						logger.info("\n추가정보 :");

						Object[] keyset = hm.keySet().toArray();
						Arrays.sort(keyset);
						for(int i=0; i<keyset.length; i++){	//테이블에 필드가 추가된 경우
							logger.info(keyset[i] +" ( "+ hm.get(keyset[i]) +" )  이(가) \t추가되었습니다. ");
						}
						logger.info("\n기타정보 :\n"+msg);
						logger.info("비교를 종료합니다.\n\n\n");
						logger.info(sql);
				}else{
					DBExecuter.logger.error("비교할 대상 테이블이 없습니다. "+ stablename);
				}
			}else{
				DBExecuter.logger.error("비교할 대상이 없습니다. "+ sconname);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// The executer is closed in finally, so its resources are released even when the
			// comparison throws.
			dbe.close();
		}
	}

}
