/*
 * Dagger providers for the two visible-signature stores. The @VisibleSignatureCache binding
 * returns FDApplicationCache.getInstance(). The @VisibleSignatureTempCache provider has no scope,
 * so each request builds a new VisibleSignatureTempCacheDataSource.
 */
package com.zenmeren.firmadigital.di

import com.zenmeren.firmadigital.application.FDApplicationCache
import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource
import com.zenmeren.firmadigital.model.VisibleSignatureTempCacheDataSource
import dagger.Module
import dagger.Provides

@Module
object CacheDataRepositoryModule {
    @Provides
    @VisibleSignatureCache
    fun provideVisibleSignatureCache(): VisibleSignatureCacheDataSource {
        return FDApplicationCache.getInstance()
    }

    @Provides
    @VisibleSignatureTempCache
    fun provideVisibleSignatureTempCache(): VisibleSignatureCacheDataSource {
        return VisibleSignatureTempCacheDataSource()
    }
}
