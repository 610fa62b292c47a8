package com.telreza.basic.android.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Lets ActivityGroup run the framework's own code, so embedded activities start. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends ShadowActivity {
}
