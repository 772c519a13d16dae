/*
 * Lists the user's videos of one content type in a one-column grid and carries out actions on
 * single items for the adapter. The content type comes in through newInstance's arguments, is read
 * in onCreate and is handed to FeedViewModel on each load. The observed PagedList fills
 * MyVideosAdapter, and for "all" and "pending" any voted items missing from the loaded list are
 * put on top. Viewing an agreement first checks storage permission, then opens a saved PDF or
 * fetches and saves it before opening it. Delete asks for confirmation and reloads on success.
 * Agreement and delete requests are held in disposables and cleared in onDestroy.
 */
package com.zalnevio.goodio.ui.myvideos

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.Toast

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.FeedViewModel
import com.zalnevio.goodio.R
import com.zalnevio.goodio.User
import com.zalnevio.goodio.listeners.Marker
import com.zalnevio.goodio.models.VideoItem
import com.zalnevio.goodio.ui.myvideos.editvideo.EditMyVideoActivity
import com.zalnevio.goodio.utils.DividerItemDecoration
import com.zalnevio.goodio.utils.download.FileDownloader

import io.reactivex.Maybe

import okhttp3.ResponseBody

import retrofit2.Response

import java.io.File

class MyVideosFragment : androidx.fragment.app.Fragment(), Marker {

    var attachedContext: Context? = null
        private set

    private var mediaViewModel: FeedViewModel? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private var progressBar: ProgressBar? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: MyVideosAdapter? = null
    private var layoutManager: GridLayoutManager? = null
    /**
     * Set by checkStoragePermission and read after the permission reply and by saveAgreementFile,
     * which names the saved file from it; cleared once a fetched agreement opens.
     */
    var selectedMedia: VideoItem? = null

    /**
     * Tags the storage permission request of checkStoragePermission so onRequestPermissionsResult
     * can pick out its own reply.
     */
    private val requestCode = 158

    /**
     * Null when the arguments carry no USERCONTENTTYPE; loads then pass null to the view model and
     * skip the voted-item merge.
     */
    var contentType: String? = ""
        private set
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // The key must match the one newInstance writes.
        contentType = bundle?.get("USERCONTENTTYPE") as String?

        mediaViewModel = ViewModelProviders.of(this).get(FeedViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_media_grid, container, false)
        setUpViews(view)
        return view
    }

    override fun onDestroy() {
        // An agreement fetch or delete still running reports to no one once the fragment is gone.
        disposables.clear()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context

    }

    private fun setUpViews(view: View) {
        recyclerView = view.findViewById(R.id.media_recycler_view)
        // A span count of 1 lays the grid out as a single column.
        layoutManager = GridLayoutManager(attachedContext, 1)
        recyclerView?.setLayoutManager(layoutManager)

        adapter = MyVideosAdapter(this)
        recyclerView?.setAdapter(adapter)

        val dividerBuilder = DividerItemDecoration.Builder(activity!!)
        dividerBuilder.setDividerDimension(R.dimen.default_divider_height)
        dividerBuilder.setDividerMarginVertical(R.dimen.default_divider_padding)
        dividerBuilder.setDividerColor(android.R.color.white)
        val div = dividerBuilder.build()
        recyclerView?.addItemDecoration(div)


        // This first load runs before progressBar and swipeRefreshLayout are looked up, so the
        // spinner is not shown here. LiveData delivers to the observer only once the fragment is
        // started, and by then both views are set.
        loadVideos()

        progressBar = view.findViewById(R.id.smallGridProgress)

        swipeRefreshLayout = view.findViewById(R.id.swipe_container)
        swipeRefreshLayout?.setOnRefreshListener(object: SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                // The refresh indicator is dropped at once, and the progress bar shown by
                // loadVideos takes its place.
                swipeRefreshLayout?.setRefreshing(false)
                loadVideos()
            }
        })
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout!!.setColorSchemeColors(androidx.core.content.ContextCompat.getColor(activity!!, R.color.green),
                    androidx.core.content.ContextCompat.getColor(activity!!, R.color.black),
                    androidx.core.content.ContextCompat.getColor(activity!!, R.color.blue),
                    androidx.core.content.ContextCompat.getColor(activity!!, R.color.red))
        }
    }

    private fun loadVideos() {
        progressBar?.visibility = View.VISIBLE
        // The list observed by the previous load is left, so its observer does not pile up beside the new one.
        mediaViewModel?.pagedList?.removeObservers(this)
        mediaViewModel?.filterByContentType(contentType)
        // pagedList is read again after filterByContentType, so the observer attaches to whatever
        // list the filter leaves there.
        val obs = mediaViewModel?.pagedList
        obs?.observe(this, Observer<PagedList<VideoItem>> {

            adapter?.submitList(it)

            // For other content types the list is shown exactly as paged.
            if (contentType != null && (contentType == "all" || contentType == "pending")) {
                val votedVideos = User.getInstance().votes
                val items = FeedViewModel.getInstance().items

                // Put queued media that is not loaded yet on top, drop the ones already loaded
                for (video in votedVideos.toList()) {
                    // Under "all" every voted video is checked; under "pending" only those whose
                    // exclusive is above 0. The loop walks a copy of votes, so removing from votes
                    // inside it does not break the iteration.
                    if (contentType == "all" || (video.exclusive > 0 && contentType == "pending")) {
                        var found = false
                        for (iv in items) {
                            // Matching is by title alone, so two different videos with the same
                            // title count as one.
                            if (video.title == iv.title) {
                                found = true
                                break
                            }
                        }

                        if (!found) {
                            video.currentPlayPosition = 0
                            // Each insert goes to index 0, so with votes [A, C] both missing the
                            // list starts C, A. With votes [A, B] and B already loaded, A is
                            // inserted and B leaves votes.
                            items.add(0, video)
                        } else {
                            votedVideos.remove(video)
                        }
                    }
                }
            }

            (attachedContext as Activity).runOnUiThread {
                // attachedContext must be the attached Activity here; the cast throws if it is null or
                // not an Activity.
                adapter?.notifyDataSetChanged()
            }
            progressBar?.visibility = View.GONE
            swipeRefreshLayout?.setRefreshing(false)
        })

    }

    private fun saveAgreementFile(response: Response<ResponseBody>): Maybe<File> {
        // Inside Maybe.create a thrown exception, such as the IOException for a name outside
        // filesDir, is delivered to the observer's onError.
        return Maybe.create(io.reactivex.MaybeOnSubscribe<File> { emitter ->
            val myFile = agreementFile(selectedMedia?.title)
                    ?: throw java.io.IOException("Invalid agreement file name")
            // Okio copies the whole response body into the file; with no body the file is still
            // created, empty.
            val sink = okio.Okio.buffer(okio.Okio.sink(myFile))
            val source = response.body()?.source()
            if (source != null) {
                sink.writeAll(source)
            }
            sink.close()

            // onSuccess ends the Maybe, so the onComplete after it reaches no observer.
            emitter.onSuccess(myFile)
            emitter.onComplete()
        })
    }

    private fun viewAgreement(mediaItem: VideoItem) {

        val myFile = agreementFile(mediaItem.title)
        if (myFile == null) {
            timber.log.Timber.d("SAVE FILE invalid file name")
            return
        }

        // A PDF saved by an earlier fetch is opened without a network call.
        if (myFile.exists()) {
            openFile(myFile)
        } else {
            val apiService = ApiClient.createService(ApiService::class.java)

            // The agreement response is turned into a saved file on the io scheduler and delivered
            // on the main thread.
            val request = apiService.getContentAgreement(mediaItem.mediaId, "8")
                    .flatMapMaybe(ApplyFunction(this::saveAgreementFile))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            val observer = object : io.reactivex.observers.DisposableMaybeObserver<File>() {
                override fun onSuccess(t: File) {
                    selectedMedia = null
                    openFile(t)
                }

                override fun onError(e: Throwable) {
                    timber.log.Timber.d("SAVE FILE onError " + e.localizedMessage)
                }

                override fun onComplete() {
                    timber.log.Timber.d("SAVE FILE onComplete")
                }
            }
            request.subscribe(observer)
            disposables.add(observer)
        }
    }

    private fun agreementFile(title: String?): File? {
        val base = activity!!.filesDir.absoluteFile
        val file = File(base, "$title.pdf")
        // The file is returned only if its canonical path lies inside filesDir. A title "a" gives
        // filesDir/a.pdf, while a title "../x" resolves outside and gives null. A null title
        // becomes the name "null.pdf" through the string template.
        return if (file.canonicalPath.startsWith(base.canonicalPath + File.separator)) file else null
    }

    private fun openFile(myFile: File) {
        // The File goes to ViewAgreementActivity as a Serializable extra under "file".
        activity!!.startActivity(Intent(activity!!, ViewAgreementActivity::class.java).apply { putExtra("file", myFile) })
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // An interrupted request (e.g. by a rotation) delivers empty arrays.
        if (grantResults.isEmpty()) return
        // Replies to other requests are ignored here.
        if (requestCode == this.requestCode)
            // Only index 0 is read, matching the single permission requested in checkStoragePermission; a denial does
            // nothing.
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                viewAgreement(selectedMedia!!)
            }
    }

    fun download(mV: VideoItem) {
        Toast.makeText(activity!!, "Download started, follow the status bar for the progress", Toast.LENGTH_SHORT).show()

        // Saves under DCIM using the title as the name, with type video/mp4.
        // The download goes on after the screen is gone, so it is not among the disposables, and
        // it reports through the application's context.
        FileDownloader(activity!!).download(mV.mediaUrl, mV.title, Environment.DIRECTORY_DCIM,"video/mp4", true)
                .subscribe( io.reactivex.functions.Consumer<String> {
                    timber.log.Timber.d("File saved to $it")
                    Toast.makeText(attachedContext!!.applicationContext, "File downloaded", Toast.LENGTH_SHORT).show()

                }, io.reactivex.functions.Consumer<Throwable> {
                    it.printStackTrace()
                    Toast.makeText(attachedContext!!.applicationContext, "File failed downloading", Toast.LENGTH_SHORT).show()

                })
    }

    fun checkStoragePermission(mV: VideoItem) {
        selectedMedia = mV
        val permission = androidx.core.content.ContextCompat.checkSelfPermission(activity!!,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without the permission the request goes out, and viewAgreement runs from
        // onRequestPermissionsResult once it is granted; with it the agreement is viewed at once.
        if (permission != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
        } else {
            viewAgreement(mV)
        }
    }

    fun editVideo(mV: VideoItem) {
        val intent = Intent(activity, EditMyVideoActivity::class.java)
        // The whole VideoItem travels as the "media" extra, so it must be Parcelable or
        // Serializable.
        intent.putExtra("media", mV)
        startActivity(intent)
    }

    fun confirmDelete(mv: VideoItem?) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(activity!!)
        // Only the Confirm button deletes; Cancel just closes the dialog.
        builder.setMessage("Are you sure you want to delete this video")
                .setPositiveButton("Confirm", { _,_ ->
                    deleteVideo(mv)
                })
                .setNegativeButton("Cancel", { _,_ ->

                })
        builder.create().show()

    }

    private fun deleteVideo(mv: VideoItem?) {
        val apiService = ApiClient.createService(ApiService::class.java)
        progressBar?.visibility = View.VISIBLE
        // With a null item the key and feed id are passed as null.
        val request = apiService.deleteContent(mv?.apiAccessKey, mv?.feedId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        val observer = object : io.reactivex.observers.DisposableSingleObserver<com.google.gson.JsonObject>() {
            override fun onSuccess(t: com.google.gson.JsonObject) {
                timber.log.Timber.d("DELETE VIDEO $t")
                progressBar?.visibility = View.GONE
                // A successful delete reloads the list so the removed video leaves the grid.
                loadVideos()
            }

            override fun onError(e: Throwable) {
                timber.log.Timber.d("DELETE VIDEO error " + e.localizedMessage)
                progressBar?.visibility = View.GONE
            }
        }
        // singleOrError signals an error unless the source yields exactly one item, so an empty or
        // repeated response ends in onError.
        request.singleOrError().subscribe(observer)
        disposables.add(observer)
    }

    companion object {

        fun newInstance(contentType: String?): MyVideosFragment {

            val fragment = MyVideosFragment()
            val args = Bundle()
            // Read back under this key in onCreate, where the value becomes contentType.
            args.putString("USERCONTENTTYPE", contentType)
            fragment.arguments = args
            return fragment
        }
    }

}
