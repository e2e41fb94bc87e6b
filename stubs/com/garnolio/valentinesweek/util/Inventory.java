// Stand-in for the Play billing helper's inventory (the store's billing service is not rebuilt):
// it never holds a purchase.
package com.garnolio.valentinesweek.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
