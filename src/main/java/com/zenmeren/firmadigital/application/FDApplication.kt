/*
 * Holds the language code that the application sets as its current language during startup.
 */
package com.zenmeren.firmadigital.application

const val LANGUAGE_SPANISH = "es"
