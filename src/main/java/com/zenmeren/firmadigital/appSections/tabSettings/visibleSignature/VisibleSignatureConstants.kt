/*
 * Shared string constants for the visible signature screens: two signature image name prefixes,
 * and three keys for image, graphical image and description.
 */
package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature

const val SIGNATURE_IMG_PREFIX = "signatureImage"
const val SIGNATURE_GRAPHICAL_IMG_PREFIX = "signatureGraphicalImage"

const val KEY_SIGNATURE_IMAGE = "key_signature_image"
const val KEY_SIGNATURE_GRAPHICAL_IMAGE = "key_signature_graphical_image"
const val KEY_SIGNATURE_DESCRIPTION = "key_signature_description"
