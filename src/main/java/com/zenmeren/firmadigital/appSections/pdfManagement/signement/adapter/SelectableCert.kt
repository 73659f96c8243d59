/*
 * Certificate with its alias and a mutable selection flag.
 */
package com.zenmeren.firmadigital.appSections.pdfManagement.signement.adapter

import java.security.cert.X509Certificate

data class SelectableCert(
    val alias: String,
    val cert: X509Certificate,
    var selected: Boolean
)
