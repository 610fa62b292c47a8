/*
 * Tag entry whose id defaults to "1" and whose tag text starts empty.
 */
package com.telreza.basic.android.logic.model.bbshome;

public class ForumTagInfo {
	public String tab_id="1";
	public String tab_tag="";
}
