// Stand-in for Google Mobile Ads' AdView: an empty view of the banner's height; no ad is loaded or shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * This is a plain View, while the real AdView is a ViewGroup that holds the ad's content.
 */
public class AdView extends View {

    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * No ad service is asked, so the unit id is not used.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    /**
     * No ad ever loads, opens or closes, so the listener is never called.
     */
    public void setAdListener(AdListener adListener) {
    }

    /**
     * There is no ad service here, so nothing is fetched.
     */
    public void loadAd(AdRequest request) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
    }
}
