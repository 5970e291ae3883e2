package com.velvitix.util;

import com.velvitix.util.info.MsgInfo;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.log4j.Logger;

/**
 * Runs the send on its own thread. The boolean result of sendSocket is dropped by run().
 */
public class SendMail extends Thread {
	MsgInfo info = null;
	public SendMail(MsgInfo info) {
		this.info = info;
	}	
	public void run(){		
		sendSocket(info);
	}
	/**
	 * 메일 보내기 
	 */
	public boolean sendSocket(MsgInfo info) {
		/**
		 * 연결 
		 * 	from
		 * 	to
		 * 	local
		 * OK
		 * 
		 * 메시지 전송
		 * DATA
		 * OK
		 * from
		 * to
		 * <바디>
		 * OK(전송)*/
		boolean ret = false;		
		Socket soc = null;
		InputStream is = null;
		OutputStream os = null;
		
		BufferedInputStream bis = null;
		BufferedReader br = null;		
		StringBuffer sb = null;
		String msg = "";
		
		
		try {
			soc = new Socket(); 
			// The connect attempt is bounded at 5000 ms.
			soc.connect(new InetSocketAddress(InetAddress.getByName(info.server),info.port), 5000);
			// 소켓의 연결					
			is = soc.getInputStream(); //소켓으로 부터 입력스트림을 알 수 있다.
			os = soc.getOutputStream(); //소켓으로 부터 출력스트림을 알 수 있다.          
			bis = new BufferedInputStream(is);
			br = new BufferedReader(new InputStreamReader(bis));
		
			// 서버 인사 응답
			msg = br.readLine();
			// Each readLine reads one reply line. Replies are only logged, so ret becomes true
			// whenever no exception occurs, whatever codes the server sends.
			logger.info("Connect... OK "+msg);
			
			// HELO
			sb = new StringBuffer("HELO ");			
			os.write(sb.append(noCrlf(info.server)).append("\r\n").toString().getBytes());				
			os.flush();
			msg = br.readLine();
			logger.info("HELO... OK "+msg);
			
			// MAIL FROM 
			sb = new StringBuffer("MAIL FROM:  ");
			os.write(sb.append(noCrlf(info.from)).append("\r\n").toString().getBytes());							
			os.flush();
			msg = br.readLine();
			logger.info("FROM... OK "+msg);
			
			// RCPT TO 
			sb = new StringBuffer("RCPT TO:  ");
			os.write(sb.append(noCrlf(info.to)).append("\r\n").toString().getBytes());	
			os.flush();
			msg = br.readLine();
			logger.info("RCPT... OK "+msg);
			
			// DATA
			os.write("DATA\r\n".getBytes());
			os.flush();
			msg = br.readLine();
			logger.info("DATA... OK "+msg);
			
			// 제목, 보낸사람, 받는사람 정보
			sb = new StringBuffer("Subject: ");
			os.write(sb.append(noCrlf(info.subject)).append("\r\n").toString().getBytes());				
			os.flush();
			sb = new StringBuffer("From: ");
			os.write(sb.append(noCrlf(info.from)).append("\r\n").toString().getBytes());				
			os.flush();
			sb = new StringBuffer("To: ");
			// The extra CRLF leaves a blank line that ends the headers, and the body follows it.
			os.write(sb.append(noCrlf(info.to)).append("\r\n\r\n").toString().getBytes());				
			os.flush();            	
			// 메시지 본문 ("." 으로 시작하는 줄은 "." 을 하나 더 붙여 DATA 끝으로 읽히지 않게 한다)
			os.write(info.content.replaceAll("(?m)^\\.", "..").getBytes());
            
			//CRLF(메일 본문끝)
			os.write("\r\n.\r\n".getBytes());
			// The "\r\n.\r\n" written just before this ends DATA, and the next line read is the
			// reply to the whole message.
			os.flush();
			msg = br.readLine();
			logger.info("SEND... OK "+msg);
			// 전송 성공
			ret = true;
		
		} catch(Exception e) {  
			e.printStackTrace();			
		} finally {
			// close
			if(soc != null) {
				// Closing the socket also closes its streams, so the later closes act on streams
				// that are already closed.
				try {
					soc.close();
				}catch(Exception e) {e.printStackTrace();}
			}
			if(is != null) {
				try {
					is.close();
				}catch(Exception e) {e.printStackTrace();}
			}
			if(os != null) {
				try {
					os.close();
				}catch(Exception e) {e.printStackTrace();}
			}
		}
		return ret;
	}
	
	// 헤더/명령 값에서 줄바꿈 제거 (명령 삽입 방지)
	private static String noCrlf(String s) {
		// Only CR and LF are removed. A null is passed through, and StringBuffer.append then
		// writes "null".
		return s == null ? null : s.replaceAll("[\r\n]", "");
	}

	/**
	 * Logs go to the "com.velvitix.util.SmtpUtil" category, not this class's name, so logging
	 * configuration must use that name.
	 */
	static Logger logger = Logger.getLogger("com.velvitix.util.SmtpUtil");
	boolean isdebug = logger.isDebugEnabled();
}
