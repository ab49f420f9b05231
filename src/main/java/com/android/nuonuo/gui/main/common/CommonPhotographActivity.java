/*
 * Starts either the camera or an image picker, passing type as the request code so
 * onActivityResult can tell which one answered.
 */
package com.android.nuonuo.gui.main.common;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;

import com.android.nuonuo.comm.Method;

public class CommonPhotographActivity extends FragmentActivity {
	private Intent intent;
	protected Uri uri;

	protected void photoMethod(int type) {
		if (type == 1) {
			intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(Method.getSaveImgFile(this)));
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setDataAndType(MediaStore.Images.Media.INTERNAL_CONTENT_URI, "image/*");
		}
		startActivityForResult(intent, type);
	}
}
