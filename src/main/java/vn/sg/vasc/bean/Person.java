package vn.sg.vasc.bean;

import java.io.Serializable;

/**
 * A staff member, unit or flow picked as a recipient.
 */
public class Person implements Serializable {
	public String ID = "";
	public String name = "";
	public boolean xuLyChinh;
	public boolean noiLuuBanChinh;

	@Override
	public String toString() {
		return name;
	}
}
