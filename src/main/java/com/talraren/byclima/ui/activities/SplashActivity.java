package com.talraren.byclima.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.Fragment;

import com.talraren.byclima.R;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.migration.fromoldapp.OldAppDatabaseMigrator;
import com.talraren.byclima.ui.activities.common.AbstractFragmentActivity;

/**
 * Splash activity shown before opening the
 * {@link HomeActivity} activity. It manages the import data from
 * the old app (if necessary) and then start the main activity.
 */
public class SplashActivity extends AbstractFragmentActivity {

	/**
	 * Handler bound to the thread that creates the activity (the main thread), so the completion
	 * runnable runs on the UI thread.
	 */
	private Handler splashCompletionHandler = new Handler();

	private Runnable splashCompletionRunnable;

	/**
	 * The dialog used to show the wait during data migration.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected int getContentViewResourceId() {
		return R.layout.activity_splash;
	}

	@Override
	protected Fragment createContainedFragment() {
		// No fragment: the splash layout alone is shown.
		return null;
	} // createContainedFragment

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// restore the activity parameters and data
		final int timerDuration =
				this.getResources().getInteger(R.integer.splash_duration);
		// -1 means no last device was saved, and then no start-device extra is passed to
		// HomeActivity.
		final long lastDeviceId =
				PreferencesUtilities.getLong(this,
						"lastDevice", -1L);

		// do the necessary in order to import data from the old application
		if (!PreferencesUtilities.getBoolean(this,
				"migratedFromOldApp", false)) {
			OldAppDatabaseMigrator migrator =
					new OldAppDatabaseMigrator(this);
			boolean result = true;
			// The migration runs synchronously inside onCreate, so the dialog is shown and
			// dismissed within the same call.
			if (migrator.isMigrationNeeded()) {
				this.progressDialog =
						ProgressDialog.show(this, null,
								this.getString(R.string.olddata_migration_progress),
								true);
				//execute the migration:
				result = migrator.migrate();
				//hide the progress dialog:
				if (progressDialog.isShowing())
					progressDialog.dismiss();
			}
			// A failed migration stores false, so it is tried again at the next launch; if no
			// migration is needed, true is stored.
			PreferencesUtilities.putBoolean(this,
					"migratedFromOldApp", result);
		} // if

		//custom the behaviour at the end of the splash:
		this.splashCompletionRunnable = new Runnable() {
			@Override
			public void run() {
				// Nulled first, so onDestroy does not try to remove a runnable that has already
				// run.
				splashCompletionRunnable = null;

				Intent homeIntent = new Intent(SplashActivity.this,
						HomeActivity.class);
				// CLEAR_TASK removes this splash from the task, so back from HomeActivity does not
				// return here.
				homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				if (lastDeviceId != -1L) {
					homeIntent.putExtra(HomeActivity.EXTRA_START_DEVICE_ID,
							lastDeviceId);
				}
				SplashActivity.this.startActivity(homeIntent);
			} // run
		};
		// Counted from the end of the migration, so the splash lasts the migration time plus
		// splash_duration.
		this.splashCompletionHandler.postDelayed(splashCompletionRunnable,
				timerDuration);
	} // onCreate

	@Override
	public void onDestroy() {
		// cancel any posted runnable (there is not warranty to be called later)
		if (this.splashCompletionRunnable != null) {
			this.splashCompletionHandler.removeCallbacks(this.splashCompletionRunnable);
		}
		// cancel the possible opened dialog
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}
		super.onDestroy();
	} // onDestroy
} // SplashActivity
