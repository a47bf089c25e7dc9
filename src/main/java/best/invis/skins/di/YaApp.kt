/*
 * At startup this builds one billing client, kept in the companion so other code can reach it, and
 * connects it. Once setup finishes it asks the store for existing subscriptions and for details of
 * the single product "skins_subscription". Answers go to the two LiveData holders, and the product
 * details also go to branch.skuDetails. The purchase listener posts only true, and only for a
 * non-empty list, so a later purchase can mark the app as subscribed but never as unsubscribed.
 */
package best.invis.skins.di

import android.app.Application
import androidx.lifecycle.MutableLiveData
import best.invis.skins.userinterface.screens.branch
import com.android.billingclient.api.*

class YaApp : Application() {

    companion object {
        val skuDetailsData = MutableLiveData<SkuDetails>()
        /** Whether the subscription is owned, as the store answers it. */
        val subscribedData = MutableLiveData<Boolean>()
        lateinit var billingClient: BillingClient
    }

    override fun onCreate() {
        super.onCreate()
        billingClient = BillingClient.newBuilder(this)
            .setListener { _, purchases -> if (!purchases.isNullOrEmpty()) subscribedData.postValue(true) }
            .enablePendingPurchases()
            .build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, purchases ->
                    subscribedData.postValue(purchases.isNotEmpty())
                }
                val params = SkuDetailsParams.newBuilder().setSkusList(listOf("skins_subscription"))
                    .setType(BillingClient.SkuType.SUBS).build()
                billingClient.querySkuDetailsAsync(params) { _, details ->
                    details?.firstOrNull()?.let {
                        skuDetailsData.postValue(it)
                        branch.skuDetails = it
                    }
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }
}
