/*
 * Runs the runtime-permission flow on behalf of a fragment. checkPermissionAndExecute calls the
 * callback at once when the permission is already granted. Otherwise it stores the callback under
 * its request code and has the fragment request the permission. The fragment must pass its own
 * onRequestPermissionsResult on to this class, which finds the callback by code and reports grant,
 * cancel or denial. On denial it either shows a rationale dialog that can ask again, or a snackbar
 * linking to the app's settings screen.
 */
package com.talraren.byclima.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.talraren.byclima.R;

public class PermissionHelper {
	public static final int SEND_SMS_REQUEST_CODE = 2;
	public static final int READ_CONTACTS_REQUEST_CODE = 3;
	public static final int READ_PHONE_STATE_REQUEST_CODE = 4;

	private final Context context;
	private final Fragment fragment;
	/**
	 * Holds one pending callback per request code; a second request with the same code replaces
	 * the first callback.
	 */
	private SparseArray<PermissionCallback> permissionCallbackMap = new SparseArray<>();

	public PermissionHelper(Fragment fragment) {
		// The context comes from the fragment's activity at construction, so the helper must be
		// built while the fragment is attached; otherwise getActivity returns null.
		this.context = fragment.getActivity();
		this.fragment = fragment;
	}

	protected Fragment getFragment() {
		return this.fragment;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * A null callback is allowed. When the permission is granted nothing is called, and when it is
	 * requested the stored null makes the later result be ignored.
	 */
	public void checkPermissionAndExecute(String permission, PermissionCallback callback, int requestCode) {
		int permissionCheck = ContextCompat.checkSelfPermission(this.context, permission);
		if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
			if (callback != null) {
				callback.onPermissionGranted(requestCode, permission);
			}
		}
		else {
			askPermission(permission, callback, requestCode);
		}
	}

	private void askPermission(String permission, PermissionCallback callback, int requestCode) {
		permissionCallbackMap.put(requestCode, callback);

		this.fragment.requestPermissions(new String[] { permission }, requestCode);
	}

	/**
	 * Only the first permission and its result are examined, since askPermission always requests
	 * exactly one. An empty permissions array is treated as a cancelled request.
	 */
	public void onRequestPermissionsResult(final int requestCode, final String permissions[], int[] grantResults) {
		final PermissionCallback permissionCallback = permissionCallbackMap.get(requestCode);
		if (permissionCallback != null) {
			if (permissions.length == 0) {
				// cancelled
				permissionCallback.onPermissionRequestCanceled(requestCode);
			}
			else {
				final String permission = permissions[0];

				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionCallback.onPermissionGranted(requestCode, permission);
				}
				else {
					final String permissionRationale = permissionCallback.getPermissionRationale();
					// The dialog appears only when the callback supplies non-empty rationale text
					// and the fragment reports that a rationale should be shown. OK or dismissing
					// reports denial, while Back stores the callback again and re-requests under
					// the same code.
					if (!TextUtils.isEmpty(permissionRationale) && this.fragment.shouldShowRequestPermissionRationale(permission)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
						builder.setMessage(permissionRationale)
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										permissionCallback.onPermissionDenied(requestCode, permission);
									}
								})
								.setNegativeButton(R.string.button_back, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// the user clicked on "BACK"
										// retry to open the permission request dialog
										askPermission(permission, permissionCallback, requestCode);
									}
								})
								.setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										permissionCallback.onPermissionDenied(requestCode, permission);
									}
								});
						builder.show();
						// Returns before the removal below, so the callback stays registered while
						// the dialog is open.
						return;
					}
					else {
						// Reached when there is no rationale text or the system says not to show
						// one: the snackbar is shown and denial is reported at once.
						showPermissionDeniedMessage();

						permissionCallback.onPermissionDenied(requestCode, permission);
					}
				}
			}
		}

		// Runs on every path that does not return early, including when no callback was registered
		// for the code.
		permissionCallbackMap.remove(requestCode);
	}

	/**
	 * Nothing is shown when the fragment has no view. The snackbar's action opens the system's
	 * application details screen for this app's package.
	 */
	private void showPermissionDeniedMessage() {
		final View view = this.fragment.getView();
		if (view != null) {
			Snackbar
				.make(view, context.getString(R.string.snack_permission_denied), Snackbar.LENGTH_LONG)
				.setAction(context.getString(R.string.snack_permission_button_settings), new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
						Uri uri = Uri.fromParts("package", context.getPackageName(), null);
						intent.setData(uri);
						fragment.startActivity(intent);
					}
				})
				.setActionTextColor(ContextCompat.getColor(context, R.color.accent))
				.show();
		}
	}

	public interface PermissionCallback {
		String getPermissionRationale();

		void onPermissionGranted(int requestCode, String permission);

		void onPermissionDenied(int requestCode, String permission);

		void onPermissionRequestCanceled(int requestCode);
	}
}
