package vn.sg.vasc.bean;

/**
 * A staff member, unit or flow picked as a recipient.
 */
public class Person {
	public String ID = "";
	public String name = "";
	public boolean xuLyChinh;
	public boolean noiLuuBanChinh;

	@Override
	public String toString() {
		return name;
	}
}
