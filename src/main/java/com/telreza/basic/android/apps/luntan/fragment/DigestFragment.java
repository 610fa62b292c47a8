/*
 * Reuses the newest-threads page with the filter "digest" and no automatic first load, so
 * loadData() has to be called from outside.
 */
package com.telreza.basic.android.apps.luntan.fragment;

/**
 * 精华主题：第一次切到这一页时由论坛页调用 loadData() 加载
 */
public class DigestFragment extends NewThemeFragment {

	@Override
	protected boolean loadsAtStart() {
		return false;
	}

	@Override
	protected String filter() {
		return "digest";
	}
}
