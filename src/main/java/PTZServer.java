/*
 * Runs a small Swing window that drives a pan/tilt/zoom camera through the native PTZ class and
 * also accepts camera commands over HTTP. start builds the window and menus and lists the devices
 * from PTZ.findDevices in a combo box. It then loads the saved settings, which set the HTTP port
 * and camera name, and only after that binds the server socket and starts ServerThread. Buttons,
 * the combo box and HTTP events all end in static PTZ calls. Settings live in an ini file in the
 * working directory and are written back when the window closes, when logging is toggled and when
 * a camera is chosen.
 */
import httpServer.HTTPRequestHandler;
import httpServer.MyEvent;
import httpServer.MyListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import info.clearthought.layout.TableLayout;

import org.apache.batik.util.PreferenceManager;

import tools.AboutBox;
import tools.Logger;
import tools.Utils;

public class PTZServer {

	final String INFOSTRING = "SpherePTZ";
	final String VERSION = "V1.01c";
	
	/**
	 * Default port; setPreferences replaces it with the stored HttpPort value, and it runs before
	 * the socket is bound.
	 */
	int httpPort = 8083;	
	/**
	 * Currently selected device name; it is set from the combo box or from the single found
	 * device, and saved as CameraName.
	 */
	String cameraName = "";
	
	JFrame frame;
	JMenuBar menuBar;
	JMenu menuSettings;
	JMenu menuHelp;
	JCheckBoxMenuItem cbMenuLogActiv;
	JMenuItem menuItemClearLog;
	JMenuItem menuItemAbout;
	JMenuItem menuItemUpdate;
	
	JPanel panelView;
	JButton bUp, bDown, bLeft, bRight, bHome, bZoomIn, bZoomOut;
	JComboBox cbCamera ;
	JLabel cameraStatus;
	
	/**
	 * Bound in start and read by ServerThread's accept loop; the thread is started only after
	 * binding succeeds.
	 */
	ServerSocket server_socket;
	
	Logger log;
	
	/**
	 * Created with the object so that the window's close handler can call stop on it even when the
	 * server thread was never started.
	 */
	ServerThread serverThread = new ServerThread();
	
	public static void main(String[] args) {
		new PTZServer().start();
	}
	
	
	public void start() {
		Utils.setFontSizeGlobal(11);
				
		// The logger is created first because setPreferences and the camera listeners write to it.
		log = new Logger(getLogFileName());
		
		frame = new JFrame(INFOSTRING);
		frame.setBounds(0, 0, 350, 200);
		frame.setResizable(false);
		frame.setIconImage(
				new Utils().getImage(this, "/images/sphereptz.jpg"));
		
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Http-Listener stoppen
				serverThread.stop();
				// Preferences speichern
				try {
					// Closing saves window position, port, camera name and log flag before exit; a
					// store failure is only printed, so the application still exits.
					storePreferences();
				} catch (BackingStoreException e1) {
					e1.printStackTrace();
				}
				System.exit(0);
			}
		});
		
		
		// Seitenränder
		double border = 5;
		double iconHeight = 36;
		
		// HauptFrame: zwei Spalten, eine Zeile
		double[][] frameSize = {{border, 140, border, TableLayout.FILL, border},  
				{border, 0.99, border}};
		
		// Two panels side by side: a 140-pixel control column and a settings column that fills the
		// rest, each framed by 5-pixel borders.
		frame.setLayout(new TableLayout(frameSize));
		
		// Elemente für PanelView
		double[][] viewSize = { 
		  {TableLayout.FILL, iconHeight, border, iconHeight, border, 
				iconHeight, TableLayout.FILL}, 
		  {TableLayout.FILL, iconHeight, border, iconHeight, border, 
				iconHeight, TableLayout.FILL} };
		
		// A 3x3 grid of 36-pixel cells with 5-pixel gaps, centred by FILL rows and columns; the
		// buttons sit at "col, row" indices 1, 3 and 5, so "3, 1" is top centre.
		panelView = new JPanel();
		panelView.setLayout(new TableLayout(viewSize));		
		panelView.setBorder(BorderFactory.createLoweredBevelBorder());
		
		
		// Elemente für PanelSettings
		double[][] settingsSize = {  
				{border, 0.99, border}, 
				{border, 0.2, 0.2, 0.2, 0.2, 0.2, border} } ; 

		// One column with five rows, each taking 20% of the height; the combo box goes in row 1
		// and the status label in row 3.
		JPanel panelSettings = new JPanel();
		panelSettings.setLayout(new TableLayout(settingsSize));
		panelSettings.setBorder(BorderFactory.createLoweredBevelBorder());

			
		// Buttons mit Actionlistener
		// Up
		bUp = new JButton(new Utils().getImageIcon(this, "/images/ButtonUp.png"));
		panelView.add(bUp, "3, 1");
		bUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each arrow click moves the mechanical axis by a fixed 10; the status code
				// returned by PTZ is ignored.
				PTZ.setMechanicalTiltRelative(10);
			}
		});
		// Down
		bDown = new JButton(new Utils().getImageIcon(this, "/images/ButtonDown.png"));
		panelView.add(bDown, "3, 5");
		bDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PTZ.setMechanicalTiltRelative(-10);
			}
		});
		// Left
		bLeft = new JButton(new Utils().getImageIcon(this, "/images/ButtonLeft.png"));
		panelView.add(bLeft, "1, 3");
		bLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PTZ.setMechanicalPanRelative(-10);
			}
		});
		// Right
		bRight = new JButton(new Utils().getImageIcon(this, "/images/ButtonRight.png"));
		panelView.add(bRight, "5, 3");
		bRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PTZ.setMechanicalPanRelative(10);
			}
		});
		// Home
		bHome = new JButton(new Utils().getImageIcon(this, "/images/ButtonHome.png"));
		panelView.add(bHome, "3, 3");
		bHome.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Home undoes digital zoom, then digital pan/tilt, then the mechanical position;
				// the HTTP HOME event uses the same sequence.
				PTZ.resetDigitalZoom();
				PTZ.resetDigitalPanTilt();
				PTZ.resetMechanicalPanTilt();
			}
		});
		// ZoomIn
		bZoomIn = new JButton(new Utils().getImageIcon(this, "/images/ButtonZoomIn.png"));
		panelView.add(bZoomIn, "5, 1");
		bZoomIn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Zoom uses the digital relative command, 10 up or down per click.
				PTZ.setDigitalZoomRelative(10);
			}
		});
		// ZoomOut
		bZoomOut = new JButton(new Utils().getImageIcon(this, "/images/ButtonZoomOut.png"));
		panelView.add(bZoomOut, "1, 1");
		bZoomOut.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				PTZ.setDigitalZoomRelative(-10);
			}
		});
					
		// Menü
		// Settings
		menuBar = new JMenuBar();
		menuSettings = new JMenu("Settings...");
		// Starts unchecked; setPreferences then applies the stored LogActiv value.
		cbMenuLogActiv = new JCheckBoxMenuItem("Log activ");
		cbMenuLogActiv.setState(false);
		cbMenuLogActiv.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		// Speichern
	   		try {
					// Toggling saves at once; storePreferences also passes the new state to the
					// logger, so the change takes effect here.
					storePreferences();
				} catch (BackingStoreException e1) {
				}
	   	}
	  });
	  menuSettings.add(cbMenuLogActiv);
	  menuItemClearLog = new JMenuItem("Clear Log");
	  menuItemClearLog.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		// Dialogbox
            Object[] options = { "Yes", "No" };
            // showOptionDialog returns the index of the chosen option: 0 is "Yes", 1 is "No", and
            // -1 means the dialog was closed without a choice.
            int res = JOptionPane.showOptionDialog(null, "Really clear log file?",
        				"Clear Log file", JOptionPane.DEFAULT_OPTION,
        				JOptionPane.INFORMATION_MESSAGE, null, options, null);
            // Yes
            if (res == 0) {
            	log.clearLogFile();
            }
	   	}
	  });
	  menuSettings.add(menuItemClearLog);
	  // Menüleiste
	  menuBar.add(menuSettings);
		
	  // Platzhalter für "Help"
	  menuBar.add(Box.createHorizontalGlue());
		
	  // Menü-Help
	  menuHelp = new JMenu("Help");
	  menuItemAbout = new JMenuItem("About");
	  menuItemAbout.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		new AboutBox(frame, "About [" + INFOSTRING + "]", VERSION);
	   	}
	  });
	  menuHelp.add(menuItemAbout);
	  // Update
	  menuItemUpdate = new JMenuItem("Searching for update...");
	  menuItemUpdate.addActionListener(new ActionListener() {
	   	public void actionPerformed(ActionEvent e) {
	   		
	   		String classpath = System.getProperty("java.class.path");
	   		String path = "java -cp " + classpath + " -jar " + "jauus.jar -withrequest -application " + INFOSTRING;
	   		
	   		// Updater in eigenem Thread, damit das Fenster nicht blockiert; seine Ausgabe geht auf die Konsole
	   		menuItemUpdate.setEnabled(false);
	   		new Thread(new Runnable() {
	   		public void run() {
	   		Process proc;
				try {
					// The command is split on single spaces into arguments; for example "java -cp
					// app.jar -jar jauus.jar -withrequest -application SpherePTZ" becomes eight
					// tokens.
					proc = new ProcessBuilder(path.split(" ")).inheritIO().start();
					try {
						// waitFor blocks this background thread, not the window, until the updater
						// exits.
						int ret = proc.waitFor();
						System.out.println("Return vom Updater: " + ret);
						// Ende, falls Update zur Installation bereit ist
						if (ret == 2) {
							// Only exit code 2 leads to the restart prompt; any other code is just
							// printed.
							JOptionPane.showMessageDialog(null, 
				    				  "The application must be restarted for the new featues");
						}
						
					} catch (InterruptedException e1) {
						JOptionPane.showMessageDialog(null, "Update interrupted: " + e1);
					}
				} catch (IOException e1) {
					JOptionPane.showMessageDialog(null, "Updater could not be started: " + e1);
				}
				// Reached after success or after either caught failure, so the menu item becomes
				// usable again.
				menuItemUpdate.setEnabled(true);
	   		}
	   		}).start();
	   	}
	  });
	  menuHelp.add(menuItemUpdate);
	  // Menüleiste
	  menuBar.add(menuHelp);		
	  
	  frame.setJMenuBar(menuBar);
	  
	  // Hinzufügen der Panels (Spalten)
	  frame.add(panelView, "1, 1, f, f");
	  frame.add(panelSettings, "3, 1, f, f");
	  
	  // Listbox für die Kameraauswahl
	  cameraStatus = new JLabel("nicht geöffnet");
	  panelSettings.add(cameraStatus, "1,3");	  
	  
	  // The device list is read once at start-up; the combo box is built from this array and is
	  // not refreshed later.
	  String[] foundDevices = PTZ.findDevices();
	  
	  //Create the combo box
	  cbCamera = new JComboBox(foundDevices);
	  panelSettings.add(cbCamera, "1, 1");	  

	  //Lets listen for events from the combo box.
    cbCamera.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Each selection reopens the device through connectCamera, logs the choice and saves
			// it as CameraName.
			cameraName = cbCamera.getSelectedItem().toString();
		  connectCamera(cameraName);
		  log.writeEntry("camera selected: " + cameraName);
		  // Speichern
		  try {
				storePreferences();
			} catch (BackingStoreException e1) {
				e1.printStackTrace();
			}
		}
	});

	  // Must run after cbCamera and cameraStatus exist, because it selects the stored camera in
	  // the combo box, and before the socket is bound, because it sets httpPort.
	  setPreferences();
	  
	  // wichtig, wenn nur eine Cam angeschlossen ist, weil dann der Eventlistener der ComboBox nicht anspringt !!!
    if (foundDevices.length == 1) {
    	cameraName = foundDevices[0];
    	connectCamera(cameraName);
    	log.writeEntry("one camera found: " + cameraName);
    }    

	  // HTTP-Server starten
		try {
			// Binds to the stored or default port; if that fails, only a log entry is written and
			// the window still opens, without HTTP control.
			server_socket = new ServerSocket(httpPort);
			log.writeEntry("httpServer running on port " + server_socket.getLocalPort());
			
			// Listener als Thread starten
			Thread thread = new Thread(serverThread);
			thread.start();
												
		} catch (IOException e) {
			log.writeEntry("Fehler beim erzeugen des Socket: " + e);
		}
			
		frame.setVisible(true);
	}

	private void connectCamera(String deviceName) {
		// Any open device is closed before the new one is opened. The label checks only for
		// CAMERA_OK, so CAMERA_NOK, CAMERA_BUSY and CAMERA_NOT_OPEN all show as not open.
		PTZ.closeDevice();
		int erg = PTZ.openDevice(deviceName);
		if (erg == PTZ.CAMERA_OK) cameraStatus.setText("Geöffnet");
		else                      cameraStatus.setText("Nicht geöffnet");
	}
	
	class ServerThread implements Runnable {
		
	/**
	 * Set true when run starts and false by stop; the loop checks it only between accepted
	 * connections.
	 */
	boolean running = false;
	
		public void stop() {
			running = false;
		}
	
		public void run() {
			Socket socket;
			running = true;
			while (running) {
				try {
					// Auf Request warten
					socket = server_socket.accept();
				  	
					// Request-Handler starten und Eventlistener anfügen
					HTTPRequestHandler request = new HTTPRequestHandler(socket);

					// Turns each HTTP event into PTZ calls: relative and absolute pan and tilt are
					// mechanical, zoom is digital, and HOME runs the same reset sequence as the
					// Home button. NONE matches no branch and does nothing.
					request.addMyListener(new MyListener() {
						@Override
						public void ptzMove(MyEvent e) {
							if  (e.ptzTyp != MyEvent.PtzTyp.NONE) {
								if (e.ptzTyp == MyEvent.PtzTyp.PANREL) {
									PTZ.setMechanicalPanRelative(e.move);
								} else if (e.ptzTyp == MyEvent.PtzTyp.PANABS) {
									PTZ.setMechanicalPanAbsolute(e.move);
								} else if (e.ptzTyp == MyEvent.PtzTyp.TILTREL) {
									PTZ.setMechanicalTiltRelative(e.move);
								} else if (e.ptzTyp == MyEvent.PtzTyp.TILTABS) {
									PTZ.setMechanicalTiltAbsolute(e.move);
								} else if (e.ptzTyp == MyEvent.PtzTyp.ZOOMREL) {
									PTZ.setDigitalZoomRelative(e.move);
								}
							}
							if (e.ptzTyp == MyEvent.PtzTyp.ZOOMABS) {
								PTZ.setDigitalZoomAbsolute(e.move);
							} else
							if (e.ptzTyp == MyEvent.PtzTyp.HOME) {
								PTZ.resetDigitalZoom();
								PTZ.resetDigitalPanTilt();
								PTZ.resetMechanicalPanTilt();
							}
						}
		  		});
				
		  		// Each request is handled on its own thread, so the accept loop can take the next
		  		// connection at once.
		  		Thread thread = new Thread(request);
		  		thread.start();
		  		
				} catch (IOException e) {
		  		//Fehler beim Ausführen eines Request
					e.printStackTrace();
				} catch (Exception e) {
					// Any other failure while setting up a request is logged, and the loop keeps
					// accepting.
					log.writeEntry("Fehler beim starten des Http-Request: " + e);
				}
			}			
		}
		
	}

	
	
	// ***** INI-FILE ********************************************************
	
	void storePreferences() throws BackingStoreException {
  	
		// Preferences in Ini-Datei speichern
  	PreferenceManager prefs = new PreferenceManager(getIniFileName());
  	// Points the preference files at the working directory, falling back to "." when user.dir is
  	// unset.
  	PreferenceManager.setPreferenceDirectory(System.getProperty("user.dir", "."));
  	
		// Preferenzwerte laden
		try {
			// Loading first keeps any other keys in the file when it is saved again; a failed load
			// is logged and the current values are still written.
			prefs.load();
		} catch (IOException e) {
			log.writeEntry("Fehler beim Speichern der Preferenzwerte: " + e);
		}
		prefs.setString("WindowXpos", String.valueOf(frame.getX()));
		prefs.setString("WindowYpos", String.valueOf(frame.getY()));
		prefs.setString("HttpPort", String.valueOf(httpPort));
		prefs.setString("CameraName", cameraName);
		prefs.setString("LogActiv", Boolean.toString(cbMenuLogActiv.getState()));
  	  	
  	//Für Log-Datei setzten
  	log.setActiv(cbMenuLogActiv.getState());
  	
  	try {
			prefs.save();
		} catch (IOException e) {
			log.writeEntry("Fehler beim Speichern der Preferenzwerte: " + e);
		}
  	
  }

	  
	  
	 void setPreferences() {
		// Defaultwerte für Preferences
  	HashMap<String, String>  defaults = new HashMap<String, String>();
  	// Defaults apply to keys missing from the file; an empty LogActiv parses as false, so logging
  	// starts off.
  	defaults.put("WindowXpos", "0");
  	defaults.put("WindowYpos", "0");
  	defaults.put("HttpPort", String.valueOf(httpPort));
  	defaults.put("CameraName", "not selected");
  	defaults.put("LogActiv", "");

  	// Preferences aus Ini-Datei lesen
  	PreferenceManager prefs = new PreferenceManager(getIniFileName(), defaults);
  	PreferenceManager.setPreferenceDirectory(System.getProperty("user.dir", "."));
  	
  	// Preferenzwerte laden
		try {
			prefs.load();
		} catch (IOException e) {
			log.writeEntry("Fehler beim Laden der Preferentwerte: " + e);
		}
		// The log flag is applied before the first entry is written.
		cbMenuLogActiv.setState(Boolean.parseBoolean(prefs.getString("LogActiv")));
  	log.setActiv(cbMenuLogActiv.getState());
		log.writeEntry("Program started");
  	// Einstellungen
  	frame.setLocation(
  			Integer.parseInt(prefs.getString("WindowXpos")),
  			Integer.parseInt(prefs.getString("WindowYpos"))); 
  	// Stored values must be integers: a non-numeric WindowXpos, WindowYpos or HttpPort throws
  	// NumberFormatException from parseInt.
  	httpPort = Integer.parseInt(prefs.getString("HttpPort"));
  	cameraName = prefs.getString("CameraName");
  	cbCamera.setSelectedItem(cameraName); // setzt dann ein Event, camera wird geöffnet
	}
	 
	String getIniFileName() {
  	// Named after the runtime class, so for this default-package class the file is PTZServer.ini;
  	// the log file below follows the same rule with ".log".
  	return getClass().getName() + ".ini"; 
  } 

	String getLogFileName() {
  	return getClass().getName() + ".log"; 
  } 

	 
}
