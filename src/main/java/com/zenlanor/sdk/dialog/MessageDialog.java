/*
 * Shows a plain text message inside CommonDialog's frame; callers set the text and its gravity
 * after construction, as the clear-cache confirmation does.
 */
package com.zenlanor.sdk.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.zenlanor.sdk.resource.ResourceLookup;

public class MessageDialog extends CommonDialog {

    private TextView messageText;

    public MessageDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected View createContentView() {
        View view = getLayoutInflater().inflate(ResourceLookup.Layout.cyCommonDialogText, null);
        messageText = (TextView) view.findViewById(ResourceLookup.Id.cyTvDialogMessage);
        return view;
    }

    /**
     * messageText is assigned only in createContentView, so this method and setGravity rely on
     * that having run.
     */
    public void setMessage(String msg) {
        messageText.setText(msg);
    }

    public void setGravity(int gravity) {
        messageText.setGravity(gravity);
    }

}
