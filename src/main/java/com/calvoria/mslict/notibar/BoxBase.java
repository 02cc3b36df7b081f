/*
 * Plain public fields common to scene and device entries, with no behaviour of their own.
 */
package com.calvoria.mslict.notibar;

// 提示条上显示的对象（场景或设备）的公共信息
public class BoxBase {
	public String id;
	public String cgy;
	public String cls;
	public String agtid;
	public String name;
	public String icon;
	public String tsTitle;
	public int stat;
}
