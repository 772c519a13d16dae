/*
 * Adapter for a RecyclerView list of Featured items. Each row shows the item's name, either its
 * thumbnail or a tinted gray square with the name's first letter, and a follow icon. When the user
 * is logged in, tapping a row sends a toggle request to one of three endpoints chosen by
 * featured.type. A successful reply swaps the icon and writes featured.isSubscribed, which both
 * binding and the next tap read. When no user is logged in, a tap only posts IsUserLoggedIn(false)
 * on the EventBus.
 */
package com.zalnevio.goodio.follow

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.RumbleApp
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.IsUserLoggedIn
import com.zalnevio.goodio.events.MaterialColors
import com.zalnevio.goodio.ui.follow.model.Featured
import com.squareup.picasso.Picasso
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The list is only read by position, but its items are changed in place by the toggle callbacks,
 * so a row bound again shows the updated isSubscribed.
 */
class FollowAdapter(private val mValues: List<Featured>) : RecyclerView.Adapter<FollowAdapter.FollowViewHolder>() {

    /**
     * Sends the item id as "uId" and the state as plain-text parts. Only a 2xx reply whose body
     * has a non-null "return" whose string equals "SUCCESS" counts as success; every other outcome
     * shows the error toast and leaves isSubscribed unchanged.
     */
    private fun toggleUSubscription(
        featured: Featured,
        state: String,
        holder: FollowViewHolder
    ) {
        // The three toggles differ here only in the id key (uId, ucId, scId), the endpoint, and
        // how the reply is checked.
        val data = HashMap<String, RequestBody>()
        data["uId"] = Utils.toPlainTextBody(featured.id.toString())
        data["state"] = Utils.toPlainTextBody(state)
        ApiClient.createService(ApiService::class.java)
            .postJson("https://rumble.com/api/User/ToggleUSubscription", data)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        // A successful response with no body throws NullPointerException inside
                        // the callback instead of showing the toast.
                        // That is, the checks after the next one would: the next one shows the toast first.
                        if (response.body() == null) {
                            showErrorToast()
                            return
                        }
                        // By this point the body is non-null, so has() decides, and a body without
                        // "return" falls through to the toast.
                        if (response.body()?.has("return") ?: throw NullPointerException()) {
                            if (response.body()?.get("return")?.isJsonNull() ?: throw NullPointerException()) {
                                showErrorToast()
                            } else {
                                val returnValue = response.body()?.get("return")
                                // String?.equals is null-safe: {"return":"SUCCESS"} updates the
                                // row, while {"return":"FAIL"} goes to the toast.
                                if (returnValue?.asString.equals("SUCCESS")) {
                                    val context = RumbleApp.getAppContext()
                                    // State "1" was a follow request, so the row shows the
                                    // checkmark. State "0" returns it to the plus sign.
                                    if (state == "1") {
                                        holder.followIcon.setImageDrawable(
                                            VectorDrawableCompat.create(
                                                context.resources,
                                                R.drawable.ic_checkmark_circle_green_sign,
                                                null
                                            )
                                        )
                                    } else {
                                        holder.followIcon.setImageDrawable(
                                            VectorDrawableCompat.create(
                                                context.resources,
                                                R.drawable.ic_add_circle_green_sign,
                                                null
                                            )
                                        )
                                    }
                                    // isSubscribed is written only after the server confirms, so a
                                    // failed request leaves the next tap sending the same state
                                    // again.
                                    featured.isSubscribed = state == "1"
                                } else {
                                    showErrorToast()
                                }
                            }
                        } else {
                            showErrorToast()
                        }
                    } else {
                        showErrorToast()
                    }
                }

                // Runs on network or conversion failures. Nothing in the row changes.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showErrorToast()
                }
            })
    }

    /**
     * Same flow as toggleUSubscription, but sends "ucId" and judges the reply by the boolean
     * "is_success" rather than the "return" string.
     */
    private fun toggleUcSubscription(
        featured: Featured,
        state: String,
        holder: FollowViewHolder
    ) {
        val data = HashMap<String, RequestBody>()
        data["ucId"] = Utils.toPlainTextBody(featured.id.toString())
        data["state"] = Utils.toPlainTextBody(state)
        ApiClient.createService(ApiService::class.java)
            .postJson("https://rumble.com/api/User/ToggleUCSubscription", data)
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        if (response.body() == null) {
                            showErrorToast()
                            return
                        }
                        // If "is_success" is missing, is JSON null, or is false, the error toast
                        // is shown. Only true updates the icon and isSubscribed.
                        if (response.body()?.has("is_success") ?: throw NullPointerException()) {
                            if (response.body()?.get("is_success")?.isJsonNull()
                                    ?: throw NullPointerException()
                            ) {
                                showErrorToast()
                            } else {
                                if (response.body()?.get("is_success")!!.asBoolean) {
                                    val context = RumbleApp.getAppContext()
                                    if (state == "1") {
                                        holder.followIcon.setImageDrawable(
                                            VectorDrawableCompat.create(
                                                context.resources,
                                                R.drawable.ic_checkmark_circle_green_sign,
                                                null
                                            )
                                        )
                                    } else {
                                        holder.followIcon.setImageDrawable(
                                            VectorDrawableCompat.create(
                                                context.resources,
                                                R.drawable.ic_add_circle_green_sign,
                                                null
                                            )
                                        )
                                    }
                                    featured.isSubscribed = state == "1"
                                } else {
                                    showErrorToast()
                                }
                            }
                        } else {
                            showErrorToast()
                        }
                    } else {
                        showErrorToast()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showErrorToast()
                }
            })
    }

    /**
     * Sends "scId". Any 2xx reply counts as success without the body being read. A non-2xx reply
     * changes nothing and shows no toast, and onFailure only logs through Timber.
     */
    private fun toggleMcSubscription(
        featured: Featured,
        state: String,
        holder: FollowViewHolder
    ) {
        val data = HashMap<String, RequestBody>()
        data["scId"] = Utils.toPlainTextBody(featured.id.toString())
        data["state"] = Utils.toPlainTextBody(state)
        ApiClient.createService(ApiService::class.java)
            .postJson(
                "https://rumble.com/api/User/ToggleMCSubscription",
                data
            )
            .enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        val context = RumbleApp.getAppContext()
                        if (state == "1") {
                            holder.followIcon.setImageDrawable(
                                VectorDrawableCompat.create(
                                    context.resources,
                                    R.drawable.ic_checkmark_circle_green_sign,
                                    null
                                )
                            )
                        } else {
                            holder.followIcon.setImageDrawable(
                                VectorDrawableCompat.create(
                                    context.resources,
                                    R.drawable.ic_add_circle_green_sign,
                                    null
                                )
                            )
                        }
                        featured.isSubscribed = state == "1"
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    timber.log.Timber.d("ERROR ON SUBSCRIBE ${t.localizedMessage}")
                }
            })
    }


    /**
     * Uses the application context from RumbleApp, so it needs neither the row's view nor an
     * activity.
     */
    private fun showErrorToast() {
        val context = RumbleApp.getAppContext()
        Toast.makeText(context, "Some error occurred please try again", Toast.LENGTH_LONG).show()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_follow, parent, false)
        return FollowViewHolder(view)
    }

    override fun onBindViewHolder(holder: FollowViewHolder, position: Int) {
        val featured = mValues[position]
        holder.name.text = featured.name
        // An empty thumb or the literal "false" both mean no image. For example, thumb "false"
        // with name "News" gives a gray square tinted with colorForType("500") and the letter "N".
        if (featured.thumb == "" || featured.thumb == "false") {
            // A load still pending for the item this row showed before would replace the square.
            Picasso.get().cancelRequest(holder.thumb)
            holder.thumb.setImageResource(R.drawable.ic_square_gray_96dp)
            holder.thumb.setColorFilter(MaterialColors.colorForType("500"))
            // Takes the first character, so name must be non-null and non-empty, or this line
            // throws.
            holder.txt.text = featured.name!!.substring(0, 1)
            holder.txt.visibility = View.VISIBLE
        } else {
            Picasso.get().load(featured.thumb).into(holder.thumb)
            // Clears the tint and letter, since a recycled row may still carry them from a
            // placeholder item bound earlier.
            holder.thumb.colorFilter = null
            holder.txt.text = ""
            holder.txt.visibility = View.GONE
        }
        // State sent on click: "1" follows, "0" unfollows
        var state: String
        // The icon reflects the stored state: followed items show the checkmark, others the plus
        // sign.
        if (featured.isSubscribed) {
            state = "0"
            val context = RumbleApp.getAppContext()
            holder.followIcon.setImageDrawable(
                VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.ic_checkmark_circle_green_sign,
                    null
                )
            )
        } else {
            state = "1"
            val context = RumbleApp.getAppContext()
            holder.followIcon.setImageDrawable(
                VectorDrawableCompat.create(
                    context.resources,
                    R.drawable.ic_add_circle_green_sign,
                    null
                )
            )
        }
        // Each tap takes the state again from featured.isSubscribed, so a second tap undoes the first.
        holder.itemView.setOnClickListener {
            state = if (featured.isSubscribed) "0" else "1"
            // Comparing with true sends both a null User instance and a logged-out user to the
            // else branch.
            if (User.getInstance()?.isLoggedIn == true) {
                // featured.type chooses the endpoint: 1 goes to ToggleMCSubscription, 2 to
                // ToggleUSubscription and 3 to ToggleUCSubscription. Any other value makes the tap
                // do nothing.
                when (featured.type) {
                    3 -> {
                        toggleUcSubscription(featured, state, holder)
                    }
                    1 -> {
                        toggleMcSubscription(featured, state, holder)
                    }
                    2->{
                        toggleUSubscription(featured,state,holder)
                    }
                }
            } else {
                // A tap while logged out sends no request and leaves the row unchanged.
                EventBus.post(IsUserLoggedIn(false))
            }
        }
    }

    /**
     * Counts every item in mValues, with no header or footer rows.
     */
    override fun getItemCount(): Int {
        return mValues.size
    }

    /**
     * Looks up the four row views once through ViewIds. The toggle callbacks write to the
     * followIcon of whichever holder was passed at tap time.
     */
    class FollowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = itemView.findViewById(ViewIds.tvName)
        val thumb: AppCompatImageView = itemView.findViewById(ViewIds.imgThumb)
        val followIcon: ImageView = itemView.findViewById(ViewIds.imgFollow)
        val txt: TextView = itemView.findViewById(ViewIds.imgText)
    }
}
