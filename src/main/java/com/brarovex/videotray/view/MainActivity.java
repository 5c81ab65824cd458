/*
 * Hosts one fragment container and swaps its fragment by an integer page number (0 to 12). For
 * each page it also sets the toolbar, the options menu and the drawer state. Navigation is driven
 * by clicks, menu items, the back key and MessageEvent strings arriving through EventBus. The
 * fields currentPage, currentTab, currentChannelNo and selectedCount carry the state between these
 * paths. The current page is saved in MainSingleton so onResume can rebuild it. onResume must
 * clear paused and register with EventBus before any page is shown, and onPause reverses both.
 */
package com.brarovex.videotray.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarovex.videotray.R;
import com.brarovex.videotray.application.App;
import com.brarovex.videotray.controller.DBController;
import com.brarovex.videotray.eventbus.MessageEvent;
import com.brarovex.videotray.model.Channel;
import com.brarovex.videotray.model.CustomizedChannel;
import com.brarovex.videotray.model.Device;
import com.brarovex.videotray.model.Video;
import com.brarovex.videotray.utility.CircleTransform;
import com.brarovex.videotray.utility.MainSingleton;
import com.brarovex.videotray.utility.QLog;
import com.brarovex.videotray.utility.VideoTrayUtility;
import com.brarovex.videotray.utility.api.GetCustomChannelList;
import com.brarovex.videotray.utility.api.GetDeviceList;
import com.brarovex.videotray.utility.api.GetOfficialChannelList;
import com.brarovex.videotray.utility.api.UnpairWithDevice;
import com.brarovex.videotray.utility.pubnub.PubNub;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * Extend AppCompatActivity, is the main activity for this apk.
 * It controls showing or replacing the fragment on the container according to the objects received from EventBus.
 * Implement NavigationView.OnNavigationItemSelectedListener and View.OnClickListener,
 * respectively, for the callback functions of catching events, and show the correct layout corresponding to different side menu selected and buttons clicked.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
	/**
	 * Tag for the QLog debug lines written by showFragment and onEvent.
	 */
	private static final String TAG = MainActivity.class.getSimpleName();
	private EventBus eventBus = EventBus.getDefault();

	/**
	 * Starts true, so showFragment drops every request until onResume clears it; onPause sets it
	 * again.
	 */
	private boolean paused = true;

	/**
	 * Main-screen tab. It is handed to a newly built ChannelMainFragment and decides how a channel
	 * detail opens: "PAGE_CHANNEL_VOD" gives page 4 with type "c", "PAGE_SELECTION_CHANNEL" gives
	 * page 4 with type "s", and any other tab gives page 5.
	 */
	private String currentTab = "PAGE_SELECTION_CHANNEL";
	/**
	 * Read by the menu, the page-4/5 title and the back mapping from page 6; set by
	 * PAGE_CHANNEL_DETAIL, edit-success and MSG_OTHER_DEVICE_EDIT_NO events.
	 */
	private int currentChannelNo; //current channel
	/**
	 * Number of videos picked in delete mode (page 7), as reported by MSG_DELETE_SELECT_COUNT; the
	 * confirm button is shown only while it is above zero.
	 */
	private int selectedCount = 0;

	//variables for fragment stack
	private int currentPage = 0;
	/**
	 * Page to return to when backing out of settings (page 12); set only when a new
	 * SettingsFragment is built.
	 */
	private int previousPage;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;

	//headerLayout
	private RelativeLayout myProfileLayout, channelManagerLayout, deviceLayout;
	/**
	 * Package-private so UserThumbCallback can set the avatar and toggle its border.
	 */
	ImageView userThumb, userThumbBorder;
	private TextView usernameText;

	//device
	private Device device;

	//toolbar, titlebar and device name
	private Toolbar toolbar;
	private View belowToolbarView;

	//toolbar menu items
	private ImageView backButton, channelButton, deviceImage, unpairImage;
	private TextView deviceNameText, confirmDeleteButton, deviceNameView, versionText;
	/**
	 * Null until onCreateOptionsMenu runs. Until then, updateMenuForPage skips the menu and only
	 * updates the views.
	 */
	private Menu optionsMenu;
	// results of searching video
	private SearchView searchView;
	/**
	 * Clicking it posts select-all or unselect-all. Its checked state is also driven by the sticky
	 * flag of MSG_DELETE_SELECT_COUNT.
	 */
	private CheckBox selectAllCheckBox;

	private DBController dbController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Without a paired device the activity finishes, and none of the views below are looked up
		// or wired.
		device = MainSingleton.getInstance().getDevice();
		if (device == null) {
			finish();
		} else {
			dbController = DBController.getInstance(MainActivity.this);

			// Set a Toolbar to replace the ActionBar.
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			belowToolbarView = findViewById(R.id.below_toolbar_view);

			//device
			deviceNameText = (TextView) findViewById(R.id.device_name);
			// This toolbar text doubles as the page title, and updateViewsForPage overwrites it
			// for most pages.
			deviceNameText.setText(device.getName());
			selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox);
			// The checkbox state is read after the click has toggled it, so a checked box means
			// the user just asked to select all.
			selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (((CheckBox) v).isChecked()) {
						eventBus.post(new MessageEvent("MSG_DELETE_SELECT_ALL"));
					} else {
						eventBus.post(new MessageEvent("MSG_DELETE_UNSELECT_ALL"));
					}
				}
			});

			//search bar
			searchView = (SearchView) findViewById(R.id.search_view);

			//delete
			confirmDeleteButton = (TextView) findViewById(R.id.confirm_delete);
			// Clicks on the confirm, back and channel buttons and on the drawer rows all go
			// through onClick(View), which switches on the view id.
			confirmDeleteButton.setOnClickListener(this);

			//headerLayout
			usernameText = (TextView) findViewById(R.id.text_username);
			userThumb = (ImageView) findViewById(R.id.image_userthumb);
			userThumbBorder = (ImageView) findViewById(R.id.image_userthumb_border);

			// Back button
			backButton = (ImageView) findViewById(R.id.back_button);
			backButton.setOnClickListener(this);


			//onClickListener
			//Channel button(add channel)
			channelButton = (ImageView) findViewById(R.id.channel_button);
			channelButton.setOnClickListener(this);
			myProfileLayout = (RelativeLayout) findViewById(R.id.myprofile_layout);
			myProfileLayout.setOnClickListener(this);
			channelManagerLayout = (RelativeLayout) findViewById(R.id.channel_manager_layout);
			channelManagerLayout.setOnClickListener(this);
			deviceLayout = (RelativeLayout) findViewById(R.id.device_layout);
			deviceLayout.setOnClickListener(this);
			// A long press asks to unpair. Only the positive button sends UnpairWithDevice with
			// the Android id and the uuid of the device held in MainSingleton at that moment. The
			// result comes back as an unpair success or fail event, handled in onEvent.
			deviceLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					VideoTrayUtility.showAlertDialog(MainActivity.this, getString(R.string.confirm_to_delete_friend), null, getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == DialogInterface.BUTTON_POSITIVE) {
								UnpairWithDevice.send(App.getAndroidId(), MainSingleton.getInstance().getDevice().getUuid());
							}
							dialog.dismiss();
						}
					}, null, false);

					return true;
				}
			});

			findViewById(R.id.privacy_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoTrayUtility.showPrivacyPolicy(MainActivity.this, VideoTrayUtility.getAgreementVersion(MainActivity.this), VideoTrayUtility.getAgreementUrl(MainActivity.this));
				}
			});
			// Looked up inside deviceLayout so it finds the drawer's copy of device_name rather
			// than the first match in the whole activity, which is deviceNameText.
			deviceNameView = (TextView) deviceLayout.findViewById(R.id.device_name);
			deviceNameView.setText(device.getName());
			deviceImage = (ImageView) findViewById(R.id.device_image);
			unpairImage = (ImageView) findViewById(R.id.unpair_image);
			unpairImage.setOnClickListener(this);

			searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String s) {
					return false;
				}

				@Override
				public boolean onQueryTextChange(String s) {
					return false;
				}
			});

			//navigationItemSelectedListener
			drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
			// This toggle supplies the hamburger icon; updateViewsForPage turns the indicator off
			// on pages that show the separate back button instead.
			drawerToggle = new ActionBarDrawerToggle(
					this,                          /* host Activity */
					drawerLayout,                         /* DrawerLayout object */
					toolbar,  /* Toolbar */
					R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
					R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
			) {
				@Override
				public void onDrawerOpened(View view) {
					super.onDrawerOpened(view);
					// The avatar is reloaded on every opening, so a photo changed on the profile
					// page appears the next time the drawer opens.
					loadUserThumb();
				}

				@Override
				public void onDrawerClosed(View view) {
					super.onDrawerClosed(view);
				}
			};
			drawerLayout.setDrawerListener(drawerToggle);
			// Aligns the indicator icon with the drawer's current open or closed state.
			drawerToggle.syncState();

			NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
			navigationView.setNavigationItemSelectedListener(this);
			versionText = (TextView) findViewById(R.id.versionName);
			versionText.setText("v2.0.0.6");
		}
	}

	/**
	 * This function is to get which layout and push it into fragment
	 * fragmentPage == 0 -> Main page
	 * fragmentPage == 1 -> Add channel page
	 * fragmentPage == 2 -> Choose channel from a vod channel
	 * fragmentPage == 3 -> Choose channel from custom channel
	 * fragmentPage == 4 -> Channel Screen(The same to MAINSCREEN in each channel)
	 */
	private void showFragment(int fragmentPage, Bundle bundle) {
		// While paused the request is dropped, not queued, and currentPage is left unchanged;
		// onResume later shows the saved page instead.
		if (!paused) {
			QLog.logDebug(TAG, "showFragment fragmentpage:" + fragmentPage);
			getSupportFragmentManager().beginTransaction();
			// The fragment already in the container is checked so a page served by the same class
			// is not rebuilt. Going from page 4 to page 5, for example, keeps the same
			// ChannelDetailsFragment, and the new bundle is not applied to it.
			Fragment existFramgent = getSupportFragmentManager().findFragmentById(R.id.fragment_container);

			Fragment fragment = null;

			// Page 7 has no case, so delete mode keeps the detail fragment in place and only the
			// page number, menu and toolbar change.
			switch (fragmentPage) {
				case 0: // main screen
					if (!(existFramgent instanceof ChannelMainFragment)) {
						// The tab is fixed at creation, so a main fragment that is already showing
						// does not pick up later changes to currentTab here.
						fragment = ChannelMainFragment.newInstance();
						((ChannelMainFragment) fragment).setTab(currentTab);
					}
					break;
				case 1: // add channel
					if (!(existFramgent instanceof AddEditChannelFragment)) {
						fragment = AddEditChannelFragment.newInstance();
					}
					break;
				case 2: // choose channel while adding
				case 3: // choose channel while editing
					if (!(existFramgent instanceof ChooseChannelFragment)) {
						fragment = ChooseChannelFragment.newInstance();
					}
					break;
				case 4: // channel detail
					if (!(existFramgent instanceof ChannelDetailsFragment)) {
						fragment = ChannelDetailsFragment.newInstance();
					}
					break;
				case 5: // custom channel detail
					if (!(existFramgent instanceof ChannelDetailsFragment)) {
						fragment = ChannelDetailsFragment.newInstance();
					}
					break;
				case 6: // edit channel
					if (!(existFramgent instanceof AddEditChannelFragment)) {
						fragment = AddEditChannelFragment.newInstance();
					}
					break;
				case 8: // my profile
					if (!(existFramgent instanceof MyProfileFragment)) {
						fragment = MyProfileFragment.newInstance();
					}
					break;
				case 9: // channel manager
					if (!(existFramgent instanceof ChannelMsgMgrFragment)) {
						fragment = ChannelMsgMgrFragment.newInstance();
					}
					break;
				case 10: // edit nickname
					if (!(existFramgent instanceof EditNicknameFragment)) {
						fragment = EditNicknameFragment.newInstance();
					}
					break;
				case 11: // assign keep channel
					if (!(existFramgent instanceof AssignKeepChannelFragment)) {
						fragment = AssignKeepChannelFragment.newInstance();
					}
					break;
				case 12: // settings
					// Only a change to settings keeps the page to go back to; a resume on settings
					// keeps the one already kept.
					if (!(existFramgent instanceof SettingsFragment)) {
						fragment = SettingsFragment.newInstance();
						previousPage = currentPage;
					}
					break;
			}
			if (fragment != null) {
				// Arguments reach only a newly built fragment; a reused one keeps the arguments it
				// was created with.
				if (bundle != null) fragment.setArguments(bundle);
				replaceFragment(fragment, false);
			}
			// The page number is updated even when the fragment was reused, so the toolbar and
			// back handling follow the requested page.
			currentPage = fragmentPage;
			// onResume reads this value back. Events that reset it to 0 make the next resume open
			// the main screen.
			MainSingleton.getInstance().setSavedPage(currentPage);
			updateMenuForPage(currentPage);
		}

	}

	/**
	 * This function is aimed to replace the fragment on the container
	 *
	 * @param fragment        The fragment that want to be on the container
	 */
	private void replaceFragment(Fragment fragment, boolean addToBackStatck) {
		// No back stack is used here; onBackPressed maps each page to the one before it.
		getSupportFragmentManager();
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * This function is for setting menu on toolbar
	 */
	private void updateMenuForPage(int pageState) {
		// Fetched for every page but used only by page 5, to drop sort and delete when the channel
		// has no videos.
		ArrayList<Video> videoList = MainSingleton.getInstance().getVideos(currentChannelNo);
		if (optionsMenu != null) {
			switch (pageState) {
				case 4://while clicked on each channel
					// Detail pages reached from official tabs keep the channel_detail menu without
					// edit and delete.
					optionsMenu.clear();
					getMenuInflater().inflate(R.menu.channel_detail, optionsMenu);
					optionsMenu.removeItem(R.id.action_edit);
					optionsMenu.removeItem(R.id.action_delete);
					break;
				case 5://custom channel
					optionsMenu.clear();
					getMenuInflater().inflate(R.menu.channel_detail, optionsMenu);
					// Channel number 31 keeps its other items but never offers edit.
					if (currentChannelNo == 31){
						optionsMenu.removeItem(R.id.action_edit);
					}
					// The first channel whose id matches decides: a CustomizedChannel of type "2"
					// gets an empty menu, and the loop stops at that match either way.
					for (Channel channel : MainSingleton.getInstance().getOtherChannels()) {
						if (channel.getChannelId() == currentChannelNo) {
							if (channel instanceof CustomizedChannel && ((CustomizedChannel) channel).getChannelType().equals("2")) {
								//show nothing
								optionsMenu.clear();
							}
							break;
						}
					}
					// Runs after a possible clear; removing items from an already empty menu has
					// no effect.
					if (videoList == null || videoList.isEmpty()) {//current channel has no video
						optionsMenu.removeItem(R.id.action_sort);
						optionsMenu.removeItem(R.id.action_delete);
					}
					break;
				default:
					optionsMenu.clear();
					break;
			}
		}
		// The views and toolbar are refreshed even while optionsMenu is still null.
		updateViewsForPage();
		updateToolbarBackground();
	}

	/**
	 * This function is for control which page to show(from f0~f12)
	 */
	private void showPage(int page) {
		showFragment(page, null);
	}

	/**
	 * Loads the stored photo into the drawer, as MyProfileFragment.loadAvatar reads it; with none,
	 * the callback's fallback shows the default avatar without the border.
	 */
	private void loadUserThumb() {
		UserThumbCallback callback = new UserThumbCallback();
		callback.activity = this;
		String photo = MainSingleton.getInstance().getBigHeadPhoto();
		if (TextUtils.isEmpty(photo) || photo.equalsIgnoreCase("null")) {
			callback.onError();
		} else {
			Picasso.with(this)
					.load(VideoTrayUtility.saveThumbnail(this, VideoTrayUtility.decodeBase64ToBitmap(photo)))
					.memoryPolicy(MemoryPolicy.NO_CACHE)
					.transform(new CircleTransform())
					.placeholder(R.drawable.avatar_default)
					.into(userThumb, callback);
		}
	}

	private void updateToolbarBackground() {
		// Only the main screen uses the "up" background and hides the strip below the toolbar;
		// every other page uses "down" and shows the strip.
		if (currentPage == 0) {
			toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.app_nav_large_up));
			belowToolbarView.setVisibility(View.GONE);
		} else {
			toolbar.setBackground(ContextCompat.getDrawable(this, R.drawable.app_nav_large_down));
			belowToolbarView.setVisibility(View.VISIBLE);
		}
	}

	private void updateViewsForPage() {
		// Each case sets the drawer indicator, the drawer lock, the button visibility and the
		// title. Pages that show the back button lock the drawer closed so it cannot be swiped
		// open.
		switch (currentPage) {
			//set channel manager and hamburger icons appearance
			case 0: // main screen
				drawerToggle.setDrawerIndicatorEnabled(true);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				confirmDeleteButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				drawerLayout.closeDrawers();
				channelButton.setVisibility(View.VISIBLE);
				deviceNameText.setText(device.getName());
				break;
			// back mode
			case 2:
			case 3:
			case 1:
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				confirmDeleteButton.setVisibility(View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				switch (currentPage) {
					case 1:
						deviceNameText.setText(getString(R.string.action_addChannel));
						break;
					case 2:
					case 3:
						deviceNameText.setText(getString(R.string.choose_channel));
						break;
				}
				break;
			// Example: with selectedCount 3, the checkbox shows the already_selected text
			// formatted with 3 and the confirm button is visible; with 0 the button is hidden.
			case 7: // delete videos
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.VISIBLE);
				selectAllCheckBox.setText(String.format(getString(R.string.already_selected), selectedCount));
				backButton.setVisibility(View.GONE);
				confirmDeleteButton.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				deviceNameText.setText("");
				break;
			case 8: // my profile
				drawerToggle.setDrawerIndicatorEnabled(true);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				confirmDeleteButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				drawerLayout.closeDrawers();
				channelButton.setVisibility(View.GONE);

				deviceNameText.setText(getString(R.string.nv_myprofile));
				break;
			case 9: // channel manager
				drawerToggle.setDrawerIndicatorEnabled(true);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.GONE);
				confirmDeleteButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				drawerLayout.closeDrawers();
				channelButton.setVisibility(View.GONE);

				deviceNameText.setText(getString(R.string.nv_channel_manager));
				break;
			//back mode
			case 4:
			case 5:
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				confirmDeleteButton.setVisibility(View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				// The title shows the channel number through channel_number_format, for both
				// official and custom detail pages.
				deviceNameText.setText(String.format(getString(R.string.channel_number_format), currentChannelNo));
				break;
			case 6: // edit channel
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				confirmDeleteButton.setVisibility(View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				deviceNameText.setText(getString(R.string.action_editChannel));
				break;
			case 10: // edit nickname
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				confirmDeleteButton.setVisibility(View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

				deviceNameText.setText(getString(R.string.nickname));
				break;
			case 11: // assign keep channel
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				confirmDeleteButton.setVisibility(View.GONE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				deviceNameText.setText(getString(R.string.assign_channel));
				break;
			// This case and default do not touch confirmDeleteButton, so it keeps whatever
			// visibility the previous page set.
			case 12: // settings
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				deviceNameText.setText(getString(R.string.device_setting));
				break;
			//Other unknown page(for case error)
			default:
				drawerToggle.setDrawerIndicatorEnabled(false);
				selectAllCheckBox.setVisibility(View.GONE);
				backButton.setVisibility(View.VISIBLE);
				channelButton.setVisibility(View.GONE);
				drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
				break;
		}
		// The drawer's name label shows the phone model on every page.
		usernameText.setText(Build.MODEL);
	}

	/**
	 * This function is for clicking the menu in navigation view
	 *
	 * @return true/false
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START);
		// The chosen item is ignored; the drawer is only closed.
		return true;
	}

	/**
	 * For back key pressed
	 *
	 */
	@Override
	public void onBackPressed() {
		DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// An open drawer absorbs the back key before any page change happens.
		if (drawer.isDrawerOpen(Gravity.START)) {
			drawer.closeDrawer(Gravity.START);
		} else {

			if (currentPage == 4 || currentPage == 5) {
				//channel_detail to main page
				if (currentPage == 5) {
					// Leaving a custom channel's detail clears any delete selection count left on
					// the checkbox.
					selectedCount = 0;
					selectAllCheckBox.setChecked(false);
					selectAllCheckBox.setText(String.format(getString(R.string.already_selected), selectedCount));
				}
				showPage(0);
			} else if (currentPage == 1) {
				showPage(0);
			} else {
				// Back from a choose-channel page returns to add (1) or edit (6) with "back" set,
				// just as a chosen result does in onEvent.
				if (currentPage == 2) {
					Bundle args = new Bundle();
					args.putBoolean("back", true);
					args.putBoolean("edit", false);
					showFragment(1, args);
				} else if (currentPage == 3) {
					Bundle args = new Bundle();
					args.putBoolean("back", true);
					args.putBoolean("edit", true);
					showFragment(6, args);
				} else if (currentPage == 8 || currentPage == 9) {
					showPage(0);
					// The tab is reset after showPage(0), so a main fragment built by that call
					// gets the tab held until now.
					currentTab = "PAGE_SELECTION_CHANNEL";
				} else if (currentPage == 6) {
					Bundle args = new Bundle();
					args.putInt("no", currentChannelNo);

					// Rebuilds the detail page from the tab, using the same rule as the
					// PAGE_CHANNEL_DETAIL event.
					if (TextUtils.equals(currentTab, "PAGE_CHANNEL_VOD")) {
						args.putString("type", "c");
						showFragment(4, args);
					} else if (TextUtils.equals(currentTab, "PAGE_SELECTION_CHANNEL")) {
						args.putString("type", "s");
						showFragment(4, args);
					} else {
						showFragment(5, args);
					}
				} else if (currentPage == 7) {
					Bundle args = new Bundle();
					args.putInt("no", currentChannelNo);
					// Returns to the custom detail page, which is still the same fragment, and
					// tells listeners to leave delete mode.
					showPage(5);
					eventBus.post(new MessageEvent("MSG_DELETE_CANCEL"));
				} else if (currentPage == 10) {
					showPage(8);
				} else if (currentPage == 12) {
					// Example: settings opened from page 9 stores previousPage 9, so back shows
					// the channel manager again.
					showPage(previousPage);
				} else if (currentPage == 0 || currentPage == 11) {
					// The main screen and the assign page end the whole task instead of stepping
					// back.
					finishAffinity();
				} else {
					super.onBackPressed();
				}
			}
		}
	}

	/**
	 * For clicking buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				onBackPressed();
				break;
			case R.id.myprofile_layout:
				showPage(8);
				break;
			case R.id.channel_manager_layout:
				showPage(9);
				break;
			case R.id.device_layout:
				showPage(0);
				break;
			case R.id.unpair_image:
				showPage(12);
				break;
			case R.id.channel_button:
			/*
			Add channel button
			 */
				if (MainSingleton.getInstance().getAvailableChannelNumbers().isEmpty()) {
					VideoTrayUtility.showAlertDialog(this, getString(R.string.custom_ch_full_msg), getString(R.string.custom_ch_full_title), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}, null, true);
				} else {

					Bundle args = new Bundle();
					args.putBoolean("edit", false);
					showFragment(1, args);
				}
				break;
			case R.id.confirm_delete:
				// The message includes selectedCount. Only the positive button posts
				// MSG_DELETE_CONFIRM; the success event then clears the count and returns to page
				// 5.
				VideoTrayUtility.showAlertDialog(MainActivity.this, String.format(getString(R.string.delete_video_msg), selectedCount), getString(R.string.delete_video_title), getString(R.string.delete), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							eventBus.post(new MessageEvent("MSG_DELETE_CONFIRM"));
						}
						dialog.dismiss();
					}
				}, null, true);
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		// The full menu is inflated and then trimmed at once for the current page.
		inflater.inflate(R.menu.channel_detail, menu);
		optionsMenu = menu;
		updateMenuForPage(currentPage);

		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Subscribe
	public void onEvent(MessageEvent event) {
		String type = event.getEventType();
		QLog.logDebug(TAG, "onEvent : ", type);
		// This check is separate from the else-if chain below. With no connection, a
		// non-cancelable dialog restarts the app at InitActivity; with a connection, it only
		// reports that the server did not answer.
		if (TextUtils.equals(type, "NETWORK_ERROR")) {
			if (!VideoTrayUtility.isNetworkConnected(this)) {
				VideoTrayUtility.showAlertDialog(this, getString(R.string.network_unconnected), getString(R.string.network_error_title), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							VideoTrayUtility.dismissDialog(dialog);
							finishAffinity();
							Intent intent = new Intent(MainActivity.this, InitActivity.class);
							startActivity(intent);
						}
					}
				}, "TAG_NETWORK_ERROR", false);
			} else {
				VideoTrayUtility.showAlertDialog(this, getString(R.string.server_no_response), getString(R.string.network_error_title), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						VideoTrayUtility.dismissDialog(dialog);
					}
				}, "TAG_SERVER_NO_RESPONSE", true);
			}
		}
		if (TextUtils.equals(type, "PAGE_CHANNEL_DETAIL")) {
			// The result code carries the channel number, which is stored both here and in
			// MainSingleton.
			currentChannelNo = event.getResultCode();
			MainSingleton.getInstance().setCurrentChannelNo(currentChannelNo);
			Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			if (TextUtils.equals(currentTab, "PAGE_CHANNEL_VOD")) {
				args.putString("type", "c");
				showFragment(4, args);
			} else if (TextUtils.equals(currentTab, "PAGE_SELECTION_CHANNEL")) {
				args.putString("type", "s");
				showFragment(4, args);
			} else {
				showFragment(5, args);
			}
		} else if (TextUtils.equals(type, "PAGE_SELECTION_CHANNEL")) {
			currentTab = "PAGE_SELECTION_CHANNEL";
		} else if (TextUtils.equals(type, "PAGE_CHANNEL_VOD")) {
			currentTab = "PAGE_CHANNEL_VOD";
		} else if (TextUtils.equals(type, "PAGE_CUSTOM_CHANNEL")) {
			currentTab = "PAGE_CUSTOM_CHANNEL";
		} else if (TextUtils.equals(type, "PAGE_MAINSCREEN")) {
			showPage(0);
			currentTab = "PAGE_SELECTION_CHANNEL";
		} else if (TextUtils.equals(type, "PAGE_ADD_TO_CHOOSE_CHANNEL")) {
			// This local variable shadows the field, so the field keeps its value and the number
			// goes only into the bundle.
			int currentChannelNo = event.getResultCode();
			Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			showFragment(2, args);
		} else if (TextUtils.equals(type, "PAGE_EDIT_TO_CHOOSE_CHANNEL")) {
			int currentChannelNo = event.getResultCode();
			Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			showFragment(3, args);
		} else if (TextUtils.equals(type, "MSG_DELETE_SELECT_COUNT")) {
			// The result code is the count, and the sticky flag sets the select-all checkbox, so
			// the header matches what the fragment reports.
			selectedCount = event.getResultCode();
			selectAllCheckBox.setChecked(event.isSticky());
			selectAllCheckBox.setText(String.format(getString(R.string.already_selected), selectedCount));
			confirmDeleteButton.setVisibility(selectedCount > 0 ? View.VISIBLE : View.GONE);
		} else if (TextUtils.equals(type, "PAGE_EDIT_NICKNAME")) {
			showPage(10);
		} else if (TextUtils.equals(type, "MSG_CHOOSE_CHANNEL_RESULT")) {
			// Only the two choose pages react; on any other page this result is ignored.
			if (currentPage == 2) {
				Bundle args = new Bundle();
				args.putBoolean("back", true);
				args.putBoolean("edit", false);
				showFragment(1, args);
			} else if (currentPage == 3) {
				Bundle args = new Bundle();
				args.putBoolean("back", true);
				args.putBoolean("edit", true);
				showFragment(6, args);
			}
		} else if (TextUtils.equals(type, "MSG_API_CREATE_CUSTOM_CHANNEL_SUCCESS")) {
			VideoTrayUtility.showAlertDialog(MainActivity.this, getString(R.string.add_channel_success_msg), getString(R.string.add_channel_success), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, true);
			// The tab is set before showPage(0) so a newly built main fragment opens on the custom
			// tab.
			currentTab = "PAGE_CUSTOM_CHANNEL";
			showPage(0);
		} else if (TextUtils.equals(type, "MSG_API_EDIT_CUSTOM_CHANNEL_SUCCESS")) {
			// The custom list is re-requested, and the detail is rebuilt as page 5 from the edit
			// page with the edited number.
			GetCustomChannelList.requestCustomChannels(MainSingleton.getInstance().getDevice().getUuid());
			currentChannelNo = event.getResultCode();
			Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			showFragment(5, args);
		} else if (TextUtils.equals(type, "MSG_API_MODIFY_NICKNAME_SUCCESS")) {
			//return to my profile fragment
			showPage(8);
		} else if (TextUtils.equals(type, "MSG_API_SET_BIGHEAD_SUCCESS")) {
			// With a focused view, auto-play is switched on 2000 ms later through that view's
			// queue; without one it is switched on at once.
			if (getCurrentFocus() != null) {
				getCurrentFocus().postDelayed(new Runnable() {
					@Override
					public void run() {
						MainSingleton.getInstance().setAutoPlay(true);
					}
				}, 2000L);
			} else {
				MainSingleton.getInstance().setAutoPlay(true);
			}
		} else if (TextUtils.equals(type, "MSG_API_DEL_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS")) {
			// Resets the delete selection, then leaves page 7 for page 5; the detail fragment
			// already in place is kept.
			selectedCount = 0;
			selectAllCheckBox.setChecked(false);
			selectAllCheckBox.setText(String.format(getString(R.string.already_selected), selectedCount));
			Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			showPage(5);
		} else if (TextUtils.equals(type, "MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_SUCCESS")) {
			currentTab = "PAGE_CUSTOM_CHANNEL";
			showPage(0);
		} else if (TextUtils.equals(type, "MSG_API_ADD_VIDEO_IN_CUSTOM_CHANNEL_FAIL")) {
			String responseCode = event.getMessage();
			// The response code from the event message is shown in the alert. Pressing OK then
			// moves to the channel manager page.
			VideoTrayUtility.showAlertDialog(MainActivity.this, String.format(getString(R.string.error_code), responseCode), getString(R.string.add_video_fail), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					showPage(9);
				}
			}, null, true);
		} else if (TextUtils.equals(type, "MSG_MODIFY_CUSTOM_BACK_TO_MAINSCREEN")) {
			showPage(0);
			currentTab = "PAGE_CUSTOM_CHANNEL";
		} else if (TextUtils.equals(type, "MSG_PUBNUB_UNPAIR_WITH_DEVICE") ||
				TextUtils.equals(type, "MSG_API_GET_DEVICE_LIST_EMPTY") ||
				TextUtils.equals(type, "MSG_API_GET_DEVICE_LIST_FAIL") ||
				TextUtils.equals(type, "MSG_API_UNPAIR_WITH_DEVICE_SUCCESS")) {
			// Unpairing and a missing or failed device list are handled alike. The ever-bound flag
			// is cleared and the saved page is reset, then a non-cancelable dialog ends the task
			// and opens WelcomeActivity.
			VideoTrayUtility.setEverBindDevice(MainActivity.this, false);
			MainSingleton.getInstance().setSavedPage(0);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VideoTrayUtility.showAlertDialog(MainActivity.this, getString(R.string.re_add_device), null, getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishAffinity();
							Intent intent = new Intent(MainActivity.this, WelcomeActivity.class);
							MainActivity.this.startActivity(intent);
						}
					}, null, false);
				}
			});
		} else if (TextUtils.equals(type, "MSG_SET_VOD_CHANNEL_FLAG")) {
			// Re-requests the official channel list for the device's uuid and country.
			GetOfficialChannelList.request(MainSingleton.getInstance().getDevice().getUuid(), MainSingleton.getInstance().getDevice().getCountry());
		} else if (TextUtils.equals(type, "MSG_OTHER_DEVICE_EDIT_NO")) {
			currentChannelNo = event.getResultCode();
			// Only the title changes; the fragment showing is not touched.
			deviceNameText.setText(String.format(getString(R.string.channel_number_format), currentChannelNo));
		} else if (TextUtils.equals(type, "MSG_API_UNPAIR_WITH_DEVICE_FAIL")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.unpair_failed), Toast.LENGTH_SHORT).show();
				}
			});

		} else if (TextUtils.equals(type, "MSG_COUNTRY_CODE_CHANGE")) {
			// The saved page and the update time are reset before the dialog, so InitActivity
			// starts from the main screen.
			MainSingleton.getInstance().setSavedPage(0);
			VideoTrayUtility.setUpdateAt(App.getAppContext(), null);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					VideoTrayUtility.showAlertDialog(MainActivity.this, getString(R.string.country_change_alert), null, getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finishAffinity();
							Intent intent = new Intent(MainActivity.this, InitActivity.class);
							startActivity(intent);
						}
					}, null, false);
				}
			});
		} else if (TextUtils.equals(type, "MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS")) {
			Toast.makeText(this, R.string.add_favorite_icon, Toast.LENGTH_LONG).show();
			// Every favorite add or delete result, success or failure, makes the same
			// showProgressDialog(false, ...) call; only success shows a toast.
			VideoTrayUtility.showProgressDialog(false, this, null, true);
		} else if (TextUtils.equals(type, "MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_SUCCESS")) {
			Toast.makeText(this, R.string.del_favorite_icon, Toast.LENGTH_LONG).show();
			VideoTrayUtility.showProgressDialog(false, this, null, true);
		} else if (TextUtils.equals(type, "MSG_API_ADD_VIDEO_IN_FAVORITE_CHANNEL_FAIL") ||
				TextUtils.equals(type, "MSG_API_DEL_VIDEO_IN_FAVORITE_CHANNEL_FAIL")) {
			VideoTrayUtility.showProgressDialog(false, this, null, true);
		} else if (TextUtils.equals(type, "MSG_API_GET_CUSTOM_CHANNEL_VIDEO_SUCCESS")) {
			// Rebuilds the menu so page 5 gains sort and delete once the channel's videos have
			// arrived.
			updateMenuForPage(currentPage);
		} else if (TextUtils.equals(type, "MSG_CREATE_CUSTOM_CHANNEL_ALERT") ||
				TextUtils.equals(type, "MSG_EDIT_CUSTOM_CHANNEL_ALERT") ||
				TextUtils.equals(type, "MSG_DELETE_CUSTOM_CHANNEL_ALERT") ||
				TextUtils.equals(type, "MSG_MODIFY_CUSTOM_CHANNEL_ALERT")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.update_alert_message), Toast.LENGTH_SHORT).show();
				}
			});
		} else if (TextUtils.equals(type, "MSG_API_CREATE_CUSTOM_CHANNEL_FAIL") ||
				TextUtils.equals(type, "MSG_API_EDIT_CUSTOM_CHANNEL_FAIL")) {
			String responseCode = event.getMessage();
			// The title depends on whether a create or an edit failed; the message is the same for
			// both.
			int title = TextUtils.equals(type, "MSG_API_CREATE_CUSTOM_CHANNEL_FAIL") ? R.string.create_channel_fail : R.string.edit_channel_fail;
			VideoTrayUtility.showAlertDialog(MainActivity.this, getString(R.string.network_no_response), getString(title), getString(android.R.string.ok), null, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}, null, true);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_edit) {
			// The edit page opens 100 ms later through a Handler. If the activity has paused by
			// then, showFragment drops the request.
			final Bundle args = new Bundle();
			args.putInt("no", currentChannelNo);
			args.putBoolean("edit", true);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showFragment(6, args);
				}
			}, 100);

		} else if (id == R.id.action_delete) {
			// MSG_DELETE_VIDEO is posted first, and delete mode (page 7) is entered 100 ms later
			// over the same detail fragment.
			eventBus.post(new MessageEvent("MSG_DELETE_VIDEO"));
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showPage(7);
				}
			}, 100);
		} else if (id == R.id.action_sort) {
			eventBus.post(new MessageEvent("MSG_CHANGE_SORT"));
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Set first so delayed showFragment calls that arrive after this point are dropped.
		paused = true;
		MainSingleton.getInstance().applySort();
		// Events posted while paused are not delivered to this activity.
		eventBus.unregister(this);
		PubNub.getInstance().stop();
		VideoTrayUtility.setUpdateAt(App.getAppContext(), null);
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Must come before showPage below, or the restored page would be dropped by the paused
		// check.
		paused = false;
		eventBus.register(this);
		PubNub.getInstance().start();
		// The device list is requested on every resume; an empty or failed result leads to the
		// re-pair dialog in onEvent.
		GetDeviceList.requestDeviceList(App.getAndroidId());
		MainSingleton.getInstance().setFirstRun(true);
		currentPage = MainSingleton.getInstance().getSavedPage();
		// A "tab" extra in the launching intent overrides currentTab on each resume for as long as
		// the intent carries it.
		if (getIntent().getStringExtra("tab") != null) {
			this.currentTab = getIntent().getStringExtra("tab");
		}
		showPage(currentPage);
		super.onResume();
	}
}
