package com.quavitec.exportmessages.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AnimationSet;

import com.quavitec.exportmessages.R;
import com.quavitec.sweetlib.OptAnimationLoader;

/**
 * Base of the app's own dialogs, whose layouts carry their own titles: no window title, and the
 * modal_in animation when the dialog starts.
 */
public class GenericSweetDialog extends Dialog {

    private AnimationSet mModalInAnim;

    public GenericSweetDialog(Context context) {
        super(context);
        mModalInAnim = (AnimationSet) OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before the subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(mModalInAnim);
    }
}
