package unnamed;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 套接字连接: plain TCP, or TLS through the default SSLSocketFactory when useSsl is set. The socket
 * is opened on the ReaderThread, which then reports onConnected, onData and onError.
 */
public abstract class SocketConnection {
	/**
	 * Milliseconds allowed for the TCP connect.
	 */
	private static final int CONNECT_TIMEOUT = 30000;

	protected Context context;
	protected String host;
	protected int port;
	protected boolean useSsl;
	protected ReaderThread reader;

	private Socket socket = null;
	private OutputStream out = null;

	/**
	 * Runs on the reader thread before the socket is opened.
	 */
	protected abstract void prepareConnect();

	protected abstract void onConnected();

	protected abstract void onData(byte[] buffer, int count);

	/**
	 * Code 0 means the peer closed the stream; any other code is a failure.
	 */
	public abstract void onError(int code, String desc);

	/**
	 * Opens the socket to host:port, with the TLS handshake done when useSsl is set.
	 */
	final Socket openSocket() throws IOException {
		// The socket is created unconnected so that connect can take CONNECT_TIMEOUT.
		Socket s = this.useSsl ? SSLSocketFactory.getDefault().createSocket() : new Socket();
		s.connect(new InetSocketAddress(this.host, this.port), CONNECT_TIMEOUT);
		// The handshake ends before the socket is published, so write never reaches a socket whose
		// TLS setup is unfinished.
		if (this.useSsl) {
			((SSLSocket) s).startHandshake();
		}
		// Published under the lock that isOpen, write and closeSocket use.
		synchronized (this) {
			this.socket = s;
			this.out = s.getOutputStream();
		}
		return s;
	}

	/**
	 * True while s is the open socket, i.e. closeSocket has not been called on it.
	 */
	final synchronized boolean isOpen(Socket s) {
		// null never counts as open.
		return s != null && this.socket == s;
	}

	/**
	 * Writes the bytes and flushes them. Blocking socket streams have no write timeout, so the
	 * timeout is not applied; a closed or failed socket throws.
	 */
	protected final void write(byte[] data, int timeout) throws IOException {
		OutputStream os;
		// The stream is taken under the lock and written outside it, so a slow write does not hold
		// up closeSocket.
		synchronized (this) {
			os = this.out;
		}
		if (os == null) {
			throw new IOException("socket not connected");
		}
		os.write(data);
		os.flush();
	}

	/**
	 * Closes the socket; the reader thread then ends without reporting an error.
	 */
	protected final void closeSocket() {
		Socket s;
		// The fields are cleared before the close, so isOpen is already false when the reader's
		// read fails, and it stays silent.
		synchronized (this) {
			s = this.socket;
			this.socket = null;
			this.out = null;
		}
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
