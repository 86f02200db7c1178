package app.billing.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the in-app billing helper and the store behind it (no store is reached here). It
 * answers unpaid: the purchase list is empty and a purchase flow grants nothing. Only a test's own
 * call to recordPurchaseForTest adds a purchase. Like the service, it reports through the main
 * looper, never from inside its constructor: set-up finished, then the purchases.
 */
public class BillingManager {

    private static final List<Purchase> purchases = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UpdateListener listener;
    private int responseCode = -1;

    public interface UpdateListener {

        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activity, UpdateListener listener) {
        this.listener = listener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseCode = 0;
                BillingManager.this.listener.onBillingClientSetupFinished();
                queryPurchases();
            }
        });
    }

    /** For tests only: the store reports a purchase of this product from now on. */
    public static void recordPurchaseForTest(String sku) {
        purchases.add(new Purchase(sku));
    }

    /** For tests only: the store forgets every purchase. */
    public static void clearPurchasesForTest() {
        purchases.clear();
    }

    /** 0 once set up, -1 before and after destroy. */
    public int getBillingClientResponseCode() {
        return responseCode;
    }

    public void queryPurchases() {
        final List<Purchase> current = new ArrayList<>(purchases);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (responseCode == 0) {
                    listener.onPurchasesUpdated(current);
                }
            }
        });
    }

    /** No store runs here, so the flow ends with the purchases that already exist. */
    public void initiatePurchaseFlow(String sku, String type) {
        queryPurchases();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        responseCode = -1;
    }
}
