package vn.sg.vasc.vanban;

/**
 * The unit's flows, picked when processing a document.
 */
public class TreeXuLyLuongFragment extends TreeDuyetLuongFragment {
}
