/*
 * Drives the whole window through server.start(), using an INI file and a log file in the working
 * directory that are prepared before the start. All tests share one window and these files and run
 * in name order: clearLog needs a log that already holds entries, comboBox leaves Cam A selected,
 * and logMenu leaves logging on for settingsAreSaved to turn off. Helpers click buttons on the
 * event thread, answer modal dialogs by polling the open windows, find components by their text,
 * and read the INI back fresh.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.Properties;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The window, through PTZServer.start() with the camera stand-in; runs under Xvfb. The tests
 * share one window and its files, so their names keep them in the order that they rely on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PTZServerTest {
	static final Path INI = Path.of("PTZServer.ini");
	static final Path LOG = Path.of("PTZServer.log");
	static final PrintStream console = System.out;
	static final ByteArrayOutputStream report = new ByteArrayOutputStream();
	static PTZServer server = new PTZServer();
	static int port;

	@BeforeClass
	public static void start() throws Exception {
		// Opening and closing a socket on port 0 gives a port that is free for the server to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The INI fixes position, port, camera and logging, so the first test can check that each
		// setting is applied.
		Files.writeString(INI, "WindowXpos=40\nWindowYpos=30\nHttpPort=" + port
				+ "\nCameraName=Cam B\nLogActiv=true\n");
		// Deleting the log makes the size checks start from a new file.
		Files.deleteIfExists(LOG);
		// Two device names make the camera combo box hold exactly two items.
		System.setProperty("ptz.devices", "Cam A,Cam B");
		// Output is redirected before start, so the openDevice line written at startup is
		// captured.
		System.setOut(new PrintStream(report, true));
		server.start();
	}

	@AfterClass
	public static void stop() throws Exception {
		System.setOut(console);
		server.serverThread.stop();
		server.server_socket.close();
		SwingUtilities.invokeAndWait(() -> server.frame.dispose());
	}

	@Test
	public void appliesSavedSettingsOnStart() throws Exception {
		assertEquals("SpherePTZ", server.frame.getTitle());
		assertTrue(server.frame.isShowing());
		assertEquals(7, server.panelView.getComponentCount());
		assertEquals(2, server.cbCamera.getItemCount());
		assertEquals("Cam A", server.cbCamera.getItemAt(0));
		assertEquals("Settings...", server.menuBar.getMenu(0).getText());
		assertEquals("Help", server.menuBar.getMenu(2).getText());
		// the saved settings are read back
		assertEquals(new Point(40, 30), server.frame.getLocation());
		assertTrue(server.cbMenuLogActiv.getState());
		assertEquals("Geöffnet", server.cameraStatus.getText());
		assertTrue(report.toString().contains("openDevice Cam B -> open"));
		// The Socket constructor throws if nothing listens, so this checks that the HttpPort from
		// the INI is served.
		new Socket("localhost", port).close();
	}

	@Test
	public void buttonsMoveCamera() throws Exception {
		// Each pair of buttons moves 10 and back, for example tilt 10 and then 0, so the camera
		// ends where it began; home adds the three reset lines.
		report.reset();
		for (AbstractButton b : new AbstractButton[] { server.bUp, server.bDown, server.bLeft,
				server.bRight, server.bZoomIn, server.bZoomOut, server.bHome }) {
			click(b);
		}
		assertEquals("setMechanicalTiltRelative 10 -> tilt 10\n"
				+ "setMechanicalTiltRelative -10 -> tilt 0\n"
				+ "setMechanicalPanRelative -10 -> pan -10\n"
				+ "setMechanicalPanRelative 10 -> pan 0\n"
				+ "setDigitalZoomRelative 10 -> zoom 110\n"
				+ "setDigitalZoomRelative -10 -> zoom 100\n"
				+ "resetDigitalZoom -> pan 0 tilt 0 zoom 100\n"
				+ "resetDigitalPanTilt -> pan 0 tilt 0 zoom 100\n"
				+ "resetMechanicalPanTilt -> pan 0 tilt 0 zoom 100\n",
				report.toString().replace("PTZ stand-in: ", ""));
	}

	@Test
	public void comboBoxOpensChosenCamera() throws Exception {
		// Selecting a name that cannot be opened shows the status "Nicht geöffnet", which the next
		// selection must change.
		SwingUtilities.invokeAndWait(() -> {
			server.cbCamera.addItem("Unplugged");
			server.cbCamera.setSelectedItem("Unplugged");
		});
		assertEquals("Nicht geöffnet", server.cameraStatus.getText());
		report.reset();
		SwingUtilities.invokeAndWait(() -> server.cbCamera.setSelectedItem("Cam A"));
		assertEquals("Geöffnet", server.cameraStatus.getText());
		assertTrue(report.toString().contains("openDevice Cam A -> open"));
		// A selection is saved to the INI and appended to the log with CRLF line ends.
		assertEquals("Cam A", ini().getProperty("CameraName"));
		assertTrue(Files.readString(LOG).endsWith("camera selected: Cam A\r\n"));
	}

	@Test
	public void logMenuLogsOnlyWhileActiv() throws Exception {
		// Logging was on from the INI, so this first click turns it off.
		click(server.cbMenuLogActiv);
		assertEquals("false", ini().getProperty("LogActiv"));
		long size = Files.size(LOG);
		SwingUtilities.invokeAndWait(() -> server.cbCamera.setSelectedItem("Cam A"));
		// While logging is off, selecting a camera leaves the log size unchanged.
		assertEquals(size, Files.size(LOG));
		click(server.cbMenuLogActiv);
		assertEquals("true", ini().getProperty("LogActiv"));
		SwingUtilities.invokeAndWait(() -> server.cbCamera.setSelectedItem("Cam A"));
		assertTrue(Files.size(LOG) > size);
	}

	@Test
	public void clearLogEmptiesFileOnYesOnly() throws Exception {
		long size = Files.size(LOG);
		// The log must already hold entries written while logging was on.
		assertTrue(size > 0);
		answer(server.menuItemClearLog, "Clear Log file", "No");
		assertEquals(size, Files.size(LOG));
		answer(server.menuItemClearLog, "Clear Log file", "Yes");
		assertEquals(0, Files.size(LOG));
	}

	@Test
	public void helpAboutShowsVersion() throws Exception {
		JDialog about = answer(server.menuItemAbout, "About [SpherePTZ]", "OK");
		assertTrue(((JLabel) find(about, JLabel.class, "Version")).getText().contains("V1.01c"));
		// Pressing OK closes the dialog.
		assertTrue(!about.isShowing());
	}

	@Test
	public void helpUpdateRunsUpdaterWithoutBlockingWindow() throws Exception {
		// invokeLater keeps the test thread free. The FutureTask queued behind the click completes
		// only once the event thread has finished the click handler, so this shows that the window
		// does not wait for the updater.
		SwingUtilities.invokeLater(server.menuItemUpdate::doClick);
		FutureTask<Void> windowAnswers = new FutureTask<>(() -> { }, null);
		SwingUtilities.invokeLater(windowAnswers);
		Optional<ProcessHandle> updater = Optional.empty();
		// This polls up to 100 times at 100 ms, about 10 s, for a child process to appear.
		for (int i = 0; i < 100 && updater.isEmpty(); i++) {
			Thread.sleep(100);
			updater = ProcessHandle.current().children().findAny();
		}
		try {
			assertTrue(updater.get().info().commandLine().get()
					.endsWith("-jar jauus.jar -withrequest -application SpherePTZ"));
			// This times out after 5 s if the event thread is still busy with the click.
			windowAnswers.get(5, TimeUnit.SECONDS);
		} finally {
			// The child process is destroyed so that it does not outlive the test.
			updater.ifPresent(ProcessHandle::destroy);
		}
	}

	@Test
	public void settingsAreSavedOnChange() throws Exception {
		SwingUtilities.invokeAndWait(() -> server.frame.setLocation(60, 70));
		// The toggle triggers a save of all settings; logging was on after logMenu, so it is now
		// off, and the new window position 60, 70 is stored.
		click(server.cbMenuLogActiv);
		Properties ini = ini();
		assertEquals("60", ini.getProperty("WindowXpos"));
		assertEquals("70", ini.getProperty("WindowYpos"));
		assertEquals(String.valueOf(port), ini.getProperty("HttpPort"));
		assertEquals("Cam A", ini.getProperty("CameraName"));
		assertEquals("false", ini.getProperty("LogActiv"));
	}

	static void click(AbstractButton b) throws Exception {
		SwingUtilities.invokeAndWait(b::doClick);
	}

	/** Clicks item, whose action opens a modal dialog, and there clicks button; returns the dialog. */
	static JDialog answer(AbstractButton item, String title, String button) throws Exception {
		// invokeLater is used because the modal dialog keeps the click's action running until the
		// dialog closes; the loop polls up to 10 s for a visible JDialog with the given title.
		SwingUtilities.invokeLater(item::doClick);
		JDialog dialog = null;
		for (int i = 0; i < 100 && dialog == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					dialog = (JDialog) w;
				}
			}
		}
		AbstractButton b = (AbstractButton) find(dialog, AbstractButton.class, button);
		SwingUtilities.invokeAndWait(b::doClick);
		// The empty task waits until events queued by the button's action, such as closing the
		// dialog, have been handled.
		SwingUtilities.invokeAndWait(() -> { });
		return dialog;
	}

	/**
	 * Searches depth-first and returns the first component of the given type whose label or button
	 * text contains text, or null if there is none.
	 */
	static Component find(Container c, Class<?> type, String text) {
		for (Component child : c.getComponents()) {
			String t = child instanceof JLabel ? ((JLabel) child).getText()
					: child instanceof AbstractButton ? ((AbstractButton) child).getText() : null;
			if (type.isInstance(child) && t != null && t.contains(text)) return child;
			if (child instanceof Container) {
				Component found = find((Container) child, type, text);
				if (found != null) return found;
			}
		}
		return null;
	}

	static Properties ini() throws Exception {
		Properties p = new Properties();
		try (FileReader r = new FileReader(INI.toFile())) {
			p.load(r);
		}
		return p;
	}
}
