/*
 * Binds an EditVisibleSignatureViewModel to the visible-signature preview screen. It shows a drawn
 * bitmap and a picked image, fills title, subtitle and description text, and routes back and save
 * clicks to the view model. Each of the seven observed view-model fields has a local field id from
 * 0 to 6 and a dirty bit from 0x1 to 0x40. Replacing the view model sets 0x80, and a full
 * invalidation sets 0x100. Change callbacks only set bits in mDirtyFlags. executeBindings later
 * takes and clears those bits under the lock, re-reads only the dirty sources, re-registers
 * observers on them and pushes their values to the views.
 */
package com.zenmeren.firmadigital.databinding;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.MutableLiveData;

import com.zenmeren.firmadigital.BR;
import com.zenmeren.firmadigital.R;

public class ActivityVisualizeVisibleSignatureBindingImpl extends ActivityVisualizeVisibleSignatureBinding implements com.zenmeren.firmadigital.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The title view is mapped by id into slot 8, but executeBindings binds nothing to it; it
        // is only handed to the superclass constructor as a view field.
        sViewsWithIds.put(R.id.tv_visualize_visible_signature_title, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    // listeners
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback1;
    /**
     * Bits 0x1 to 0x40 stand for local fields 0 to 6, 0x80 for the view model reference and 0x100
     * for a full rebind. The field starts as -1 with every bit set, and the constructor's
     * invalidateAll then narrows it to 0x100.
     */
    private long mDirtyFlags = -1L;

    public ActivityVisualizeVisibleSignatureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree into 9 slots: slot 0 is the root ConstraintLayout, slots
        // 1 to 7 are the bound views and slot 8 is the id-only title.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private ActivityVisualizeVisibleSignatureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 7 is the number of observable local fields, matching cases 0 to 6 in onFieldChange and
        // the updateRegistration indexes in executeBindings.
        super(bindingComponent, root, 7
            , (android.widget.ImageView) bindings[1]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[2]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[5]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[4]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[3]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[7]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[8]
            );
        // The tags used to find these views during mapping are cleared once each view is held in a
        // field.
        this.imgVisualizeVisibleSignatureBack.setTag(null);
        this.imgVisualizeVisibleSignatureGraphicalImage.setTag(null);
        this.imgVisualizeVisibleSignatureImage.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvVisualizeVisibleSignatureCertDescription.setTag(null);
        this.tvVisualizeVisibleSignatureCertSubtitle.setTag(null);
        this.tvVisualizeVisibleSignatureCertTitle.setTag(null);
        this.tvVisualizeVisibleSignatureSave.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 2);
        // Source ids 1 and 2 come back as sourceId in _internalCallbackOnClick, where 1 means back
        // and 2 means save.
        mCallback1 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 1);
        // This sets 0x100. Every mask tested in executeBindings includes 0x100, so the first pass
        // reads every source and also attaches the click listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The bits are assigned rather than OR-ed because 0x100 alone already satisfies
                // every branch, so any other pending bits add nothing.
                mDirtyFlags = 0x100L;
        }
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
        // Id 1 is the viewModel variable, the same id that setViewModel passes to
        // notifyPropertyChanged. Any other id returns false, telling the caller the variable does
        // not belong to this layout.
        if (1 == variableId) {
            setViewModel((com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x80 is part of every per-field mask, for example 0x181 and 0x1c0. A new view model
            // therefore makes the next pass re-read and re-register all seven sources from it.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index that executeBindings passed to updateRegistration or
        // updateLiveDataRegistration, so each case casts to the type registered at that index.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelHasSelectedImage((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModelGraphicalSignatureBitmap((androidx.lifecycle.MutableLiveData<android.graphics.Bitmap>) object, fieldId);
            case 2 :
                return onChangeViewModelHasGraphicalSignature((androidx.databinding.ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelSelectedImageUri((androidx.lifecycle.MutableLiveData<android.net.Uri>) object, fieldId);
            case 4 :
                return onChangeViewModelSignatureTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 5 :
                return onChangeViewModelSignatureSubTitle((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 6 :
                return onChangeViewModelSignatureDescription((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHasSelectedImage(androidx.databinding.ObservableBoolean ViewModelHasSelectedImage, int fieldId) {
        // Only a whole-object notification (BR._all) marks the field dirty. Any other property id
        // returns false, and no rebind is scheduled.
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModelGraphicalSignatureBitmap(androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> ViewModelGraphicalSignatureBitmap, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        return true;
    }
    private boolean onChangeViewModelHasGraphicalSignature(androidx.databinding.ObservableBoolean ViewModelHasGraphicalSignature, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }
    private boolean onChangeViewModelSelectedImageUri(androidx.lifecycle.MutableLiveData<android.net.Uri> ViewModelSelectedImageUri, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }
    private boolean onChangeViewModelSignatureTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSignatureTitle, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        return true;
    }
    private boolean onChangeViewModelSignatureSubTitle(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSignatureSubTitle, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        return true;
    }
    private boolean onChangeViewModelSignatureDescription(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSignatureDescription, int fieldId) {
        if (fieldId != BR._all) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x40L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A change that arrives while views
            // are being updated sets fresh bits and gets its own pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewModelHasSelectedImageGet = false;
        java.lang.String viewModelSignatureTitleGetValue = null;
        android.net.Uri viewModelSelectedImageUriGetValue = null;
        boolean isDescriptionVisibile = false;
        java.lang.String viewModelSignatureDescriptionGetValue = null;
        java.lang.String viewModelSignatureSubTitleGetValue = null;
        boolean viewModelHasGraphicalSignatureGet = false;
        com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel = mViewModel;
        android.graphics.Bitmap viewModelGraphicalSignatureBitmapGetValue = null;

        if ((dirtyFlags & 0x1ffL) != 0) {
            // 0x181 is 0x100 | 0x80 | 0x1, so this branch runs on a full rebind, a new view model
            // or a hasSelectedImage change. If only signatureTitle changed, the flags are 0x10 and
            // only the 0x190 branch runs.
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableBoolean viewModelHasSelectedImage = null;
                if (viewModel != null) {
                    viewModelHasSelectedImage = viewModel.getHasSelectedImage();
                }
                // The registration is pointed at the current observable, which is null when there
                // is no view model. Later changes to that object come back through onFieldChange
                // as local field 0.
                updateRegistration(0, viewModelHasSelectedImage);
                if (viewModelHasSelectedImage != null) {
                    viewModelHasSelectedImageGet = viewModelHasSelectedImage.get();
                }
            }
            if ((dirtyFlags & 0x182L) != 0) {
                MutableLiveData<Bitmap> viewModelGraphicalSignatureBitmap = null;
                if (viewModel != null) {
                    viewModelGraphicalSignatureBitmap = viewModel.getGraphicalSignatureBitmap();
                }
                updateLiveDataRegistration(1, viewModelGraphicalSignatureBitmap);
                if (viewModelGraphicalSignatureBitmap != null) {
                    // This stays null when either the view model or the LiveData is missing, or
                    // when the LiveData holds no value yet; loadImage then receives null.
                    viewModelGraphicalSignatureBitmapGetValue = viewModelGraphicalSignatureBitmap.getValue();
                }
            }
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableBoolean viewModelHasGraphicalSignature = null;
                if (viewModel != null) {
                    viewModelHasGraphicalSignature = viewModel.getHasGraphicalSignature();
                }
                updateRegistration(2, viewModelHasGraphicalSignature);
                if (viewModelHasGraphicalSignature != null) {
                    viewModelHasGraphicalSignatureGet = viewModelHasGraphicalSignature.get();
                }
            }
            if ((dirtyFlags & 0x188L) != 0) {
                MutableLiveData<Uri> viewModelSelectedImageUri = null;
                if (viewModel != null) {
                    viewModelSelectedImageUri = viewModel.getSelectedImageUri();
                }
                updateLiveDataRegistration(3, viewModelSelectedImageUri);
                if (viewModelSelectedImageUri != null) {
                    viewModelSelectedImageUriGetValue = viewModelSelectedImageUri.getValue();
                }
            }
            if ((dirtyFlags & 0x190L) != 0) {
                MutableLiveData<String> viewModelSignatureTitle = null;
                if (viewModel != null) {
                    viewModelSignatureTitle = viewModel.getSignatureTitle();
                }
                updateLiveDataRegistration(4, viewModelSignatureTitle);
                if (viewModelSignatureTitle != null) {
                    viewModelSignatureTitleGetValue = viewModelSignatureTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x1a0L) != 0) {
                MutableLiveData<String> viewModelSignatureSubTitle = null;
                if (viewModel != null) {
                    viewModelSignatureSubTitle = viewModel.getSignatureSubTitle();
                }
                updateLiveDataRegistration(5, viewModelSignatureSubTitle);
                if (viewModelSignatureSubTitle != null) {
                    viewModelSignatureSubTitleGetValue = viewModelSignatureSubTitle.getValue();
                }
            }
            if ((dirtyFlags & 0x1c0L) != 0) {
                MutableLiveData<String> viewModelSignatureDescription = null;
                if (viewModel != null) {
                    viewModelSignatureDescription = viewModel.getSignatureDescription();
                }
                updateLiveDataRegistration(6, viewModelSignatureDescription);
                if (viewModelSignatureDescription != null) {
                    viewModelSignatureDescriptionGetValue = viewModelSignatureDescription.getValue();
                }
                // the description is only shown when it has text
                isDescriptionVisibile = (viewModelSignatureDescriptionGetValue != null ? viewModelSignatureDescriptionGetValue.length() : 0) > 0;
            }
        }
        // Listeners are attached only on a full rebind. They read mViewModel at click time, so
        // swapping the view model does not require attaching them again.
        if ((dirtyFlags & 0x100L) != 0) {
            this.imgVisualizeVisibleSignatureBack.setOnClickListener(mCallback1);
            this.tvVisualizeVisibleSignatureSave.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.loadImage(this.imgVisualizeVisibleSignatureGraphicalImage, viewModelGraphicalSignatureBitmapGetValue);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            // When the view model or its ObservableBoolean is null, this receives the default
            // false.
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.imgVisualizeVisibleSignatureGraphicalImage, viewModelHasGraphicalSignatureGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.loadImage(this.imgVisualizeVisibleSignatureImage, viewModelSelectedImageUriGetValue);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.imgVisualizeVisibleSignatureImage, viewModelHasSelectedImageGet);
        }
        if ((dirtyFlags & 0x1c0L) != 0) {
            // Text and visibility share mask 0x1c0 because isDescriptionVisibile is computed in
            // the same branch as the text.
            TextViewBindingAdapter.setText(this.tvVisualizeVisibleSignatureCertDescription, viewModelSignatureDescriptionGetValue);
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.tvVisualizeVisibleSignatureCertDescription, isDescriptionVisibile);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            TextViewBindingAdapter.setText(this.tvVisualizeVisibleSignatureCertSubtitle, viewModelSignatureSubTitleGetValue);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            TextViewBindingAdapter.setText(this.tvVisualizeVisibleSignatureCertTitle, viewModelSignatureTitleGetValue);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each OnClickListener in the constructor: 1 is the back
        // image and 2 is the save text.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                // A click that arrives before any view model is set is ignored.
                if (viewModelJavaLangObjectNull) {
                    viewModel.handleBackClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel = mViewModel;
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.handleSaveConfigClick();
                }
                break;
            }
        }
    }

}
