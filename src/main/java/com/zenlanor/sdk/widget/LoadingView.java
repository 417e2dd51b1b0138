/*
 * Compound view that inflates a loading layout, an image plus a text label, into itself and ties
 * an animation on the image to the view's visibility. Callers change the label through setText.
 */
package com.zenlanor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenlanor.sdk.resource.ResourceLookup;

public class LoadingView extends LinearLayout {

    private ImageView mImage;
    private TextView mText;
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(ResourceLookup.Layout.cyLoadingView, this);
        mImage = (ImageView) view.findViewById(ResourceLookup.Id.cyLoadingViewImg);
        mText = (TextView) view.findViewById(ResourceLookup.Id.cyLoadingViewTv);
        
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Each switch to VISIBLE loads the animation anew and restarts it, while INVISIBLE or GONE
        // stops it. Loading happens only for a nonzero animation id; with zero the image stays
        // still.
        if (visibility == View.VISIBLE) {
            if (ResourceLookup.Anim.loginLoading != 0) {
                Animation ani = AnimationUtils.loadAnimation(getContext(), ResourceLookup.Anim.loginLoading);
                mImage.startAnimation(ani);
            }
        } else {
            mImage.clearAnimation();
        }
    }

    public void setText(String text){
        mText.setText(text);
    }
}
