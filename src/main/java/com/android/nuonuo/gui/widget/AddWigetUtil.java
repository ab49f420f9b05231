/*
 * Provides one lazily created shared instance and a helper that inflates
 * R.layout.animation_progressbar and starts the R.anim.retateleft animation on its R.id.imageView.
 * The view is inflated without a parent, so the caller must add it to a container.
 */
package com.android.nuonuo.gui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.nuonuo.R;

public class AddWigetUtil {
    public static AddWigetUtil addWigetUtil;

    public static AddWigetUtil getWigetUtil() {
        // The instance is created on first call and the same one is returned afterwards.
        if (addWigetUtil == null) {
            addWigetUtil = new AddWigetUtil();
        }
        return addWigetUtil;
    }


    public View addProgressBar(Context context) {
        // A null parent means no layout params from a container apply until the caller attaches
        // the view.
        View view = LayoutInflater.from(context).inflate(R.layout.animation_progressbar, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        Animation aty = AnimationUtils.loadAnimation(context, R.anim.retateleft);
        imageView.startAnimation(aty);
        return view;
    }
}
