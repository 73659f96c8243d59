/*
 * Binds VisibleSignatureRepository to VisibleSignatureRepositoryImpl. Dagger builds the impl
 * through its @Inject constructor whenever the interface is requested.
 */
package com.zenmeren.firmadigital.di

import com.zenmeren.firmadigital.data.repository.VisibleSignatureRepositoryImpl
import com.zenmeren.firmadigital.domain.repository.VisibleSignatureRepository
import dagger.Binds
import dagger.Module

@Module
abstract class RepositoryModule {

    @Binds
    abstract fun providesVisibleSignatureRepository(impl: VisibleSignatureRepositoryImpl): VisibleSignatureRepository
}
