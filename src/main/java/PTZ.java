/**
 * Exposes a native pan/tilt/zoom library to Java as static methods. The library "PTZ" is loaded
 * once, when the class is first used. Each camera command is a native call that returns an int
 * status, which callers compare with the CAMERA_ constants. The three info getters copy a native
 * long array into a ControlInfo.
 */
public class PTZ {

	public static final int CAMERA_OK = 1;
	public static final int CAMERA_NOK = 0;
	public static final int CAMERA_BUSY = -1;
	public static final int CAMERA_NOT_OPEN = -2;	

	static {
		try {
			System.loadLibrary("PTZ");
			
		} catch(UnsatisfiedLinkError ule) {
			// A failed load is only printed, so the class still initialises; every native method
			// then throws UnsatisfiedLinkError when it is called.
			System.out.println(ule);
		}
	}
	
	// Returnwerte von getPanInfo(), getTiltInfo(), getZoomInfo()
	public static class ControlInfo {
	  /**
	   * The getters fill these fields in array order: index 0 min, 1 max, 2 step, 3 def, 4 flags.
	   */
	  public long min = 0;
	  public long max = 0;
	  public long step = 0;
	  public long def = 0;
	  public long flags = 0;
	}
			
	public static native String getDLLVersion();

	public static native int setMechanicalPanRelative(int value);
	public static native int setMechanicalPanAbsolute(int value);

	public static native int setMechanicalTiltRelative(int value);
	public static native int setMechanicalTiltAbsolute(int value);

	public static native int setDigitalPanAbsolute(int value);

	public static native int setDigitalTiltAbsolute(int value);

	public static native int setDigitalZoomRelative(int value);
	public static native int setDigitalZoomAbsolute(int value);
	
	public static native int resetDigitalZoom();
	public static native int resetDigitalPanTilt();
	public static native int resetMechanicalPanTilt();
	
	public static native int openDevice(String deviceName);
	public static native int closeDevice();
	public static native String[] findDevices();
		
	// Intern die Funktionen über den DLL-Bridge, dann
	// Rückgabe der Ergebnisse an das Java-Programm
	// Getriggert werden Sie über die "public-Versionen"
	private static native long[] _getPanInfo();
	private static native long[] _getTiltInfo();
	private static native long[] _getZoomInfo();		

	public static ControlInfo getPanInfo() {
	  ControlInfo ci = new ControlInfo();
	  // The native result must hold at least five entries; a shorter array throws
	  // ArrayIndexOutOfBoundsException. Tilt and zoom below map their arrays the same way.
	  long[] c = _getPanInfo();
	  ci.min = c[0];
	  ci.max = c[1];
	  ci.step = c[2];
	  ci.def = c[3];
	  ci.flags = c[4];
	  return ci; 
	}

	public static ControlInfo getTiltInfo() {
	  ControlInfo ci = new ControlInfo();
	  long[] c = _getTiltInfo();
	  ci.min = c[0];
	  ci.max = c[1];
	  ci.step = c[2];
	  ci.def = c[3];
	  ci.flags = c[4]; 
	  return ci;	  
	}
	
	public static ControlInfo getZoomInfo() {
	  ControlInfo ci = new ControlInfo();
	  long[] c = _getZoomInfo();
	  ci.min = c[0];
	  ci.max = c[1];
	  ci.step = c[2];
	  ci.def = c[3];
	  ci.flags = c[4];
	  return ci;	  
	}
	
}
