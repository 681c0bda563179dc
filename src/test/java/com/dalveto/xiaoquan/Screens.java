package com.dalveto.xiaoquan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalveto.xiaoquan.space.activity.NewPostActivity;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;

import org.obrovo.app.imagelib.entity.ImageBean;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import backend.Store;

/**
 * Test harness: what a person does on the app's screens (typing, clicks, a click on a shown text, the pickers
 * answered with a picture), the screens opened as the app opens them, and what the screens show.
 */
public final class Screens
{
	private Screens()
	{
	}

	/* ---- a person on a screen ---- */

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
		idle();
	}

	/** A click on the view; the looper is idled after it (ButterKnife's debouncer). */
	public static void click(Activity a, int id)
	{
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	/** Clicks the visible view showing the text (or the one holding it), as a finger would. */
	public static void clickText(View root, String text)
	{
		View v = find(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View)
		{
			v = (View) v.getParent();
		}
		v.performClick();
		idle();
	}

	public static void waitForToast(final String text)
	{
		Backend.waitFor(() -> ShadowToast.showedToast(text));
	}

	/**
	 * Accepts the update that the activity offers in an alert with the message: the download ends in the system's
	 * installer, which the activity starts with the file; answers the file.
	 */
	public static File acceptUpdate(Activity a, String message)
	{
		Backend.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		return new File(install.getData().getPath());
	}

	/* ---- what a screen shows ---- */

	public static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The first visible view showing the text, or null. */
	public static View find(View v, String text)
	{
		if (v.getVisibility() != View.VISIBLE)
		{
			return null;
		}
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
		{
			return v;
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** The first view of the type (for screens whose views have no ids). */
	public static <T extends View> T first(View v, Class<T> type)
	{
		if (type.isInstance(v))
		{
			return type.cast(v);
		}
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				T found = first(((ViewGroup) v).getChildAt(i), type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Every text the view shows, each followed by "|". */
	public static String texts(View v)
	{
		if (v instanceof TextView)
		{
			return ((TextView) v).getText() + "|";
		}
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString();
	}

	/** Every text the list's rows show. */
	public static String texts(ListView list)
	{
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			b.append(texts(list.getAdapter().getView(i, null, list)));
		}
		return b.toString();
	}

	/** The list's own adapter, without the pull list's header. */
	public static ListAdapter items(ListView list)
	{
		ListAdapter a = list.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** The text of a view in the row (as the list's adapter makes it). */
	public static String rowText(ListView list, int position, int id)
	{
		return text(list.getAdapter().getView(position, null, list), id);
	}

	/* ---- screens opened as the app opens them ---- */

	/** The app's start, signed in: the launcher with the space tab. */
	public static MainActivity openMain()
	{
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** The app's start, signed in, on the Me tab. */
	public static MainActivity meTab()
	{
		MainActivity main = openMain();
		click(main, R.id.meTab);
		return main;
	}

	/** The intent of the screen the activity started last, which must be of that screen. */
	public static Intent nextStarted(Activity from, Class<?> screen)
	{
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the screen the activity started last, as the system would. */
	public static <T extends Activity> T startNext(Activity from, Class<T> screen)
	{
		return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
	}

	/** Hands the result of the answering screen back to the caller that started it with the request. */
	public static void deliverResult(Activity caller, Intent request, Activity answering)
	{
		shadowOf(caller).receiveResult(request, shadowOf(answering).getResultCode(), shadowOf(answering).getResultIntent());
	}

	/** A screen of a space, opened with SPACE_ID as the app's screens open them. */
	public static <T extends Activity> T openInSpace(Class<T> screen, String spaceId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("SPACE_ID", spaceId);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The space page, as the space list opens it, once its list is there. */
	public static SpaceDetialActivity openSpacePage(Store.Space s)
	{
		final SpaceDetialActivity page = openInSpace(SpaceDetialActivity.class, s.id);
		Backend.waitFor(() -> page.findViewById(R.id.card_listView) != null);
		return page;
	}

	/** A post's detail, as the space page opens it, once the post shows. */
	public static PostDetailActivity openPostDetail(Store.Space s, String postId)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostDetailActivity.class);
		intent.putExtra("POST_ID", postId);
		intent.putExtra("SPACE_ID", s.id);
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, intent).setup().get();
		final FrameLayout postView = (FrameLayout) detail.findViewById(R.id.postView);
		Backend.waitFor(() -> postView.getChildCount() == 1);
		return detail;
	}

	/** The new post screen, as the space page's bar button opens it. */
	public static NewPostActivity openNewPost(Store.Space s)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewPostActivity.class);
		intent.putExtra("type", "copy");
		intent.putExtra("SPACE_ID", s.id);
		return Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
	}

	/* ---- pictures ---- */

	/** The colour of the pictures that jpeg writes. */
	public static final int PICTURE = Color.rgb(0x30, 0x80, 0xc0);

	/** Writes a JPEG of that size, all of colour PICTURE, to the file (as a camera or a cropper leaves one); answers the file. */
	public static File jpeg(File file, int width, int height) throws IOException
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			picture.eraseColor(PICTURE);
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Waits until the view shows a loaded picture of about that colour (JPEG and RGB_565 shift it a little), not its stand-by image. */
	public static void waitForColour(final ImageView view, final int colour)
	{
		Backend.waitFor(() -> {
			if (!(view.getDrawable() instanceof BitmapDrawable))
			{
				return false;
			}
			Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
			int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
			return Math.abs(Color.red(pixel) - Color.red(colour)) < 12 && Math.abs(Color.green(pixel) - Color.green(colour)) < 12
					&& Math.abs(Color.blue(pixel) - Color.blue(colour)) < 12;
		});
	}

	/** The project's image picker (PicSelectActivity), started with pick, hands back the one picture. */
	public static void answerImagePicker(Activity a, Intent pick, File picture)
	{
		ArrayList<ImageBean> images = new ArrayList<>();
		images.add(new ImageBean(picture.getPath()));
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("images", images));
	}

	/**
	 * The system's gallery, which the activity started last, hands back the picture at pictureUri; then the
	 * cropper the activity starts writes the square picture of that size where it is asked to.
	 */
	public static void answerGalleryAndCrop(Activity a, String pictureUri, int size) throws IOException
	{
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(pictureUri)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		jpeg(cropped, size, size);
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/**
	 * Fills the first profile (SelfInfoFragment, after a sign-up or from the Me tab): the name, the sex's radio
	 * button, the birthday the date dialog offers, and an avatar from the gallery, cropped and uploaded.
	 * Answers the birthday shown.
	 */
	public static String fillSelfInfo(Activity a, String name, int sexButton, String pictureUri) throws IOException
	{
		type(a, R.id.edit_basicname, name);
		click(a, sexButton);
		click(a, R.id.text_basicbirth);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		String birth = text(a, R.id.text_basicbirth);
		click(a, R.id.linear_head);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		answerGalleryAndCrop(a, pictureUri, 480);
		Backend.waitFor(() -> ShadowLog.getLogsForTag("SelfInfoFragment").stream().anyMatch(l -> l.msg.startsWith("成功返回")));
		return birth;
	}
}
