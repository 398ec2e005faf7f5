/*
 * A plain data holder for one purchasable product on the paywall, built by three factories from a
 * content item, a collection or a duration. Each factory copies the source's title and product
 * identifier and links the owning collection. Each also starts the option as unavailable, with the
 * price "0.00". price and available are public fields that can be changed after construction, and
 * the adapter shows a buy label only when available is true.
 */
package com.allalin.twixlreader.views.paywall;

import com.allalin.twixlreader.shared.model.TWXCollection;
import com.allalin.twixlreader.shared.model.TWXContentItem;
import com.allalin.twixlreader.shared.model.TWXDuration;

public class TWXPurchaseOption {
    /**
     * No factory below sets type, so it stays null unless it is assigned directly.
     */
    public String productIdentifier;
    public String type;
    public String productName;
    public String price;
    public boolean available;
    public TWXCollection collection;

    /**
     * The collection is taken from the content item itself.
     */
    public static TWXPurchaseOption optionWithContentItem(TWXContentItem contentItem) {
        TWXPurchaseOption purchaseOption = new TWXPurchaseOption();
        purchaseOption.productName = contentItem.getTitle();
        purchaseOption.productIdentifier = contentItem.getProductIdentifier();
        purchaseOption.collection = contentItem.getCollection();
        purchaseOption.available = false;
        purchaseOption.price = "0.00";
        return purchaseOption;
    }

    public static TWXPurchaseOption optionWithCollection(TWXCollection collection) {
        TWXPurchaseOption purchaseOption = new TWXPurchaseOption();
        purchaseOption.productName = collection.getTitle();
        purchaseOption.productIdentifier = collection.getProductIdentifier();
        purchaseOption.collection = collection;
        purchaseOption.available = false;
        purchaseOption.price = "0.00";
        return purchaseOption;
    }

    /**
     * The name and identifier come from the duration, while the collection comes from the separate
     * argument.
     */
    public static TWXPurchaseOption optionWithDuration(TWXDuration duration, TWXCollection collection) {
        TWXPurchaseOption purchaseOption = new TWXPurchaseOption();
        purchaseOption.productName = duration.getTitle();
        purchaseOption.productIdentifier = duration.getProductIdentifier();
        purchaseOption.collection = collection;
        purchaseOption.available = false;
        purchaseOption.price = "0.00";
        return purchaseOption;
    }
}
