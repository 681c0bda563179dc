/*
 * Stand-in for the app's backend server (not the real service): accounts (/account/v1/...), the user's base
 * profile (/user/v1/saveUserInfo) and the area lists (/assist/...), served from areas.json on the class path.
 *
 * Passwords: the client hashes the password with a salt (Sha1Encoder.encryptPassword(pw, salt)) and sends the
 * hash with the salt on register and reset; login first asks getSalt for that salt and sends the hash made
 * with it. The server keeps the client's salt and a SHA-256 of (its own salt + the client's hash), and compares.
 * SMS codes are random; each is logged as "verify code for <tel>: <code>" and kept (Store.lastCode).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AccountApi
{
	/**
	 * Defaults of the settings hub.curVersion, the current version, and hub.minVersion, the oldest one the server
	 * still serves: an older app (the "ver" it reports) is refused with 555 on every path. Both are read each time.
	 */
	static final String CUR_VERSION = "1.4.0";
	static final String MIN_VERSION = "1.0.0";

	/** The verify code's purpose as checkVerifyCode's "type" names it. */
	static final String REGISTER = "1";
	static final String FORGET = "2";

	private final Store store;
	private JSONObject areas;

	private AccountApi(Store store)
	{
		this.store = store;
	}

	public static void register(HubServer server, Store store)
	{
		AccountApi a = new AccountApi(store);
		server.add("/account/v1/checkMobile", a::checkMobile);
		server.add("/account/v1/sendRegisterSms", a::sendRegisterSms);
		server.add("/account/v1/sendSearchPwSms", a::sendSearchPwSms);
		server.add("/account/v1/checkVerifyCode", a::checkVerifyCode);
		server.add("/account/v1/register", a::register);
		server.add("/account/v1/getSalt", a::getSalt);
		server.add("/account/v1/login", a::login);
		server.add("/account/v1/tokenLogin", a::tokenLogin);
		server.add("/account/v1/destoryToken", a::destoryToken);
		server.add("/account/v1/editPwByVerifyCode", a::editPwByVerifyCode);
		server.add("/account/v1/editPw", a::editPw);
		server.add("/account/v1/checkVersionSupport", a::checkVersionSupport);
		server.add("/account/v1/pushUserInfoRecord", a::pushUserInfoRecord);
		server.add("/user/v1/saveUserInfo", a::saveUserInfo);
		server.add("/assist/countryCodeList", a::countryCodeList);
		server.add("/assist/areaList", a::areaList);
	}

	static String required(JSONObject p, String key) throws HubServer.ApiError
	{
		String v = p.getString(key);
		if (v == null || v.trim().isEmpty())
		{
			throw new HubServer.ApiError(Store.BAD_PARAM);
		}
		return v.trim();
	}

	private Store.User account(String tel) throws HubServer.ApiError
	{
		Store.User u = store.userByTel(tel);
		if (u == null)
		{
			throw new HubServer.ApiError(Store.NO_ACCOUNT);
		}
		return u;
	}

	/** What register, login and tokenLogin answer: the user as QXUser reads it, with the new token. */
	private JSONObject session(Store.User u)
	{
		JSONObject o = store.userJson(u);
		o.put("token", u.token);
		o.put("uid", Long.valueOf(u.id));
		return o;
	}

	private void checkCode(String tel, String code) throws HubServer.ApiError
	{
		String last = store.lastCode(tel);
		if (last == null || !last.equals(code))
		{
			throw new HubServer.ApiError(10029);
		}
	}

	private Object checkMobile(JSONObject p) throws HubServer.ApiError
	{
		JSONObject o = new JSONObject();
		o.put("existFlag", store.userByTel(required(p, "tel")) == null ? 0 : 1);
		return o;
	}

	private Object sendRegisterSms(JSONObject p) throws HubServer.ApiError
	{
		String tel = required(p, "tel");
		if (store.userByTel(tel) != null)
		{
			throw new HubServer.ApiError(10025);
		}
		store.newCode(tel);
		return null;
	}

	private Object sendSearchPwSms(JSONObject p) throws HubServer.ApiError
	{
		String tel = required(p, "tel");
		account(tel);
		store.newCode(tel);
		return null;
	}

	private Object checkVerifyCode(JSONObject p) throws HubServer.ApiError
	{
		String tel = required(p, "tel");
		String type = p.getString("type");
		if (REGISTER.equals(type) && store.userByTel(tel) != null)
		{
			throw new HubServer.ApiError(10025);
		}
		if (FORGET.equals(type))
		{
			account(tel);
		}
		checkCode(tel, p.getString("verifyCode"));
		return null;
	}

	private Object register(JSONObject p) throws HubServer.ApiError
	{
		String tel = required(p, "tel");
		String pw = required(p, "pw");
		String salt = required(p, "salt");
		if (store.userByTel(tel) != null)
		{
			throw new HubServer.ApiError(10025);
		}
		checkCode(tel, p.getString("verifyCode"));
		store.dropCode(tel);
		Store.User u = store.addUser(tel, p.getString("countryCode"));
		u.salt = salt;
		store.setPassword(u, pw);
		store.newToken(u);
		return session(u);
	}

	private Object getSalt(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = account(required(p, "tel"));
		JSONObject o = new JSONObject();
		o.put("salt", u.salt);
		return o;
	}

	private Object login(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = account(required(p, "tel"));
		// the hash must be made with the salt getSalt handed out
		if (!u.salt.equals(p.getString("salt")) || !store.checkPassword(u, p.getString("pw")))
		{
			throw new HubServer.ApiError(10024);
		}
		store.newToken(u);
		return session(u);
	}

	private Object tokenLogin(JSONObject p) throws HubServer.ApiError
	{
		return session(store.userByToken(p.getString("token")));
	}

	private Object destoryToken(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		String userId = p.getString("userId");
		if (userId != null && !userId.equals(u.id))
		{
			throw new HubServer.ApiError(10081);
		}
		store.dropToken(p.getString("token"));
		return null;
	}

	private Object editPwByVerifyCode(JSONObject p) throws HubServer.ApiError
	{
		String tel = required(p, "tel");
		String pw = required(p, "pw");
		String salt = required(p, "salt");
		Store.User u = account(tel);
		checkCode(tel, p.getString("verifyCode"));
		store.dropCode(tel);
		u.salt = salt;
		store.setPassword(u, pw);
		store.dropTokens(u);
		store.newToken(u);
		return session(u);
	}

	/** oldPw is hashed with the salt the account has now, newPw with the new salt sent along. */
	private Object editPw(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		String newPw = required(p, "newPw");
		String salt = required(p, "salt");
		if (!store.checkPassword(u, p.getString("oldPw")))
		{
			throw new HubServer.ApiError(10024);
		}
		u.salt = salt;
		store.setPassword(u, newPw);
		return null;
	}

	private Object checkVersionSupport(JSONObject p) throws HubServer.ApiError
	{
		JSONObject o = new JSONObject();
		o.put("minVersion", System.getProperty("hub.minVersion", MIN_VERSION));
		o.put("curVersion", System.getProperty("hub.curVersion", CUR_VERSION));
		JSONObject data = areas();
		o.put("areaVer", data.getString("areaVer"));
		o.put("countryCodeVer", data.getString("countryCodeVer"));
		return o;
	}

	/** Whether the app's version ("ver", sent with every request) is older than the oldest one served. */
	static boolean tooOld(JSONObject p)
	{
		String ver = p.getString("ver");
		return ver != null && compareVersions(ver, System.getProperty("hub.minVersion", MIN_VERSION)) < 0;
	}

	static int compareVersions(String a, String b)
	{
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++)
		{
			int u = i < x.length ? parseInt(x[i]) : 0;
			int v = i < y.length ? parseInt(y[i]) : 0;
			if (u != v)
			{
				return u < v ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseInt(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	private Object pushUserInfoRecord(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		u.deviceId = p.getString("deviceId");
		return null;
	}

	/** Sent by SelfInfoFragment (sex as a number, no area) and MeAllProfileActivity (with area). */
	private Object saveUserInfo(JSONObject p) throws HubServer.ApiError
	{
		Store.User u = store.userByToken(p.getString("token"));
		if (p.containsKey("name"))
		{
			String name = p.getString("name");
			if (name == null || name.trim().isEmpty())
			{
				throw new HubServer.ApiError(Store.BAD_PARAM);
			}
			u.name = name.trim();
		}
		if (p.getString("sex") != null && !"-1".equals(p.getString("sex")))
		{
			u.sex = p.getString("sex");
		}
		String photo = p.getString("photo");
		if (photo != null && !photo.isEmpty() && !"-1".equals(photo))
		{
			u.photo = Store.name(photo);
		}
		if (p.getString("birth") != null)
		{
			u.birth = p.getString("birth");
		}
		if (p.containsKey("country"))
		{
			u.country = p.getString("country");
			u.province = p.getString("province");
			u.city = p.getString("city");
		}
		// the member lists the chat screens keep show the new name/photo
		for (Store.Member m : store.memberships(u.id))
		{
			m.updated = System.currentTimeMillis();
		}
		return store.userJson(u);
	}

	private Object countryCodeList(JSONObject p)
	{
		return areas().getJSONArray("countryCodes");
	}

	private Object areaList(JSONObject p)
	{
		return areas().getJSONArray("areas");
	}

	/** The area data file, read once from the class path (backend/areas.json). */
	private JSONObject areas()
	{
		if (areas == null)
		{
			try (InputStream in = AccountApi.class.getResourceAsStream("areas.json"))
			{
				if (in == null)
				{
					throw new IllegalStateException("backend/areas.json is not on the class path");
				}
				areas = JSON.parseObject(new String(HubServer.readAll(in), StandardCharsets.UTF_8));
			}
			catch (IOException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return areas;
	}
}
