/*
 * Lists the available channel numbers with radio buttons, and the number passed in the "no"
 * argument starts out checked. Tapping a row or its radio saves that number through
 * setTempChannelNo and posts MSG_CHOOSE_CHANNEL_RESULT. While the fragment exists, it listens for
 * create and delete alerts. An alert for the selected channel opens a modify alert whose confirm
 * posts MSG_MODIFY_CUSTOM_BACK_TO_MAINSCREEN. Any such alert also reloads the custom channel list.
 * The bus registration runs from onViewCreated to onDestroy.
 */
package com.brarovex.videotray.view;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.intf.DialogCallback;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetCustomChannelList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class ChooseChannelFragment extends Fragment implements DialogCallback{
    
	private static final String TAG = ChooseChannelFragment.class.getSimpleName();
	private EventBus eventBus = EventBus.getDefault();
    private ChooseChannelAdapter channelAdapter;
    private ListView listView;
    private ArrayList<Integer> channels;
    /**
     * The channel number checked in the list. It comes from the arguments and does not change when
     * another row is tapped.
     */
    private int selectedChannel;
    public static ChooseChannelFragment newInstance() {
        return new ChooseChannelFragment();
    }
    
    @Override
	public void onConfirm() {
        eventBus.post(new MessageEvent("MSG_MODIFY_CUSTOM_BACK_TO_MAINSCREEN"));
	}
    
    @Override
	public void onCancel() {
	}
    
	/**
	 * Replaces the list reference and redraws the rows. channelAdapter must already exist, so call
	 * this only after onViewCreated.
	 */
	public void setChannels(ArrayList<Integer> chs) {
		channels = chs;
		channelAdapter.notifyDataSetChanged();
	}
		 
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        if (container == null) {
            return contentView;
        }
        
        contentView = inflater.inflate(R.layout.fragment_choose_channel, container, false);
        return contentView;
        
    }
    
    @Override
    public void onDestroy() {
    	// Message Bus
        eventBus.unregister(this);
        super.onDestroy();
    }
    
    @Subscribe
    public void onEvent(MessageEvent event) {
        String msg = event.getEventType();

        if (TextUtils.equals(msg, "MSG_CREATE_CUSTOM_CHANNEL_ALERT") || (TextUtils.equals(msg, "MSG_DELETE_CUSTOM_CHANNEL_ALERT"))) {
        	//refresh custom channels
			if (event.getResultCode() == selectedChannel) {
				getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        VideoTrayUtility.showModifyAlert(getActivity(), ChooseChannelFragment.this);
                    }
                });
			}

			// Runs for every create or delete alert, whichever channel it concerns.
			GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
        } 
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Message Bus
        eventBus.register(this);

        // The arguments must be present; getInt returns 0 when the "no" key is absent.
        selectedChannel = getArguments().getInt("no");
        					
        channelAdapter = new ChooseChannelAdapter();
        listView = (ListView)view.findViewById(R.id.list_choose_channel);
        listView.setAdapter(channelAdapter);
        
        setChannels(MainSingleton.getInstance().getAvailableChannelNumbers());
    }	  
	class ViewHolder {
    	 TextView channelLabel;
    	 RadioButton radioButton;
    	 RelativeLayout itemFrame;
    }
    	
    class ChooseChannelAdapter extends BaseAdapter {
        	
		@Override
		public int getCount() {
			 // Shows no rows until setChannels has supplied a list.
			 return (channels != null) ? channels.size():0;
		}
		@Override
		public Object getItem(int position) {
			return channels.get(position);   
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            if (convertView == null) {
          	    holder = new ViewHolder();
          	    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_choose_channel, null);
          	    holder.channelLabel = (TextView) convertView.findViewById(R.id.channel_no);  
          		holder.radioButton = (RadioButton) convertView.findViewById(R.id.radio_button);
          		holder.itemFrame = (RelativeLayout)convertView.findViewById(R.id.item_channel_text_frame);
          		convertView.setTag(holder);
                
            } else {
                    holder = (ViewHolder) convertView.getTag();
            }
				
            int number = channels.get(position);
				
            // The checked state is set on every bind, because a recycled view may still carry the
            // previous row's state.
            if (number == (selectedChannel)) {
            	holder.radioButton.setChecked(true);
            } else {
            	holder.radioButton.setChecked(false);
            }
				
            holder.channelLabel.setText(String.valueOf(number));
			// The radio keeps its row's number in its tag, so the click handler reads the current
			// number and not a captured one.
			holder.radioButton.setTag(number);
			
			final ViewHolder itemHolder = holder;
			holder.itemFrame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the row frame runs the radio's click listener without toggling the
					// radio itself.
					itemHolder.radioButton.callOnClick();
				}
			});

            holder.radioButton.setOnClickListener(new View.OnClickListener() { 
                 @Override
                 public void onClick(View v) { 
                	 int number = (Integer)(v.getTag());
                	 VideoTrayUtility.setTempChannelNo(getActivity(), number);
                	 eventBus.post(new MessageEvent("MSG_CHOOSE_CHANNEL_RESULT"));
                 }
           });
            return convertView;
        }
        	 
    }
}
