package com.zenmeren.firmadigital.appSections.tabHelp

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.custom.base.FDBaseFragment
import com.zenmeren.firmadigital.custom.views.I18nTextView
import com.zenmeren.firmadigital.model.FDHelpStep
import com.zenmeren.firmadigital.utils.IntentUtils

/**
 * Help tab: one button opens the step-by-step pager at its first page, another opens the
 * certificate import instructions in a browser, and a link starts a contact mail.
 */
class HelpFragment : FDBaseFragment() {

    /**
     * The order of HELP_BY_STEPS_LIST is the page order. Index 0 holds step 1, so pageNum 2 opens
     * step 3.
     */
    companion object {
        // Lista de objetos con la información a mostrar en la ayuda
        private val HELP_BY_STEPS_LIST = arrayListOf(
            FDHelpStep(1, R.string.TR_PASO_1_TITULO, R.drawable.img_help_step_1, R.string.TR_PASO_1_DESCRIPCION),
            FDHelpStep(2, R.string.TR_PASO_2_TITULO, R.drawable.img_help_step_2, R.string.TR_PASO_2_DESCRIPCION),
            FDHelpStep(3, R.string.TR_PASO_3_TITULO, R.drawable.img_help_step_3, R.string.TR_PASO_3_DESCRIPCION),
            FDHelpStep(4, R.string.TR_PASO_4_TITULO, R.drawable.img_help_step_4, R.string.TR_PASO_4_DESCRIPCION),
            FDHelpStep(5, R.string.TR_PASO_5_TITULO, R.drawable.img_help_step_5, R.string.TR_PASO_5_DESCRIPCION),
            FDHelpStep(6, R.string.TR_PASO_6_TITULO, R.drawable.img_help_step_6, R.string.TR_PASO_6_DESCRIPCION),
            FDHelpStep(7, R.string.TR_PASO_7_TITULO, R.drawable.img_help_step_7, R.string.TR_PASO_7_DESCRIPCION),
        )


        /**
         * Inicia el ViewPagerActivity con el index de la página con el que se quiere abrir
         */
        fun startHelpByStepsViewPagerActivity(context: Context, pageNum: Int) {
            // When called with a plain Context, the pager starts without a result.
            HelpViewerPagerActivity.startShowingPage(context, HELP_BY_STEPS_LIST, pageNum)
        }

        /**
         * Inicia el ViewPagerActivity con el index de la página con el que se quiere abrir
         */
        fun startHelpByStepsViewPagerActivity(activity: FDBaseActivity, pageNum: Int) {
            // Kotlin picks this overload for any FDBaseActivity argument, so the pager opens for
            // result with REQUEST_CODE_SHOW_SPECIFIC_PAGE.
            HelpViewerPagerActivity.startShowingPage(activity, HELP_BY_STEPS_LIST, pageNum)
        }


        fun newInstance(): HelpFragment = HelpFragment()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Botón de la ayuda paso a paso
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_help_1).setOnClickListener { HelpViewerPagerActivity.start(requireContext(), HELP_BY_STEPS_LIST) }

        // Botón de las instrucciones para importar el certificado
        requireView().findViewById<ConstraintLayout>(R.id.cl_fragment_help_2).setOnClickListener { IntentUtils.launchURLIntent(requireContext(), "https://www.agenciatributaria.es/AEAT.internet/Inicio/Ayuda/_comp_Consultas_informaticas/Categorias/Firma_digital__certificado_o_DNIe__y_sistema_Cl_ve_PIN/Certificados_electronicos/Certificados_electronicos_en_dispositivos_moviles/Instrucciones_para_dispositivos_Android/Como_importar_su_certificado_electronico_en_dispositivos_Android/Como_importar_su_certificado_electronico_en_dispositivos_Android.shtml") }

        // Enlace de contáctanos
        requireView().findViewById<I18nTextView>(R.id.tv_fragment_help_contact).setOnClickListener {
            try {
                // Every exception is swallowed here, including one from activity!! when the
                // fragment is detached, so the tap then does nothing.
                IntentUtils.launchContactMailIntent(activity!!)
            } catch (ex: java.lang.Exception) {
                // Se ignora si no se puede lanzar el correo
            }
        }
    }
}
