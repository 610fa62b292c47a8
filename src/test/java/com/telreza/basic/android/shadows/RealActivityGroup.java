package com.telreza.basic.android.shadows;

import android.app.ActivityGroup;

import org.robolectric.annotation.Implements;

/** Lets ActivityGroup run the framework's own code, so embedded activities start. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent {
}
