/*
 * Runs a space's post features end to end under Robolectric: data are set up through SignedIn and
 * server calls, screens are opened by the Screens helpers or from the Intent a click left on the
 * previous activity's shadow, and results are read back from both the views and the server. Server
 * work happens in the background, so checks on views or server state go through Backend.waitFor.
 * SignedIn.as switches whose session the screens use, and tests that play two users switch before
 * opening each screen. The helpers at the end cover shared steps: the detail's popup menu,
 * @-mentions through AtMemberListActivity, publishing and reading back the newest post, the date
 * wheels and the kinds of unread notices.
 */
package com.dalveto.xiaoquan.space;

import static com.dalveto.xiaoquan.Screens.answerImagePicker;
import static com.dalveto.xiaoquan.Screens.PICTURE;
import static com.dalveto.xiaoquan.Screens.clickText;
import static com.dalveto.xiaoquan.Screens.deliverResult;
import static com.dalveto.xiaoquan.Screens.find;
import static com.dalveto.xiaoquan.Screens.idle;
import static com.dalveto.xiaoquan.Screens.items;
import static com.dalveto.xiaoquan.Screens.jpeg;
import static com.dalveto.xiaoquan.Screens.openInSpace;
import static com.dalveto.xiaoquan.Screens.openNewPost;
import static com.dalveto.xiaoquan.Screens.openPostDetail;
import static com.dalveto.xiaoquan.Screens.openSpacePage;
import static com.dalveto.xiaoquan.Screens.waitForColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.Backend;
import com.dalveto.xiaoquan.R;
import com.dalveto.xiaoquan.SignedIn;
import com.dalveto.xiaoquan.me.activity.ReportPostAvtivity;
import com.dalveto.xiaoquan.model.QXFavorite;
import com.dalveto.xiaoquan.model.QXMember;
import com.dalveto.xiaoquan.model.QXPost;
import com.dalveto.xiaoquan.space.activity.AtMemberListActivity;
import com.dalveto.xiaoquan.space.activity.JoinEventActivity;
import com.dalveto.xiaoquan.space.activity.MySpaceListActivity;
import com.dalveto.xiaoquan.space.activity.NewForwardPostActivity;
import com.dalveto.xiaoquan.space.activity.NewPostActivity;
import com.dalveto.xiaoquan.space.activity.NewVoteActivity;
import com.dalveto.xiaoquan.space.activity.PostDetailActivity;
import com.dalveto.xiaoquan.space.activity.PostFavoriteListActivity;
import com.dalveto.xiaoquan.space.activity.PostReadListActivity;
import com.dalveto.xiaoquan.space.activity.PostShowLocationActivity;
import com.dalveto.xiaoquan.space.activity.SendEventActivity;
import com.dalveto.xiaoquan.space.activity.SpaceAnnouncementActivity;
import com.dalveto.xiaoquan.space.activity.baidumap.LocationActivity;
import com.dalveto.xiaoquan.space.activity.SpaceDetialActivity;
import com.dalveto.xiaoquan.space.activity.SpaceHistoryActivity;
import com.dalveto.xiaoquan.space.activity.SpaceSearchActivity;
import com.dalveto.xiaoquan.space.activity.SportRegisterdActivity;
import com.dalveto.xiaoquan.space.activity.SportRegisterdInfoActivity;
import com.dalveto.xiaoquan.utils.activity.ImageShowActivity;
import com.dalveto.xiaoquan.utils.view.HorizontalListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import backend.Store;

/**
 * A space's page and its posts, from the screens the app opens: the feed with pinned posts, a member's posts,
 * notices and their readers, new posts with photos, comments, forwards with mentions, reports, likes, votes,
 * events and their sign-ups, and search in a space.
 */
@RunWith(RobolectricTestRunner.class)
public class PostJobsTest
{
	private final Store store = Backend.start().getStore();

	@Test
	public void pinnedPostLeadsTheSpacePage()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		// The pinned post is the older of two, so it coming first in the feed is due to pinning,
		// not to age.
		String first = SignedIn.post(u, s, "球场规则");
		SignedIn.post(u, s, "周六下午打球");

		// the owner pins the older post from its detail menu
		PostDetailActivity detail = openPostDetail(s, first);
		PopupWindow menu = menu(detail);
		// The popup's text_detail_top item pins the post; the toast 置顶成功 confirms it.
		menu.getContentView().findViewById(R.id.text_detail_top).performClick();
		waitForLatestToast("置顶成功");

		SpaceDetialActivity page = openSpacePage(s);
		final ListView list = (ListView) page.findViewById(R.id.card_listView);
		Backend.waitFor(() -> items(list).getCount() == 2);
		QXPost top = (QXPost) items(list).getItem(0);
		assertEquals("球场规则", top.getContent());
		assertEquals(1L, top.getIsTop().longValue());
	}

	@Test
	public void feedPictureOpensInTheViewer()
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "摄影圈");
		JSONArray images = new JSONArray();
		for (String name : new String[] {"lake.jpg", "hill.jpg"})
		{
			JSONObject image = new JSONObject();
			image.put("image", name);
			images.add(image);
		}
		// Two images under imageIds; the feed row's horizontal strip gets one view for each.
		SignedIn.call("/brandSpacePost/v1/reportPost", u, "spaceId", s.id, "content", "两张风景", "imageIds", images);

		// the second picture of the post's row in the feed
		SpaceDetialActivity page = openSpacePage(s);
		final ListView list = (ListView) page.findViewById(R.id.card_listView);
		Backend.waitFor(() -> items(list).getCount() == 1);
		// Adapter positions include the header views, so the first post sits at
		// getHeaderViewsCount().
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		HorizontalListView pictures = (HorizontalListView) row.findViewById(R.id.hori_detailimage);
		// Position 1 of the strip is the second image, so the viewer reads 第2张/共2张.
		pictures.getAdapter().getView(1, null, pictures).findViewById(R.id.iamge_hori_image).performClick();
		Intent show = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), show.getComponent().getClassName());
		ImageShowActivity viewer = Robolectric.buildActivity(ImageShowActivity.class, show).setup().get();
		assertEquals("第2张/共2张", ((TextView) viewer.findViewById(R.id.text)).getText().toString());
	}

	@Test
	public void memberHistoryShowsOnlyThatMembersPosts()
	{
		Store.User b = SignedIn.user("小红");
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		// Both users post in the same space, so the history list must keep only the posts of
		// USER_ID, b's id.
		SignedIn.join(s, b);
		SignedIn.post(b, s, "我是新人");
		SignedIn.post(a, s, "欢迎新人");

		// as SpaceMemberListActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpaceHistoryActivity.class);
		intent.putExtra("SPACE_ID", s.id);
		intent.putExtra("USER_ID", b.id);
		SpaceHistoryActivity history = Robolectric.buildActivity(SpaceHistoryActivity.class, intent).setup().get();
		final ListView list = (ListView) history.findViewById(R.id.listview);
		Backend.waitFor(() -> items(list).getCount() > 0);
		// After the first rows appear, idle lets any remaining work land before the count is
		// checked as exactly 1.
		idle();
		assertEquals(1, items(list).getCount());
		assertEquals("我是新人", ((QXPost) items(list).getItem(0)).getContent());
	}

	@Test
	public void noticeIsMarkedReadAndItsReadersListed()
	{
		Store.User a = SignedIn.user("圈主");
		Store.Space s = SignedIn.space(a, "篮球圈");
		String postId = SignedIn.post(a, s, "周日大扫除");
		// After type "1" here the notice list below shows this post.
		assertEquals(200, SignedIn.call("/brandSpacePost/v1/setPostNoticeStatus", a, "postId", postId, "spaceId", s.id, "type", "1").getIntValue("code"));
		Store.User b = SignedIn.member(s, "小红");

		// nothing in the app starts the notice list: it is opened with the extra its code reads
		SpaceAnnouncementActivity notices = openInSpace(SpaceAnnouncementActivity.class, s.id);
		final ListView list = (ListView) notices.findViewById(R.id.listview);
		Backend.waitFor(() -> items(list).getCount() == 1);
		// The row starts unread (readFlag "0"); clicking it brings the server's reader list to two
		// members.
		assertEquals("0", ((QXPost) items(list).getItem(0)).getReadFlag());
		clickItem(list, 0);
		Backend.waitFor(() -> readers(a, postId).size() == 2);

		// The row click started the detail; its read line must agree with the server, 2人已读.
		PostDetailActivity detail = Robolectric.buildActivity(PostDetailActivity.class, shadowOf(notices).getNextStartedActivity()).setup().get();
		final TextView readText = (TextView) detail.findViewById(R.id.readListText);
		Backend.waitFor(() -> "2人已读".contentEquals(readText.getText()));
		readText.performClick();
		PostReadListActivity read = Robolectric.buildActivity(PostReadListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView readers = (ListView) read.findViewById(R.id.postListview);
		Backend.waitFor(() -> items(readers).getCount() == 2);
		// Of the two readers, 小红 is item 1.
		assertEquals("小红", ((QXFavorite) items(readers).getItem(1)).getName());
	}

	@Test
	public void newPostCarriesAPhoto() throws Exception
	{
		Store.User u = SignedIn.user("小明");
		Store.Space s = SignedIn.space(u, "篮球圈");
		final NewPostActivity activity = openNewPost(s);
		((EditText) activity.findViewById(R.id.postContentEdit)).setText("今天的比赛");
		// The photography button opens a dialog whose 从相册获取 entry starts the picker.
		activity.findViewById(R.id.photographyText).performClick();
		idle();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册获取");
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// A 64 by 48 JPEG comes back as the picked file; its size reaches the server as 64_48.
		answerImagePicker(activity, pick, jpeg(File.createTempFile("match", ".jpg"), 64, 48));
		activity.click(activity.getRightBtn());
		Backend.waitFor(() -> activity.isFinishing());
		// The toast is read after the screen finishes, so 发布成功 must be the last one shown.
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		JSONObject post = SignedIn.feed(u, s).getJSONObject(0);
		assertEquals("今天的比赛", post.getString("content"));
		JSONArray media = post.getJSONArray("media");
		assertEquals(1, media.size());
		assertEquals("64_48", media.getJSONObject(0).getString("size"));

		// the feed shows it, from the storage's medium copy
		SpaceDetialActivity page = openSpacePage(s);
		ListView list = (ListView) page.findViewById(R.id.card_listView);
		Backend.waitFor(() -> items(list).getCount() == 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		waitForColour((ImageView) row.findViewById(R.id.image_spacedetail_one), PICTURE);
	}

	@Test
	public void forwardWithAMentionGoesToAnotherSpace()
	{
		Store.User c = SignedIn.user("小刚");
		Store.User a = SignedIn.user("小明");
		Store.Space from = SignedIn.space(a, "篮球圈");
		Store.Space to = SignedIn.space(a, "足球圈");
		SignedIn.join(to, c);
		String postId = SignedIn.post(a, from, "周六下午打球");

		PostDetailActivity detail = openPostDetail(from, postId);
		menu(detail).getContentView().findViewById(R.id.text_detail_forword).performClick();
		MySpaceListActivity spaces = Robolectric.buildActivity(MySpaceListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView spaceList = (ListView) spaces.findViewById(R.id.member_list);
		// Both of 小明's spaces are listed; the row showing 足球圈 is picked by its text.
		Backend.waitFor(() -> spaceList.getAdapter().getCount() == 2);
		rowOf(spaceList, "足球圈").findViewById(R.id.space_button).performClick();

		NewForwardPostActivity forward = Robolectric.buildActivity(NewForwardPostActivity.class, shadowOf(spaces).getNextStartedActivity()).setup().get();
		EditText text = (EditText) forward.findViewById(R.id.content_edit_new_post);
		// Typing 一起来@ opens the member list and 小刚 is picked; the field then holds the name
		// followed by a space.
		mention(forward, text, "一起来@", "小刚");
		assertEquals("一起来@小刚 ", text.getText().toString());
		forward.click(forward.getRightBtn());
		waitForLatestToast("发帖成功");

		JSONObject post = SignedIn.feed(a, to).getJSONObject(0);
		// A forward is stored with postType 3 and keeps the original under originalInfo; the
		// mention is written into the content as uid: plus 小刚's id, and 小刚's unread notices
		// include kind 7.
		assertEquals(3L, post.getLongValue("postType"));
		assertEquals("周六下午打球", post.getJSONObject("originalInfo").getString("content"));
		assertTrue(post.getString("content").contains("uid:" + c.id));
		assertTrue(msgTypes(c).contains(7));
	}

	@Test
	public void commentNotifiesTheWriterAndCanBeDeleted()
	{
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		String postId = SignedIn.post(a, s, "周六下午打球");
		Store.User b = SignedIn.member(s, "小红");

		PostDetailActivity detail = openPostDetail(s, postId);
		((EditText) detail.findViewById(R.id.commentEdit)).setText("算我一个");
		detail.findViewById(R.id.sendCommentText).performClick();
		final ListView list = (ListView) detail.findViewById(R.id.commentListView);
		Backend.waitFor(() -> items(list).getCount() == 1);
		// After the comment, the writer's unread notices include kind 5.
		assertTrue(msgTypes(a).contains(5));

		// a long press on her own comment offers to delete it
		int position = list.getHeaderViewsCount();
		// The listener is called directly with a null view and the header-adjusted position of the
		// first comment.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the dialog's list deletes; the comment must then be gone from the list and
		// from the server's commentList.
		shadowOf(dialog).clickOnItem(1);
		Backend.waitFor(() -> items(list).getCount() == 0);
		assertEquals(0, SignedIn.call("/brandSpacePostReply/v1/commentList", a, "postId", postId).getJSONObject("data").getJSONArray("commentList").size());
	}

	@Test
	public void reportOfAPostIsSent()
	{
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		String postId = SignedIn.post(a, s, "广告");
		Store.User b = SignedIn.member(s, "小红");

		PostDetailActivity detail = openPostDetail(s, postId);
		menu(detail).getContentView().findViewById(R.id.text_detail_report).performClick();
		ReportPostAvtivity report = Robolectric.buildActivity(ReportPostAvtivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final EditText text = (EditText) report.findViewById(R.id.edit_feedback);
		text.setText("这是广告");
		report.findViewById(R.id.txt_titlebar_right).performClick();
		// The report screen's text emptying is what the wait watches; the toast must be the app's
		// submit_feedback_succeed string.
		Backend.waitFor(() -> text.getText().length() == 0);
		assertEquals(report.getString(R.string.submit_feedback_succeed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void likeShowsInTheLikersList()
	{
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		String postId = SignedIn.post(a, s, "周六下午打球");
		Store.User b = SignedIn.member(s, "小红");

		PostDetailActivity detail = openPostDetail(s, postId);
		FrameLayout postView = (FrameLayout) detail.findViewById(R.id.postView);
		// The like button sits in the detail's postView frame; afterwards the line reads 1人赞过 and
		// the writer has an unread notice of kind 6.
		postView.findViewById(R.id.praiseText).performClick();
		final TextView likes = (TextView) detail.findViewById(R.id.favoriteListText);
		Backend.waitFor(() -> "1人赞过".contentEquals(likes.getText()));
		assertTrue(msgTypes(a).contains(6));

		likes.performClick();
		PostFavoriteListActivity likers = Robolectric.buildActivity(PostFavoriteListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) likers.findViewById(R.id.postListview);
		Backend.waitFor(() -> items(list).getCount() == 1);
		assertEquals("小红", ((QXFavorite) items(list).getItem(0)).getName());
	}

	@Test
	public void searchFindsPostsAndMembersOfTheSpace()
	{
		Store.User b = SignedIn.user("小红");
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		SignedIn.join(s, b);
		// 小红's post carries a draw
		JSONObject line = new JSONObject();
		line.put("content", "请客");
		line.put("count", "1");
		JSONArray paper = new JSONArray();
		paper.add(line);
		paper.add(line);
		JSONObject box = new JSONObject();
		box.put("paper", paper);
		JSONObject sub = new JSONObject();
		sub.put("box", box);
		// The draw goes under sub.box.paper with two lines of 请客, count 1 each, next to an empty
		// imageIds array.
		SignedIn.call("/brandSpacePost/v1/reportPost", b, "spaceId", s.id, "content", "明天见", "imageIds", new JSONArray(), "sub", sub);
		SignedIn.post(a, s, "周六下午打球");

		// the space page's search bar, once the page knows the user's permissions
		SpaceDetialActivity page = openSpacePage(s);
		Intent[] opened = new Intent[1];
		// The bar may not exist yet, and the first clicks may come before the permissions, so the
		// wait returns false until the bar exists and the started Intent carries
		// KEY_SPACE_PERMISSION.
		Backend.waitFor(() -> {
			View bar = page.findViewById(R.id.edit_spacedetail_search);
			if (bar == null)
			{
				return false;
			}
			bar.performClick();
			opened[0] = shadowOf(page).getNextStartedActivity();
			return opened[0].getSerializableExtra("KEY_SPACE_PERMISSION") != null;
		});
		SpaceSearchActivity search = Robolectric.buildActivity(SpaceSearchActivity.class, opened[0]).setup().get();
		EditText edit = (EditText) search.findViewById(R.id.search_edit);
		edit.setText("小红");
		// Enter starts the search for 小红: her post 明天见 and her member row are found, 小明's post is
		// not.
		edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		final ListView posts = (ListView) search.findViewById(R.id.spaceSearchListView);
		final ListView members = (ListView) search.findViewById(R.id.memberListView);
		Backend.waitFor(() -> items(posts).getCount() == 1 && members.getAdapter().getCount() == 1);
		assertEquals("明天见", ((QXPost) items(posts).getItem(0)).getContent());
		assertEquals("小红", ((QXMember) members.getAdapter().getItem(0)).getName());

		// a tap on the found post offers its draw
		posts.performItemClick(items(posts).getView(0, null, posts), posts.getHeaderViewsCount(), 0);
		Backend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sureText) != null);
	}

	@Test
	public void voteIsPostedAndVotedInTheDetail()
	{
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		Store.User b = SignedIn.member(s, "小红");

		// the owner posts a vote from the new post screen
		SignedIn.as(a);
		final NewPostActivity newPost = openNewPost(s);
		newPost.findViewById(R.id.voteText).performClick();
		Intent voteIntent = shadowOf(newPost).getNextStartedActivity();
		NewVoteActivity vote = Robolectric.buildActivity(NewVoteActivity.class, voteIntent).setup().get();
		((EditText) vote.findViewById(R.id.title_edit)).setText("周六几点打球");
		ViewGroup rows = (ViewGroup) vote.findViewById(R.id.change_view);
		((EditText) rows.getChildAt(0).findViewById(R.id.vote_item_text)).setText("下午两点");
		((EditText) rows.getChildAt(2).findViewById(R.id.vote_item_text)).setText("下午四点");
		vote.click(vote.getRightBtn());
		// The vote screen's result goes back to the new post screen; publish then sends the post
		// and answers its id.
		deliverResult(newPost, voteIntent, vote);
		String postId = publish(newPost, a, s);

		// a member votes, takes it back and votes for the other option
		SignedIn.as(b);
		PostDetailActivity detail = openPostDetail(s, postId);
		final ViewGroup options = (ViewGroup) detail.findViewById(R.id.voteOptionLayout);
		Backend.waitFor(() -> options.getChildCount() == 2);
		// A first click votes (已投 1票), a second click on the same option takes the vote back (0票),
		// and a click on option 0 votes there and shows the voter's name.
		options.getChildAt(1).performClick();
		Backend.waitFor(() -> "已投 1票".contentEquals(count(options, 1)));
		options.getChildAt(1).performClick();
		Backend.waitFor(() -> "0票".contentEquals(count(options, 1)));
		options.getChildAt(0).performClick();
		Backend.waitFor(() -> "已投 1票".contentEquals(count(options, 0)));
		assertEquals("小红", ((TextView) options.getChildAt(0).findViewById(R.id.voteMembersText)).getText().toString());
		// The close button stays hidden for a member who did not write the post.
		assertEquals(View.GONE, detail.findViewById(R.id.closeVoteText).getVisibility());

		// its writer ends it; the voter hears of the result
		SignedIn.as(a);
		PostDetailActivity mine = openPostDetail(s, postId);
		final TextView close = (TextView) mine.findViewById(R.id.closeVoteText);
		Backend.waitFor(() -> close.getVisibility() == View.VISIBLE);
		close.performClick();
		final TextView name = (TextView) mine.findViewById(R.id.voteNameText);
		Backend.waitFor(() -> name.getText().toString().contains("投票已结束"));
		assertEquals(View.GONE, close.getVisibility());
		// Closing puts 投票已结束 in the vote's title, hides the close button, and leaves the voter an
		// unread notice of kind 10.
		assertTrue(msgTypes(b).contains(10));
	}

	@Test
	public void eventIsPostedAndSignedUpForFromTheDetail()
	{
		Store.User a = SignedIn.user("组织者");
		Store.Space s = SignedIn.space(a, "徒步圈");
		Store.User b = SignedIn.member(s, "小红");

		// the organiser fills the event form from the new post screen, its place from the map
		SignedIn.as(a);
		final NewPostActivity newPost = openNewPost(s);
		newPost.findViewById(R.id.eventText).performClick();
		Intent eventIntent = shadowOf(newPost).getNextStartedActivity();
		SendEventActivity form = Robolectric.buildActivity(SendEventActivity.class, eventIntent).setup().get();
		((EditText) form.findViewById(R.id.campaign_title)).setText("周末徒步");
		// from today to a day of next year
		pickTime(form, R.id.start_time_txt, R.id.day_wheel, 0);
		pickTime(form, R.id.end_time_txt, R.id.year_wheel, 1);
		form.findViewById(R.id.address_txt).performClick();
		Intent mapIntent = shadowOf(form).getNextStartedActivity();
		LocationActivity map = Robolectric.buildActivity(LocationActivity.class, mapIntent).setup().get();
		final ListView places = (ListView) map.findViewById(R.id.listview);
		Backend.waitFor(() -> places.getAdapter().getCount() > 0);
		// The first place in the map's list is chosen; once the map's result is delivered, its
		// text is in address_txt.
		places.performItemClick(null, 0, 0);
		map.click(map.getRightBtn());
		deliverResult(form, mapIntent, map);
		String address = ((TextView) form.findViewById(R.id.address_txt)).getText().toString();
		((EditText) form.findViewById(R.id.campaign_content)).setText("早上八点集合");
		form.click(form.getRightBtn());
		deliverResult(newPost, eventIntent, form);
		String postId = publish(newPost, a, s);

		// a member sees the place on the map and signs up
		SignedIn.as(b);
		PostDetailActivity detail = openPostDetail(s, postId);
		final TextView signUp = (TextView) detail.findViewById(R.id.joinEventText);
		Backend.waitFor(() -> "我要报名".contentEquals(signUp.getText()));
		detail.findViewById(R.id.eventPlaceText).performClick();
		PostShowLocationActivity place = Robolectric.buildActivity(PostShowLocationActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals(address, ((TextView) place.findViewById(R.id.eventAddress)).getText().toString());
		// A non-zero KEY_LAT shows that the place's coordinates came through with the post.
		assertTrue(place.getIntent().getDoubleExtra("KEY_LAT", 0) != 0);
		signUp.performClick();
		Intent joinIntent = shadowOf(detail).getNextStartedActivity();
		final JoinEventActivity join = Robolectric.buildActivity(JoinEventActivity.class, joinIntent).setup().get();
		((EditText) join.findViewById(R.id.remarks)).setText("带两瓶水");
		join.findViewById(R.id.join_btn).performClick();
		Backend.waitFor(() -> join.isFinishing());
		// The join screen's result goes back to the detail, so its button turns to 取消报名.
		deliverResult(detail, joinIntent, join);
		Backend.waitFor(() -> "取消报名".contentEquals(signUp.getText()));

		// the organiser sees who signed up and the sign-up's details, and closes the sign-ups
		SignedIn.as(a);
		PostDetailActivity mine = openPostDetail(s, postId);
		final TextView joined = (TextView) mine.findViewById(R.id.joinCountText);
		Backend.waitFor(() -> joined.getText().toString().startsWith("已报名(1)"));
		joined.performClick();
		SportRegisterdActivity registered = Robolectric.buildActivity(SportRegisterdActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
		final ListView list = (ListView) registered.findViewById(R.id.listview);
		Backend.waitFor(() -> items(list).getCount() == 1);
		// The list row that shows 小红 opens her sign-up details.
		rowOf(list, "小红").findViewById(R.id.registerDetailText).performClick();
		SportRegisterdInfoActivity info = Robolectric.buildActivity(SportRegisterdInfoActivity.class, shadowOf(registered).getNextStartedActivity()).setup().get();
		final TextView phone = (TextView) info.findViewById(R.id.user_phone);
		// The details show 小红's tel from the store and the remark she typed when she signed up.
		Backend.waitFor(() -> b.tel.contentEquals(phone.getText()));
		assertEquals("带两瓶水", ((TextView) info.findViewById(R.id.des)).getText().toString());
		final TextView over = (TextView) mine.findViewById(R.id.eventOverText);
		over.performClick();
		// Closing sign-ups turns the same label into 重新开始报名.
		Backend.waitFor(() -> "重新开始报名".contentEquals(over.getText()));
	}

	@Test
	public void postWithAMentionNotifiesTheMember()
	{
		Store.User a = SignedIn.user("小明");
		Store.Space s = SignedIn.space(a, "篮球圈");
		Store.User c = SignedIn.member(s, "小刚");
		// a name that begins with the other's
		Store.User d = SignedIn.member(s, "小刚刚");

		SignedIn.as(a);
		final NewPostActivity newPost = openNewPost(s);
		EditText text = (EditText) newPost.findViewById(R.id.postContentEdit);
		mention(newPost, text, "周六一起打球@", "小刚");
		// The second mention starts from the current text plus @; the expected text shows that the
		// shorter name did not take the longer one's place.
		mention(newPost, text, text.getText() + "@", "小刚刚");
		assertEquals("周六一起打球@小刚 @小刚刚 ", text.getText().toString());
		newPost.click(newPost.getRightBtn());
		Backend.waitFor(() -> newPost.isFinishing());

		String content = SignedIn.feed(a, s).getJSONObject(0).getString("content");
		// Each mention is stored as a link whose uid: holds the member's id around @name, so 小刚
		// and 小刚刚 keep separate ids.
		assertTrue(content.contains("uid:" + c.id + "'>@小刚</a>"));
		assertTrue(content.contains("uid:" + d.id + "'>@小刚刚</a>"));
		assertTrue(msgTypes(c).contains(7));
	}

	// ---- helpers

	/** Turns one wheel of the event form's date dialog to an item, then takes the date and the offered time. */
	private static void pickTime(SendEventActivity form, int field, int wheel, int item)
	{
		form.findViewById(field).performClick();
		idle();
		android.app.Dialog days = ShadowDialog.getLatestDialog();
		((com.dalveto.xiaoquan.utils.WheelWeidget.WheelView) days.findViewById(wheel)).setCurrentItem(item);
		days.findViewById(R.id.btn_right).performClick();
		idle();
		// The date dialog's button has opened a second dialog, now the latest, and its btn_right
		// is clicked too.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		idle();
	}

	private static JSONArray readers(Store.User u, String postId)
	{
		// The data of this answer is the reader array itself.
		return SignedIn.call("/brandSpacePost/v1/getNoticePostReadMemberList", u, "postId", postId).getJSONArray("data");
	}

	/** The kinds (msgType) of the user's unread notices. */
	private static java.util.List<Integer> msgTypes(Store.User u)
	{
		// Reads msgList from getMyMsgList with type "2"; getIntValue gives 0 for an item without
		// msgType.
		JSONArray list = SignedIn.call("/brandSpaceMsg/v1/getMyMsgList", u, "type", "2").getJSONObject("data").getJSONArray("msgList");
		java.util.List<Integer> types = new ArrayList<>();
		for (int i = 0; i < list.size(); i++)
		{
			types.add(list.getJSONObject(i).getIntValue("msgType"));
		}
		return types;
	}

	/** What the detail's vote panel shows as an option's count. */
	private static CharSequence count(ViewGroup options, int index)
	{
		return ((TextView) options.getChildAt(index).findViewById(R.id.voteCountText)).getText();
	}

	/** Types the text ending in "@" into the writer's field; the member list it opens hands back the member with that name. */
	private static void mention(Activity writer, EditText field, String typed, String name)
	{
		field.setText(typed);
		// The text ending in @ has made the writer start AtMemberListActivity; its Intent both
		// starts the list and is the key for the result handed back below.
		Intent pick = shadowOf(writer).getNextStartedActivity();
		AtMemberListActivity at = Robolectric.buildActivity(AtMemberListActivity.class, pick).setup().get();
		final ListView members = (ListView) at.findViewById(R.id.at_member_list);
		Backend.waitFor(() -> members.getAdapter().getCount() > 1);
		rowOf(members, name).findViewById(R.id.member_option).performClick();
		// The list's result Intent goes back to the writer as RESULT_OK, which is what fills the
		// name into the field.
		shadowOf(writer).receiveResult(pick, Activity.RESULT_OK, shadowOf(at).getResultIntent());
	}

	/** Sends the new post (its bar button); once it is out, answers the id of the space's newest post. */
	private static String publish(final NewPostActivity newPost, Store.User u, Store.Space s)
	{
		newPost.click(newPost.getRightBtn());
		Backend.waitFor(() -> newPost.isFinishing());
		// Relies on the feed listing the newest post at index 0.
		return SignedIn.feed(u, s).getJSONObject(0).getString("id");
	}

	/** The detail's menu (the right bar button), once the member's permissions came. */
	private static PopupWindow menu(final PostDetailActivity detail)
	{
		// The popup open before the clicks is kept, so an old popup is not taken for the new menu;
		// clicks repeat until a different one is the latest.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		Backend.waitFor(() -> {
			detail.click(detail.getRightBtn());
			PopupWindow now = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return now != null && now != before;
		});
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private static void clickItem(ListView list, int index)
	{
		int position = list.getHeaderViewsCount() + index;
		// The header offset is added so index 0 is the first real item; the view passed is null.
		list.performItemClick(null, position, position);
		idle();
	}

	/** The row (as the list's adapter makes it) that shows the text. */
	private static View rowOf(ListView list, String text)
	{
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
		{
			// Rows are built fresh from the adapter and not taken from the screen, so no layout is
			// needed; the row returned is detached, but clicking its views runs the listeners the
			// adapter set.
			View row = a.getView(i, null, list);
			if (find(row, text) != null)
			{
				return row;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	private static void waitForLatestToast(final String text)
	{
		// Only the latest toast is compared, so a later toast hides an earlier match.
		Backend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
