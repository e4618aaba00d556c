/*
 * Runs the console program Test.main with System.out captured, then checks the printed library
 * information, the camera list, the pan, tilt and zoom ranges and the reported moves.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;


/** The console check of the camera library, run against the camera stand-in. */
public class TestProgramTest {

	@org.junit.Test
	public void printsLibraryInfoAndMoves() {
		PrintStream console = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The property is cleared so a device list set by another test does not carry over; the
		// expected list is then the single name Simulated Camera.
		System.clearProperty("ptz.devices");
		System.setOut(new PrintStream(out, true));
		try {
			Test.main(new String[0]);
		} finally {
			// System.out is restored even if main throws.
			System.setOut(console);
		}
		String printed = out.toString();
		assertTrue(printed.contains("DLL-Version: PTZ stand-in 1.0\n\nFound cameras: \nSimulated Camera\n"));
		assertTrue(printed.contains("OpenDevice: 1\n"));
		assertTrue(printed.contains("Pan-Info:\n Min: -70 Max: 70 Step: 1 Def: 0 Flags: 2\n"));
		assertTrue(printed.contains("Tilt-Info:\n Min: -30 Max: 30 Step: 1 Def: 0 Flags: 2\n"));
		assertTrue(printed.contains("Zoom-Info:\n Min: 50 Max: 300 Step: 10 Def: 100 Flags: 2\n"));
		assertTrue(printed.contains("setMechanicalPanRelative -10 -> pan -20\nPan: 1\n"));
		assertTrue(printed.contains("setDigitalZoomAbsolute 190 -> zoom 190\nPan: 1\n"));
		// Splitting with limit -1 keeps the trailing empty piece, so the number of pieces minus
		// one equals the number of "Pan: 1" lines, which must be 22.
		assertEquals(22, printed.split("Pan: 1\n", -1).length - 1);
	}
}
