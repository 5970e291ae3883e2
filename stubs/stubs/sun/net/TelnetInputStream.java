package stubs.sun.net;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Stand-in for sun.net.TelnetInputStream of JDK 6: the data of one FTP transfer. The transfer is
 * completed on the control connection at the end of the data or at close, whichever comes first.
 */
public class TelnetInputStream extends FilterInputStream {
	private FTPClient ftp;

	public TelnetInputStream(InputStream in, FTPClient ftp) {
		super(in);
		this.ftp = ftp;
	}

	public int read() throws IOException {
		int b = super.read();
		if (b < 0) complete();
		return b;
	}

	public int read(byte[] data, int off, int len) throws IOException {
		int n = super.read(data, off, len);
		if (n < 0) complete();
		return n;
	}

	public void close() throws IOException {
		complete();
	}

	private void complete() throws IOException {
		if (ftp == null) return;
		FTPClient done = ftp;
		ftp = null;
		super.close();
		if (!done.completePendingCommand()) throw new IOException(done.getReplyString());
	}
}
