/*
 * Hosts the app's four main tabs in a ViewPager kept in step with a bottom navigation bar. It
 * picks the starting tab from an intent extra and shows a notification dialog when launched from a
 * notification. Selecting a menu item moves the pager, and each page change tells every tab
 * fragment whether it is visible and re-selects the matching menu item. Deferred work runs on the
 * inherited handler: the first tab jump and the dialog after 500 ms, and the end of the back-press
 * exit window after 3 s.
 */
package com.zenmeren.firmadigital.appSections

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.view.iterator
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.tabHelp.HelpFragment
import com.zenmeren.firmadigital.appSections.tabHome.HomeFragment
import com.zenmeren.firmadigital.appSections.tabSettings.SettingsFragment
import com.zenmeren.firmadigital.appSections.tabShop.ShopFragment
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.model.FDFirebaseDatabase
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.notifications.FDNotificationsManager
import kotlinx.android.synthetic.main.activity_main.*
import java.util.ArrayList

class MainActivity : FDBaseActivity() {

    /**
     * Tab positions; they are also the indexes into the adapter's fragment list and the values
     * carried by the start extra.
     */
    companion object {
        const val FRAGMENT_HOME = 0
        const val FRAGMENT_SHOP = 1
        const val FRAGMENT_SETTINGS = 2
        const val FRAGMENT_HELP = 3

        //-- Fragment que inicialmente se debe cargar
        private const val EXTRA_FRAGMENT_NUM_TO_START = "com.zenmeren.firmadigital.MainActivity"

        fun start(context: Context, fragmentNumToStart: Int = FRAGMENT_HOME) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(EXTRA_FRAGMENT_NUM_TO_START, fragmentNumToStart)
            context.startActivity(intent)
        }

        /**
         * The tab extra is put after copying extraData, so any tab number inside extraData is
         * replaced by HOME.
         */
        fun start(context: Context, extraData: Intent) {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtras(extraData)
            intent.putExtra(EXTRA_FRAGMENT_NUM_TO_START, FRAGMENT_HOME)
            context.startActivity(intent)
        }
    }

    /**
     * Stays true for 3 seconds after a back press on HOME; a second press inside that window
     * finishes the activity.
     */
    private var onBackPressedInLessThan3Seconds = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setStatusBarColor(R.color.white_FFFFFF)

        // Runs before the bottom bar setup, whose final HOME selection moves the pager through the
        // bar's listener, so the pager already has its adapter then.
        initViewPager()
        initBottomNavigationView()
        checkForNotificationIntent()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the stored intent makes checkForNotificationIntent and later reads of intent
        // see the new extras instead of the launch ones.
        setIntent(intent)

        if (intent != null && intent.hasExtra(EXTRA_FRAGMENT_NUM_TO_START)) {
            val posToStart = intent.getIntExtra(EXTRA_FRAGMENT_NUM_TO_START, FRAGMENT_HOME)
            // Here the tab switches at once, while at creation the same extra is applied 500 ms
            // later.
            vp_main.currentItem = posToStart
        }

        checkForNotificationIntent()
    }

    /**
     * Si la actividad se ha abierto desde una notificación, muestra su diálogo pasado un momento.
     */
    private fun checkForNotificationIntent() {
        if (intent != null && FDNotificationsManager.isNotificationIntent(intent)) {
            handler.postDelayed({
                FDNotificationsManager.showNotificationDialog(this@MainActivity, intent)
            }, 500)
        }
    }

    private fun initViewPager() {
        vp_main.adapter = ViewPagerAdapter(supportFragmentManager)
        // A limit of 4 keeps the pages of all four tabs alive instead of destroying those off
        // screen.
        vp_main.offscreenPageLimit = 4
        vp_main.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(posVisibleFragment: Int) {
                //Se va a notificar a los fragments por su posicion si han sido visibles o no
                (vp_main.adapter as ViewPagerAdapter).updateFragmentsVisibility(posVisibleFragment)

                // Keeping the bar in step also fires its selection listener, which sets the pager
                // to the page it is already on.
                when(posVisibleFragment){
                    FRAGMENT_HOME -> bottom_nav_main.selectedItemId = R.id.bottom_nav_menu_home
                    FRAGMENT_SHOP -> bottom_nav_main.selectedItemId = R.id.bottom_nav_menu_shop
                    FRAGMENT_SETTINGS -> bottom_nav_main.selectedItemId = R.id.bottom_nav_menu_settings
                    FRAGMENT_HELP -> bottom_nav_main.selectedItemId = R.id.bottom_nav_menu_help
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(pos: Int, posOffset: Float, posOffSetPixels: Int) {}
        })

        if (intent != null && intent.hasExtra(EXTRA_FRAGMENT_NUM_TO_START)) {
            handler.postDelayed({
                // Runs after the bottom bar's HOME selection in onCreate, so this later jump
                // decides the first tab shown.
                vp_main.currentItem = intent.getIntExtra(EXTRA_FRAGMENT_NUM_TO_START, FRAGMENT_HOME)
            }, 500)
        }
    }

    private fun initBottomNavigationView() {
        // Menu titles are replaced with text from getTR, one for each known item id.
        for (item in bottom_nav_main.menu) {
            when (item.itemId) {
                R.id.bottom_nav_menu_help -> item.title = getTR(R.string.TR_AYUDA)
                R.id.bottom_nav_menu_home -> item.title = getTR(R.string.TR_HOME)
                R.id.bottom_nav_menu_settings -> item.title = getTR(R.string.TR_AJUSTES)
                R.id.bottom_nav_menu_shop -> item.title = getTR(R.string.TR_TIENDA)
            }
        }
        bottom_nav_main.setOnNavigationItemSelectedListener {
            when(it.itemId) {
                R.id.bottom_nav_menu_home -> vp_main.currentItem = FRAGMENT_HOME //0
                R.id.bottom_nav_menu_shop -> vp_main.currentItem = FRAGMENT_SHOP //1
                R.id.bottom_nav_menu_settings -> vp_main.currentItem = FRAGMENT_SETTINGS //2
                R.id.bottom_nav_menu_help -> vp_main.currentItem = FRAGMENT_HELP //3
                else -> return@setOnNavigationItemSelectedListener false
            }
            return@setOnNavigationItemSelectedListener true
        }
        bottom_nav_main.selectedItemId = R.id.bottom_nav_menu_home
    }

    /**
     * On SHOP a back press returns to HOME; on HOME the first press shows a toast and opens the
     * 3-second window, and a second press within it exits.
     */
    override fun onBackPressed() {
        if (vp_main.currentItem != FRAGMENT_HOME) {  //-- Si no estoy en HOME
            vp_main.currentItem = FRAGMENT_HOME
        } else if (onBackPressedInLessThan3Seconds) {
            super.onBackPressed()
        } else {
            onBackPressedInLessThan3Seconds = true
            handler.postDelayed({ onBackPressedInLessThan3Seconds = false }, 3000)
            Toast.makeText(this, getTR(R.string.TR_PULSA_OTRA_VEZ_PARA_SALIR_DE_LA_APP), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listener registrations on the database and login helpers are cleared when this activity
        // is destroyed.
        FDFirebaseDatabase.getInstance().removeListeners()
        LoginUtils.clearListeners()
    }

    /**
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen; the other pages are
     * only started.
     */
    private class ViewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        /**
         * Its order must match the FRAGMENT_* constants, since pager positions index into it
         * directly.
         */
        private val mainFragments = ArrayList<FDBaseFragment>()

        init {
            mainFragments.add(FRAGMENT_HOME, HomeFragment.newInstance())
            mainFragments.add(FRAGMENT_SHOP, ShopFragment.newInstance())
            mainFragments.add(FRAGMENT_SETTINGS, SettingsFragment.newInstance())
            mainFragments.add(FRAGMENT_HELP, HelpFragment.newInstance())
        }

        fun updateFragmentsVisibility(posVisibleFragment: Int) {
            for (i in mainFragments.indices) {
                // Each fragment gets true only when its index equals the selected position;
                // position 2, for example, makes only SETTINGS visible.
                mainFragments[i].onFragmentVisibilityChanged(i == posVisibleFragment)
            }
        }

        // After a recreation the adapter restores the saved fragments instead of calling getItem,
        // so the list keeps the instances actually shown.
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return super.instantiateItem(container, position).also { mainFragments[position] = it as FDBaseFragment }
        }

        /**
         * Returns the instance built in init rather than a new one; the count stays at 4.
         */
        override fun getItem(position: Int) = mainFragments[position]
        override fun getCount() = mainFragments.size
    }
}
