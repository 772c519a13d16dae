/*
 * Shows a grid of channels: either a featured list or the logged-in user's subscriptions, chosen
 * by the integer passed to newInstance and read back in onCreate. For type 0, onCreateView starts
 * an enqueued Retrofit call. For type 1, onViewCreated starts an RxJava request. Both paths parse
 * the response into Featured objects with Gson, replace items and install a new adapter, hiding
 * the progress bar on each outcome. Follow taps arrive through the event bus subscription made in
 * onCreate and are posted to the server, and the item's flag changes only on a successful reply.
 */
package com.zalnevio.goodio.follow

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.LoginActivity
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.User
import com.zalnevio.goodio.Utils
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.events.BooleanDeserializer
import com.zalnevio.goodio.events.EventBus
import com.zalnevio.goodio.events.IsUserLoggedIn
import com.zalnevio.goodio.events.OnFollowClick
import com.zalnevio.goodio.ui.follow.model.Featured
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class FollowFragment : Fragment() {
    /**
     * Column count for the grid; a value of 1 or less makes both setupRecycler and onCreateView
     * use a single-column LinearLayoutManager instead.
     */
    private var spanCount = 4
    // 0: featured channels, 1: the user's subscriptions
    private var type:Int = 0
    private var recyclerView: RecyclerView? = null
    /**
     * Each successful load replaces this list rather than appending to it, so the adapter built in
     * onCreateView keeps the earlier, empty list until setupRecycler installs a new adapter.
     */
    var items:MutableList<Featured> = mutableListOf()
    private val disposables = CompositeDisposable()
    companion object {

        // Storing type in the arguments bundle lets it survive the system recreating the fragment;
        // onCreate reads it back under the same "type" key.
        fun newInstance(type: Int): FollowFragment {
            val fragment = FollowFragment()
            val args = Bundle()
            args.putInt("type", type)
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Retrofit delivers enqueued callbacks on the main thread on Android, so they can change views
     * directly; view is null-checked because the fragment's view may be gone when the reply
     * arrives.
     */
    private fun loadFeatured() {
        val apiService = ApiClient.createService(ApiService::class.java)
        val call = apiService.fetchJsonList("https://rumble.com/api/v0/Media.Featured.mrss?_p=Gp6Jjha0.10ps")
        call.enqueue( object:
            Callback<List<JsonObject>> {
            override fun onResponse(call: Call<List<JsonObject>>, response: Response<List<JsonObject>>) {
                val o = response.body()
                // An error status comes with no body, which would turn into the text "null" below.
                if (o == null) {
                    view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
                    return
                }
                // The parsed list is turned back into JSON array text so Gson can map it to
                // Featured objects with the custom boolean handling below.
                val json_string = o.toString()
                if(json_string.isNotEmpty()) {
                    view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
                    // Registering BooleanDeserializer for the primitive boolean type routes every
                    // boolean field of Featured through it.
                    val gson = GsonBuilder()
                        .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanDeserializer())
                        .create()
                    val fs:Array<Featured> = gson.fromJson(json_string,Array<Featured>::class.java)
                    items = fs.toMutableList()
                    setupRecycler(items)
                } else{
                    view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<List<JsonObject>>, t: Throwable) {
                  view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
            }
        })
    }

    private fun loadSubscriptions() {
        if(User.getInstance()?.isLoggedIn == true) {
            val apiService = ApiClient.createService(ApiService::class.java)
            // singleOrError expects exactly one emission; the request runs on the io scheduler,
            // and results return on the main thread so onSuccess can touch views.
            val obs = apiService.subscriptions.singleOrError()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
            val observer = object : DisposableSingleObserver<JsonObject>() {
                override fun onSuccess(entries: JsonObject) {
                    view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
                    // The channel entries are read from the array stored under the "return" key of
                    // the response object.
                    val mArray = entries.getAsJsonArray("return")
                    if(mArray.size() > 0) {
                        val gson = GsonBuilder()
                            .registerTypeAdapter(Boolean::class.javaPrimitiveType, BooleanDeserializer())
                            .create()
                        val fs:Array<Featured> = gson.fromJson(mArray,Array<Featured>::class.java)
                        items = fs.toMutableList()
                        //update the data to true
                        items.map { it.isSubscribed = true }
                        setupRecycler(items)
                    }else{
                        // An empty array means the user follows no channels, so a dialog is shown
                        // instead of an empty grid.
                        showEmptyDialog()
                    }
                }

                override fun onError(e: Throwable) {
                    view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
                }
            }
            obs.subscribe(observer)
            // Keeping the observer in disposables lets onDestroy cancel a request still in flight.
            disposables.add(observer)
        }else{
            val loginReminder = view?.findViewById<AppCompatTextView>(ViewIds.loginReminder)
            loginReminder?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(ViewIds.followProgressBar)?.visibility = View.GONE
        }
    }

    private fun showLoginDialog() {
        // activity!! requires the fragment to be attached; this dialog is reached only from the
        // login event handler in onCreate, which also checks isResumed.
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setMessage("You need to login first")
        alertDialogBuilder.setPositiveButton("Log In") { _, _ ->
            val logIntent = Intent(activity,LoginActivity::class.java)
            startActivity(logIntent)
        }
        alertDialogBuilder.setNegativeButton("Cancel", CancelClickListener())
        val dialog = alertDialogBuilder.create()
        dialog.show()
    }

    private fun showEmptyDialog() {
        val alertDialogBuilder = AlertDialog.Builder(activity!!)
        alertDialogBuilder.setMessage("You are not subscribed to any channels, please subscribe to channels")
        alertDialogBuilder.setNegativeButton("Ok",OkClickListener())
        val dialog = alertDialogBuilder.create()
        dialog.show()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets AppCompat load vector drawables from resources on older platform versions; this
        // setting is process-wide.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        this.arguments?.let {
            type = it.getInt("type")
        }
        //add this subscriber to check if user wants to add to subscribe
        disposables.add(EventBus.observe(OnFollowClick::class.java).subscribe {
            val item = it.item!!
            val state = it.state!!
            Timber.d("RECEIVED - ${item.name} state - $state")
            // state is sent unchanged to the server, and SubscribeCallback treats "1" as
            // subscribed and any other value as unsubscribed.
            toggleSubscription(item,state)
        })

        disposables.add(EventBus.observe(IsUserLoggedIn::class.java).subscribe {
            // Only the page that is resumed and currently visible shows the dialog, so the two
            // pager pages do not both prompt for one event.
            if (isResumed && userVisibleHint) showLoginDialog()
        })
    }

    /**
     * Builds a fresh adapter for the given list each time instead of notifying the existing
     * adapter of changes.
     */
    private fun setupRecycler(items: MutableList<Featured>) {
        recyclerView!!.apply {
            layoutManager = when {
                spanCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, spanCount)
            }
            adapter = FollowAdapter(items)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_follow, container, false)
        Timber.d("FOLLOW FRAGMENT TYPE $type")
        if(type == 0)
            // The load starts before recyclerView is set, but its callback runs later on the main
            // thread, after this method has returned.
            loadFeatured()
        view.findViewById<RecyclerView>(ViewIds.followRecyclerView)?.apply {
            recyclerView = this
            layoutManager = when {
                spanCount <= 1 -> LinearLayoutManager(context)
                else -> GridLayoutManager(context, spanCount)
            }
            // Shows the current items, which are empty on first creation, until a load finishes.
            adapter = FollowAdapter(items)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(type == 1)
            // Subscriptions load only once the view exists, because the logged-out branch looks up
            // the login reminder inside view.
            loadSubscriptions()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The event bus subscriptions made in onCreate, and a pending subscriptions request, end with
     * the fragment.
     */
    override fun onDestroy() {
        disposables.clear()
        super.onDestroy()
    }

    private fun toggleSubscription(item: Featured, state: String) {
        // Each form value is wrapped by Utils as a plain-text RequestBody under the field names
        // uId and state.
        val params = HashMap<String, RequestBody>()
        params["uId"] = Utils.toPlainTextBody(item.id.toString())
        params["state"] = Utils.toPlainTextBody(state)
        val apiService = ApiClient.createService(ApiService::class.java)
        val call = apiService.postJson("https://rumble.com/api/User/ToggleMCSubscription",params)
        // The reply only updates the item's flag in SubscribeCallback; the list is not redrawn and
        // nothing is shown to the user.
        call.enqueue(SubscribeCallback(item,state))
    }

    /**
     * This listener and the next have empty handlers, so pressing their buttons only dismisses the
     * dialog, which AlertDialog does by default.
     */
    private class OkClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
        }
    }

    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    /**
     * Holds the item and requested state so the reply updates that same Featured object: a
     * successful status sets isSubscribed to true for "1" and to false for any other value, such
     * as "0".
     */
    private class SubscribeCallback(val item: Featured,val state:String) : Callback<JsonObject> {
        override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
           if(response.isSuccessful){
               item.isSubscribed = state == "1"
           }
        }

        override fun onFailure(call: Call<JsonObject>, t: Throwable) {
            // Failures are only logged, so the item keeps its earlier flag.
            Timber.d("ERROR ON SUBSCRIBE ${t.localizedMessage}")
        }

    }
    
}
