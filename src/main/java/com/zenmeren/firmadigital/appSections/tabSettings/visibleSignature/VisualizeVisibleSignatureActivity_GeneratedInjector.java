package com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature;

import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.internal.GeneratedEntryPoint;

/**
 * Implemented by ActivityC, so the cast in Hilt_VisualizeVisibleSignatureActivity.inject() holds only for a component
 * built for an activity.
 */
@OriginatingElement(
    topLevelClass = VisualizeVisibleSignatureActivity.class
)
@GeneratedEntryPoint
@InstallIn(ActivityComponent.class)
public interface VisualizeVisibleSignatureActivity_GeneratedInjector {
  void injectVisualizeVisibleSignatureActivity(VisualizeVisibleSignatureActivity visualizeVisibleSignatureActivity);
}
