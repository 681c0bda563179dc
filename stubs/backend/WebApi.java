/*
 * Stand-in for the services at the app's fixed web addresses (not the real services), which the JVM's proxy setting
 * (http.proxyHost, http.proxyPort) points at this server: the smiley packs (SmileyManageActivity.SMILEY_LIST_URL,
 * SmileyManager.SMILEY_TYPE_URL + directory) with their pictures in the storage, the pictures of a gift, a gold box
 * and a draw in chat (SendGiftActivity, ReadyTreasureBoxActivity, ReadyDrawActivity), and the client's download
 * (/dl/client.apk: OtherActivity, ToastHelper), and the icon of the smiley panel's emoji tab (SmileyPanel). Every
 * picture is a small square of one colour: each smiley a pale colour of its own, the emoji tab yellow, the gift red,
 * the gold box gold, the draw purple.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.nio.charset.StandardCharsets;

public class WebApi
{
	/**
	 * The smiley packs: each its directory and detail, then its groups, each a name and the names of its smileys.
	 * The "game" pack's groups are games whose smileys are the outcomes, one sent at random; the app loads it for
	 * every user and leaves it out of the pack list that it shows.
	 */
	static final String[][][] PACKS = {{{"dots", "会动的圆点"}, {"圆点", "微笑", "大笑", "眨眼", "再见"}},
			{{"blocks", "会动的方块"}, {"方块", "点赞", "鼓掌", "加油", "晚安"}},
			{{"game", "掷骰子、猜拳"}, {"骰子", "一", "二", "三"}, {"猜拳", "石头", "剪刀", "布"}}};
	/** Where the smileys' pictures lie in the storage. */
	static final String PICTURES = "http://web-01.kssws.ks-cdn.com/";

	public static void register(HubServer server, Store store)
	{
		JSONArray packList = new JSONArray();
		int shade = 0;
		for (String[][] pack : PACKS)
		{
			JSONArray groups = new JSONArray();
			JSONArray lists = new JSONArray();
			for (int g = 1; g < pack.length; g++)
			{
				JSONArray smileys = new JSONArray();
				for (int i = 1; i < pack[g].length; i++)
				{
					String key = "smiley_" + pack[0][0] + "_" + i + "_" + g;
					Color colour = Color.getHSBColor(shade++ * 0.618f, 0.45f, 0.95f);
					store.files.putPicture(key + ".gif", colour);
					store.files.putPicture(key + ".png", colour);
					JSONObject smiley = new JSONObject();
					smiley.put("name", pack[g][i]);
					smiley.put("url", PICTURES + key + ".gif");
					smiley.put("url_jpg", PICTURES + key + ".png");
					smileys.add(smiley);
				}
				JSONObject group = new JSONObject();
				group.put("name", pack[g][0]);
				group.put("cover", smileys.getJSONObject(0).getString("url_jpg"));
				group.put("directory", pack[0][0]);
				groups.add(group);
				JSONObject list = new JSONObject();
				list.put("data", smileys);
				lists.add(list);
			}
			final JSONObject answer = new JSONObject();
			answer.put("packs", groups);
			answer.put("list", lists);
			server.add("/smiley/get_by_type/" + pack[0][0], p -> answer);
			JSONObject entry = (JSONObject) groups.getJSONObject(0).clone();
			entry.put("detail", pack[0][1]);
			packList.add(entry);
		}
		final JSONObject packs = new JSONObject();
		packs.put("data", packList);
		server.add("/smiley/packs", p -> packs);

		store.files.putPicture("387039D26EBF8E75758AE84DBC462B04.gif", new Color(0xf0, 0xd0, 0x60));
		store.files.putPicture("libao.png", new Color(0xe0, 0x40, 0x40));
		store.files.putPicture("baoxiang.png", new Color(0xe0, 0xb0, 0x20));
		store.files.putPicture("pinshouqi.png", new Color(0x90, 0x50, 0xd0));
		store.files.put("/dl/client.apk", "placeholder for the client's installation package\n".getBytes(StandardCharsets.UTF_8));
	}
}
