/*
 * Runs the shop screen, where the user buys signature packs or monthly and annual subscriptions.
 * It switches the screen between three layouts: nothing available, a positive signature balance,
 * or an active subscription. onViewCreated wires the views, starts the billing connection and
 * picks a layout from SignaturesManager. When the connection succeeds, both product queries write
 * store prices into the item views and store each SkuDetails in its view's tag. The buy button
 * purchases the SkuDetails in the tag of whichever LinearLayout currently holds focus, so focus
 * acts as the selection. Those tags also tell checkIfInAppProductsDataIsLoaded whether loading
 * finished. Later SignaturesManager callbacks and login changes rebuild the layout.
 */
package com.zenmeren.firmadigital.appSections.tabShop

import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.util.Consumer
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsResponseListener
import com.zenmeren.commons.utils.DimensionUtils
import com.zenmeren.commons.utils.StringUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.appSections.identification.LoginUserActivity
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.model.FDSubscription
import com.zenmeren.firmadigital.model.LoginUtils
import com.zenmeren.firmadigital.utils.BillingManager
import com.zenmeren.firmadigital.utils.DialogUtils
import com.zenmeren.firmadigital.utils.IOnSignaturesAvailabilityChanged
import com.zenmeren.firmadigital.utils.IntentUtils
import com.zenmeren.firmadigital.utils.NUM_SIGNATURES_PACK_1
import com.zenmeren.firmadigital.utils.NUM_SIGNATURES_PACK_10
import com.zenmeren.firmadigital.utils.NUM_SIGNATURES_PACK_50
import com.zenmeren.firmadigital.utils.SignaturesManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Receives balance and subscription changes from SignaturesManager through
 * IOnSignaturesAvailabilityChanged. It also gets visibility changes from FDBaseFragment, which
 * re-run the preselection and the consistency checks.
 */
class ShopFragment : FDBaseFragment(), IOnSignaturesAvailabilityChanged {

    companion object {
        /**
         * Shared by every instance and used for both subscription dates, so each is shown as
         * day/month/year with the device's default locale.
         */
        private val SUBSCRIPTION_DATE_FORMAT = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

        /**
         * Takes no arguments, so all state comes from SignaturesManager, LoginUtils and billing
         * queries after the view exists.
         */
        fun newInstance(): ShopFragment {
            return ShopFragment()
        }
    }

    // A login or logout rebuilds the layout, because texts and link visibility depend on
    // LoginUtils.isUserLogged(). Added with the view and removed with it.
    private val onUserStateChanged = Consumer<Boolean> { initAvailableSignaturesOrSubscription() }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_shop, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first: it disables the buy button and attaches the listeners before any layout
        // method touches the same views.
        initViews()

        // The connection is asynchronous, so prices and SkuDetails tags arrive later. Until then
        // the items show only their layout defaults and the buy button has nothing to purchase.
        initBillingClientAndConnect()

        // Fills the layout at once from locally known state, without waiting for billing.
        initAvailableSignaturesOrSubscription()

        // Removed only in onDestroy, while the login listener is removed in onDestroyView.
        SignaturesManager.getInstance().addOnSignatureAvailabilityChangeListener(this)
        LoginUtils.addUserStateChangedListener(onUserStateChanged)
        // Also runs in onResume, so on first display it runs twice in a row.
        checkForSubscriptionUpdates()
    }


    private fun initViews() {
        //Refresh InApp data button
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_packs_refresh).setOnClickListener {
            // The callback runs only when the query returns OK with a list, so the toast appears
            // only after a successful refresh.
            queryInAppProductsData {
                DialogUtils.showLongToast(R.string.TR_ACTUALIZADO)
            }
        }
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_subscriptions_refresh).setOnClickListener {
            querySubscriptionsData {
                DialogUtils.showLongToast(R.string.TR_ACTUALIZADO)
            }
        }

        //Touch listeners to select a SKU or a SUBS
        requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_1).setOnTouchListener(onPackOrSubscriptionTouchListener)
        // All five items share one listener, which tells them apart by view id.
        requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_10).setOnTouchListener(onPackOrSubscriptionTouchListener)
        requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_50).setOnTouchListener(onPackOrSubscriptionTouchListener)
        requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).setOnTouchListener(onPackOrSubscriptionTouchListener)
        requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).setOnTouchListener(onPackOrSubscriptionTouchListener)

        //Log in / account button
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_log_in).setOnClickListener {
            manageLogInAccountButton()
        }
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_log_in).setOnClickListener {
            manageLogInAccountButton()
        }

        //button to confirm the purchase
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).isEnabled = false
        // Starts disabled and is enabled by the first updateButtonText call. On click it buys only
        // when the focused view is a LinearLayout whose tag holds SkuDetails. Before the queries
        // fill the tags, or when focus is elsewhere, the click does nothing.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).setOnClickListener {
            val focusedView = activity?.currentFocus

            // The `is LinearLayout` check already rules out null, so only a focused item layout
            // passes.
            if (focusedView != null && focusedView is LinearLayout) {
                if (focusedView.tag != null && focusedView.tag is SkuDetails) {
                    val skuDetails = focusedView.tag as SkuDetails
                    // The SkuDetails comes from the tag set by queryInAppProductsData or
                    // querySubscriptionsData.
                    BillingManager.tryToBuyNewProduct(skuDetails, requireActivity())
                }
            }
        }

        //terminos y condiciones
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_terms_and_conditions).setOnClickListener {
            // Opens the terms page in an external app through IntentUtils.
            IntentUtils.launchURLIntent(requireContext(), "https://app.example/terms-and-conditions/")
        }

        //Aviso legal/política de privacidad
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_privacy_policy).setOnClickListener {
            // Same pattern as the terms link, for the legal notice and privacy page.
            IntentUtils.launchURLIntent(requireContext(), "https://company.example/legal-notice/")
        }
    }

    /**
     * The default argument is read from SignaturesManager at call time, so onNumSignaturesChanged
     * gets the current free-signature state. The layout hides the counter block and shows packs,
     * both subscriptions, the buy button, both refresh buttons, and the login button when logged
     * out.
     */
    private fun updateLayoutToNothingAvailable(hasOneFreeSignature: Boolean = SignaturesManager.getInstance().hasOneFreeSignature()) {
        if (hasOneFreeSignature) {
            //Title
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_title).text = getTR(R.string.TR_ACTUALMENTE_TE_OFRECEMOS_UNA_FIRMA_GRATUITA)
        } else {
            //Title
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_title).text = getTR(R.string.TR_NO_TIENES_DISPONIBLE_NINGUNA_FIRMA)
        }

        //Subtitle
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_subtitle).visibility = View.VISIBLE

        //Num signatures
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).visibility = View.GONE
        // The counter block is hidden completely, including its own login link and icon.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_title).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num_text).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signature_description).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_log_in).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_active_signatures_log_in).visibility = View.GONE

        //Signature packs
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_packs).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_packs).visibility = View.VISIBLE

        //Signature subscriptions
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).text = getTR(R.string.TR_SUSCRIPCIONES)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subscriptions).visibility = View.VISIBLE
        // Undoes the monthly-subscription layout, which hides the monthly item and centers the
        // annual one. Only when the monthly item is GONE are the annual item's START gravity and
        // 8dp margin restored and the monthly item shown again.
        val monthlySubscriptionView = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual)
        if (monthlySubscriptionView.visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subs_anual).gravity = Gravity.START

            val yearlySubLayoutParams = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).layoutParams as LinearLayout.LayoutParams
            // The margin is changed on the existing LayoutParams object, converting 8dp to pixels
            // through DimensionUtils.
            yearlySubLayoutParams.marginStart = DimensionUtils.getPixelsFromDPI(requireContext(), 8)

            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).visibility = View.VISIBLE
        }

        //Buy button
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).visibility = View.VISIBLE

        //Log in button visibility
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_log_in).visibility = if (!LoginUtils.isUserLogged()) View.VISIBLE else View.GONE

        //Refresh button visibility
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_subscriptions_refresh).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_packs_refresh).visibility = View.VISIBLE
    }

    /**
     * Layout for a positive balance. The title names the last pack bought, with the "N signatures"
     * part greyed. For example, lastSignPackAcquired = 10 formats both strings with 10, and
     * getPartialTextGrey greys the first case-insensitive match of the second inside the first.
     */
    private fun updateLayoutToAvailableSignatures(numAvailableSign: Int, lastSignPackAcquired: Int) {
        val pack = String.format(getTR(R.string.TR_PAQUETE_DE_PLACEHOLDER_FIRMAS_ACTIVADA), lastSignPackAcquired)
        val firmas = String.format(getTR(R.string.TR_FIRMAS_PLACEHOLDER), lastSignPackAcquired)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_title).text = getPartialTextGrey(pack, firmas)

        //Subtitle
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_subtitle).visibility = View.GONE

        //Num signatures
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_title).text = getTR(R.string.TR_CANTIDAD_DE_FIRMAS_DISPONIBLES)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_title).visibility = View.VISIBLE
        // Zero-padded to at least two digits: 5 becomes "05", 120 stays "120".
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).text = String.format("%02d", numAvailableSign)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).visibility = View.VISIBLE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num_text).visibility = View.VISIBLE

        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signature_description).text = getTR(R.string.TR_INICIA_SESION_SI_QUIERES_MANTENER_TU_CUENTA)
        // The login hint and the link below it appear only for logged-out users. The icon next to
        // the link is set visible in every case.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signature_description).visibility = if (LoginUtils.isUserLogged()) View.GONE else View.VISIBLE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_log_in).visibility = if (LoginUtils.isUserLogged()) View.GONE else View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_active_signatures_log_in).visibility = View.VISIBLE

        // The top login button is hidden because the counter block has its own link.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_log_in).visibility = View.GONE

        // Same restore as in updateLayoutToNothingAvailable, needed when this layout follows a
        // monthly subscription.
        val monthlySubscriptionView = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual)
        if (monthlySubscriptionView.visibility == View.GONE) {
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subs_anual).gravity = Gravity.START

            val yearlySubLayoutParams = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).layoutParams as LinearLayout.LayoutParams
            yearlySubLayoutParams.marginStart = DimensionUtils.getPixelsFromDPI(requireContext(), 8)

            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).visibility = View.VISIBLE
        }

        //Signature packs
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_packs).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_packs).visibility = View.VISIBLE

        //Signature subscriptions, hidden by an annual subscription layout shown before
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).text = getTR(R.string.TR_SUSCRIPCIONES)
        // Shown again because updateLayoutToActiveSubscription hides this title and its container
        // in the annual case.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subscriptions).visibility = View.VISIBLE

        //Buy button
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).visibility = View.VISIBLE

        //Refresh button visibility
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_subscriptions_refresh).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_packs_refresh).visibility = View.VISIBLE

    }

    /**
     * Packs and the pack refresh button are always hidden here. In the annual case nothing more
     * can be bought, so the subscriptions section, buy button and subscription refresh are hidden
     * too. In the monthly case only the annual upgrade stays on screen, centered and preselected.
     */
    private fun updateLayoutToActiveSubscription(startDate: Date, endDate: Date, isAnual: Boolean) {
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_title).text = getTR(if (isAnual) R.string.TR_FIRMAS_ILIMITADA_DURANTE_1_ANYO else R.string.TR_FIRMAS_ILIMITADA_DURANTE_1_MES)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_title).visibility = View.VISIBLE
        // The counter view is reused to show the activation date, so hasSignaturesOrIsSubscribed
        // also sees this layout as having signatures.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).text = String.format(getTR(R.string.TR_SUSCRIPCION_ACTIVADA_PLACEHOLDER), SUBSCRIPTION_DATE_FORMAT.format(startDate))
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).visibility = View.VISIBLE

        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signature_description).text = String.format(getTR(R.string.TR_LA_SUSCRIPCION_FINALIZA_EL_PLACEHOLDER), SUBSCRIPTION_DATE_FORMAT.format(endDate))
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signature_description).visibility = View.VISIBLE
        // The link text depends on login state. manageLogInAccountButton picks the matching action
        // on click.
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_log_in).text = getTR(if (LoginUtils.isUserLogged()) R.string.TR_TU_CUENTA else R.string.TR_INICIAR_SESION)
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_log_in).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_active_signatures_log_in).visibility = View.VISIBLE

        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_log_in).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_subtitle).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num_text).visibility = View.GONE
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_packs).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_packs).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_packs_refresh).visibility = View.GONE

        if (isAnual) {
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_title).text = getPartialTextGrey(getTR(R.string.TR_SUSCRIPCION_ANUAL_ACTIVADA), getTR(R.string.TR_ANUAL))
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subscriptions).visibility = View.GONE
            // Gives the annual item START gravity and an 8dp margin, the same values the other two
            // layouts restore.
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subs_anual).gravity = Gravity.START

            val yearlySubLayoutParams = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).layoutParams as LinearLayout.LayoutParams
            yearlySubLayoutParams.marginStart = DimensionUtils.getPixelsFromDPI(requireContext(), 8)

            //Buy button visibility
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).visibility = View.GONE

            //Refresh button visibility
            requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_subscriptions_refresh).visibility = View.GONE
        } else {
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_title).text = getPartialTextGrey(getTR(R.string.TR_SUSCRIPCION_MENSUAL_ACTIVADA), getTR(R.string.TR_MENSUAL))
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).text = getTR(R.string.TR_SIEMPRE_PUEDES_PASARTE_A_LA_SUSCRIPCION_ANUAL)
            // Hiding the monthly item is the state that the other two layouts detect and undo.
            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subs_anual).gravity = Gravity.CENTER

            val yearlySubLayoutParams = requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).layoutParams as LinearLayout.LayoutParams
            // A 2dp margin is used while the annual item sits centered on its own.
            yearlySubLayoutParams.marginStart = DimensionUtils.getPixelsFromDPI(requireContext(), 2)

            //Signature subscriptions
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_signature_subscriptions).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_subscriptions).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.img_fragment_shop_signature_subscriptions_refresh).visibility = View.VISIBLE

            //Buy button visibility
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).visibility = View.VISIBLE
            // Focus makes the annual item the one the buy button purchases, and the next call sets
            // the button text to match.
            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).requestFocus()
            updateButtonText(-1, true)
        }
    }


    //Packs and Subscriptions selection listener
    private fun updateButtonText(numFirmas: Int, isAnual: Boolean) {
        // A positive count means a pack. Any other value, including 0 and the -1 the callers pass,
        // means a subscription, and isAnual then picks annual or monthly wording.
        if (numFirmas > 0) {
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).text = String.format(getTR(R.string.TR_COMPRAR_PAQUETE_PLACEHOLDER_FIRMAS), numFirmas)
        } else {
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).text = getTR(if (isAnual) R.string.TR_ANYADIR_SUSCRIPCION_ANUAL else R.string.TR_ANYADIR_SUSCRIPCION_MENSUAL)
        }

        // Once enabled, the button stays enabled, since nothing in this class disables it again.
        if (!requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).isEnabled) {
            requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_buy_button).isEnabled = true
        }
    }

    /**
     * Acts only on ACTION_UP and ignores any other id. It returns false so the view still gets its
     * normal touch handling, including the focus change that the buy button reads.
     */
    private val onPackOrSubscriptionTouchListener = View.OnTouchListener { view, event ->
        if (event.action == MotionEvent.ACTION_UP) {
            when (view.id) {
                R.id.ll_fragment_shop_signature_pack_1 -> updateButtonText(NUM_SIGNATURES_PACK_1, false)
                R.id.ll_fragment_shop_signature_pack_10 -> updateButtonText(NUM_SIGNATURES_PACK_10, false)
                R.id.ll_fragment_shop_signature_pack_50 -> updateButtonText(NUM_SIGNATURES_PACK_50, false)
                R.id.ll_fragment_shop_signature_subs_mensual -> updateButtonText(-1, false)
                R.id.ll_fragment_shop_signature_subs_anual -> updateButtonText(-1, true)
            }
        }
        false
    }

    //Signature packs and subscriptions data creator
    private fun updateSignaturePackDataView(parentView: View, price: String, quant: Int) {
        // The price is the store's formatted originalPrice string, shown as given.
        parentView.findViewById<TextView>(R.id.tv_fragment_shop_sign_pack_item_amount).text = price
        // One signature uses its own singular text. Any other count goes into the plural
        // placeholder, e.g. 50 gives the string formatted with 50.
        parentView.findViewById<TextView>(R.id.tv_fragment_shop_sign_pack_item_quantity).text = if (quant == 1) getTR(R.string.TR_UNA_FIRMA) else String.format(getTR(R.string.TR_FIRMAS_PLACEHOLDER), quant)
    }

    /**
     * mensual = true selects the monthly name and payment wording, false the annual ones.
     */
    private fun updateSignatureSubsDataView(parentView: View, price: String, mensual: Boolean) {
        parentView.findViewById<TextView>(R.id.tv_fragment_shop_sign_subs_item_amount).text = price
        parentView.findViewById<TextView>(R.id.tv_fragment_shop_sign_subs_item_type).text = getTR(if (mensual) R.string.TR_MENSUAL else R.string.TR_ANUAL)
        parentView.findViewById<TextView>(R.id.tv_fragment_shop_sign_subs_item_payment_type).text = getTR(if (mensual) R.string.TR_PAGO_AL_MES_SOLO else R.string.TR_PAGO_AL_AÑO_SOLO)
    }

    /**
     * Logged-out users are sent to LoginUserActivity for a result. Logged-in users get the
     * subscriptions intent from IntentUtils.
     */
    private fun manageLogInAccountButton() {
        if (!LoginUtils.isUserLogged()) {
            LoginUserActivity.startForResult(this)
        } else {
            IntentUtils.launchSubscriptionsIntent(requireContext())
        }
    }

    //region IOnSignaturesAvailabilityChanged implementation
    override fun onNumSignaturesChanged(newNum: Int, lastSignPackAcquired: Int) {
        // Decided by the count alone: zero or negative shows the nothing-available layout,
        // anything else the balance layout.
        if (newNum <= 0) {
            updateLayoutToNothingAvailable()
        } else {
            updateLayoutToAvailableSignatures(newNum, lastSignPackAcquired)
        }
    }

    override fun onSubscriptionChanged(subs: FDSubscription) {
        // Rebuilds the subscription layout from the subscription's start and end dates and its
        // annual flag.
        updateLayoutToActiveSubscription(Date(subs.startDate), Date(subs.endDate), subs.isAnual)
    }


    /**
     * Priority order: an active subscription wins over a signature balance, and a balance wins
     * over the empty layout. The `!!` relies on hasActiveSubscription being true only when
     * getActiveSubscription returns a value.
     */
    private fun initAvailableSignaturesOrSubscription() {
        if (SignaturesManager.getInstance().hasActiveSubscription()) {
            val activeSubscription = SignaturesManager.getInstance().getActiveSubscription()!!

            updateLayoutToActiveSubscription(Date(activeSubscription.startDate), Date(activeSubscription.endDate), activeSubscription.isAnual)
        } else {
            if (SignaturesManager.getInstance().hasAvailableSignatures()) {
                updateLayoutToAvailableSignatures(SignaturesManager.getInstance().getNumAvailableSignatures(), SignaturesManager.getInstance().getLastAcquiredSignaturesPack())
            } else {
                updateLayoutToNothingAvailable()
            }
        }
    }
    //endregion


    //region InApps and subscriptions data queries

    private fun initBillingClientAndConnect() {
        // Both product queries start only when setup reports OK. Any other code leaves the items
        // without prices or tags until a refresh button is used.
        BillingManager.initBillingClientAndConnect(requireContext(), object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    queryInAppProductsData()
                    querySubscriptionsData()
                }
            }

            // A disconnection is not acted on here; prices and tags already shown stay as they
            // are.
            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Every returned SkuDetails whose id matches a known pack updates that pack's price text and
     * is stored in its tag. Unknown ids are ignored. onEndCallback runs only for an OK response
     * with a non-null list, even if no id matched.
     */
    private fun queryInAppProductsData(onEndCallback: Runnable? = null) {
        BillingManager.queryInAppProductsData(SkuDetailsResponseListener
        { billingResult, skuDetailsList ->

            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    // These ids must match the store's product ids exactly, or the item never gets
                    // a price or a tag.
                    when (skuDetails.sku) {
                        "paquete_de_firmas_1_firma_05_2020" -> {
                            updateSignaturePackDataView(requireView().findViewById(R.id.ll_fragment_shop_signature_pack_1), skuDetails.originalPrice, NUM_SIGNATURES_PACK_1)
                            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_1).tag = skuDetails
                        }
                        "paquete_de_firmas_10_firmas_05_2020" -> {
                            updateSignaturePackDataView(requireView().findViewById(R.id.ll_fragment_shop_signature_pack_10), skuDetails.originalPrice, NUM_SIGNATURES_PACK_10)
                            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_10).tag = skuDetails
                        }
                        "paquete_de_firmas_50_firmas_05_2020" -> {
                            updateSignaturePackDataView(requireView().findViewById(R.id.ll_fragment_shop_signature_pack_50), skuDetails.originalPrice, NUM_SIGNATURES_PACK_50)
                            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_50).tag = skuDetails
                        }
                    }
                }

                onEndCallback?.run()
            }
        })
    }

    /**
     * Same flow as queryInAppProductsData, for the monthly and annual subscription items.
     */
    private fun querySubscriptionsData(onEndCallback: Runnable? = null) {
        BillingManager.querySubscriptionsData(SkuDetailsResponseListener
        { billingResult, skuDetailsList ->

            // Process the result.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && skuDetailsList != null
            ) {
                for (skuDetails in skuDetailsList) {
                    // Subscription ids are matched exactly, just as the pack ids are.
                    when (skuDetails.sku) {
                        "suscripcion_mensual_03_2020" -> {
                            updateSignatureSubsDataView(requireView().findViewById(R.id.ll_fragment_shop_signature_subs_mensual), skuDetails.originalPrice, true)
                            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).tag = skuDetails
                        }
                        "suscripcion_anual_05_2020" -> {
                            updateSignatureSubsDataView(requireView().findViewById(R.id.ll_fragment_shop_signature_subs_anual), skuDetails.originalPrice, false)
                            requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).tag = skuDetails
                        }
                    }
                }
                onEndCallback?.run()
            }
        })
    }

    /**
     * Runs each time the screen resumes, so a subscription cancelled outside the app is noticed on
     * return.
     */
    override fun onResume() {
        super.onResume()

        checkForSubscriptionUpdates()
    }

    /**
     * Logged-in users return at once. For logged-out users, the subscription purchases returned
     * synchronously by queryPurchases are compared with SignaturesManager. An OK result with an
     * empty purchase list while a subscription is active locally ends that subscription. A missing
     * client, a non-OK code or a null list changes nothing.
     */
    private fun checkForSubscriptionUpdates() {
        if (LoginUtils.isUserLogged()) {
            return
        }

        val result = BillingManager.billingClient?.queryPurchases(BillingClient.SkuType.SUBS)
        if (result != null && result.responseCode == BillingClient.BillingResponseCode.OK) {
            // `?.isEmpty() == true` treats a null list as unknown rather than empty.
            if (result.purchasesList?.isEmpty() == true) {
                if (SignaturesManager.getInstance().hasActiveSubscription()) {
                    log("checkForSubscriptionUpdates -- unsubscribeFromSubscription")
                    SignaturesManager.getInstance().unsubscribeFromSubscription()
                }
            }
        }
    }


    /**
     * Finds the first case-insensitive match of textToColorGrey and greys as many characters as
     * that text is long. For example, "Suscripción anual activada" with "Anual" matches at index
     * 12 and greys 12 up to 17. Both strings are lowercased with the default locale.
     */
    private fun getPartialTextGrey(entireText: String, textToColorGrey: String): SpannableStringBuilder {
        val greyColorSpan = ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.grey_6C6C6C))

        val entireTextLC = entireText.toLowerCase()
        val textToColorGreyLC = textToColorGrey.toLowerCase()

        val stringIndex = entireTextLC.indexOf(textToColorGreyLC)

        val ssBuilder = SpannableStringBuilder(entireText)
        ssBuilder.setSpan(greyColorSpan, stringIndex, stringIndex + textToColorGrey.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        return ssBuilder
    }
    //endregion


    override fun onFragmentVisibilityChanged(isVisible: Boolean) {
        // The cast expects the host to be an FDBaseActivity. The status bar uses the screen
        // background color while visible and white otherwise.
        if (activity != null) {
            (activity as FDBaseActivity).setStatusBarColor(if (isVisible) R.color.screen_background else R.color.white_FFFFFF)
        }

        if (isVisible) {
            try {
                // Preselects the 10-signature pack whenever packs are shown. Otherwise it
                // preselects the annual item if that view's own visibility flag is VISIBLE, and
                // matches the button text either way.
                if (requireView().findViewById<LinearLayout>(R.id.ll_fragment_shop_signature_packs).visibility == View.VISIBLE) {
                    //El paquete de 10 es el que queremos preseleccionado
                    requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_10).requestFocus()
                    updateButtonText(NUM_SIGNATURES_PACK_10, false)
                } else if (requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).visibility == View.VISIBLE) {
                    //La suscripción anual es la que queremos preseleccionada
                    requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).requestFocus()
                    updateButtonText(-1, true)
                }
                // Shows the loading-failed dialog on every visible transition while any tag is
                // still missing.
                checkIfInAppProductsDataIsLoaded()

                //Ensure the UI is correct
                if ((!LoginUtils.isUserLogged() && hasSignaturesOrIsSubscribed()) || (LoginUtils.isUserLogged() && !hasSignaturesOrIsSubscribed())) {
                    //Something´s wrong. Ensure to refresh everything.
                    log("User state changed...")
                    initAvailableSignaturesOrSubscription()
                }
            } catch (e: Exception) {
                //just in case the view is null
            }
        }
    }

    /**
     * True when the counter view is visible with non-empty text. This holds for both the balance
     * layout and the subscription layout, which puts the activation date there.
     */
    private fun hasSignaturesOrIsSubscribed(): Boolean = requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).visibility == View.VISIBLE && !StringUtils.isEmpty(requireView().findViewById<I18nTextView>(R.id.tv_fragment_shop_active_signatures_num).text.toString())

    /**
     * A null tag on any of the five items means its query has not delivered that product. A single
     * missing one is enough to show the dialog.
     */
    private fun checkIfInAppProductsDataIsLoaded() {
        if (requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_1).tag == null
            || requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_10).tag == null
            || requireView().findViewById<View>(R.id.ll_fragment_shop_signature_pack_50).tag == null
            || requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_mensual).tag == null
            || requireView().findViewById<View>(R.id.ll_fragment_shop_signature_subs_anual).tag == null) {
            //some of the In Apps products or the Subscriptions are not loaded yet. Show dialog to indicate it
            showDialog(R.string.TR_NO_SE_HA_PODIDO_CARGAR_LOS_DATOS_DE_LOS_PACKS_Y_SUSCRIPCIONES)
        }
    }

    /**
     * Only the login listener is tied to the view's lifetime. The signatures listener and the
     * billing client are released in onDestroy.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LoginUtils.removeUserStateChangedListener(onUserStateChanged)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the billing connection along with the fragment, so a new instance connects again in
        // onViewCreated.
        BillingManager.finishBillingClient()
        SignaturesManager.getInstance().removeSignatureAvailabilityChangeListener(this)
    }


    /**
     * Whole values print without decimals, others with two: 5.0f gives "5" and 4.5f gives "4.50".
     * String.format uses the default locale, so the decimal separator may be a comma.
     */
    fun Float.formatPrice(): String {
        return if ((this % 1.0).equals(0.0)) {
            String.format("%.0f", this)
        } else {
            String.format("%.2f", this)
        }
    }
    /**
     * Debug-level messages under the "ShopFragment" tag.
     */
    private fun log(message: String) {
        Log.d("ShopFragment", message)
    }
}
