/*
 * Reporting hook passed to init, with one callback for each show event and one for each click
 * event.
 */
package com.bririra.mob.ads.interfaces;

public interface IDispatcherReport {

    /*
    记录请求到素材下发环节
     */
    void onShow();

    /*
    记录素材在用户端点击行为
     */
    void onClick();
}
