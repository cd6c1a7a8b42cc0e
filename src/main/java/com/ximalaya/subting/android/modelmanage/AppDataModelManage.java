/*
 * Eager singleton holding two strings with no locking. MainActivity sets both on the main thread
 * before any background task reads the id. Both read null until set.
 */
package com.ximalaya.subting.android.modelmanage;

/**
 * The app's id on the album server and its title, set once at start.
 */
public class AppDataModelManage {
	/**
	 * Built at class load, so getInstance never returns null and every caller shares this object.
	 */
	private static final AppDataModelManage instance = new AppDataModelManage();
	private String id;
	private String title;

	public static AppDataModelManage getInstance() {
		return instance;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
