/*
 * A public-field holder for one IO of a device, with no behaviour.
 */
package com.calvoria.mslict.notibar;

// 设备上的一个IO（开关）
public class BoxIO {
	public String idx;
	public String me;
	public String agtid;
	public int type;
	public int value;
}
