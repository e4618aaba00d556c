/*
 * Callback that receives each pan-tilt-zoom command as a MyEvent.
 */
package httpServer;

import java.util.EventListener;

public interface MyListener extends EventListener {
	public void ptzMove(MyEvent e);
}
