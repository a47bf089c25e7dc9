/*
 * Shows a gate screen driven by two app-wide live values: product details fill a price text, and a
 * subscription flag picks the path. When the flag is true, the activity switches to a progress
 * layout whose bar follows a 0 to 100 animator, and when that animator ends it opens zavtrak and
 * finishes. When false, it shows a loading overlay whose animated image starts the purchase flow
 * from the shared skuDetails, and plays a bundled video on loop. The animator starts in onResume,
 * and its end listener is attached only by init.
 */
package best.invis.skins.userinterface.screens

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer

import best.invis.skins.R
import best.invis.skins.di.YaApp

import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.Glide

class branch : AppCompatActivity(), ValueAnimator.AnimatorUpdateListener {

    companion object {
        /**
         * Lives in the companion, so every instance of this activity reads the same value; the
         * image tap below only launches billing when it is non-null.
         */
        var skuDetails: SkuDetails? = null
    }

    /**
     * Counts from 0 to 100 over 2203 ms; each step reaches onAnimationUpdate, which uses the value
     * as the progress bar position.
     */
    val valueAnim: ValueAnimator =
        ValueAnimator.ofInt(0, 100).apply { duration = 2203 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.start_check_screen)
        YaApp.skuDetailsData.observe(this, object : Observer<SkuDetails>{
            override fun onChanged(t: SkuDetails?) {
                val textview = findViewById<TextView>(R.id.urlText)
                // The price is inserted three times between four string resources, each piece
                // joined by a single space; t!! throws if a null value is emitted.
                val stringTextView = (getString(R.string.plos1) + " " + t!!.price + " " +
                        getString(R.string.plos2) + " " + t.price +
                        " " + getString(R.string.plos3) + " " + t.price +
                        " " + getString(R.string.plos4))
                textview.text = stringTextView
                val string = textview.text.toString()
                val url =
                    "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US"
                // Only when the built text contains the help link does the link become clickable;
                // the span covers the first occurrence only, so a link found at index 40 spans 40
                // to 40 plus its length.
                if (string.contains(url)) {
                    val spanText = SpannableString(string)
                    val clickableSpan = object : ClickableSpan() {
                        override fun onClick(widget: View) {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        }
                    }
                    val start = string.indexOf(url, 0)
                    val end = start + url.length
                    spanText.setSpan(clickableSpan, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    // Without LinkMovementMethod, taps on the ClickableSpan never reach its
                    // onClick.
                    textview.movementMethod =
                        LinkMovementMethod()
                    textview.text = spanText
                }

            }

        })
        YaApp.subscribedData.observe(this, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Throws on a null flag; true leads to the progress screen, false to the purchase
                // screen.
                if (t!!) {
                    init()
                    val videoView = findViewById<VideoView>(R.id.uik)
                    videoView.pause()
                } else {
                    val loadLayout = findViewById<ConstraintLayout>(R.id.constLoad)
                    loadLayout.visibility = View.VISIBLE
                    Glide.with(this@branch)
                        .load(R.drawable.gif_draw_able)
                        .into(findViewById<ImageView>(R.id.imageGif))
                    findViewById<ImageView>(R.id.imageGif).setOnClickListener(object :
                        View.OnClickListener {
                        override fun onClick(v: View?) {
                            // A tap with no product details yet only shows a toast instead of
                            // starting billing.
                            if (skuDetails == null) {
                                Toast.makeText(
                                    applicationContext,
                                    getString(R.string.glkjhg),
                                    Toast.LENGTH_SHORT
                                )
                                    .show()


                            } else {
                                YaApp.billingClient.launchBillingFlow(
                                    this@branch,
                                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails!!)
                                        .build()
                                )
                            }
                        }


                    })
                    val videoView = findViewById<VideoView>(R.id.uik)
                    // An android.resource URI built from the package name and the raw resource id
                    // addresses the video bundled in the app.
                    val videoUri = Uri.parse("android.resource://$packageName/${R.raw.vide}")
                    videoView.setVideoURI(videoUri)
                    videoView.setOnPreparedListener(object :
                        MediaPlayer.OnPreparedListener {
                        override fun onPrepared(mp: MediaPlayer?) {
                            // Looping is set here because the MediaPlayer is only handed over once
                            // the video is prepared; start follows so playback begins after
                            // loading.
                            mp!!.isLooping = true
                            videoView.start()


                        }
                    })

                }

            }

        })

    }

    fun init() {
        setContentView(R.layout.init_activity_screen)
        // Each call to init adds another pair of listeners to the same animator.
        valueAnim.addUpdateListener(this)
        valueAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {
                startActivity(Intent(this@branch, zavtrak::class.java))
                // Finishing removes this screen from the back stack once zavtrak is opened.
                finish()
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {}
        })
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the animator restarts from 0 each time the activity comes back
        // to the foreground.
        valueAnim.start()
    }
    override fun onAnimationUpdate(animation: ValueAnimator?) {
        // The cast to Int matches the ofInt animator; the lookup assumes the current layout has
        // animSplashView.
        findViewById<ProgressBar>(R.id.animSplashView).progress = animation?.animatedValue as Int
    }

    /**
     * The teet view opens one document and any other view opens the other, both through an
     * ACTION_VIEW intent.
     */
    fun onPCCLick(view: View) {
        if (view.id == R.id.teet) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://docs.example/document/d/DOCUMENT_ID_1/edit?usp=sharing")
                )
            )
        } else startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://docs.example/document/d/DOCUMENT_ID_2/edit?usp=sharing")
            )
        )
    }

}
