/*
 * Wraps support-library runtime permission calls; the outcome of the camera request comes back
 * through the activity's permission result callback under REQUEST_CODE_CAMERA.
 */
package com.mirevio.yunyanwisdom.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;

/**
 * 权限管理类
 */
public class PermissionUtil {
	public static final int REQUEST_CODE_CAMERA = 11;

	public static boolean requestCameraPermissionFromActivity(Activity activity) {
		// false means the request was just made, so the caller should act on the result callback
		// rather than proceed.
		if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CODE_CAMERA);
			return false;
		}
		return true;
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return ActivityCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean isShowRationale(Object object, String permission) {
		if (object instanceof Fragment) {
			return ((Fragment) object).shouldShowRequestPermissionRationale(permission);
		} else if (object instanceof Activity) {
			return ActivityCompat.shouldShowRequestPermissionRationale(((Activity) object), permission);
		}
		// Any object that is neither a support Fragment nor an Activity is treated as if a
		// rationale should be shown.
		return true;
	}
}
