/*
 * Stand-in for the updater jauus.jar, which asks an update server and is outside code not to
 * be had here. It contacts nothing: with -withrequest it asks the user whether to take the
 * update for the application that -application names; Yes exits 2 (an update is ready), No
 * exits 0.
 */
import javax.swing.JOptionPane;

public class Jauus {

	public static void main(String[] args) {
		boolean withRequest = false;
		String application = "";
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-withrequest")) withRequest = true;
			else if (args[i].equals("-application") && i + 1 < args.length) application = args[++i];
		}
		int answer = JOptionPane.NO_OPTION;
		if (withRequest) {
			answer = JOptionPane.showConfirmDialog(null, "Take the update for " + application + "?",
					"Update", JOptionPane.YES_NO_OPTION);
		}
		System.exit(answer == JOptionPane.YES_OPTION ? 2 : 0);
	}
}
