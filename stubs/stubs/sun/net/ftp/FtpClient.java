package stubs.sun.net.ftp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

import stubs.sun.net.TelnetInputStream;
import stubs.sun.net.TelnetOutputStream;

/**
 * Stand-in for sun.net.ftp.FtpClient as it was up to JDK 6, which CSWFtp and Telnet extend: only
 * the members they call. Since JDK 7 that class has another API, so the work is handed on to
 * commons-net's FTPClient, in passive mode. A refused command throws an IOException.
 */
public class FtpClient {

	/** commons-net client, with the raw LIST data stream opened */
	static class Client extends FTPClient {
		InputStream listStream() throws IOException {
			return _retrieveFileStream("LIST", null);
		}
	}

	private final Client ftp = new Client();

	public void openServer(String host, int port) throws IOException {
		ftp.connect(host, port);
		if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
			ftp.disconnect();
			throw new IOException("openServer " + host + ":" + port + " " + ftp.getReplyString());
		}
		ftp.enterLocalPassiveMode();
	}

	public void login(String user, String password) throws IOException {
		check(ftp.login(user, password), "login " + user);
	}

	public void binary() throws IOException {
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE), "binary");
	}

	public void closeServer() throws IOException {
		if (ftp.isConnected()) ftp.disconnect();
	}

	/** the raw LIST text of the current directory */
	public TelnetInputStream list() throws IOException {
		return new TelnetInputStream(open(ftp.listStream(), "list"), ftp);
	}

	public TelnetInputStream get(String filename) throws IOException {
		return new TelnetInputStream(open(ftp.retrieveFileStream(filename), "get " + filename), ftp);
	}

	public TelnetOutputStream put(String filename) throws IOException {
		OutputStream os = ftp.storeFileStream(filename);
		if (os == null) throw new IOException("put " + filename + " " + ftp.getReplyString());
		return new TelnetOutputStream(os, ftp);
	}

	public void cd(String remoteDirectory) throws IOException {
		if (!ftp.changeWorkingDirectory(remoteDirectory)) {
			throw new FileNotFoundException("cd " + remoteDirectory + " " + ftp.getReplyString());
		}
	}

	public void cdUp() throws IOException {
		check(ftp.changeToParentDirectory(), "cdUp");
	}

	/** sends one command and returns its reply code */
	protected int issueCommand(String cmd) throws IOException {
		return ftp.sendCommand(cmd);
	}

	private InputStream open(InputStream is, String msg) throws IOException {
		if (is == null) throw new FileNotFoundException(msg + " " + ftp.getReplyString());
		return is;
	}

	private void check(boolean ok, String msg) throws IOException {
		if (!ok) throw new IOException(msg + " " + ftp.getReplyString());
	}
}
