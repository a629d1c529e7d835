// Stand-in for the Baidu Map SDK's search result base.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO { NO_ERROR }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
