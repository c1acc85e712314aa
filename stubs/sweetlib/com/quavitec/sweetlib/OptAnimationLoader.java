/*
 * Stand-in for the maker's dialog library com.quavitec.sweetlib (see SweetAlertDialog): loads an
 * animation resource through the framework's AnimationUtils.
 */
package com.quavitec.sweetlib;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class OptAnimationLoader {

    public static Animation loadAnimation(Context context, int id) {
        return AnimationUtils.loadAnimation(context, id);
    }
}
