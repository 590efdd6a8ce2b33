/*
 * Copies seven generated R.raw ids into public static final int fields named exactly like their
 * resources. Each value is read from R.raw when this class initializes.
 */
package com.zaldeto.crosspromotion;

/**
 * The raw ids of the button images in res/raw.
 */
public class ResourceIds {
	public static final int ic_popok = R.raw.ic_popok;
	public static final int ic_popcanel = R.raw.ic_popcanel;
	public static final int ic_newexit_close = R.raw.ic_newexit_close;
	public static final int ic_newexit_topbg = R.raw.ic_newexit_topbg;
	public static final int ic_newexit_bottombg = R.raw.ic_newexit_bottombg;
	public static final int ic_newexit_yes = R.raw.ic_newexit_yes;
	public static final int ic_newexit_no = R.raw.ic_newexit_no;
}
