/*
 * Takes one location fix per getPosition call and stores its latitude, longitude and city through
 * SystemParams. The client is configured with GPS on, network preferred, bd09ll coordinates, full
 * address data and caching disabled. On the first fix, the listener stops its client. When
 * isUpdate is true, it also posts auth, lon and lat to the server through updatePosition.
 * getInstans keeps one static instance, built with the first context passed in.
 */
package com.android.nuonuo.util;

import com.android.nuonuo.comm.HttpLink;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 获取位置工具类
 */
public class PositionUtil {

	private LocationClient mLocationClient;
	private Context context;
	private SystemParams params;
	private SharedPreferences sp;
	/**
	 * A latitude or longitude equal to Double.MIN_VALUE, the smallest positive double, marks a
	 * failed fix that is not stored.
	 */
	private static final double P_ERROR = Double.MIN_VALUE;
    private static PositionUtil position;
    private InterMethod interMethod;
    
	public static PositionUtil getInstans(Context context) {
		if (position == null) {
			position = new PositionUtil(context);
		}
		return position;
	}
	
	public PositionUtil(Context context){
		this.context = context;
		this.params = SystemParams.getParams();
		this.sp = context.getSharedPreferences("nuonuo", Context.MODE_PRIVATE);
		interMethod = InterMethod.getInstance();
	}
	
	
	public void getPosition(final boolean isUpdate) {
		// Each call builds a new client; mLocationClient holds the latest one, while the listener
		// stops the client it was registered on.
		final LocationClient client = new LocationClient(context);
		mLocationClient = client;
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setPriority(LocationClientOption.NetWorkFirst);// 设置网络为首选方式
		option.setAddrType("all");
		option.disableCache(true);
		
		mLocationClient.setLocOption(option);

		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation poiLocation) {
			}

			@Override
			public void onReceiveLocation(BDLocation location) {
				// Stopped before the values are read, so each call yields a single fix.
				client.stop();
				double Mylat = location.getLatitude(); // 获取纬度信息
				double Mylong = location.getLongitude(); // 获取经度信息
				
				if (P_ERROR != Mylat && P_ERROR != Mylong) {
					String city = location.getCity();
					params.savePosition(context, Mylat, Mylong, city);// 保存数据
					if(isUpdate){
						updatePosition(String.valueOf(Mylat), String.valueOf(Mylong));
					}
				}
			}
		});
		mLocationClient.start();
	}
	
	/**
	 * 更新位置
	 * @param Mylat
	 * @param Mylong
	 */
	protected void updatePosition(String Mylat, String Mylong) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", params.getAuth(context));
		map.put("lon", Mylong);
		map.put("lat", Mylat);
		HttpPostCallBack.call(HttpLink.HOST_10+":5818/nunu/im?j08", map, new IWSCallBackJson() {
			
			@Override
			public void callback(String jsonResult) {
				if(jsonResult != null){
					try {
						JSONObject jsonObject = new JSONObject(jsonResult);
						
						// The result field is parsed and its value ignored; a missing or
						// non-numeric field throws, and the error is printed.
						jsonObject.getInt("result");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
}
