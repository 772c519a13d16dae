package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Stand-in for Answers' PurchaseEvent: keeps the item, its price and currency, and whether the
 * purchase succeeded.
 */
public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    /**
     * Keeps the price as the BigDecimal given, whereas Answers' own PurchaseEvent stores it
     * converted to micros, multiplied by one million and kept as a long.
     */
    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        return putPredefinedAttribute("itemPrice", itemPrice);
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return putPredefinedAttribute("currency", currency.getCurrencyCode());
    }

    public PurchaseEvent putItemId(String itemId) {
        return putPredefinedAttribute("itemId", itemId);
    }

    public PurchaseEvent putItemName(String itemName) {
        return putPredefinedAttribute("itemName", itemName);
    }

    public PurchaseEvent putSuccess(boolean purchaseSucceeded) {
        return putPredefinedAttribute("success", purchaseSucceeded);
    }
}
