/*
 * Reads a comma-separated list of system names from configuration under "install" or "uninstall".
 * For each system it reads that system's own comma-separated key list and passes each key, with an
 * empty parameter map, to one shared DBExecuter, then commits. A failing key is printed and
 * skipped. Rollback runs only for exceptions outside that per-key catch, and the executer is
 * closed in the finally block.
 */
package com.velvitix.util.install;

import com.velvitix.database.DBExecuter;
import com.velvitix.system.InfoSet;

import java.util.HashMap;

public class Installer {
	public static void main(String[] args) {
		Installer installer = new Installer();
		// Only the first argument is read; any other value, or no argument, does nothing.
		if(args != null && args.length > 0 && "install".equals(args[0])){
			installer.install();
		}else if(args != null && args.length > 0 && "uninstall".equals(args[0])){
			installer.uninstall();
		}
	}
	/**
	 * Synchronized on the instance, so calls on one Installer don't interleave; main builds a
	 * fresh one per run.
	 */
	public synchronized void install(){
		System.out.println("[INSTALL START]");
		DBExecuter dbe = new DBExecuter();
		String installs = InfoSet.getValue("install");
		System.out.println(installs);
        // The same empty map goes to every key; nothing adds entries to it.
        HashMap hmparam = new HashMap ();
		String[] systems = installs.split(",");
		try{
			for(int i=0;i<systems.length;i++){
				System.out.println(i+","+systems[i]);
				// Example: install=a,b and a=k1,k2 print 0,a then 0.0,k1 and 0.1,k2.
				String[] keys = InfoSet.getValue(systems[i]).split(",");
				for(int j=0;j<keys.length;j++){
					System.out.print(i+"."+j+","+keys[j]+".....\t");
					try{
						// A failure here only prints its message; the loop continues and the
						// commit below still runs.
						dbe.updateList(keys[j],hmparam);
						System.out.println("OK");
					}catch(Exception e){
						System.out.println(e.getMessage());
		            }
					
				}
			}
			dbe.commit();
			System.out.println("[INSTALL END]");
		}catch(Exception e){
			dbe.rollback();
            e.printStackTrace();
        }finally{
			dbe.close();
		}
	}
	/**
	 * Same flow as install, driven by the "uninstall" entry.
	 */
	public synchronized void uninstall(){
		System.out.println("[UNINSTALL START]");
		DBExecuter dbe = new DBExecuter();
		String uninstalls = InfoSet.getValue("uninstall");
		System.out.println(uninstalls);
        HashMap hmparam = new HashMap ();
		String[] systems = uninstalls.split(",");
		try{
			for(int i=0;i<systems.length;i++){
				System.out.println(i+","+systems[i]);
				String[] keys = InfoSet.getValue(systems[i]).split(",");
				for(int j=0;j<keys.length;j++){
					System.out.print(i+"."+j+","+keys[j]+".....\t");
					try{
						dbe.updateList(keys[j],hmparam);
						System.out.println("OK");
					}catch(Exception e){
						System.out.println(e.getMessage());
		            }
					
				}
			}
			dbe.commit();
			System.out.println("[UNINSTALL END]");
		}catch(Exception e){
			dbe.rollback();
            e.printStackTrace();
        }finally{
			dbe.close();
		}
	}
}
