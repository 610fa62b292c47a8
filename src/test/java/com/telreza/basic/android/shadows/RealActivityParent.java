package com.telreza.basic.android.shadows;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** An activity embedded in a tab host or group has that host as its parent, as the framework sets it. */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {
    @RealObject
    private Activity activity;

    @Implementation
    @Override
    protected Activity getParent() {
        Activity parent = super.getParent();
        // When Robolectric's shadow has no parent, fall back to the framework's own mParent field,
        // which is set when a host embeds the activity.
        return parent != null ? parent : ReflectionHelpers.<Activity>getField(activity, "mParent");
    }
}
