package com.zenmeren.commons.i18n

import android.content.Context
import android.content.res.Resources
import android.util.Xml
import org.xmlpull.v1.XmlPullParser

/**
 * Texts of one language, read from the app's raw translations file. A string resource's entry name
 * is its code; a code without a text is returned as it is.
 */
object I18nUtils {

    private lateinit var resources: Resources
    private var translations: Map<String, String> = HashMap()

    /**
     * Reads the file's `resource-entry` (code as first attribute), `language-entry` (language as
     * first attribute) and `value` elements, keeping the values of the given language. A literal
     * "\n" in a value becomes a newline.
     */
    @JvmStatic
    fun loadTranslations(context: Context, rawTranslationsId: Int, language: String) {
        resources = context.resources
        val loaded = HashMap<String, String>()
        resources.openRawResource(rawTranslationsId).use { input ->
            val parser = Xml.newPullParser()
            parser.setInput(input, "UTF-8")
            var lang = ""
            var resourceCode = ""
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.eventType == XmlPullParser.START_TAG) {
                    when (parser.name) {
                        "resource-entry" -> resourceCode = parser.getAttributeValue(0)
                        "language-entry" -> lang = parser.getAttributeValue(0)
                        "value" -> if (lang == language && parser.next() == XmlPullParser.TEXT) {
                            loaded[resourceCode] = parser.text.replace("\\n", "\n")
                        }
                    }
                }
            }
        }
        translations = loaded
    }

    @JvmStatic
    fun getTranslatedResource(resourceId: Int): String {
        return getTranslatedResource(resources.getResourceEntryName(resourceId))
    }

    @JvmStatic
    fun getTranslatedResource(resourceCode: String?): String {
        return translations[resourceCode] ?: resourceCode ?: ""
    }

    /**
     * The text with its format placeholders (`%s`, `%d`...) as the file holds them, for String.format.
     */
    @JvmStatic
    fun getTranslatedResourceForFormat(resourceId: Int): String {
        return getTranslatedResource(resourceId)
    }
}
