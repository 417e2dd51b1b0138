/*
 * RelativeLayout with the same pressed-state handling as the linear variant. A single-finger down
 * or move restyles descendants tagged "title", "content", "more" and "editmore" and recolors the
 * background; up or cancel restores them, and up also fires the click. Here the pressed background
 * is a plain color resolved from a color resource rather than a drawable. Tagged views that are
 * absent are skipped.
 */
package com.zenlanor.sdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlanor.sdk.resource.ResourceLookup;

public class TouchToChangeRelativeLayout extends RelativeLayout {
    public TouchToChangeRelativeLayout(Context context) {
        super(context);
    }
    public TouchToChangeRelativeLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
    }
    public void focusView(){
        // Each tag lookup searches this view and its descendants and stops at the first match.
        TextView tvTitle = (TextView)findViewWithTag("title");
        TextView tvContent = (TextView)findViewWithTag("content");
        ImageView ivIconMore = (ImageView)findViewWithTag("more");
        ImageView ivEditIconMore = (ImageView)findViewWithTag("editmore");
        if(tvTitle != null){
            tvTitle.setTextColor(getResources().getColor(android.R.color.white));
        }
        if(tvContent != null){
            tvContent.setTextColor(getResources().getColor(android.R.color.white));
        }
        if(ivIconMore != null){
            ivIconMore.setImageResource(ResourceLookup.Drawable.cyCommonButtonPhotoPressed);
        }
        if(ivEditIconMore != null){
            ivEditIconMore.setImageResource(ResourceLookup.Drawable.cyCommonButtonPhotoPressed);
        }
       
        // getColor resolves the resource to an ARGB value because setBackgroundColor takes a
        // color, not a resource id.
        TouchToChangeRelativeLayout.this.setBackgroundColor(getResources().getColor(ResourceLookup.Color.cyUsercenterItemPressed));
        
    }
    public void resumeView(int action){
        TextView tvTitle = (TextView)findViewWithTag("title");
        TextView tvContent = (TextView)findViewWithTag("content");
        ImageView ivIconMore = (ImageView)findViewWithTag("more");
        ImageView ivEditIconMore = (ImageView)findViewWithTag("editmore");
        if(tvTitle != null){
            tvTitle.setTextColor(getResources().getColor(android.R.color.black));
        }
        if(tvContent != null){
            tvContent.setTextColor(getResources().getColor(android.R.color.black));
        }
        if(ivIconMore != null){
            ivIconMore.setImageResource(ResourceLookup.Drawable.cyCommonButtonPhoto);
        }
        if(ivEditIconMore != null){
            ivEditIconMore.setImageResource(ResourceLookup.Drawable.cyCommonButtonPhoto);
        }
        // The restore passes the resource id directly and lets the framework build the background
        // from it.
        setBackgroundResource(ResourceLookup.Color.cyCommonBackground);

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // Multi-pointer events return false, leaving them unconsumed and the current styling
        // unchanged.
        int count = event.getPointerCount();
        if(count == 1){
            int action = event.getAction();
            switch (action) {
            // Move events reapply the pressed look on each event, with no bounds check.
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                focusView();
                break;
            case MotionEvent.ACTION_UP:
                resumeView(MotionEvent.ACTION_UP);
                // The click must be fired here because the default onTouchEvent, which normally
                // detects clicks, is never called.
                performClick();
                break;
            case MotionEvent.ACTION_CANCEL:
                resumeView(MotionEvent.ACTION_CANCEL);
                break;
            default:
                break;
            }
        }else {
            return false;
        }
        // Consuming ACTION_DOWN makes this view the target for the rest of the gesture.
        return true;
        
     }
     
     @Override
     public boolean dispatchTouchEvent(MotionEvent event) {
         
        int action = event.getAction();
        switch(action){
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
        }
         return super.dispatchTouchEvent(event);
     }
}
