/*
 * Shows a list of certificates between a fixed header text and an empty footer spacer, with a tap
 * marking one row as selected and clearing the rest. populateAdapter loads a certificate for each
 * alias on a background thread, then swaps the shown list and notifies on the handler's thread,
 * after which the optional finished listener is told whether the list is empty. Adapter positions
 * are shifted by one for the header, so list index i sits at position i + 1 and the footer follows
 * the last item. The tapped row's alias is kept, so a later reload starts with that row selected.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.signement.adapter

import android.content.Context
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Handler
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.util.Consumer
import androidx.recyclerview.widget.RecyclerView
import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.commons.utils.DimensionUtils
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.utils.pdfSignement.CertificateUtils
import java.text.SimpleDateFormat
import java.util.Locale

class CertificatesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val VIEW_TYPE_HEADER: Int = 0
        const val VIEW_TYPE_ITEM: Int = 1
        const val VIEW_TYPE_FOOTER: Int = 2
        /**
         * Formats expiry dates as two-digit day, two-digit month and four-digit year, separated by
         * dots.
         */
        val EXPIRES_DATE_FORMAT = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    }

    /**
     * Created without a looper argument, so it posts to the thread that builds the adapter; load
     * results go through it, and it is also passed to CertificateUtils.
     */
    internal val handler = Handler()
    private val certificatesList: ArrayList<SelectableCert> = arrayListOf()
    /**
     * Alias of the last tapped row; rows loaded later with this alias start as selected.
     */
    var lastSelectedCertificateAlias: String? = null

    /**
     * Both listeners are optional: each is invoked only after an isInitialized check.
     */
    lateinit var onItemClickListener: Consumer<SelectableCert>
    lateinit var onAdapterFinishedUpdatingListener: Consumer<Boolean>

    fun populateAdapter(context: Context, aliasesList: ArrayList<String> = FDApplicationCache.getInstance().getKnownAllowedCertAliases()) {
        // Certificates are loaded off the calling thread into a list of their own. The shown list
        // is replaced and the update announced on the adapter's looper once every alias has been
        // tried.
        AsyncTask.execute {
            val loadedList = arrayListOf<SelectableCert>()
            for (alias in aliasesList) {
                // Aliases for which null comes back are skipped, so the list can be shorter than
                // aliasesList.
                val certificate = CertificateUtils.getCertificateFromAlias(context, alias, handler)
                if (certificate != null)
                    loadedList.add(
                        SelectableCert(
                        alias = alias,
                        cert = certificate,
                        selected = lastSelectedCertificateAlias == alias
                        )
                    )
            }
            // The shown list is only changed here and in the row click handlers, never directly
            // from the loading thread.
            handler.post {
                certificatesList.clear()
                certificatesList.addAll(loadedList)
                notifyListUpdateFinished()
            }
        }
    }

    /**
     * Returns the first selected entry in list order, or null when none is selected or the list is
     * empty.
     */
    fun getSelectedCertificate(): SelectableCert? {
        certificatesList.indices.forEach { position ->
            if (certificatesList[position].selected)
                return certificatesList[position]
        }
        return null
    }

    fun isEmpty(): Boolean = certificatesList.isEmpty()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_HEADER -> ViewHolder.getHeaderView(parent.context)
            VIEW_TYPE_FOOTER -> ViewHolder.getFooterView(parent.context)
            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.layout_select_certificate_item, parent, false)
                CertificateViewHolder(itemView)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is CertificateViewHolder)
            return
        // Adapter position 0 is the header, so items are shifted by one
        if (getItemViewType(position) == VIEW_TYPE_ITEM)
            holder.bindItem(position - 1)
    }

    /**
     * One extra position for the header and one for the footer, so an empty list still yields 2
     * positions.
     */
    override fun getItemCount(): Int = certificatesList.size + 1 + 1

    /**
     * With 3 certificates, position 0 is the header, positions 1 to 3 are list indices 0 to 2, and
     * position 4 is the footer; with none, position 1 falls to the footer branch.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            position == 0 -> VIEW_TYPE_HEADER
            (certificatesList.isEmpty() && position == 1) ||
                    position >= certificatesList.size + 1 -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_ITEM
        }
    }

    /**
     * The listener receives true when no certificate was loaded.
     */
    private fun notifyListUpdateFinished() {
        notifyDataSetChanged()
        if (this::onAdapterFinishedUpdatingListener.isInitialized)
            onAdapterFinishedUpdatingListener.accept(certificatesList.isEmpty())
    }

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        companion object {
            /**
             * The bold span runs from the first occurrence of the lowercased TR_ANYADIR_FIRMA text
             * in the header string to its end; padding is 20dp at the sides, 15dp on top and 10dp
             * (half the side padding) at the bottom.
             */
            fun getHeaderView(context: Context): ViewHolder {
                val sidePadding = DimensionUtils.getPixelsFromDPI(context, 20)
                val topPadding = DimensionUtils.getPixelsFromDPI(context, 15)
                val headerString = I18nUtils.getTranslatedResource(R.string.TR_SI_NO_ENCUENTRAS_LA_FIRMA_QUE_DESEAS_LA_PUEDES_ANYADIR)
                val boldSpannableString = SpannableStringBuilder(headerString)
                val boldStyleSpan = StyleSpan(Typeface.BOLD)
                boldSpannableString.setSpan(boldStyleSpan, headerString.indexOf(I18nUtils.getTranslatedResource(R.string.TR_ANYADIR_FIRMA).lowercase(Locale.getDefault())), headerString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                val headerTextView = TextView(context)
                headerTextView.setPadding(sidePadding, topPadding, sidePadding,  sidePadding / 2)
                headerTextView.setTextColor(ContextCompat.getColor(context, R.color.black_000000_A55))
                headerTextView.typeface = ResourcesCompat.getFont(context, R.font.rubik_regular)
                headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_size_16px))
                headerTextView.text = boldSpannableString
                return ViewHolder(headerTextView)
            }

            fun getFooterView(context: Context): ViewHolder {
                // An empty 120dp tall view that leaves blank space after the last item.
                val footerView = View(context)
                footerView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.getPixelsFromDPI(context, 120))
                return ViewHolder(footerView)
            }
        }
    }

    inner class CertificateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val rbSelected = itemView.findViewById<RadioButton>(R.id.rb_select_certificate_item)

        private val tvTitle = itemView.findViewById<TextView>(R.id.tv_select_certificate_item_title)
        private val tvEmittedBy = itemView.findViewById<TextView>(R.id.tv_select_certificate_item_emitted_by)
        private val tvExpires = itemView.findViewById<TextView>(R.id.tv_select_certificate_item_expire)

        /**
         * position is a list index already shifted by onBindViewHolder; the row's adapter position
         * is position + 1.
         */
        fun bindItem(position: Int) {
            val certificate = certificatesList[position].cert
            tvTitle.text = CertificateUtils.getTitle(certificate)
            tvEmittedBy.text = String.format(I18nUtils.getTranslatedResource(R.string.TR_EMITIDO_POR_PLACEHOLDER),
                CertificateUtils.getEmitter(certificate))
            tvExpires.text = String.format(I18nUtils.getTranslatedResource(R.string.TR_CADUCA_PLACEHOLDER),
                EXPIRES_DATE_FORMAT.format(certificate.notAfter))
            rbSelected.isChecked = certificatesList[position].selected
            // INVISIBLE rather than GONE keeps the radio button's space, so unselected rows keep
            // the same layout.
            rbSelected.visibility = if (certificatesList[position].selected) View.VISIBLE else View.INVISIBLE

            // The click handler captures the list index given at bind time.
            itemView.setOnClickListener {
                certificatesList[position].selected = true
                lastSelectedCertificateAlias = certificatesList[position].alias

                // Clears every other selected row and refreshes it at its adapter position (index
                // + 1); the tapped row is refreshed afterwards.
                certificatesList.indices.forEach { currentPosition ->
                    if (currentPosition != position && certificatesList[currentPosition].selected) {
                        certificatesList[currentPosition].selected = false
                        notifyItemChanged(currentPosition + 1)
                    }
                }
                notifyItemChanged(position + 1)

                // The listener receives the tapped entry after its selected flag has been set.
                if (this@CertificatesAdapter::onItemClickListener.isInitialized)
                    onItemClickListener.accept(certificatesList[position])
            }
        }
    }
}
