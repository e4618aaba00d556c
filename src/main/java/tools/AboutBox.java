/*
 * Shows a fixed-size about dialog with a version line, credit text and a logo, closed by an OK
 * button. Each constructor picks a position and then calls start. start builds a separate inner
 * JDialog owned by this object, lays it out with TableLayout and makes it visible.
 */
package tools;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import info.clearthought.layout.TableLayout;

public class AboutBox extends JDialog {
	private static final long serialVersionUID = 7339793471335915631L;
	private int x = 0;
	private int y = 0;
	private String titel = "";
	private String version = "";
	private JDialog dialog;
	
	public AboutBox(JFrame parent, String titel, String version, boolean modal){
		this.titel = titel;
		this.version = version;
		// Without a parent, the top-left corner goes to the screen centre, e.g. 960,540 on a
		// 1920x1080 screen. With a parent it matches the parent's corner.
		if(parent == null){
			this.x = Toolkit.getDefaultToolkit().getScreenSize().width/2;
			this.y = Toolkit.getDefaultToolkit().getScreenSize().height/2;
		}
		else{
			x = parent.getX();
			y = parent.getY();
		}
		start(modal);
	}
	
	public AboutBox(JFrame parent, String titel, String version) {
		this.titel = titel;
		this.version = version;
		if(parent == null){
			this.x = Toolkit.getDefaultToolkit().getScreenSize().width/2;
			this.y = Toolkit.getDefaultToolkit().getScreenSize().height/2;
		}
		else{
			x = parent.getX();
			y = parent.getY();
		}
		start(true);
	}

	private void start(boolean modal) {
		// If modal is true, setVisible below blocks the constructor until OK disposes this dialog.
		dialog = new JDialog(this, modal);
		dialog.setTitle(titel);
		dialog.setBounds(x, y, 300, 280);
		dialog.setResizable(false);
		dialog.setIconImage(new Utils().getImage(this, "/images/logo.jpg"));
		double border = 5.0;
		// Under TableLayout, 5.0 is a fixed pixel border and fractions share the remaining space.
		// This gives five 20% columns, and rows of 30%, 30%, 30%, a gap and a 10% button row.
		double size[][] =
			{{border, 0.2, 0.2, 0.2, 0.2, 0.2, border},
			{border, 0.3, 0.3, 0.3, border, 0.1, border}};
		JPanel panel = new JPanel();
		panel.setLayout(new TableLayout(size));
		panel.setBorder(BorderFactory.createLoweredBevelBorder());
		JLabel label;
		String htmlCode = "<html>"+
		"<center>Version: "+version+"</center>"+
		"<center></center>"+
		"<center>Jonas Muster</center>"+
		"<br><center>www.muster.example</center>"+
		"<center>(c) 2008</center>"+
		"</html>";
		label = new JLabel(htmlCode, SwingConstants.CENTER); 
		// Spans columns 1-3 and rows 1-4, including the gap row.
		panel.add(label, "1, 1, 3, 4");
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				dialog.dispose();
			}
		});
		panel.add(ok, "3, 5");
		// The logo occupies columns 4-5 across the three 30% rows.
		label = new JLabel(new Utils().getImageIcon(this, "/images/logo_g.gif"));
		panel.add(label, "4,1,5,3");
		
		dialog.add(panel);
		dialog.setVisible(true);
	}

}
