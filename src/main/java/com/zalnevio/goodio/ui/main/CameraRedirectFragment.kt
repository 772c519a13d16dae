/*
 * Shows a countdown that either opens the camera app or, once the time runs out, sends the user to
 * that app's store listing. launchCamera runs when the view is created and on taps on the logo or
 * label. It opens the app when a launch intent exists, and otherwise starts the countdown. The
 * time left is kept in remainingMillis, so a paused countdown resumes from its last tick.
 * Returning from the store zeroes that time and hides the prompt.
 */
package com.zalnevio.goodio.ui.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.zalnevio.goodio.R

class CameraRedirectFragment: Fragment() {

    /**
     * True while a countdown runs. Pause, stop and destroy each reset it, so the next resume can
     * start a new timer.
     */
    private var timerStarted = false
    private var countDownTimer: CountDownTimer? = null
    private lateinit var redirectContainer: LinearLayout
    private lateinit var counter: AppCompatTextView
    private lateinit var cameraLogo: AppCompatImageView
    private lateinit var cameraLabel: AppCompatTextView
    /**
     * The countdown begins at 6 seconds. Each tick stores the time left, and once the value is 0,
     * launchCamera goes straight to the store.
     */
    private var remainingMillis: Long = 6000

    private fun cancelTimer() {
        countDownTimer?.cancel()
    }

    private fun startTimer() {
        // A new timer is built from the time left. For example, 3200 ms left after a pause gives a
        // 3.2-second countdown in place of the cancelled timer.
        if ((countDownTimer == null || remainingMillis > 0) && !timerStarted) {
            countDownTimer = object : CountDownTimer(remainingMillis, 1000){
                override fun onTick(millisUntilFinished: Long) {
                    // Shows whole seconds rounded down, so 4200 ms shows 4.
                    counter.text = (millisUntilFinished / 1000).toString()
                    remainingMillis = millisUntilFinished
                }

                // When the time runs out, the store listing opens and the prompt is hidden.
                override fun onFinish() {
                    openStorePage()
                    redirectContainer.visibility = View.GONE
                    timerStarted = false
                }
            }
        }
        // Starting only when no countdown is running keeps a second call, such as onResume right
        // after onCreateView, from restarting it.
        if (!timerStarted) {
            timerStarted = true
            countDownTimer?.start()
        }
    }

    private fun launchCamera() {
        // A non-null launch intent means the camera app is installed. The app opens in a new task
        // and the prompt is hidden.
        activity?.packageManager?.getLaunchIntentForPackage("com.rumble.camera")?.let {
            redirectContainer.visibility = View.GONE
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(it)
        } ?: run {
            // When the app is not installed, the countdown runs while time remains; with none
            // left, the store opens at once.
            if (remainingMillis > 0) {
                startTimer()
            } else {
                openStorePage()
            }
        }
    }

    private fun openStorePage() {
        // The market: URI needs an installed store app. If no activity handles it, the start
        // throws and the web listing of the same app opens instead.
        try {
            val i = Intent(Intent.ACTION_VIEW)
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            i.data = Uri.parse("market://details?id=com.rumble.camera")
            // The return from this activity is handled in onActivityResult.
            startActivityForResult(i, 1)
        } catch (anfe: Exception) {
            val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rumble.camera"))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityForResult(i, 1)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        timerStarted = false
        cancelTimer()
    }

    /**
     * Pausing cancels the timer but keeps remainingMillis, so onResume carries on from the last
     * tick.
     */
    override fun onPause() {
        super.onPause()
        timerStarted = false
        cancelTimer()
    }

    override fun onResume() {
        super.onResume()
        // The countdown only runs while the camera app is not installed
        val launchIntent = activity?.packageManager?.getLaunchIntentForPackage("com.rumble.camera")
        // The flag check skips the start when launchCamera already began the countdown during
        // onCreateView.
        if ((countDownTimer == null || remainingMillis > 0) && !timerStarted && launchIntent == null) {
            startTimer()
        }
    }

    override fun onStop() {
        super.onStop()
        timerStarted = false
        cancelTimer()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_camera_blank, container, false)

        // The views must be bound before launchCamera below, because its branches touch
        // redirectContainer and counter.
        redirectContainer = view.findViewById(R.id.redirect_container)
        counter = view.findViewById(R.id.counter)
        // The logo and the label both act as a button that calls launchCamera again.
        cameraLogo = view.findViewById<AppCompatImageView>(R.id.rumble_camera_logo).also {
            it.setOnClickListener {
                launchCamera()
            }
        }
        cameraLabel = view.findViewById<AppCompatTextView>(R.id.rumble_camera_label).also {
            it.setOnClickListener {
                launchCamera()
            }
        }

        // Runs right away when the view is created, so an installed camera app opens without a
        // tap.
        launchCamera()
        return view
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result, whatever its code, zeroes the countdown and hides the prompt. After that, a
        // tap goes straight to the store if the app is still missing.
        remainingMillis = 0
        redirectContainer.visibility = View.GONE
    }

    override fun onDetach() {
        super.onDetach()
    }
}
