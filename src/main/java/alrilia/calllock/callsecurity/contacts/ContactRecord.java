/*
 * Mutable contact holder with name, number and an enabled flag starting true.
 */
package alrilia.calllock.callsecurity.contacts;

public class ContactRecord {
	String name;
	String number;
	Boolean enabled = true;

	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}
}
