/*
 * One album: title is its grid text, album_id its item id.
 */
package com.ximalaya.subting.android.model.album;

public class HotAlbum {
	public long album_id;
	public String title;
}
