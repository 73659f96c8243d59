/*
 * Implements the dialog binding for a layout that has no variables and no observed fields. The
 * constructor maps the view tree into 5 slots, with slot 0 the root LinearLayout and slots 1 to 4
 * looked up by the ids in sViewsWithIds. After that, binding passes only clear the dirty flag.
 */
package com.zenmeren.firmadigital.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmeren.firmadigital.R;

public class DialogDrawGraphicalSignatureBindingImpl extends DialogDrawGraphicalSignatureBinding  {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.imgDialogDrawGraphicalSignatureClear, 1);
        sViewsWithIds.put(R.id.signaturePadDialogDrawGraphicalSignature, 2);
        sViewsWithIds.put(R.id.tvDialogDrawGraphicalSignatureAdd, 3);
        sViewsWithIds.put(R.id.tvDialogDrawGraphicalSignatureClose, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    /**
     * The field starts at -1 and is narrowed to 0x1 by invalidateAll in the constructor. 0x1 is
     * the only bit this class uses.
     */
    private long mDirtyFlags = -1L;

    public DialogDrawGraphicalSignatureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private DialogDrawGraphicalSignatureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 local fields means nothing is ever registered, so onFieldChange has no cases and
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (com.github.gcacace.signaturepad.views.SignaturePad) bindings[2]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[3]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // A rebind is still requested so that the pending 0x1 bit gets cleared by executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There is nothing to push to the views. Clearing the flag makes hasPendingBindings
            // return false after the first pass.
            mDirtyFlags = 0;
        }
    }
}
