/*
 * Dagger qualifier that selects the persistent VisibleSignatureCacheDataSource binding.
 */
package com.zenmeren.firmadigital.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class VisibleSignatureCache
