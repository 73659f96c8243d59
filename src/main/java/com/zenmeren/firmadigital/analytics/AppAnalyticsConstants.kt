/*
 * Gathers the string identifiers the app reports to its analytics tracker: screen names, and event
 * categories each followed by the event names that belong to it. A category constant and one of
 * its event constants are passed together to trackEvent, as the onboarding start button does with
 * the general category and its start event.
 */
package com.zenmeren.firmadigital.analytics

object AppAnalyticsConstants {
    const val GA_CODE = ""

    // Nombres de las pantallas
    const val GA_SCREEN_HOME = "HOME"
    const val GA_SCREEN_SHOP = "SHOP"
    const val GA_SCREEN_SETTINGS = "SETTINGS"
    const val GA_SCREEN_HELP = "HELP"
    const val GA_SCREEN_HELP_IMAGES_VIEWER = "HELP_IMAGES_VIEWER"

    const val GA_SCREEN_SPLASH = "SPLASH"
    const val GA_SCREEN_MAIN = "MAIN"
    const val GA_SCREEN_LOGIN = "LOGIN"
    const val GA_SCREEN_REGISTER = "REGISTER"
    const val GA_SCREEN_PDF_VIEWER_AND_SIGNER = "PDF_VIEWER_AND_SIGNER"
    const val GA_SCREEN_SEARCH_DOCS_AND_DIRS = "SEARCH_DOCS_AND_DIRS"
    const val GA_SCREEN_SELECT_CERTIFICATE = "SELECT_CERTIFICATE"
    const val GA_SCREEN_SELECT_DEFAULT_DIR = "SELECT_DEFAULT_DIR"
    const val GA_SCREEN_SELECT_ORDER_BY = "SELECT_ORDER_BY"
    const val GA_SCREEN_SHOW_DIRECTORY_FILES = "SHOW_DIRECTORY_FILES"
    const val GA_SCREEN_SIGNATURE_OPTIONS = "SIGNATURE_OPTIONS"

    // Las categorías que utilizaremos en los tracks.
    const val GA_CATEGORY_APP_GENERAL = "APP_GENERAL"
    /**
     * Event constants are prefixed with their category's constant name, so the grouping shows at
     * the call site but is not enforced by any type.
     */
    const val GA_CATEGORY_APP_GENERAL_EVENT_EMPEZAR = "EMPEZAR"

    const val GA_CATEGORY_PDF_MANAGEMENT = "PDF_MANAGEMENT"
    const val GA_CATEGORY_PDF_MANAGEMENT_EVENT_FIRMAR = "FIRMAR"
    const val GA_CATEGORY_PDF_MANAGEMENT_EVENT_GUARDAR = "GUARDAR"
    const val GA_CATEGORY_PDF_MANAGEMENT_EVENT_COMPARTIR = "COMPARTIR"
    const val GA_CATEGORY_PDF_MANAGEMENT_EVENT_GUARDAR_ARCHIVO = "GUARDAR_ARCHIVO"
}
