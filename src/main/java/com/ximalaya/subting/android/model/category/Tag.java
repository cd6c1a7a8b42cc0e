/*
 * One tag from the server answer: its position and shown name.
 */
package com.ximalaya.subting.android.model.category;

public class Tag {
	public long position;
	public String name;
}
