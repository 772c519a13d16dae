/*
 * Lets the user edit a video's title, description, optional URL, thumbnail and closed captions,
 * then sends everything in one save request. The Parcelable "media" extra fills the form. Caption
 * languages come from a bundled JSON asset, and the picker dialog reports the choice back through
 * onCaptionSelected, which asks the server whether a caption exists. Caption uploads and removals
 * collect in two JsonObjects, and a thumbnail upload keeps its returned reference in thumbnailUrl.
 * saveVideoData packs all of these into its form data, so these edits have to happen before
 * saving. Network calls run on the io scheduler, report on the main thread and are held in one
 * CompositeDisposable.
 */
package com.zalnevio.goodio.ui.myvideos.editvideo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zalnevio.goodio.ApiClient
import com.zalnevio.goodio.R
import com.zalnevio.goodio.ApiService
import com.zalnevio.goodio.ViewIds
import com.zalnevio.goodio.models.VideoItem
import com.squareup.picasso.Picasso
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableSingleObserver
import io.reactivex.schedulers.Schedulers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import timber.log.Timber
import com.zalnevio.goodio.utils.FileUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.nio.charset.Charset
import java.util.Date
import java.util.Random

class EditMyVideoActivity : AppCompatActivity(), CaptionsDialog.CaptionSelectListener {

   /**
    * Holds every subscription started here, so that onDestroy can cancel them all at once.
    */
   private val disposables = CompositeDisposable()
   /**
    * Set once by loadCaptions during onCreate; the caption label's click handler force-unwraps it,
    * so it must be loaded before the dialog can open.
    */
   var captions: List<Caption>? = null
      private set
   /**
    * Its mediaId and apiAccessKey are passed to the caption check, the caption upload and the save
    * request.
    */
   private var media: VideoItem? = null
   /**
    * Each request code tells apart which permission or activity result arrives; all five values
    * differ.
    */
   private val readStoragePermissionRequest = 148
   /**
    * The default language before any pick; onCreate checks right away whether a caption exists for
    * it.
    */
   var selectedCaption: Caption = Caption("en", "English")
      private set

   /**
    * Maps a language abv to the server message from a successful caption upload, for example "en"
    * to that message; sent under "uploads" on save.
    */
   val uploads = JsonObject()
   /**
    * Maps a language abv to true for each caption the user marked through the red link; sent under
    * "removals" on save.
    */
   val removals = JsonObject()
   private val captureImageRequest = 190
   private val pickImageRequest = 191
   private val openDocumentRequest = 192
   private val cameraPermissionRequest = 193
   /**
    * Stays empty until a thumbnail upload succeeds and then holds the returned "ref"; saving adds
    * it only when it is non-empty.
    */
   private var thumbnailUrl: String = ""

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_edit_my_video)

      val toolbar = findViewById<Toolbar>(ViewIds.toolbar)
      setSupportActionBar(toolbar)
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      title = "Edit Video"
      // Must be read before populateForm, which reads the title, description and thumbnail from
      // it.
      media = intent.getParcelableExtra("media")
      loadCaptions()
      populateForm()

      findViewById<AppCompatTextView>(ViewIds.captionSpinner)
         .setOnClickListener {
            val captionsDialog = CaptionsDialog.CaptionsDialogFactory.newInstance(captions!!, this)
            captionsDialog.show(supportFragmentManager, "captions")
         }

      // Checks the default language at start, so the caption area shows either the upload controls
      // or the exists message.
      checkCaptionExists(selectedCaption)

   }

   override fun onDestroy() {
      // A save, caption check or upload still running no longer reaches this finished screen.
      disposables.clear()
      super.onDestroy()
   }

   override fun onOptionsItemSelected(item: MenuItem?): Boolean {
      // The Up arrow closes the screen without saving, just like the Cancel button.
      when (item?.itemId) {
         android.R.id.home -> {
            finish()
         }
      }
      return super.onOptionsItemSelected(item)
   }

   override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
      super.onActivityResult(requestCode, resultCode, data)
      if (requestCode == openDocumentRequest && resultCode == Activity.RESULT_OK) {
         Timber.d(data.toString())
         // The chosen document's Uri is turned into a file path and uploaded as a caption for the
         // currently selected language.
         uploadCaptionFromUri(data?.data)
      } else if (requestCode == pickImageRequest && resultCode == Activity.RESULT_OK) {
         if (data != null) {
            // The full gallery image is re-encoded as JPEG at quality 100 for the upload, and the
            // preview is decoded again from the same Uri.
            val bitmap = MediaStore.Images.Media.getBitmap(contentResolver, data.data)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
            val byteArray = stream.toByteArray()
            // Recycling after the bytes are taken is fine, because the preview uses its own decode
            // of the Uri and not this bitmap.
            bitmap.recycle()
            data.data?.let { loadThumbnail(it) }
            uploadThumbnail(byteArray)
         }
      } else if (requestCode == captureImageRequest && resultCode == Activity.RESULT_OK) {
         // The camera returns its bitmap in the "data" extra; it is shown as-is and compressed to
         // PNG for the upload.
         val bitmap = data?.extras?.get("data") as Bitmap
         setThumbnail(bitmap)
         val stream = ByteArrayOutputStream()
         bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream)
         val byteArray = stream.toByteArray()
         uploadThumbnail(byteArray)
      }
   }

   override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
      if (requestCode == readStoragePermissionRequest) {
         // Each request asks for a single permission, so only the first result is checked; a
         // denial does nothing and shows no message.
         if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openDocumentPicker()
         }
      } else if (requestCode == cameraPermissionRequest && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
         openCamera()
      }
   }

   /**
    * Called by CaptionsDialog; it updates the label and checks the server again for the new
    * language.
    */
   override fun onCaptionSelected(caption: Caption) {
      selectedCaption = caption
      findViewById<AppCompatTextView>(ViewIds.captionSpinner).text = caption.name
      checkCaptionExists(caption)
   }

   private fun populateForm() {
      val item = media
      findViewById<AppCompatEditText>(ViewIds.editVideoTitle)
         .setText(item?.title)

      // Needs media and its description to be non-null, because the force-unwrap throws otherwise.
      findViewById<AppCompatEditText>(ViewIds.editVideoDescription)
         .setText(item?.mediaDescription!!)

      // Above KitKat a gray placeholder shows while the image loads; on KitKat or lower the image
      // loads with none.
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
         Picasso.get()
            .load(item?.thumbUrl)
            .placeholder(R.drawable.ic_square_gray_96dp)
            .into(findViewById<AppCompatImageView>(ViewIds.editVideoThumbnail))

      } else {
         Picasso.get().load(item?.thumbUrl).into(findViewById<AppCompatImageView>(ViewIds.editVideoThumbnail))
      }

      findViewById<AppCompatImageView>(ViewIds.uploadCaptionButton)
         .setOnClickListener {
            // Without read storage permission it asks first, and onRequestPermissionsResult opens
            // the picker once the permission is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
               ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), readStoragePermissionRequest)
            } else {
               openDocumentPicker()
            }
         }

      findViewById<AppCompatImageView>(ViewIds.editVideoThumbnail)
         .setOnClickListener {
            showThumbnailChooser()
         }

      findViewById<AppCompatButton>(ViewIds.editSaveButton)
         .setOnClickListener {
            saveVideoData()
         }

      findViewById<AppCompatButton>(ViewIds.editCancelButton)
         .setOnClickListener {
            finish()
         }
   }

   private fun loadCaptions() {
      // Reads the whole asset into a buffer sized by available() and parses it as an array of
      // Caption.
      val stream: InputStream = assets.open("captions.json")
      val size: Int = stream.available()
      val buffer = ByteArray(size)
      stream.read(buffer)
      stream.close()
      val json = String(buffer, Charset.forName("UTF-8"))
      val captionArray = Gson().fromJson(json, Array<Caption>::class.java)
      captions = captionArray.toList()
   }

   private fun openCamera() {
      val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
      // Starts the camera only if some app handles image capture; otherwise the tap does nothing.
      if (takePictureIntent.resolveActivity(packageManager) != null) {
         startActivityForResult(takePictureIntent, captureImageRequest)
      }
   }

   private fun openDocumentPicker() {
      // Limits the picker to openable documents of octet-stream type.
      val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
      intent.addCategory(Intent.CATEGORY_OPENABLE)
      intent.type = "application/octet-stream"
      startActivityForResult(intent, openDocumentRequest)
   }

   private fun saveVideoData() {
      val rumbleApi = ApiClient.createService(ApiService::class.java)

      // Title and description are always sent; the URL and the thumbnail are added only when
      // present.
      val data = mutableMapOf(
         "title" to findViewById<AppCompatEditText>(ViewIds.editVideoTitle).text.toString(),
         "description" to findViewById<AppCompatEditText>(ViewIds.editVideoDescription).text.toString()
      )
      val url = findViewById<AppCompatEditText>(ViewIds.editVideoYoutubeUrl).text
      if (!url.isNullOrEmpty()) {
         data["youtubeUrl"] = url.toString()
      }
      if (thumbnailUrl.isNotEmpty()) {
         data["thumbnail"] = thumbnailUrl
      }

      // Sent as a JSON string, for example {"uploads":{"en":"msg"},"removals":{"fr":true}}; both
      // objects may be empty.
      val closedCaptions = JsonObject()
      closedCaptions.add("uploads", uploads)
      closedCaptions.add("removals", removals)
      data["closedCaptions"] = closedCaptions.toString()

      disposables.add(
         rumbleApi.setVideoData(data, media?.mediaId, "8")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
               Timber.d("SAVE VIDEO DATA $result")
               // If "return" is true, a toast shows and the screen closes; if false, a retry toast
               // shows; if there is an "error" object, its "msg" is shown; a reply with neither
               // key shows nothing.
               if (result.has("return")) {
                  val flag = result.get("return").asBoolean
                  if (flag) {
                     Toast.makeText(this, "Video data edited", Toast.LENGTH_LONG).show()
                     finish()
                  } else {
                     Toast.makeText(this, "Some error occured, please try again.", Toast.LENGTH_LONG).show()
                  }
               } else if (result.has("error")) {
                  val msg = result.get("error").asJsonObject.get("msg").asString
                  Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
               }
            }, { error ->
               Toast.makeText(this, error.localizedMessage, Toast.LENGTH_LONG).show()
            })
      )
   }

   private fun showThumbnailChooser() {
      // The positive button opens the gallery and the negative one the camera; both results come
      // back through onActivityResult.
      val builder: AlertDialog.Builder = AlertDialog.Builder(this)
      builder.setTitle("Select thumbnail from")
      builder.setPositiveButton("Gallery") { _, _ ->
         val intent = Intent(Intent.ACTION_GET_CONTENT)
         intent.type = "image/*"
         if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, pickImageRequest)
         }
      }
      // Asks for camera permission first; once it is granted, onRequestPermissionsResult opens the
      // camera.
      builder.setNegativeButton("Camera") { _, _ ->
         if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
               arrayOf(android.Manifest.permission.CAMERA), cameraPermissionRequest)
         } else {
            openCamera()
         }
      }
      val dialog: AlertDialog = builder.create()
      dialog.show()

   }

   private fun loadThumbnail(uri: Uri) {
      // Decodes the picked image straight from the Uri into the preview; a failure to open it
      // shows a short toast.
      try {
         val stream = contentResolver?.openInputStream(uri)
         findViewById<AppCompatImageView>(ViewIds.editVideoThumbnail).setImageBitmap(BitmapFactory.decodeStream(stream))
      } catch (e: Exception) {
         Toast.makeText(this, "Error loading thumbnail.", Toast.LENGTH_SHORT).show()
      }
   }

   private fun setThumbnail(bitmap: Bitmap) {
      findViewById<AppCompatImageView>(ViewIds.editVideoThumbnail).setImageBitmap(bitmap)
   }

   private fun checkCaptionExists(caption: Caption) {
      val rumbleApi = ApiClient.createService(ApiService::class.java)
      // singleOrError makes the reply a Single that fails if the stream gives no item or more than
      // one, and such a failure reaches onError.
      val request = rumbleApi.getClosedCaptions(media?.mediaId, "8", caption.abv, media?.apiAccessKey).singleOrError()
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
      val observer = object : DisposableSingleObserver<JsonObject>() {
         override fun onSuccess(t: JsonObject) {
            Timber.d("getClosedCaptions $t")
            // A "return" that holds an object means a caption exists for this language; any other
            // value counts as missing. Errors are only logged, and the UI keeps its state.
            // An error reply, which has no "return", is such an error.
            if (!t.has("return")) return
            if (t.get("return").isJsonObject) {
               updateCaptionState(true, caption, false)
            } else {
               updateCaptionState(false, caption, false)
            }
         }

         override fun onError(e: Throwable) {
            Timber.d("getClosedCaptions error ${e.localizedMessage}")
         }
      }
      request.subscribe(observer)
      // Added after subscribing, so that onDestroy can dispose it even while the request is still
      // running.
      disposables.add(observer)
   }

   /**
    * If exists is true, it hides the upload controls and shows the exists or uploaded message with
    * a removal link; otherwise it shows the upload controls and the not-found message.
    */
   fun updateCaptionState(exists: Boolean, caption: Caption, uploaded: Boolean) {
      val captionText = findViewById<AppCompatTextView>(ViewIds.captionNotFoundTextView)
      if (exists) {
         findViewById<AppCompatTextView>(ViewIds.uploadFileTitle).visibility = View.GONE
         if (uploaded) {
            captionText.text = getString(R.string.captionUploaded, caption.name)
         } else {
            captionText.text = getString(R.string.captionExist, caption.name)
         }
         findViewById<AppCompatImageView>(ViewIds.uploadCaptionButton).visibility = View.GONE

         val message = captionText.text.toString()
         // The captionExist and captionUploaded strings must contain a bracketed part: for
         // "English caption exists [remove]", start is 23 and end is 30, so the span covers 23
         // until 31, brackets included.
         val start = message.indexOf("[")
         val end = message.indexOf("]")
         captionText.movementMethod = LinkMovementMethod.getInstance()
         // Setting the text as SPANNABLE is what lets the next line cast it to Spannable and
         // attach the span.
         captionText.setText(message, TextView.BufferType.SPANNABLE)
         // The bracketed part of the message acts as a link that marks the caption for removal
         val spannable = captionText.text as Spannable
         spannable.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
               removals.addProperty(caption.abv, true)
               // Resets the UI for whichever language is selected at click time, which is read
               // then and not taken from the span's caption.
               updateCaptionState(false, selectedCaption, false)
            }

            override fun updateDrawState(ds: TextPaint) {
               super.updateDrawState(ds)
               // Draws the link text in red.
               ds.color = Color.RED
            }
         }, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      } else {
         findViewById<AppCompatTextView>(ViewIds.uploadFileTitle).visibility = View.VISIBLE
         findViewById<AppCompatImageView>(ViewIds.uploadCaptionButton).visibility = View.VISIBLE
         captionText.text = getString(R.string.captionError, caption.name)
      }
   }

   private fun uploadCaption(file: File) {
      // The language the file is uploaded for, even if another is chosen before the reply comes.
      val selectedCaption = selectedCaption
      // Gives names such as "cc-<millis>-153201", because nextInt(100000)+100000 falls between
      // 100000 and 199999.
      val captionName = "cc-" + System.currentTimeMillis() + "-" + (Random().nextInt(100000) + 100000)
      Timber.d("UPLOAD CAPTION $captionName")
      val fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file)
      val filePart = MultipartBody.Part.createFormData("file", file.name, fileBody)
      val nameBody = RequestBody.create(MediaType.parse("text/plain"), captionName)
      val languageBody = RequestBody.create(MediaType.parse("text/plain"), selectedCaption.abv)
      val rumbleApi = ApiClient.createService(ApiService::class.java)
      // The same generated name goes both in a multipart part and as a separate argument.
      val request = rumbleApi.uploadClosedCaptions(filePart, nameBody, languageBody, media?.mediaId, "8", captionName, media?.apiAccessKey).singleOrError()
         .subscribeOn(Schedulers.io())
         .observeOn(AndroidSchedulers.mainThread())
      val observer = object : DisposableSingleObserver<JsonObject>() {
         override fun onSuccess(t: JsonObject) {
            Timber.d("upload caption $t")
            // An error reply has no "return"; like "return": false, it leaves the upload controls shown.
            if (!t.has("return")) {
               updateCaptionState(false, selectedCaption, true)
               return
            }
            if (t.get("return").isJsonObject) {
               val result = t.get("return").asJsonObject
               // Only a true "status" records the server message in uploads; otherwise the UI
               // still shows the uploaded message, but nothing is sent on save.
               if (result.has("status") && result.get("status").asBoolean) {
                  val message = result.get("message").asString
                  uploads.addProperty(selectedCaption.abv, message)
                  Timber.d("captions")
               }
               updateCaptionState(true, selectedCaption, true)
            } else {
               updateCaptionState(false, selectedCaption, true)
            }
         }

         override fun onError(e: Throwable) {
            Timber.d("upload caption error ${e.localizedMessage}")
            // Unlike the existence check, an upload failure is shown to the user as a toast.
            Toast.makeText(this@EditMyVideoActivity, e.localizedMessage, Toast.LENGTH_LONG).show()
         }
      }
      request.subscribe(observer)
      disposables.add(observer)
   }

   private fun uploadCaptionFromUri(uri: Uri?) {
      // Needs a non-null Uri, because the force-unwrap throws otherwise; the resolved path becomes
      // the file that is uploaded.
      val path = FileUtils.getPath(this, uri!!)
      uploadCaption(File(path))
   }

   private fun uploadThumbnail(byteArray: ByteArray) {
      val randomNumber = Random(100000L).nextInt()
      // A negative value is flipped to positive and then offset by 100000 to form the number part
      // of the file name.
      val positiveNumber = if (randomNumber < 0) randomNumber * -1 else randomNumber
      val fileName = "ct-" + Date().time + "-" + (positiveNumber + 100000) + ".png"
      val filePart = MultipartBody.Part.createFormData("customThumb", fileName,
         RequestBody.create(MediaType.parse("image/jpeg"), byteArray))
      val typeBody = RequestBody.create(MediaType.parse("text/plain"), "cthumb")
      // The upload URL uses https and the upload.php path, with json, api and cthumb query
      // parameters; cthumb repeats the file name.
      val url = HttpUrl.Builder()
         .scheme("https")
         .addPathSegment("upload.php")
         .addQueryParameter("json", "1")
         .addQueryParameter("api", "1.3")
         .addQueryParameter("cthumb", fileName)
         .host("web1.rumble.com")
         .build()
      val rumbleApi = ApiClient.createService(ApiService::class.java)
      disposables.add(
         rumbleApi.uploadFile(url.toString(), filePart, typeBody)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
               Toast.makeText(this, "Thumbnail uploaded", Toast.LENGTH_SHORT).show()
               Timber.d("UPLOAD SUCCESS " + result.get("ref").asString)
               // Kept for saveVideoData, which sends it as "thumbnail"; failures go to
               // UploadErrorLogger, which only logs them.
               thumbnailUrl = result.get("ref").asString
            }, UploadErrorLogger)
      )
   }

}
