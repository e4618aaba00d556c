/**
 * Exercises the native PTZ class from the console. It prints the library version and the found
 * devices, then opens the first device and prints the pan, tilt and zoom ranges. It then moves pan
 * relatively and absolutely and sweeps digital zoom, printing each returned status code, with
 * pauses between commands.
 */
public class Test {

	public static void main(String[] args) {
		
		System.out.println("PAN/TILT/ZOOM testing");
		System.out.println("=====================");
		System.out.println("DLL-Version: " + PTZ.getDLLVersion());
		System.out.println("");
		
		// At least one camera must be found; with none, devices[0] throws
		// ArrayIndexOutOfBoundsException.
		String[] devices = PTZ.findDevices();
		System.out.println("Found cameras: ");
		for (int i=0; i< devices.length; i++) System.out.println(devices[i]);
		System.out.println("");
		
		System.out.println("OpenDevice: " + PTZ.openDevice(devices[0]));
		
		PTZ.ControlInfo ci = PTZ.getPanInfo();
		System.out.println("Pan-Info:");
		System.out.print(" Min: " + ci.min);
		System.out.print(" Max: " + ci.max);
		System.out.print(" Step: " + ci.step);
		System.out.print(" Def: " + ci.def);
		System.out.print(" Flags: " + ci.flags);
		System.out.println("");
		ci = PTZ.getTiltInfo();
		System.out.println("Tilt-Info:");
		System.out.print(" Min: " + ci.min);
		System.out.print(" Max: " + ci.max);
		System.out.print(" Step: " + ci.step);
		System.out.print(" Def: " + ci.def);
		System.out.print(" Flags: " + ci.flags);	  
		System.out.println("");
		ci = PTZ.getZoomInfo();
		System.out.println("Zoom-Info:");
		System.out.print(" Min: " + ci.min);
		System.out.print(" Max: " + ci.max);
		System.out.print(" Step: " + ci.step);
		System.out.print(" Def: " + ci.def);
		System.out.print(" Flags: " + ci.flags);
		System.out.println("");
		
		System.out.println("Pan: " + PTZ.setMechanicalPanRelative(-10));
		pause(1000);
		System.out.println("Pan: " + PTZ.setMechanicalPanRelative(-10));
		pause(1000);

		System.out.println("Pan: " + PTZ.setMechanicalPanAbsolute(-10));
		pause(1000);
		System.out.println("Pan: " + PTZ.setMechanicalPanAbsolute(10));
		pause(1000);
	  System.out.println("Pan: " + PTZ.setMechanicalPanAbsolute(10));
	  pause(1000);
	  System.out.println("Pan: " + PTZ.setMechanicalPanAbsolute(0));
	  pause(1000);
 		// Steps absolute digital zoom from 50 to 190 in steps of 10, which is 15 commands half a
 		// second apart, then sets it back to 50.
 		for (int i = 50; i< 200; i+= 10) {
			System.out.println("Pan: " + PTZ.setDigitalZoomAbsolute(i));
			pause(500);
		}
		System.out.println("Pan: " + PTZ.setDigitalZoomAbsolute(50));
	  
	}
	
	public static void pause(long delay) {
		try {
			// Interruption is swallowed, so a pause can end early without any notice.
			Thread.sleep(delay);
		} catch (InterruptedException e) {}
	}
	
}
