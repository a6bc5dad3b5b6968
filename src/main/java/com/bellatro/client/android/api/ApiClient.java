/*
 * Builds every server request from an endpoint name and key-value pairs, and routes the answer to
 * a callback. params() turns the pairs into strings and appends the session token. callback()
 * picks the shared LoadCallback, wraps an ApiRequest, or casts a LoadCallback. post, chat, upload,
 * signIn and session all end in processHttpJson or processUpload. The inner DelegatingCallback
 * classes first write parts of an answer into shared state: the one UserProfile, the chat-peer
 * cache, the favourites store, industry counts and unread counters. Only then does the caller's
 * callback see the answer. Phone-book reading and local-contact loading run on a background thread
 * and report through runOnUiThread.
 */
package com.bellatro.client.android.api;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.bellatro.android.http.HttpMethod;
import com.bellatro.android.http.HttpTask;
import com.bellatro.android.util.LogUtils;
import com.bellatro.client.android.adapterbean.UserAdapterBean;
import com.bellatro.client.android.jmessage.chat.api.ApiResponse;
import com.bellatro.client.android.message.JMessageSessions;
import com.bellatro.client.android.message.MessageCounter;
import com.bellatro.client.android.jmessage.chat.response.ChatSendResult;
import com.bellatro.client.android.service.AppServiceCall;
import com.bellatro.client.android.service.ResponseListener;
import com.quadavik.db.LocalContact2;
import com.quadavik.event2.DefaultEvent;
import com.quadavik.db.TempUserInfoDb;

import cn.jpush.im.android.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's own server. Every request is a POST of its parameters to
 * <code>baseUrl + "/api/" + name</code> (uploads send their bytes as the body and the parameters in
 * the query), with the session token of the signed-in user; the answer's root object goes to the
 * callback on the main thread.
 */
public class ApiClient extends BaseApi implements CacheLoader {

	/** The server; a tester may point it elsewhere. */
	public static String baseUrl = "http://api.example";

	/** Version of the running app, compared with the server's latest. */
	public static String appVersion = "1.0";

	/**
	 * The one instance for the process. It is null until getInstance first runs, and getCurrent
	 * returns it as it stands, so getCurrent can give null before that.
	 */
	private static ApiClient current;

	/** Set by MainActivity. */
	public boolean enabled;

	/**
	 * The signed-in user's state, shared by every request and answer of this client. params()
	 * reads its token, and ProfileUpdate, FavoriteUpdate and CountsUpdate read or write it.
	 * getProfile, getAccount and getLoginUser all hand out this same object.
	 */
	private final UserProfile profile;
	/**
	 * Fallback for requests made with a null callback. It is null until setLoadCallback runs, and
	 * callback() passes it on as it is, null included.
	 */
	private LoadCallback loadCallback;

	/**
	 * Synchronized so concurrent first calls build only one client. The application context is
	 * kept when there is one, so the singleton does not hold a shorter-lived context such as an
	 * Activity. Later calls ignore their context argument entirely.
	 */
	public static synchronized ApiClient getInstance(Context context) {
		if (current == null) {
			current = new ApiClient(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return current;
	}

	public static ApiClient getCurrent() {
		return current;
	}

	protected ApiClient(Context context) {
		super(context);
		// The message counter is attached before prepare() and syncNames() run. CountsUpdate later
		// reads profile.messageCounter and calls it directly, so refreshCounts depends on it being
		// set here.
		profile = new UserProfile2(context);
		profile.messageCounter = new MessageCounter(context);
		profile.prepare();
		profile.syncNames();
		try {
			// versionName of the installed package. If the lookup throws, the exception is only
			// logged and appVersion keeps its previous value, "1.0" unless it was changed
			// elsewhere.
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtils.printStackTrace(e);
		}
	}

	/**
	 * getProfile, getAccount and getLoginUser all return the same field, so a change made through
	 * any one of them is seen through the others.
	 */
	@Override
	public UserProfile getProfile() {
		return profile;
	}

	public UserProfile getAccount() {
		return profile;
	}

	public UserProfile getLoginUser() {
		return profile;
	}

	public boolean isSessionReady() {
		// A null or empty token counts as signed out. params() attaches the token only when this
		// is true, so requests made while signed out carry no token key at all.
		return profile.token != null && profile.token.length() > 0;
	}

	/** Callback that gets the answers of requests made without one. */
	public void setLoadCallback(LoadCallback callback) {
		this.loadCallback = callback;
	}

	// ---------------------------------------------------------------- how a request is made

	private String url(String name) {
		// For example, url("login") gives baseUrl + "/api/login". baseUrl is a static read at each
		// call, so changing it affects only requests built afterwards.
		return baseUrl + "/api/" + name;
	}

	/**
	 * Reads the arguments as key, value pairs: params("page", 2, "keyword", null) gives {page="2"}
	 * plus the token. A null value drops its key, and a trailing key with no value is ignored.
	 * Values become text through String.valueOf: a boolean as "true" or "false", a JSONArray or
	 * JSONObject as its JSON text, an ArrayList as "[3, 7]". A key that is not a String makes the
	 * cast throw ClassCastException.
	 */
	private Map<String, String> params(Object... keysAndValues) {
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
			Object value = keysAndValues[i + 1];
			if (value != null) {
				params.put((String) keysAndValues[i], String.valueOf(value));
			}
		}
		if (isSessionReady()) {
			// Put after the arguments, so a "token" pair passed by a caller is overwritten by the
			// session token.
			params.put("token", profile.token);
		}
		return params;
	}

	/**
	 * Chooses what gets the answer. Null means the shared loadCallback. An ApiRequest is wrapped
	 * by forRequest with the URL of name, and with chat it gets an ApiResponse instead of the raw
	 * JSON. Anything else is cast to LoadCallback and throws ClassCastException if it is neither.
	 * name is only used for the ApiRequest case, which is why callers holding a LoadCallback may
	 * pass null.
	 */
	@SuppressWarnings("unchecked")
	private LoadCallback<JSONObject> callback(String name, Object callback, boolean chat) {
		if (callback == null) {
			return loadCallback;
		}
		if (callback instanceof ApiRequest) {
			return forRequest(url(name), (ApiRequest<Object>) callback, chat);
		}
		return (LoadCallback<JSONObject>) callback;
	}

	/** POST of the params; the callback (a LoadCallback or an ApiRequest) gets the answer. */
	private void post(String name, Object callback, Object... keysAndValues) {
		// The parameter map is built before processHttpJson is called. Values that change later,
		// such as the token or profile.toJson(), are therefore sent as they were at the moment of
		// the call.
		processHttpJson(url(name), LaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params(keysAndValues),
				callback(name, callback, false));
	}

	/** As post, with the answer handed to the ApiRequest as an {@link ApiResponse}. */
	private void chat(String name, ApiRequest callback, Object... keysAndValues) {
		// The same request as post, but with chat set in callback(), so an ApiRequest gets an
		// ApiResponse built from the root object. Every caller of chat passes an ApiRequest.
		processHttpJson(url(name), LaunchMode.LAUNCH_NEW_DATA, HttpMethod.POST, params(keysAndValues),
				callback(name, callback, true));
	}

	/** POST of the bytes (none when data is null), with the params in the query string. */
	private void upload(String name, byte[] data, Object callback, Object... keysAndValues) {
		// Null data is sent as a zero-length body rather than passed on as null. The pairs, token
		// included, go in the query string instead of the body.
		processUpload(url(name), params(keysAndValues), data == null ? new byte[0] : data, callback(name, callback, false));
	}

	/** As post, and a Result.token in the answer signs the user in with Result.Profile. */
	private void signIn(String name, LoadCallback callback, Object... keysAndValues) {
		// The pairs are turned into a map twice: once here to remember what was sent (username or
		// account, password) for ProfileUpdate, and once inside post for the request itself.
		// ProfileUpdate wraps the caller's callback, so the profile is already updated and saved
		// when the caller's onFinish runs.
		post(name, new ProfileUpdate(params(keysAndValues)).setCallback(callback(name, callback, false)), keysAndValues);
	}

	/** As post, and the answer's Result.Profile (with Summary, Contacts, ...) reloads the profile. */
	private void session(String name, Object callback, Object... keysAndValues) {
		// With no sign-in parameters, ProfileUpdate accepts any Result.Profile even without a
		// token. The stored uid, account and password stay as they are, and the previous token is
		// kept when the answer has none.
		post(name, new ProfileUpdate(null).setCallback(callback(name, callback, false)), keysAndValues);
	}

	/** Makes the request on the calling thread and returns the answer. */
	private JSONObject postSync(String name, Object... keysAndValues) throws Exception {
		// Blocks the calling thread until the answer arrives and returns the whole root object.
		// Failures come back as thrown exceptions, not through any callback, and loadCallback is
		// not involved.
		return requestJson(url(name), HttpMethod.POST, params(keysAndValues));
	}

	/**
	 * Takes the profile (and the token) from an answer before the callback sees it. A sign-in
	 * (signInParams = what was sent) counts only with a token; it also sets who is signed in.
	 */
	final class ProfileUpdate extends DelegatingCallback<JSONObject> {
		/**
		 * Null for session refreshes and non-null for sign-ins. It decides whether the answer must
		 * carry a token and whether uid, account, password, login time and loggedIn are set.
		 */
		private final Map<String, String> signInParams;

		ProfileUpdate(Map<String, String> signInParams) {
			this.signInParams = signInParams;
		}

		@Override
		public void onFinish(JSONObject root, LoadState state) throws Exception {
			// An answer without a Result object, or without Result.Profile, leaves the profile
			// untouched and only goes on to the callback.
			JSONObject result = root.optJSONObject("Result");
			if (result != null) {
				String token = result.optString("token", "");
				JSONObject user = result.optJSONObject("Profile");
				// For a sign-in, an empty token means nothing is stored, even when a Profile came
				// back. For a refresh, the Profile alone is enough.
				if (user != null && (signInParams == null || token.length() > 0)) {
					if (signInParams != null) {
						long uid = user.optLong("uid", -1);
						// Signing in as another uid first clears the stored profile, so data of
						// the previous user does not mix with the new one. For example, if the
						// client was signed in as 5 and the answer says uid 7, clear() runs and
						// then uid becomes 7. A missing uid reads as -1 and is compared the same
						// way.
						if (uid != profile.uid) {
							profile.clear();
						}
						profile.uid = uid;
						// username wins when the request sent both keys. Sign-ins by openId,
						// LinkedIn id or Weibo uid send neither key, so the stored account and
						// password stay as they were.
						String account = signInParams.containsKey("username") ? signInParams.get("username")
								: signInParams.get("account");
						if (account != null) {
							profile.account = account;
						}
						if (signInParams.get("password") != null) {
							profile.password = signInParams.get("password");
						}
						profile.lastLoginTime = System.currentTimeMillis();
						profile.loggedIn = true;
					}
					profile.syncNames();
					JSONObject summary = result.optJSONObject("Summary");
					// A missing Summary becomes an empty object, and missing Jobs, Products or
					// Educations become empty arrays, so fillJson never gets null from this call.
					profile.fillJson(summary != null ? summary : new JSONObject(), user, array(result, "Jobs"),
							array(result, "Products"), array(result, "Educations"));
					// An empty token keeps the previous one. This matters for session refreshes,
					// whose answers need not carry a token.
					if (token.length() > 0) {
						profile.token = token;
					}
					profile.save();
				}
			}
			// Runs after save(), so the caller's callback always sees the already updated and
			// stored profile.
			super.onFinish(root, state);
		}
	}

	/** Keeps the answered user (Result.Profile) in the local cache of chat peers (TempUserInfoDb), which the chat sessions read. */
	final class PeerUpdate extends DelegatingCallback<JSONObject> {
		@Override
		public void onFinish(JSONObject root, LoadState state) throws Exception {
			JSONObject result = root.optJSONObject("Result");
			// A missing Result or Profile skips the cache write, and the answer still reaches the
			// callback unchanged. The peer is stored before the callback runs, so the caller can
			// read it from the cache.
			JSONObject user = result == null ? null : result.optJSONObject("Profile");
			if (user != null) {
				TempUserInfoDb.saveTempUser(new UserAdapterBean(context, user, false));
			}
			super.onFinish(root, state);
		}
	}

	/** Keeps the local store of my favourite products (ProductFavoriteLocaleTempStore, which the screens read) as the server answered. */
	final class FavoriteUpdate extends DelegatingCallback<JSONObject> {
		private final int productId;
		private final boolean add;

		FavoriteUpdate(int productId, boolean add) {
			this.productId = productId;
			this.add = add;
		}

		@Override
		public void onFinish(JSONObject root, LoadState state) throws Exception {
			JSONObject result = root.optJSONObject("Result");
			// Only the presence of Result.result is checked, not its value. When the key is there,
			// the local store for the current profile.uid gains productId (add) or loses it
			// (remove). The store is keyed by uid, so a switch of user changes which list is
			// touched.
			if (result != null && result.has("result")) {
				if (add) {
					com.quadavik.db.ProductFavoriteLocaleTempStore.addFavorites(profile.uid, productId);
				} else {
					com.quadavik.db.ProductFavoriteLocaleTempStore.removeFavorites(profile.uid, productId);
				}
			}
			super.onFinish(root, state);
		}
	}

	/** Counts the products of a product list's answer (Result.productsArray) by industry, as the industry pickers read them (ProductIndustryConstant). */
	final class ProductCount extends DelegatingCallback<JSONObject> {
		@Override
		public void onFinish(JSONObject root, LoadState state) throws Exception {
			JSONObject result = root.optJSONObject("Result");
			if (result != null) {
				// A missing productsArray is passed to countProducts as null. The counting runs
				// before the caller's callback, so the caller sees counts that already include
				// this page.
				com.bellatro.client.android.entity.constant.ProductIndustryConstant.countProducts(result.optJSONArray("productsArray"));
			}
			super.onFinish(root, state);
		}
	}

	/** Takes the unread counts of an answer (Result, by the message centre's count names) into the message centre, its counts row of the sessions list, the screens (DefaultEvent) and its listeners. */
	final class CountsUpdate extends DelegatingCallback<JSONObject> {
		@Override
		public void onFinish(JSONObject root, LoadState state) throws Exception {
			JSONObject result = root.optJSONObject("Result");
			if (result != null) {
				MessageCounter counter = profile.messageCounter;
				// optInt and optLong give 0 for a missing key, so a count absent from the answer
				// resets its counter to zero instead of keeping the old value.
				counter.setCommentUnreadCount(result.optInt("comment"));
				counter.setPraiseUnreadCount(result.optInt("praise"));
				counter.setSpreadUnreadCount(result.optInt("spread"));
				counter.setCommentPraiseSpreadLastTime(result.optLong("commentPraiseSpreadLastTime"));
				counter.updateCardExchangeRequestCount(result.optInt("cardExchangeRequest"));
				counter.setSysNotifyMessageCount(result.optInt("notice"));
				counter.setGroupApplyCount(result.optInt("groupApply"));
				// The sessions row, the DefaultEvent post and refreshUnreadCount run only after
				// every counter is set, so each of them reads the complete new set of counts.
				JMessageSessions.getSession(counter.getCommentPraiseSpreadLastTime());
				EventBus.getDefault().post(new DefaultEvent());
				counter.refreshUnreadCount();
			}
			super.onFinish(root, state);
		}
	}

	/**
	 * Never returns null: a missing key or a value that is not an array gives a new empty
	 * JSONArray.
	 */
	private static JSONArray array(JSONObject result, String name) {
		JSONArray array = result.optJSONArray(name);
		return array != null ? array : new JSONArray();
	}

	/**
	 * Adapts an ApiRequest to LoadCallback by passing each hook straight through. onFinish hands
	 * over the raw JSONObject, or an ApiResponse made from it when chat is true, together with a
	 * RequestInfo carrying the request URL and load state.
	 */
	private static LoadCallback<JSONObject> forRequest(final String url, final ApiRequest<Object> request,
			final boolean chat) {
		return new LoadCallback<JSONObject>() {
			@Override
			public void onStart() {
				request.onStart();
			}

			@Override
			public void onFinish(JSONObject data, LoadState state) throws Exception {
				request.onFinish(chat ? new ApiResponse(data) : data, new ApiRequest.RequestInfo(url, state));
			}

			@Override
			public void onError(Exception e) {
				request.onError(e);
			}

			@Override
			public void onComplete() {
				request.onComplete();
			}
		};
	}

	// ---------------------------------------------------------------- local members

	/** A plain request of a URL whose bytes go to the callback; run() makes it on the calling thread. */
	public HttpTask createHttpThread(String url, HttpMethod method, Map<String, String> params,
			final LoadCallback<byte[]> callback) {
		// accepted is true for any 2xx status: 200 and 204 count, while 304 and 500 do not. The
		// body and headers reach onFinish whatever the status. Only exceptions from the transport
		// go to onError, and an exception thrown inside onFinish propagates out of onResponse.
		return new HttpTask(url, method, params, new HttpTask.Listener() {
			@Override
			public void onResponse(byte[] body, Map<String, String> headers, int statusCode) throws Exception {
				callback.onFinish(body, new LoadCallback.LoadState(body, headers, statusCode / 100 == 2));
			}

			@Override
			public void onError(Exception e) {
				callback.onError(e);
			}
		});
	}

	/** Downloads a URL (a voice message) into the cache file of that URL. */
	@Override
	public void downloadFile(final String url) {
		// Runs off the calling thread. The task has no listener, and the result of execute() is
		// stored under the URL as the cache key. Any failure is only logged, so a failed download
		// leaves no cache entry and no caller is told.
		runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				try {
					putCache(url, new HttpTask(url, HttpMethod.GET, null, null).execute());
				} catch (Exception e) {
					LogUtils.printStackTrace(e);
				}
			}
		});
	}

	/** The phone-book contacts stored for the current user (List&lt;LocalContact2&gt; to onFinish). */
	public void loadLocalContacts(final LoadCallback callback) {
		// onStart is posted through runOnUiThread before the database read, and onFinish then
		// onComplete after it. If onFinish throws, onError gets the exception, and onComplete
		// still runs afterwards.
		runOnBackstageThread(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						callback.onStart();
					}
				});
				// profile.uid is read on the background thread, so the list belongs to whoever is
				// signed in when the read happens, not when the method was called.
				final List<LocalContact2> contacts = LocalContact2.listByUid(profile.uid);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							callback.onFinish(contacts, LoadCallback.LoadState.EMPTY);
						} catch (Exception e) {
							callback.onError(e);
						}
						callback.onComplete();
					}
				});
			}
		});
	}

	/** Whether the phone book was uploaded for the current user. */
	public boolean isContactsUploaded() {
		// Per user: the mark path contains the uid, so after a switch of user this is false until
		// that user's phone book is uploaded and accepted.
		return getCacheFile(contactsUploadedMark()).exists();
	}

	private String contactsUploadedMark() {
		// For uid 42 this gives "/42/contacts_uploaded". uploadContacts writes one byte there when
		// the server accepts the upload, and only the file's existence is checked.
		return "/" + profile.uid + "/contacts_uploaded";
	}

	/** The phone book's names and numbers, as [{name, mobile}]. */
	private synchronized JSONArray readPhoneBook() throws JSONException {
		// Synchronized on the client, so two overlapping uploads cannot interleave one's deleteAll
		// of the local copy with the other's saves. The second read waits and then rebuilds the
		// copy from scratch.
		JSONArray contacts = new JSONArray();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
						ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
		// A null cursor gives an empty array and skips deleteAll, so the local copy keeps its
		// previous rows.
		if (cursor != null) {
			try {
				LocalContact2.deleteAll(); // creates the local copy's table when missing
				while (cursor.moveToNext()) {
					// The uploaded entry keeps the number exactly as the phone book has it. Only
					// the local copy uses the digits-only form.
					contacts.put(new JSONObject().put("name", cursor.getString(0)).put("mobile", cursor.getString(1)));
					// the local copy that the contacts screens list (matchLocalContacts answers by mobile number)
					String mobile = String.valueOf(cursor.getString(1)).replaceAll("[^0-9]", "");
					// String.valueOf turns a null number into "null", which has no digits and so
					// is skipped; "+86 138-0000-0000" becomes "8613800000000". At most 18 digits
					// always fit in a long, so Long.parseLong cannot overflow. An empty or longer
					// number gets no local row but is still uploaded.
					if (mobile.length() > 0 && mobile.length() < 19) {
						LocalContact2 contact = new LocalContact2();
						contact.clientId = mobile;
						contact.serverId = Long.parseLong(mobile);
						contact.uid = profile.uid;
						contact.chineseName = cursor.getString(0);
						contact.mobilePhone = mobile;
						contact.isContacts = 1;
						contact.saveIfAbsent();
					}
				}
			} finally {
				// finally closes the cursor even when a JSON put or a database write throws. The
				// exception then reaches uploadContacts as a read failure.
				cursor.close();
			}
		}
		return contacts;
	}

	/** Uploads the phone book; the callback gets the uploaded contacts (a JSONArray) when the server took them. */
	public void uploadContacts(final boolean force, final LoadCallback callback) {
		// Everything here runs on a background thread: reading the phone book, rebuilding the
		// local copy, then the request. The contacts are sent under "contacts" as their JSON text,
		// and force as "true" or "false".
		runOnBackstageThread(new Runnable() {
			@Override
			public void run() {
				final JSONArray contacts;
				try {
					// A read failure reports onError through runOnUiThread and sends no request.
					// With a null callback the failure is silent.
					contacts = readPhoneBook();
				} catch (final Exception e) {
					if (callback != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onError(e);
							}
						});
					}
					return;
				}
				// the other hooks go on to callback; onFinish hands it the uploaded contacts
				post("uploadContacts", new DelegatingCallback<JSONObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onFinish(JSONObject root, LoadState state) throws Exception {
						// The uploaded mark is written only when the answer was accepted. onFinish
						// gets the contacts that were sent, not the server's answer, whether or
						// not it was accepted.
						if (state.accepted) {
							putCache(contactsUploadedMark(), new byte[] { 1 });
						}
						if (callback != null)
							callback.onFinish(contacts, state);
					}
				}.setCallback(callback), "force", force, "contacts", contacts);
			}
		});
	}

	public void uploadLocalContacts(boolean force, LoadCallback callback) {
		// Only forwards to uploadContacts with the same arguments.
		uploadContacts(force, callback);
	}

	/** Reads the stored profile at start-up. */
	public void preloadData() {
		// Runs the same two steps as the constructor, so the profile can be read again from
		// storage without building a new client.
		profile.prepare();
		profile.syncNames();
	}

	/** The client keeps no card-recognition resources of its own. */
	public void releaseNameCardResources() {
	}

	public JSONObject getBatchFriends(JSONArray uids) throws Exception {
		return postSync("getBatchFriends", "uids", uids);
	}

	public JSONObject getMessageDetail(int topicId) throws Exception {
		return postSync("getMessageDetail", "topicId", topicId);
	}

	/** Its caller handles only JSONException, which also carries a failed request here. */
	public String getTopicsByIds(JSONArray topicIds) throws JSONException {
		// A JSONException passes through unchanged. Any other failure becomes a JSONException
		// whose message is the original's toString() and whose cause is the original, so callers
		// still reach it through getCause().
		try {
			return postSync("getTopicsByIds", "topicIds", topicIds).toString();
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw (JSONException) new JSONException(e.toString()).initCause(e);
		}
	}

	public JSONObject listUnReadMessages() throws Exception {
		return postSync("listUnReadMessages");
	}

	public void getCityAreaList(long lastTime, final ResponseListener<ChatSendResult> listener) {
		// Adapts the answer for a ResponseListener. The root becomes a ChatSendResult, and the
		// ServiceResponse carries this request's URL and load state. Each of the other hooks is
		// forwarded one to one.
		post("getCityAreaList", new LoadCallback<JSONObject>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onFinish(JSONObject root, LoadState state) throws Exception {
				listener.onFinish(new ChatSendResult(root), new AppServiceCall.ServiceResponse(url("getCityAreaList"), state));
			}

			@Override
			public void onError(Exception e) {
				listener.onError(e);
			}

			@Override
			public void onComplete() {
				listener.onComplete();
			}
		}, "lastTime", lastTime);
	}

	/** Signs out: the server ends the session, then the token is dropped. */
	public void signOut(LoadCallback callback) {
		// post builds the parameters at once, so the token still goes with this request. Clearing
		// and saving it right after signs the client out locally whatever the server answers, even
		// when the request fails.
		post("signOut", callback);
		profile.loggedIn = false;
		profile.token = "";
		profile.save();
	}

	public void updateSessionToken(LoadCallback callback) {
		// As in signOut, the old token travels with this request and is cleared and saved locally
		// straight after. Until a sign-in answer stores a new token, isSessionReady is false and
		// later requests carry none.
		post("updateSessionToken", callback);
		profile.loggedIn = false;
		profile.token = "";
		profile.save();
	}

	// ---------------------------------------------------------------- requests

	public void acceptGroupInvite(Object groupId, Object owner, Object sysTime, LoadCallback callback) {
		// Null Object arguments drop their keys entirely, so a call with owner null sends only
		// groupId and sysTime, plus the token.
		post("acceptGroupInvite", callback, "groupId", groupId, "owner", owner, "sysTime", sysTime);
	}
	public void addFavoriteProduct(int productId, LoadCallback callback) {
		// callback is typed LoadCallback here, so callback() only casts it, or uses loadCallback
		// when it is null; the missing name is never used. FavoriteUpdate then edits the local
		// favourites before the caller's onFinish.
		post("addFavoriteProduct", new FavoriteUpdate(productId, true).setCallback(callback(null, callback, false)), "productId", productId);
	}
	public void addInvitee(long uid, String mobile, int inviteType, LoadCallback callback) {
		post("addInvitee", callback, "uid", uid, "mobile", mobile, "inviteType", inviteType);
	}
	public void addMeetingFavorite(int meetingId, LoadCallback callback) {
		post("addMeetingFavorite", callback, "meetingId", meetingId);
	}
	public void addMobileContact(long uid, String mobile, int inviteType, LoadCallback callback) {
		post("addMobileContact", callback, "uid", uid, "mobile", mobile, "inviteType", inviteType);
	}
	public void agreeGroupApply(int groupId, long uid, LoadCallback callback) {
		post("agreeGroupApply", callback, "groupId", groupId, "uid", uid);
	}
	public void applyJoinGroup(long inviteUserId, long groupId, ApiRequest callback) {
		// chat hands the ApiRequest an ApiResponse instead of the raw JSON. That holds for every
		// method here that calls chat.
		chat("applyJoinGroup", callback, "inviteUserId", inviteUserId, "groupId", groupId);
	}
	public void applySysVerify(int type, String mobileOrEmail, LoadCallback callback) {
		post("applySysVerify", callback, "type", type, "mobileOrEmail", mobileOrEmail);
	}
	public void applyToGroup(int groupId, LoadCallback callback) {
		post("applyToGroup", callback, "groupId", groupId);
	}
	public void askPrice(int productId, long productUid, String productName, String purchaseCount, String productUnit, String purchaseDesc, String mobilePhone, LoadCallback callback) {
		post("askPrice", callback, "productId", productId, "productUid", productUid, "productName", productName, "purchaseCount", purchaseCount, "productUnit", productUnit, "purchaseDesc", purchaseDesc, "mobilePhone", mobilePhone);
	}
	public void bindEmail(int type, String email, String validateType, int codeType, LoadCallback callback) {
		post("bindEmail", callback, "type", type, "email", email, "validateType", validateType, "codeType", codeType);
	}
	public void bindLinkedIn(String id, LoadCallback callback) {
		post("bindLinkedIn", callback, "id", id);
	}
	public void bindMobile(String mobile, String code, LoadCallback callback) {
		post("bindMobile", callback, "mobile", mobile, "code", code);
	}
	public void bindQq(String openId, LoadCallback callback) {
		post("bindQq", callback, "openId", openId);
	}
	public void bindSinaWeibo(long weiboUid, LoadCallback callback) {
		post("bindSinaWeibo", callback, "weiboUid", weiboUid);
	}
	public void bindTencentQQ(Object openId, LoadCallback callback) {
		post("bindTencentQQ", callback, "openId", openId);
	}
	public void bindWeChat(String openId, LoadCallback callback) {
		post("bindWeChat", callback, "openId", openId);
	}
	public void bindWechat(String openId, LoadCallback callback) {
		post("bindWechat", callback, "openId", openId);
	}
	public void bindWeiboUid(long uid, LoadCallback callback) {
		post("bindWeiboUid", callback, "uid", uid);
	}
	public void bindWeiXin(String openId, LoadCallback callback) {
		post("bindWeiXin", callback, "openId", openId);
	}
	public void changePassword(String oldPassword, String newPassword, LoadCallback callback) {
		post("changePassword", callback, "oldPassword", oldPassword, "newPassword", newPassword);
	}
	public void checkAppUpdate(boolean manual, LoadCallback callback) {
		// manual is sent as "true" or "false". The server's latest version is compared with
		// appVersion, which the constructor set.
		post("checkAppUpdate", callback, "manual", manual);
	}
	public void checkinMeeting(int meetingId, LoadCallback callback) {
		post("checkinMeeting", callback, "meetingId", meetingId);
	}
	public void checkNewVersion(boolean manual, LoadCallback callback) {
		post("checkNewVersion", callback, "manual", manual);
	}
	public void checkPassword(String password, LoadCallback callback) {
		post("checkPassword", callback, "password", password);
	}
	public void checkValidateCode(String code, String mobile, LoadCallback callback) {
		post("checkValidateCode", callback, "code", code, "mobile", mobile);
	}
	public void contactBuyer(int purchaseId, int bidId, long uid, LoadCallback callback) {
		post("contactBuyer", callback, "purchaseId", purchaseId, "bidId", bidId, "uid", uid);
	}
	public void createDefaultConversation(LoadCallback callback) {
		post("createDefaultConversation", callback);
	}
	public void createGroup(int groupTypeId, String groupName, String groupIntro, LoadCallback callback) {
		post("createGroup", callback, "groupTypeId", groupTypeId, "groupName", groupName, "groupIntro", groupIntro);
	}
	public void createGroupEvent(JSONObject eventJson, LoadCallback callback) {
		// The whole event object is sent as one parameter holding its JSON text. The same holds
		// for every JSONObject or JSONArray argument in these methods.
		post("createGroupEvent", callback, "eventJson", eventJson);
	}
	public void createVipOrder(Object month, int payWayType, LoadCallback callback) {
		post("createVipOrder", callback, "month", month, "payWayType", payWayType);
	}
	public void deleteContact(long uid, LoadCallback callback) {
		post("deleteContact", callback, "uid", uid);
	}
	public void deleteContacts(long uid, long serverId, LoadCallback callback) {
		post("deleteContacts", callback, "uid", uid, "serverId", serverId);
	}
	public void deleteGroupEvent(Object groupId, Object id, LoadCallback callback) {
		post("deleteGroupEvent", callback, "groupId", groupId, "id", id);
	}
	public void deleteGroupTopic(Object groupId, Object topicId, LoadCallback callback) {
		post("deleteGroupTopic", callback, "groupId", groupId, "topicId", topicId);
	}
	public void deleteGroupTopicComment(Object commentId, int topicId, int topicPosition, int commentType, LoadCallback callback) {
		post("deleteGroupTopicComment", callback, "commentId", commentId, "topicId", topicId, "topicPosition", topicPosition, "commentType", commentType);
	}
	public void deleteMessage(int messageId, LoadCallback callback) {
		post("deleteMessage", callback, "messageId", messageId);
	}
	public void deleteMessageTopic(int topicId, LoadCallback callback) {
		post("deleteMessageTopic", callback, "topicId", topicId);
	}
	public void deleteNameCard(int id, LoadCallback callback) {
		post("deleteNameCard", callback, "id", id);
	}
	public void deleteProduct(int id, LoadCallback callback) {
		post("deleteProduct", callback, "id", id);
	}
	public void deleteTimeline(int timelineId, LoadCallback callback) {
		post("deleteTimeline", callback, "timelineId", timelineId);
	}
	public void downloadFriendIds(long lastModifyTime, LoadCallback callback) {
		post("downloadFriendIds", callback, "lastModifyTime", lastModifyTime);
	}
	public void exchangeNameCardByAccount(String account, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("exchangeNameCardByAccount", callback, "account", account, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void exchangeNameCardByUid(long uid, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("exchangeNameCardByUid", callback, "uid", uid, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void exitCompany(LoadCallback callback) {
		post("exitCompany", callback);
	}
	public void extendLogin(LoadCallback callback) {
		post("extendLogin", callback);
	}
	public void favoriteProduct(int id, LoadCallback callback) {
		post("favoriteProduct", callback, "id", id);
	}
	public void feedbackToMe(ApiRequest callback) {
		// An ApiRequest sent through post rather than chat, so its onFinish gets the raw
		// JSONObject, not an ApiResponse.
		post("feedbackToMe", callback);
	}
	public void getAuthReviewInfo(LoadCallback callback) {
		post("getAuthReviewInfo", callback);
	}
	public void getAuthReviewMessage(LoadCallback callback) {
		post("getAuthReviewMessage", callback);
	}
	public void getBargainList(int page, int pageSize, LoadCallback callback) {
		post("getBargainList", callback, "page", page, "pageSize", pageSize);
	}
	public void getBidDetail(int bidId, ApiRequest callback) {
		// Both overloads hit getBidDetail. This one sends only bidId and answers an ApiRequest
		// with the raw JSON. The next one also sends purchaseId, messageId and sendTime to a
		// LoadCallback.
		post("getBidDetail", callback, "bidId", bidId);
	}
	public void getBidDetail(int bidId, int purchaseId, int messageId, long sendTime, LoadCallback callback) {
		post("getBidDetail", callback, "bidId", bidId, "purchaseId", purchaseId, "messageId", messageId, "sendTime", sendTime);
	}
	public void getBusinessCardState(LoadCallback callback) {
		post("getBusinessCardState", callback);
	}
	public void getCityUsers(String keyword, String cityName, String industryCode, int page, int sortType, String tagId, LoadCallback callback) {
		post("getCityUsers", callback, "keyword", keyword, "cityName", cityName, "industryCode", industryCode, "page", page, "sortType", sortType, "tagId", tagId);
	}
	public void getComment(int typeId, LoadCallback callback) {
		post("getComment", callback, "typeId", typeId);
	}
	public void getCommentList(int page, LoadCallback callback) {
		post("getCommentList", callback, "page", page);
	}
	public void getCompanyApplyInfo(LoadCallback callback) {
		post("getCompanyApplyInfo", callback);
	}
	public void getCompanyMembers(int companyId, int page, int max, LoadCallback callback) {
		post("getCompanyMembers", callback, "companyId", companyId, "page", page, "max", max);
	}
	public void getCompanyProfile(int companyId, LoadCallback callback) {
		post("getCompanyProfile", callback, "companyId", companyId);
	}
	public void getDailyRecommendUsers(LoadCallback callback) {
		post("getDailyRecommendUsers", callback);
	}
	public void getGroupApplyUsers(int page, int pageSize, ApiRequest callback) {
		chat("getGroupApplyUsers", callback, "page", page, "pageSize", pageSize);
	}
	public void getGroupEventDetail(int eventId, LoadCallback callback) {
		post("getGroupEventDetail", callback, "eventId", eventId);
	}
	public void getGroupInfo(long groupId, ApiRequest callback) {
		// The long/ApiRequest form goes through chat and hands over an ApiResponse. The
		// int/LoadCallback form below hands over the raw JSONObject. Both hit getGroupInfo, and
		// overload resolution picks one by the callback type and groupId type.
		chat("getGroupInfo", callback, "groupId", groupId);
	}
	public void getGroupInfo(int groupId, LoadCallback callback) {
		post("getGroupInfo", callback, "groupId", groupId);
	}
	public void getGroupInviteUrl(long groupId, ApiRequest callback) {
		chat("getGroupInviteUrl", callback, "groupId", groupId);
	}
	public void getGroupMembers(long groupId, int page, int pageSize, ApiRequest callback) {
		// This chat form takes groupId first; the post form below takes page and pageSize first.
		// The two differ only in argument order and callback type.
		chat("getGroupMembers", callback, "groupId", groupId, "page", page, "pageSize", pageSize);
	}
	public void getGroupMembers(int page, int pageSize, int groupId, LoadCallback callback) {
		post("getGroupMembers", callback, "page", page, "pageSize", pageSize, "groupId", groupId);
	}
	public void getGroupQRCode(long groupId, ApiRequest callback) {
		chat("getGroupQRCode", callback, "groupId", groupId);
	}
	public void getGroupTopicComments(int topicId, int page, int pageSize, LoadCallback callback) {
		post("getGroupTopicComments", callback, "topicId", topicId, "page", page, "pageSize", pageSize);
	}
	public void getGroupTypes(LoadCallback callback) {
		post("getGroupTypes", callback);
	}
	public void getHotGroups(int page, int pageSize, ApiRequest callback) {
		chat("getHotGroups", callback, "page", page, "pageSize", pageSize);
	}
	public void getHotMeetings(int page, LoadCallback callback) {
		post("getHotMeetings", callback, "page", page);
	}
	public void getHotSearchTags(LoadCallback callback) {
		post("getHotSearchTags", callback);
	}
	public void getIndustryNewContacts(String industry, String city, int pageSize, int page, int upDownVal, ApiRequest callback) {
		post("getIndustryNewContacts", callback, "industry", industry, "city", city, "pageSize", pageSize, "page", page, "upDownVal", upDownVal);
	}
	public void getIndustryPurchaseList(String industryCode, String cityName, long lastCreateTime, LoadCallback callback) {
		post("getIndustryPurchaseList", callback, "industryCode", industryCode, "cityName", cityName, "lastCreateTime", lastCreateTime);
	}
	public void getIndustryRecommendUsers(String industryCode, int page, int pageSize, int sortType, LoadCallback callback) {
		post("getIndustryRecommendUsers", callback, "industryCode", industryCode, "page", page, "pageSize", pageSize, "sortType", sortType);
	}
	public void getJustJoinUsers(int page, LoadCallback callback) {
		post("getJustJoinUsers", callback, "page", page);
	}
	public void getLinkedInContacts(String ownerId, String oauthToken, String oauthTokenSecret, int page, int pageSize, LoadCallback callback) {
		post("getLinkedInContacts", callback, "ownerId", ownerId, "oauthToken", oauthToken, "oauthTokenSecret", oauthTokenSecret, "page", page, "pageSize", pageSize);
	}
	public void getLocalContactsStatus(ApiRequest callback) {
		post("getLocalContactsStatus", callback);
	}
	public void getMeetingCheckinUserList(int page, int meetingId, LoadCallback callback) {
		post("getMeetingCheckinUserList", callback, "page", page, "meetingId", meetingId);
	}
	public void getMeetingDetail(int meetingId, LoadCallback callback) {
		post("getMeetingDetail", callback, "meetingId", meetingId);
	}
	public void getMeetingList(int page, int sortOrder, int filterMode, int meetingIndustryId, int meetingType, LoadCallback callback) {
		post("getMeetingList", callback, "page", page, "sortOrder", sortOrder, "filterMode", filterMode, "meetingIndustryId", meetingIndustryId, "meetingType", meetingType);
	}
	public void getMessageBanner(Object bannerKey, ApiRequest callback) {
		post("getMessageBanner", callback, "bannerKey", bannerKey);
	}
	public void getMessageTopicIds(long lastM, LoadCallback callback) {
		post("getMessageTopicIds", callback, "lastM", lastM);
	}
	public void getMoreTrendMeetingList(int page, long userId, int meetingType, ArrayList meetingIds, LoadCallback callback) {
		// meetingIds is a plain ArrayList, so it is sent in its Java toString form, for example
		// "[3, 7]", not as JSON.
		post("getMoreTrendMeetingList", callback, "page", page, "userId", userId, "meetingType", meetingType, "meetingIds", meetingIds);
	}
	public void getMyBidDetail(int bidId, int purchaseId, LoadCallback callback) {
		post("getMyBidDetail", callback, "bidId", bidId, "purchaseId", purchaseId);
	}
	public void getMyFavoriteMeetingList(int page, String filterType, LoadCallback callback) {
		post("getMyFavoriteMeetingList", callback, "page", page, "filterType", filterType);
	}
	public void getMyProductList(LoadCallback callback) {
		post("getMyProductList", callback);
	}
	public void getMyProfile(LoadCallback callback) {
		// Goes through session, so a Result.Profile in the answer reloads and saves the profile
		// before the callback runs.
		session("getMyProfile", callback);
	}
	public void getMyPurchaseList(int page, LoadCallback callback) {
		post("getMyPurchaseList", callback, "page", page);
	}
	public void getMySendBidList(int page, LoadCallback callback) {
		post("getMySendBidList", callback, "page", page);
	}
	public void getMyTakeBusinessList(int page, ApiRequest callback) {
		post("getMyTakeBusinessList", callback, "page", page);
	}
	public void getNameCards(JSONArray cardIds, LoadCallback callback) {
		post("getNameCards", callback, "cardIds", cardIds);
	}
	public void getNearbyUsers(int page, int sortType, LoadCallback callback) {
		post("getNearbyUsers", callback, "page", page, "sortType", sortType);
	}
	public void getPotentialUsers(int page, LoadCallback callback) {
		post("getPotentialUsers", callback, "page", page);
	}
	public void getPotentialUsersByKeyword(String keyword, int page, LoadCallback callback) {
		post("getPotentialUsersByKeyword", callback, "keyword", keyword, "page", page);
	}
	public void getPraiseList(int page, LoadCallback callback) {
		post("getPraiseList", callback, "page", page);
	}
	public void getPraiseUsers(long targetId, long lastCreateTime, int praiseType, int pageSize, LoadCallback callback) {
		post("getPraiseUsers", callback, "targetId", targetId, "lastCreateTime", lastCreateTime, "praiseType", praiseType, "pageSize", pageSize);
	}
	public void getProductDetail(String industryCode, int productId, long productUserUid, LoadCallback callback, Object statistics) {
		post("getProductDetail", callback, "industryCode", industryCode, "productId", productId, "productUserUid", productUserUid);
	}
	public void getProductInfo(String industryCode, int productId, long uid, LoadCallback callback, Object statistics) {
		post("getProductInfo", callback, "industryCode", industryCode, "productId", productId, "uid", uid);
	}
	public void getProductInfo(String industryCode, int productId, long uid, ApiRequest callback, Object statistics) {
		post("getProductInfo", callback, "industryCode", industryCode, "productId", productId, "uid", uid);
	}
	public void getProductList(Object keyword, Object lastId, Object page, int pageSize, String cityName, String industryCode, LoadCallback callback) {
		// ProductCount counts Result.productsArray by industry before the callback. This applies
		// to every getProductList, recommendProducts, searchProducts and loadProductList call.
		post("getProductList", new ProductCount().setCallback(callback("getProductList", callback, false)), "keyword", keyword, "lastId", lastId, "page", page, "pageSize", pageSize, "cityName", cityName, "industryCode", industryCode);
	}
	public void getProductList(int pageSize, int page, String iuCode, String areaCode, Object filter, boolean refresh, String keyword, LoadCallback callback) {
		// The second getProductList form sends iuCode and areaCode instead of cityName and
		// industryCode, plus filter and refresh; null Object arguments are left out.
		post("getProductList", new ProductCount().setCallback(callback("getProductList", callback, false)), "pageSize", pageSize, "page", page, "iuCode", iuCode, "areaCode", areaCode, "filter", filter, "refresh", refresh, "keyword", keyword);
	}
	public void getPromotedProducts(LoadCallback callback) {
		post("getPromotedProducts", callback);
	}
	public void getPromotedUsers(int productId, long productCreateTime, LoadCallback callback) {
		post("getPromotedUsers", callback, "productId", productId, "productCreateTime", productCreateTime);
	}
	public void getPurchaseBatchList(String extraData, LoadCallback callback) {
		post("getPurchaseBatchList", callback, "extraData", extraData);
	}
	public void getPurchaseDetail(String purchaseId, ApiRequest callback) {
		post("getPurchaseDetail", callback, "purchaseId", purchaseId);
	}
	public void getPurchaseDetail(int purchaseId, boolean fromMessage, int messageId, long sendTime, LoadCallback callback) {
		post("getPurchaseDetail", callback, "purchaseId", purchaseId, "fromMessage", fromMessage, "messageId", messageId, "sendTime", sendTime);
	}
	public void getPurchaseInfo(int purchaseId, LoadCallback callback) {
		post("getPurchaseInfo", callback, "purchaseId", purchaseId);
	}
	public void getPurchaseList(JSONArray codes, long currentTime, ApiRequest callback) {
		post("getPurchaseList", callback, "codes", codes, "currentTime", currentTime);
	}
	public void getPurchaseList(long lastCreateTime, String keyword, String industryName, String cityName, int industryChanged, LoadCallback callback) {
		post("getPurchaseList", callback, "lastCreateTime", lastCreateTime, "keyword", keyword, "industryName", industryName, "cityName", cityName, "industryChanged", industryChanged);
	}
	public void getRecommendUsers(LoadCallback callback) {
		post("getRecommendUsers", callback);
	}
	public void getSDRList(int page, String supplyKeyword, String demandKeyword, String recruitKeyword, String cityName, String iuCode, LoadCallback callback) {
		post("getSDRList", callback, "page", page, "supplyKeyword", supplyKeyword, "demandKeyword", demandKeyword, "recruitKeyword", recruitKeyword, "cityName", cityName, "iuCode", iuCode);
	}
	public void getSearchHints(String query, LoadCallback callback) {
		post("getSearchHints", callback, "query", query);
	}
	public void getShopList(long userUid, LoadCallback callback) {
		post("getShopList", callback, "userUid", userUid);
	}
	public void getSysNotifyMessageList(int page, int pageSize, Object lastTime, LoadCallback callback) {
		post("getSysNotifyMessageList", callback, "page", page, "pageSize", pageSize, "lastTime", lastTime);
	}
	public void getToMeBidList(int purchaseId, LoadCallback callback) {
		post("getToMeBidList", callback, "purchaseId", purchaseId);
	}
	public void getTrendCardExchangeContacts(long contactUid, ArrayList idArray, LoadCallback callback) {
		// idArray is a plain ArrayList, so it is sent in its Java toString form such as "[1, 2]".
		post("getTrendCardExchangeContacts", callback, "contactUid", contactUid, "idArray", idArray);
	}
	public void getUserBlockInfo(long targetUserUid, LoadCallback callback) {
		post("getUserBlockInfo", callback, "targetUserUid", targetUserUid);
	}
	public void getUserProfile(long uid, LoadCallback callback) {
		post("getUserProfile", callback, "uid", uid);
	}
	public void getUserProfile(long uid, ApiRequest callback, Object statistics) {
		// The three getUserProfile forms send the same uid to the same endpoint and differ only in
		// callback type. The ApiRequest form gets the raw JSONObject through forRequest.
		post("getUserProfile", callback, "uid", uid);
	}
	public void getUserProfile(long uid, LoadCallback callback, Object statistics) {
		post("getUserProfile", callback, "uid", uid);
	}
	public void getUsersByUids(JSONArray uids, LoadCallback callback) {
		post("getUsersByUids", callback, "uids", uids);
	}
	public void getUsersFriends(int page, long friendUid, LoadCallback callback) {
		post("getUsersFriends", callback, "page", page, "friendUid", friendUid);
	}
	public void getUserSignatureNewsList(long friendUid, int page, LoadCallback callback) {
		post("getUserSignatureNewsList", callback, "friendUid", friendUid, "page", page);
	}
	public void getUserTimeline(long friendUid, int page, LoadCallback callback) {
		post("getUserTimeline", callback, "friendUid", friendUid, "page", page);
	}
	public void getVipInfo(LoadCallback callback) {
		post("getVipInfo", callback);
	}
	public void getVisitingCardList(String eventIdList, LoadCallback callback) {
		post("getVisitingCardList", callback, "eventIdList", eventIdList);
	}
	public void getVisitorNum(Object projectId, LoadCallback callback) {
		post("getVisitorNum", callback, "projectId", projectId);
	}
	public void getWeiboContacts(long uid, long weiboUid, Object accessToken, int page, int pageSize, LoadCallback callback) {
		post("getWeiboContacts", callback, "uid", uid, "weiboUid", weiboUid, "accessToken", accessToken, "page", page, "pageSize", pageSize);
	}
	public void improveUserInfo(String username, String chineseName, Object parentIUCode, Object iuCode, Object identityCode, String userType, String password, LoadCallback callback) {
		post("improveUserInfo", callback, "username", username, "chineseName", chineseName, "parentIUCode", parentIUCode, "iuCode", iuCode, "identityCode", identityCode, "userType", userType, "password", password);
	}
	public void inviteContactToGroup(int groupId, String mobile, int inviteType, LoadCallback callback) {
		post("inviteContactToGroup", callback, "groupId", groupId, "mobile", mobile, "inviteType", inviteType);
	}
	public void inviteFriendsToGroup(int groupId, String groupName, JSONArray userIds, LoadCallback callback) {
		post("inviteFriendsToGroup", callback, "groupId", groupId, "groupName", groupName, "userIds", userIds);
	}
	public void inviteMobileToGroup(long groupId, Object mobile, ApiRequest callback) {
		chat("inviteMobileToGroup", callback, "groupId", groupId, "mobile", mobile);
	}
	public void inviteToCompleteProfile(long uid, LoadCallback callback) {
		post("inviteToCompleteProfile", callback, "uid", uid);
	}
	public void joinGroupEvent(Object groupId, Object id, LoadCallback callback) {
		post("joinGroupEvent", callback, "groupId", groupId, "id", id);
	}
	public void likeArticle(String articleName, int articleId, int industryId, int likeType, LoadCallback callback) {
		post("likeArticle", callback, "articleName", articleName, "articleId", articleId, "industryId", industryId, "likeType", likeType);
	}
	public void listCommonFriends(int page, long friendUid, LoadCallback callback) {
		post("listCommonFriends", callback, "page", page, "friendUid", friendUid);
	}
	public void loadCardExchangeRequests(long cursorTime, int pageSize, LoadCallback callback) {
		post("loadCardExchangeRequests", callback, "cursorTime", cursorTime, "pageSize", pageSize);
	}
	public void loadComments(int page, int pageSize, long extraId, String kind, LoadCallback callback) {
		post("loadComments", callback, "page", page, "pageSize", pageSize, "extraId", extraId, "kind", kind);
	}
	public void loadCurrentUser(LoadCallback callback) {
		// Goes through session like getMyProfile, loadProfile and the refresh/reload methods. Only
		// the endpoint name differs, and the profile update rules are the same.
		session("loadCurrentUser", callback);
	}
	public void loadFriendTimeline(int page, String industryCode, LoadCallback callback) {
		post("loadFriendTimeline", callback, "page", page, "industryCode", industryCode);
	}
	public void loadFriendTrends(int page, int trendType, LoadCallback callback) {
		post("loadFriendTrends", callback, "page", page, "trendType", trendType);
	}
	public void loadFromJson(JSONArray uids, LoadCallback callback) {
		post("loadFromJson", callback, "uids", uids);
	}
	public void loadIndustryNews(int page, String newsType, int listMode, LoadCallback callback) {
		post("loadIndustryNews", callback, "page", page, "newsType", newsType, "listMode", listMode);
	}
	public void loadIndustryUsers(String categoryCode, String city, String area, int page, int sortType, String hasActive, LoadCallback callback) {
		post("loadIndustryUsers", callback, "categoryCode", categoryCode, "city", city, "area", area, "page", page, "sortType", sortType, "hasActive", hasActive);
	}
	public void loadJoinedGroups(LoadCallback callback) {
		post("loadJoinedGroups", callback);
	}
	public void loadLinkedInProfile(String linkedInId, LoadCallback callback) {
		post("loadLinkedInProfile", callback, "linkedInId", linkedInId);
	}
	public void loadMessageHistory(int vipLevel, int topicId, int pageSize, long messageId, LoadCallback callback) {
		post("loadMessageHistory", callback, "vipLevel", vipLevel, "topicId", topicId, "pageSize", pageSize, "messageId", messageId);
	}
	public void loadMyProducts(LoadCallback callback) {
		post("loadMyProducts", callback);
	}
	public void loadMySDRVisitors(int page, int pageSize, LoadCallback callback) {
		post("loadMySDRVisitors", callback, "page", page, "pageSize", pageSize);
	}
	public void loadMyVisitors(int page, int pageSize, LoadCallback callback) {
		post("loadMyVisitors", callback, "page", page, "pageSize", pageSize);
	}
	public void loadNearbyUsers(int page, int sortType, LoadCallback callback) {
		post("loadNearbyUsers", callback, "page", page, "sortType", sortType);
	}
	public void loadNewsDetail(int extraId, LoadCallback callback) {
		post("loadNewsDetail", callback, "extraId", extraId);
	}
	public void loadNotifyList(int page, LoadCallback callback) {
		post("loadNotifyList", callback, "page", page);
	}
	public void loadProductChartData(LoadCallback callback) {
		post("loadProductChartData", callback);
	}
	public void loadProductShareInfo(String viewId, int sendType, long productId, LoadCallback callback, Object statistics) {
		post("loadProductShareInfo", callback, "viewId", viewId, "sendType", sendType, "productId", productId);
	}
	public void loadProductVisitors(int productId, int page, int pageSize, LoadCallback callback) {
		post("loadProductVisitors", callback, "productId", productId, "page", page, "pageSize", pageSize);
	}
	public void loadProfile(LoadCallback callback) {
		session("loadProfile", callback);
	}
	public void loadPurchaseList(long lastCreateTime, String keyword, String industryCode, String cityName, int industryChanged, LoadCallback callback) {
		post("loadPurchaseList", callback, "lastCreateTime", lastCreateTime, "keyword", keyword, "industryCode", industryCode, "cityName", cityName, "industryChanged", industryChanged);
	}
	public void loadRecommendProductList(LoadCallback callback, int recType) {
		post("loadRecommendProductList", callback, "recType", recType);
	}
	public void loadRecommendSDRList(LoadCallback callback, int recType) {
		post("loadRecommendSDRList", callback, "recType", recType);
	}
	public void loadRecommendUsers(int page, String industryId, String subIndustryId, String tagId, String regionId, String categoryId, LoadCallback callback) {
		post("loadRecommendUsers", callback, "page", page, "industryId", industryId, "subIndustryId", subIndustryId, "tagId", tagId, "regionId", regionId, "categoryId", categoryId);
	}
	public void loadSdrChartData(LoadCallback callback) {
		post("loadSdrChartData", callback);
	}
	public void loadSdrDetail(long extraUid, int extraId, LoadCallback callback) {
		post("loadSdrDetail", callback, "extraUid", extraUid, "extraId", extraId);
	}
	public void loadSinaWeiboUser(Object context, long sinaWeiboId, LoadCallback callback) {
		post("loadSinaWeiboUser", callback, "sinaWeiboId", sinaWeiboId);
	}
	public void loadUser(long weiboUid, LoadCallback callback) {
		post("loadUser", callback, "weiboUid", weiboUid);
	}
	public void loadUserProfile(long uid, LoadCallback callback, Object statistics) {
		post("loadUserProfile", callback, "uid", uid);
	}
	public void loadUserProfileByServerId(long serverId, LoadCallback callback, Object statistics) {
		post("loadUserProfileByServerId", callback, "serverId", serverId);
	}
	public void loadUserStatistics(LoadCallback callback) {
		session("loadUserStatistics", callback);
	}
	public void loadVisitorChartData(LoadCallback callback) {
		post("loadVisitorChartData", callback);
	}
	public void login(String username, String password, LoadCallback callback) {
		// Both username and password are kept in the profile when the answer carries a token and a
		// Profile.
		signIn("login", callback, "username", username, "password", password);
	}
	public void loginByLinkedIn(String linkedInId, LoadCallback callback) {
		// Only the LinkedIn id is sent, so a successful sign-in sets uid, token, login time and
		// loggedIn but leaves the stored account and password as they were. The same holds for the
		// QQ, Weibo and Weixin sign-ins below.
		signIn("loginByLinkedIn", callback, "linkedInId", linkedInId);
	}
	public void loginByQQ(Object openId, LoadCallback callback) {
		signIn("loginByQQ", callback, "openId", openId);
	}
	public void loginByWeibo(long uid, LoadCallback callback) {
		signIn("loginByWeibo", callback, "uid", uid);
	}
	public void loginByWeixin(String openId, LoadCallback callback) {
		signIn("loginByWeixin", callback, "openId", openId);
	}
	/** The server matches the phone book it holds: the device's is read and uploaded first, then matched. */
	public void matchLocalContacts(final LoadCallback callback) {
		// The match is requested only from the upload's onFinish, after the phone book was read
		// and the upload answered. The contacts handed to that onFinish are dropped, and the match
		// goes out even when the upload was not accepted. If reading fails, no match is requested.
		uploadContacts(false, new DelegatingCallback() {
			@Override
			public void onFinish(Object contacts, LoadState state) {
				post("matchLocalContacts", callback);
			}
		}.setCallback(callback));
	}
	public void meetingCheckin(int meetingId, LoadCallback callback) {
		post("meetingCheckin", callback, "meetingId", meetingId);
	}
	public void ocrCard(int type, byte[] cardData, LoadCallback callback) {
		// The card image is the request body, while type and the token go in the query string. A
		// null cardData is sent as an empty body.
		upload("ocrCard", cardData, callback, "type", type);
	}
	public void praise(Object userId, int id, int type, String content, LoadCallback callback) {
		post("praise", callback, "userId", userId, "id", id, "type", type, "content", content);
	}
	public void praiseGroupTopic(Object topicId, LoadCallback callback) {
		post("praiseGroupTopic", callback, "topicId", topicId);
	}
	public void praiseSupplyDemand(Object userId, int infoId, Object ownerId, int praiseType, String content, LoadCallback callback) {
		post("praiseSupplyDemand", callback, "userId", userId, "infoId", infoId, "ownerId", ownerId, "praiseType", praiseType, "content", content);
	}
	public void prepareSession(boolean refresh, LoadCallback callback) {
		// refresh is sent as "true" or "false".
		post("prepareSession", callback, "refresh", refresh);
	}
	public void promotePurchase(int purchaseId, JSONArray uids, LoadCallback callback) {
		post("promotePurchase", callback, "purchaseId", purchaseId, "uids", uids);
	}
	public void publishDailyDynamic(String content, byte[] imageData, LoadCallback callback) {
		// The image bytes are the body and the text goes in the query. With no image, the body is
		// empty and the content is still sent.
		upload("publishDailyDynamic", imageData, callback, "content", content);
	}
	public void publishGroupMessage(int groupId, String content, Object title, Object url, LoadCallback callback) {
		post("publishGroupMessage", callback, "groupId", groupId, "content", content, "title", title, "url", url);
	}
	public void publishGroupTopic(int groupId, String keywords, String contactMobile, String contactEmail, LoadCallback callback) {
		post("publishGroupTopic", callback, "groupId", groupId, "keywords", keywords, "contactMobile", contactMobile, "contactEmail", contactEmail);
	}
	public void publishPurchase(String productName, String count, String unit, String productDescribe, String endTimeView, String phone, boolean sampleChecked, String maxPrice, String purchaseType, String province, String city, String area, boolean freightChecked, String userName, String industryCode, LoadCallback callback) {
		post("publishPurchase", callback, "productName", productName, "count", count, "unit", unit, "productDescribe", productDescribe, "endTimeView", endTimeView, "phone", phone, "sampleChecked", sampleChecked, "maxPrice", maxPrice, "purchaseType", purchaseType, "province", province, "city", city, "area", area, "freightChecked", freightChecked, "userName", userName, "industryCode", industryCode);
	}
	public void publishSdrInfo(Object infoType, String content, int recruitType, LoadCallback callback) {
		post("publishSdrInfo", callback, "infoType", infoType, "content", content, "recruitType", recruitType);
	}
	public void publishTakeBusiness(int takeBusinessId, int productId, String productName, String brandName, String price, String unit, int bookingType, String productInfo, String regionCode, String phoneNumber, JSONArray images, ApiRequest callback) {
		post("publishTakeBusiness", callback, "takeBusinessId", takeBusinessId, "productId", productId, "productName", productName, "brandName", brandName, "price", price, "unit", unit, "bookingType", bookingType, "productInfo", productInfo, "regionCode", regionCode, "phoneNumber", phoneNumber, "images", images);
	}
	public void pushProductToUsers(int productId, String userIds, LoadCallback callback) {
		post("pushProductToUsers", callback, "productId", productId, "userIds", userIds);
	}
	public void queryWithStatistics(long uid, LoadCallback callback, Object statistics) {
		// PeerUpdate stores the answered user in the chat-peer cache before the callback runs.
		post("queryWithStatistics", new PeerUpdate().setCallback(callback("queryWithStatistics", callback, false)), "uid", uid);
	}
	public void quitGroup(long groupId, ApiRequest callback) {
		chat("quitGroup", callback, "groupId", groupId);
	}
	public void recommendDemand(LoadCallback callback, int recType) {
		post("recommendDemand", callback, "recType", recType);
	}
	public void recommendProducts(int pageSize, int page, String iuCode, String keyword, Object filter, boolean refresh, String industryCode, LoadCallback callback) {
		post("recommendProducts", new ProductCount().setCallback(callback("recommendProducts", callback, false)), "pageSize", pageSize, "page", page, "iuCode", iuCode, "keyword", keyword, "filter", filter, "refresh", refresh, "industryCode", industryCode);
	}
	public void recordBidPhoneCall(int purchaseId, int bidId, long uid, LoadCallback callback) {
		post("recordBidPhoneCall", callback, "purchaseId", purchaseId, "bidId", bidId, "uid", uid);
	}
	public void recordContactAction(Object uid, String contact, int purchaseId, int bidId, LoadCallback callback) {
		post("recordContactAction", callback, "uid", uid, "contact", contact, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void refreshAccountInfo(LoadCallback callback) {
		session("refreshAccountInfo", callback);
	}
	public void refreshCounts() {
		// There is no caller callback here. CountsUpdate wraps whatever setLoadCallback last
		// stored, possibly null, and updates the unread counters, the sessions row and listeners
		// from the answer.
		post("refreshCounts", new CountsUpdate().setCallback(callback(null, null, false)));
	}
	public void refreshCurrentUser(LoadCallback callback) {
		session("refreshCurrentUser", callback);
	}
	public void refreshCurrentUser(ApiRequest callback) {
		// The ApiRequest is first wrapped by callback() and then by ProfileUpdate. The profile is
		// therefore saved before the request's onFinish, which gets the raw JSONObject, not an
		// ApiResponse.
		session("refreshCurrentUser", callback);
	}
	public void refreshMyProducts(LoadCallback callback) {
		post("refreshMyProducts", callback);
	}
	public void refreshSupplyDemandInfo(String supplyInfo, String demandInfo, String recruitInfo, LoadCallback callback) {
		post("refreshSupplyDemandInfo", callback, "supplyInfo", supplyInfo, "demandInfo", demandInfo, "recruitInfo", recruitInfo);
	}
	public void refreshSupplyDemandRecruit(String supplyInfo, String demandInfo, String recruitInfo, LoadCallback callback) {
		post("refreshSupplyDemandRecruit", callback, "supplyInfo", supplyInfo, "demandInfo", demandInfo, "recruitInfo", recruitInfo);
	}
	public void refreshUserData(LoadCallback callback) {
		session("refreshUserData", callback);
	}
	public void refuseGroupApply(int groupId, JSONArray uids, LoadCallback callback) {
		post("refuseGroupApply", callback, "groupId", groupId, "uids", uids);
	}
	public void register(String account, String password, LoadCallback callback) {
		// Sent as account and password, and kept as such in the profile on success. An answer
		// without a token leaves the profile unchanged.
		signIn("register", callback, "account", account, "password", password);
	}
	public void registerPhoneUser(String account, String chineseName, String code, String password, LoadCallback callback) {
		// chineseName and code are sent but not kept. Only account and password are stored, and
		// only when the answer carries a token and a Profile.
		signIn("registerPhoneUser", callback, "account", account, "chineseName", chineseName, "code", code, "password", password);
	}
	public void reloadCurrentUser(LoadCallback callback) {
		session("reloadCurrentUser", callback);
	}
	public void removeFavoriteProduct(int productId, LoadCallback callback) {
		// Mirrors addFavoriteProduct: FavoriteUpdate removes productId from the local store once
		// Result.result is present.
		post("removeFavoriteProduct", new FavoriteUpdate(productId, false).setCallback(callback(null, callback, false)), "productId", productId);
	}
	public void removeGroupMembers(int groupId, Object uids, LoadCallback callback) {
		post("removeGroupMembers", callback, "groupId", groupId, "uids", uids);
	}
	public void removeMeetingFavorite(int meetingId, LoadCallback callback) {
		post("removeMeetingFavorite", callback, "meetingId", meetingId);
	}
	public void removeMembers(long groupId, JSONArray memberIds, ApiRequest callback) {
		chat("removeMembers", callback, "groupId", groupId, "memberIds", memberIds);
	}
	public void replyCardExchange(long uid, int reply, LoadCallback callback) {
		post("replyCardExchange", callback, "uid", uid, "reply", reply);
	}
	public void replyGroupTopicComment(Object commentId, int replyType, String quoteText, String text, long targetUid, LoadCallback callback) {
		post("replyGroupTopicComment", callback, "commentId", commentId, "replyType", replyType, "quoteText", quoteText, "text", text, "targetUid", targetUid);
	}
	public void reportChatMessage(long targetUid, String reason, LoadCallback callback) {
		post("reportChatMessage", callback, "targetUid", targetUid, "reason", reason);
	}
	public void reportContactPhone(long productUserUid, String mobilePhone, int type, LoadCallback callback) {
		post("reportContactPhone", callback, "productUserUid", productUserUid, "mobilePhone", mobilePhone, "type", type);
	}
	public void reportUser(int reportType, long targetUid, String reason, String content, LoadCallback callback) {
		post("reportUser", callback, "reportType", reportType, "targetUid", targetUid, "reason", reason, "content", content);
	}
	public void republishPurchase(String productName, String count, String unit, String productDescribe, String endTimeView, String phone, int id, boolean sampleChecked, String maxPrice, String purchaseType, String province, String city, String area, boolean freightChecked, String userName, String industryCode, LoadCallback callback) {
		post("republishPurchase", callback, "productName", productName, "count", count, "unit", unit, "productDescribe", productDescribe, "endTimeView", endTimeView, "phone", phone, "id", id, "sampleChecked", sampleChecked, "maxPrice", maxPrice, "purchaseType", purchaseType, "province", province, "city", city, "area", area, "freightChecked", freightChecked, "userName", userName, "industryCode", industryCode);
	}
	public void requestBannedUserState(LoadCallback callback) {
		post("requestBannedUserState", callback);
	}
	public void requestBlockState(long peerId, LoadCallback callback) {
		post("requestBlockState", callback, "peerId", peerId);
	}
	public void requestCardExchange(long uid, int requestType, LoadCallback callback) {
		post("requestCardExchange", callback, "uid", uid, "requestType", requestType);
	}
	public void requestCompanyValidate(String email, String companyName, String industryCode, String cardUrl, LoadCallback callback) {
		post("requestCompanyValidate", callback, "email", email, "companyName", companyName, "industryCode", industryCode, "cardUrl", cardUrl);
	}
	public void requestFeedbackToMe(LoadCallback callback) {
		post("requestFeedbackToMe", callback);
	}
	public void requestFriendState(long userId, LoadCallback callback, Object statistics) {
		post("requestFriendState", callback, "userId", userId);
	}
	public void requestGroupDetail(int groupId, LoadCallback callback) {
		post("requestGroupDetail", callback, "groupId", groupId);
	}
	public void requestGroupIndex(LoadCallback callback) {
		post("requestGroupIndex", callback);
	}
	/** Refreshes the phone-book contacts (AddContacts2Activity): the local copy and the upload. */
	public void requestUpdate(boolean force, LoadCallback callback) {
		uploadContacts(force, callback);
	}
	public void resendActivationCode(String account, LoadCallback callback) {
		post("resendActivationCode", callback, "account", account);
	}
	public void resetGroupApplyNotice(LoadCallback callback) {
		post("resetGroupApplyNotice", callback);
	}
	public void resetPassword(String code, String phone, String password, LoadCallback callback) {
		post("resetPassword", callback, "code", code, "phone", phone, "password", password);
	}
	public void saveGps(String longitude, String latitude, LoadCallback callback) {
		post("saveGps", callback, "longitude", longitude, "latitude", latitude);
	}
	public void saveGps2(String longitude, String latitude, LoadCallback callback) {
		post("saveGps2", callback, "longitude", longitude, "latitude", latitude);
	}
	public void savePrivacySetting(boolean cardIndustry, boolean cardCity, boolean disturb, boolean push, boolean voice, Object slot1, Object slot0, boolean cardAgree, LoadCallback callback) {
		post("savePrivacySetting", callback, "cardIndustry", cardIndustry, "cardCity", cardCity, "disturb", disturb, "push", push, "voice", voice, "slot1", slot1, "slot0", slot0, "cardAgree", cardAgree);
	}
	public void saveProduct(JSONObject basicInfo, String bidType, LoadCallback callback) {
		post("saveProduct", callback, "basicInfo", basicInfo, "bidType", bidType);
	}
	public void saveUserProfile(boolean nameOrJobChanged, LoadCallback callback) {
		// The profile is serialised with toJson() at call time and sent whole as one parameter.
		// Edits made after this call are not included.
		post("saveUserProfile", callback, "nameOrJobChanged", nameOrJobChanged, "profile", profile.toJson());
	}
	public void scanCard(int type, byte[] cardData, LoadCallback callback) {
		upload("scanCard", cardData, callback, "type", type);
	}
	public void searchMeetings(int page, String keyword, LoadCallback callback) {
		post("searchMeetings", callback, "page", page, "keyword", keyword);
	}
	public void searchProducts(String keyword, long lastProductId, int page, int pageSize, String cityName, String industryCode, LoadCallback callback) {
		// ProductCount runs on search results as well, so the industry counts follow the last
		// product page loaded by any of these requests.
		post("searchProducts", new ProductCount().setCallback(callback("searchProducts", callback, false)), "keyword", keyword, "lastProductId", lastProductId, "page", page, "pageSize", pageSize, "cityName", cityName, "industryCode", industryCode);
	}
	public void searchPromoteUsers(int startIndex, String purchaseDescribe, LoadCallback callback) {
		post("searchPromoteUsers", callback, "startIndex", startIndex, "purchaseDescribe", purchaseDescribe);
	}
	public void searchSDRUsers(int page, String supplyKeyword, String demandKeyword, String recruitKeyword, String cityCode, String industryCode, LoadCallback callback) {
		post("searchSDRUsers", callback, "page", page, "supplyKeyword", supplyKeyword, "demandKeyword", demandKeyword, "recruitKeyword", recruitKeyword, "cityCode", cityCode, "industryCode", industryCode);
	}
	public void searchUsers(String keyword, String cityName, int tagId, String industryCode, int page, int pageSize, LoadCallback callback) {
		post("searchUsers", callback, "keyword", keyword, "cityName", cityName, "tagId", tagId, "industryCode", industryCode, "page", page, "pageSize", pageSize);
	}
	public void sendAccountValidation(String account, LoadCallback callback) {
		post("sendAccountValidation", callback, "account", account);
	}
	public void sendActiveEmail(String email, LoadCallback callback) {
		post("sendActiveEmail", callback, "email", email);
	}
	public void sendCardByPhone(Object mobiles, JSONArray uids, Object mobile, LoadCallback callback) {
		post("sendCardByPhone", callback, "mobiles", mobiles, "uids", uids, "mobile", mobile);
	}
	public void sendCardToAccount(String account, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("sendCardToAccount", callback, "account", account, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void sendCardToServerId(long serverId, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("sendCardToServerId", callback, "serverId", serverId, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void sendCardToUid(long uid, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("sendCardToUid", callback, "uid", uid, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void sendComment(long ownerUid, String content, String inputKey, long targetUid, int newFrom, LoadCallback callback) {
		post("sendComment", callback, "ownerUid", ownerUid, "content", content, "inputKey", inputKey, "targetUid", targetUid, "newFrom", newFrom);
	}
	public void sendEmailValidation(int type, String email, String validateType, int codeType, LoadCallback callback) {
		post("sendEmailValidation", callback, "type", type, "email", email, "validateType", validateType, "codeType", codeType);
	}
	public void sendForgetPasswordEmail(String email, LoadCallback callback) {
		post("sendForgetPasswordEmail", callback, "email", email);
	}
	public void sendFriendRequest(long targetUid, String message, int purchaseId, int bidId, LoadCallback callback) {
		post("sendFriendRequest", callback, "targetUid", targetUid, "message", message, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void sendFriendRequests(JSONArray phoneNumbers, JSONArray userIds, long uid, LoadCallback callback) {
		post("sendFriendRequests", callback, "phoneNumbers", phoneNumbers, "userIds", userIds, "uid", uid);
	}
	public void sendGroupTopicComment(int topicId, String text, LoadCallback callback) {
		post("sendGroupTopicComment", callback, "topicId", topicId, "text", text);
	}
	public void sendMeetingComment(int meetingId, String content, LoadCallback callback) {
		post("sendMeetingComment", callback, "meetingId", meetingId, "content", content);
	}
	public void sendMessage(long otherUserId, String content, int topicId, boolean fromReceiveBid, int purchaseId, int bidId, LoadCallback callback) {
		post("sendMessage", callback, "otherUserId", otherUserId, "content", content, "topicId", topicId, "fromReceiveBid", fromReceiveBid, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void sendMobileValidation(int type, String mobile, String validateType, int codeType, LoadCallback callback) {
		post("sendMobileValidation", callback, "type", type, "mobile", mobile, "validateType", validateType, "codeType", codeType);
	}
	public void sendReply(int commentId, int trendId, String content, String inputKey, long touid, LoadCallback callback) {
		post("sendReply", callback, "commentId", commentId, "trendId", trendId, "content", content, "inputKey", inputKey, "touid", touid);
	}
	public void sendValidateCode(int type, String mobile, LoadCallback callback) {
		post("sendValidateCode", callback, "type", type, "mobile", mobile);
	}
	public void sendValidateCode(int type, String mobile, ApiRequest callback) {
		// Same endpoint and parameters as the LoadCallback form above; the ApiRequest gets the raw
		// JSONObject.
		post("sendValidateCode", callback, "type", type, "mobile", mobile);
	}
	public void sendValidationCode(int type, String mobile, String validateType, int codeType, LoadCallback callback) {
		post("sendValidationCode", callback, "type", type, "mobile", mobile, "validateType", validateType, "codeType", codeType);
	}
	public void sendVerifyCode(String phone, LoadCallback callback) {
		post("sendVerifyCode", callback, "phone", phone);
	}
	public void sendVoiceMessage(long contactUid, int topicId, byte[] voiceData, int lengthInSeconds, boolean fromReceiveBid, int purchaseId, int bidId, LoadCallback callback) {
		// The voice bytes are the body, and the other values, token included, go in the query
		// string. A null voiceData sends an empty body.
		upload("sendVoiceMessage", voiceData, callback, "contactUid", contactUid, "topicId", topicId, "lengthInSeconds", lengthInSeconds, "fromReceiveBid", fromReceiveBid, "purchaseId", purchaseId, "bidId", bidId);
	}
	public void setUserBlock(long targetUserUid, int blockStatus, LoadCallback callback) {
		post("setUserBlock", callback, "targetUserUid", targetUserUid, "blockStatus", blockStatus);
	}
	public void shareLink(String platform, String uid, String url, LoadCallback callback) {
		post("shareLink", callback, "platform", platform, "uid", uid, "url", url);
	}
	public void shareLinkDetail(String source, String shareType, long uid, long srcUid, String url, String title, LoadCallback callback) {
		post("shareLinkDetail", callback, "source", source, "shareType", shareType, "uid", uid, "srcUid", srcUid, "url", url, "title", title);
	}
	public void soldOutPurchase(int purchaseId, String closeReason, LoadCallback callback) {
		post("soldOutPurchase", callback, "purchaseId", purchaseId, "closeReason", closeReason);
	}
	public void spread(int newsId, long ownerId, LoadCallback callback) {
		post("spread", callback, "newsId", newsId, "ownerId", ownerId);
	}
	public void spreadNews(int newsId, int industryId, int siteId, String simpleContent, String articleName, String siteName, LoadCallback callback) {
		post("spreadNews", callback, "newsId", newsId, "industryId", industryId, "siteId", siteId, "simpleContent", simpleContent, "articleName", articleName, "siteName", siteName);
	}
	public void submitBidEvaluation(int purchaseId, Object bidId, int selectedRating, String content, ApiRequest callback) {
		post("submitBidEvaluation", callback, "purchaseId", purchaseId, "bidId", bidId, "selectedRating", selectedRating, "content", content);
	}
	public void submitBidPrice(int productId, int purchaseId, double bidPrice, LoadCallback callback) {
		// The double is sent through String.valueOf, so 12.5 goes as "12.5" and 10 as "10.0".
		post("submitBidPrice", callback, "productId", productId, "purchaseId", purchaseId, "bidPrice", bidPrice);
	}
	public void submitComplaint(int reportType, long id, String content, Object images, LoadCallback callback) {
		post("submitComplaint", callback, "reportType", reportType, "id", id, "content", content, "images", images);
	}
	public void submitPurchaseEvaluation(Object bidId, int selectedOption, String content, ApiRequest callback) {
		post("submitPurchaseEvaluation", callback, "bidId", bidId, "selectedOption", selectedOption, "content", content);
	}
	public void submitUserProfile(boolean nameOrJobChanged, LoadCallback callback) {
		// Same as saveUserProfile with a different endpoint: the profile's JSON at call time is
		// sent under "profile".
		post("submitUserProfile", callback, "nameOrJobChanged", nameOrJobChanged, "profile", profile.toJson());
	}
	public void syncChatState(LoadCallback callback) {
		post("syncChatState", callback);
	}
	public void syncGroupState(LoadCallback callback) {
		post("syncGroupState", callback);
	}
	public void trackEvent(String eventId, String label, LoadCallback callback) {
		post("trackEvent", callback, "eventId", eventId, "label", label);
	}
	public void unfavoriteProduct(int id, LoadCallback callback) {
		post("unfavoriteProduct", callback, "id", id);
	}
	public void updateBidInterest(int purchaseId, int bidId, int usergoodflag, LoadCallback callback) {
		post("updateBidInterest", callback, "purchaseId", purchaseId, "bidId", bidId, "usergoodflag", usergoodflag);
	}
	public void updateCompanyApply(int applyId, int state, LoadCallback callback) {
		post("updateCompanyApply", callback, "applyId", applyId, "state", state);
	}
	public void updateCompanyProfile(JSONObject requestBody, LoadCallback callback) {
		post("updateCompanyProfile", callback, "requestBody", requestBody);
	}
	public void updateEducation(JSONArray added, JSONArray edited, JSONArray deleted, LoadCallback callback) {
		post("updateEducation", callback, "added", added, "edited", edited, "deleted", deleted);
	}
	public void updateEducations(JSONArray addedEducations, JSONArray editedEducations, JSONArray deletedEducations, LoadCallback callback) {
		post("updateEducations", callback, "addedEducations", addedEducations, "editedEducations", editedEducations, "deletedEducations", deletedEducations);
	}
	public void updateGroupEvent(JSONObject eventJson, LoadCallback callback) {
		post("updateGroupEvent", callback, "eventJson", eventJson);
	}
	public void updateGroupInfo(long groupId, Object groupName, String groupDesc, ApiRequest callback) {
		chat("updateGroupInfo", callback, "groupId", groupId, "groupName", groupName, "groupDesc", groupDesc);
	}
	public void updateIndustryAndIdentity(String username, Object iuCode, Object code, LoadCallback callback) {
		post("updateIndustryAndIdentity", callback, "username", username, "iuCode", iuCode, "code", code);
	}
	public void updateJobs(JSONArray addedJobs, JSONArray editedJobs, JSONArray deletedJobs, LoadCallback callback) {
		post("updateJobs", callback, "addedJobs", addedJobs, "editedJobs", editedJobs, "deletedJobs", deletedJobs);
	}
	public void updateLocation(String longitude, String latitude, LoadCallback callback) {
		post("updateLocation", callback, "longitude", longitude, "latitude", latitude);
	}
	public void updateProfile(boolean modifyCompanyAndJobName, LoadCallback callback) {
		// The flag is sent as modifyCompanyAndJobName, and the profile's JSON at call time is sent
		// under "profile".
		post("updateProfile", callback, "modifyCompanyAndJobName", modifyCompanyAndJobName, "profile", profile.toJson());
	}
	public void updateQqOpenId(Object openId, LoadCallback callback) {
		post("updateQqOpenId", callback, "openId", openId);
	}
	public void updateUserIndustry(String industryCodes, LoadCallback callback) {
		post("updateUserIndustry", callback, "industryCodes", industryCodes);
	}
	public void updateUserProfile(boolean nameOrJobChanged, LoadCallback callback) {
		post("updateUserProfile", callback, "nameOrJobChanged", nameOrJobChanged, "profile", profile.toJson());
	}
	public void updateUserSettings(Object messageNotify, Object feedNotify, Object commentNotify, Object sound, Object vibrate, boolean showPhone, boolean showEmail, Object addFriendVerify, LoadCallback callback) {
		post("updateUserSettings", callback, "messageNotify", messageNotify, "feedNotify", feedNotify, "commentNotify", commentNotify, "sound", sound, "vibrate", vibrate, "showPhone", showPhone, "showEmail", showEmail, "addFriendVerify", addFriendVerify);
	}
	public void updateWeiboUid(long weiboUid, LoadCallback callback) {
		post("updateWeiboUid", callback, "weiboUid", weiboUid);
	}
	public void updateWeixinOpenId(String openId, LoadCallback callback) {
		post("updateWeixinOpenId", callback, "openId", openId);
	}
	public void updateWorks(JSONArray added, JSONArray edited, JSONArray deleted, LoadCallback callback) {
		post("updateWorks", callback, "added", added, "edited", edited, "deleted", deleted);
	}
	public void uploadBusinessCard(JSONObject card, byte[] photoData, LoadCallback callback) {
		// The card object goes in the query as its JSON text, and the photo is the body.
		upload("uploadBusinessCard", photoData, callback, "card", card);
	}
	public void uploadChineseNameCard(String chineseName, byte[] cardData, LoadCallback callback) {
		upload("uploadChineseNameCard", cardData, callback, "chineseName", chineseName);
	}
	public void uploadCompanyLogo(int companyId, byte[] logoData, LoadCallback callback) {
		upload("uploadCompanyLogo", logoData, callback, "companyId", companyId);
	}
	public void uploadLocation(String longitude, String latitude, LoadCallback callback) {
		post("uploadLocation", callback, "longitude", longitude, "latitude", latitude);
	}
	public void uploadNameCard(int type, byte[] cardData, LoadCallback callback) {
		upload("uploadNameCard", cardData, callback, "type", type);
	}
	public void uploadNameCard(String chineseName, String company, String job, byte[] cardData, LoadCallback callback) {
		upload("uploadNameCard", cardData, callback, "chineseName", chineseName, "company", company, "job", job);
	}
	public void uploadProductPictures(int productId, JSONArray newPics, JSONArray deletedPics, JSONArray deletedPicIds, String bidType, String frontImageUrl, int frontIndex, LoadCallback callback) {
		post("uploadProductPictures", callback, "productId", productId, "newPics", newPics, "deletedPics", deletedPics, "deletedPicIds", deletedPicIds, "bidType", bidType, "frontImageUrl", frontImageUrl, "frontIndex", frontIndex);
	}
	public void uploadUserImage(byte[] imageData, LoadCallback callback) {
		// Only the token goes in the query; the image is the whole body. Signed out, the query is
		// empty.
		upload("uploadUserImage", imageData, callback);
	}
	public void uploadUserPhoto(byte[] imageData, LoadCallback callback) {
		upload("uploadUserPhoto", imageData, callback);
	}
	public void validateMobile(String code, String mobile, LoadCallback callback) {
		post("validateMobile", callback, "code", code, "mobile", mobile);
	}
	public void validateMobile(String code, String mobile, ApiRequest callback) {
		// Same request as the LoadCallback form above; the ApiRequest gets the raw JSONObject
		// through forRequest.
		post("validateMobile", callback, "code", code, "mobile", mobile);
	}
	public void validatePhoneAccount(String phone, String code, LoadCallback callback) {
		post("validatePhoneAccount", callback, "phone", phone, "code", code);
	}
	public void verifyRegCode(String verifyCode, String mobileOrEmail, LoadCallback callback) {
		post("verifyRegCode", callback, "verifyCode", verifyCode, "mobileOrEmail", mobileOrEmail);
	}

	public void getFavoriteProducts(int page, int pageSize, LoadCallback callback) {
		post("getFavoriteProducts", callback, "page", page, "pageSize", pageSize);
	}
	public void getFilterMeetingList(int page, int dateType, int countryId, int cityId, int industryId, LoadCallback callback) {
		post("getFilterMeetingList", callback, "page", page, "dateType", dateType, "countryId", countryId, "cityId", cityId, "industryId", industryId);
	}
	public void getGroupApplyList(int page, int pageSize, LoadCallback callback) {
		post("getGroupApplyList", callback, "page", page, "pageSize", pageSize);
	}
	public void getGroupEventMembers(int groupEventId, int page, int pageSize, LoadCallback callback) {
		post("getGroupEventMembers", callback, "groupEventId", groupEventId, "page", page, "pageSize", pageSize);
	}
	public void getGroupTopics(int groupId, int page, int pageSize, LoadCallback callback) {
		post("getGroupTopics", callback, "groupId", groupId, "page", page, "pageSize", pageSize);
	}
	public void loadRecommendSellerList(LoadCallback callback, int recType) {
		post("loadRecommendSellerList", callback, "recType", recType);
	}
	public void recommendSupply(LoadCallback callback, int recType) {
		post("recommendSupply", callback, "recType", recType);
	}

	public void getAccuratePushHistory(int page, LoadCallback callback) {
		post("getAccuratePushHistory", callback, "page", page);
	}
	public void getAccuratePushServiceInfo(LoadCallback callback) {
		post("getAccuratePushServiceInfo", callback);
	}
	public void getBargainDetail(int bargainId, LoadCallback callback) {
		post("getBargainDetail", callback, "bargainId", bargainId);
	}
	public void getGeneralizeHistory(int page, LoadCallback callback) {
		post("getGeneralizeHistory", callback, "page", page);
	}
	public void replyBargain(int bargainId, String price, LoadCallback callback) {
		post("replyBargain", callback, "bargainId", bargainId, "price", price);
	}

	/** The buy-feed page of {@link com.bellatro.client.android.network.ApiManager}. */
	public void loadProductList(int pageSize, int page, String iuCode, String cityName, Object filter, boolean refresh, String keyword, ApiRequest callback) {
		// Hits getProductList with cityName sent under the areaCode key, the same keys as the
		// second getProductList form. ProductCount runs first, then the ApiRequest gets the raw
		// JSONObject.
		post("getProductList", new ProductCount().setCallback(callback("getProductList", callback, false)), "pageSize", pageSize, "page", page, "iuCode", iuCode, "areaCode", cityName, "filter", filter, "refresh", refresh, "keyword", keyword);
	}

}
