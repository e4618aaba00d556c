/*
 * Reads one HTTP request from its socket, turns the query parameters of the request line into PTZ
 * events, passes each event to every registered listener, answers with a plain-text HTTP/1.0
 * response and then closes the socket. run is the Runnable entry point and calls parse before
 * dispatching anything. Because parse returns null for an unknown command or a non-integer value,
 * a request with any bad parameter gets 400 and no listener sees any of its events.
 */
package httpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Bearbeitet einen HTTP-Request: jeder Query-Parameter, der ein PTZ-Kommando nennt
 * (z.B. GET /?panrel=-10&zoomabs=150), wird als MyEvent an die Listener gegeben
 */
public class HTTPRequestHandler implements Runnable {
	/**
	 * The connection this handler owns; the finally block in run closes it whether the request
	 * succeeds or fails.
	 */
	private Socket socket;
	/**
	 * Each event goes to every listener in this list, in the order the listeners were added.
	 */
	private ArrayList<MyListener> listeners = new ArrayList<MyListener>();

	public HTTPRequestHandler(Socket socket) {
		this.socket = socket;
	}

	public void addMyListener(MyListener listener) {
		listeners.add(listener);
	}

	public void run() {
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
			// Only the request line is parsed; it is null if the peer closes the connection before
			// sending anything, and parse then returns null, so the answer is 400.
			String requestLine = in.readLine();
			// Header lesen bis zur Leerzeile
			String header = requestLine;
			while (header != null && !header.isEmpty()) header = in.readLine();

			// The whole query is checked before any event is dispatched, so for
			// "/?panrel=10&tiltrel=up" the valid panrel is not sent either.
			ArrayList<MyEvent> events = parse(requestLine);
			String status = "400 Bad Request";
			String body = "Bad Request\n";
			if (events != null) {
				status = "200 OK";
				body = "OK:";
				for (MyEvent e : events) {
					for (MyListener listener : listeners) listener.ptzMove(e);
					// Each event is echoed with its value, but a NONE event has no value, so "GET
					// /" is answered with the body "OK: NONE".
					body += " " + e.ptzTyp + (e.ptzTyp == MyEvent.PtzTyp.NONE ? "" : " " + e.move);
				}
				body += "\n";
			}
			byte[] content = body.getBytes(StandardCharsets.ISO_8859_1);
			OutputStream out = socket.getOutputStream();
			// Content-Length is the byte count from the same ISO-8859-1 encoding used for the
			// body, which has one byte per character.
			out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/plain\r\nContent-Length: "
					+ content.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(content);
			out.flush();
		} catch (IOException e) {
		} finally {
			try {
				// Closing here ends the response for the client, which matches the "Connection:
				// close" header.
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * @return die Events in der Reihenfolge des Requests, ein NONE-Event ohne Kommando,
	 * null bei unbekanntem Kommando oder ungültigem Wert
	 */
	private ArrayList<MyEvent> parse(String requestLine) {
		ArrayList<MyEvent> events = new ArrayList<MyEvent>();
		// For "GET /?home HTTP/1.0" the target is parts[1], "/?home"; a null or single-word line
		// gives fewer than two parts and is rejected.
		String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
		if (parts.length < 2) return null;
		// A target without '?' carries no commands and falls through to the single NONE event.
		int query = parts[1].indexOf('?');
		if (query >= 0) {
			for (String param : parts[1].substring(query + 1).split("&")) {
				// Empty pieces from "&&" or a trailing '&' are skipped instead of being rejected.
				if (param.isEmpty()) continue;
				int eq = param.indexOf('=');
				// A parameter without '=' uses its whole text as the name and gets a null value.
				String name = eq < 0 ? param : param.substring(0, eq);
				try {
					// The value is URL-decoded as UTF-8, so "panrel=%2D10" yields "-10".
					String value = eq < 0 ? null : URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8);
					// The name is upper-cased with Locale.ROOT, so "ZoomRel" matches ZOOMREL under
					// any default locale; an unknown name makes valueOf throw
					// IllegalArgumentException.
					MyEvent.PtzTyp typ = MyEvent.PtzTyp.valueOf(name.toUpperCase(Locale.ROOT));
					// Only HOME may omit its value and then gets move 0; any other bare name
					// passes null to parseInt, whose NumberFormatException is an
					// IllegalArgumentException and rejects the request.
					int move = (typ == MyEvent.PtzTyp.HOME && value == null) ? 0 : Integer.parseInt(value);
					events.add(new MyEvent(this, typ, move));
				} catch (IllegalArgumentException e) {
					// unbekanntes Kommando oder keine ganze Zahl (NumberFormatException)
					return null;
				}
			}
		}
		// A request with no commands still yields one NONE event, so it is answered with 200.
		if (events.isEmpty()) events.add(new MyEvent(this));
		return events;
	}
}
