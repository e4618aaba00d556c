package tools;

import java.util.ArrayList;
import java.util.Date;

/**
 * Liste mit den IP-Adressen, die zugegriffen haben
 */
public class IpAddressList {
	/**
	 * The three lists run in parallel: one index is one entry, so every change must touch all
	 * three.
	 */
	private ArrayList<String> ipAddress = new ArrayList<String>();
	private ArrayList<Date> lastAccess = new ArrayList<Date>();
	private ArrayList<Integer> ipCount = new ArrayList<Integer>();
	
	/**
	 * Löscht alle Einträge der Liste
	 */
	public void clear(){
		ipAddress.clear();
		lastAccess.clear();
		ipCount.clear();
	}
	
	/**
	 * Fügt eine Adresse in die Liste ein <br><br>
	 * Wenn die Adresse schon vorhanden ist, wird der Zähler erhöht
	 * wird "lastAccessDate" auf das aktuelle Datum gesetzt
	 * @param ipAddress Die hinzuzufügende IP-Adresse
	 */
	public void add(String ipAddress){
		// Matching uses equals, so each address is stored only once.
		int index = this.ipAddress.indexOf(ipAddress);	
		if(index < 0){
			this.ipAddress.add(ipAddress);
			this.lastAccess.add(new Date());
			this.ipCount.add(1);
		}
		else{
			this.lastAccess.set(index, new Date());
			// Finds the index again and adds one; a second add of an address gives a count of 2.
			this.incCountAt(ipAddress);
		}
	}
	
	/**
	 * Entfernt den Eintrag in einer bestimmten Zeile
	 * @param i Die Zeilennummer, bei der entfernt wird
	 */
	public void removeAt(int i){
		// Later rows move up by one, so indexes held from before are stale.
		this.ipAddress.remove(i);
		this.lastAccess.remove(i);
		this.ipCount.remove(i);
	}
	
	/**
	 * Liest die IP-Adresse in einer bestimmten Zeile
	 * @param i Die Zeilennummer, die gelesen wird
	 * @return Die IP-Adresse in dieser Zeile
	 */
	public String getIpAddressAt(int i){
		// Row indexes outside 0 to size()-1 throw IndexOutOfBoundsException.
		return this.ipAddress.get(i); 
	}
	
	/**
	 * Liest den Zählerstand einer bestimmten Zeile
	 * @param i Die Zeilennummer, in der der Zählerstand gelesen wird
	 * @return den Zählerstand in dieser Zeilen
	 */
	public int getCountAt(int i){
		return this.ipCount.get(i);
	}
	
	/**
	 * Liest den Zählerstand einer bestimmten IP-Adresse
	 * @param ipAddress Die IP-Adresse, deren Zählerstand gelesen wird
	 * @return Den Zählerstand dieser IP-Adresse
	 */
	public int getCountAt(String ipAddress){
		int index = this.ipAddress.indexOf(ipAddress);
		if(index >= 0){
			return this.ipCount.get(index);
		}
		// An unknown address counts as 0 rather than throwing.
		return 0;
	}
	
	/**
	 * Erhöht den Zählerstand für eine bestimmte IP-Adresse
	 * @param ipAddress Die IP-Adresse, deren Zähler erhöht wird
	 */
	public void incCountAt(String ipAddress){
		int index = this.ipAddress.indexOf(ipAddress);
		// An unknown address is ignored; no entry is created here.
		if(index >= 0){
			int count = this.ipCount.get(index);
			count++;
			this.ipCount.set(index, count);
		}
	}
	
	/**
	 * Liest das Datum des letzten Zugriffes in einer bestimmten Zeile
	 * @param i Die Zeilennummer, die gelesen wird
	 * @return Das Datum des letzten Zugriffes
	 */
	public Date getLastAccessAt(int i){
		return this.lastAccess.get(i);
	}
	
	/**
	 * Liest das Datum des letzten Zugriffes für eine bestimmte IP-Adresse
	 * @param ipAddress Die IP-Adresse, deren Datum gelesen wird
	 * @return Das Datum des letzten Zugriffes an dieser IP-Adresse
	 */
	public Date getLastAccessAt(String ipAddress){
		int index = this.ipAddress.indexOf(ipAddress);
		if(index >= 0){
			return this.lastAccess.get(index);
		}
		// An unknown address gives null, so callers must check.
		return null;
	}
	
	/**
	 * Liefert die Anzahl der Einträge
	 * @return Die Anzahl der belegten Zeilen
	 */
	public int size(){
		return this.ipAddress.size();
	}
}
