/*
 * Signs a user in to the service either with a username and password or with the access token held
 * by the Facebook SDK, and reports the outcome through LoginCallback. The password path runs in
 * order: fetchLoginSalt, then submitLogin, then loadAccountInfo, and only that last call reports
 * success. The Facebook path makes a Graph "me" request and then a server login. Both paths share
 * the "rumble" preferences file, where the "user" entry is written and later overwritten. The
 * session cookie goes in the Utils.PREFERENCES_NAME file. Every network call is asynchronous, so
 * each result arrives later through a callback.
 */
package com.zalnevio.goodio.ui.main

import android.os.Bundle
import com.crashlytics.android.Crashlytics
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.events.PreferencesHelper
import com.zalnevio.goodio.events.PreferencesHelper.set
import com.onesignal.OneSignal
import java.util.HashMap
import java.util.regex.Pattern
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * A login starts as soon as an instance is constructed, so each instance serves one attempt.
 */
class LoginManager {

    /**
     * This flag plays no part in the login itself and is only handed back in onLoggedIn.
     */
    private var rememberMe: Boolean = false
    private val listener: LoginCallback?

    constructor(username: String, password: String, rememberMe: Boolean, listener: LoginCallback) {
        this.rememberMe = rememberMe
        fetchLoginSalt(username, password)
        this.listener = listener
    }

    /**
     * The Facebook path uses whatever access token the Facebook SDK currently holds.
     */
    constructor(rememberMe: Boolean, listener: LoginCallback) {
        this.rememberMe = rememberMe
        loginWithFacebook()
        this.listener = listener
    }

    /**
     * A non-null array from login(username) goes to submitLogin together with the credentials. A
     * transport failure is logged to Crashlytics and then reported.
     */
    private fun fetchLoginSalt(username: String, password: String) {
        ApiClient.createService(ApiService::class.java).login(username).enqueue(object : Callback<Array<String>> {
            override fun onResponse(call: Call<Array<String>>, response: Response<Array<String>>) {
                // an error status gives no challenges to answer
                if (response.body() == null) {
                    listener?.onError(response.message())
                    return
                }
                submitLogin(response.body(), username, password)
            }

            override fun onFailure(call: Call<Array<String>>, t: Throwable) {
                Crashlytics.logException(t)
                listener?.onError(t.localizedMessage)
            }
        })
    }

    /**
     * The password is never sent as typed. Utils.buildAuthToken combines the salt array with it,
     * and only that result is posted as the "p" part.
     */
    private fun submitLogin(salt: Array<String>?, username: String, password: String) {
        val hashStretched = Utils.buildAuthToken(salt, password)

        val params = HashMap<String, RequestBody>()
        params["u"] = Utils.toPlainTextBody(username)
        params["p"] = Utils.toPlainTextBody(hashStretched)

        ApiClient.createService(ApiService::class.java).postJson("https://rumble.com/login.php", params).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                timber.log.Timber.d("LOGIN ${response.body()}")

                val jsonObject = response.body()
                // an error status has no body: no user to sign in
                if (jsonObject == null) {
                    listener?.onError(response.message())
                    return
                }

                // The raw OkHttp headers are read here because the session cookie arrives only in
                // Set-Cookie.
                val headers = response.raw().headers()

                val prefs = PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), "rumble")

                val user = User()
                // A missing "userid" gives null from get, so the value falls back to 0.
                user.setRumblesScore(jsonObject?.let { jsonObject.get("userid") }?.asInt ?: 0)

                // The name is used only when it is a JSON string. For example, {"username": 5} or
                // a missing key both give "".
                val username = jsonObject?.let {
                    if (it.has("username"))
                        if (it.get("username").isJsonPrimitive)
                            if (jsonObject.get("username").asJsonPrimitive.isString)
                                jsonObject.get("username").asString
                            else
                                ""
                        else
                            ""
                    else ""
                }

                if (username != null) {
                    user.setUsername(username)
                }

                // A missing "profilePic" gives null, which leaves the picture URL null.
                val picture = jsonObject?.get("profilePic")?.asString

                user.setPictureUrl(picture)
                user.setLoggedIn(true)

                // Only the first Set-Cookie value is kept. It is stored both as the "cookie"
                // preference and as the user's API key.
                if (headers.values("Set-Cookie").isNotEmpty()) {
                    PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), Utils.PREFERENCES_NAME).set("cookie", headers.values("Set-Cookie")[0])
                    user.setApiKey(headers.values("Set-Cookie")[0])
                }

                // This defaults to 0 when the response has no "subscriptions_count".
                val subscriptionsCount = if (jsonObject?.has("subscriptions_count")!!) {
                    jsonObject.get("subscriptions_count")?.asInt
                } else 0

                // Success is decided by userid alone. A response with userid 0, or with no userid,
                // falls through to the incorrect-credentials error.
                if (jsonObject?.has("userid")!! && jsonObject.get("userid").asInt > 0) {
                    // Only a signed-in user is kept: a refused password leaves no user behind.
                    prefs.set("user", user)
                    prefs.set("username", username)

                    //Saves password as a string with a simple algorithm
                    val code = password[password.length - 2].toString() + "a" + password + password[0] + "1"
                    prefs.set("password", code)

                    OneSignal.setEmail(user.getEmail())

                    // onLoggedIn is not called here. It fires only after the profile request below
                    // returns.
                    loadAccountInfo(subscriptionsCount)
                } else {
                    listener?.onError("The username or password you entered is incorrect.")
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                listener?.onError(t.localizedMessage)
            }
        })
    }

    /**
     * The saved user is read before it is overwritten, because the profile response replaces the
     * whole user. Only the picture URL from the login step is carried over, and it is null when no
     * user was saved.
     */
    fun loadAccountInfo(subscriptionsCount: Int?) {
        val url = "https://rumble.com/rest2.php?profileInfo=1"

        ApiClient.createService(ApiService::class.java).fetchJson(url).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                val prefs = PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), "rumble")
                val savedUser = Gson().fromJson(prefs.getString("user", null), User::class.java)
                // Any response that reaches onResponse is parsed and stored, and success is
                // reported without checking the status.
                val user = Gson().fromJson(response.body(), User::class.java)
                user.setLoggedIn(true)
                user.setPictureUrl(savedUser?.getPictureUrl())
                prefs.set("user", user)

                timber.log.Timber.d("ACCOUNT INFO ${response.body()}")

                // The subscription count is passed through unchanged from the login response.
                listener?.onLoggedIn(rememberMe, subscriptionsCount)
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                timber.log.Timber.d("ACCOUNT INFO ERROR ${t.localizedMessage}")
                listener?.onError(t.localizedMessage)
            }
        })
    }

    private fun loginWithFacebook() {
        val request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken()) { userJson, error ->
            // a failed request answers its error and no user
            if (error?.error != null) listener?.onError(error.error.localizedMessage ?: "")
            if (userJson == null) return@newMeRequest

            try {
                val facebookId = userJson.optString("id")
                val token = AccessToken.getCurrentAccessToken().token

                // The Facebook id and token are sent to the server as query parameters.
                val url = "https://rumble.com/api/User/LoginFacebook?m_user_id=$facebookId&m_access_token=$token"

                ApiClient.createService(ApiService::class.java).fetchJson(url).enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        val returnData = response.body()

                        val headers = response.raw().headers()

                        val prefs = PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), "rumble")

                        // The cookie is stored before the result is checked, so even a login that
                        // finds no account saves it.
                        if (headers.values("Set-Cookie").isNotEmpty()) {
                            PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), Utils.PREFERENCES_NAME).set("cookie", headers.values("Set-Cookie")[0])
                        }

                        // Only a positive return.user.userid counts as a login. A missing body, a
                        // missing object or a userid of 0 or less is treated as no account.
                        if (returnData == null || !returnData.has("return") || !returnData.getAsJsonObject("return").has("user") || !returnData.getAsJsonObject("return").getAsJsonObject("user").has("userid") || returnData.getAsJsonObject("return").getAsJsonObject("user").get("userid").asInt <= 0) {
                            // No account yet: the Facebook registration form sends this id with the token.
                            prefs.set("user", User().apply { setFacebookId(userJson.optString("id")); setEmail(userJson.optString("email")) })
                            // This case is reported with an empty message after the bare user has
                            // been stored.
                            listener?.onError("")
                            return
                        }

                        val user = User()
                        user.setFacebookId(userJson.optString("id"))
                        user.setEmail(userJson.optString("email"))
                        user.setLoggedIn(true)
                        user.setName(userJson.optString("first_name") + " " + userJson.optString("last_name"))

                        // The picture is taken from the first src="..." attribute in return.html.
                        // The pattern is non-greedy, so <img src="a.jpg" alt="x"> gives a.jpg.
                        // When nothing matches, the picture stays unset.
                        val pattern = Pattern.compile("src=\"(.*?)\"");
                        val matcher = pattern.matcher(returnData.getAsJsonObject("return").get("html").asString)

                        if (matcher.find()) {
                            user.setPictureUrl(matcher.group(1))
                        }

                        if (headers.values("Set-Cookie").isNotEmpty()) {
                            PreferencesHelper.getSharedPreferences(RumbleApp.getAppContext(), Utils.PREFERENCES_NAME).set("cookie", headers.values("Set-Cookie")[0])
                        }

                        prefs.set("user", user)

                        // The subscription count comes from return.user and falls back to 0 when
                        // absent.
                        listener?.onLoggedIn(rememberMe,
                                if (returnData.getAsJsonObject("return").getAsJsonObject("user").has("subscriptions_count")) {
                                    returnData.getAsJsonObject("return").getAsJsonObject("user").get("subscriptions_count").asInt
                                } else 0)
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        listener?.onError(t.localizedMessage)
                    }
                })
            } catch (e: Exception) {
                listener?.onError(e.localizedMessage)
            }
        }

        // Only the fields read in the handler above are requested.
        val parameters = Bundle()
        parameters.putString("fields", "id, email, first_name, last_name")
        request.setParameters(parameters)
        request.executeAsync()
    }

    /**
     * onError can carry an empty message, and onLoggedIn receives the rememberMe value given at
     * construction.
     */
    interface LoginCallback {
        fun onError(message: String)

        fun onLoggedIn(rememberMe: Boolean, subscriptionsCount: Int?)
    }
}
