/*
 * Holds the app's shared state in one process-wide instance: user profile fields, the current
 * device and pair code, channel and message lists, videos per category, and sort and paging
 * values. It also owns the Volley request queue and an image loader with a small in-memory bitmap
 * cache. initInstance creates or refreshes the instance with a Context. getInstance only returns
 * or creates it and sets no context, so initInstance has to run before any request or image load.
 * The context, the video list detail and the cached video ids are static, so they are shared
 * across instances and outlive a replaced instance.
 */
package com.brarovex.videotray.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.Device;
import com.brarovex.videotray.model.Message;
import com.brarovex.videotray.model.PairCode;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.model.youtubedetial.Items;
import com.brarovex.videotray.model.youtubedetial.YoutubeVideoListDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

@SuppressWarnings("WeakerAccess")
public class MainSingleton {
    /**
     * Created lazily by whichever factory method runs first and then reused on every later call.
     */
    private static MainSingleton mInstance;
    /**
     * Static and overwritten by every initInstance call. The request queue is built from it, and
     * applySort reads it to persist the sort.
     */
    private static Context mContext;
    private static final String logTag = MainSingleton.class.getSimpleName();

    private static YoutubeVideoListDetail videoListDetail;

    private int savedPage;
    private int currentChannelNo;

    private String nextPageToken;
    private String bigHeadPhoto;
    private String nickname;
    private String sharedLink;
    private String userId;

    private Device device;

    private ArrayList<Message> messages;
    private ArrayList<Channel> channels;

    private static ArrayList<String> cachedVideoIds = new ArrayList<>();

    private PairCode pairCode;
    private ArrayList<Video> videos;
    private ArrayList<Channel> recentChannels;
    private ArrayList<Channel> pinnedChannels;
    private ArrayList<Channel> otherChannels;
    /**
     * Rebuilt by setOtherChannels. Its getter returns this live list rather than a copy.
     */
    private ArrayList<Integer> availableChannelNumbers;
    private ArrayList<Device> devices;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private boolean firstRun;
    private boolean syncing;
    private boolean autoPlay;

    private int currentSort, totalResults;

    /**
     * Maps a category key to its list of videos. A key that was never set gives null from
     * getVideos.
     */
    private HashMap<Integer, ArrayList<Video>> videosByCategory;

    /**
     * Used by initInstance; the default sort overwrites the -1 sort set just above, and the
     * image loader needs the context set first.
     */
    private MainSingleton(Context context) {
        videos = new ArrayList<>();
        channels = new ArrayList<>();
        recentChannels = new ArrayList<>();
        pinnedChannels = new ArrayList<>();
        otherChannels = new ArrayList<>();
        availableChannelNumbers = new ArrayList<>();
        devices = new ArrayList<>();
        videosByCategory = new HashMap<>();
        messages = new ArrayList<>();

        firstRun = true;
        syncing = false;
        autoPlay = true;
        currentSort = -1;
        totalResults = 0;

        mContext = context;
        currentSort = VideoTrayUtility.getDefaultSort(mContext);
        initImageLoader();
    }

    /**
     * Used by getInstance. It leaves the context, request queue and image loader unset and keeps
     * currentSort at -1 until initInstance runs.
     */
    private MainSingleton() {
        videos = new ArrayList<>();
        channels = new ArrayList<>();
        recentChannels = new ArrayList<>();
        pinnedChannels = new ArrayList<>();
        otherChannels = new ArrayList<>();
        availableChannelNumbers = new ArrayList<>();
        devices = new ArrayList<>();
        videosByCategory = new HashMap<>();
        messages = new ArrayList<>();

        firstRun = true;
        syncing = false;
        autoPlay = true;
        currentSort = -1;
        totalResults = 0;
    }

    public static synchronized MainSingleton getInstance() {
        if(mInstance == null) {
            mInstance = new MainSingleton();
        }

        return mInstance;
    }

    /**
     * On an existing instance this rebinds the context and rebuilds the image loader with a fresh,
     * empty bitmap cache. An already created request queue is kept, so it stays built from the
     * context that first created it.
     */
    public static synchronized MainSingleton initInstance(Context context) {
        if(mInstance == null) {
            mInstance = new MainSingleton(context);
        } else {
            mInstance.setContext(context);
            mInstance.initImageLoader();
        }

        return mInstance;
    }

    private void setContext(Context context) {
        mContext = context;

    }

    private void initImageLoader() {
        // Returns the existing queue if one is set, so rebuilding the loader does not create a
        // second queue.
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // LruCache's default sizeOf counts entries, so this holds at most 20 bitmaps keyed by
            // URL and evicts the least recently used one beyond that.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Returns the stored list itself, so changes made by the caller change the stored videos.
     */
    public ArrayList<Video> getVideos(int category) {
        return videosByCategory.get(category);
    }

    /**
     * If the category has no list, or an empty one, the caller's list is stored as is. Otherwise
     * the videos are appended, after clearing first when initial is true. For example, with 10
     * stored videos and 5 new ones, initial false leaves 15 and initial true leaves 5.
     */
    public void setVideos(int category, ArrayList<Video> videos, boolean initial) {
        if (videosByCategory.get(category) == null || videosByCategory.get(category).isEmpty()) {
            // The caller's own list becomes the stored one, so later appends for this category
            // also grow that list.
            videosByCategory.put(category, videos);
        } else {
            if (initial) {
                videosByCategory.get(category).clear();
            }
            videosByCategory.get(category).addAll(videos);
        }
    }

    /**
     * Creates the queue on first use, which needs a context already set through initInstance.
     */
    public <T> void addRequest(Request<T> request) {
        getRequestQueue().add(request);
    }

    public void setDevice(Device device) { this.device = device; }

    public void setPairCode(PairCode pairCode) { this.pairCode = pairCode; }

    /**
     * Stored statically, so it is shared by every instance; the items are logged only when there
     * are any, and each item's getContentDetails must then be non-null.
     */
    public void setVideoListDetail(YoutubeVideoListDetail detail) {
        videoListDetail = detail;

        if (videoListDetail != null && videoListDetail.getItems() != null) {
            QLog.logDebug(logTag, "Length : " + videoListDetail.getItems().length);

            Items[] items = videoListDetail.getItems();
            for (int i = 0; i < items.length; i++) {
                QLog.logDebug(logTag, "Video ID: " + items[i].getId() + " Duration: " + items[i].getContentDetails().getDuration());
            }
        }
    }

    public void setNickname(String nickname) { this.nickname = nickname; }


    /**
     * Clears the old list before dropping it, unless the caller hands that same list back.
     */
    public void setChannels(ArrayList<Channel> channels) {
        if (this.channels != channels) {
            this.channels.clear();
        }
        this.channels = channels;
    }

    public void setFirstRun(boolean firstRun) {
        this.firstRun = firstRun;
    }

    public RequestQueue getRequestQueue() {
        if(requestQueue == null) {
            // Using the application context keeps the queue from holding on to an activity.
            // mContext must already be non-null here.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }

        return requestQueue;
    }

    /**
     * Keeps the same list object and only empties it. An unknown category is ignored.
     */
    public void clearVideos(int category) {
        if (videosByCategory.get(category) != null) {
            if (!videosByCategory.get(category).isEmpty()) {
                videosByCategory.get(category).clear();
            }
        }
    }

    public void setBigHeadPhoto(String bigHeadPhoto) { this.bigHeadPhoto = bigHeadPhoto; }

    /**
     * The old list is emptied before it is replaced, so anyone still holding it sees it empty. The
     * pinned, message and device setters work the same way.
     */
    public void setRecentChannels(ArrayList<Channel> recentChannels) {
        this.recentChannels.clear();
        this.recentChannels = recentChannels;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public String getNickname() { return nickname; }

    public void setCurrentChannelNo(int currentChannelNo) {
        this.currentChannelNo = currentChannelNo;
    }

    public void setSharedLink(String sharedLink) { this.sharedLink = sharedLink; }

    public void setPinnedChannels(ArrayList<Channel> pinnedChannels) {
        this.pinnedChannels.clear();
        this.pinnedChannels = pinnedChannels;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /**
     * A shallow copy: callers can reorder or trim it without touching the stored list, but they
     * share the Channel objects.
     */
    public ArrayList<Channel> getChannels() { return (ArrayList<Channel>) this.channels.clone(); }

    public void setSavedPage(int savedPage) { this.savedPage = savedPage; }

    public void setNextPageToken(String nextPageToken) { this.nextPageToken = nextPageToken; }

    /**
     * The old list is emptied and the new one stored. The ids of the new channels then decide
     * which channel numbers stay free.
     */
    public void setOtherChannels(ArrayList<Channel> otherChannels) {
        this.otherChannels.clear();
        this.otherChannels = otherChannels;

        ArrayList<Integer> ids = new ArrayList<>();
        for (Channel channel : this.otherChannels) {
            ids.add(channel.getChannelId());
        }

        // character codes from space (32) through 'Z' (90) not yet used by a channel
        availableChannelNumbers.clear();
        // Checks every value from 32 to 90 against each id. For example, channels with ids 32 and
        // 65 leave 57 of the 59 values, namely 33 to 64 and 66 to 90.
        for (int i=32; i<=90; i++) {
            boolean isAvailable = true;
            for (Integer id : ids) {
                if (id == i) {
                    isAvailable = false;
                    break;
                }
            }

            if (isAvailable) {
                availableChannelNumbers.add(i);
            }
        }
    }

    public ArrayList<Channel> getRecentChannels() { return (ArrayList<Channel>) recentChannels.clone(); }

    public void setTotalResults(int totalResults) { this.totalResults = totalResults; }

    public void setUserId(String userId) { this.userId = userId; }

    /**
     * Expects at least one device, because get(0) on an empty list throws
     * IndexOutOfBoundsException.
     */
    public void setDevices(ArrayList<Device> devices) {
        this.devices.clear();
        this.devices = devices;

        // always using firstDevice as current device
        setDevice(this.devices.get(0));
    }

    public ArrayList<Channel> getOtherChannels() { return (ArrayList<Channel>) otherChannels.clone(); }

    public void setCurrentSort(int sort) { currentSort = sort; }

    public void setMessages(ArrayList<Message> messages) {
        this.messages.clear();
        this.messages = messages;
    }

    public ArrayList<Integer> getAvailableChannelNumbers() { return availableChannelNumbers; }

    /**
     * Stores a shallow copy in the static field, so later changes to the caller's list do not
     * reach it. getCachedVideoIds returns that stored copy itself.
     */
    public void setCachedVideoIds(ArrayList<String> cachedVideoIds) { MainSingleton.cachedVideoIds = (ArrayList<String>) cachedVideoIds.clone(); }

    public Device getDevice() { return device; }

    public ArrayList<Message> getMessages() { return (ArrayList<Message>) messages.clone(); }

    public String getBigHeadPhoto() { return bigHeadPhoto; }

    public String getSharedLink() { return sharedLink; }

    public YoutubeVideoListDetail getVideoListDetail() { return videoListDetail; }

    public ArrayList<String> getCachedVideoIds() { return cachedVideoIds; }

    public boolean isFirstRun() { return firstRun; }

    public int getCurrentChannelNo() { return currentChannelNo; }

    public boolean isSyncing() { return syncing; }

    public int getSavedPage() { return savedPage; }

    public boolean isAutoPlay() { return autoPlay; }

    public String getNextPageToken() { return nextPageToken; }

    public int getTotalResults() { return totalResults; }

    public int getCurrentSort() { return currentSort; }

    /**
     * Persists currentSort as the default sort through the current context.
     */
    public void applySort() {
        VideoTrayUtility.setDefaultSort(mContext, currentSort);

    }
}
