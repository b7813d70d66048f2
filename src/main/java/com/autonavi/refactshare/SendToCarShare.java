/*
 * Shares a send-to-car link by opening a page instead of calling an external app. startShare packs
 * the url and title from ShareData.SendToCarParam into a bundle and asks the open-search service
 * to start a fragment from the last shown fragment. Whichever way it goes, it ends by clearing
 * every callback held by ShareCallbackManager.
 */
package com.autonavi.refactshare;

import android.text.TextUtils;

import com.autonavi.common.CC;
import com.autonavi.common.refactshare.ShareData;
import com.autonavi.map.fragmentcontainer.NodeFragmentBundle;
import com.autonavi.minimap.search.inter.IOpenSearchFragment;

public class SendToCarShare extends ShareBase {

    private ShareData.SendToCarParam mSendToCarParam;

    public SendToCarShare(ShareData.SendToCarParam sendToCarParam) {
        mSendToCarParam = sendToCarParam;
    }

    @Override
    public void onFinishResult(String result) {

    }

    @Override
    public void startShare() {
        sendToCar();
    }

    private void sendToCar() {

        // A null or empty url ends the share without opening anything, but the registered
        // callbacks are still dropped.
        if (TextUtils.isEmpty(mSendToCarParam.url)) {
            ShareCallbackManager.getInstance().removeAllCallback();
            return;
        }

        NodeFragmentBundle nodeFragmentBundle = new NodeFragmentBundle();
        nodeFragmentBundle.putString("url", mSendToCarParam.url);
        nodeFragmentBundle.putString("title", mSendToCarParam.title);
        // Opening needs a fragment to start from and the service; if either is missing, nothing
        // opens and the callbacks are still cleared below.
        if (CC.getLastFragment() != null) {
            IOpenSearchFragment iOpenSearchFragment = (IOpenSearchFragment) CC.getService(IOpenSearchFragment.class);
            if (iOpenSearchFragment != null) {
                iOpenSearchFragment.startFragment(CC.getLastFragment(), 16, nodeFragmentBundle);
            }
        }

        ShareCallbackManager.getInstance().removeAllCallback();
    }

}
