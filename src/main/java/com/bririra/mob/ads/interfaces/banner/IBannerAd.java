/*
 * Banner handle with a listener, a request-driven load, a refresh interval, access to its view and
 * teardown.
 */
package com.bririra.mob.ads.interfaces.banner;

import com.bririra.mob.ads.interfaces.base.IADView;

public interface IBannerAd {

    void setListener(BannerAdListener listener);

    void loadAd(IBannerAdRequest request);

    void setRefresh(long time);

    IADView getADView();

    void destroy();


}
