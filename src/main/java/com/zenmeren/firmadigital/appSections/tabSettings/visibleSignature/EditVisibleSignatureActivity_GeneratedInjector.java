package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Implemented by ActivityC, so the cast in Hilt_EditVisibleSignatureActivity.inject() holds only for a component
 * built for an activity.
 */
@OriginatingElement(
    topLevelClass = EditVisibleSignatureActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface EditVisibleSignatureActivity_GeneratedInjector {
  void injectEditVisibleSignatureActivity(EditVisibleSignatureActivity editVisibleSignatureActivity);
}
