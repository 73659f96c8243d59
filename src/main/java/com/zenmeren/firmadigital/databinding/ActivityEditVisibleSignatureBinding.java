/*
 * Abstract data-binding class for the activity_edit_visible_signature layout. It exposes the
 * layout's views as final fields and holds the EditVisibleSignatureViewModel bound to it. The
 * inflate overloads create the view tree from the layout, while bind wraps a view that is already
 * inflated. Both return an instance of a subclass, since setViewModel is abstract. The overloads
 * without a component argument delegate to the deprecated ones, passing DataBindingUtil's default
 * component.
 */
package com.zenmeren.firmadigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.firmadigital.R;
import com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel;
import com.zenmeren.firmadigital.custom.views.I18nEditText;
import com.zenmeren.firmadigital.custom.views.I18nTextView;

public abstract class ActivityEditVisibleSignatureBinding extends ViewDataBinding {
  /**
   * Every view field is final and assigned once in the constructor, so a binding never points at a
   * different view later.
   */
  @NonNull
  public final ConstraintLayout clEditVisibleSignatureGraphicSignature;

  @NonNull
  public final ConstraintLayout clEditVisibleSignatureImage;

  @NonNull
  public final I18nEditText etEditVisibleSignatureText;

  @NonNull
  public final ImageView imgEditVisibleSignatureBack;

  @NonNull
  public final AppCompatImageView imgEditVisibleSignatureGraphicSignatureImg;

  @NonNull
  public final ImageView imgEditVisibleSignatureImageSelectedImg;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureGraphicSignature;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureGraphicSignatureAdd;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureImage;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureImageAdd;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureSeeSignature;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureSubtitle;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureText;

  @NonNull
  public final I18nTextView tvEditVisibleSignatureTitle;

  @Bindable
  protected EditVisibleSignatureViewModel mViewModel;

  /**
   * The view arguments are assigned to fields by position, so the order in which a subclass passes
   * them must match this parameter list. _localFieldCount is handed to ViewDataBinding along with
   * the root view.
   */
  protected ActivityEditVisibleSignatureBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ConstraintLayout clEditVisibleSignatureGraphicSignature,
      ConstraintLayout clEditVisibleSignatureImage, I18nEditText etEditVisibleSignatureText,
      ImageView imgEditVisibleSignatureBack, AppCompatImageView imgEditVisibleSignatureGraphicSignatureImg,
      ImageView imgEditVisibleSignatureImageSelectedImg,
      I18nTextView tvEditVisibleSignatureGraphicSignature,
      I18nTextView tvEditVisibleSignatureGraphicSignatureAdd,
      I18nTextView tvEditVisibleSignatureImage, I18nTextView tvEditVisibleSignatureImageAdd,
      I18nTextView tvEditVisibleSignatureSeeSignature, I18nTextView tvEditVisibleSignatureSubtitle,
      I18nTextView tvEditVisibleSignatureText, I18nTextView tvEditVisibleSignatureTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clEditVisibleSignatureGraphicSignature = clEditVisibleSignatureGraphicSignature;
    this.clEditVisibleSignatureImage = clEditVisibleSignatureImage;
    this.etEditVisibleSignatureText = etEditVisibleSignatureText;
    this.imgEditVisibleSignatureBack = imgEditVisibleSignatureBack;
    this.imgEditVisibleSignatureGraphicSignatureImg = imgEditVisibleSignatureGraphicSignatureImg;
    this.imgEditVisibleSignatureImageSelectedImg = imgEditVisibleSignatureImageSelectedImg;
    this.tvEditVisibleSignatureGraphicSignature = tvEditVisibleSignatureGraphicSignature;
    this.tvEditVisibleSignatureGraphicSignatureAdd = tvEditVisibleSignatureGraphicSignatureAdd;
    this.tvEditVisibleSignatureImage = tvEditVisibleSignatureImage;
    this.tvEditVisibleSignatureImageAdd = tvEditVisibleSignatureImageAdd;
    this.tvEditVisibleSignatureSeeSignature = tvEditVisibleSignatureSeeSignature;
    this.tvEditVisibleSignatureSubtitle = tvEditVisibleSignatureSubtitle;
    this.tvEditVisibleSignatureText = tvEditVisibleSignatureText;
    this.tvEditVisibleSignatureTitle = tvEditVisibleSignatureTitle;
  }

  /**
   * Abstract because storing the view model and refreshing the bound views is left to the
   * subclass. A null argument is allowed.
   */
  public abstract void setViewModel(@Nullable EditVisibleSignatureViewModel viewModel);

  @Nullable
  public EditVisibleSignatureViewModel getViewModel() {
    return mViewModel;
  }

  @NonNull
  public static ActivityEditVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent with attachToRoot false, so the returned root view is detached and the
    // caller must place it, for example as the activity content.
    return ViewDataBinding.<ActivityEditVisibleSignatureBinding>inflateInternal(inflater, R.layout.activity_edit_visible_signature, null, false, component);
  }

  @NonNull
  public static ActivityEditVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditVisibleSignatureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root. With false, root only supplies
    // layout parameters.
    return ViewDataBinding.<ActivityEditVisibleSignatureBinding>inflateInternal(inflater, R.layout.activity_edit_visible_signature, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityEditVisibleSignatureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityEditVisibleSignatureBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The layout id tells the library which binding to build for this view. The cast relies on the
    // view actually having been inflated from this layout.
    return (ActivityEditVisibleSignatureBinding)bind(component, view, R.layout.activity_edit_visible_signature);
  }
}
