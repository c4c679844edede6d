/*
 * Holds one table row's id, name and number as filled by ContactDatabase's get methods.
 */
package alrilia.calllock.callsecurity.contacts;

public class ContactRow {

	String id;
	String name;
	String number;

	public ContactRow(String id, String name, String pNumber) {
		this.id = id;
		this.name = name;
		this.number = pNumber;
	}

	public String getNumber() {
		return number;
	}

}
