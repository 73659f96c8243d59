/*
 * Dagger factory that builds VisibleSignatureRepositoryImpl from two
 * VisibleSignatureCacheDataSource providers. Because both providers have the same type, the only
 * thing that tells them apart is the argument position they fill, and that order is kept through
 * create, the constructor and newInstance. Whether the two sources are distinct or shared objects
 * depends on how each provider is bound.
 */
package com.zenmeren.firmadigital.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VisibleSignatureRepositoryImpl_Factory implements Factory<VisibleSignatureRepositoryImpl> {
  private final Provider<VisibleSignatureCacheDataSource> signatureCacheDataSourceProvider;

  /**
   * Has the same type as the field above, so swapping the arguments still compiles but silently
   * exchanges the main and temporary cache sources.
   */
  private final Provider<VisibleSignatureCacheDataSource> signatureTempCacheDataSourceProvider;

  public VisibleSignatureRepositoryImpl_Factory(
      Provider<VisibleSignatureCacheDataSource> signatureCacheDataSourceProvider,
      Provider<VisibleSignatureCacheDataSource> signatureTempCacheDataSourceProvider) {
    this.signatureCacheDataSourceProvider = signatureCacheDataSourceProvider;
    this.signatureTempCacheDataSourceProvider = signatureTempCacheDataSourceProvider;
  }

  @Override
  public VisibleSignatureRepositoryImpl get() {
    // Calls both providers again on every get, so each repository receives whatever those
    // providers return at that moment.
    return newInstance(signatureCacheDataSourceProvider.get(), signatureTempCacheDataSourceProvider.get());
  }

  public static VisibleSignatureRepositoryImpl_Factory create(
      Provider<VisibleSignatureCacheDataSource> signatureCacheDataSourceProvider,
      Provider<VisibleSignatureCacheDataSource> signatureTempCacheDataSourceProvider) {
    return new VisibleSignatureRepositoryImpl_Factory(signatureCacheDataSourceProvider, signatureTempCacheDataSourceProvider);
  }

  /**
   * Takes already-built dependencies and skips the providers entirely. The first argument becomes
   * the main cache and the second the temporary one.
   */
  public static VisibleSignatureRepositoryImpl newInstance(
      VisibleSignatureCacheDataSource signatureCacheDataSource,
      VisibleSignatureCacheDataSource signatureTempCacheDataSource) {
    return new VisibleSignatureRepositoryImpl(signatureCacheDataSource, signatureTempCacheDataSource);
  }
}
