/*
 * Event that carries the picked product, set once in the constructor and read by any receiver
 * through a final field.
 */
package com.quadavik.event;

import com.bellatro.client.android.adapterbean.ProductAdapterBean;

/**
 * A product was picked.
 */
public class ProductSelectedEvent extends Event {
    public final ProductAdapterBean product;

    public ProductSelectedEvent(ProductAdapterBean product) {
        this.product = product;
    }

}
