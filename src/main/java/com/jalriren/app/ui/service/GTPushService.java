/*
 * Subclasses the Getui PushService without changes, giving the SDK's push service a class inside
 * this app's package.
 */
package com.jalriren.app.ui.service;

import com.igexin.sdk.PushService;

public class GTPushService extends PushService {
}
