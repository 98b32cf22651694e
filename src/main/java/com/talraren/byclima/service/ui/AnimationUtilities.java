package com.talraren.byclima.service.ui;

import android.app.ActivityOptions;
import android.content.Context;
import android.os.Bundle;

import com.talraren.byclima.R;

/**
 * Utilità di supporto per le animazioni.
 */
public class AnimationUtilities {

    /**
     * The Bundle is built once on first use and then shared by all callers.
     */
    private static Bundle animationBundle;

    /**
     * Restituisce il Bundle che specifica l'animazione da usare per i movimenti avanti e indietro
     * dell'app.
     *
     * @param context Contesto da cui eseguire la chiamata.
     * @return Il Bundle con l'animazione.
     */
    public static Bundle getAnimationBundle(Context context) {

        // Only the first caller's context matters; later calls return the cached Bundle whatever
        // context is passed.
        if (animationBundle == null) {
            animationBundle = ActivityOptions.makeCustomAnimation(context.getApplicationContext(),
                    R.anim.move_left_100, R.anim.move_left_50).toBundle();
        }
        return animationBundle;
    }
}
