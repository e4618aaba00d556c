package tools;

import java.awt.Font;
import java.awt.Image;
import java.util.Collections;

import javax.swing.ImageIcon;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Hilfsfunktionen für Schriften und Bilder
 */
public class Utils {

	/**
	 * Setzt die Schriftgröße aller Swing-Standardschriften
	 * @param size Die neue Schriftgröße
	 */
	public static void setFontSizeGlobal(int size) {
		for (Object key : Collections.list(UIManager.getDefaults().keys())) {
			Object value = UIManager.get(key);
			if (value instanceof Font) {
				UIManager.put(key, new FontUIResource(((Font) value).deriveFont((float) size)));
			}
		}
	}

	/**
	 * Lädt ein Bild aus dem Klassenpfad
	 * @param o Das Objekt, von dessen Klasse aus gesucht wird
	 * @param name Der Name der Ressource, z.B. "/images/logo.jpg"
	 * @return Das Bild
	 */
	public Image getImage(Object o, String name) {
		return getImageIcon(o, name).getImage();
	}

	/**
	 * Lädt ein Bild aus dem Klassenpfad als ImageIcon
	 * @param o Das Objekt, von dessen Klasse aus gesucht wird
	 * @param name Der Name der Ressource, z.B. "/images/ButtonUp.png"
	 * @return Das Icon
	 */
	public ImageIcon getImageIcon(Object o, String name) {
		return new ImageIcon(o.getClass().getResource(name));
	}
}
