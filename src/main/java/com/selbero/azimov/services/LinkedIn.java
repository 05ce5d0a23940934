/*
 * Wraps LinkedIn's v1 REST API through Scribe OAuth 1.0a, with the access token and secret kept in
 * UserPrefs and read back to sign each request. Most public operations wrap their network work in
 * a worker Runnable. When no token is stored, they first post an authorization request on the
 * event bus and run the worker only if the authorization result is true; a false result and a null
 * result are reported differently. Results reach callers through callbacks, often from a
 * background thread. shareConnections chains getProfile, then getFriends, then a profile update.
 * The share flows show a dialog, then post from a background thread.
 */
package com.selbero.azimov.services;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.config.AppConfig;
import com.pritelor.config.AuthConfig;
import com.pritelor.config.InfoConfig;
import com.pritelor.config.LocalizedStrings;
import com.pritelor.core.module.Friend;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.callback.ActionCallback;
import com.selbero.azimov.interfaces.FinishCallback;
import com.selbero.azimov.callback.FriendsCallback;
import com.selbero.azimov.callback.ProfileCallback;
import com.selbero.azimov.data.DataObject;
import com.selbero.azimov.data.GlobalSettings;
import com.selbero.azimov.data.StorageManager;
import com.selbero.azimov.data.UserPrefs;
import com.selbero.azimov.data.bus.BusProvider;
import com.selbero.azimov.filter.TargetHolder;
import com.selbero.azimov.util.Logger;
import com.selbero.azimov.util.Util;
import com.selbero.azimov.util.feedback.MessageBuilder;
import com.selbero.azimov.util.feedback.MessageFactory;
import com.selbero.azimov.util.ImageUtils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.LinkedInApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Response;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public class LinkedIn {

  /**
   * The suffix is appended with '?', so endpoints passed here must not already carry a query
   * string. The body is parsed as an org.json object, which throws JSONException if the body is
   * not a JSON object.
   */
  private static JSONObject getJson(Verb method, String sEndPoint) throws JSONException {
    Response response = LinkedIn.request(method, sEndPoint + "?format=json");
    return new JSONObject(response.getBody());
  }

  /**
   * Sends the same request as getJson but parses the body with Jayway's default JSON provider, so
   * the result can be queried with JsonPath.read in getProfile.
   */
  private static Object getObject(Verb method, String sEndPoint) throws JSONException {
    Response response = LinkedIn.request(method, sEndPoint + "?format=json");
    return Configuration.defaultConfiguration().jsonProvider().parse(response.getBody());
  }

  /**
   * Builds a fresh service, signs with the stored token and sends synchronously. send() blocks
   * until the response arrives, which is why callers invoke it only inside worker Runnables.
   */
  private static Response request(Verb method, String sEndPoint) {
    OAuthService service = createService();
    Token accessToken = loadAccessToken(Controller.getContext());
    OAuthRequest request = new OAuthRequest(method, sEndPoint);
    service.signRequest(accessToken, request);
    return request.send();
  }

  /**
   * Missing preference keys yield empty strings; isLoggedIn treats those as logged out rather than
   * as a usable token.
   */
  private static Token loadAccessToken(Context context) {
    String token = UserPrefs.getDefault().getString("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN", "");
    String secret = UserPrefs.getDefault().getString("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET", "");
    return new Token(token, secret);
  }

  /**
   * Only checks that both parts are stored and non-empty; it does not verify the token with the
   * server.
   */
  public static boolean isLoggedIn() {
    Token accessToken = loadAccessToken(Controller.getContext());
    return !TextUtils.isEmpty(accessToken.getToken()) && !TextUtils.isEmpty(accessToken.getSecret());
  }

  /**
   * The key strings must match those in loadAccessToken and clearAccessToken exactly, or a saved
   * token would never be read back.
   */
  public static void saveAccessToken(Token accessToken) {
    UserPrefs prefs = UserPrefs.getDefault();
    prefs.putString("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN", accessToken.getToken());
    prefs.putString("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET", accessToken.getSecret());
  }

  /**
   * After removal isLoggedIn returns false, so the next operation goes through authorize again.
   */
  public static void clearAccessToken(Context context) {
    UserPrefs prefs = UserPrefs.getDefault();
    prefs.remove("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN");
    prefs.remove("LinkedInShare_F.PREF_KEY_ACCESS_TOKEN_SECRET");
  }

  /**
   * The API key and secret come from AuthConfig and the scope comes from getAccessKey. The
   * callback URL is fixed.
   */
  public static OAuthService createService() {
    return new ServiceBuilder()
      .provider(LinkedInApi.class)
      .apiKey(AuthConfig.linkedinKey())
      .apiSecret(AuthConfig.linkedinSecret())
      .callback("http://linkedincallback.example")
      .scope(getAccessKey())
      .build();
  }

  /**
   * Turns a '+'-joined scope into a space-separated one, so "a+b" becomes "a b". The regex escapes
   * '+' so that it matches a literal plus. A null scope passes through unchanged.
   */
  public static String getAccessKey() {
    String key = AppConfig.linkedinScope();
    if (key != null) {
      key = key.replaceAll("\\+", " ");
    }
    return key;
  }

  /**
   * If both settings are already stored, the callback gets true at once and no network call is
   * made.
   */
  public static void syncEmailAndId(final FinishCallback callback) {
    if (GlobalSettings.getInstance().contains("Sync_social_network_id") &&
      GlobalSettings.getInstance().contains("Sync_social_network_email")) {
      callback.onFinish(true);
      return;
    }

    final Thread thread = new Thread(new Runnable() {
      @Override
      @SuppressLint("CommitPrefEdits")
      public void run() {
        try {
          // getString throws when "id" or "emailAddress" is absent; the catch below then reports
          // false.
          JSONObject profile = LinkedIn.getJson(Verb.GET, "https://api.linkedin.com/v1/people/~:(id,email-address)");
          String id = profile.getString("id");
          String email = profile.getString("emailAddress");

          // The id is stored with the "li:::" prefix, so id "abc" becomes "li:::abc", the same
          // form getFriends uses. commit writes synchronously, which is acceptable here because
          // this runs on the worker.
          GlobalSettings.getInstance().getPreferences().edit()
            .putString("Sync_social_network_id", "li:::" + id)
            .putString("Sync_social_network_email", email)
            .commit();

          callback.onFinish(true);
        } catch (Exception e) {
          Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInEmailAndId", e);
          callback.onFinish(false);
        }
      }
    });

    // After authorization, thread.run() executes the worker on whichever thread delivers the
    // callback instead of starting a new one. A null result is passed through as null, so the
    // caller can tell it apart from false.
    if (!LinkedIn.isLoggedIn()) {
      LinkedIn.authorize(new FinishCallback() {
        @Override
        public void onFinish(Boolean result) {
          if (result != null) {
            if (result) {
              thread.run();
            } else {
              callback.onFinish(false);
            }
          } else {
            callback.onFinish(null);
          }
        }
      });
    } else {
      thread.start();
    }
  }

  /**
   * Delivers a pair of (small picture URL, original picture URL). A missing pictureUrl becomes an
   * empty string through optString.
   */
  public static void getProfilePictures(final Activity activity, final ActionCallback<Pair<String, String>> callback) {
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          JSONObject profile = LinkedIn.getJson(Verb.GET, "https://api.linkedin.com/v1/people/~:(picture-url,picture-urls::(original))");
          String picUrl = profile.optString("pictureUrl");

          String picBigUrl;
          try {
            // If "pictureUrls" is absent or its values array is empty, the big URL falls back to
            // the small one, so both halves of the pair are equal.
            picBigUrl = profile.getJSONObject("pictureUrls").getJSONArray("values").getString(0);
          } catch (Exception ignore) {
            picBigUrl = picUrl;
          }

          callback.onResult(true, new Pair<String, String>(picUrl, picBigUrl));
        } catch (Exception e) {
          Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInProfile", e);
          callback.onResult(false, null);
        }
      }
    });

    if (!isLoggedIn()) {
      authorize(new FinishCallback() {
        @Override
        public void onFinish(Boolean result) {
          // A false authorization result yields (false, null), and a null result yields (null,
          // null).
          if (result != null) {
            if (result) {
              thread.run();
            } else {
              callback.onResult(false, null);
            }
          } else {
            callback.onResult(null, null);
          }
        }
      });
    } else {
      thread.start();
    }
  }

  /**
   * Produces a map that holds only the profile keys found in the response. It reports onSuccess
   * even when that map is empty, and onError(null) when the request or parsing fails.
   */
  public static void getProfile(final ProfileCallback callback) {
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        Map<String, String> fields = getProfileFieldMap();
        try {
          // The requested field list comes from AppConfig; a key from getProfileFieldMap can be
          // filled only if this list asks for the matching field.
          String endpoint = "https://api.linkedin.com/v1/people/~:(" + AppConfig.linkedinProfileFields() + ")";

          Object profile = getObject(Verb.GET, endpoint);
          Map<String, String> profileData = new HashMap<String, String>();
          for (Map.Entry<String, String> field : fields.entrySet()) {
            String key = field.getKey();
            String path = field.getValue();
            try {
              // Each path gets a "$." prefix, so "location.name" is read as "$.location.name". A
              // missing path is skipped and a null value is not stored.
              Object val = JsonPath.read(profile, "$." + path);
              if (val != null) {
                // Non-string values are stored through toString. parseSkills later parses the
                // "skills" string back with org.json.
                profileData.put(key, val.toString());
              }
            } catch (PathNotFoundException e) {
              // do nothing
            }
          }
          callback.onSuccess(profileData);
        } catch (Exception e) {
          Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInProfile", e);
          callback.onError(null);
        }
      }
    });

    if (!isLoggedIn()) {
      authorize(new FinishCallback() {
        @Override
        public void onFinish(final Boolean result) {
          if (result != null) {
            if (result) {
              thread.run();
            } else {
              callback.onError(null);
            }
          } else {
            // A null authorization result is reported as onCancelled, separate from a refusal,
            // which is reported as onError.
            callback.onCancelled();
          }
        }
      });
    } else {
      thread.start();
    }
  }

  /**
   * Builds Friend objects with "li:::"-prefixed ids. A response without "values", meaning no
   * connections, yields onSuccess with an empty list.
   */
  public static void getFriends(final FriendsCallback callback) {
    final Thread thread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String endpoint = "https://api.linkedin.com/v1/people/~/connections:(id,first-name,last-name,picture-url,picture-urls::(original))";
          JSONObject profile = LinkedIn.getJson(Verb.GET, endpoint);
          JSONArray people = new JSONArray();
          // The array is left empty when the key is absent, so the loop below runs zero times
          // instead of throwing.
          if (profile.has("values")) {
            people = profile.getJSONArray("values");
          }

          // The capacity counts private entries too, even though the loop skips them.
          List<Friend> friends = new ArrayList<Friend>(people.length());

          for (int i = 0; i < people.length(); ++i) {
            JSONObject json = people.getJSONObject(i);
            String idFriend = json.getString("id");
            if ("private".equals(idFriend)) {
              // skip connections whose profile is private
              continue;
            }
            String prefixedId = "li:::" + idFriend;
            // Missing name parts become empty strings, so an entry with only firstName "Ann" gets
            // the name "Ann ".
            String name = json.optString("firstName") + " " + json.optString("lastName");
            String pictureUrl = json.optString("pictureUrl");
            String pictureBigUrl;
            try {
              // Falls back to the small picture URL when no original-size URL is present, the same
              // rule getProfilePictures uses.
              pictureBigUrl = json.getJSONObject("pictureUrls").getJSONArray("values").getString(0);
            } catch (Exception ex) {
              pictureBigUrl = pictureUrl;
            }
            Friend friend = new Friend(prefixedId, name, pictureUrl, pictureBigUrl);
            friends.add(friend);
          }

          callback.onSuccess(friends);
        } catch (Exception e) {
          Logger.error("com.selbero.azimov.services.LinkedIn", "getLinkedInFriends", e);
          callback.onError(null);
        }
      }
    });

    if (!isLoggedIn()) {
      authorize(new FinishCallback() {
        @Override
        public void onFinish(final Boolean result) {
          // Unlike the other operations, a null result and a false result both end in
          // onError(null), so callers cannot tell a cancellation from a refusal.
          if (result != null && result) {
            thread.run();
          } else {
            callback.onError(null);
          }
        }
      });
    } else {
      thread.start();
    }
  }

  /**
   * A profile update is sent only when both getProfile and getFriends succeed. Their errors and
   * cancellation are ignored, so a failure in either step ends the chain silently.
   */
  public static void shareConnections() {
    getProfile(new ProfileCallback() {
      @Override
      public void onSuccess(final Map<String, String> userData) {
        final JSONObject profileFields = new JSONObject();
        // When the profile has no skills, "external_tags" is left out and only "connections" is
        // sent.
        if (userData.containsKey("skills")) {
          try {
            profileFields.put("external_tags", parseSkills(userData.get("skills")));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
        getFriends(new FriendsCallback() {
          @Override
          public void onSuccess(List<Friend> friendsArrayList) {
            JSONArray connections = new JSONArray();
            for (Friend friend : friendsArrayList) {
              // getFriends has already prefixed the ids, so an id "abc" is sent as "li:::abc".
              String prefixedId = friend.getId();
              connections.put(prefixedId);
            }
            try {
              profileFields.put("connections", connections);

              // The update's result goes to an empty callback and is never reported.
              AttendeeApi.getInstance().sendProfileUpdate(false, new FinishCallback() {
                @Override
                public void onFinish(Boolean result) {
                }
              }, null, profileFields);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override
          public void onError(String code) {
          }
        });
      }

      @Override
      public void onError(String code) {
      }

      @Override
      public void onCancelled() {
      }
    });
  }

  /**
   * Expects text like {"values":[{"skill":{"name":"Java"}}]} and returns
   * [{"original_id":"Java","tag":"Java"}]. A parse error stops the loop, so the tags collected
   * before it are still returned, for example two tags when the third entry is malformed.
   */
  private static JSONArray parseSkills(String skills) {
    JSONArray result = new JSONArray();
    try {
      JSONObject json = new JSONObject(skills);
      JSONArray array = json.getJSONArray("values");
      for (int i = 0; i < array.length(); i++) {
        JSONObject skill = array.getJSONObject(i);
        JSONObject tagObject = new JSONObject();
        String skillName = skill.getJSONObject("skill").getString("name");
        tagObject.put("original_id", skillName);
        tagObject.put("tag", skillName);
        result.put(tagObject);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Hands the callback to whatever receives the TargetHolder event on the bus. The callers in this
   * class read true as authorized, false as failed and null as cancelled.
   */
  private static void authorize(FinishCallback callback) {
    BusProvider.post(new TargetHolder(callback));
  }

  // profile key -> JsonPath (without "$.") into the LinkedIn profile response
  private static Map<String, String> getProfileFieldMap() {
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("first_name", "firstName");
    fields.put("last_name", "lastName");
    fields.put("company", "positions.values[0].company.name");
    fields.put("job", "positions.values[0].title");
    fields.put("picture_url", "pictureUrl");
    fields.put("picture_big_url", "pictureUrls.values[0]");
    fields.put("bio", "summary");
    fields.put("linkedin", "publicProfileUrl");
    fields.put("address", "location.name");
    fields.put("skills", "skills");
    fields.put("email", "emailAddress");
    return fields;
  }

  /**
   * Cancel dismisses the dialog and reports null. Post sends the trimmed comment through
   * postShare, then dismisses the dialog and forwards postShare's result.
   */
  private static void showPostDialog(final Activity activity, final String title, final String description, final String pictureUrl, final String linkUrl, final FinishCallback callback) {
    final View dialogView = View.inflate(activity, R.layout.linkedin_post_dialog, null);
    ((TextView) dialogView.findViewById(R.id.title)).setText(title);
    ((TextView) dialogView.findViewById(R.id.description)).setText(description);
    ImageView picture = (ImageView) dialogView.findViewById(R.id.picture);
    // Hides the image view when there is no picture URL, so no empty picture slot is shown.
    if (!TextUtils.isEmpty(pictureUrl)) {
      ImageLoader.request(picture, pictureUrl).load();
    } else {
      picture.setVisibility(View.GONE);
    }
    final AlertDialog dialog = new AlertDialog.Builder(activity).setView(dialogView).create();

    dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        callback.onFinish(null);
      }
    });
    dialogView.findViewById(R.id.btn_post).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String comment = ((EditText) dialogView.findViewById(R.id.edit_message)).getText().toString().trim();
        LinkedIn.postShare(activity, title, description, pictureUrl, linkUrl, comment, new FinishCallback() {
          @Override
          public void onFinish(Boolean result) {
            dialog.dismiss();
            callback.onFinish(result);
          }
        });
      }
    });
    // Set before show so the window resizes when the keyboard opens for the comment field.
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    dialog.show();
  }

  /**
   * Sends one mailbox message to a single recipient, addressed by the path "/people/" plus the id.
   * Because the worker runs on the caller's thread, the IllegalStateException on an unsuccessful
   * response reaches the caller directly.
   */
  private static void postMessage(final Activity activity, final String id, final String body, final String subject) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          OAuthRequest request = new OAuthRequest(Verb.POST, "https://api.linkedin.com/v1/people/~/mailbox");
          JSONObject person = new JSONObject();
          person.put("_path", "/people/" + id);
          JSONObject recipient = new JSONObject();
          recipient.put("person", person);
          JSONObject recipients = new JSONObject();
          recipients.put("values", new JSONArray().put(recipient));
          JSONObject json = new JSONObject();
          json.put("recipients", recipients);
          json.put("subject", subject);
          json.put("body", body);
          request.addHeader("Content-Type", "application/json");
          // The payload has the form
          // {"recipients":{"values":[{"person":{"_path":...}}]},"subject":...,"body":...}.
          request.addPayload(json.toString());

          LinkedIn.createService().signRequest(LinkedIn.loadAccessToken(activity), request);
          Response response = request.send();
          if (!response.isSuccessful()) {
            // An unsuccessful response becomes an exception carrying the HTTP code, so the
            // caller's catch reports failure.
            throw new IllegalStateException("Message not sent: " + response.getCode());
          }
        } catch (JSONException e) {
          throw new RuntimeException(e);
        }
      }
    }).run();
  }

  /**
   * When the user is already logged in, the dialog is built on the calling thread, so that must be
   * the UI thread. After authorization it is posted through Util.runOnMainThread, so the dialog is
   * created on the main thread whichever thread delivers the result.
   */
  private static void shareContent(final Activity activity, final String title, final String description, final String imageUrl, final String url, final FinishCallback finishCallback) {
    if (!isLoggedIn()) {
      authorize(new FinishCallback() {
        @Override
        public void onFinish(Boolean value) {
          if (value != null) {
            if (value) {
              Util.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                  LinkedIn.showPostDialog(activity, title, description, imageUrl, url, finishCallback);
                }
              });
            } else {
              finishCallback.onFinish(false);
            }
          } else {
            finishCallback.onFinish(null);
          }
        }
      });
    } else {
      showPostDialog(activity, title, description, imageUrl, url, finishCallback);
    }
  }

  /**
   * success starts as false, so an exception or an unsuccessful response both report false. The
   * callback is called once, from the background thread.
   */
  private static void postShare(final Activity activity, final String title, final String description, final String pictureUrl, final String linkUrl, final String comment,
                                final FinishCallback finishCallback) {
    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean success = false;
        try {
          OAuthRequest request = new OAuthRequest(Verb.POST, "https://api.linkedin.com/v1/people/~/shares");
          JSONObject json = new JSONObject();
          json.put("comment", comment);
          JSONObject content = new JSONObject();
          content.put("title", title);
          content.put("submitted-url", linkUrl);
          content.put("submitted-image-url", pictureUrl);
          content.put("description", description);
          json.put("content", content);
          JSONObject visibility = new JSONObject();
          // The share is posted with visibility "anyone". The x-li-format header below asks for
          // the JSON format.
          visibility.put("code", "anyone");
          json.put("visibility", visibility);
          request.addHeader("Content-Type", "application/json");
          request.addHeader("x-li-format", "json");
          request.addPayload(json.toString());

          LinkedIn.createService().signRequest(LinkedIn.loadAccessToken(activity), request);
          success = request.send().isSuccessful();
        } catch (Exception e) {
          e.printStackTrace();
        }
        finishCallback.onFinish(success);
      }
    }).start();
  }

  /**
   * Pressing Cancel only dismisses the popup; the callback is never called in that case.
   */
  public static void inviteFriend(final Activity activity, final Friend friend, final FinishCallback callback) {
    final String body = getMessageBody(activity);
    final String subject = getMessageSubject(activity);
    final String link = getShareLink(activity);

    View popupView = View.inflate(activity, R.layout.message_popup, null);

    final TextView subjectView = (TextView) popupView.findViewById(R.id.message_subject);
    subjectView.setText(body);
    final TextView bodyView = (TextView) popupView.findViewById(R.id.message_body);
    bodyView.setText(subject + "\n" + link);

    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    // The popup title is the localized format string filled with the friend's name.
    builder.setTitle(activity.getString(R.string.linkedin_message_popup_title, friend.name));
    builder.setView(popupView);
    builder.create();

    builder.setNegativeButton(R.string.cancel, null);
    builder.setPositiveButton(R.string.message_popup_send, new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, int whichButton) {
        final Thread thread = new Thread(new Runnable() {
          public void run() {
            try {
              // postMessage sends on this thread and throws if the message is not sent, so true is
              // reported only after the message is actually sent.
              LinkedIn.postMessage(activity, friend.getId(), bodyView.getText().toString(), subjectView.getText().toString());
              dialog.dismiss();
              callback.onFinish(true);
            } catch (Exception e) {
              Logger.error("com.selbero.azimov.services.LinkedIn", "inviteFriendToShareHisSchedule", e);
              callback.onFinish(false);
            }
          }
        });
        // The login check happens only when Send is tapped, so showing the popup needs no token.
        if (!LinkedIn.isLoggedIn()) {
          LinkedIn.authorize(new FinishCallback() {
            @Override
            public void onFinish(Boolean result) {
              if (result != null) {
                if (result) {
                  thread.run();
                } else {
                  callback.onFinish(false);
                }
              } else {
                callback.onFinish(null);
              }
            }
          });
        } else {
          thread.start();
        }
      }
    });
    builder.show();
  }

  /**
   * Sends the localized texts, the app icon URL and the share link through shareContent, which
   * reports the post result to finishCallback.
   */
  public static void shareSchedule(final Activity activity, final FinishCallback finishCallback) {
    String message = getMessageBody(activity);
    String link = getShareLink(activity);
    String headline = getMessageSubject(activity);

    String scheduleImageUrl = DataObject.getAppIconUrl(activity);

    shareContent(activity, message, headline, scheduleImageUrl, link, finishCallback);
  }

  /**
   * Every occurrence of the "{:INFO_event_name:}" placeholder is replaced with the app name. Text
   * without the placeholder is returned unchanged.
   */
  private static String getMessageSubject(Context context) {
    String nameTemplate = LocalizedStrings.getShareMyScheduleInviteBody();
    if (nameTemplate.contains("{:INFO_event_name:}")) {
      String appName = context.getString(R.string.app_name);
      nameTemplate = nameTemplate.replace("{:INFO_event_name:}", appName);
    }
    return nameTemplate;
  }

  /**
   * Uses the same placeholder rule as getMessageSubject but starts from a different localized
   * string.
   */
  private static String getMessageBody(Context context) {
    String nameTemplate = LocalizedStrings.getShareMyScheduleInviteSubject();
    if (nameTemplate.contains("{:INFO_event_name:}")) {
      String appName = context.getString(R.string.app_name);
      nameTemplate = nameTemplate.replace("{:INFO_event_name:}", appName);
    }
    return nameTemplate;
  }

  /**
   * Replaces "{:INFO_pid:}" with StorageManager.getDbName(); a template without that placeholder
   * is returned as it is.
   */
  private static String getShareLink(Context context) {
    String shareLinkTemplate = InfoConfig.shareScheduleInviteUrl();
    String shareLink = shareLinkTemplate;
    if (shareLinkTemplate.contains("{:INFO_pid:}")) {
      shareLink = shareLinkTemplate.replace("{:INFO_pid:}", StorageManager.getDbName());
    }
    return shareLink;
  }

  /**
   * Shows a success toast or a failure toast for the share. A null result, from Cancel or from a
   * cancelled authorization, shows nothing.
   */
  public static void shareEvent(final Activity activity, final DataObject dataObject) {
    shareContent(activity, dataObject.getShareTitle(activity), dataObject.getShareDescription(activity), dataObject.getImageUrl(activity),
      dataObject.getShareUrl(activity), new FinishCallback() {
        @Override
        public void onFinish(Boolean result) {
          if (result != null) {
            MessageBuilder builder;
            if (result) {
              builder = MessageFactory.createToast().setTextRes(R.string.share_my_sched_post_success);
            } else {
              builder = MessageFactory.createToast().setTextRes(R.string.share_my_sched_post_fail);
            }
            builder.show();
          }
        }
      });
  }

}
