package com.telreza.basic.android.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An activity embedded by a tab host or activity group sees its host as its parent, as the framework sets it. */
@Implements(Activity.class)
public class RealParent extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    protected Activity getParent() {
        return ReflectionHelpers.getField(activity, "mParent");
    }
}
