/*
 * Covers choosing a post location: PublishDynamic starts MapLabel for a result, MapLabel gets a
 * network fix and a place name, and the chosen row's address travels back to the post and on into
 * the Store. PlaceNames is installed for the whole class through @Config, so every reverse geocode
 * answers with one fixed address. openAndLocate prepares permissions, the provider and the
 * location singleton before building the map screen, then feeds it one fix and waits for its list.
 */
package com.android.nuonuo.gui.main.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** 发帖时选地点：地图页定位后列出"不显示位置"和当前位置，选中的地点回到发帖页，随帖子发出。 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLabelTest.PlaceNames.class)
public class MapLabelTest {
	/**
	 * Application used to log in, grant permissions and get the LocationManager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** 手机的地名服务：这一带是北京市海淀区 */
	@Implements(Geocoder.class)
	public static class PlaceNames {
		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double lat, double lon, int max) {
			Address here = new Address(Locale.CHINA);
			here.setAdminArea("北京市");
			here.setLocality("北京市");
			here.setSubLocality("海淀区");
			return Collections.singletonList(here);
		}
	}

	/** 打开地图页，手机定位到海淀，等列表出现当前位置 */
	private MapLabel openAndLocate(Intent intent) {
		// 定位服务是进程里的单例：换掉别的测试留下的（它连着那个测试的 LocationManager）
		ReflectionHelpers.setStaticField(LocationManagerProxy.class, "instance", null);
		// Both location permissions are granted so the location request is not refused.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Enables the same provider the simulated fix uses.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The screen is built before the fix is simulated, so its location listener is already
		// registered to receive it.
		final MapLabel map = Robolectric.buildActivity(MapLabel.class, intent).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.99);
		fix.setLongitude(116.31);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		final ListView list = (ListView) map.findViewById(R.id.poi_listview);
		// Two rows: row 0 is the no-location choice and row 1 the place from the fix.
		TestSupport.waitFor("the current place", () -> list.getAdapter().getCount() == 2);
		return map;
	}

	@Test
	public void picksThePlaceOfAPost() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(app, "13900021801", "爱旅行");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		publish.findViewById(R.id.location_btn).performClick();
		// Started for a result; the same intent is passed back to receiveResult so the result
		// matches this request.
		Intent mapIntent = shadowOf(publish).getNextStartedActivityForResult().intent;
		assertEquals(MapLabel.class.getName(), mapIntent.getComponent().getClassName());

		MapLabel map = openAndLocate(mapIntent);
		((ListView) map.findViewById(R.id.poi_listview)).performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent result = shadowOf(map).getResultIntent();
		// The address is the geocoded place of row 1.
		assertEquals("北京市海淀区", result.getStringExtra("address"));

		shadowOf(publish).receiveResult(mapIntent, Activity.RESULT_OK, result);
		assertEquals("北京市海淀区", ((Button) publish.findViewById(R.id.location_btn)).getText().toString());
		((EditText) publish.findViewById(R.id.content_editText)).setText("在海淀看书 21");
		// mx_topright sends the post, carrying the location set on location_btn.
		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the post", () -> {
			synchronized (st) {
				return !st.postsOf(me.id).isEmpty();
			}
		});
		synchronized (st) {
			assertEquals("北京市海淀区", st.postsOf(me.id).get(0).loc);
		}

		// "不显示位置"：不带地点
		map = openAndLocate(new Intent(app, MapLabel.class));
		((ListView) map.findViewById(R.id.poi_listview)).performItemClick(null, 0, 0);
		// Row 0 still returns a result intent, but with no address extra.
		assertNull(shadowOf(map).getResultIntent().getStringExtra("address"));
	}
}
