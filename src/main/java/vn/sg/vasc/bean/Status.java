package vn.sg.vasc.bean;

/**
 * A code and its label, shown by label in spinners.
 */
public class Status {
	public String ten = "";
	public String ma = "";

	public Status() {
	}

	public Status(String ten, String ma) {
		this.ten = ten;
		this.ma = ma;
	}

	public String getMa() {
		return ma;
	}

	@Override
	public String toString() {
		return ten;
	}
}
