/*
 * Express native ad request that fixes its size at construction: width and height are stored
 * unchanged in a SizeSpec and returned through getAdSize.
 */
package com.bririra.mob.ads.nativ;

import com.bririra.mob.ads.core.BaseAdRequest;
import com.bririra.mob.ads.interfaces.base.IADSize;
import com.bririra.mob.ads.interfaces.nativeexpress.INativeExpressADRequest;

public class NativeExpressAdRequest extends BaseAdRequest<NativeExpressAdRequest>
			implements INativeExpressADRequest {
	
	/**
	 * Negative constants that callers can pass as width or height; the constructor does no
	 * checking, so they pass into SizeSpec as given.
	 */
	public static final int FULL_WIDTH = -1;
	public static final int AUTO_HEIGHT = -2;
	private IADSize adSize;

	public NativeExpressAdRequest(String adUnitId,int width, int height) {
		super(adUnitId);
		this.adSize = new SizeSpec(width, height);
	}
	
	@Override
	public IADSize getAdSize() {
		return adSize;
	}
	
	class SizeSpec implements IADSize{

		int width;
		
		int height;
		
		public SizeSpec(int width,int height) {
			this.width = width;
			this.height = height;
		}

		@Override
		public int getHeight() {
			return height;
		}

		@Override
		public int getMode() {
			// The mode is always 0, whatever width and height hold.
			return 0;
		}

		@Override
		public int getWidth() {
			return width;
		}
		
	}

}
