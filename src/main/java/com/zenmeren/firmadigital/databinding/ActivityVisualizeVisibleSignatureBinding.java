/*
 * Declares the binding for the activity_visualize_visible_signature layout. A concrete subclass
 * passes eight views into the constructor, which stores them in public final fields, and sets the
 * EditVisibleSignatureViewModel through the abstract setViewModel. The static inflate and bind
 * factories all reach ViewDataBinding with that layout id, and the shorter overloads supply
 * DataBindingUtil's default component.
 */
package com.zenmeren.firmadigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.firmadigital.R;
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel;
import com.zenmeren.firmadigital.custom.views.I18nTextView;

public abstract class ActivityVisualizeVisibleSignatureBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imgVisualizeVisibleSignatureBack;

  @NonNull
  public final ImageView imgVisualizeVisibleSignatureGraphicalImage;

  @NonNull
  public final ImageView imgVisualizeVisibleSignatureImage;

  @NonNull
  public final I18nTextView tvVisualizeVisibleSignatureCertDescription;

  @NonNull
  public final I18nTextView tvVisualizeVisibleSignatureCertSubtitle;

  @NonNull
  public final I18nTextView tvVisualizeVisibleSignatureCertTitle;

  @NonNull
  public final I18nTextView tvVisualizeVisibleSignatureSave;

  @NonNull
  public final I18nTextView tvVisualizeVisibleSignatureTitle;

  @Bindable
  protected EditVisibleSignatureViewModel mViewModel;

  /**
   * _localFieldCount tells ViewDataBinding how many observed fields the subclass will register.
   * The views are stored without checks, so the argument order must match the subclass call.
   */
  protected ActivityVisualizeVisibleSignatureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView imgVisualizeVisibleSignatureBack,
      ImageView imgVisualizeVisibleSignatureGraphicalImage, ImageView imgVisualizeVisibleSignatureImage,
      I18nTextView tvVisualizeVisibleSignatureCertDescription,
      I18nTextView tvVisualizeVisibleSignatureCertSubtitle,
      I18nTextView tvVisualizeVisibleSignatureCertTitle,
      I18nTextView tvVisualizeVisibleSignatureSave, I18nTextView tvVisualizeVisibleSignatureTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imgVisualizeVisibleSignatureBack = imgVisualizeVisibleSignatureBack;
    this.imgVisualizeVisibleSignatureGraphicalImage = imgVisualizeVisibleSignatureGraphicalImage;
    this.imgVisualizeVisibleSignatureImage = imgVisualizeVisibleSignatureImage;
    this.tvVisualizeVisibleSignatureCertDescription = tvVisualizeVisibleSignatureCertDescription;
    this.tvVisualizeVisibleSignatureCertSubtitle = tvVisualizeVisibleSignatureCertSubtitle;
    this.tvVisualizeVisibleSignatureCertTitle = tvVisualizeVisibleSignatureCertTitle;
    this.tvVisualizeVisibleSignatureSave = tvVisualizeVisibleSignatureSave;
    this.tvVisualizeVisibleSignatureTitle = tvVisualizeVisibleSignatureTitle;
  }

  /**
   * Implemented by the subclass, which decides how the views refresh; the parameter may be null.
   */
  public abstract void setViewModel(@Nullable EditVisibleSignatureViewModel viewModel);

  @Nullable
  public EditVisibleSignatureViewModel getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default component; when attachToRoot is true, the layout's root is added to root.
   */
  @NonNull
  public static ActivityVisualizeVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVisualizeVisibleSignatureBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // inflateInternal inflates the layout and binds it; the component may be null.
    return ViewDataBinding.<ActivityVisualizeVisibleSignatureBinding>inflateInternal(inflater, R.layout.activity_visualize_visible_signature, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the root view itself.
   */
  @NonNull
  public static ActivityVisualizeVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVisualizeVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityVisualizeVisibleSignatureBinding>inflateInternal(inflater, R.layout.activity_visualize_visible_signature, null, false, component);
  }

  /**
   * Binds an already inflated view of this layout using the default component.
   */
  public static ActivityVisualizeVisibleSignatureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVisualizeVisibleSignatureBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The result is cast to this type, so passing a view from a different layout can fail here.
    return (ActivityVisualizeVisibleSignatureBinding)bind(component, view, R.layout.activity_visualize_visible_signature);
  }
}
