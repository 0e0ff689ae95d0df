package com.pribetro.android.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.pribetro.android.R;
import com.pribetro.android.data.model.local.FriendStatusItem;
import com.pribetro.android.data.model.local.Mission;
import com.pribetro.android.enums.GlobalEnum;
import com.pribetro.android.infrastructure.utils.CADMLog;
import com.pribetro.android.ui.activity.MainFragmentActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for dates (all in UTC), the display, bitmaps and their EXIF data, files, toasts
 * and the points awarded for the player's actions.
 */
public final class Utils {

	private static final String LOG_TAG = Utils.class.getSimpleName();

	/** The format of every date the web service sends and of getCurrentDateUTC. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	private static final String EXIF_DATE_FORMAT = "yyyy:MM:dd HH:mm:ss";

	private Utils() {
	}

	/**
	 * Parses a UTC date in the given format; returns null when it does not match.
	 */
	public static Date convertStringToDate(String date, String format) {
		try {
			return utcFormat(format).parse(date);
		} catch (ParseException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
			return null;
		}
	}

	public static Date convertStringToDate(String date) {
		return convertStringToDate(date, DATE_FORMAT);
	}

	public static String getCurrentDateUTC() {
		return utcFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * How long ago a UTC date was, e.g. "Posted 5 minutes ago".
	 */
	public static String getActionPostTimeString(String date, String format) {
		Date posted = convertStringToDate(date, format);
		if (posted == null) {
			return "";
		}
		long minutes = Math.max(0, (System.currentTimeMillis() - posted.getTime()) / 60000L);
		long hours = minutes / 60;
		long days = hours / 24;
		if (days > 0) {
			return "Posted " + plural(days, "day") + " ago";
		} else if (hours > 0) {
			return "Posted " + plural(hours, "hour") + " ago";
		} else if (minutes > 0) {
			return "Posted " + plural(minutes, "minute") + " ago";
		}
		return "Posted just now";
	}

	public static int getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static int getDisplayWidth(Context context) {
		return getDisplayMetrics(context).widthPixels;
	}

	public static int getDisplayHeight(Context context) {
		return getDisplayMetrics(context).heightPixels;
	}

	/**
	 * The follow button's status and background for a user, seen from the viewer: both following
	 * each other is Friend, only the viewer following is Following, and otherwise Follow; a friend
	 * without a user id has no account, so the viewer can Invite, or has Invited, them.
	 */
	public static FriendStatusItem getImageResourceForFollowButton(int followingMe, int followedUser, String userId, int invited) {
		if (followedUser == 1 && followingMe == 1) {
			return new FriendStatusItem(GlobalEnum.FriendsStatus.Friend, R.drawable.selector_follow_button_gray);
		} else if (followedUser == 1) {
			return new FriendStatusItem(GlobalEnum.FriendsStatus.Following, R.drawable.selector_follow_button_gray);
		} else if (userId != null) {
			return new FriendStatusItem(GlobalEnum.FriendsStatus.Follow, R.drawable.selector_follow_button);
		} else if (invited == 1) {
			return new FriendStatusItem(GlobalEnum.FriendsStatus.Invited, R.drawable.selector_follow_button);
		}
		return new FriendStatusItem(GlobalEnum.FriendsStatus.Invite, R.drawable.selector_follow_button);
	}

	/**
	 * Writes the bitmap to a PNG file in the app's external cache, for other apps to share.
	 */
	public static Uri getImageUri(Context context, Bitmap bitmap) {
		File file = new File(context.getExternalCacheDir(), "share_" + System.currentTimeMillis() + ".png");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		writeDataToFile(file, bytes.toByteArray());
		return Uri.fromFile(file);
	}

	/**
	 * The date the photo in the file was taken, from its EXIF data, or else the file's own date.
	 */
	public static long getOriginalFileDate(String fileName) {
		try {
			String taken = new ExifInterface(fileName).getAttribute(ExifInterface.TAG_DATETIME);
			if (taken != null) {
				Date date = new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).parse(taken);
				if (date != null) {
					return date.getTime();
				}
			}
		} catch (IOException | ParseException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
		return new File(fileName).lastModified();
	}

	/**
	 * Decodes the image file at the largest power-of-two reduction that still covers the given
	 * size.
	 */
	public static Bitmap loadScaledDownBitmap(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Turns the bitmap upright as the EXIF orientation of the file says; returns it unchanged when
	 * it already is.
	 */
	public static Bitmap rotateBitmap(Context context, String path, Bitmap bitmap) {
		int degrees = 0;
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degrees = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degrees = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degrees = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Crops the bitmap's centre to the target's proportions and scales it to the target size; it
	 * is only enlarged when scaleUp is set. Returns the source itself when nothing changes, and
	 * recycles the source when recycle is set and a new bitmap was made.
	 */
	public static Bitmap transform(Context context, Bitmap source, int targetWidth, int targetHeight, boolean scaleUp,
			boolean recycle) {
		if (source.getWidth() == targetWidth && source.getHeight() == targetHeight) {
			return source;
		}
		float scale = Math.max((float) targetWidth / source.getWidth(), (float) targetHeight / source.getHeight());
		if (scale > 1 && !scaleUp) {
			scale = 1;
		}
		int cropWidth = Math.min(source.getWidth(), Math.round(targetWidth / scale));
		int cropHeight = Math.min(source.getHeight(), Math.round(targetHeight / scale));
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
				(source.getHeight() - cropHeight) / 2, cropWidth, cropHeight, matrix, true);
		if (recycle && result != source) {
			source.recycle();
		}
		return result;
	}

	public static byte[] readBytes(Context context, Uri uri) {
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			copy(in, bytes);
			return bytes.toByteArray();
		} catch (IOException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
			return null;
		} finally {
			close(in);
		}
	}

	/**
	 * Copies what the Uri points at into the file.
	 */
	public static void writeDataToFile(Context context, Uri uri, File file) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			copy(in, out);
		} catch (IOException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		} finally {
			close(in);
			close(out);
		}
	}

	public static void writeDataToFile(File file, byte[] data) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
		} catch (IOException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		} finally {
			close(out);
		}
	}

	/**
	 * Writes the photo's size, flash, date (now when the date is negative) and camera to the
	 * JPEG file's EXIF data. The bitmap was turned upright before it was saved.
	 */
	public static void saveExifDataToFile(Context context, String path, int width, int height, String flashMode,
			long date) {
		try {
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, String.valueOf(width));
			exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, String.valueOf(height));
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
			exif.setAttribute(ExifInterface.TAG_FLASH, "on".equals(flashMode) ? "1" : "0");
			exif.setAttribute(ExifInterface.TAG_DATETIME,
					new SimpleDateFormat(EXIF_DATE_FORMAT, Locale.US).format(new Date(date < 0 ? System.currentTimeMillis() : date)));
			exif.setAttribute(ExifInterface.TAG_MAKE, Build.MANUFACTURER);
			exif.setAttribute(ExifInterface.TAG_MODEL, Build.MODEL);
			exif.saveAttributes();
		} catch (IOException e) {
			CADMLog.e(LOG_TAG, e.getMessage());
		}
	}

	public static void showShortToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the points an action earned: the award popup for a posted snap, naming its mission,
	 * and the award bubble for every other action. Does nothing without an activity, as when an
	 * answer comes after its screen has closed.
	 */
	public static void pointsEarnedWithEvent(MainFragmentActivity activity, GlobalEnum.PointsAwardedEvent event,
			String missionId) {
		if (activity == null) {
			return;
		}
		int points = getPoints(event);
		if (event == GlobalEnum.PointsAwardedEvent.SnapPosting) {
			String message = "Your snap is in the game.";
			List<Mission> missions = activity.mSharedPreferencesConfig.getCurrentMissions();
			if (missions != null) {
				for (Mission mission : missions) {
					if (mission.getMission_id().equals(missionId)) {
						message = "Your snap is in the mission \"" + mission.getTitle() + "\".";
					}
				}
			}
			activity.displayAwardDialogFragment(event.ordinal(), "+" + points + " points!", message, false);
		} else {
			activity.startAwardBubbleAnimation("+" + points);
		}
	}

	/** The points the web service gives for each action. */
	private static int getPoints(GlobalEnum.PointsAwardedEvent event) {
		switch (event) {
		case SnapPosting:
			return 10;
		case CommentPosting:
			return 2;
		case IdeaPosting:
			return 5;
		default:
			return 1;
		}
	}

	private static SimpleDateFormat utcFormat(String format) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		return dateFormat;
	}

	private static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	private static String plural(long count, String unit) {
		return count + " " + unit + (count == 1 ? "" : "s");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				CADMLog.e(LOG_TAG, e.getMessage());
			}
		}
	}
}
