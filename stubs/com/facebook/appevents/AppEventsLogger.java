// Stand-in for the Facebook SDK's AppEventsLogger (app events of an analytics service, not
// rebuilt): it prints each event it is asked to log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
    private static Application activatedApp;

    private AppEventsLogger() {
    }

    public static void activateApp(Application application) {
        activatedApp = application;
        System.out.println("[Facebook] activateApp " + FacebookSdk.getApplicationId());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        if (activatedApp == null) {
            System.out.println("[Facebook] logEvent " + eventName + " dropped: activateApp was not called");
            return;
        }
        // Only prints the event, whereas the SDK queues events and sends them to Facebook in
        // batches.
        System.out.println("[Facebook] logEvent " + eventName + (parameters == null ? "" : " " + parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Bundle parameters = new Bundle();
        parameters.putString("fb_currency", currency.getCurrencyCode());
        parameters.putString("_valueToSum", purchaseAmount.toPlainString());
        logEvent("fb_mobile_purchase", parameters);
    }
}
