package unnamed;

import android.content.Context;

import com.synolor.gegw.aoi.protocol.AbstractAoiMessage;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.StatusCode;

public class MessageHeaderWriter {

	/**
	 * The write GatewayConnection.sendMessage has prepared and not yet cleared; null when none is.
	 */
	private static MessageHeaderWriter current = null;

	private AoiConnectionBase connection;
	private TimerState state = TimerState.TimerStopped;

	private MessageHeaderWriter(AoiConnectionBase connection) {
		this.connection = connection;
	}

	/**
	 * True while a prepared write has not been cleared, e.g. one whose message failed to encode.
	 */
	public static synchronized boolean isEnabled(Context context) {
		// Also stays true after finishWrite, since only clear, release and flush drop the current
		// writer.
		return current != null;
	}

	/**
	 * Drops the writer an earlier write left enabled on this connection.
	 */
	public static synchronized void release(Context context, AoiConnectionBase connection) {
		if (current != null && current.connection == connection) {
			current.setState(TimerState.TimerStopped);
			current = null;
		}
	}

	/**
	 * Makes a new writer current and running; a thread in runTimer on it waits until finishWrite,
	 * clear, release or flush changes its state.
	 */
	public static synchronized void prepare(Context context, AoiConnectionBase connection) {
		current = new MessageHeaderWriter(connection);
		current.setState(TimerState.TimerRunning);
	}

	/**
	 * TimerStopping wakes runTimer, which then marks the timer stopped; the writer stays current
	 * until it is cleared.
	 */
	public static synchronized void finishWrite() {
		if (current != null) {
			current.setState(TimerState.TimerStopping);
		}
	}

	public static synchronized void clear() {
		if (current != null) {
			current.setState(TimerState.TimerStopped);
			current = null;
		}
	}

	/**
	 * Drops this writer when its connection is down and nothing can be written.
	 */
	public final void flush() {
		synchronized (MessageHeaderWriter.class) {
			setState(TimerState.TimerStopped);
			if (current == this) {
				current = null;
			}
		}
	}

	/**
	 * Waits while this write runs, then marks its timer stopped.
	 */
	public final synchronized void runTimer() {
		// A loop, not a single wait: notifyAll can wake this thread while the state is still
		// TimerRunning. An interrupt returns at once and leaves the state unchanged.
		while (this.state == TimerState.TimerRunning) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
		this.state = TimerState.TimerStopped;
	}

	/**
	 * notifyAll wakes every thread waiting in runTimer on this writer.
	 */
	private synchronized void setState(TimerState state) {
		this.state = state;
		notifyAll();
	}

	/**
	 * First line of a request, e.g. "REG AOP/1.0".
	 */
	public static void appendHeader(StringBuilder sb, AoiMethod method) {
		sb.append(method.toString()).append(" ").append(AbstractAoiMessage.DEFAULT_VERSION).append("\r\n");
	}

	/**
	 * First line of a response, e.g. "REGRSP AOP/1.0 200 OK".
	 */
	public static void appendHeader(StringBuilder sb, AoiMethod method, StatusCode status) {
		// "RSP" joins the method name with no space, e.g. REG gives REGRSP.
		sb.append(method.toString()).append("RSP ").append(AbstractAoiMessage.DEFAULT_VERSION).append(" ")
				.append(status.value()).append(" ").append(status.getDesc()).append("\r\n");
	}

	public static void appendHeader(StringBuilder sb, String name, String value) {
		sb.append(name).append(": ").append(value).append("\r\n");
	}

	public static void appendHeader(StringBuilder sb, String name, int value) {
		appendHeader(sb, name, String.valueOf(value));
	}

	/**
	 * Pads with leading zeros to the given width, e.g. ("1a", 8) gives "0000001a".
	 */
	public static String padLeft(String s, int width) {
		StringBuilder sb = new StringBuilder();
		// Never cuts: a string already at or past the width comes back unchanged, e.g.
		// ("123456789", 8) stays nine characters.
		for (int i = s.length(); i < width; i++) {
			sb.append('0');
		}
		return sb.append(s).toString();
	}
}
