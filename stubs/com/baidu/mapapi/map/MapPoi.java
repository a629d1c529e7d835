// Stand-in for the Baidu Map SDK's tapped point of interest (the stand-in map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
