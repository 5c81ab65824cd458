/*
 * Shows a form for creating a new custom channel or editing an existing one, with name, number and
 * description fields. onViewCreated registers with the EventBus, reads the "edit" and "back"
 * arguments and fills the fields in one of three ways: from values saved before the channel picker
 * opened, from the channel list held in MainSingleton, or with the first free channel number.
 * Create posts a create or an edit request, Cancel and the picker button post page-change
 * MessageEvents, and onEvent refreshes the channel list when a create or delete alert arrives.
 * Confirming the alert that onEvent may show runs the Cancel path.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.intf.DialogCallback;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.CreateCustomChannel;
import com.brarovex.videotray.utility.api.EditCustomizedChannel;
import com.brarovex.videotray.utility.api.GetCustomChannelList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class AddEditChannelFragment extends Fragment implements View.OnClickListener,DialogCallback {
	private static final String TAG = AddEditChannelFragment.class.getSimpleName();
	private EventBus eventBus = EventBus.getDefault();
	private Button cancelButton,createButton;
	private EditText nameField,numberField,descriptionField;
	private ImageView editableButton;
	/**
	 * Both flags come from the "edit" and "back" arguments in onViewCreated and stay false when
	 * the fragment has no arguments.
	 */
	private boolean editMode = false,backMode = false;
	private Channel channel;
	/**
	 * channelNumber is the number the screen was opened with; savedChannelNumber is the channel's
	 * number before editing, sent as the old number in an edit request and as the result code on
	 * Cancel. In new mode neither is assigned, so both stay 0.
	 */
	private int channelNumber, savedChannelNumber;

	
	/**
	 * Create/OK is enabled only while the name and the number are both non-empty.
	 */
	private void updateCreateButton(CharSequence sequence) {
		if (sequence.length() > 0 && numberField.length() > 0) {
			createButton.setEnabled(true);
		} else
			createButton.setEnabled(false);

	}

	/**
	 * With no arguments attached, onViewCreated leaves both modes false and fills no field.
	 */
	static AddEditChannelFragment newInstance() {
		return new AddEditChannelFragment();
	}

	
	/**
	 * DialogCallback for the alert that onEvent shows: confirming it leaves this screen through
	 * the Cancel branch of onClick.
	 */
	@Override
	public void onConfirm() {
		cancelButton.callOnClick();
		
	}

	@Override
	public void onCancel() {
		
	}

	@Override
	public void onClick(View view) {
		MessageEvent event = null;
		switch (view.getId()) {

		// Cancel returns to the main screen in new mode, or to the channel detail page in edit
		// mode, carrying the channel's original number.
		case R.id.button_cancel:
			if (!editMode)
				event = new MessageEvent("PAGE_MAINSCREEN");
			else {
				event = new MessageEvent("PAGE_CHANNEL_DETAIL");
				event.setResultCode(savedChannelNumber);
			}
			break;
		case R.id.button_create:
			// Disabled before posting so a second tap cannot send the request twice. Nothing in
			// this class enables it again except a change to the name or number.
			createButton.setEnabled(false);
			if (!editMode) {
				// The field takes digits only and the button needs a number, so Integer.valueOf
				// always gets one.
				CreateCustomChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(),
						Integer.valueOf(numberField.getText().toString()), CreateCustomChannel.CHANNEL_TYPE_CUSTOM,
						nameField.getText().toString(), descriptionField.getText().toString(), "");
			} else {
				// The old number goes first and the typed number second, so renumbering channel 12
				// to 15 posts (12, 15).
				EditCustomizedChannel.post(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid(), 
						savedChannelNumber, Integer.valueOf(numberField.getText().toString()),nameField.getText().toString(), descriptionField.getText().toString());
			}
			break;
		case R.id.button_editable:
			if (!editMode)
				event = new MessageEvent("PAGE_ADD_TO_CHOOSE_CHANNEL");
			else{
				event = new MessageEvent("PAGE_EDIT_TO_CHOOSE_CHANNEL");
			}
			// The typed values are saved before the picker opens, because this fragment may be
			// rebuilt. They come back in the "back" branch of onViewCreated. An empty number
			// field hands on the number the screen was opened with.
			int number = numberField.length() > 0 ? Integer.valueOf(numberField.getText().toString()) : channelNumber;
			VideoTrayUtility.setTempChannelNo(getActivity(),number);
			VideoTrayUtility.setTempChannelName(getActivity(),nameField.getText().toString());
			VideoTrayUtility.setTempChannelDescription(getActivity(),descriptionField.getText().toString());
			event.setResultCode(number);
			break;
		}
		// The create branch posts nothing on the bus itself.
		if (event != null)
			eventBus.post(event);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no container no view is returned, so Android does not call onViewCreated and the
		// fragment never registers with the bus.
		return container == null ? null : inflater.inflate(R.layout.fragment_add_edit_channel, container, false);
	}
	
	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
		
	}

	@Subscribe
	public void onEvent(final MessageEvent event) {

		String msg = event.getEventType();
		if (TextUtils.equals(msg, "MSG_CREATE_CUSTOM_CHANNEL_ALERT")
				|| TextUtils.equals(msg, "MSG_DELETE_CUSTOM_CHANNEL_ALERT")) {
			int res = event.getResultCode();
			// Only events about the opened channel raise the alert. Editing channel 12 and typing
			// 15 leaves both numbers at 12, so an alert for 12 shows the dialog and an alert for
			// 15 does not.
			if (res == channelNumber || res == savedChannelNumber ){
				// The alert is shown on the UI thread because the event may be posted from another
				// thread.
				getActivity().runOnUiThread(new Runnable(){

					@Override
					public void run() {
						VideoTrayUtility.showModifyAlert(getActivity(), AddEditChannelFragment.this);
					}
				});
			}		
			// The custom channel list is requested for each create or delete alert, whether or not
			// the dialog was shown.
			GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
		}

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		eventBus.register(this);

		cancelButton = (Button) view.findViewById(R.id.button_cancel);
		cancelButton.setOnClickListener(this);
		createButton = (Button) view.findViewById(R.id.button_create);
		createButton.setOnClickListener(this);

		nameField = (EditText) view.findViewById(R.id.edit_name);
		numberField = (EditText) view.findViewById(R.id.edit_number);
		descriptionField = (EditText) view.findViewById(R.id.edit_description);
		editableButton = (ImageView) view.findViewById(R.id.button_editable);
		editableButton.setOnClickListener(this);
		if (getArguments() != null) {
			Bundle bundle = getArguments();
			editMode = bundle.getBoolean("edit", false);
			backMode = bundle.getBoolean("back",false);
			if (backMode) {
				channelNumber = VideoTrayUtility.getTempChannelNo(getActivity());
				// The old number is the one stored by the edit branch below, so it is still the
				// original number after a trip to the picker.
				savedChannelNumber = VideoTrayUtility.getOldChannelNo(getActivity());
				QLog.logDebug(TAG, channelNumber, "   ", savedChannelNumber);
				numberField.setText(String.valueOf(channelNumber));
				nameField.setText(VideoTrayUtility.getTempChannelName(getActivity()));
				descriptionField.setText(VideoTrayUtility.getTempChannelDescription(getActivity()));
				
			} else if (editMode) {
				channelNumber = getArguments().getInt("no");
				savedChannelNumber = channelNumber;
				// The number is stored so that back mode can restore it when the picker returns to
				// this screen.
				VideoTrayUtility.setOldChannelNo(getActivity(),savedChannelNumber);
				numberField.setText(String.valueOf(channelNumber));
				ArrayList<Channel> lst = MainSingleton.getInstance().getOtherChannels();
				for (Channel ch : lst) {
					if (ch.getChannelId() == channelNumber) {
						channel = ch;
						break;
					}
				}
				nameField.setText(channel.getName());
				descriptionField.setText(channel.getIntroduction());
			} else {
				// With no free number the alert shows and the number field stays empty, so Create
				// stays disabled.
				if (MainSingleton.getInstance().getAvailableChannelNumbers().isEmpty()) {
					VideoTrayUtility.showAlertDialog(getActivity(), getString(R.string.custom_ch_full_msg),
							getString(R.string.custom_ch_full_title), getString(android.R.string.ok), null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}, null, true);
				} else
					numberField.setText(String.valueOf(MainSingleton.getInstance().getAvailableChannelNumbers().get(0)));
			}
			// Every mode that has arguments, new mode included, labels the create button with the
			// platform's OK text.
			createButton.setText(getString(android.R.string.ok));
		}
		// The fields were filled before the watcher exists, so the button state is set here once
		// by hand.
		updateCreateButton(nameField.getText());
		// channel 31 is the favorite channel; its name and number cannot be changed
		if (channelNumber == 31) {
			editableButton.setEnabled(false);
			nameField.setEnabled(false);
		}
		else {
			editableButton.setEnabled(true);
			nameField.setEnabled(true);
		}
		// One watcher serves both fields, so a change to either one checks the name and number
		// together.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCreateButton(nameField.getText());
			}
		};
		nameField.addTextChangedListener(watcher);
		numberField.addTextChangedListener(watcher);
	}

	

	

}
