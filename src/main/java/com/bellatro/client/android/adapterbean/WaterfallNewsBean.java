/*
 * Adds three top-gallery article beans and an image width and height to the product bean; the
 * protected constructor passes null for both super arguments, so these values are set after
 * construction.
 */
package com.bellatro.client.android.adapterbean;

import com.bellatro.client.android.news.adapterbean.TopAticleGalleryAdapterBean;

public class WaterfallNewsBean extends ProductAdapterBean{

    private static final long serialVersionUID = 9138790836225794964L;

    /**TOP Bean*/
    public TopAticleGalleryAdapterBean mBean1;
    public TopAticleGalleryAdapterBean mBean2;
    public TopAticleGalleryAdapterBean mBean3;

    /**图片宽度*/
    public int mImageWidth;
    /**图片高度*/
    public int mImageHeight;


    protected WaterfallNewsBean() {
        super(null, null);
    }
}
