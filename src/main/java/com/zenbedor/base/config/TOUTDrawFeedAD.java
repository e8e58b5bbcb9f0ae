/*
 * Wraps a draw feed ad like TOUTFeedAD but reports ad type 4.
 */
package com.zenbedor.base.config;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;

public class TOUTDrawFeedAD extends TOUTFeedAD {

	public TOUTDrawFeedAD(TTDrawFeedAd object) {
		super(object);
	}
	
	 @Override
		public int getADType()
		{
			return 4;
		}
	 
	 
	
}
