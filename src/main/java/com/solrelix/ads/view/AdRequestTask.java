package com.solrelix.ads.view;

import android.os.AsyncTask;

/**
 * Hands the network of an ad request (10 AdSense, 11 AdMob, 12 InMobi, 13 Millennial, 14 MobFox)
 * on to the slot's handler, which makes the request.
 */
final class AdRequestTask extends AsyncTask<Integer, Void, Integer> {

    private final AdsView mAdsView;

    AdRequestTask(AdsView adsView) {
        mAdsView = adsView;
    }

    @Override
    protected Integer doInBackground(Integer... networks) {
        return networks[0];
    }

    @Override
    protected void onPostExecute(Integer network) {
        mAdsView.handler.sendEmptyMessage(network);
    }
}
