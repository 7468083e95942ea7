/*
 * The same endless image gallery, built on a ProductInfoNFCActivity's imagesCache through the
 * package-private constructor.
 */
package com.fennetra.tmzs.adapter;

import com.fennetra.tmzs.activity.ProductInfoNFCActivity;

import java.util.List;

/**
 * 商品图片的循环图库(NFC)：与GalleryAdapter相同，图片存在activity.imagesCache中
 */
public class GalleryAdapterNFC extends GalleryAdapter {

	public GalleryAdapterNFC(List<String> urls, ProductInfoNFCActivity activity) {
		super(urls, activity, activity.imagesCache);
	}
}
