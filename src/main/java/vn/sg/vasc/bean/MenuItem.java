package vn.sg.vasc.bean;

/**
 * One row of a menu or list: an icon, a name to dispatch on, a title and a description.
 */
public class MenuItem {
	public int icon;
	public String nameItem = "";
	public String title = "";
	public String descript = "";
}
