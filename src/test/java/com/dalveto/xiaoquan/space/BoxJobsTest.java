/*
 * Exercises gold boxes, draws and the space album from the screens that open them, under
 * Robolectric against an in-process store that the tests also read and change directly. Screens
 * are started with the extras the app would pass (chatIntent) or with the Intent a click left on
 * an activity's shadow; text is typed, buttons clicked, and results checked in the store or
 * through server calls such as getBoxDetail. Conditions that need background work go through
 * Backend.waitFor, and direct touches of users' gold and spaces' photos hold the store's lock.
 * clickText finds controls by their visible text, layout gives a list a size so its rows exist,
 * and waitForStarted pumps the main looper's clock until a screen starts.
 */
package com.dalveto.xiaoquan.space;

import static com.dalveto.xiaoquan.Screens.answerImagePicker;
import static com.dalveto.xiaoquan.Screens.deliverResult;
import static com.dalveto.xiaoquan.Screens.PICTURE;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.items;
import static com.dalveto.xiaoquan.Screens.jpeg;
import static com.dalveto.xiaoquan.Screens.nextStarted;
import static com.dalveto.xiaoquan.Screens.openSpacePage;
import static com.dalveto.xiaoquan.Screens.startNext;
import static com.dalveto.xiaoquan.Screens.text;
import static com.dalveto.xiaoquan.Screens.waitForColour;
import static com.dalveto.xiaoquan.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.model.QXMediaClip;
import com.dalveto.xiaoquan.space.activity.DrawResultActivity;
import com.dalveto.xiaoquan.space.activity.ReadyDrawActivity;
import com.dalveto.xiaoquan.space.activity.ReadyTreasureBoxActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.space.activity.SpacePhotoActivity;
import com.dalveto.xiaoquan.space.activity.TreasureBoxActivity;
import com.dalveto.xiaoquan.space.activity.XQFastHandListActivity;
import com.dalveto.xiaoquan.space.activity.XQRankingListActivity;
import com.dalveto.xiaoquan.utils.IMDataHelper;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.jmolsmobile.landscapevideocapture.VideoCaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.obrovo.app.imagelib.widget.PicSelectActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import backend.Store;

/**
 * Gold boxes and draws sent in a chat, opened by the other member, their records and the rankings; the space's
 * photo album and its picture viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxJobsTest
{
	/**
	 * The store behind the server; the tests hold its lock when they set a user's gold or read a
	 * space's photos.
	 */
	private final Store store = Backend.start().getStore();

	@Test
	public void sendGoldBoxSpendsTheSendersGold()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User other = SignedIn.member(s, "小红");
		synchronized (store)
		{
			// With 100 gold the screen's hint comes to contain 100, which the wait below relies
			// on.
			owner.gold = 100;
		}
		SignedIn.as(owner);
		// as ChatFragment's gold box button opens it (IMDataHelper.genGoldBox) in a space chat
		ReadyTreasureBoxActivity activity = Robolectric.buildActivity(ReadyTreasureBoxActivity.class,
				chatIntent(ReadyTreasureBoxActivity.class, s, owner, other)).setup().get();
		// Typing starts only after the hint shows the 100 set above.
		Backend.waitFor(() -> ((EditText) activity.findViewById(R.id.total_gold_count)).getHint().toString().contains("100"));
		((EditText) activity.findViewById(R.id.box_count)).setText("2");
		((EditText) activity.findViewById(R.id.total_gold_count)).setText("30");
		((EditText) activity.findViewById(R.id.describe)).setText("周末快乐");
		// Two boxes' worth of 30 gold in all; the assert below expects all 30 taken from the
		// sender at sending, 100 - 30 = 70.
		activity.findViewById(R.id.btn_put_coin_into_box).performClick();
		// The gold is read only once the screen is finishing after its send.
		Backend.waitFor(activity::isFinishing);
		synchronized (store)
		{
			assertEquals(70, owner.gold);
		}
	}

	@Test
	public void rankingsFromTheBoxPage()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User other = SignedIn.member(s, "小红");
		// goldBox sets the sender's gold to 1000 and makes a box of type "2" with count 1 and 15
		// gold; 小红 then robs it straight through the server.
		String boxId = goldBox(owner, s, "2", "1", "15");
		JSONObject p = new JSONObject();
		p.put("token", other.token);
		p.put("spaceId", s.id);
		p.put("boxId", boxId);
		SignedIn.call("/box/v1/robGoldBox", p);
		SignedIn.as(other);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TreasureBoxActivity.class);
		intent.putExtra("SPACE_ID", s.id);
		intent.putExtra("KEY_BOX_ID", boxId);
		// The same source value chatIntent uses for a space chat.
		intent.putExtra("KEY_SOURCE", "1");
		TreasureBoxActivity box = Robolectric.buildActivity(TreasureBoxActivity.class, intent).setup().get();

		// The right button leads to the fast-hand list and the right sub-button to the ranking
		// list; both Intents are taken from the box screen's shadow.
		box.findViewById(R.id.rightBtn).performClick();
		Intent fast = shadowOf(box).getNextStartedActivity();
		assertEquals(XQFastHandListActivity.class.getName(), fast.getComponent().getClassName());
		XQFastHandListActivity fastHand = Robolectric.buildActivity(XQFastHandListActivity.class, fast).setup().get();
		// 小红 took the single bag, so her rank in the space is 1 and she received all 15 gold.
		Backend.waitFor(() -> "本圈排行 1".equals(text(fastHand, R.id.ranking)));
		assertEquals("15", text(fastHand, R.id.receive_amount));
		assertEquals("15金币", rowText((ListView) fastHand.findViewById(R.id.listview), R.id.coin_number));

		box.findViewById(R.id.rightSubBtn).performClick();
		Intent rank = shadowOf(box).getNextStartedActivity();
		assertEquals(XQRankingListActivity.class.getName(), rank.getComponent().getClassName());
		XQRankingListActivity ranking = Robolectric.buildActivity(XQRankingListActivity.class, rank).setup().get();
		Backend.waitFor(() -> items((ListView) ranking.findViewById(R.id.listview)).getCount() == 1);
		assertEquals("圈主", rowText((ListView) ranking.findViewById(R.id.listview), R.id.member_name));
		assertEquals("15金币", rowText((ListView) ranking.findViewById(R.id.listview), R.id.coin_number));
		// The ranking's one row is the sender, 圈主, with 15 gold, and the viewing member's own rank
		// reads -.
		assertEquals("本圈排行 -", text(ranking, R.id.ranking));
	}

	@Test
	public void sendDrawToTheChat()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User other = SignedIn.member(s, "小红");
		SignedIn.as(owner);
		// as ChatFragment's draw button opens it (IMDataHelper.genWordsBox) in a single chat
		Intent intent = chatIntent(ReadyDrawActivity.class, s, owner, other);
		// "2" replaces chatIntent's "1", the value used when the draw is opened from a single
		// chat.
		intent.putExtra("KEY_SOURCE", "2");
		ReadyDrawActivity activity = Robolectric.buildActivity(ReadyDrawActivity.class, intent).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listView);
		// A list that was never laid out has no children, and getChildAt below would give null.
		layout(list);
		((EditText) list.getChildAt(0).findViewById(R.id.titleText)).setText("请客");
		((EditText) list.getChildAt(1).findViewById(R.id.titleText)).setText("不请");
		// The current id is the lower bound: the loop below tries ids before+1 up to before+20
		// until getBoxDetail answers with data.
		long before = Long.parseLong(store.newId());
		// clickText walks the whole decor view and clicks every TextView reading 发送, not only the
		// first.
		clickText(activity.getWindow().getDecorView(), "发送");
		Backend.waitFor(activity::isFinishing);

		// the new box holds the two lines, one ballot each, for the two members of the chat
		JSONObject box = null;
		for (long id = before + 1; box == null && id <= before + 20; id++)
		{
			JSONObject p = new JSONObject();
			p.put("token", owner.token);
			p.put("spaceId", s.id);
			p.put("boxId", String.valueOf(id));
			box = SignedIn.call("/box/v1/getBoxDetail", p).getJSONObject("data");
		}
		assertNotNull(box);
		// The ballots come back in the order the rows were filled.
		assertEquals("[\"请客\",\"不请\"]", box.getJSONArray("ballotArr").toJSONString());
		assertEquals(2, box.getIntValue("leftBagCount"));
	}

	@Test
	public void drawLotsShowsTheResult()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User other = SignedIn.member(s, "小红");
		JSONObject p = new JSONObject();
		p.put("token", owner.token);
		p.put("spaceId", s.id);
		p.put("source", "1");
		JSONArray paper = new JSONArray();
		paper.add(line("请客", "1"));
		paper.add(line("请客", "1"));
		p.put("paper", paper);
		// Two lines of 请客 with count 1 each make two ballots, which is the 共2份 total checked
		// below.
		String boxId = SignedIn.call("/box/v1/genWordsBox", p).getJSONObject("data").getString("boxId");
		SignedIn.as(other);

		// A plain Activity stands in as the chat host that robWordsBox needs.
		Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
		// The link's b, p, c and s values carry the box id, the space id, conv1 and source 1,
		// followed by the sender's name and id.
		IMDataHelper.robWordsBox(chat, "appscheme://action.imdraw.app.example/?b=" + boxId + "&p=" + s.id + "&c=conv1&s=1",
				"圈主", "", owner.id);
		// The wait needs both a dialog and its sureText button, so an earlier dialog without the
		// button does not end it.
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sureText) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.sureText).performClick();
		// A getNextStartedActivity call straight after the click may find nothing yet, hence the
		// polling helper.
		Intent next = waitForStarted(chat);
		assertEquals(DrawResultActivity.class.getName(), next.getComponent().getClassName());

		DrawResultActivity result = Robolectric.buildActivity(DrawResultActivity.class, next).setup().get();
		ListView list = (ListView) result.findViewById(R.id.draw_history_list);
		Backend.waitFor(() -> items(list).getCount() == 1);
		assertEquals("请客", ((TextView) result.findViewById(R.id.box_content)).getText().toString());
		// One of two ballots drawn gives 共2份, 已抽1/2份; the history's single row is the drawer, 小红,
		// with what she drew.
		assertEquals("共2份, 已抽1/2份", ((TextView) result.findViewById(R.id.robTipStr)).getText().toString());
		assertEquals("小红", rowText(list, R.id.member_name));
		assertEquals("请客", rowText(list, R.id.draw_content));
	}

	@Test
	public void albumUploadsAPickedPictureAndDeletesIt() throws Exception
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		// One photo exists before anything is picked, so the grid starts with one row.
		photo(owner, s, "old.jpg");
		SpacePhotoActivity album = openAlbum(s);
		ListView grid = (ListView) album.findViewById(R.id.space_photo_ListView);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);

		// a picture picked in the project's image picker
		album.click(album.getRightBtn());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		Intent pick = shadowOf(album).getNextStartedActivity();
		assertEquals(PicSelectActivity.class.getName(), pick.getComponent().getClassName());
		// answerImagePicker answers the picker with a 640 by 480 JPEG; the toast 相片上传完成 marks the
		// end of the upload.
		answerImagePicker(album, pick, jpeg(File.createTempFile("pic", ".jpg"), 640, 480));
		Backend.waitFor(() -> "相片上传完成".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (store)
		{
			assertEquals(2, s.photos.size());
			// The new photo is appended after old.jpg, and its size is stored as width_height,
			// 640_480.
			assertEquals("640_480", s.photos.get(1).size);
		}
		// the grid's tile (first) shows it, from the storage's smaller copy
		View row = grid.getAdapter().getView(0, null, grid);
		waitForColour((ImageView) row.findViewById(R.id.ImageView1), PICTURE);

		// edit, tick the new picture and delete it
		album.click(album.getRightSubBtn());
		idle();
		row = grid.getAdapter().getView(0, null, grid);
		((CheckBox) row.findViewById(R.id.delete_CheckBox1)).setChecked(true);
		album.click(album.getRightBtn());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Backend.waitFor(() -> {
			synchronized (store)
			{
				return s.photos.size() == 1;
			}
		});
		synchronized (store)
		{
			assertEquals("old.jpg", s.photos.get(0).image);
		}
	}

	@Test
	public void albumPictureOpensInTheViewer()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		photo(owner, s, "first.jpg");
		photo(owner, s, "second.jpg");
		SpacePhotoActivity album = openAlbum(s);
		ListView grid = (ListView) album.findViewById(R.id.space_photo_ListView);
		// Two photos still give a count of 1: one grid row holds more than one tile.
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		// ImageView2 is the second tile of that row; the viewer then reads 第2张/共2张.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.ImageView2).performClick();
		Intent show = shadowOf(album).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());

		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		assertEquals("第2张/共2张", text(viewer, R.id.text));
		// The second clip the viewer gets under data is first.jpg, so the album lists second.jpg
		// before first.jpg.
		assertEquals(Store.url("first.jpg"), ((QXMediaClip) ((List<?>) show.getSerializableExtra("data")).get(1)).getUri());
	}

	@Test
	public void albumVideoIsRecordedAndShownToAnotherMember()
	{
		Store.User owner = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(owner, "篮球圈");
		Store.User other = SignedIn.member(s, "小红");
		SignedIn.as(owner);
		SpacePhotoActivity album = openAlbum(s);
		// twice: the second upload may run on the worker thread of the first
		for (int i = 0; i < 2; i++)
		{
			// Reset so waitForToast sees only this round's toast, not the previous round's.
			ShadowToast.reset();
			album.click(album.getRightBtn());
			clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "视频");
			Intent capture = nextStarted(album, VideoCaptureActivity.class);
			// The capture screen is built from the Intent the album started, and its result is
			// handed back to the album.
			deliverResult(album, capture, Robolectric.buildActivity(VideoCaptureActivity.class, capture).setup().get());
			waitForToast("视频上传完成");
		}
		String video;
		synchronized (store)
		{
			// Index 0 is the first upload; its stored name ends in .mp4.
			video = s.photos.get(0).image;
		}
		assertTrue(video.endsWith(".mp4"));
		// Files are read from the store as /ks3/ plus the stored name; the cover sits beside the
		// video with _c.jpg in place of .mp4 and is 640 pixels wide.
		assertEquals("video/mp4", store.files.handle("GET", "/ks3/" + video, null).type);
		byte[] cover = store.files.handle("GET", "/ks3/" + video.replace(".mp4", "_c.jpg"), null).bytes;
		assertEquals(640, BitmapFactory.decodeByteArray(cover, 0, cover.length).getWidth());

		// the other member's album shows it as a video; a tap opens the viewer on its video page
		SignedIn.as(other);
		SpacePhotoActivity theirs = openAlbum(s);
		ListView grid = (ListView) theirs.findViewById(R.id.space_photo_ListView);
		Backend.waitFor(() -> grid.getAdapter().getCount() == 1);
		View row = grid.getAdapter().getView(0, null, grid);
		// iv_video1 marks the first tile as a video for the other member as well.
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_video1).getVisibility());
		row.findViewById(R.id.ImageView1).performClick();
		ImageShowActivity viewer = startNext(theirs, ImageShowActivity.class);
		idle();
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.videoView).getVisibility());
	}

	/** The album, as the space page's album button opens it once the page knows the user's permissions. */
	private static SpacePhotoActivity openAlbum(Store.Space s)
	{
		SpaceDetialActivity page = openSpacePage(s);
		Intent[] album = new Intent[1];
		Backend.waitFor(() -> {
			page.findViewById(R.id.image_photo).performClick();
			album[0] = shadowOf(page).getNextStartedActivity();
			// The first clicks may come before the page has the permissions, so the click is
			// repeated until the started Intent carries KEY_SPACE_PERMISSION; that Intent starts
			// the album.
			return album[0].getSerializableExtra("KEY_SPACE_PERMISSION") != null;
		});
		return Robolectric.buildActivity(SpacePhotoActivity.class, album[0]).setup().get();
	}

	private static void photo(Store.User u, Store.Space s, String name)
	{
		JSONObject image = new JSONObject();
		image.put("image", name);
		// Only a name and the size 640_480 are sent for each photo; no file is stored for it.
		image.put("size", "640_480");
		JSONArray images = new JSONArray();
		images.add(image);
		SignedIn.call("/photoAlbum/v1/uploadPhoto2Album", u, "spaceId", s.id, "imageIds", images);
	}

	/** The extras IMDataHelper.genGoldBox/genWordsBox put, for a space chat of the two users. */
	private static Intent chatIntent(Class<?> screen, Store.Space s, Store.User a, Store.User b)
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
		intent.putExtra("SPACE_ID", s.id);
		intent.putExtra("KEY_COVER_ID", "conv1");
		intent.putExtra("KEY_SOURCE", "1");
		JSONArray ids = new JSONArray();
		ids.add(a.id);
		ids.add(b.id);
		// USER_ID is a JSON array string holding both ids, a first.
		intent.putExtra("USER_ID", ids.toJSONString());
		return intent;
	}

	private String goldBox(Store.User sender, Store.Space s, String type, String count, String gold)
	{
		synchronized (store)
		{
			// Gold is set to 1000 under the store's lock, so the amounts these tests use never run
			// short.
			sender.gold = 1000;
		}
		return SignedIn.call("/box/v1/genGoldBox", sender, "spaceId", s.id, "type", type, "source", "1", "count", count, "gold", gold, "describe", "恭喜发财")
				.getJSONObject("data").getString("boxId");
	}

	private static JSONObject line(String content, String count)
	{
		JSONObject o = new JSONObject();
		o.put("content", content);
		o.put("count", count);
		return o;
	}

	/** Runs the main looper with its clock (animations) until the host starts a screen. */
	private static Intent waitForStarted(Activity host)
	{
		final Intent[] next = new Intent[1];
		Backend.waitFor(() -> {
			// Each round advances the main looper's clock by 100 ms, then asks the host's shadow
			// for a started screen.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next[0] = shadowOf(host).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	private static String rowText(ListView list, int id)
	{
		// Only the first row, built fresh by the adapter that items() returns for the list.
		return ((TextView) items(list).getView(0, null, list).findViewById(id)).getText().toString();
	}

	private static void clickText(View v, String text)
	{
		// A match is clicked and not searched further; otherwise every child of a group is
		// searched, so all matches are clicked.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
		{
			v.performClick();
		}
		else if (v instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			{
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}

	private static void layout(View v)
	{
		// An exact 1080 by 1920 frame, so the list creates its child rows.
		v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 1080, 1920);
	}
}
