/*
 * Pages through images whose urls come in the "urlPaths" argument, one child fragment per page,
 * with an "n/total" counter and optional five-second auto swiping. onViewCreated builds a state
 * pager adapter whose pages are ImageItemFragments carrying their url, position and autoSwipe
 * flag. With autoSwipe, a message with what 10086 is queued on the fragment's handler and replaced
 * on each page selection, and onDestroyView removes it. Each page loads its image through Glide
 * into a zoomable view and, with autoSwipe, opens ImageDetail on tap.
 */
package fragments

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoViewAttacher
import com.fensatra.light.R
import com.fensatra.t1fxzyb.activity.ImageDetail

internal class ImagePagerFragment : Fragment() {
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. The
     * swipe messages run there.
     */
    private val handler = Handler()

    // Moves to the next page; wrapping back to the first page is not animated
    private fun nextPage() {
        // The modulus is offscreenPageLimit, which onViewCreated sets to the page count. With 3
        // pages, item 2 gives (2+1)%3 = 0, so the pager jumps to the first page without smooth
        // scrolling.
        val currentItem = requireView().findViewById<ViewPager>(R.id.viewpage).currentItem
        requireView().findViewById<ViewPager>(R.id.viewpage)
            .setCurrentItem(
                (currentItem + 1) % requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit,
                (currentItem + 1) % requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit != 0
            )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.fensatra.light.R.layout.mainlayout, container, false )
    }

    override fun onDestroyView() {
        handler.removeMessages(10086)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val urls: Array<String> = arguments?.getStringArray("urlPaths") ?: emptyArray()
        // Without any url a single placeholder page is shown
        val pageCount = if (urls.isEmpty()) 1 else urls.size
        super.onViewCreated(view, savedInstanceState)
        // Clearing the flag in the arguments makes a later onViewCreated of this fragment, such as
        // after view recreation, read false. Pages built now still get the value read here through
        // their field.
        val autoSwipe = arguments?.getBoolean("autoSwipe", false) == true
        arguments?.putBoolean("autoSwipe", false)
        requireView().findViewById<ViewPager>(R.id.viewpage).adapter =
            object : FragmentStatePagerAdapter(childFragmentManager, 1) {
                override fun getItem(position: Int): Fragment {
                    val imageItemFragment = ImageItemFragment()
                    // This resolves to the outer fragment's arguments, so every page shares that
                    // same Bundle. The tap handler later reads urlPaths, current and skipCache
                    // from it.
                    val arguments = arguments
                    imageItemFragment.arguments = arguments
                    imageItemFragment.position = position
                    // getOrNull yields null for the single placeholder page when urls is empty,
                    // and that page then loads the noimg drawable.
                    imageItemFragment.url = urls.getOrNull(position)
                    imageItemFragment.autoSwipe = autoSwipe
                    return imageItemFragment
                }

                override fun getCount(): Int {
                    return pageCount
                }
            }
        // Keeping every page alive also sets the value nextPage uses as the page count.
        requireView().findViewById<ViewPager>(R.id.viewpage).offscreenPageLimit = pageCount
        requireView().findViewById<TextView>(R.id.indication).text = "1/" + pageCount
        requireView().findViewById<ViewPager>(R.id.viewpage)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageSelected(position: Int) {
                    // The counter is 1-based: position 0 of 4 shows "1/4".
                    requireView().findViewById<TextView>(R.id.indication).text = "" + (position + 1) + "/" + pageCount
                    if (autoSwipe) {
                        val message =
                            Message.obtain(
                                requireView().findViewById<ViewPager>(R.id.viewpage).handler,
                                object : Runnable{
                                 override fun run() {
                                     nextPage()
                                 }
                             }
                            )
                        message.what = 10086
                        // Removing the pending message first keeps a single timer, so each
                        // selection, manual or automatic, restarts the five-second wait. With one
                        // page, nextPage reselects the same item, ViewPager reports no selection,
                        // and cycling stops.
                        handler.removeMessages(message.what)
                        handler.sendMessageDelayed(message, 5000)
                    }
                }

                override fun onPageScrollStateChanged(state: Int) {}
            })
        // The first page's initial selection does not reach the listener, so this message starts
        // the cycle.
        if (autoSwipe) {
            val msg =
                Message.obtain(
                    requireView().findViewById<ViewPager>(R.id.viewpage).handler,
                    object : java.lang.Runnable{
                        override fun run() {
                            nextPage()
                        }
                    }
                )
            msg.what = 10086

            handler.sendMessageDelayed(msg, 5000)
        }

        // The start page is set after the listener is attached. A nonzero "current" therefore
        // updates the counter and, with autoSwipe, replaces the initial message.
        requireView().findViewById<ViewPager>(R.id.viewpage).currentItem = arguments?.getInt("current", 0) ?: 0
    }

    /**
     * Exposes the same handler that holds the 10086 swipe message.
     */
    val swipeHandler: Handler
        get() = handler

    /**
     * One image page. url, autoSwipe and position are plain fields, not arguments; they are kept in
     * the saved instance state so a recreated instance gets them back.
     */
    class ImageItemFragment : Fragment() {
        /**
         * The adapter assigns these three fields right after construction, before the page is
         * added.
         */
        var url: String? = null
        var autoSwipe = false
        var position = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            if (savedInstanceState != null) {
                url = savedInstanceState.getString("itemUrl")
                autoSwipe = savedInstanceState.getBoolean("itemAutoSwipe", false)
                position = savedInstanceState.getInt("itemPosition", 0)
            }
        }

        override fun onSaveInstanceState(outState: Bundle) {
            super.onSaveInstanceState(outState)
            outState.putString("itemUrl", url)
            outState.putBoolean("itemAutoSwipe", autoSwipe)
            outState.putInt("itemPosition", position)
        }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            return inflater.inflate(com.fensatra.light.R.layout.imageviewer, container, false)
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)
            view.tag = null
            // The inflated layout root must be an ImageView, or this cast throws.
            val iv = view as ImageView
            val mAttacher = PhotoViewAttacher(iv)
            // When the shared arguments hold skipCache true, Glide neither uses its memory cache
            // nor caches on disk. A missing or false value keeps Glide's defaults.
            val options: RequestOptions = when (arguments?.getBoolean("skipCache", false)) {
                true -> RequestOptions().skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                else -> RequestOptions()
            }
            val glide: com.bumptech.glide.RequestManager = Glide.with(this)
            // A null url loads the noimg drawable directly, and a failed load also falls back to
            // it.
            glide.load(if (url == null) com.fensatra.light.R.drawable.noimg else url as Any)
                .apply(options)
                .error(com.fensatra.light.R.drawable.noimg)
                .into(iv)
            // Tapping opens the detail screen only on auto-swiping pages; otherwise the attacher
            // keeps its default tap behaviour.
            if (autoSwipe) {
                mAttacher.setOnViewTapListener(object : com.github.chrisbanes.photoview.OnViewTapListener {
                    override fun onViewTap(imageView: View?, x: Float, y: Float) {
                        val args = arguments
                        if (args != null) {
                            val intent = Intent(context, ImageDetail::class.java)
                            intent.putExtras(args)
                            val rs: Array<String?>? = args.getStringArray("urlPaths")
                            val sk: Array<String> = if (rs != null) {
                                // Each url gets ",1" appended, so "a.jpg" is sent as "a.jpg,1".
                                // This array replaces the urlPaths copied by putExtras.
                                rs.map{"$it,1"}.toTypedArray()
                            } else {
                                arrayOf()
                            }
                            intent.putExtra("urlPaths", sk)
                            // This page's position overrides the "current" value copied from the
                            // arguments, so the detail screen opens on the tapped image.
                            intent.putExtra("current", position)
                            // If the page is no longer attached, context is null and nothing is
                            // started.
                            context?.startActivity(intent)
                        }
                    }
                })
            }
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }
    }
}
