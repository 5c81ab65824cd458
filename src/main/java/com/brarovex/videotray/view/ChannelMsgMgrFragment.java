/*
 * Shows the message history with the device as a list of rows made of timestamps, sent texts and
 * reply statuses. onViewCreated sets up the list and requests the custom channels and the device
 * messages. onEvent receives the message result, and refreshMessages flattens each Message into up
 * to three rows held in the parallel lists texts and itemTypes. The inner adapter reads those
 * lists by position. The fragment listens to the bus only between onResume and onPause.
 */
package com.brarovex.videotray.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Message;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetCustomChannelList;
import com.brarovex.videotray.utility.api.GetDeviceMessage;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class ChannelMsgMgrFragment extends Fragment {
	
	private static final String TAG = ChannelMsgMgrFragment.class.getSimpleName();
	private EventBus eventBus = EventBus.getDefault();
    private Context context = null;
    private ChannelMsgAdapter adapter;
    private ListView listView;
    private TextView hintTextNetwork;
    private ArrayList<Message> messages = new ArrayList<Message>();
    /**
     * texts and itemTypes are parallel lists: the same index gives a row's text and its type,
     * where 0 is a timestamp, 1 a sent message and 2 a reply. They must always be cleared and
     * filled together.
     */
    private ArrayList<String> texts = new ArrayList<String>();
    private ArrayList<Integer> itemTypes = new ArrayList<Integer>();

    public static ChannelMsgMgrFragment newInstance() {
        return new ChannelMsgMgrFragment();
    }

    /**
     * Posting to the list makes the selection happen after the list has taken in the new row
     * count. For an empty list the selection index is -1.
     */
    private void scrollToBottom() {
        if (listView != null) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(adapter.getCount() - 1);
                }
            });
        }
    }
    
    /**
     * Rebuilds the rows from messages and skips fields that are null. For example, a message with
     * a time, a sent text and reply "1" with status 0 gives three rows (types 0, 1, 2), and the
     * last one reads favorite_saved. With status 3 it reads success_saved formatted with 3, and
     * any other reply reads failed_saved. It needs context, which is set in onViewCreated.
     */
    private void refreshMessages() {
    	texts.clear();
    	itemTypes.clear();
    	String str = null;
    	
		for (int i = 0; i < messages.size(); i++) {
			Message item = messages.get(i);
			if (item.getLocalSendAt() != null) {
				texts.add(item.getLocalSendAt());
				itemTypes.add(0);
			}
			if (item.getSendMessage() != null) {
				texts.add(item.getSendMessage());
				itemTypes.add(1);
			}
			if (item.getReplyMessage() != null) {
				if (TextUtils.equals(item.getReplyMessage(), "1")) {
					if (item.getStatus() == 0) {
						str = context.getString(R.string.favorite_saved);
					} else {
						str = String.format(context.getString(R.string.success_saved), item.getStatus());
					}
				} else {
					str = context.getString(R.string.failed_saved);
				}
				texts.add(str);
				itemTypes.add(2);
			}
		}
		adapter.notifyDataSetChanged();
		scrollToBottom();
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = null;
        if (container == null) {
            return contentView;
        }
        
        contentView = inflater.inflate(R.layout.fragment_chmsgmgr, container, false);
        return contentView;
        
    }
    
    @Subscribe
    public void onEvent(MessageEvent event) {
    	
        String msg = event.getEventType();

        // On success the rows come from the singleton's messages, and the list replaces the
        // network hint.
        if (TextUtils.equals(msg, "MSG_API_GET_DEVICE_MESSAGE_SUCCESS")) {
        	
        	messages.clear();
        	messages = MainSingleton.getInstance().getMessages();
        	refreshMessages();
        	
			listView.setVisibility(View.VISIBLE);
			hintTextNetwork.setVisibility(View.GONE);
        	
        } else if (TextUtils.equals(msg, "MSG_API_GET_DEVICE_MESSAGE_FAIL")) {
        	
        	// On failure all rows are emptied and the network hint is shown in place of the list.
        	messages.clear();
			refreshMessages();
        	
			listView.setVisibility(View.GONE);
			hintTextNetwork.setVisibility(View.VISIBLE);
        }
        
    }
    
	@Override
    public void onPause() {
        // Message Bus
        eventBus.unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Message Bus
        eventBus.register(this);
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        QLog.logDebug(TAG, "onViewCreated");

        context = getActivity();
        // The adapter takes its inflater from context, so context has to be set before the adapter
        // is built.
        adapter = new ChannelMsgAdapter();
        listView = (ListView)view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        hintTextNetwork = (TextView)view.findViewById(R.id.hint_text_network);
        
    	// Both requests are sent each time the view is created, and their results come back as
    	// events to onEvent.
    	GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
    	GetDeviceMessage.requestDeviceMessages(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid());
    }
    
    /**
     * Reads texts and itemTypes straight from the fragment, so it must be notified after every
     * change to them.
     */
    private class ChannelMsgAdapter extends BaseAdapter {
    	private LayoutInflater inflater;
    	
    	public ChannelMsgAdapter() {
    		super();
    		inflater = LayoutInflater.from(context);
    	}
    	
		@Override
		public int getCount() {
			return texts.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			// Declares three types, matching the values 0, 1 and 2 that refreshMessages stores. A
			// recycled convertView therefore always has the layout for its row's type.
			return 3;
		}
		
		@Override
		public int getItemViewType(int position) {
			return itemTypes.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			int type = getItemViewType(position);
			
            if (convertView == null) {
                holder = new ViewHolder();
                switch (type) {
                case 0:
                	convertView = inflater.inflate(R.layout.item_timestamp_message, null);
                	holder.text = (TextView)convertView.findViewById(R.id.textView);
                	break;
                case 1:
                	convertView = inflater.inflate(R.layout.item_phone_message, null);
                	holder.text = (TextView)convertView.findViewById(R.id.textView);
                	// The click handler reads the row's text at click time, so a recycled row
                	// plays the video in whatever message it shows now. The video id is taken from
                	// that text.
                	final ViewHolder clickHolder = holder;
                	holder.text.setOnClickListener(new View.OnClickListener() { 
   		                 @Override
   		                 public void onClick(View v) { 
   		                	VideoTrayUtility.playOnYouTube(getActivity(),  VideoTrayUtility.extractVideoId(clickHolder.text.getText().toString()));
   		                 }
                	});

               		break;
                case 2:
                	convertView = inflater.inflate(R.layout.item_device_message, null);
                	holder.text = (TextView)convertView.findViewById(R.id.textView);
                	break;
                }
                
            	// The holder is stored on the view so a recycled view skips findViewById.
            	convertView.setTag(holder);
            } else {
        		holder = (ViewHolder)convertView.getTag();
            }
            
            holder.text.setText(texts.get(position));
            
			return convertView;
		}
    	
    }
    
    class ViewHolder {
    	TextView text;
    }
}
