/*
 * Shows each stored device as a swipeable page whose fragment type is picked from the row's
 * class_type column, together with a mode icon, a reports button and a page indicator that follow
 * the visible device. A loader reads the devices cursor from DaoService. When it finishes, the
 * cursor goes to the pager adapter, the indicator style is chosen and the pager jumps to the
 * bookmarked device. Page fragments report back through the DevicePageListener callbacks, which
 * refresh the shared icon and button only for the current page and store its id as the new
 * bookmark. While the fragment is resumed, a local broadcast about a device deletion restarts the
 * loader.
 */
package com.talraren.byclima.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;
import com.talraren.byclima.R;
import com.talraren.byclima.model.device.AbstractDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.TempRegulationSettings;
import com.talraren.byclima.service.PreferencesUtilities;
import com.talraren.byclima.service.database.DaoService;
import com.talraren.byclima.ui.activities.device.ReportCommandsActivity;
import com.talraren.byclima.ui.activities.device.add.ModelChooserActivity;
import com.talraren.byclima.ui.adapters.cursor.CursorFragmentStatePagerAdapter;
import com.talraren.byclima.ui.adapters.cursor.loader.SQLiteCursorLoader;
import com.talraren.byclima.ui.fragments.common.AbstractByClimaFragment;
import com.talraren.byclima.ui.fragments.device.AbstractDevicePageFragment;
import com.talraren.byclima.ui.fragments.device.talraren1913.Device1913PageFragment;
import com.talraren.byclima.ui.fragments.device.talraren2906.Device2906PageFragment;
import com.talraren.byclima.ui.fragments.device.talraren2955.Device2955PageFragment;
import com.talraren.byclima.ui.fragments.device.vimarwifi29xx.DeviceWiFi29xxPageFragment;

import java.util.List;

/**
 * The "gallery" of devices
 */

public class DeviceGalleryFragment extends AbstractByClimaFragment implements LoaderManager.LoaderCallbacks<Cursor>,
                                                                              AbstractDevicePageFragment.DevicePageListener{

    /**
     * Only one loader is used, and requery restarts this same id so the new cursor replaces the
     * old one.
     */
    protected static final int DEFAULT_LOADER_ID = 0;

    public static final String ARG_START_DEVICE_ID = "startDeviceId";
    /**
     * Read only when startDeviceId is still -1, and then resolved to a row id through DaoService.
     */
    public static final String ARG_START_DEVICE_UNIQUE_ID = "startDeviceUniqueId"; // used for WiFi devices

    /**
     * Uses the same key as the argument, so the saved state and the launch arguments share one
     * name.
     */
    private static final String RESTORE_START_DEVICE_ID = ARG_START_DEVICE_ID;

    /**
     * For example, 9 devices show the text indicator, while 8 or fewer show the dots.
     */
    private static final int MAX_DOTS = 8; // max number of dots for the circle indicator. Above this number use a textview

    /**
     * Id of the device to show first. The value -1 means none, in which case position 0 is used.
     * It is overwritten each time a visible page reports itself.
     */
    private long startDeviceId = -1;

    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private CursorFragmentStatePagerAdapter pagerAdapter;

    private ImageView modeImageView;
    private ImageButton reportsButton;
    private TextView textPageIndicator;


    //======================================================================================================================
    // Fragment's lifecycle
    //======================================================================================================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Manage the startDeviceId, which can be received:
        // - by restored state
        // - by argument
        Bundle arguments = getArguments();
        // Saved state wins over the arguments, so a device reached by swiping survives recreation
        // instead of reverting to the launch argument.
        if (savedInstanceState != null) {
            startDeviceId = savedInstanceState.getLong(RESTORE_START_DEVICE_ID, -1);
        }
        else if (arguments != null) {
            startDeviceId = arguments.getLong(ARG_START_DEVICE_ID, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lets onCreate restore the last visible device rather than the original argument.
        outState.putLong(RESTORE_START_DEVICE_ID, startDeviceId);
    }

    //======================================================================================================================
    // Abstract methods implementation
    //======================================================================================================================

    @Override
    protected int getFragmentViewResourceId() {
        return R.layout.fragment_home;
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_home);
    }

    @Override
    protected void bindSubviews(View view) {
        super.bindSubviews(view);

        viewPager = view.findViewById(R.id.pager);
        pageIndicator = view.findViewById(R.id.pager_indicator_dots);
        textPageIndicator = view.findViewById(R.id.pager_indicator_text);

        ImageButton addButton = view.findViewById(R.id.button_add);

        reportsButton = view.findViewById(R.id.button_reports);
        modeImageView = view.findViewById(R.id.image_mode);
        // Only clickability is set here; the enabled state follows each page's isModeImageActive
        // in updateModeImageView.
        modeImageView.setClickable(true);

        // The adapter starts with no cursor, and onLoadFinished swaps one in later.
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        pageIndicator.setViewPager(viewPager);

        // Set up the pager indicator
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                // A page selection only refreshes the numeric indicator text. The mode icon and
                // reports button wait for the page fragment's own visibility callback.
                updateViews(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ModelChooserActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * A negative position means there is no cursor: the mode icon is cleared and the reports
     * button is emptied and disabled. Otherwise only the page text is refreshed; for example,
     * position 2 of 5 devices passes 3 and 5 to the string.
     */
    private void updateViews(int currentPagerPosition) {
        if (currentPagerPosition < 0) {
            modeImageView.setImageDrawable(null);

            reportsButton.setImageDrawable(null);
            reportsButton.setEnabled(false);
            reportsButton.setOnClickListener(null);
        }
        else {
            textPageIndicator.setText(getString(R.string.pager_text, currentPagerPosition + 1, pagerAdapter.getCount()));
        }
    }

    /**
     * Binds the shared controls to one page: its device's mode, its reports icon, and a click that
     * opens ReportCommandsActivity with that device's id.
     */
    private void updateViews(AbstractDevicePageFragment fragment, AbstractDevice<?> device) {
        updateModeImageView(device, fragment.isModeImageActive());

        reportsButton.setImageResource(fragment.getReportsButtonIconResourceId());
        reportsButton.setEnabled(true);
        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ReportCommandsActivity.class);
                intent.putExtra("com.talraren.byclima.AbstractDaoDeviceEditorActivity.Extra.DEVICE_ID", device.getId());
                startActivity(intent);
            }
        });
    }


    //======================================================================================================================
    // Lifecycle
    //======================================================================================================================

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pages restored by the child FragmentManager were not built through getItem, so they need
        // their listener set again.
        if(savedInstanceState != null) {
            reattachSubFragments();
        }
        // initLoader reuses an existing loader with this id, so a recreated fragment receives the
        // last cursor without a new query.
        getLoaderManager().initLoader(DEFAULT_LOADER_ID, null, this);
    }

    private void reattachSubFragments() {
        // After a state restore the nested page fragments need to be configured again
        FragmentManager childFragmentManager = getChildFragmentManager();
        if (childFragmentManager != null) {
            List<Fragment> fragments = childFragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment fragment : fragments) {
                    reattachSubFragment(fragment);
                }
            }
        }
    }

    /**
     * Only AbstractDevicePageFragment instances are configured; any other child fragment is left
     * as it is.
     */
    protected void reattachSubFragment(Fragment fragment) {
        // Subclasses can override this method to manage different types of fragments
        if (fragment instanceof AbstractDevicePageFragment) {
            configureDevicePageFragment((AbstractDevicePageFragment) fragment);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Deletion broadcasts are heard only while the fragment is resumed, because onPause
        // unregisters this same receiver instance.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                databaseOperationReceiver,
                new IntentFilter("com.talraren.byclima.service.database.DaoService.Intent.OPERATION"));

    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(databaseOperationReceiver);
        super.onPause();
    }

    //======================================================================================================================
    // Database queries
    //======================================================================================================================

    private CursorFragmentStatePagerAdapter createPagerAdapter() {
        // Each page fragment is built from the adapter's cursor row at its position.
        return new CursorFragmentStatePagerAdapter(getChildFragmentManager(), null) {
            @Override
            public AbstractDevicePageFragment getItem(int position) {
                AbstractDevicePageFragment fragment = null;
                Cursor cursor = getCursorItem(position);

                // The row id is passed as the "id" argument so the page fragment can identify its
                // device.
                long deviceId = cursor.getLong(cursor.getColumnIndex("_id"));
                Bundle args = new Bundle();
                args.putLong("id", deviceId);

                try {
                    // The class_type maps to a DeviceModel. The 2907 and 2911 models share the
                    // WiFi page, and any other model or an unsupported value leaves fragment null.
                    DeviceModel deviceModel = DeviceModel.getFromValue(cursor.getString(cursor.getColumnIndex("class_type")));

                    switch (deviceModel) {
                        case TALRAREN_2907:
                    	case TALRAREN_2911:
                            fragment = new DeviceWiFi29xxPageFragment();
                            break;

                        case TALRAREN_2906:
                            fragment = new Device2906PageFragment();
                            break;

                        case TALRAREN_1913:
                            fragment = new Device1913PageFragment();
                            break;

                        case TALRAREN_2955:
                            fragment = new Device2955PageFragment();
                            break;
                        default:
                            break;
                    }
                }
                catch (DeviceModel.UnsupportedDeviceException e) {
                    // Unsupported models get no page fragment
                }

                // getItem can return null for an unsupported model; only a created fragment
                // receives its arguments and the listener.
                if (fragment != null) {
                    fragment.setArguments(args);

                    configureDevicePageFragment(fragment);
                }

                return fragment;
            }
        };
    }

    private void configureDevicePageFragment(AbstractDevicePageFragment fragment) {
        fragment.setOnDeviceParameterChangedListener(DeviceGalleryFragment.this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, final Cursor cursor) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The cursor is swapped first so that getCount and getCursor below see the new
                // rows. preparePager then picks dots or text, and the bookmarked position is
                // applied without animation.
                pagerAdapter.swapCursor(cursor);
                preparePager();

                // Falls back to 0 when no device is bookmarked or found. With 0 rows,
                // updateViews(0) formats the text with a count of 0, but preparePager has already
                // hidden that text view.
                int position = getBookmarkedDevicePosition();
                viewPager.setCurrentItem(position, false);

                updateViews(position);

                pagerAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the cursor empties the pager, and -1 clears the mode icon and disables
                // the reports button.
                pagerAdapter.swapCursor(null);
                preparePager();

                updateViews(-1);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SQLiteCursorLoader(getActivity()) {
            @Override
            protected SQLiteCursor getCursor(SQLiteDatabase db) {
                // The cursor comes from DaoService.getDevicesCursor and is cast to the
                // SQLiteCursor type this loader returns.
                return (SQLiteCursor) DaoService.getInstance(getContext()).getDevicesCursor();
            }
        };
    }

    //======================================================================================================================
    // Utility methods
    //======================================================================================================================

    protected final void requery() {
        // Skipped when the fragment is not attached, since the loader manager needs a host.
        // restartLoader discards the previous loader and runs the query again.
        if (isAdded()) {
            // Refresh devices (use a loader to manage device query)
            getLoaderManager().restartLoader(DEFAULT_LOADER_ID, null,this);
        }
    }


    private void preparePager() {
        if (pagerAdapter.getCount() > MAX_DOTS) {
            textPageIndicator.setVisibility(View.VISIBLE);
            pageIndicator.setVisibility( View.GONE);
        }
        else {
            textPageIndicator.setVisibility( View.GONE);
            pageIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the device to open first. It uses the bookmarked startDeviceId, or else a WiFi unique
     * id from the arguments that DaoService looks up.
     */
    private int getBookmarkedDevicePosition() {
        long startDeviceId = this.startDeviceId;
        Bundle arguments = getArguments();
        // startDeviceId has priority over startDeviceUniqueId
        if (startDeviceId == -1 && arguments != null) {
            String startDeviceUniqueId = arguments.getString(ARG_START_DEVICE_UNIQUE_ID);
            if (startDeviceUniqueId != null) {
                startDeviceId = DaoService.getInstance(getActivity()).getWiFiDeviceIdByUniqueId(startDeviceUniqueId);
            }
        }

        // Position 0 is the fallback when no id is set or no row matches.
        int position = 0;
        if (startDeviceId != -1) {
            Cursor cursor = pagerAdapter.getCursor();
            cursor.moveToFirst();
            // The comparison starts from the second row. A device in the first row still ends up
            // at position 0 through the default.
            while (cursor.moveToNext()) {
                if (cursor.getLong(cursor.getColumnIndex("_id")) == startDeviceId) {
                    position = cursor.getPosition();
                    break;
                }
            }
            // Leaves the adapter's cursor on its first row after the scan.
            cursor.moveToFirst();
        }

        return position;
    }


    //======================================================================================================================
    // AbstractDevicePageFragment.DevicePageListener implementation
    //======================================================================================================================
    @Override
    public void onDevicePageParameterChanged(AbstractDevicePageFragment fragment, AbstractDevice<?> device) {
        // Verify that the updated page fragment is the visible one:
        // comparing the id of the visible fragment with the id of the updated page fragment
        if (device.getId() == pagerAdapter.getItemId(viewPager.getCurrentItem())) {
            // Updates from off-screen pages, such as a neighbour kept alive by the pager, are
            // ignored.
            updateViews(fragment, device);
        }
    }

    @Override
    public void onDevicePageVisibilityChanged(AbstractDevicePageFragment fragment, AbstractDevice<?> device, boolean visible) {
        // Accepted only when the page becomes visible, its device is loaded, and its id matches
        // the current pager item.
        if (visible && device != null && device.getId() == pagerAdapter.getItemId(viewPager.getCurrentItem())) {
            if (isAdded()) {
                // Stored as "lastDevice" in the preferences, but only while attached, since the
                // activity is needed as context.
                PreferencesUtilities.putLong(getActivity(), "lastDevice", device.getId());
            }
            // Becomes the bookmark, so the next load or a recreation returns to this device.
            startDeviceId = device.getId();

            updateViews(fragment, device);
        }
    }

    private void updateModeImageView(final AbstractDevice<?> device, final boolean modeImageEnabled) {
        // Posting to the view runs the icon change on its UI thread.
        modeImageView.post(new Runnable() {
            @Override
            public void run() {
                // Only COOLING shows the cooling icon; every other mode shows the heating icon.
                if (device.getTempRegulationSettings().getThermoregulationMode() == TempRegulationSettings.ThermoregulationType.COOLING) {
                    modeImageView.setImageResource(R.drawable.icon_mode_cooling);
                }
                else {
                    modeImageView.setImageResource(R.drawable.icon_mode_heating);
                }
                modeImageView.setEnabled(modeImageEnabled);
            }
        });
    }
    //======================================================================================================================
    // BroadcastReceiver to listen to database modifications
    //======================================================================================================================
    private final BroadcastReceiver databaseOperationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra yields null. That case and every other operation type are ignored.
            DaoService.DatabaseOperationType type = intent.getParcelableExtra("com.talraren.byclima.service.database.DaoService.Extras.DatabaseOperationType");

            if (type == DaoService.DatabaseOperationType.DEVICE_DELETE) {
                requery();
            }
        }
    };
}
