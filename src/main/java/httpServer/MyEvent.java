/*
 * Carries a pan-tilt-zoom command to listeners: ptzTyp names the axis or HOME and whether the
 * amount is relative or absolute, and move holds that amount.
 */
package httpServer;

import java.util.EventObject;

public class MyEvent extends EventObject {
	private static final long serialVersionUID = 1385968920066088666L;
	public static enum PtzTyp{
		NONE, PANREL, PANABS, TILTREL, TILTABS, ZOOMREL, ZOOMABS, HOME
	}
	public int move = 0;
	public PtzTyp ptzTyp = PtzTyp.NONE;

	/**
	 * Leaves ptzTyp as NONE and move as 0.
	 */
	MyEvent(Object source){
		super(source);
	}

	/**
	 * typ decides whether move is relative or absolute.
	 */
	MyEvent(Object source, PtzTyp typ, int move){
		super(source);
		this.move = move;
		ptzTyp = typ;
	}
}
