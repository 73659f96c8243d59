/*
 * Declares the typed binding for the dialog_draw_graphical_signature layout. It exposes a clear
 * image, a SignaturePad, and add and close text views as final fields set once by the subclass
 * constructor. Every static inflate and bind overload ends in ViewDataBinding.inflateInternal or
 * bind with this layout id. The overloads without a component argument use DataBindingUtil's
 * default component.
 */
package com.zenmeren.firmadigital.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.zenmeren.firmadigital.R;
import com.zenmeren.firmadigital.custom.views.I18nTextView;
import com.github.gcacace.signaturepad.views.SignaturePad;

public abstract class DialogDrawGraphicalSignatureBinding extends ViewDataBinding {

    protected DialogDrawGraphicalSignatureBinding(Object _bindingComponent, View _root, int _localFieldCount, ImageView imgDialogDrawGraphicalSignatureClear, SignaturePad signaturePadDialogDrawGraphicalSignature, I18nTextView tvDialogDrawGraphicalSignatureAdd, I18nTextView tvDialogDrawGraphicalSignatureClose) {
        // _localFieldCount sizes the observable-field slots in the base class; the Impl subclass
        // passes 0.
        super(_bindingComponent, _root, _localFieldCount);
        this.imgDialogDrawGraphicalSignatureClear = imgDialogDrawGraphicalSignatureClear;
        this.signaturePadDialogDrawGraphicalSignature = signaturePadDialogDrawGraphicalSignature;
        this.tvDialogDrawGraphicalSignatureAdd = tvDialogDrawGraphicalSignatureAdd;
        this.tvDialogDrawGraphicalSignatureClose = tvDialogDrawGraphicalSignatureClose;
    }

    @NonNull
    public static DialogDrawGraphicalSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // As with LayoutInflater, attachToRoot true adds the inflated view to root, while false
        // only uses root for layout parameters.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * @deprecated Use {@link #inflate(LayoutInflater, ViewGroup, boolean)}
     */
    @Deprecated
    @NonNull
    public static DialogDrawGraphicalSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        return ViewDataBinding.<DialogDrawGraphicalSignatureBinding>inflateInternal(inflater, R.layout.dialog_draw_graphical_signature, root, attachToRoot, component);
    }
    @NonNull
    public static DialogDrawGraphicalSignatureBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @deprecated Use {@link #inflate(LayoutInflater)}
     */
    @Deprecated
    @NonNull
    public static DialogDrawGraphicalSignatureBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
        // The view is inflated with no parent and is not attached, so the caller must add it to a
        // container itself, for example a dialog.
        return ViewDataBinding.<DialogDrawGraphicalSignatureBinding>inflateInternal(inflater, R.layout.dialog_draw_graphical_signature, null, false, component);
    }

    public static DialogDrawGraphicalSignatureBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    /**
     * @deprecated Use {@link #bind(View)}
     */
    @Deprecated
    public static DialogDrawGraphicalSignatureBinding bind(@NonNull View view, @Nullable Object component) {
        // The view passed in should be the root of a dialog_draw_graphical_signature layout,
        // because the result is cast to this binding type.
        return (DialogDrawGraphicalSignatureBinding)bind(component, view, R.layout.dialog_draw_graphical_signature);
    }

    @NonNull
    public final ImageView imgDialogDrawGraphicalSignatureClear;
    @NonNull
    public final SignaturePad signaturePadDialogDrawGraphicalSignature;
    @NonNull
    public final I18nTextView tvDialogDrawGraphicalSignatureAdd;
    @NonNull
    public final I18nTextView tvDialogDrawGraphicalSignatureClose;
}
