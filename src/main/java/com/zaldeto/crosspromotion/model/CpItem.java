package com.zaldeto.crosspromotion.model;

/**
 * One promotion, as the server sends it in JSON.
 */
public class CpItem {
	public String clickTag;
	public String imageUrl;
	public String landscapeUrl;
	public String portraitUrl;
	public String backgroundColor;
}
