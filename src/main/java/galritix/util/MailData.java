/*
 * Serializable holder for one mail address and a registration flag that starts as true.
 */
package galritix.util;

import java.io.Serializable;

public class MailData implements Serializable {

	private static final long serialVersionUID = 6255752248513019027L;

	private String mMailAdress;
	private boolean mRegist = true;

	public boolean getRegist() {
		return this.mRegist;
	}

	public void setRegist(boolean b) {
		this.mRegist = b;
	}

	public String getMailAdress() {
		return Global.getFormating(this.mMailAdress);
	}

	public void setMailAdress(String line) {
		// The address goes through Global's formatting helpers both when it is stored, with 255
		// passed as a limit, and when it is read.
		this.mMailAdress = Global.setFormating(line, 255);
	}

}
