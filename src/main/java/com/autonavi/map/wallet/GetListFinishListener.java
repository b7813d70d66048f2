/*
 * Callback contract for receiving a parsed wallet trade-list response.
 */
package com.autonavi.map.wallet;

import com.autonavi.map.wallet.net.response.AosWalletTradeListParser;

public interface GetListFinishListener {
    void onGetListFinished(AosWalletTradeListParser responser);
}
