/*
 * Stand-in for the Facebook SDK 3's Request: Graph requests answered from the session's device
 * account (Session). "me" (GET) gives its profile: id, name, email and picture.data.url from the
 * account's user data "id", "name" and "picture" (id defaults to a number derived from the account
 * name, name to the account name, no picture without one), cut to the "fields" asked for.
 * "me/feed" and "me/photos" (POST) need publish_actions; each post is kept in POSTS (newest last,
 * its parameters with "from" and "path") and answered with its id. A session that is not open, or
 * whose token the account no longer holds, gets error 190. executeAndWait answers on the calling
 * thread; executeAsync answers on the main looper.
 */
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	/** Every post made, newest last. */
	public static final List<JSONObject> POSTS = Collections.synchronizedList(new ArrayList<JSONObject>());

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private Callback callback;

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod) {
		this(session, graphPath, parameters, httpMethod, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	/** The user is null when the request failed. */
	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				GraphObject me = response.getGraphObject();
				callback.onCompleted(me == null ? null : new GraphUser(me.getInnerJSONObject()), response);
			}
		});
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public Response executeAndWait() {
		Response response;
		try {
			response = answer();
		} catch (JSONException e) {
			response = new Response(null, new FacebookRequestError(1, e.toString()));
		}
		if (callback != null) {
			callback.onCompleted(response);
		}
		return response;
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				executeAndWait();
			}
		});
	}

	private Response answer() throws JSONException {
		Account account = session == null ? null : session.validAccount();
		if (account == null) {
			return new Response(null, new FacebookRequestError(190, "Error validating access token: the session is invalid or has expired"));
		}
		AccountManager am = AccountManager.get(session.getContext());
		String id = am.getUserData(account, "id");
		if (id == null) {
			id = String.valueOf(account.name.hashCode() & 0x7fffffff);
		}
		JSONObject answer = new JSONObject();
		if (httpMethod == HttpMethod.GET && "me".equals(graphPath)) {
			String name = am.getUserData(account, "name");
			String picture = am.getUserData(account, "picture");
			answer.put("id", id).put("name", name == null ? account.name : name).put("email", account.name);
			if (picture != null) {
				answer.put("picture", new JSONObject().put("data", new JSONObject().put("url", picture)));
			}
			String fields = parameters.getString("fields");
			if (fields != null) {
				List<String> asked = Arrays.asList(fields.split(","));
				List<String> keys = new ArrayList<String>();
				for (Iterator<String> it = answer.keys(); it.hasNext();) {
					keys.add(it.next());
				}
				for (String key : keys) {
					if (!asked.contains(key)) {
						answer.remove(key);
					}
				}
			}
		} else if (httpMethod == HttpMethod.POST && ("me/feed".equals(graphPath) || "me/photos".equals(graphPath))) {
			if (!session.getPermissions().contains("publish_actions")) {
				return new Response(null, new FacebookRequestError(200, "(#200) The user hasn't authorized the application to perform this action"));
			}
			JSONObject post = new JSONObject().put("from", id).put("path", graphPath);
			for (String key : parameters.keySet()) {
				post.put(key, parameters.getString(key));
			}
			synchronized (POSTS) {
				post.put("id", id + "_" + (POSTS.size() + 1));
				POSTS.add(post);
			}
			answer.put("id", post.getString("id"));
		} else {
			return new Response(null, new FacebookRequestError(2500, "Unknown path components: /" + graphPath));
		}
		return new Response(new GraphObject(answer), null);
	}
}
