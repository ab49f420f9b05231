/*
 * Lets the user pick a place from a map and returns it as the "address" extra of an OK result. The
 * map uses this activity as its location source: activate starts the location manager, and the
 * first good fix is shown on the map, stored in lp and reverse-geocoded. Each successful geocode
 * runs a POI search around lp. The results rebuild the list in a fixed order: a "do not show" row,
 * a current-location row, then the POIs. Moving the map geocodes the new camera target, so the
 * list follows the map centre. Tapping a row finishes the activity with the text chosen for that
 * row.
 */
package com.android.nuonuo.gui.main.map;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.nuonuo.R;
import com.android.nuonuo.gui.adapter.PositionAdapter;
import com.android.nuonuo.gui.bean.Position;

import java.util.List;

public class MapLabel extends Activity implements LocationSource,
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, View.OnClickListener,
		AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMarkerDragListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, AdapterView.OnItemClickListener,
		AMap.CancelableCallback, PoiSearch.OnPoiSearchListener, AMap.OnCameraChangeListener {
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private LatLng maker;
	private TextView topTilTextView;
	private ListView poiListView;
	private Button backBtn;
	private PositionAdapter adapter;
	/**
	 * Holds the text returned to the caller; it is null when the first row is picked.
	 */
	private String address;

	// 发起搜索
	private int currentPage = 0;// 当前页面，从0开始计数
	private PoiSearch.Query query;
	/**
	 * Centre of the current search. It starts as the device fix and is replaced by the camera
	 * target after every map move.
	 */
	private LatLonPoint lp = null;

	/**
	 * Cached first list row, created once by getInitPosition and reused on every rebuild.
	 */
	private Position position;

	private String province;
	private String district;

	private String city;
	private LinearLayout loadLinear;
	private Animation animation;
	private ImageView progressImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_label);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initUI();
		init();
	}

	private void initUI() {
		topTilTextView = (TextView) findViewById(R.id.tv_title);
		topTilTextView.setText(getString(R.string.map));
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(this);
		animation = AnimationUtils.loadAnimation(this,R.anim.retateleft_chat);

		poiListView = (ListView) findViewById(R.id.poi_listview);
		poiListView.setOnItemClickListener(this);
		adapter = new PositionAdapter(this);
		// The first row is added before any search result arrives, so the user can pick it right
		// away.
		adapter.getPositions().add(getInitPosition());
		poiListView.setAdapter(adapter);

		progressImg = (ImageView) findViewById(R.id.progress_img);
		loadLinear = (LinearLayout) findViewById(R.id.load_linear);
	}

	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.location_marker));
		aMap.setLocationSource(this);// 设置定位监听

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.getUiSettings().setZoomControlsEnabled(false);

		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * Shows the loading row and spins the progress image. Only a successful POI search hides it
	 * again.
	 */
	private void startAnimation(){
		if(loadLinear.getVisibility() == View.GONE){
			loadLinear.setVisibility(View.VISIBLE);					
		}
		progressImg.startAnimation(animation);
	}
	
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	// 逆地理编码回调，成功后搜索周边POI
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A successful geocode overwrites province, city and district, which later feed the
		// current-location row and the text built by setPosition.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null) {
				province = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				district = result.getRegeocodeAddress().getDistrict();
				doSearchQuery();
			}
		}
	}

	// 位置及其他信息回调监听
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Only error code 0 counts as a fix. Other results are ignored, and the listener is
			// kept for the next update.
			if (aLocation.getAMapException().getErrorCode() == 0) {
				mListener.onLocationChanged(aLocation);// 显示系统小蓝点
				lp = new LatLonPoint(aLocation.getLatitude(),
						aLocation.getLongitude());
				province = aLocation.getProvince();
				city = aLocation.getCity();
				district = aLocation.getDistrict();
				getAddress(lp);
				// Clearing the listener means later device updates no longer move the location dot
				// or start lookups. From here on, camera moves drive new searches.
				mListener = null;
			}
		}
	}

	public void getAddress(final LatLonPoint latLonPoint) {
		// Reverse geocoding searches within a 200 metre radius of the given point, and the answer
		// arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");
		GeocodeSearch geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		geocoderSearch.getFromLocationAsyn(query);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			mAMapLocationManager.setGpsEnable(true);
			mAMapLocationManager.requestLocationData(
					"lbs", -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		// On pause this stops updates and destroys the manager, so activate must run again before
		// any new fix arrives.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}

	@Override
	public void onMapLoaded() {
		LatLngBounds bounds = new LatLngBounds.Builder().include(maker).build();
		aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 18));

	}

	@Override
	public void onMarkerDrag(Marker arg0) {
	}

	@Override
	public void onMarkerDragEnd(Marker arg0) {
	}

	@Override
	public void onMarkerDragStart(Marker arg0) {
	}

	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	@Override
	public boolean onMarkerClick(Marker arg0) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		Position position1 = (Position) adapter.getItemAtPosition(position);
		// Row 0 returns null, and row 1 returns the current-location snippet. Any later row
		// returns its POI title, prefixed through setPosition.
		if (position != 0) {
			if (position == 1) {
				address = position1.getSnippet();
			} else {
				setPosition(position1.getTitle());
			}
		} else {
			address = null;
		}
		Intent intent = new Intent();
		intent.putExtra("address", address);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	private void setPosition(String title) {
		// Uses the city first, then the province, otherwise the bare title; a null or empty value
		// is skipped. For example, city "A" with title "B" gives "A·B".
		if (city != null && !city.equals("")) {
			address = city + "·" + title;
		} else if (province != null && !province.equals("")) {
			address = province + "·" + title;
		} else {
			address = title;
		}
	}

	private void changeCamera(CameraUpdate update) {
		aMap.moveCamera(update);
	}

	@Override
	public void onCancel() {
	}

	@Override
	public void onFinish() {

	}

	protected void doSearchQuery() {
		startAnimation();
		currentPage = 0;
		// Searches with the district as keyword, 25 items per page from page 0, within 1000 metres
		// of lp. When lp is null, the loading row is still shown but no search starts.
		query = new PoiSearch.Query(district, "", "");// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域（空字符串代表全国）
		query.setPageSize(25);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查询页码
		if (lp != null) {
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setBound(new PoiSearch.SearchBound(lp, 1000));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();// 异步搜索
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int resultCode) {
		// Only code 0 with a non-null query rebuilds the list. Any other reply leaves both the
		// list and the loading row as they were.
		if (resultCode == 0) {
			if (result != null && result.getQuery() != null) {
				progressImg.clearAnimation();
				loadLinear.setVisibility(View.GONE);
				
				// This rebuild order fixes the row indexes that onItemClick depends on: row 0 is
				// the "do not show" row and row 1 is the current location.
				adapter.getPositions().clear();
				adapter.getPositions().add(getInitPosition());
				adapter.getPositions().add(getPosition());
				getPoiItem(result.getPois());
				adapter.notifyDataSetChanged();
				poiListView.setSelection(0);
			}
		}
	}

	private Position getInitPosition() {
		if (position == null) {
			position = new Position();
			position.setTitle(getString(R.string.not_show_position));
		}
		return position;
	}

	/**
	 * The snippet joins city and district with no separator. Coordinates are set only once lp
	 * exists.
	 */
	private Position getPosition() {
		Position position = new Position();
		position.setTitle("[" + getString(R.string.location) + "]");
		position.setSnippet(city + district);
		if(lp !=null){
			position.setLat(lp.getLatitude());		
			position.setLon(lp.getLongitude());						
		}						
		return position;
	}

	private void getPoiItem(List<PoiItem> items) {
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				PoiItem item = items.get(i);
				// POIs with a null or empty title or snippet are skipped, so the list can hold
				// fewer rows than the page returned.
				if (item.getTitle() != null
						&& !item.getTitle().equals("")
						&& item.getSnippet() != null
						&& !item.getSnippet().equals("")) {
					Position position = new Position();
					LatLonPoint llp = item.getLatLonPoint();
					if (llp != null) {
						position.setLat(llp.getLatitude());
						position.setLon(llp.getLongitude());
					}
					position.setTitle(item.getTitle());
					position.setSnippet(item.getSnippet());
					adapter.getPositions().add(position);
				}
			}
		}
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// Every camera move shows the loading row, and the new lookup starts only when the move
		// finishes.
		startAnimation();
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		// Reads the current camera target from the map itself and makes it the new search centre.
		CameraPosition camer = aMap.getCameraPosition();
		LatLng latLng = camer.target;
		lp = new LatLonPoint(latLng.latitude, latLng.longitude);
		getAddress(lp);
	}

}
