/*
 * Stands in for the push gateway, a server that can't be had: the AOI DNS, the passkey server and
 * the AOI gateway, on loopback ports, speaking the project's own protocol classes.
 *  1. DNS (TCP, text): answers REG with AOI: IP=...;PORT=...;SSLPORT=... of the two servers below.
 *  2. Passkey (TLS, text, key store stubs/gateway.jks): answers PASS with a fresh DES key per LID.
 *  3. Gateway (TCP, binary frames, bodies DES-encrypted with the LID's passkey): answers REG with a
 *     token per accepted app id and HB, answers ACT, POST, PSTA, LOG and BYE, and pushes NOTIs
 *     (bodies longer than gzipAbove gzip-encoded) and BYE. A POST to an app id the client holds no
 *     token for is refused with 408 (UserNotBindApp).
 * Everything it receives is kept for tests to read.
 */
package com.synolor.gegw.stub;

import com.synolor.gegw.aoi.parser.ByteBufferedMessageParser;
import com.synolor.gegw.aoi.parser.CodingBufferedMessageParser;
import com.synolor.gegw.aoi.parser.DecodingBufferedMessageParser;
import com.synolor.gegw.aoi.protocol.AoiMethod;
import com.synolor.gegw.aoi.protocol.BYE;
import com.synolor.gegw.aoi.protocol.ClientNumber;
import com.synolor.gegw.aoi.protocol.ClientNumberType;
import com.synolor.gegw.aoi.protocol.IAoiMessage;
import com.synolor.gegw.aoi.protocol.NOTI;
import com.synolor.gegw.aoi.protocol.NotiPostBase;
import com.synolor.gegw.aoi.protocol.PASS;
import com.synolor.gegw.aoi.protocol.POST;
import com.synolor.gegw.aoi.protocol.REG;
import com.synolor.gegw.aoi.protocol.RSP;
import com.synolor.gegw.aoi.protocol.StatusCode;
import com.synolor.gegw.aoi.util.ByteUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class GatewayStandIn {
	/** Heartbeat interval in seconds sent in the gateway's REG RSP. */
	public int heartBeat = 300;
	/** NOTI bodies longer than this many bytes are sent gzip-encoded. */
	public int gzipAbove = 256;

	private final InetAddress host = InetAddress.getLoopbackAddress();
	private final SecureRandom random = new SecureRandom();
	private final AtomicInteger mseq = new AtomicInteger(1);
	/** LID -> passkey (16 hex digits). */
	private final Map<String, String> passkeys = new ConcurrentHashMap<String, String>();
	/** LID -> (app id -> token). */
	private final Map<String, Map<String, String>> tokens = new ConcurrentHashMap<String, Map<String, String>>();
	/** LID -> its open gateway connection. */
	private final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();
	private final List<IAoiMessage> received = new CopyOnWriteArrayList<IAoiMessage>();
	private final List<Socket> sockets = new CopyOnWriteArrayList<Socket>();
	private ServerSocket dns, passkey, gateway;

	/** One gateway connection: the LID from its REG frame and that LID's passkey. */
	private static final class Session {
		final Socket socket;
		String lid;
		byte[] key;

		Session(Socket socket) {
			this.socket = socket;
		}
	}

	public GatewayStandIn start() throws Exception {
		KeyStore keys = KeyStore.getInstance("JKS");
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
		FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/gateway.jks"));
		keys.load(in, password);
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);

		dns = listen(new ServerSocket(0, 50, host));
		passkey = listen(tls.getServerSocketFactory().createServerSocket(0, 50, host));
		gateway = listen(new ServerSocket(0, 50, host));
		return this;
	}

	public int getDnsPort() {
		return dns.getLocalPort();
	}

	/** Messages received on any of the three servers with that type, in arrival order. */
	public List<IAoiMessage> received(AoiMethod type) {
		List<IAoiMessage> list = new ArrayList<IAoiMessage>();
		for (IAoiMessage m : received) {
			if (m.getType() == type) {
				list.add(m);
			}
		}
		return list;
	}

	/** The token the gateway gave the app id, or null. */
	public String getToken(String appId) {
		for (Map<String, String> appTokens : tokens.values()) {
			if (appTokens.containsKey(appId)) {
				return appTokens.get(appId);
			}
		}
		return null;
	}

	/**
	 * Pushes a NOTI to the client that registered the app id (12 digits) and returns its MSGID.
	 */
	public String pushNoti(String appId, byte[] body, int pushType, String pushProperty) throws Exception {
		for (Session session : sessions.values()) {
			if (tokens.get(session.lid).containsKey(appId)) {
				NOTI noti = new NOTI();
				noti.setMSEQ(mseq.getAndIncrement());
				noti.setMsgId(String.valueOf(noti.getMSEQ()));
				noti.setDst(new ClientNumber(ClientNumberType.LID, session.lid));
				noti.setSrc(new ClientNumber(ClientNumberType.APPID, appId));
				noti.setDstAppid(appId);
				noti.setSrcSP(appId);
				noti.setContent(body.length > gzipAbove ? gzip(body) : body);
				noti.setContentEncoding(body.length > gzipAbove ? NotiPostBase.ContentEncoding.gzip
						: NotiPostBase.ContentEncoding.identity);
				noti.setPushType(pushType);
				noti.setPushProperty(pushProperty);
				send(session, noti);
				return noti.getMsgId();
			}
		}
		throw new IllegalStateException("no client has registered app id " + appId);
	}

	/** Says BYE on every open gateway connection; the client answers it and closes. */
	public void bye() throws Exception {
		for (Session session : sessions.values()) {
			BYE bye = new BYE();
			bye.setMSEQ(mseq.getAndIncrement());
			send(session, bye);
		}
	}

	public void close() throws Exception {
		for (ServerSocket s : new ServerSocket[] { dns, passkey, gateway }) {
			s.close();
		}
		for (Socket s : sockets) {
			s.close();
		}
	}

	private ServerSocket listen(final ServerSocket server) {
		Thread accept = new Thread("gateway stand-in " + server.getLocalPort()) {
			public void run() {
				try {
					while (true) {
						final Socket socket = server.accept();
						sockets.add(socket);
						Thread serve = new Thread() {
							public void run() {
								try {
									if (server == gateway) {
										serveGateway(socket);
									} else {
										serveText(socket, server == passkey);
									}
								} catch (Exception e) {
									// a closed connection ends quietly; a message the protocol rejects is shown
									if (!(e instanceof java.io.IOException)) {
										e.printStackTrace();
									}
								} finally {
									try {
										socket.close();
									} catch (Exception e) {
									}
								}
							}
						};
						serve.setDaemon(true);
						serve.start();
					}
				} catch (Exception e) {
					// closed
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	/** DNS and passkey steps: text messages, each answered with its RSP. */
	private void serveText(Socket socket, boolean tls) throws Exception {
		ByteBufferedMessageParser parser = new ByteBufferedMessageParser();
		InputStream in = socket.getInputStream();
		OutputStream out = socket.getOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			parser.appendBytes(Arrays.copyOf(buffer, n));
			IAoiMessage message;
			while ((message = parser.getMessage()) != null) {
				received.add(message);
				if (message instanceof RSP) {
					continue;
				}
				RSP rsp = message.toResponse();
				if (message instanceof REG && !tls) {
					REG reg = (REG) message;
					if (reg.getLID() == null && reg.getID() == null) {
						rsp.setStatusCode(StatusCode._401);
					} else {
						rsp.setAoi("IP=" + host.getHostAddress() + ";PORT=" + gateway.getLocalPort() + ";SSLPORT="
								+ passkey.getLocalPort());
					}
				} else if (message instanceof PASS && tls && ((PASS) message).getID() != null) {
					String lid = ((PASS) message).getID();
					String key = ByteUtil.bytesToHexstr(randomBytes(8));
					passkeys.put(lid.startsWith("LID=") ? lid.substring(4) : lid, key);
					rsp.setPass(key);
				} else if (!(message instanceof BYE)) {
					rsp.setStatusCode(StatusCode._405);
				}
				out.write(rsp.toBytes());
				out.flush();
				if (message instanceof BYE) {
					return;
				}
			}
		}
	}

	/** Gateway step: binary frames, bodies encrypted with the passkey of the LID in the REG frame. */
	private void serveGateway(Socket socket) throws Exception {
		DecodingBufferedMessageParser decoder = new DecodingBufferedMessageParser();
		ByteBufferedMessageParser parser = new ByteBufferedMessageParser();
		Session session = new Session(socket);
		InputStream in = socket.getInputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			decoder.appendBytes(Arrays.copyOf(buffer, n));
			byte[] frame;
			while ((frame = decoder.getMessage()) != null) {
				if (decoder.getType(frame) == 1) {
					session.lid = decoder.getLid(frame, 1);
					session.key = ByteUtil.hexstrTobytes(passkeys.get(session.lid));
					if (session.key == null) {
						// No passkey for this LID: the body can't be read, the REG is refused.
						int mseqAt = 9 + ((frame[6] & 0xff) << 8 | (frame[7] & 0xff));
						RSP refused = new RSP();
						refused.setFromMethod(AoiMethod.REG);
						refused.setStatusCode(StatusCode._406);
						refused.setMSEQ((frame[mseqAt] & 0xff) << 24 | (frame[mseqAt + 1] & 0xff) << 16
								| (frame[mseqAt + 2] & 0xff) << 8 | (frame[mseqAt + 3] & 0xff));
						send(session, refused);
						continue;
					}
				}
				parser.appendBytes(decoder.decoding(frame, session.key));
				IAoiMessage message;
				while ((message = parser.getMessage()) != null) {
					received.add(message);
					if (message instanceof RSP) {
						continue;
					}
					RSP rsp = message.toResponse();
					if (message instanceof REG) {
						rsp.setToken(register(session, ((REG) message).getACCEPTED()));
						rsp.setHb(heartBeat);
					} else if (message instanceof POST && (tokens.get(session.lid) == null
							|| !tokens.get(session.lid).containsKey(((POST) message).getDstAppid()))) {
						rsp.setStatusCode(StatusCode._408);
					} else if (message.getType() != AoiMethod.ACT && message.getType() != AoiMethod.POST
							&& message.getType() != AoiMethod.PSTA && message.getType() != AoiMethod.LOG
							&& message.getType() != AoiMethod.BYE) {
						rsp.setStatusCode(StatusCode._405);
					}
					send(session, rsp);
					if (message instanceof BYE) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Applies ACCEPTED ("+appid", "-appid" or "id1,id2,") to the LID's apps and returns the TOKEN
	 * value "(appid,token);..." for the accepted ones, or null when none is.
	 */
	private String register(Session session, String accepted) {
		sessions.put(session.lid, session);
		tokens.putIfAbsent(session.lid, new ConcurrentHashMap<String, String>());
		Map<String, String> appTokens = tokens.get(session.lid);
		StringBuilder token = new StringBuilder();
		for (String appId : (accepted == null ? "" : accepted).split(",")) {
			appId = appId.trim();
			if (appId.startsWith("-")) {
				appTokens.remove(appId.substring(1));
			} else if (appId.length() > 0) {
				appId = appId.startsWith("+") ? appId.substring(1) : appId;
				appTokens.putIfAbsent(appId, ByteUtil.bytesToHexstr(randomBytes(16)));
				token.append(token.length() > 0 ? ";" : "").append("(").append(appId).append(",")
						.append(appTokens.get(appId)).append(")");
			}
		}
		return token.length() > 0 ? token.toString() : null;
	}

	private void send(Session session, IAoiMessage message) throws Exception {
		byte[] frame = CodingBufferedMessageParser.coding(message.toBytes(), session.key, session.lid);
		synchronized (session) {
			// one stream: a client that answers and closes at once (BYE) may close the socket before a second lookup
			OutputStream out = session.socket.getOutputStream();
			out.write(frame);
			out.flush();
		}
	}

	private static byte[] gzip(byte[] body) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		java.util.zip.GZIPOutputStream zip = new java.util.zip.GZIPOutputStream(out);
		zip.write(body);
		zip.close();
		return out.toByteArray();
	}

	private byte[] randomBytes(int n) {
		byte[] bytes = new byte[n];
		random.nextBytes(bytes);
		return bytes;
	}
}
