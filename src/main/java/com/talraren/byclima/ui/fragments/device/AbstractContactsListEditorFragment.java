/*
 * Edits a device's list of notification receivers in a ListView backed by a
 * NotificationReceiverListAdapter, with an optional header from the subclass and a footer hidden
 * once eight receivers exist. Receivers arrive three ways: the add button opens the editor
 * activity with no position, tapping a row opens it with that row's position, and the address book
 * button delivers a contact to onContactSelected. Editor results come back through
 * onActivityResult, which adds when no update position is returned and otherwise updates that row
 * in place. Every change goes straight into the device's GSMSettings and is followed by
 * notifyDataSetChanged on the wrapped adapter.
 */
package com.talraren.byclima.ui.fragments.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talraren.byclima.R;
import com.talraren.byclima.model.GSMDefaults;
import com.talraren.byclima.model.device.AbstractGSMDevice;
import com.talraren.byclima.model.device.DeviceModel;
import com.talraren.byclima.model.settings.GSMSettings;
import com.talraren.byclima.model.settings.NotificationReceiver;
import com.talraren.byclima.service.ui.AddressBookHelper;
import com.talraren.byclima.ui.activities.notificationreceivers.NotificationReceiverEditorActivity;
import com.talraren.byclima.ui.adapters.array.NotificationReceiverListAdapter;

/*
 * template class for fragments which edit the list of notification receiver list
 */
public abstract class AbstractContactsListEditorFragment extends AbstractAddressBookGSMDeviceEditorFragment {
	// PRIVATE STATIC FINAL FIELDS

	// the REQUEST_CODE used for notification receiver editor
	private static final int NOTIFICATION_EDITOR_REQUEST_CODE = 9002;

	// PRIVATE FIELDS

	// ListView containing notification receiver items
	private ListView listView;

	// the view used as footer of the notification receiver list
	private ViewGroup footerView;

	// CLASS METHODS

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// listView is used right after this call, so it must already have been bound by
		// bindSubviews during the superclass's view creation.
		final View view = super.onCreateView(inflater, container, savedInstanceState);

		View headerView = null;

		final int headerViewResourceId = getHeaderViewResourceId();
		if (headerViewResourceId != 0) {
			// Passing listView as parent with attachToRoot false gives the header list-suited
			// layout params without attaching it; addHeaderView does the attaching.
			headerView = inflater.inflate(headerViewResourceId, listView, false);
		}
		footerView = (ViewGroup) inflater.inflate(R.layout.view_contact_list_footer, listView, false);
		if (headerView != null) {
			// Added as not selectable with no data, so the header is not a receiver row and only
			// shifts the positions reported by the list.
			listView.addHeaderView(headerView, null, false);
			listView.setHeaderDividersEnabled(false);
		}
		// The footer is added on every call before setAdapter, so ListView always wraps the
		// adapter in a HeaderViewListAdapter, which the cast in getListAdapter depends on.
		listView.addFooterView(footerView, null, false);
		listView.setFooterDividersEnabled(false);

		if (view != null) {
			final ImageButton addButton = view.findViewById(R.id.button_add);
			addButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					// -1 means a new receiver: openNotificationReceiverEditor then sends neither a
					// receiver nor an update position.
					openNotificationReceiverEditor(-1);
				}
			});

			final ImageButton addressBookButton = view.findViewById(R.id.button_addressbook);
			addressBookButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					getAddressBookHelper().openAddressBook();
				}
			});
		}
		return view;
	}

	@Override
	protected int getFragmentViewResourceId() {
		return R.layout.fragment_list_contacts;
	}

	@Override
	protected AbstractDeviceEditorFragment createNextFragment(final DeviceModel deviceModel) {
		return new ThermoregulationModeEditorFragment();
	}

	@Override
	protected void bindSubviews(final View view) {
		super.bindSubviews(view);

		listView = view.findViewById(android.R.id.list);
	}

	@Override
	protected void reloadData() {
		// gsmSettings is captured once here and shared by all the cell callbacks below.
		final AbstractGSMDevice device = getDevice();
		final GSMSettings gsmSettings = device.getGSMSettings();

		final NotificationReceiverListAdapter listAdapter = new NotificationReceiverListAdapter(getActivity(),
				getCellLayoutResourceId(), device,
				new NotificationReceiverListAdapter.OnNotificationReceiverCellButtonClickListener() {
					@Override
					public void tempAlarmButtonClicked(final NotificationReceiver notificationReceiver,
											   final boolean selected) {
						// Unlike the SMS forwarding and power fault toggles, this one writes the
						// setting without refreshing the list.
						gsmSettings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
								AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE, selected);
					}

					@Override
					public void smsForwardingButtonClicked(final NotificationReceiver notificationReceiver,
											   final boolean selected) {
						gsmSettings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
								AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING, selected);
						getListAdapter().notifyDataSetChanged();
					}

					@Override
					public void powerFaultButtonClicked(final NotificationReceiver notificationReceiver,
											final boolean selected) {
						gsmSettings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
								AbstractGSMDevice.DeviceAlarm.POWER_FAULT, selected);
						getListAdapter().notifyDataSetChanged();
					}

					@Override
					public void deleteButtonClicked(final NotificationReceiver item) {
						final AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
						ab
								.setTitle(R.string.dialog_delete_notificationreceiver_title)
								.setMessage(R.string.dialog_delete_notificationreceiver_message)
								.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialog, final int which) {
										// Deletion happens only after the user confirms; the
										// footer is rechecked because the count may drop below
										// eight.
										gsmSettings.deleteNotificationReceiver(item);
										getListAdapter().notifyDataSetChanged();
										adjustFooterVisibility();
									}
								})
								.setNegativeButton(android.R.string.no, null);
						ab.show();
					}

					@Override
					public void auxInButtonClicked(final NotificationReceiver notificationReceiver,
											   final boolean selected) {
						gsmSettings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
								AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE, selected);
					}
				});

		// setAdapter receives the plain adapter, but because of the footer getAdapter later
		// returns the wrapping HeaderViewListAdapter.
		listView.setAdapter(listAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// The position counts any header rows, so their number is subtracted to index the
				// wrapped adapter, e.g. with one header row 3 becomes receiver 2.
				openNotificationReceiverEditor(position - listView.getHeaderViewsCount());
			}
		});

		// Sets the footer's first state to match the freshly loaded count.
		adjustFooterVisibility();
	}

	// protected methods

	/*
	 * @return the layout resource id for list's cells
	 */
	protected int getCellLayoutResourceId() {
		// Only the TALRAREN_1913 model gets its own cell layout; every other model shares the
		// default one.
		if (getDevice().getDeviceDescriptor().getModel() == DeviceModel.TALRAREN_1913)
			return R.layout.cell_notification_receiver_1913;
		else
			return R.layout.cell_notification_receiver;
	}

	/*
	 * @return the layout resource id for header view; 0 if no header view is needed;
	 */
	protected abstract int getHeaderViewResourceId();

	/*
	 * @return the NotificationReceiverListAdapter wrapped by the list's header/footer adapter
	 */
	protected NotificationReceiverListAdapter getListAdapter() {
		// Fails with a null adapter if called before reloadData has set one; positions here
		// exclude header rows.
		return (NotificationReceiverListAdapter) (((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter());
	}

	// private methods

	private void openNotificationReceiverEditor(final int position) {
		final Intent intent = new Intent(getActivity(), NotificationReceiverEditorActivity.class);
		// The model value is always sent, for both adding and editing.
		intent.putExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.DEVICE_MODEL", getDevice().getDeviceDescriptor().getModel().getValue());
		// Only a real row index attaches the receiver and its position; onActivityResult reads the
		// same position key to choose between update and add.
		if (position > -1) {
			final NotificationReceiver notificationReceiver = getListAdapter().getItem(position);
			intent.putExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.NOTIFICATION_RECEIVER", notificationReceiver);
			intent.putExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.UPDATE_POSITION", position);
		}
		startActivityForResult(intent, NOTIFICATION_EDITOR_REQUEST_CODE);
	}

	@Override
	protected CharSequence getTitle() {
		return getString(R.string.title_contacts_list);
	}

	@Override
	public void onContactSelected(final AddressBookHelper.Contact contact) {
		if (contact != null) {
			// A null contact adds nothing and only shows the helper's message.
			final NotificationReceiver notificationReceiver = createNotificationReceiver(contact);
			addNotificationReceiver(notificationReceiver);
		} else {
			getAddressBookHelper().showNullContactMessage();
		}
	}

	@Override
	public boolean validate(final boolean isFinishing) {
		// Edits are written to GSMSettings as they happen, so there is nothing left to check here
		// or to apply in commit.
		return true;
	}

	@Override
	public void commit(final boolean isFinishing) {
		// do nothing
	}

	/*
	 * Creates a new {@link NotificationReceiver} from a received {@link Contact}.
	 * @param contact
	 *				the source {@link Contact}
	 * @return the newly created {@link NotificationReceiver}.
	 */
	private NotificationReceiver createNotificationReceiver(final AddressBookHelper.Contact contact) {
		final NotificationReceiver notificationReceiver = new NotificationReceiver();
		notificationReceiver.setName(contact.name);
		notificationReceiver.setPhoneNumber(contact.phoneNumber);
		// Each of the four alarms starts at the device's default for a new receiver, instead of
		// the contact carrying any alarm choice.
		final GSMDefaults<? extends AbstractGSMDevice> defaults = getDevice().getDefaults();
		notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE,
				defaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE));
		notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
				defaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));
		notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT,
				defaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.POWER_FAULT));
		notificationReceiver.setRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE,
				defaults.isDeviceAlarmEnabledForNewNotificationReceiver(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE));
		return notificationReceiver;
	}

	private void addNotificationReceiver(final NotificationReceiver notificationReceiver) {
		final GSMSettings settings = getDevice().getGSMSettings();
		// The receiver's own flags for the four alarms are copied into the settings first, and
		// only then is the receiver appended to the list.
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE,
				notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
				notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.POWER_FAULT,
				notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE,
				notificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE));
		settings.addNotificationReceiver(notificationReceiver);
		// Refresh first so the footer check sees the new count, e.g. adding the eighth receiver
		// takes the count to 8 and hides the footer.
		getListAdapter().notifyDataSetChanged();
		adjustFooterVisibility();
	}

	private void updateNotificationReceiver(final int updatePosition, final NotificationReceiver newNotificationReceiver) {
		// The existing object is modified in place, so it keeps its own identity and id while
		// taking the name, number and alarm flags of the edited copy.
		final NotificationReceiver notificationReceiver = getListAdapter().getItem(updatePosition);
		notificationReceiver.setName(newNotificationReceiver.getName());
		notificationReceiver.setPhoneNumber(newNotificationReceiver.getPhoneNumber());
		final GSMSettings settings = getDevice().getGSMSettings();
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE,
				newNotificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.TEMP_ISSUE));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING,
				newNotificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.SMS_FORWARDING));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.POWER_FAULT,
				newNotificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.POWER_FAULT));
		settings.setNotificationReceiverRegisteredForAlarm(notificationReceiver,
				AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE,
				newNotificationReceiver.isRegisteredForAlarm(AbstractGSMDevice.DeviceAlarm.AUXIN_ISSUE));
		// The count is unchanged by an update, so the footer is not rechecked.
		getListAdapter().notifyDataSetChanged();
	}

	private void adjustFooterVisibility() {
		// Worked example: 7 receivers gives 7 < 8 and the footer is VISIBLE; 8 gives GONE, which
		// also removes its space from the list.
		final int maximumNumberOfNotificationReceiver = 8;
		if (getListAdapter().getCount() < maximumNumberOfNotificationReceiver) {
			footerView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		switch (requestCode) {
			case NOTIFICATION_EDITOR_REQUEST_CODE:
				// Any other result code, such as a cancel, leaves the list untouched.
				if (resultCode == Activity.RESULT_OK) {
					final NotificationReceiver notificationReceiver = data
							.getParcelableExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.NOTIFICATION_RECEIVER");
					// The extra is absent when the editor was opened for a new receiver, so the -1
					// default selects the add branch.
					final int updatePosition = data.getIntExtra("com.talraren.byclima.NotificationReceiverEditorActivity.Extra.UPDATE_POSITION", -1);
					if (updatePosition == -1) {
						// The returned receiver's id is cleared to -1L before it is added as a new
						// entry.
						notificationReceiver.setId(-1L);
						addNotificationReceiver(notificationReceiver);
					} else {
						updateNotificationReceiver(updatePosition, notificationReceiver);
					}
				}
				break;
			default:
				// Results for other request codes are left to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}

	}
}
