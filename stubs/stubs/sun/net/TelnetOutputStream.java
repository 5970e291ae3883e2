package stubs.sun.net;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Stand-in for sun.net.TelnetOutputStream of JDK 6: the data of one FTP upload, completed on the
 * control connection at close.
 */
public class TelnetOutputStream extends BufferedOutputStream {
	private FTPClient ftp;

	public TelnetOutputStream(OutputStream out, FTPClient ftp) {
		super(out);
		this.ftp = ftp;
	}

	public void close() throws IOException {
		if (ftp == null) return;
		FTPClient done = ftp;
		ftp = null;
		super.close();
		if (!done.completePendingCommand()) throw new IOException(done.getReplyString());
	}
}
