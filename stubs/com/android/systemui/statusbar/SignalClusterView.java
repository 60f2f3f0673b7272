package com.android.systemui.statusbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Stand-in for SystemUI's SignalClusterView, with just the icons and methods that the module's
 * hooks use; its methods show the icons, as SystemUI does when their state is on.
 */
public class SignalClusterView extends LinearLayout {

    private final ImageView mAirplane, mNoSims, mNoSimsDark, mVpn, mWifi, mWifiDark;
    private final LinearLayout mMobileSignalGroup;
    private final View mNoSimsCombo;
    private final ViewGroup mWifiGroup;

    /**
     * SystemUI looks these views up in its layout in onAttachedToWindow. This stub builds them in
     * the constructor and shows them all there.
     */
    public SignalClusterView(Context context) {
        super(context);
        mAirplane = new ImageView(context);
        mNoSims = new ImageView(context);
        mNoSimsDark = new ImageView(context);
        mVpn = new ImageView(context);
        mWifi = new ImageView(context);
        mWifiDark = new ImageView(context);
        mMobileSignalGroup = new LinearLayout(context);
        mNoSimsCombo = new FrameLayout(context);
        mWifiGroup = new FrameLayout(context);
    }

    public void apply() {
        mAirplane.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (View icon : new View[] {mMobileSignalGroup, mNoSims, mNoSimsDark, mNoSimsCombo, mVpn, mWifi, mWifiGroup, mWifiDark}) {
            icon.setVisibility(VISIBLE);
        }
    }
}
