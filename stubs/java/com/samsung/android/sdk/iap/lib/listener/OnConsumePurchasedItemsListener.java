/*
 * Stand-in for com.samsung.android.sdk.iap.lib.listener.OnConsumePurchasedItemsListener
 * (Samsung IAP SDK 6.x, not served here). See helper.IapHelper.
 */
package com.samsung.android.sdk.iap.lib.listener;

import com.samsung.android.sdk.iap.lib.vo.ErrorVo;
import com.samsung.android.sdk.iap.lib.vo.ConsumeVo;

import java.util.ArrayList;

public interface OnConsumePurchasedItemsListener {
    void onConsumePurchasedItems(ErrorVo errorVo, ArrayList<ConsumeVo> consumeList);
}
