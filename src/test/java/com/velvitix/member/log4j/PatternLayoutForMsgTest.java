package com.velvitix.member.log4j;

import static org.junit.Assert.*;

import com.velvitix.TestUtil;
import com.velvitix.system.InfoSet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.apache.log4j.Logger;
import org.junit.Test;

public class PatternLayoutForMsgTest {

	/** Runs the body and returns the DATA of the one mail a small SMTP server takes, or null. */
	static String receive(ServerSocket ss, int timeout, TestUtil.Body body) throws Exception {
		// The timeout is set before the body runs, so accept waits at most that long after the
		// logging call, and a quiet logger yields null.
		ss.setSoTimeout(timeout);
		body.run();
		try (Socket s = ss.accept()) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			out.print("220 test\r\n");
			out.flush();
			StringBuffer data = null;
			// Every command gets 250 except DATA, which switches to collecting lines until a lone
			// dot. The collected lines keep their dot-stuffing, so a "." line that was sent shows
			// up as "..".
			for (String line; (line = in.readLine()) != null;) {
				if (data != null) {
					if (".".equals(line)) {
						out.print("250 queued\r\n");
						out.flush();
						return data.toString();
					}
					data.append(line).append("\n");
				} else if (line.startsWith("DATA")) {
					data = new StringBuffer();
					out.print("354 go\r\n");
					out.flush();
				} else {
					out.print("250 ok\r\n");
					out.flush();
				}
			}
			return null;
		} catch (SocketTimeoutException e) {
			return null;
		}
	}

	@Test
	public void errorLinesWithThePatternAreMailed() throws Exception {
		Logger logger = Logger.getLogger("mailtest");
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
			// Port 0 above picked a free port. The port setting and InfoSet.ismsg make the layout
			// send mail, and ismsg is reset in finally.
			InfoSet.get().put("velvitix.config.msg.port", "" + ss.getLocalPort());
			InfoSet.ismsg = true;
			String mail = receive(ss, 5000, () -> logger.error("[MAIL] disk full\n.\nstill full"));
			assertTrue(mail, mail.contains("Subject: velvitix log\nFrom: velvitix@localhost\nTo: admin@localhost\n\n"));
			assertTrue(mail, mail.contains("ERROR [mailtest] [MAIL] disk full\n..\nstill full")); // a lone "." does not end the mail

			// Neither a warning with the marker nor an error without it produces a mail within 1.5
			// seconds.
			assertNull(receive(ss, 1500, () -> {
				logger.warn("[MAIL] only a warning");
				logger.error("an error without the pattern");
			}));
		} finally {
			InfoSet.ismsg = false;
		}
	}
}
