/*
 * Shared top-level constants: external page links, store product identifiers with their signature
 * counts, date formats, and request codes for permissions and activity results.
 */
package com.zenmeren.firmadigital.utils

import java.text.SimpleDateFormat
import java.util.Locale

// LANDING URL's
const val URL_PRIVACY_POLICY   = "https://vendor.example/aviso-legal/"

const val URL_CONTACT   = "https://vendor.example/contacto/"

const val URL_TERMS_AND_CONDITIONS = "https://partner.example/terminos-y-condiciones/"

const val URL_HOW_TO_INSTALL_CERTIFICATE_ANDROID   = "https://www.agenciatributaria.es/AEAT.internet/Inicio/Ayuda/_comp_Consultas_informaticas/Categorias/Firma_digital__certificado_o_DNIe__y_sistema_Cl_ve_PIN/Certificados_electronicos/Certificados_electronicos_en_dispositivos_moviles/Instrucciones_para_dispositivos_Android/Como_importar_su_certificado_electronico_en_dispositivos_Android/Como_importar_su_certificado_electronico_en_dispositivos_Android.shtml"

const val CONTACT_EMAIL = "soporte@vendor.example"

// PRODUCTS AND PURCHASES SKUS AND SO ON
const val SKU_SIGNATURES_PACK_TEST = "android.test.purchased"

const val SKU_SIGNATURES_PACK_1 = "paquete_de_firmas_1_firma_05_2020"

const val SKU_SIGNATURES_PACK_10 = "paquete_de_firmas_10_firmas_05_2020"

const val SKU_SIGNATURES_PACK_50 = "paquete_de_firmas_50_firmas_05_2020"

const val SKU_SUBSCRIPTION_MENSUAL = "suscripcion_mensual_03_2020"

const val SKU_SUBSCRIPTION_ANUAL = "suscripcion_anual_05_2020"

const val NUM_SIGNATURES_PACK_1 = 1

const val NUM_SIGNATURES_PACK_10 = 10

const val NUM_SIGNATURES_PACK_50 = 50

// DATE FORMATTING
val DEFAULT_DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

/**
 * HH gives a 24-hour clock, so a 3 pm signature shows 15 as the hour.
 */
val SIGNATURE_TIME_DATE_FORMAT = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault())

/**
 * The quoted 'de' is printed literally between the day and the full month name.
 */
val SIGNATURE_LOCATION_DATE_FORMAT = SimpleDateFormat("dd 'de' MMMM yyyy", Locale.getDefault())

// PERMISSIONS REQUEST CODES
const val PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE = 901

const val PERMISSION_REQUEST_LOCATION = 902

// RESULTS OF ACTIVITYS CALLING ACTIVITY'S REQUEST CODES
const val REQUEST_CODE_UPDATE_ORDER_BY   = 101
const val REQUEST_CODE_SELECT_CERTIFICATE    = 102
const val REQUEST_CODE_SIGNATURE_OPTIONS          = 103
const val REQUEST_CODE_SELECT_DIRECTORY            = 104
const val REQUEST_CODE_MANAGE_PDF                    = 105
const val REQUEST_CODE_LOG_IN                       = 106
const val REQUEST_CODE_SELECT_DEFAULT_DIRECTORY     = 107
const val REQUEST_CODE_EDIT_VISIBLE_SIGNATURE        = 108
