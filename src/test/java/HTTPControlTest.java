/*
 * Starts the server's accept thread on a free loopback port, opens and resets one camera, and then
 * captures System.out, where the camera calls print their moves. Each test sends raw requests
 * through get, which returns only the status line, and compares the printed moves with the
 * expected ones.
 */
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import tools.Logger;

/** HTTP requests reach the camera stand-in through PTZServer's ServerThread and listener. */
public class HTTPControlTest {
	final PrintStream console = System.out;
	final ByteArrayOutputStream report = new ByteArrayOutputStream();
	PTZServer server = new PTZServer();

	@Before
	public void start() throws Exception {
		server.log = new Logger("PTZServer.log");
		// Port 0 lets the system choose a free port, which get reads back with getLocalPort.
		server.server_socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread(server.serverThread).start();
		System.setProperty("ptz.devices", "Cam A");
		PTZ.openDevice("Cam A");
		// The resets give each test the start position pan 0, tilt 0, zoom 100, so for example
		// ZoomRel=30 leads to zoom 130.
		PTZ.resetMechanicalPanTilt();
		PTZ.resetDigitalZoom();
		// Output is redirected only after the resets, so their lines stay out of the report.
		System.setOut(new PrintStream(report, true));
	}

	@After
	public void stop() throws Exception {
		System.setOut(console);
		server.serverThread.stop();
		server.server_socket.close();
	}

	@Test
	public void commandsMoveCamera() throws Exception {
		assertEquals("HTTP/1.0 200 OK", get("/?panabs=-20&ZoomRel=30"));
		get("/?home");
		assertEquals("setMechanicalPanAbsolute -20 -> pan -20\n"
				+ "setDigitalZoomRelative 30 -> zoom 130\n"
				+ "resetDigitalZoom -> pan -20 tilt 0 zoom 100\n"
				+ "resetDigitalPanTilt -> pan -20 tilt 0 zoom 100\n"
				+ "resetMechanicalPanTilt -> pan 0 tilt 0 zoom 100\n",
				report.toString().replace("PTZ stand-in: ", ""));
	}

	@Test
	public void badRequestsMoveNothing() throws Exception {
		assertEquals("HTTP/1.0 400 Bad Request", get("/?panrel=10&tiltrel=up"));
		assertEquals("HTTP/1.0 400 Bad Request", get("/?spin=10"));
		assertEquals("HTTP/1.0 200 OK", get("/"));
		// The empty report shows that rejected requests dispatch nothing and that the NONE event
		// from "/" moves nothing.
		assertEquals("", report.toString());
	}

	String get(String target) throws Exception {
		try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.server_socket.getLocalPort())) {
			socket.getOutputStream().write(("GET " + target + " HTTP/1.0\r\nHost: localhost\r\n\r\n").getBytes());
			// Only the status line is read, because the handler closes the connection after
			// sending its response.
			return new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
		}
	}
}
