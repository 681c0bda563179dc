/*
 * Stand-in for the app's backend server (not the real service): a space's posts (/brandSpacePost/v1/...), their
 * comments (/brandSpacePostReply/v1/...) and reports of posts (/report/v1/reportPost).
 *
 * A post (reportPost, sent by HubRequestHelper.syncPost and genWordsBoxFromTimeLine) holds text, photos
 * ("imageIds": [{image, size}], the uploaded file names) and may carry, under "sub", a vote, an event or a draw
 * (a words box, see BoxApi). Mentions are links in the text, <a href='uid:ID'>@name</a>. A forward (reprintPost,
 * postType 3) points at its original. Members like, comment, vote, sign up for events; managers pin posts and make
 * them notices, which members mark read. The answers carry the field names of the app's QXPost, QXVote, QXEvent,
 * QXComment and QXFavorite. Mentions, comments, likes, notice posts, closed votes and deletions by others write a
 * notice (MsgApi).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PostApi
{
	static final long NORMAL = 1;
	static final long FORWARD = 3;

	/** A mention in a post's text (NewForwardPostActivity.getContentText). */
	private static final Pattern MENTION = Pattern.compile("uid:(\\d+)");
	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	static class Post
	{
		String id;
		String spaceId;
		String ownerId;
		long postType = NORMAL;
		String content;
		/** {image (file name), size ("w_h")} */
		final List<JSONObject> media = new ArrayList<>();
		long at = System.currentTimeMillis();
		boolean top;
		long topAt;
		boolean notice;
		/** members who read the notice */
		final Set<String> readers = new LinkedHashSet<>();
		/** who liked it, by user id, in order */
		final Set<String> likes = new LinkedHashSet<>();
		final List<Comment> comments = new ArrayList<>();
		String originalId;
		Vote vote;
		Event event;
		String boxId;
		boolean deleted;
	}

	static class Comment
	{
		String id;
		String postId;
		String fromId;
		String targetId;
		String content;
		long at = System.currentTimeMillis();
		boolean deleted;
	}

	static class Vote
	{
		String id;
		String postId;
		String name;
		int isAnonymous;
		int isMultiple;
		boolean ended;
		final List<Option> options = new ArrayList<>();
	}

	static class Option
	{
		String id;
		String name;
		int order;
		final Set<String> voters = new LinkedHashSet<>();
	}

	static class Event
	{
		String id;
		String postId;
		String name;
		String startTime;
		String endTime;
		String venue;
		String address;
		String description;
		String image;
		String size;
		double lat;
		double lng;
		long totalCount;
		long deposit;
		/** sign-ups closed by the organiser (eventReservationOver) */
		boolean over;
		final Map<String, Reservation> reservations = new LinkedHashMap<>();
	}

	static class Reservation
	{
		String id;
		String userId;
		String contact;
		String comments;
		long deposit;
		long at = System.currentTimeMillis();
		boolean canceled;
	}

	private static final Map<Store, PostApi> ALL = new WeakHashMap<>();

	private final Store store;
	private final Map<String, Post> posts = new LinkedHashMap<>();
	private final Map<String, Comment> comments = new LinkedHashMap<>();
	private final Map<String, Vote> votes = new LinkedHashMap<>();
	private final Map<String, Event> events = new LinkedHashMap<>();
	/** Reports of posts: the reporter, the post, the text. */
	private final List<String[]> reports = new ArrayList<>();

	private PostApi(Store store)
	{
		this.store = store;
	}

	static PostApi of(Store store)
	{
		synchronized (ALL)
		{
			PostApi a = ALL.get(store);
			if (a == null)
			{
				a = new PostApi(store);
				ALL.put(store, a);
			}
			return a;
		}
	}

	public static void register(HubServer server, Store store)
	{
		PostApi a = of(store);
		server.add("/brandSpacePost/v1/reportPost", a::reportPost);
		server.add("/brandSpacePost/v1/reprintPost", a::reprintPost);
		server.add("/brandSpacePost/v1/delBrandSpacePost", a::delBrandSpacePost);
		server.add("/brandSpacePost/v1/getBrandSpacePostListByBrandSpaceId", a::getBrandSpacePostListByBrandSpaceId);
		server.add("/brandSpacePost/v1/getTargetPostList", a::getTargetPostList);
		server.add("/brandSpacePost/v1/searchSpacePostList", a::searchSpacePostList);
		server.add("/brandSpacePost/v1/getBrandSpacePostDetail", a::getBrandSpacePostDetail);
		server.add("/brandSpacePost/v1/favoritePost", a::favoritePost);
		server.add("/brandSpacePost/v1/getPostFavoriteList", a::getPostFavoriteList);
		server.add("/brandSpacePost/v1/setTopPost", a::setTopPost);
		server.add("/brandSpacePost/v1/getSpaceTopPostCount", a::getSpaceTopPostCount);
		server.add("/brandSpacePost/v1/setPostNoticeStatus", a::setPostNoticeStatus);
		server.add("/brandSpacePost/v1/getSpaceNoticePostList", a::getSpaceNoticePostList);
		server.add("/brandSpacePost/v1/setNoticeReadStatus", a::setNoticeReadStatus);
		server.add("/brandSpacePost/v1/getNoticePostReadMemberList", a::getNoticePostReadMemberList);
		server.add("/brandSpacePost/v1/userVotePost", a::userVotePost);
		server.add("/brandSpacePost/v1/cancelVotePost", a::cancelVotePost);
		server.add("/brandSpacePost/v1/closeVote", a::closeVote);
		server.add("/brandSpacePost/v1/voteDetail", a::voteDetail);
		server.add("/brandSpacePost/v1/eventDetail", a::eventDetail);
		server.add("/brandSpacePost/v1/eventReservation", a::eventReservation);
		server.add("/brandSpacePost/v1/cancelEventReservation", a::cancelEventReservation);
		server.add("/brandSpacePost/v1/eventReservationOver", a::eventReservationOver);
		server.add("/brandSpacePost/v1/restartEvent", a::restartEvent);
		server.add("/brandSpacePost/v1/getEventReservationList", a::getEventReservationList);
		server.add("/brandSpacePost/v1/getEventReservationInfo", a::getEventReservationInfo);
		server.add("/brandSpacePostReply/v1/reportComment", a::reportComment);
		server.add("/brandSpacePostReply/v1/commentList", a::commentList);
		server.add("/brandSpacePostReply/v1/delBrandSpacePostReply", a::delBrandSpacePostReply);
		server.add("/report/v1/reportPost", a::report);
	}

	// ---- lookups

	private Store.User me(JSONObject p) throws HubServer.ApiError
	{
		return store.userByToken(p.getString("token"));
	}

	/** A post that was not deleted; 10019 otherwise. */
	private Post postOrFail(String id) throws HubServer.ApiError
	{
		Post post = id == null ? null : posts.get(id);
		if (post == null || post.deleted || store.space(post.spaceId) == null)
		{
			throw new HubServer.ApiError(Store.DELETED);
		}
		return post;
	}

	/** Whether u may read the space's posts: its members, and anybody for a public space. */
	private void mayRead(Store.Space space, Store.User u) throws HubServer.ApiError
	{
		if (store.member(space.id, u.id) == null && !space.isPublic())
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
	}

	/** The text without its markup, for searches and notices. */
	static String plain(String content)
	{
		return content == null ? "" : TAG.matcher(content).replaceAll("");
	}

	// ---- JSON views

	private JSONObject favoriteJson(String spaceId, String userId)
	{
		JSONObject o = new JSONObject();
		o.put("uid", Long.valueOf(userId));
		o.put("name", Util.name(store, spaceId, userId));
		o.put("image", Util.photo(store, spaceId, userId));
		return o;
	}

	private JSONObject voteJson(Vote v, Store.User viewer, boolean withVoters)
	{
		JSONObject o = new JSONObject();
		Post post = posts.get(v.postId);
		Set<String> voters = new LinkedHashSet<>();
		JSONArray options = new JSONArray();
		for (Option x : v.options)
		{
			voters.addAll(x.voters);
			JSONObject opt = new JSONObject();
			opt.put("id", Long.valueOf(x.id));
			opt.put("name", x.name);
			opt.put("order", x.order);
			opt.put("count", x.voters.size());
			opt.put("isVote", viewer != null && x.voters.contains(viewer.id) ? 1 : 0);
			if (withVoters && v.isAnonymous == 0)
			{
				JSONArray members = new JSONArray();
				for (String id : x.voters)
				{
					members.add(favoriteJson(post.spaceId, id));
				}
				opt.put("members", members);
			}
			options.add(opt);
		}
		o.put("id", Long.valueOf(v.id));
		o.put("name", v.name);
		o.put("isEnd", v.ended ? 1 : 0);
		o.put("isAnonymous", v.isAnonymous);
		o.put("isMultiple", v.isMultiple);
		o.put("total", voters.size());
		o.put("isVote", viewer != null && voters.contains(viewer.id) ? 1 : 0);
		o.put("options", options);
		return o;
	}

	private boolean eventEnded(Event e)
	{
		return e.over || eventTime(e.endTime) < System.currentTimeMillis();
	}

	private int joined(Event e)
	{
		int n = 0;
		for (Reservation r : e.reservations.values())
		{
			if (!r.canceled)
			{
				n++;
			}
		}
		return n;
	}

	private JSONObject eventJson(Event e, Store.User viewer)
	{
		Post post = posts.get(e.postId);
		JSONObject o = new JSONObject();
		o.put("eventId", e.id);
		o.put("postId", e.postId);
		o.put("eventName", e.name);
		o.put("startTime", e.startTime);
		o.put("endTime", e.endTime);
		o.put("eventVenue", e.venue);
		o.put("eventAddress", e.address);
		o.put("eventDes", e.description);
		o.put("imagePath", e.image);
		o.put("size", e.size);
		o.put("lat", e.lat);
		o.put("longitude", e.lng);
		o.put("totalCount", String.valueOf(e.totalCount));
		o.put("joinCount", String.valueOf(joined(e)));
		o.put("eventDeposit", String.valueOf(e.deposit));
		o.put("eventDepositUnit", "金币");
		o.put("isEnd", eventEnded(e) ? "1" : "0");
		Reservation mine = viewer == null ? null : e.reservations.get(viewer.id);
		o.put("isJoin", mine != null && !mine.canceled ? "1" : "0");
		o.put("reservationId", mine != null && !mine.canceled ? mine.id : "");
		JSONArray cover = new JSONArray();
		if (e.image != null && !e.image.isEmpty())
		{
			JSONObject c = new JSONObject();
			c.put("url", e.image);
			c.put("image", e.image);
			c.put("size", e.size);
			cover.add(c);
		}
		o.put("eventCover", cover);
		JSONArray joinArray = new JSONArray();
		for (Reservation r : e.reservations.values())
		{
			if (!r.canceled)
			{
				joinArray.add(favoriteJson(post.spaceId, r.userId));
			}
		}
		o.put("joinArray", joinArray);
		return o;
	}

	private JSONObject mediaJson(JSONObject m)
	{
		JSONObject o = new JSONObject();
		String url = Store.url(m.getString("image"));
		o.put("id", m.getString("image"));
		o.put("url", url);
		o.put("size", m.getString("size"));
		return o;
	}

	/** A post as QXPost reads it, seen by viewer; favoriteSize: how many likers to list (favoriteList). */
	JSONObject postJson(Post post, Store.User viewer, int favoriteSize)
	{
		Store.Space space = store.space(post.spaceId);
		Store.Member owner = store.member(post.spaceId, post.ownerId);
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(post.id));
		o.put("spaceId", Long.valueOf(post.spaceId));
		o.put("spaceName", space.name);
		o.put("ownerId", Long.valueOf(post.ownerId));
		o.put("ownerName", Util.name(store, post.spaceId, post.ownerId));
		o.put("ownerImage", Util.photo(store, post.spaceId, post.ownerId));
		o.put("memberTitle", owner == null || owner.memberTitle == null ? "" : owner.memberTitle);
		o.put("selfInSpaceType", owner == null ? 0L : Long.valueOf(owner.memberType));
		o.put("postType", post.postType);
		o.put("createTime", Util.time(post.at));
		o.put("content", post.content == null ? "" : post.content);
		int count = 0;
		for (Comment c : post.comments)
		{
			if (!c.deleted)
			{
				count++;
			}
		}
		o.put("commentCount", (long) count);
		o.put("praiseCount", (long) post.likes.size());
		o.put("isPraise", viewer != null && post.likes.contains(viewer.id) ? 1L : 0L);
		o.put("isTop", post.top ? 1L : 0L);
		o.put("isNotice", post.notice ? 1 : 0);
		o.put("readFlag", viewer != null && post.readers.contains(viewer.id) ? "1" : "0");
		o.put("read", viewer != null && post.readers.contains(viewer.id));
		o.put("readNoticeCount", String.valueOf(post.readers.size()));
		o.put("isPrivate", space.isPublic() ? 0L : 1L);
		o.put("spacePrivate", space.isPublic() ? 0L : 1L);
		o.put("spaceOwner", Long.valueOf(space.ownerId));
		o.put("isJoin", viewer != null && store.member(space.id, viewer.id) != null ? 1L : 0L);
		o.put("isReport", 0L);
		o.put("isDel", 0L);
		o.put("canComment", 1L);
		o.put("canPraise", 1L);
		o.put("canReprint", post.postType == FORWARD ? 0L : 1L);
		o.put("hasAA", 0L);
		JSONArray media = new JSONArray();
		for (JSONObject m : post.media)
		{
			media.add(mediaJson(m));
		}
		o.put("media", media);
		o.put("hasVote", post.vote == null ? 0L : 1L);
		if (post.vote != null)
		{
			o.put("vote", voteJson(post.vote, viewer, false));
		}
		o.put("hasEvent", post.event == null ? "0" : "1");
		if (post.event != null)
		{
			o.put("eventInfo", eventJson(post.event, viewer));
		}
		BoxApi.Box box = BoxApi.of(store).box(post.boxId);
		o.put("hasBox", box == null ? "0" : "1");
		if (box != null)
		{
			JSONObject b = new JSONObject();
			b.put("id", box.id);
			b.put("followFlag", box.isAllowFollower);
			b.put("time", Util.time(box.at + BoxApi.LIFETIME));
			b.put("name", Util.name(store, post.spaceId, post.ownerId));
			b.put("image", Util.photo(store, post.spaceId, post.ownerId));
			o.put("boxInfo", b);
		}
		if (post.postType == FORWARD)
		{
			Post original = post.originalId == null ? null : posts.get(post.originalId);
			if (original != null && !original.deleted && store.space(original.spaceId) != null)
			{
				o.put("originalInfo", postJson(original, viewer, 0));
			}
		}
		JSONArray likers = new JSONArray();
		List<String> ids = new ArrayList<>(post.likes);
		Collections.reverse(ids);
		for (String id : ids)
		{
			if (likers.size() >= favoriteSize)
			{
				break;
			}
			likers.add(favoriteJson(post.spaceId, id));
		}
		o.put("favoriteList", likers);
		return o;
	}

	private JSONArray postsJson(List<Post> list, Store.User viewer)
	{
		JSONArray a = new JSONArray();
		for (Post post : list)
		{
			a.add(postJson(post, viewer, 0));
		}
		return a;
	}

	/** A space's posts, newest first (pinned ones first when asked). */
	private List<Post> postsOf(String spaceId, boolean pinnedFirst)
	{
		List<Post> list = new ArrayList<>();
		for (Post post : posts.values())
		{
			if (!post.deleted && post.spaceId.equals(spaceId))
			{
				list.add(post);
			}
		}
		Collections.reverse(list);
		if (pinnedFirst)
		{
			List<Post> pinned = new ArrayList<>();
			for (Post post : list)
			{
				if (post.top)
				{
					pinned.add(post);
				}
			}
			Collections.sort(pinned, new Comparator<Post>()
			{
				@Override
				public int compare(Post a, Post b)
				{
					return Long.compare(b.topAt, a.topAt);
				}
			});
			list.removeAll(pinned);
			list.addAll(0, pinned);
		}
		return list;
	}

	// ---- posting

	private static final String[] TIME_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy年MM月dd日 HH时mm分"};

	/** An event time as SendEventActivity writes it ("yyyy年MM月dd日 HH时mm分") or the server's form; MAX if neither. */
	static long eventTime(String time)
	{
		if (time != null)
		{
			for (String f : TIME_FORMATS)
			{
				try
				{
					return new SimpleDateFormat(f).parse(time.trim()).getTime();
				}
				catch (ParseException e)
				{
					// next form
				}
			}
		}
		return Long.MAX_VALUE;
	}

	private Vote newVote(JSONObject in, Post post) throws HubServer.ApiError
	{
		Vote v = new Vote();
		v.id = store.newId();
		v.postId = post.id;
		v.name = in.getString("name");
		if (v.name == null || v.name.trim().isEmpty())
		{
			v.name = in.getString("voteName");
		}
		v.isAnonymous = Util.intValue(in.getString("isAnonymous"), 0) == 1 ? 1 : 0;
		v.isMultiple = Util.intValue(in.getString("isMultiple"), 0) == 1 ? 1 : 0;
		JSONArray options = in.getJSONArray("options");
		if (options == null)
		{
			options = in.getJSONArray("vote_items");
		}
		if (v.name == null || v.name.trim().isEmpty() || options == null)
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		for (Object item : options)
		{
			String name = item instanceof JSONObject ? ((JSONObject) item).getString("name") : String.valueOf(item);
			if (name == null || name.trim().isEmpty())
			{
				continue;
			}
			Option x = new Option();
			x.id = store.newId();
			x.name = name.trim();
			x.order = v.options.size();
			v.options.add(x);
		}
		if (v.options.size() < 2)
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		votes.put(v.id, v);
		return v;
	}

	private Event newEvent(JSONObject in, Post post) throws HubServer.ApiError
	{
		Event e = new Event();
		e.id = store.newId();
		e.postId = post.id;
		e.name = in.getString("eventName");
		e.startTime = in.getString("startTime");
		e.endTime = in.getString("endTime");
		e.venue = in.getString("eventVenue");
		e.address = in.getString("eventAddress");
		e.description = in.getString("eventDes");
		// the app uploads the event's picture and sends its file name as imgname (imagePath is the local file)
		String image = in.getString("imgname") != null ? in.getString("imgname") : in.getString("image");
		if (image == null)
		{
			image = in.getString("imagePath");
		}
		e.image = image == null || image.isEmpty() ? "" : Store.url(image);
		e.size = in.getString("size");
		e.lat = in.getDoubleValue("lat");
		e.lng = in.containsKey("longitude") ? in.getDoubleValue("longitude") : in.getDoubleValue("long");
		e.totalCount = Util.longValue(in.getString("totalCount"), 0);
		e.deposit = Util.longValue(in.getString("eventDeposit"), 0);
		if (e.name == null || e.name.trim().isEmpty())
		{
			throw new HubServer.ApiError(10134);
		}
		long start = eventTime(e.startTime);
		long end = eventTime(e.endTime);
		if (end <= start)
		{
			throw new HubServer.ApiError(10132);
		}
		if (end < System.currentTimeMillis())
		{
			throw new HubServer.ApiError(10139);
		}
		if (e.totalCount == 1)
		{
			throw new HubServer.ApiError(10133);
		}
		if (e.deposit < 0 || e.deposit > 99999)
		{
			throw new HubServer.ApiError(10167);
		}
		events.put(e.id, e);
		return e;
	}

	/** Notices to the members mentioned in a text. */
	private void mentions(String content, Store.User from, Store.Space space, Post post)
	{
		Set<String> ids = new LinkedHashSet<>();
		Matcher m = MENTION.matcher(content == null ? "" : content);
		while (m.find())
		{
			ids.add(m.group(1));
		}
		for (String id : ids)
		{
			if (store.member(space.id, id) != null)
			{
				MsgApi.notify(store, id, MsgApi.AT, from, space, "postId", post.id, "postContent", plain(content));
			}
		}
	}

	/**
	 * token, spaceId, content, imageIds [{image, size}], sub {vote {name, isAnonymous, isMultiple, options},
	 * event {eventName, startTime, endTime, eventVenue, eventAddress, eventDes, eventDeposit, totalCount, image,
	 * size, lat, longitude}, box {isAllowFollower, source, paper}}. Answers the new post.
	 */
	private Object reportPost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		store.require(space, store.memberOrFail(space.id, u.id), "reportPost");
		JSONObject sub = p.getJSONObject("sub");
		if (sub == null)
		{
			sub = new JSONObject();
		}
		JSONObject vote = sub.getJSONObject("vote") != null ? sub.getJSONObject("vote") : p.getJSONObject("vote");
		JSONObject event = sub.getJSONObject("event") != null ? sub.getJSONObject("event") : p.getJSONObject("event");
		JSONObject box = sub.getJSONObject("box");
		JSONArray images = p.getJSONArray("imageIds");
		String content = p.getString("content");
		boolean empty = content == null || content.trim().isEmpty();
		if (empty && (images == null || images.isEmpty()) && vote == null && event == null && box == null)
		{
			throw new HubServer.ApiError(10022);
		}
		if (images != null && images.size() > 18)
		{
			throw new HubServer.ApiError(10095);
		}
		Post post = new Post();
		post.id = store.newId();
		post.spaceId = space.id;
		post.ownerId = u.id;
		post.content = empty ? "" : content.trim();
		if (images != null)
		{
			for (Object item : images)
			{
				JSONObject in = item instanceof JSONObject ? (JSONObject) item : new JSONObject();
				String image = in.getString("image");
				if (image == null || image.isEmpty())
				{
					continue;
				}
				JSONObject m = new JSONObject();
				m.put("image", Store.name(image));
				m.put("size", in.getString("size"));
				post.media.add(m);
			}
		}
		if (vote != null)
		{
			post.vote = newVote(vote, post);
		}
		if (event != null)
		{
			post.event = newEvent(event, post);
		}
		if (box != null)
		{
			post.boxId = BoxApi.of(store).wordsBox(u, space, null, null, box.getString("source") == null ? "3" : box.getString("source"),
					box.getJSONArray("paper"), box.getString("isAllowFollower")).id;
		}
		posts.put(post.id, post);
		mentions(post.content, u, space, post);
		return postJson(post, u, 0);
	}

	/** content, spaceId (where to), postId (the post forwarded; a forward of a forward forwards its original). */
	private Object reprintPost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		store.require(space, store.memberOrFail(space.id, u.id), "reportPost");
		Post original = posts.get(p.getString("postId"));
		while (original != null && original.postType == FORWARD && original.originalId != null)
		{
			original = posts.get(original.originalId);
		}
		if (original == null || original.deleted || store.space(original.spaceId) == null)
		{
			throw new HubServer.ApiError(10020);
		}
		mayRead(store.space(original.spaceId), u);
		Post post = new Post();
		post.id = store.newId();
		post.spaceId = space.id;
		post.ownerId = u.id;
		post.postType = FORWARD;
		post.originalId = original.id;
		post.content = p.getString("content") == null ? "" : p.getString("content").trim();
		posts.put(post.id, post);
		mentions(post.content, u, space, post);
		return postJson(post, u, 0);
	}

	/** spaceId, postId: its writer, or a member holding delPostOrReply. */
	private Object delBrandSpacePost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		Store.Space space = store.space(post.spaceId);
		if (!post.ownerId.equals(u.id))
		{
			store.require(space, store.memberOrFail(space.id, u.id), "delPostOrReply");
			MsgApi.notify(store, post.ownerId, MsgApi.POST_DELETED, u, space, "postId", post.id, "postContent", plain(post.content));
		}
		post.deleted = true;
		return null;
	}

	// ---- lists

	private Object getBrandSpacePostListByBrandSpaceId(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		mayRead(space, u);
		JSONObject o = new JSONObject();
		o.put("spacePost_arr", postsJson(Util.page(postsOf(space.id, true), p), u));
		return o;
	}

	/** The posts of one member (targetId), newest first, older than the post "index" (0: from the newest). */
	private Object getTargetPostList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		mayRead(space, u);
		String target = p.getString("targetId");
		long index = Util.longValue(p.getString("index"), 0);
		int size = Util.intValue(p.getString("pageSize"), 30);
		List<Post> list = new ArrayList<>();
		for (Post post : postsOf(space.id, false))
		{
			if (post.ownerId.equals(target) && (index <= 0 || Long.parseLong(post.id) < index) && list.size() < size)
			{
				list.add(post);
			}
		}
		JSONObject o = new JSONObject();
		o.put("postList", postsJson(list, u));
		return o;
	}

	/** keyWord in the text (without markup) or the writer's name. */
	private Object searchSpacePostList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		mayRead(space, u);
		String key = p.getString("keyWord") == null ? "" : p.getString("keyWord").trim().toLowerCase();
		List<Post> found = new ArrayList<>();
		for (Post post : postsOf(space.id, false))
		{
			String text = plain(post.content).toLowerCase();
			String name = Util.name(store, space.id, post.ownerId).toLowerCase();
			String extra = (post.vote != null ? post.vote.name : "") + (post.event != null ? post.event.name : "");
			if (key.isEmpty() || text.contains(key) || name.contains(key) || extra.toLowerCase().contains(key))
			{
				found.add(post);
			}
		}
		JSONObject o = new JSONObject();
		o.put("postList", postsJson(Util.page(found, p), u));
		return o;
	}

	/** postId, favoriteSize: the post itself (QXPost), with that many likers. */
	private Object getBrandSpacePostDetail(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		mayRead(store.space(post.spaceId), u);
		return postJson(post, u, Util.intValue(p.getString("favoriteSize"), 0));
	}

	// ---- likes

	/** postId, spaceId, type: 1 like, 0 take the like back. */
	private Object favoritePost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		Store.Space space = store.space(post.spaceId);
		store.memberOrFail(space.id, u.id);
		if ("1".equals(p.getString("type")))
		{
			if (!post.likes.add(u.id))
			{
				throw new HubServer.ApiError(10013);
			}
			MsgApi.notify(store, post.ownerId, MsgApi.FAVORITE, u, space, "postId", post.id, "postContent", plain(post.content),
					"postFavoriteCount", String.valueOf(post.likes.size()));
		}
		else
		{
			post.likes.remove(u.id);
		}
		JSONObject o = new JSONObject();
		o.put("praiseCount", post.likes.size());
		return o;
	}

	/** The likers, newest first: {list: [QXFavorite]}. */
	private Object getPostFavoriteList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		mayRead(store.space(post.spaceId), u);
		List<JSONObject> all = new ArrayList<>();
		List<String> ids = new ArrayList<>(post.likes);
		Collections.reverse(ids);
		for (String id : ids)
		{
			all.add(favoriteJson(post.spaceId, id));
		}
		JSONObject o = new JSONObject();
		o.put("list", Store.array(Util.page(all, p)));
		return o;
	}

	// ---- pinned posts and notices

	/** type 1 pins, 0 unpins; needs postTop. */
	private Object setTopPost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		Store.Space space = store.space(post.spaceId);
		store.require(space, store.memberOrFail(space.id, u.id), "postTop");
		post.top = "1".equals(p.getString("type"));
		post.topAt = System.currentTimeMillis();
		return null;
	}

	private Object getSpaceTopPostCount(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		mayRead(space, u);
		int n = 0;
		for (Post post : postsOf(space.id, false))
		{
			if (post.top)
			{
				n++;
			}
		}
		JSONObject o = new JSONObject();
		o.put("count", n);
		o.put("topCount", n);
		return o;
	}

	/** type 1 makes the post a notice (not a forward), 0 a plain post again; managers (canSetNotice). */
	private Object setPostNoticeStatus(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		Store.Space space = store.space(post.spaceId);
		store.require(space, store.memberOrFail(space.id, u.id), "canSetNotice");
		boolean notice = "1".equals(p.getString("type"));
		if (notice)
		{
			if (post.postType == FORWARD)
			{
				throw new HubServer.ApiError(10135);
			}
			if (post.notice)
			{
				throw new HubServer.ApiError(10131);
			}
			post.readers.clear();
			post.readers.add(u.id);
			for (Store.Member m : store.members(space.id))
			{
				MsgApi.notify(store, m.userId, MsgApi.NOTICE_POST, u, space, "postId", post.id, "postContent", plain(post.content));
			}
		}
		post.notice = notice;
		return null;
	}

	/** The space's notice posts, newest first, with the viewer's readFlag. */
	private Object getSpaceNoticePostList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Store.Space space = store.spaceOrFail(p.getString("spaceId"));
		mayRead(space, u);
		List<Post> list = new ArrayList<>();
		for (Post post : postsOf(space.id, false))
		{
			if (post.notice)
			{
				list.add(post);
			}
		}
		return postsJson(Util.page(list, p), u);
	}

	/** postId: the viewer read the notice. */
	private Object setNoticeReadStatus(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		store.memberOrFail(post.spaceId, u.id);
		post.readers.add(u.id);
		return null;
	}

	/** The members who read a notice: [QXFavorite]. */
	private Object getNoticePostReadMemberList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		mayRead(store.space(post.spaceId), u);
		List<JSONObject> all = new ArrayList<>();
		for (String id : post.readers)
		{
			all.add(favoriteJson(post.spaceId, id));
		}
		return Store.array(Util.page(all, p));
	}

	// ---- votes

	private Vote voteOrFail(JSONObject p) throws HubServer.ApiError
	{
		Vote v = votes.get(p.getString("voteId"));
		if (v == null)
		{
			throw new HubServer.ApiError(10050);
		}
		postOrFail(v.postId);
		return v;
	}

	private Option option(Vote v, String choiceId) throws HubServer.ApiError
	{
		for (Option x : v.options)
		{
			if (x.id.equals(choiceId))
			{
				return x;
			}
		}
		throw new HubServer.ApiError(10053);
	}

	/** voteId, choiceId: one choice per vote, more when it is a multiple choice; answers the vote. */
	private Object userVotePost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Vote v = voteOrFail(p);
		Post post = posts.get(v.postId);
		store.memberOrFail(post.spaceId, u.id);
		Option x = option(v, p.getString("choiceId"));
		if (v.ended)
		{
			throw new HubServer.ApiError(10093);
		}
		if (x.voters.contains(u.id))
		{
			throw new HubServer.ApiError(10051);
		}
		if (v.isMultiple == 0)
		{
			for (Option other : v.options)
			{
				if (other.voters.contains(u.id))
				{
					throw new HubServer.ApiError(10051);
				}
			}
		}
		x.voters.add(u.id);
		return voteJson(v, u, false);
	}

	private Object cancelVotePost(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Vote v = voteOrFail(p);
		Option x = option(v, p.getString("choiceId"));
		if (v.ended)
		{
			throw new HubServer.ApiError(10093);
		}
		if (!x.voters.remove(u.id))
		{
			throw new HubServer.ApiError(10053);
		}
		return voteJson(v, u, false);
	}

	/** The vote's writer or a manager ends it; the voters get a notice of the result. */
	private Object closeVote(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Vote v = voteOrFail(p);
		Post post = posts.get(v.postId);
		Store.Space space = store.space(post.spaceId);
		if (!post.ownerId.equals(u.id) && !Store.isManager(store.member(space.id, u.id)))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		if (!v.ended)
		{
			v.ended = true;
			Set<String> voters = new LinkedHashSet<>();
			for (Option x : v.options)
			{
				voters.addAll(x.voters);
			}
			for (String id : voters)
			{
				MsgApi.notify(store, id, MsgApi.VOTE_RESULT, u, space, "postId", post.id, "votePostName", v.name);
			}
		}
		return voteJson(v, u, false);
	}

	/** The vote with each option's voters (members, unless the vote is anonymous). */
	private Object voteDetail(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Vote v = voteOrFail(p);
		mayRead(store.space(posts.get(v.postId).spaceId), u);
		return voteJson(v, u, true);
	}

	// ---- events

	private Event eventOrFail(JSONObject p) throws HubServer.ApiError
	{
		Event e = events.get(p.getString("eventId"));
		if (e == null)
		{
			throw new HubServer.ApiError(10136);
		}
		Post post = posts.get(e.postId);
		if (post == null || post.deleted)
		{
			throw new HubServer.ApiError(10136);
		}
		return e;
	}

	private Object eventDetail(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = eventOrFail(p);
		mayRead(store.space(posts.get(e.postId).spaceId), u);
		return eventJson(e, u);
	}

	/**
	 * eventId, contact, comments, postId, eventDeposit: a member signs up, paying the deposit (coins) to the
	 * organiser. Answers the reservationId.
	 */
	private Object eventReservation(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = eventOrFail(p);
		Post post = posts.get(e.postId);
		Store.Space space = store.space(post.spaceId);
		if (store.member(space.id, u.id) == null)
		{
			throw new HubServer.ApiError(10146);
		}
		if (eventEnded(e))
		{
			throw new HubServer.ApiError(10140);
		}
		Reservation old = e.reservations.get(u.id);
		if (old != null)
		{
			throw new HubServer.ApiError(old.canceled ? 10169 : 10138);
		}
		if (e.totalCount > 0 && joined(e) >= e.totalCount)
		{
			throw new HubServer.ApiError(10147);
		}
		String sent = p.getString("eventDeposit");
		if (sent != null && !sent.isEmpty() && Util.longValue(sent, -1) != e.deposit)
		{
			throw new HubServer.ApiError(10168);
		}
		if (e.deposit > 0 && !u.id.equals(post.ownerId))
		{
			GoldApi gold = GoldApi.of(store);
			gold.spend(u, e.deposit, GoldApi.EVENT_FEE, "报名活动 " + e.name);
			Store.User organiser = store.user(post.ownerId);
			if (organiser != null)
			{
				gold.earn(organiser, e.deposit, GoldApi.EVENT_FEE_IN, Util.name(store, space.id, u.id) + " 报名活动 " + e.name);
			}
		}
		Reservation r = new Reservation();
		r.id = store.newId();
		r.userId = u.id;
		r.contact = p.getString("contact");
		r.comments = p.getString("comments");
		r.deposit = u.id.equals(post.ownerId) ? 0 : e.deposit;
		e.reservations.put(u.id, r);
		JSONObject o = new JSONObject();
		o.put("reservationId", r.id);
		o.put("joinCount", String.valueOf(joined(e)));
		return o;
	}

	/** eventId, reservationId: the member takes the sign-up back (the deposit stays paid); no new sign-up after. */
	private Object cancelEventReservation(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = eventOrFail(p);
		Reservation r = e.reservations.get(u.id);
		if (r == null || (p.getString("reservationId") != null && !p.getString("reservationId").isEmpty() && !r.id.equals(p.getString("reservationId"))))
		{
			throw new HubServer.ApiError(10141);
		}
		if (r.canceled)
		{
			throw new HubServer.ApiError(10169);
		}
		r.canceled = true;
		JSONObject o = new JSONObject();
		o.put("joinCount", String.valueOf(joined(e)));
		return o;
	}

	private Event organisersEvent(JSONObject p, Store.User u) throws HubServer.ApiError
	{
		Event e = eventOrFail(p);
		if (!posts.get(e.postId).ownerId.equals(u.id))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		return e;
	}

	/** The organiser closes the sign-ups. */
	private Object eventReservationOver(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		organisersEvent(p, u).over = true;
		return null;
	}

	/** The organiser opens the sign-ups again (the event must not have ended by its time). */
	private Object restartEvent(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = organisersEvent(p, u);
		if (eventTime(e.endTime) < System.currentTimeMillis())
		{
			throw new HubServer.ApiError(10139);
		}
		e.over = false;
		return null;
	}

	/** Who signed up, as members (QXMember): [..]. */
	private Object getEventReservationList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = eventOrFail(p);
		Post post = posts.get(e.postId);
		mayRead(store.space(post.spaceId), u);
		List<JSONObject> all = new ArrayList<>();
		for (Reservation r : e.reservations.values())
		{
			if (!r.canceled)
			{
				all.add(Util.person(store, post.spaceId, r.userId));
			}
		}
		return Store.array(Util.page(all, p));
	}

	/** targetId's sign-up (name, contact, comments), for the organiser or the member himself. */
	private Object getEventReservationInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Event e = eventOrFail(p);
		Post post = posts.get(e.postId);
		String target = p.getString("targetId");
		if (!u.id.equals(post.ownerId) && !u.id.equals(target))
		{
			throw new HubServer.ApiError(Store.NO_PERMISSION);
		}
		Reservation r = target == null ? null : e.reservations.get(target);
		if (r == null || r.canceled)
		{
			throw new HubServer.ApiError(10136);
		}
		JSONObject o = new JSONObject();
		o.put("name", Util.name(store, post.spaceId, r.userId));
		o.put("contact", r.contact);
		o.put("comments", r.comments);
		o.put("time", Util.time(r.at));
		return o;
	}

	// ---- comments

	private JSONObject commentJson(Comment c, String spaceId)
	{
		JSONObject o = new JSONObject();
		o.put("id", Long.valueOf(c.id));
		o.put("postId", c.postId);
		o.put("fromId", Long.valueOf(c.fromId));
		o.put("fromName", Util.name(store, spaceId, c.fromId));
		o.put("fromImage", Util.photo(store, spaceId, c.fromId));
		o.put("targetId", c.targetId == null ? "" : c.targetId);
		o.put("targetName", c.targetId == null ? "" : Util.name(store, spaceId, c.targetId));
		o.put("content", c.content);
		o.put("time", Util.time(c.at));
		return o;
	}

	/**
	 * spaceId, postId, targetId (whom the comment answers, "" for the post), content. The post's writer and the
	 * one answered get a notice. Answers the comment.
	 */
	private Object reportComment(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		Store.Space space = store.space(post.spaceId);
		store.memberOrFail(space.id, u.id);
		String content = p.getString("content");
		if (content == null || content.trim().isEmpty())
		{
			throw new HubServer.ApiError(10022);
		}
		String target = p.getString("targetId");
		if (target != null && target.isEmpty())
		{
			target = null;
		}
		if (target != null)
		{
			if (target.equals(u.id))
			{
				throw new HubServer.ApiError(10021);
			}
			if (store.user(target) == null)
			{
				throw new HubServer.ApiError(Store.NO_ACCOUNT);
			}
		}
		Comment c = new Comment();
		c.id = store.newId();
		c.postId = post.id;
		c.fromId = u.id;
		c.targetId = target;
		c.content = content.trim();
		post.comments.add(c);
		comments.put(c.id, c);
		String count = String.valueOf(postJson(post, null, 0).getLongValue("commentCount"));
		MsgApi.notify(store, post.ownerId, MsgApi.REPLY, u, space, "postId", post.id, "postContent", plain(post.content),
				"replyContent", c.content, "postReplyCount", count);
		if (target != null && !target.equals(post.ownerId))
		{
			MsgApi.notify(store, target, MsgApi.REPLY, u, space, "postId", post.id, "postContent", plain(post.content),
					"replyContent", c.content, "postReplyCount", count);
		}
		mentions(c.content, u, space, post);
		return commentJson(c, space.id);
	}

	/** postId, index: the comments newest first, older than the comment "index" (0: from the newest). */
	private Object commentList(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		mayRead(store.space(post.spaceId), u);
		long index = Util.longValue(p.getString("index"), 0);
		int size = Util.intValue(p.getString("pageSize"), 30);
		JSONArray a = new JSONArray();
		for (int i = post.comments.size() - 1; i >= 0 && a.size() < size; i--)
		{
			Comment c = post.comments.get(i);
			if (!c.deleted && (index <= 0 || Long.parseLong(c.id) < index))
			{
				a.add(commentJson(c, post.spaceId));
			}
		}
		JSONObject o = new JSONObject();
		o.put("commentList", a);
		return o;
	}

	/** spaceId, replyId: the comment's writer, the post's writer, or a member holding delPostOrReply. */
	private Object delBrandSpacePostReply(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Comment c = comments.get(p.getString("replyId"));
		if (c == null || c.deleted)
		{
			throw new HubServer.ApiError(10044);
		}
		Post post = postOrFail(c.postId);
		Store.Space space = store.space(post.spaceId);
		if (!c.fromId.equals(u.id) && !post.ownerId.equals(u.id))
		{
			store.require(space, store.memberOrFail(space.id, u.id), "delPostOrReply");
		}
		c.deleted = true;
		return null;
	}

	// ---- reports

	/** postId, content: a member reports a post to the operators (kept and logged). */
	private Object report(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = me(p);
		Post post = postOrFail(p.getString("postId"));
		String content = p.getString("content");
		if (content == null || content.trim().isEmpty())
		{
			throw new HubServer.ApiError(10022);
		}
		reports.add(new String[] {u.id, post.id, content.trim()});
		System.out.println("report of post " + post.id + " by " + u.tel + ": " + content.trim());
		return null;
	}
}
