/* Stand-in for Umeng push's message entity (a plain stand-in of the push service). */
package com.umeng.message.entity;

public class UMessage {
	/**
	 * Only text is kept, while Umeng's UMessage carries further fields such as title.
	 */
	public String text;
}
