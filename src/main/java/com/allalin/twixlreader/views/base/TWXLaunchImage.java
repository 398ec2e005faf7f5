package com.allalin.twixlreader.views.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.allalin.twixlreader.R;

/**
 * Launch image, centred in its RelativeLayout. It carries the id my_image_view, which the loading
 * indicator is placed below.
 */
public final class TWXLaunchImage extends ImageView {
    public TWXLaunchImage(Context context) {
        super(context);
        setId(R.id.my_image_view);
        setImageResource(R.mipmap.ic_launcher);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        setLayoutParams(params);
    }
}
