package tools;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Diese Klasse kann Nachrichten in eine Datei speichern
 */
public class Logger {
	private DateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.GERMANY);
	private DateFormat tf = new SimpleDateFormat("HH:mm:ss", Locale.GERMANY);
	private String logFileName = "";
	/**
	 * Starts inactive; until setActiv(true), writeEntry writes nothing but still reports success.
	 */
	private boolean activ = false;

	/**
	 * Konstruktor
	 * @param logFileName Der Dateiname der Datei, in die der Log geschrieben
	 * wird
	 */
	public Logger(String logFileName){
		this.logFileName = logFileName;
	}
	
	/**
	 * Schreibt eine Nachricht in den Logfile
	 * @param logEntry Die zu schreibende Nachricht
	 * @return true, wenn eingetragen wurde, false bei Fehler
	 */
	public boolean writeEntry(String logEntry){
		boolean erg = false;
		if(activ){
			try{
				Date today = new Date();
				// Each line reads "yyyy.MM.dd HH:mm:ss --- entry", ended by CRLF.
				String logLine = df.format(today) + " "+tf.format(today);
				logLine += " --- "+logEntry+"\r\n";
				// Opened in append mode and closed per entry, so each call reopens the file.
				try(DataOutputStream out = new DataOutputStream(new FileOutputStream(this.logFileName, true))){
					// writeBytes keeps only the low byte of each char, so characters beyond Latin-1
					// are altered.
					out.writeBytes(logLine);
					out.flush();
				}
				erg = true;
			}
			catch(FileNotFoundException e){
				
			}
			catch(IOException e){
	
			}
		}
		else{
			erg = true;
		}
		return erg;
	}
	
	/**
	 * Löscht alle Daten im Logfile
	 */
	public void clearLogFile(){
		try{
			// Opening without append truncates the file to zero length, whether or not logging is
			// active.
			DataOutputStream out = new DataOutputStream(new FileOutputStream(this.logFileName));
			out.close();
		}
		catch(FileNotFoundException e){
			
		}
		catch(IOException e){
			
		}
	}
	
	/**
	 * Aktiviert oder deaktiviert die Aufzeichnung
	 * @param activ Wenn true, wird der Log aktiviert
	 */
	public void setActiv(boolean activ){
		this.activ = activ;
	}
}
