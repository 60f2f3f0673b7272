package com.android.systemui.statusbar.phone;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for SystemUI's KeyguardStatusBarView, with just the views and method that the module's
 * hooks use; onFinishInflate shows the user avatar and the carrier label.
 */
public class KeyguardStatusBarView extends RelativeLayout {

    private final ImageView mMultiUserAvatar;
    private final TextView mCarrierLabel;
    private final LinearLayout mSystemIconsSuperContainer;

    /**
     * SystemUI finds these views in its layout in onFinishInflate. This stub creates them up front
     * and shows both unconditionally.
     */
    public KeyguardStatusBarView(Context context) {
        super(context);
        mMultiUserAvatar = new ImageView(context);
        mCarrierLabel = new TextView(context);
        mSystemIconsSuperContainer = new LinearLayout(context);
        addView(mSystemIconsSuperContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mMultiUserAvatar.setVisibility(VISIBLE);
        mCarrierLabel.setVisibility(VISIBLE);
    }
}
