/*
 * Fills a TextView's text or an EditText's hint from the resource code written in its XML text or
 * hint attribute. At runtime, I18nUtils translates the code. In the layout editor preview
 * (isInEditMode), a raw XML translations file is parsed into the shared TRANSLATIONS map on first
 * use. Its Spanish entry is then looked up, and the code itself is the fallback.
 */
package com.zenmeren.firmadigital.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.Xml
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.zenmeren.commons.i18n.I18nUtils
import com.zenmeren.firmadigital.R

import org.xmlpull.v1.XmlPullParser

class I18nModuleHelper {

    companion object {

        private const val EDIT_MODE_LAYOUT_LANGUAGE = "es"
        private val TRANSLATIONS_FILE = R.raw.translations
        /**
         * Maps language to resource code to text. It is filled only in edit mode, by
         * initTranslations, whenever it is found empty.
         */
        private val TRANSLATIONS: HashMap<String, HashMap<String, String>> = HashMap()

        fun injectInto(view: TextView, attrs: AttributeSet) {
            view.text = getValueToInject(view, attrs, android.R.attr.text)
        }

        fun injectInto(view: EditText, attrs: AttributeSet) {
            view.hint = getValueToInject(view, attrs, android.R.attr.hint)
        }

        private fun getValueToInject(view: View, attrs: AttributeSet, attrRes: Int): String {
            // The attribute array has a single entry, so index 0 of the TypedArray is the
            // requested attribute. The array is recycled once it has been read.
            val typedArray = view.context.obtainStyledAttributes(attrs, intArrayOf(attrRes))
            val injection = getValueToInject(view, typedArray)
            typedArray.recycle()
            return injection
        }

        /**
         * Returns an empty string when the attribute is absent, whichever path is taken.
         */
        private fun getValueToInject(view: View, typedArray: TypedArray, pos: Int = 0): String {
            var injection = ""
            if (view.isInEditMode) {
                if (TRANSLATIONS.isEmpty()) {
                    initTranslations(view.context)
                }
                typedArray.getString(pos)?.let {
                    injection = getTranslatedResource(typedArray.getString(pos))
                }
            } else {
                typedArray.getString(pos)?.let {
                    injection = I18nUtils.getTranslatedResource(typedArray.getString(pos))
                }
            }

            return injection
        }

        private fun getTranslatedResource(resourceCode: String?): String {
            return if (TRANSLATIONS[EDIT_MODE_LAYOUT_LANGUAGE] != null) {
                // For example, if the "es" map holds TR_X, its text is returned. If TR_X is
                // missing, "TR_X" itself is returned, and a null code gives "".
                TRANSLATIONS[EDIT_MODE_LAYOUT_LANGUAGE]!![resourceCode] ?: resourceCode ?: ""
            } else resourceCode ?: ""
        }

        /**
         * Depends on document order. The first attribute of resource-entry sets the current code.
         * The first attribute of language-entry sets the current language and creates its map.
         * Each value's text is then stored under that pair. Any exception is rethrown as a
         * RuntimeException, and the stream is closed in finally.
         */
        private fun initTranslations(context: Context) {
            val input = context.resources.openRawResource(TRANSLATIONS_FILE)
            try {
                val parser = Xml.newPullParser()
                parser.setInput(input, "UTF-8")

                // Moves past START_DOCUMENT so that the loop starts at the first real event.
                parser.next()
                var lang = ""
                var resourceCode = ""
                while (parser.eventType != XmlPullParser.END_DOCUMENT) {
                    when (parser.eventType) {
                        XmlPullParser.START_TAG -> {
                            if (parser.name == "resource-entry") {
                                resourceCode = parser.getAttributeValue(0)
                            }
                            if (parser.name == "language-entry") {
                                lang = parser.getAttributeValue(0)
                                if (!TRANSLATIONS.containsKey(lang)) {
                                    TRANSLATIONS[lang] = HashMap()
                                }
                            }
                            if (parser.name == "value") {
                                // Steps into the value element. An empty value yields END_TAG
                                // instead of TEXT, so nothing is stored for it.
                                parser.next()
                                if (parser.eventType == XmlPullParser.TEXT) {
                                    // A literal backslash-n in the file becomes a real line break.
                                    TRANSLATIONS[lang]!![resourceCode] =
                                        parser.text.replace("\\n", "\n")
                                }
                            }
                        }
                    }
                    parser.next()
                }
            } catch (ex: Exception) {
                throw RuntimeException(ex)
            } finally {
                input.close()
            }
        }
    }
}
