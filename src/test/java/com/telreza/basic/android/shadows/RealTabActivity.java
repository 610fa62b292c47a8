package com.telreza.basic.android.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;

/** Lets TabActivity run the framework's own code (Robolectric's default only records). */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityParent {
}
