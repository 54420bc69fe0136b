// Stand-in for the Baidu map SDK (com.baidu.mapapi): own code, written from the app's calls.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Answer type of a reverse geocode. The app never asks for one, so none is made.
 */
public class ReverseGeoCodeResult extends SearchResult {
}
