package com.zenmeren.commons

import android.app.Application
import com.zenmeren.commons.i18n.I18nUtils
import java.util.Locale

/**
 * Application base: keeps the current instance and loads the translations of the current language
 * from the raw file that the app names in getRawTranslationsId.
 */
abstract class BaseApplication : Application() {

    private var currentLanguage: String = Locale.getDefault().language

    fun setCurrentLanguage(language: String) {
        currentLanguage = language
    }

    open fun initTranslations() {
        I18nUtils.loadTranslations(this, getRawTranslationsId(), currentLanguage)
    }

    abstract fun getRawTranslationsId(): Int

    companion object {
        private lateinit var currentApplication: BaseApplication

        @JvmStatic
        fun getCurrent(): BaseApplication = currentApplication

        @JvmStatic
        fun setCurrentApplication(application: BaseApplication) {
            currentApplication = application
        }
    }
}
