package vn.sg.vasc.common;

/** Receives the body of a finished request. */
public interface SuccessCallBack {
	void success(String string);
}
