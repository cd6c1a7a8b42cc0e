/*
 * Target type of MainActivity's second parse; only tags is kept.
 */
package com.ximalaya.subting.android.model.category;

import java.util.List;

public class CategoryChlidModel {
	public List<Tag> tags;
}
