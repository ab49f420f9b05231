// Stand-in for the AMap search SDK's com.amap.api.services.poisearch.PoiSearch (the real one asks AMap's servers).
// With no place data at hand, a search succeeds (code 0, as in the old SDK) and finds no places.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public class PoiSearch {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Query query;
	private OnPoiSearchListener listener;

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	public void searchPOIAsyn() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onPoiSearched(new PoiResult(query, new ArrayList<PoiItem>()), 0);
				}
			}
		});
	}

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	/** What to look for: keyword, category and city (empty: the whole country), one page at a time. */
	public static class Query {
		public Query(String query, String category, String city) {
		}

		public void setPageSize(int pageSize) {
		}

		public void setPageNum(int pageNum) {
		}
	}

	/** A circle of radiusInMeters around center. */
	public static class SearchBound {
		public SearchBound(LatLonPoint center, int radiusInMeters) {
		}
	}
}
