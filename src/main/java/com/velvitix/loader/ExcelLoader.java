/*
 * Converts between Excel .xls workbooks, read and written with Apache POI's HSSF classes, and
 * plain maps and lists. load and unload treat a workbook as key/value pairs in its first two
 * columns. read, readSheet, save and saveSheet treat each sheet as a table: the first row names
 * the columns and each later row becomes one map. read stores each sheet's column-name list under
 * the sheet name plus COLNAME, and save looks that list up again to keep the column order. Each
 * path-taking method opens a file stream, passes it to its stream overload and closes it in
 * finally.
 */
package com.velvitix.loader;

import com.velvitix.Csw;
import com.velvitix.system.InfoSet;
import com.velvitix.util.StrUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelLoader {

    /**
     * Suffix added to a sheet name to form the key of that sheet's column-name list in the map
     * read returns; code that walks that map skips keys ending with it.
     */
    public static final String  COLNAME		= "_colname";   

	/**
	 * Round trip on the workbook named by the first argument: dumps every sheet row by row, saves
	 * it as .new.xls, writes the InfoSet map to .unload.xls and .xml, calls InfoSet.backup, then
	 * rewrites one sheet as .saveSheet.xls.
	 */
	public static void main(String[] args) {
		ExcelLoader excel = new ExcelLoader();
		System.out.println("start");



		try {

			if(args.length == 1){
				HashMap hm = excel.read(args[0]);
				System.out.println(hm.size());
				Iterator it = hm.keySet().iterator();
				while(it.hasNext()){
					String sheetname = (String)it.next();
					if( sheetname.endsWith( ExcelLoader.COLNAME ) ) continue;
					List list = (List)hm.get( sheetname );
					System.out.print("\n\n"+sheetname);

					for(int i=0; i<list.size(); i++){
						HashMap hmdata = (HashMap)list.get(i);
						System.out.print("\n"+i+":");
						Iterator itr = hmdata.keySet().iterator();
						while(itr.hasNext()){
							String key = (String)itr.next();
							System.out.print(key+"="+hmdata.get(key)+",");
						}
					}


				}
				excel.save(args[0]+".new.xls", hm);
			}

			excel.unload(args[0]+".unload.xls", InfoSet.get());

			SgmlLoader sgml = new SgmlLoader();
			sgml.save(InfoSet.get(), args[0]+".xml");

			InfoSet.backup();

			// single sheet


			List list = excel.readSheet(args[0]);
			System.out.println("\n"+StrUtil.showList(list));

			excel.saveSheet(args[0]+".saveSheet.xls", list);

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}

		System.out.println("end");
	}
	

	public HashMap load(String path) throws Exception{
		InputStream inputStream = null;
		HashMap hmap = null;
		try {
			inputStream = new FileInputStream(path);
			hmap = load( inputStream );
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return hmap;
	}
	
	/**
	 * Every row of every sheet gives cell 0 as key and cell 1 as value, both as cell text; rows
	 * missing either cell are skipped, and a later duplicate key, on any sheet, overwrites the
	 * earlier one.
	 */
	public HashMap load(InputStream is) throws Exception{
		
		
		HashMap hmap = new HashMap();
		HSSFWorkbook wb = null;

		try {
			wb = new HSSFWorkbook(is);
			int cntSheet = wb.getNumberOfSheets();
			for(int i=0; i<cntSheet; i++){
				HSSFSheet sheet = wb.getSheetAt(i);
				// getLastRowNum is zero-based, so one is added to reach the last row.
				int cntRow = sheet.getLastRowNum() + 1;

				for(int j=0; j<cntRow; j++){
					HSSFRow row = sheet.getRow(j);
					if( row == null ) continue;
					HSSFCell key = row.getCell(0);
					HSSFCell value = row.getCell(1);
					if( key == null || value == null ) continue;

					hmap.put( key.toString(), value.toString() );
				}
				
			}
			
		} catch (Exception e) {
			throw e;
		} finally {
			wb = null;
		}
		
		return hmap;
	}

	
	public void unload(String path, HashMap hm) throws Exception{
		OutputStream outputStream =null;
		try {
			outputStream = new FileOutputStream(path);
			unload(outputStream, hm);
			
		} catch (Exception e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}
	}
	
	/**
	 * Writes one sheet named "unload" with one row per key in sorted order, key in column 0 and
	 * value in column 1; keys and values are cast to String, and a null value leaves its value
	 * cell unset.
	 */
	public void unload(OutputStream os, HashMap hm) throws Exception{
		
		
		HSSFWorkbook wb = new HSSFWorkbook();

		HSSFSheet sheet =  wb.createSheet( "unload" );
		Object[] keys = hm.keySet().toArray();
		Arrays.sort( keys );
		for( int i=0; i<keys.length; i++) {

			String key  = (String)keys[i];
			HSSFRow row = sheet.createRow( i );
			HSSFCell cellkey = row.createCell(0);
			HSSFCell cellval = row.createCell(1);
			cellkey.setCellValue(new HSSFRichTextString(key));

			String val = (String)hm.get(key);
			if( val != null ) cellval.setCellValue(new HSSFRichTextString(val));
		}


		wb.write(os);
	}
	
	
	public HashMap read(String path) throws Exception{
		InputStream inputStream = null;
		HashMap hmap = null;
		try {
			inputStream = new FileInputStream(path);
			hmap = read( inputStream );
		} catch (Exception e) {
			throw e;
		} finally {
			if (inputStream != null) {
				inputStream.close();
				inputStream = null;
			}
		}
		return hmap;
	}
	
	
	
	/**
	 * Returns the row list of whichever sheet the HashMap yields first, which need not be the
	 * workbook's first sheet; null when the workbook has no sheets.
	 */
	public List readSheet(String path) throws Exception {
		List list = null;
		HashMap hm = read(path);		
		
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			String sheetname = (String)it.next();
			if( sheetname.endsWith( ExcelLoader.COLNAME ) ){
				continue;
			}
			list = (List)hm.get( sheetname );
		
			break;
		}
		
		return list;		
	}
	
	
	/**
	 * Row index 0 is always the header, so if row 0 is blank the column list stays empty and the
	 * width check below drops every data cell.
	 */
	public HashMap read(InputStream is) throws Exception{

		HashMap hmap = new HashMap();
		HSSFWorkbook wb = null;

		try {
			wb = new HSSFWorkbook(is);
			int cntSheet = wb.getNumberOfSheets();

			for(int i=0; i<cntSheet; i++){
				HSSFSheet sheet = wb.getSheetAt(i);
				int cntRow = sheet.getLastRowNum() + 1;
				List colname = new ArrayList();
				List list = new ArrayList();
				for(int j=0; j<cntRow; j++){
					HSSFRow  row     = sheet.getRow(j);
					// An entirely blank row is skipped.
					if( row == null ) continue;
					// getLastCellNum is one past the last cell index, so the loop reaches the last
					// cell.
					int cntCell = row.getLastCellNum();
					HashMap hm  =   new HashMap();
					for(int k=0; k<cntCell; k++){
						HSSFCell cell    = row.getCell(k);
						if( cell == null){
							// A blank header cell still holds its column's place, under the name "".
							if (j == 0 ) colname.add( "" );
							continue;
						}
						if (j == 0 ){
							colname.add( cell.toString() );
						} else {
							// Cells to the right of the last header column have no name and are
							// ignored.
							if( k >= colname.size() ) continue;
							String data = cell.toString();
							if( HSSFCell.CELL_TYPE_NUMERIC == cell.getCellType() ){
								// With velvitix.config.excel.read.number set to "int", a number is
								// cut at the decimal point, so 12.0 becomes "12". Dates keep their text.
								if( "int".equals( InfoSet.get(Csw.velvitix_excel_read_number) ) && !HSSFDateUtil.isCellDateFormatted(cell) ){
									data = String.valueOf( (long) cell.getNumericCellValue() );
								}
							}
							// Values are keyed by header text, so two columns with the same header
							// share one key and the later column wins.
							hm.put( colname.get(k) , data);
						}
					}
					// Every data row adds a map, even one whose cells are all blank; only rows
					// missing from the sheet leave no entry.
					if (j != 0 ){
						list.add(hm);
					}
				}
				
				// The COLNAME entry keeps the header order, which the row maps themselves do not
				// keep.
				hmap.put( wb.getSheetName(i) , list);				
				hmap.put( wb.getSheetName(i) +  ExcelLoader.COLNAME, colname);
				
			}
  
		} catch (Exception e) {
			throw e;
		} finally {
			wb = null;
		}
		return hmap;
		
		
	}


	


	
	public void save(String path, HashMap hm) throws Exception{
		OutputStream outputStream =null;
		try {
			outputStream = new FileOutputStream(path);
			save(outputStream, hm);
		} catch (Exception e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}
	}
	
	/**
	 * Writes one sheet per row-list key, skipping the COLNAME keys; the stored column list fixes
	 * column order, and without one the first row's keys are used, so that row list must not be
	 * empty.
	 */
	public void save(OutputStream os, HashMap hm) throws Exception{
		
		
		HSSFWorkbook wb = new HSSFWorkbook();
		
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			String sheetname = (String)it.next();
			List list = (List)hm.get( sheetname );
			List colname = (List)hm.get( sheetname + ExcelLoader.COLNAME );
			if( sheetname.endsWith( ExcelLoader.COLNAME ) ){
				continue;
			}
			
			if( colname == null){
				colname = new ArrayList();
				HashMap hmhead = (HashMap)list.get(0);
				Iterator ithead = hmhead.keySet().iterator();
				while(ithead.hasNext()){
					String key = (String)ithead.next();
					colname.add(key);
				}
		
			}
			
			HSSFSheet sheet = wb.createSheet( sheetname );
			makeSheet(sheet, list, colname);
			// This clears the list stored in the caller's map, so after save those COLNAME lists
			// are empty.
			if(colname!=null)colname.clear();
			colname = null;
		}

		
		wb.write(os);
		
	}
	
	/**
	 * The header from colname goes into row 0 while the first map is handled, then map i goes into
	 * row i+1, one cell per column name in order; an empty list writes nothing, not even the
	 * header.
	 */
	public HSSFSheet makeSheet(HSSFSheet sheet, List list, List colname) throws Exception {
		for(int i=0; i<list.size(); i++){
			HashMap hmdata = (HashMap)list.get( i );



			if( i == 0 ){ // colname


				HSSFRow head = sheet.createRow( i );

				for(int j=0; j<colname.size(); j++){
					String key = (String)colname.get(j);
					HSSFCell cell = head.createCell(j);
					cell.setCellValue(new HSSFRichTextString(key));

				}

			}			


			HSSFRow row = sheet.createRow( i + 1 );

			for(int j=0; j<colname.size(); j++){
				String key = (String)colname.get(j);
				HSSFCell cell = row.createCell( j );
				cell.setCellValue( new HSSFRichTextString( (String)hmdata.get(key) ) );
			}

		}
		return sheet;
	}
	
	
	
	/**
	 * Writes a single sheet named "velvitix". Columns follow the first row's key order, so the list
	 * must not be empty.
	 */
	public void saveSheet(OutputStream os, List list) throws Exception{
		
		
		HSSFWorkbook wb = new HSSFWorkbook();

		HSSFSheet sheet = wb.createSheet( "velvitix" );

		List colname = null;
		

		colname = new ArrayList();
		HashMap hmhead = (HashMap)list.get(0);
		Iterator ithead = hmhead.keySet().iterator();
		while(ithead.hasNext()){
			String key = (String)ithead.next();
			colname.add(key);
		}

		sheet = makeSheet(sheet, list, colname);
		
		if(colname!=null)colname.clear();
		colname = null;
		

		
		wb.write(os);
		
	}
	
	public void saveSheet(String path, List list) throws Exception{
		OutputStream outputStream =null;
		try {
			outputStream = new FileOutputStream(path);
			saveSheet(outputStream, list);
		} catch (Exception e) {
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
				outputStream = null;
			}
		}
	}
	
	
}
