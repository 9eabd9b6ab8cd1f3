/*
 * Robolectric tests that open the wallpaper chooser through the settings screen, as a user would,
 * and check what each choice leaves behind: default shared preferences, the static
 * MyApplication.blurredBackground bitmap, a broadcast, a finishing transition and a toast. The
 * placeholder drawables are solid colours, so reading one pixel of a bitmap tells which picture it
 * is. Own photos go through a picker that is started for a result, and the shadow then hands the
 * result back to the activity. Two further tests check BitmapBlur's averaging with worked pixel
 * values, and UriPathResolver against a fake media provider.
 */
package pony.games360apps.timepassword.lockscreen.unicorn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import pony.games360apps.timepassword.lockscreen.unicorn.activity.PaddyGetBackgroundActivity;
import pony.games360apps.timepassword.lockscreen.unicorn.activity.SettingActivity;
import pony.games360apps.timepassword.lockscreen.unicorn.util.BitmapBlur;
import pony.games360apps.timepassword.lockscreen.unicorn.util.MyApplication;
import pony.games360apps.timepassword.lockscreen.unicorn.util.UriPathResolver;
import pony.unicorn.lock.screen.games360apps.platinum.passcode.pattern.wallpaper.R;

/**
 * NATIVE graphics mode makes Robolectric decode and draw real pixels, and every colour comparison
 * below depends on that.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the default preferences, where the activity is expected to store the chosen
     * background.
     */
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    /** Opens the wallpaper screen the way the settings' wallpaper row does. */
    private PaddyGetBackgroundActivity openFromSettings() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.menuWallpaper).performClick();
        // The shadow records the started intent instead of launching it, so the test builds the
        // target activity itself with that same intent and whatever extras it carries.
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // setup() runs create, start and resume, so the gallery and preview are laid out before
        // the test touches them.
        return Robolectric.buildActivity(PaddyGetBackgroundActivity.class, intent).setup().get();
    }

    /** The placeholder pictures are solid colours, so one pixel tells which picture a bitmap is. */
    private int colorOf(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
    }

    private static int previewColor(Activity activity) {
        ImageView preview = activity.findViewById(R.id.kenburnsview_background_choice);
        // This assumes the preview holds a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void galleryShowsThirtyThumbnailsAndATapPreviews() {
        PaddyGetBackgroundActivity activity = openFromSettings();
        // With no stored choice, the preview opens on b25.
        assertEquals(colorOf(R.drawable.b25), previewColor(activity));
        Gallery gallery = activity.findViewById(R.id.galery_picture_background);
        assertEquals(30, gallery.getCount());
        // Position 29 is the last of the 30, and thumbnails use the small "s" pictures (b30s)
        // rather than the full ones.
        ImageView thumbnail = (ImageView) gallery.getAdapter().getView(29, null, gallery);
        assertEquals(colorOf(R.drawable.b30s), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getPixel(0, 0));
        // Gallery positions count from zero while drawables count from one, so a tap on position 6
        // previews b7.
        gallery.performItemClick(null, 6, 6);
        assertEquals(colorOf(R.drawable.b7), previewColor(activity));
    }

    @Test
    public void applyStoresBlursAndAnnouncesTheChoice() {
        PaddyGetBackgroundActivity activity = openFromSettings();
        Gallery gallery = activity.findViewById(R.id.galery_picture_background);
        // Apply acts on the gallery's selected position, so selection 3 stores b4.
        gallery.setSelection(3);
        activity.findViewById(R.id.image_apply_choice_background).performClick();
        assertEquals(R.drawable.b4, preferences.getInt("background_resource_id", 0));
        // True marks a built-in picture, as opposed to an own photo.
        assertTrue(preferences.getBoolean("background_resource_boolean", false));
        // Blurring a solid colour leaves it unchanged, so any inner pixel still matches b4.
        assertEquals(colorOf(R.drawable.b4), MyApplication.blurredBackground.getPixel(10, 10));
        assertEquals("com.gppady.launcher.change", shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertTrue(activity.isFinishing());
        // The activity closes with the slide_in_left and slide_out_right pair.
        assertEquals(R.anim.slide_in_left, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_right, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
        assertEquals("Wallpaper Set Successfully", ShadowToast.getTextOfLatestToast());

        // Opening again previews the stored choice.
        assertEquals(colorOf(R.drawable.b4), previewColor(openFromSettings()));
    }

    @Test
    public void ownPhotoIsPickedStoredAndBlurred() throws Exception {
        PaddyGetBackgroundActivity activity = openFromSettings();
        activity.findViewById(R.id.text_own_photo_choice_background).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The result is matched by this request code, so the activity and the test must agree on
        // 12457.
        assertEquals(12457, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());

        File photo = new File(app.getCacheDir(), "photo.png");
        // A 40 x 30 solid magenta PNG in the cache directory gives the file address a real,
        // decodable path.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.MAGENTA);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The default is true, so false proves the flag was actually written.
        assertFalse(preferences.getBoolean("background_resource_boolean", true));
        // The stored value is the plain file path, not the address string.
        assertEquals(photo.getPath(), preferences.getString("background_uri", null));
        // The blurred copy keeps the photo's size, and its solid colour survives the blur.
        assertEquals(40, MyApplication.blurredBackground.getWidth());
        assertEquals(Color.MAGENTA, MyApplication.blurredBackground.getPixel(20, 15));
    }

    @Test
    public void ownPhotoThatCannotBeReadKeepsTheStoredBackground() throws Exception {
        PaddyGetBackgroundActivity activity = openFromSettings();
        activity.findViewById(R.id.text_own_photo_choice_background).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        File text = new File(app.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        // An address that no provider answers, then a file that is no picture.
        for (Uri picked : new Uri[]{Uri.parse("content://nowhere/images/1"), Uri.fromFile(text)}) {
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(preferences.getBoolean("background_resource_boolean", true));
            assertFalse(preferences.contains("background_uri"));
        }
    }

    @Test
    public void blurAveragesOverTheRadiusAlongRowsAndColumns() {
        Bitmap source = Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        source.setPixel(1, 1, Color.WHITE);
        Bitmap blurred = BitmapBlur.blur(app, source, 1);
        // The blur keeps the source's 7 x 5 size.
        assertEquals(7, blurred.getWidth());
        assertEquals(5, blurred.getHeight());
        // (1, 1): the mean of a full 3 x 3 window; (0, 0): of the 2 x 2 window that the corner clips.
        assertEquals(Color.rgb(28, 28, 28), blurred.getPixel(1, 1));
        assertEquals(Color.rgb(63, 63, 63), blurred.getPixel(0, 0));
        // At (2, 0) the window spans columns 1 to 3 and rows 0 to 1, six pixels, and 255 / 6 =
        // 42.5 comes out as 42; likewise 255 / 9 gives 28 and 255 / 4 gives 63, so the means are
        // truncated.
        assertEquals(Color.rgb(42, 42, 42), blurred.getPixel(2, 0));
        // At (3, 1) the window spans columns 2 to 4 and misses the white pixel in column 1, so the
        // radius reaches exactly one pixel; (1, 3) checks the same along columns.
        assertEquals(Color.BLACK, blurred.getPixel(3, 1));
        assertEquals(Color.BLACK, blurred.getPixel(1, 3));
    }

    @Test
    public void pathLookupResolvesFilesAndDocuments() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        assertEquals("/sdcard/a.png", UriPathResolver.getPath(app, Uri.parse("file:///sdcard/a.png")));
        // The document id "primary:Pictures/b.png" resolves to the external storage directory plus
        // the part after the colon.
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/b.png", UriPathResolver.getPathForKitKat(app,
                Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fb.png")));
        // The provider builds its answer from the id it is given, so this path proves the lookup
        // passed 7 on from the document id "image:7".
        assertEquals("/pictures/7.png", UriPathResolver.getPathForKitKat(app,
                Uri.parse("content://com.android.providers.media.documents/document/image%3A7")));
        // A plain media address yields its last segment, 8, as the provider's id.
        assertEquals("/pictures/8.png", UriPathResolver.getPathForKitKat(app,
                Uri.parse("content://media/external/images/media/8")));
    }

    /** Answers the media store's data column for an id, given by selection argument or in the address. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor takes the caller's projection, and addRow gives one value, so a query
            // must ask for exactly one column or MatrixCursor throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            // With no selection the id is the address's last segment, as in …/media/8 giving 8;
            // with "_id=?" it is the first argument; any other selection gives "none", so an
            // unexpected query shows up as /pictures/none.png.
            String id = selection == null ? uri.getLastPathSegment() : "_id=?".equals(selection) ? selectionArgs[0] : "none";
            cursor.addRow(new Object[]{"/pictures/" + id + ".png"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
