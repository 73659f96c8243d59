package com.zenmeren.firmadigital.appSections.tabHelp

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zenmeren.firmadigital.R
import com.zenmeren.firmadigital.custom.base.FDBaseActivity
import com.zenmeren.firmadigital.model.FDHelpStep
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator

/**
 * Activity que mostrará los diferentes pasos de ayuda
 *
 * Hay que pasarle la lista de objetos del tipo FDHelpStep con el contenido de los diferentes pasos
 *
 */
class HelpViewerPagerActivity : FDBaseActivity() {

    /**
     * The extra keys are prefixed with the package and class name so they do not clash with other
     * extras on the same Intent.
     */
    companion object {
        private const val EXTRA_HELP_PAGE_NUM = "com.zenmeren.firmadigital::HelpViewerPagerActivity.helpPageNum"

        private const val EXTRA_HELP_STEPS_LIST = "com.zenmeren.firmadigital::HelpViewerPagerActivity.helpStepsList"


        /**
         * Código de request para abrir el viewpager para que muestre una página en concreto
         */
        const val REQUEST_CODE_SHOW_SPECIFIC_PAGE = 159


        /**
         * Inicia la activity con el context y los datos de los pasos de ayuda
         */
        fun start(context: Context, helpStepsList: ArrayList<FDHelpStep>) {
            val intent = Intent(context, HelpViewerPagerActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_HELP_STEPS_LIST, helpStepsList)
            // No FLAG_ACTIVITY_NEW_TASK is set, so the context is expected to be an Activity.
            context.startActivity(intent)
        }

        /**
         * Inicia la activity con el context y los datos de los pasos de ayuda,
         * forzando a abrir la activity con la página indicada.
         */
        fun startShowingPage(context: Context, helpStepsList: ArrayList<FDHelpStep>, pageNr: Int) {
            val intent = Intent(context, HelpViewerPagerActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_HELP_STEPS_LIST, helpStepsList)
            intent.putExtra(EXTRA_HELP_PAGE_NUM, pageNr)
            // This starts without a result even when a page is given. Use the FDBaseActivity
            // overload to get onActivityResult.
            context.startActivity(intent)
        }

        /**
         * Inicia la activity con el context y los datos de los pasos de ayuda,
         * forzando a abrir la activity con la página indicada.
         */
        fun startShowingPage(activity: FDBaseActivity, helpStepsList: ArrayList<FDHelpStep>, pageNr: Int) {
            val intent = Intent(activity, HelpViewerPagerActivity::class.java)
            intent.putParcelableArrayListExtra(EXTRA_HELP_STEPS_LIST, helpStepsList)
            intent.putExtra(EXTRA_HELP_PAGE_NUM, pageNr)
            // The caller's onActivityResult receives request code 159 when this activity finishes.
            activity.startActivityForResult(intent, REQUEST_CODE_SHOW_SPECIFIC_PAGE)
        }

    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before every findViewById call, which would otherwise return null.
        setContentView(R.layout.activity_help_view_pager)

        // Definimos el color para el status bar
        setStatusBarColor(R.color.white_FFFFFF)

        // Botón atrás
        findViewById<ImageView>(R.id.img_help_view_pager_back).setOnClickListener { onBackPressed() }

        // Inicializamos el viewpager
        initViewPager()
    }



    //
    // VIEWPAGER
    //

    /**
     * Inicializa el viewpager
     */
    private fun initViewPager() {
        // Creamos y vinculamos el adapter con el viewpager
        val adapter = HelpViewerPagerAdapter()
        // The adapter is attached before the extra is read. If the list is missing, the pager
        // stays empty with zero pages and the page extra is ignored.
        findViewById<ViewPager>(R.id.vp_help_view_pager).adapter = adapter

        // Vinculamos el DotIndicator con el viewpager
        findViewById<DotsIndicator>(R.id.di_help_view_pager_indicator).setViewPager(findViewById(R.id.vp_help_view_pager))

        // Obtenemos el listado del extra, y si es nulo salimos
        val helpStepsList = intent.getParcelableArrayListExtra<FDHelpStep>(EXTRA_HELP_STEPS_LIST) ?: return

        // Poblamos el adapter con los datos
        adapter.populateAdapter(helpStepsList)

        // Si se ha informado la página con la que se quiere abrir el viewpager, lo movemos a ella
        if (intent.hasExtra(EXTRA_HELP_PAGE_NUM)) findViewById<ViewPager>(R.id.vp_help_view_pager).currentItem = intent.getIntExtra(EXTRA_HELP_PAGE_NUM, 0)
    }

















    //
    // ADAPTER PAGER
    //

    /**
     * Adapter con el contenido de las view del HelpViewerPager
     *
     */
    private inner class HelpViewerPagerAdapter: PagerAdapter() {

        // Listado de items, donde cada elemento es un FDHelpStep
        private val helpStepsList = arrayListOf<FDHelpStep>()

        /**
         * Pobla el adapter con los datos de view
         */
        fun populateAdapter(helpStepsList: ArrayList<FDHelpStep>) {
            // Reemplazamos la lista de elementos, ya preparada para el adaper, y notificamos al adapter que hubo un cambio
            this.helpStepsList.clear()
            // The steps are copied into the adapter's own list. Passing that same list in would
            // empty it, because clear() runs first.
            this.helpStepsList.addAll(helpStepsList)
            // This must run before currentItem is set, because ViewPager clamps the item to the
            // adapter count. With 7 steps, 10 opens page 6 and a negative value opens page 0.
            notifyDataSetChanged()
        }



        //
        // Métodos a implementar de PagerAdapter
        //

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Creamos la view
            val view = layoutInflater.inflate(R.layout.layout_help_view_pager_item, container, false)

            // Al ser un solo tipo de view, el bind sería único, por lo que no es necesario verificar el tipo de item

            // Obtenemos el item y ejecutamos la función para rellenar la View
            bindItem(view, helpStepsList[position])

            // Añadimos la vista al container y la devolvemos
            container.addView(view)
            // The page view itself is the key object. destroyItem casts it back to View and
            // isViewFromObject compares against it.
            return view
        }

        /**
         * Función que se encarga de rellenar la view con el contenido que toque
         */
        private fun bindItem(v: View, item: FDHelpStep) {
            // Rellenamos el número del paso
            val tvStep = v.findViewById<TextView>(R.id.tv_help_view_pager_item_step)
            tvStep.text = item.getStep()

            // Rellenamos el título del paso
            val tvTitle = v.findViewById<TextView>(R.id.tv_help_view_pager_item_title)
            tvTitle.text = item.getTitle()

            // Rellenamos la descripción del paso
            val tvDescription = v.findViewById<TextView>(R.id.tv_help_view_pager_item_description)
            tvDescription.text = item.getDescription()

            // Rellenamos la imagen del paso
            val ivStepImage = v.findViewById<ImageView>(R.id.img_help_view_pager_item)
            ivStepImage.setImageResource(item.stepDrawable)
        }


        /**
         * ViewPager keeps only the pages near the current one. Removed pages are inflated and
         * bound again by instantiateItem when revisited.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) { container.removeView(obj as View) }

        override fun isViewFromObject(view: View, obj: Any) = view == obj

        /**
         * This is zero until populateAdapter runs.
         */
        override fun getCount() = helpStepsList.size

    }

}
