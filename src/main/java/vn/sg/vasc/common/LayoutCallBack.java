package vn.sg.vasc.common;

/** Told the height a list needs once its rows are loaded. */
public interface LayoutCallBack {
	void updateHeight(int height);
}
