/*
 * Holds one day of a work schedule as plain strings: a date plus content, place and participants,
 * each kept separately for the morning and the afternoon. Fields are set one at a time through the
 * setters and read back by LichAdapter, which joins each half-day's three values into one line.
 */
package vn.sg.vasc.bean;

/**
 * One day of a work schedule: the morning's and the afternoon's content, place and participants.
 */
public class Lich {
	/**
	 * No field is checked or given a default, so each stays null until its setter runs.
	 */
	private String date, contentSang, contentChieu, addressSang, addressChieu, componentSang, componentChieu;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getContentSang() {
		return contentSang;
	}

	public void setContentSang(String contentSang) {
		this.contentSang = contentSang;
	}

	public String getContentChieu() {
		return contentChieu;
	}

	public void setContentChieu(String contentChieu) {
		this.contentChieu = contentChieu;
	}

	public String getAddressSang() {
		return addressSang;
	}

	public void setAddressSang(String addressSang) {
		this.addressSang = addressSang;
	}

	public String getAddressChieu() {
		return addressChieu;
	}

	public void setAddressChieu(String addressChieu) {
		this.addressChieu = addressChieu;
	}

	public String getComponentSang() {
		return componentSang;
	}

	public void setComponentSang(String componentSang) {
		this.componentSang = componentSang;
	}

	public String getComponentChieu() {
		return componentChieu;
	}

	public void setComponentChieu(String componentChieu) {
		this.componentChieu = componentChieu;
	}
}
