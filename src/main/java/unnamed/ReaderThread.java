package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Opens the connection's socket and reads it until it closes, handing every chunk read to
 * onData. A failed connect and a lost socket go to onError; a socket closed by closeSocket ends
 * the thread silently.
 */
final class ReaderThread extends Thread {
	private SocketConnection connection;

	public ReaderThread(SocketConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		// Runs on this thread, so what it registers is the reader thread.
		this.connection.prepareConnect();
		Socket socket;
		try {
			socket = this.connection.openSocket();
		} catch (IOException e) {
			this.connection.onError(-1, e.toString());
			return;
		}
		this.connection.onConnected();

		// The buffer is reused for every read; onData sees only its first count bytes, and must
		// copy any it keeps after returning.
		byte[] buffer = new byte[4096];
		try {
			InputStream in = socket.getInputStream();
			int count;
			while ((count = in.read(buffer)) != -1) {
				if (count > 0) {
					this.connection.onData(buffer, count);
				}
			}
			// isOpen is false once closeSocket has run, so a close made here ends without an
			// error.
			if (this.connection.isOpen(socket)) {
				this.connection.onError(0, "socket closed by peer");
			}
		} catch (IOException e) {
			if (this.connection.isOpen(socket)) {
				this.connection.onError(-1, e.toString());
			}
		}
	}
}
