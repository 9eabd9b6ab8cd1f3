/*
 * Lets the user pick a background, either one of 30 bundled drawables shown in a thumbnail gallery
 * or an image file chosen through the system picker. Either way the choice is written to the
 * default SharedPreferences, and a blurred copy of the image is stored in
 * MyApplication.blurredBackground. onCreate inflates the layout, builds a ChoiceHolder that binds
 * the views and fills two parallel lists, and then calls setupListeners, which needs those views
 * and lists to be ready. An interstitial ad is loaded at creation, loaded again after each close,
 * and may be shown when a gallery background is applied.
 */
package pony.games360apps.timepassword.lockscreen.unicorn.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;

import pony.games360apps.timepassword.lockscreen.unicorn.adapter.BackgroundAdapter;
import pony.games360apps.timepassword.lockscreen.unicorn.model.BackgroundItem;
import pony.games360apps.timepassword.lockscreen.unicorn.util.BitmapBlur;
import pony.games360apps.timepassword.lockscreen.unicorn.util.MyApplication;
import pony.games360apps.timepassword.lockscreen.unicorn.util.UriPathResolver;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

@SuppressLint("InflateParams")
public class PaddyGetBackgroundActivity extends Activity {

	private SharedPreferences preferences;

	/**
	 * One editor serves both the apply button and onActivityResult, and each path commits its own
	 * puts.
	 */
	private SharedPreferences.Editor preferencesEditor;

	private ViewGroup container;

	private ChoiceHolder choiceHolder;

	/**
	 * Parallel to thumbnailBackgrounds: the gallery shows thumbnails, but its positions index this
	 * list, so both lists must keep the same length and order.
	 */
	private ArrayList<BackgroundItem> fullBackgrounds = new ArrayList<BackgroundItem>();

	private ArrayList<BackgroundItem> thumbnailBackgrounds = new ArrayList<BackgroundItem>();

	/**
	 * Set by restoreSelection from the stored id, where 0 means no id has been stored yet.
	 */
	private int backgroundResourceId;

	private InterstitialAd interstitialAd;

	int adcount = 1;

	/**
	 * Needs the ad unit id set first; it is called from onCreate and again from onAdClosed, so a
	 * fresh ad is loading after each one is shown.
	 */
	private void loadAd() {
		AdRequest adRequest = new AdRequest.Builder()

		.addTestDevice("Test_Here").build();

		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Does nothing if the ad is missing or not yet loaded, so the apply flow never waits for an
	 * ad.
	 */
	private void showAd() {
		if (interstitialAd != null) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}
	}

	/**
	 * Handles only request code 12457, the code the own-photo button passes to
	 * startActivityForResult; a cancelled pick or any other code falls through untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 12457 && resultCode == RESULT_OK) {

			if (data == null) {
				return;
			}

			String selectedImagePath = "";

			try {

				// Below KitKat only getPath is used; from KitKat on, getPathForKitKat is tried
				// first with getPath as the fallback, and if the fallback also throws, the outer
				// catch returns with nothing saved.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					selectedImagePath = UriPathResolver.getPath(this, data.getData());
				} else {
					try {
						selectedImagePath = UriPathResolver
								.getPathForKitKat(this, data.getData());
					} catch (Exception e) {

						selectedImagePath = UriPathResolver.getPath(this,
								data.getData());

					}
				}

			} catch (Exception e) {
				return;
			}

			// createFromPath returns null when the file cannot be decoded, so an unreadable pick
			// returns here before any preference is written.
			BitmapDrawable pickedImage = (BitmapDrawable) Drawable
					.createFromPath(selectedImagePath);
			if (pickedImage == null) {
				return;
			}

			// Setting the flag to false tells readers to use background_uri rather than
			// background_resource_id; the old resource id is left in place, so restoreSelection
			// still previews it.
			preferencesEditor.putBoolean("background_resource_boolean",
					false);

			preferencesEditor.putString("background_uri", selectedImagePath);

			// Committed only once the file decodes, so a picture that cannot be read keeps the
			// stored background.
			preferencesEditor.commit();

			// The blurred bitmap goes into a static field of MyApplication, the same field the
			// apply button writes.
			MyApplication.blurredBackground = BitmapBlur.blur(PaddyGetBackgroundActivity.this,
					pickedImage.getBitmap(), 25);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager
				.getDefaultSharedPreferences(PaddyGetBackgroundActivity.this);
		preferencesEditor = preferences.edit();

		// The SDK is initialised and the ad unit id is set before loadAd runs, because a load
		// needs that id.
		MobileAds.initialize(getApplicationContext(), getResources().getString(
				R.string.app_id));
		interstitialAd = new InterstitialAd(PaddyGetBackgroundActivity.this);
		interstitialAd.setAdUnitId(getResources().getString(
				R.string.ad_unit_full));
		loadAd();
		// Prepare an Interstitial Ad Listener
		interstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();

				loadAd();
			}
		});

		// The holder is kept as the container's tag, so a reused container gives back the same
		// holder rather than rebinding views.
		if (container == null) {
			container = (ViewGroup) LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.paddy_activity_choice_background,
							null);

			choiceHolder = new ChoiceHolder(container);
			container.setTag(choiceHolder);
		} else {
			choiceHolder = (ChoiceHolder) container.getTag();
		}

		setContentView(container);

		// Runs after setContentView and after the holder exists, because it uses the views the
		// holder found.
		choiceHolder.setupListeners();
	}

	/**
	 * Holds the inflated views: the constructor binds them and fills both lists, and
	 * setupListeners then attaches the adapter and the click handlers.
	 */
	class ChoiceHolder {

		private ImageView backgroundPreview;

		private RelativeLayout actionBar;

		private Gallery gallery;

		private ImageView applyButton;

		public ChoiceHolder(ViewGroup container) {
			bindViews(container);
		}

		/**
		 * Appends rather than replaces, so a second call would double both lists; it runs once per
		 * holder from bindViews. Index pairs line up, so position 4 maps to thumbnail b5s and full
		 * image b5.
		 */
		private void populateLists() {
			fullBackgrounds.add(new BackgroundItem(R.drawable.b1));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b2));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b3));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b4));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b5));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b6));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b7));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b8));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b9));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b10));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b11));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b12));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b13));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b14));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b15));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b16));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b17));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b18));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b19));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b20));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b21));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b22));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b23));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b24));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b25));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b26));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b27));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b28));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b29));
			fullBackgrounds.add(new BackgroundItem(R.drawable.b30));

			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b1s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b2s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b3s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b4s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b5s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b6s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b7s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b8s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b9s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b10s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b11s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b12s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b13s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b14s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b15s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b16s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b17s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b18s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b19s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b20s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b21s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b22s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b23s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b24s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b25s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b26s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b27s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b28s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b29s));
			thumbnailBackgrounds.add(new BackgroundItem(R.drawable.b30s));

		}

		/**
		 * Looks the views up inside the inflated container, then fills the lists so they are ready
		 * before setupListeners builds the adapter.
		 */
		private void bindViews(ViewGroup container) {
			backgroundPreview = container
					.findViewById(R.id.kenburnsview_background_choice);
			actionBar = container
					.findViewById(R.id.layout_action_bottom_choice_background);
			gallery = container
					.findViewById(R.id.galery_picture_background);
			applyButton = container
					.findViewById(R.id.image_apply_choice_background);

			populateLists();

		}

		private void setupListeners() {

			// The adapter gets the thumbnails only, and restoreSelection then sets the large
			// preview from preferences.
			gallery.setAdapter(new BackgroundAdapter(
					PaddyGetBackgroundActivity.this, 0, thumbnailBackgrounds));

			restoreSelection();

			gallery.setSpacing(10);

			applyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The gallery position is used as an index into fullBackgrounds; for example,
					// position 0 selects b1.
					int currentPosition = gallery.getSelectedItemPosition();

					BackgroundItem background = fullBackgrounds
							.get(currentPosition);

					// Stores the resource id and sets the flag to true, so the bundled drawable
					// takes precedence over any saved background_uri.
					preferencesEditor.putInt("background_resource_id",
							background.getResourceId());

					preferencesEditor.putBoolean(
							"background_resource_boolean", true);

					preferencesEditor.commit();

					// Decodes the full-size drawable and blurs it into the shared field, just as
					// the photo-picker path does with its file.
					Bitmap back = BitmapFactory.decodeResource(
							PaddyGetBackgroundActivity.this.getResources(),
							background.getResourceId());

					MyApplication.blurredBackground = BitmapBlur.blur(
							PaddyGetBackgroundActivity.this, back, 25);

					if (adcount == 1) {
						if (interstitialAd.isLoaded()) {
							showAd();
						}
						adcount = 1;
					} else {
						adcount++;
					}
					// finish comes first, then a broadcast with a custom action so listeners can
					// react to the change; overridePendingTransition after finish sets the exit
					// animation. The toast uses the application context because the activity is
					// closing.
					PaddyGetBackgroundActivity.this.finish();

					PaddyGetBackgroundActivity.this.sendBroadcast(new Intent("com.gppady.launcher.change"));

					PaddyGetBackgroundActivity.this.overridePendingTransition(
							R.anim.slide_in_left, R.anim.slide_out_right);

					Toast.makeText(getApplicationContext(),
							"Wallpaper Set Successfully", Toast.LENGTH_LONG)
							.show();
				}
			});

			// Opens the system's image picker; onActivityResult takes the picked photo.
			actionBar.findViewById(R.id.text_own_photo_choice_background).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 12457);
				}
			});

			// A tap only changes the preview to the full image at that position; nothing is saved
			// until the apply button is pressed.
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent,
						final View v, int position, long id) {
					BackgroundItem background = fullBackgrounds.get(position);
					backgroundPreview.setImageResource(background.getResourceId());
				}
			});
		}

		/**
		 * Reads only background_resource_id and ignores the boolean flag and background_uri, so
		 * after a photo pick the preview shows the last resource id, or b25 when none was ever
		 * stored.
		 */
		private void restoreSelection() {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(PaddyGetBackgroundActivity.this);

			backgroundResourceId = preferences
					.getInt("background_resource_id", 0);

			if (backgroundResourceId == 0) {
				backgroundPreview.setImageResource(R.drawable.b25);
			} else {
				backgroundPreview.setImageResource(backgroundResourceId);
			}

		}
	}
}
