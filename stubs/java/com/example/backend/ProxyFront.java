// Stands in for the app's servers (part of ReplacementServer), which can't be had here: the proxy
// port the JVM's proxy settings point at. Plain requests are piped to the HTTP side; CONNECT
// host:443 is answered 200 and tunnelled into the in-process TLS side.
package com.example.backend;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class ProxyFront implements Runnable {
	final ServerSocket socket;
	private final int httpPort;
	private final int httpsPort;

	ProxyFront(int httpPort, int httpsPort) throws Exception {
		this.socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		this.httpPort = httpPort;
		this.httpsPort = httpsPort;
		start(this);
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				start(new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (Exception e) {
				// closed by stop()
			}
		}
	}

	private void serve(Socket client) {
		Socket target = null;
		try {
			InputStream in = client.getInputStream();
			byte[] start = in.readNBytes(8);
			boolean connect = new String(start, "ISO-8859-1").equals("CONNECT ");
			target = new Socket("127.0.0.1", connect ? httpsPort : httpPort);
			if (connect) {
				// the rest of the CONNECT head, up to the empty line
				ByteArrayOutputStream head = new ByteArrayOutputStream();
				while (!head.toString("ISO-8859-1").endsWith("\r\n\r\n")) {
					int b = in.read();
					if (b < 0) {
						return;
					}
					head.write(b);
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			} else {
				target.getOutputStream().write(start);
			}
			final Socket from = target;
			final Socket to = client;
			start(new Runnable() {
				public void run() {
					pipe(from, to);
				}
			});
			pipe(client, target);
		} catch (Exception e) {
			close(client, target);
		}
	}

	private static void start(Runnable runnable) {
		Thread thread = new Thread(runnable, "ReplacementServer-front");
		thread.setDaemon(true);
		thread.start();
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
				out.flush();
			}
		} catch (Exception e) {
			// the other side went away
		}
		close(from, to);
	}

	private static void close(Socket a, Socket b) {
		try {
			a.close();
			if (b != null) {
				b.close();
			}
		} catch (Exception e) {
			// already closed
		}
	}
}
