/*
 * Lets the user choose whether documents are ordered by name or by date. Each tap writes the
 * choice to FDApplicationCache at once and updates the radio buttons. Leaving by back, close or
 * accept returns RESULT_OK only when the stored value differs from the one read when the activity
 * was built, which HomeFragment uses to decide whether to reload.
 */
package com.zenmeren.firmadigital.appSections.tabHome

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.fragment.app.Fragment

import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.utils.REQUEST_CODE_UPDATE_ORDER_BY

class SelectOrderByActivity : FDBaseActivity() {

	/**
	 * Read at construction, before onCreate. Example: starting with name order, tapping date and
	 * then name again leaves the two values equal, so no result is set.
	 */
	private val initialIsOrderByName = FDApplicationCache.getInstance().isSetOrderDocumentsByName()

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_select_order_by)
		setStatusBarColor(R.color.white_FFFFFF)
		initClickListeners()
	}

	private fun initClickListeners() {
		findViewById<ImageView>(R.id.img_select_order_by_close).setOnClickListener { onBackPressed() }
		findViewById<LinearLayout>(R.id.ll_select_order_by_name).setOnClickListener {
			// Saved immediately, so there is no cancel: closing keeps whatever was tapped last.
			FDApplicationCache.getInstance().setDocumentsOrder(true)
			updateOrderByViews(true)
		}
		findViewById<LinearLayout>(R.id.ll_select_order_by_date).setOnClickListener {
			FDApplicationCache.getInstance().setDocumentsOrder(false)
			updateOrderByViews(false)
		}
		findViewById<I18nTextView>(R.id.tv_select_order_by_accept).setOnClickListener { onBackPressed() }
	}

	override fun onResume() {
		super.onResume()
		// Re-reads the stored value so the radio buttons match the saved order each time the
		// screen is shown.
		updateOrderByViews(FDApplicationCache.getInstance().isSetOrderDocumentsByName())
	}

	private fun updateOrderByViews(orderByName: Boolean) {
		findViewById<RadioButton>(R.id.rb_select_order_by_name).isChecked = orderByName
		findViewById<RadioButton>(R.id.rb_select_order_by_date).isChecked = !orderByName
		// Only the checked button is shown; INVISIBLE keeps the hidden one's space so the rows
		// don't shift.
		findViewById<RadioButton>(R.id.rb_select_order_by_name).visibility = if (orderByName) View.VISIBLE else View.INVISIBLE
		findViewById<RadioButton>(R.id.rb_select_order_by_date).visibility = if (orderByName) View.INVISIBLE else View.VISIBLE
	}

	override fun onBackPressed() {
		// setResult must come before super.onBackPressed, which finishes the activity; with no
		// result set the caller gets RESULT_CANCELED.
		if (FDApplicationCache.getInstance().isSetOrderDocumentsByName() != initialIsOrderByName) setResult(Activity.RESULT_OK)
		super.onBackPressed()
	}

	companion object {
		/**
		 * Both overloads use REQUEST_CODE_UPDATE_ORDER_BY, the code HomeFragment checks.
		 */
		fun startForResult(fragment: Fragment) = fragment.startActivityForResult(Intent(fragment.context, SelectOrderByActivity::class.java), REQUEST_CODE_UPDATE_ORDER_BY)

		fun startForResult(context: Activity) = context.startActivityForResult(Intent(context, SelectOrderByActivity::class.java), REQUEST_CODE_UPDATE_ORDER_BY)
	}
}
