/*
 * Searches a range of IPv4 addresses and ports for peers by starting one thread per address-port
 * pair. getUser parses the start and end addresses into octets. addUser then walks every
 * combination in nested loops and starts a Finder for each. Each thread tries a timed TCP
 * connection, hands a successful socket to a FinderReceiver and sends a /WHOIS line carrying the
 * messenger's own address. A shared static counter, changed only through the synchronized
 * setCount, reports completion to the text area when it returns to zero.
 */
package com.velvitix.win.msg;

import java.awt.List;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.swing.JTextArea;

public class Finder extends Thread{
  /**
   * tcnt counts scan threads still running plus the scan's own hold; timeout is the connect limit
   * in milliseconds.
   */
  public static int tcnt = 0, timeout=1000;
  Messenger msg;
   
  int octet1, octet2, octet3, octet4,port =0;
  
  public Finder(int octet1, int octet2, int octet3, int octet4, int port,Messenger msg){
    this.octet1 = octet1;
    this.octet2 = octet2;
    this.octet3 = octet3;
    this.octet4 = octet4;
    this.port = port;
    this.msg = msg;
  }
  
  public static void getUser(List listUser, String ip,String ip_end , int port,int port_end,Messenger msg) {
    String arrIP[] = ip.split("[.]");
    String arrIP_end[] = ip_end.split("[.]");
    
    int i_ip1=0,i_ip2=0,i_ip3=0,i_ip4=0;
    int i_ip1_end=255,i_ip2_end=255,i_ip3_end=255,i_ip4_end=255;
    
    for(int i=0; i<arrIP.length;i++){
      switch(i){
        case 0:
          i_ip1 = Integer.parseInt(arrIP[i]);
          break;
        case 1:
          i_ip2 = Integer.parseInt(arrIP[i]);
          break;
        case 2:
          i_ip3 = Integer.parseInt(arrIP[i]);
          break;
        case 3:
          i_ip4 = Integer.parseInt(arrIP[i]);
          break;
			
        default :
          // an address has at most four octets
          Integer.parseInt(arrIP[i]);
          throw new ArrayIndexOutOfBoundsException(i);
      }
    }
    for(int i=0; i<arrIP_end.length;i++){
      switch(i){
        case 0:
          i_ip1_end = Integer.parseInt(arrIP_end[i]);
          break;
        case 1:
          i_ip2_end = Integer.parseInt(arrIP_end[i]);
          break;
        case 2:
          i_ip3_end = Integer.parseInt(arrIP_end[i]);
          break;
        case 3:
          i_ip4_end = Integer.parseInt(arrIP_end[i]);
          break;
			
        default :
          // an address has at most four octets
          Integer.parseInt(arrIP_end[i]);
          throw new ArrayIndexOutOfBoundsException(i);
      }			
    }
    Messenger.tRecv.append("\n사용자 검색 \n"+ip+" ~ "+ip_end+", "+port+" ~ "+port_end+"\n");
    
    addUser(listUser, i_ip1, i_ip1_end, i_ip2, i_ip2_end, i_ip3, i_ip3_end, i_ip4,i_ip4_end,port, port_end,msg);
    System.out.println("addUser OK");
  }
  
  /**
   * Ranges are inclusive and each octet loop runs on its own, so two addresses over two ports
   * start four threads; listUser is returned unchanged.
   */
  public static List addUser(List listUser, int start1, int end1, int start2, int end2, int start3, int end3, int start4, int end4,int port, int port_end,Messenger msg) {
    int p =0;
    // The scan itself holds one count until every thread has started, so a thread that ends early
    // cannot bring the count to zero.
    Finder.setCount(1,Messenger.tRecv);
    for (int i1 = start1; i1 <= end1; i1++) {
      for (int i2 = start2; i2 <= end2; i2++) {
	for (int i3 = start3; i3 <= end3; i3++) {
	  for (int i4 = start4; i4 <= end4; i4++) {
	    for (p = port; p<= port_end; p++) {
	      // Incremented before start, so the thread's own decrement can never come first.
	      Finder.setCount(1,Messenger.tRecv);
	      Finder fThread = new Finder(i1, i2, i3, i4, p, msg);
	      fThread.start();
	    }
	  }
	}
      }
    }
    Finder.setCount(-1,Messenger.tRecv);
    return listUser;
  }
  
  public void run(){
    Socket fSocket = null;
    BufferedReader fReader = null;
    BufferedWriter fWriter = null;
    FinderReceiver fReceiver = null;
    String doIp = "";
    
    doIp = octet1+"."+octet2+"."+octet3+"."+octet4;
    try{
      fSocket = new Socket();
      
      System.out.println("Finder "+doIp+" "+port);
      
      InetSocketAddress fSocketAddress = new InetSocketAddress(doIp, port);
      // Blocks for at most timeout milliseconds; a refused or timed-out connection lands in the
      // empty catch.
      fSocket.connect(fSocketAddress, timeout);
      
      fReader = new BufferedReader(new InputStreamReader(fSocket.getInputStream()));
      fWriter = new BufferedWriter(new OutputStreamWriter(fSocket.getOutputStream()));
			
      fReceiver = new FinderReceiver(fSocket, fWriter, fReader,msg);
      fReceiver.start();
			
      // Written only after the receiver is running, so a reply on this socket has a reader.
      fWriter.write("/WHOIS"+msg.getMsgAddress());
      fWriter.newLine();
      fWriter.flush();
    } catch(IOException i_e){
    } finally {
      // Runs on success and failure alike, so the count tracks connection attempts, not open
      // sessions.
      setCount(-1,Messenger.tRecv);
    }
  }
  /**
   * Static synchronized, so every thread updates tcnt under the class lock; the completion message
   * is appended each time the count reaches zero.
   */
  synchronized public static void setCount(int inc,JTextArea tArea){
    tcnt += inc ;
    if(tcnt == 0){
      System.out.println("Finder All Closed()");
      if(tArea != null) tArea.append("\n사용자 검색을 완료하였습니다.");
    }
  }
}
