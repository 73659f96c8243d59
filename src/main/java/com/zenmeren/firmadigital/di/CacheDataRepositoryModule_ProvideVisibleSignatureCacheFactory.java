package com.zenmeren.firmadigital.di;

import com.zenmeren.firmadigital.data.repository.VisibleSignatureCacheDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * The module is a Kotlin object, so the provider method is called on its INSTANCE and this
 * factory needs no module argument. One stateless factory instance is shared.
 */
public final class CacheDataRepositoryModule_ProvideVisibleSignatureCacheFactory implements Factory<VisibleSignatureCacheDataSource> {
  @Override
  public VisibleSignatureCacheDataSource get() {
    return provideVisibleSignatureCache();
  }

  public static CacheDataRepositoryModule_ProvideVisibleSignatureCacheFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static VisibleSignatureCacheDataSource provideVisibleSignatureCache() {
    return Preconditions.checkNotNull(CacheDataRepositoryModule.INSTANCE.provideVisibleSignatureCache(), "Cannot return null from a non-@Nullable @Provides method");
  }

  private static final class InstanceHolder {
    private static final CacheDataRepositoryModule_ProvideVisibleSignatureCacheFactory INSTANCE = new CacheDataRepositoryModule_ProvideVisibleSignatureCacheFactory();
  }
}
