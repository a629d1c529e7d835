// Stand-in for the Baidu Map SDK's forward geocoding result (never produced: only reverse geocoding is asked for).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
