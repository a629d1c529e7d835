// Stand-in for the Baidu mob ads SDK's AdLogInfo: an ad's log data (none here).
package com.baidu.mobads.component;

public class AdLogInfo {
}
