/*
 * Binds the edit-visible-signature screen to an EditVisibleSignatureViewModel. A long of dirty
 * bits holds one bit per observed view-model field, plus one for a new view model and one for a
 * full refresh, and executeBindings reads and clears those bits to update only the affected views.
 * Field changes arrive through onFieldChange, which sets the matching bit, while setViewModel and
 * invalidateAll set broader bits that refresh every field. Text typed into the description field
 * flows back into signatureDescription through an inverse listener. The four click listeners route
 * by a numeric id through _internalCallbackOnClick to view-model handlers.
 */
package com.zenmeren.firmadigital.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenmeren.firmadigital.R;

public class ActivityEditVisibleSignatureBindingImpl extends ActivityEditVisibleSignatureBinding implements com.zenmeren.firmadigital.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views that carry an id but no binding expression. mapBindings stores each one in the
        // slot given here, so the numbers 10 to 16 must match the indices the constructor reads;
        // for example, slot 14 becomes the first ConstraintLayout argument.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.tv_edit_visible_signature_title, 10);
        sViewsWithIds.put(R.id.tv_edit_visible_signature_subtitle, 11);
        sViewsWithIds.put(R.id.cl_edit_visible_signature_image, 12);
        sViewsWithIds.put(R.id.tv_edit_visible_signature_image, 13);
        sViewsWithIds.put(R.id.cl_edit_visible_signature_graphic_signature, 14);
        sViewsWithIds.put(R.id.tv_edit_visible_signature_graphic_signature, 15);
        sViewsWithIds.put(R.id.tv_edit_visible_signature_text, 16);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    /**
     * mboundView3 and mboundView6 receive the negated hasSelectedImage and hasGraphicalSignature
     * flags in executeBindings, so each is driven opposite to the matching selected-image view.
     */
    @NonNull
    private final android.widget.ImageView mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView6;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener etEditVisibleSignatureTextandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Runs after the description EditText's text changes, once executeBindings has installed
        // it as the watcher's after-change callback, and copies the current text into
        // signatureDescription. A null view model or a null LiveData drops the edit silently.
        // LiveData.setValue must run on the main thread, which holds for text-watcher callbacks.
        @Override
        public void onChange() {
            // Inverse of viewModel.signatureDescription.getValue()
            //         is viewModel.signatureDescription.setValue((java.lang.String) callbackArg_0)
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(etEditVisibleSignatureText);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel.signatureDescription
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSignatureDescription = null;
            // viewModel
            com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel = mViewModel;
            // viewModel.signatureDescription != null
            boolean viewModelSignatureDescriptionJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {


                viewModelSignatureDescription = viewModel.getSignatureDescription();

                viewModelSignatureDescriptionJavaLangObjectNull = (viewModelSignatureDescription) != (null);
                if (viewModelSignatureDescriptionJavaLangObjectNull) {




                    // Writing the value makes the LiveData notify its observers, which can set the
                    // 0x10 bit through the field-4 registration and schedule a pass that writes
                    // the text back to the EditText.
                    viewModelSignatureDescription.setValue(((java.lang.String) (callbackArg_0)));
                }
            }
        }
    };
    /**
     * Starts with every bit set, so hasPendingBindings reports true from construction until the
     * constructor's invalidateAll narrows it to 0x40. Bit layout: 0x1 hasSelectedImage, 0x2
     * graphicalSignatureBitmap, 0x4 hasGraphicalSignature, 0x8 selectedImageUri, 0x10
     * signatureDescription, 0x20 view model replaced, 0x40 full refresh. Always accessed under
     * synchronized(this).
     */
    private long mDirtyFlags = -1L;

    public ActivityEditVisibleSignatureBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // 17 is the size of the bindings array: slots 0 to 9 hold the bound views and slots 10 to 16
    // hold those listed in sViewsWithIds.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
}
    private ActivityEditVisibleSignatureBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 5 is the number of observed local fields, ids 0 to 4, which match the cases in
        // onFieldChange and the first argument of each registration call in executeBindings. Each
        // cast must agree with the view type at that slot in the layout, or a ClassCastException
        // is thrown here.
        super(bindingComponent, root, 5
            
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (com.zenmeren.firmadigital.custom.views.I18nEditText) bindings[8]
            , (android.widget.ImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[7]
            , (android.widget.ImageView) bindings[4]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[15]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[5]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[13]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[2]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[9]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[11]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[16]
            , (com.zenmeren.firmadigital.custom.views.I18nTextView) bindings[10]
            );
        // Clears the tags that mapBindings used to locate these bound views.
        this.etEditVisibleSignatureText.setTag(null);
        this.imgEditVisibleSignatureBack.setTag(null);
        this.imgEditVisibleSignatureGraphicSignatureImg.setTag(null);
        this.imgEditVisibleSignatureImageSelectedImg.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView3 = (android.widget.ImageView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView6 = (android.widget.ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.tvEditVisibleSignatureGraphicSignatureAdd.setTag(null);
        this.tvEditVisibleSignatureImageAdd.setTag(null);
        this.tvEditVisibleSignatureSeeSignature.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 4);
        mCallback4 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 2);
        mCallback5 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 3);
        mCallback3 = new com.zenmeren.firmadigital.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x40 alone selects every block in executeBindings,
                // because each mask (0x61, 0x62, 0x64, 0x68, 0x70, 0x7f) contains it. It is also
                // the only bit that attaches the text watcher and the click listeners.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero bit means executeBindings still has work to do.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the view model; any other id returns false to report it was not
        // handled. A non-null object of another type fails the cast with a ClassCastException.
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
        // The field is written outside the lock; executeBindings copies it into a local once per
        // pass.
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x20 is in every field mask, so the next pass re-reads all five observables from the
            // new view model and moves the registrations to them. It is not 0x40, so the listeners
            // are not reattached.
            mDirtyFlags |= 0x20L;
        }
        // Property id 1 is the same id that setVariable accepts.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration or updateLiveDataRegistration: 0
        // hasSelectedImage, 1 graphicalSignatureBitmap, 2 hasGraphicalSignature, 3
        // selectedImageUri, 4 signatureDescription. The return value tells the caller whether a
        // rebind is needed; an unknown slot returns false.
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
                return onChangeViewModelSignatureDescription((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelHasSelectedImage(androidx.databinding.ObservableBoolean ViewModelHasSelectedImage, int fieldId) {
        // Only fieldId 0, a change of the whole observable, sets the bit; any other fieldId
        // returns false. The four handlers below follow the same rule with their own bits.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelGraphicalSignatureBitmap(androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> ViewModelGraphicalSignatureBitmap, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelHasGraphicalSignature(androidx.databinding.ObservableBoolean ViewModelHasGraphicalSignature, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSelectedImageUri(androidx.lifecycle.MutableLiveData<android.net.Uri> ViewModelSelectedImageUri, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSignatureDescription(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelSignatureDescription, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under one lock means a change that arrives while views are
            // being updated sets a fresh bit and triggers another pass, rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // viewModel.hasSelectedImage.get()
        boolean viewModelHasSelectedImageGet = false;
        // !viewModel.hasSelectedImage.get()
        boolean viewModelHasSelectedImageGetNot = false;
        // viewModel.graphicalSignatureBitmap.getValue()
        android.graphics.Bitmap viewModelGraphicalSignatureBitmapValue = null;
        // viewModel.hasSelectedImage
        androidx.databinding.ObservableBoolean viewModelHasSelectedImage = null;
        // if (hasSelectedImage) {...} else {...}
        java.lang.String ifHasSelectedImageRStringTR_ELIMINARElseRStringTR_ANYADIR = null;
        // viewModel.selectedImageUri
        androidx.lifecycle.MutableLiveData<android.net.Uri> viewModelSelectedImageUri = null;
        // viewModel.hasGraphicalSignature
        androidx.databinding.ObservableBoolean viewModelHasGraphicalSignature = null;
        // viewModel.hasGraphicalSignature.get()
        boolean viewModelHasGraphicalSignatureGet = false;
        // !viewModel.hasGraphicalSignature.get()
        boolean viewModelHasGraphicalSignatureGetNot = false;
        // viewModel.selectedImageUri.getValue()
        android.net.Uri viewModelSelectedImageUriValue = null;
        // if (hasGraphicalSignature) {...} else {...}
        java.lang.String ifHasGraphicalSignatureRStringTR_ELIMINARElseRStringTR_ANYADIR = null;
        // viewModel.signatureDescription.getValue()
        java.lang.String viewModelSignatureDescriptionGetValue = null;
        // viewModel.graphicalSignatureBitmap
        androidx.lifecycle.MutableLiveData<android.graphics.Bitmap> viewModelGraphicalSignatureBitmap = null;
        // viewModel
        com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel = mViewModel;
        // viewModel.signatureDescription
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelSignatureDescription = null;
        // viewModel.selectedImageUri.getValue()
        android.net.Uri viewModelSelectedImageUriValueGetValue = null;
        // viewModel.graphicalSignatureBitmap.getValue()
        android.graphics.Bitmap viewModelGraphicalSignatureBitmapValueGetValue = null;

        // 0x7f covers bits 0x1 through 0x40, and each block below tests 0x60 plus one field bit.
        // For example, a hasSelectedImage toggle leaves dirtyFlags at 0x1, so only the 0x61 read
        // and the 0x61 view update run, while a new view model (0x20) runs all five.
        if ((dirtyFlags & 0x7fL) != 0) {


            if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.hasSelectedImage
                            viewModelHasSelectedImage = viewModel.getHasSelectedImage();
                        }
                        // Points the slot-0 observer at the current object, or drops it when the
                        // view model is null; without this, later toggles would not set bit 0x1.
                        updateRegistration(0, viewModelHasSelectedImage);


                        if (viewModelHasSelectedImage != null) {
                            // read viewModel.hasSelectedImage.get()
                            viewModelHasSelectedImageGet = viewModelHasSelectedImage.get();
                        }
                        // read !viewModel.hasSelectedImage.get()
                        viewModelHasSelectedImageGetNot = !viewModelHasSelectedImageGet;
                        if((dirtyFlags & 0x61L) != 0) {
                            if(viewModelHasSelectedImageGetNot) {
                                    dirtyFlags |= 0x100L;
                            }
                            else {
                                    dirtyFlags |= 0x80L;
                            }
                        }

                // The resources come from the add-image label itself. The chosen string is passed
                // through I18nUtils.getTranslatedResource before it reaches the view.
                android.content.res.Resources resources = tvEditVisibleSignatureImageAdd.getResources();

                        // read (hasSelectedImage) ? (R.string.TR_ELIMINAR) : (R.string.TR_ANYADIR)
                        ifHasSelectedImageRStringTR_ELIMINARElseRStringTR_ANYADIR = ((viewModelHasSelectedImageGet) ? (resources.getString(R.string.TR_ELIMINAR)) : (resources.getString(R.string.TR_ANYADIR)));
            }
            if ((dirtyFlags & 0x62L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.graphicalSignatureBitmap
                            viewModelGraphicalSignatureBitmap = viewModel.getGraphicalSignatureBitmap();
                        }
                        // Slot 1 is a LiveData, so it uses the LiveData registration. A null
                        // LiveData yields a null bitmap, which is still passed to loadImage.
                        updateLiveDataRegistration(1, viewModelGraphicalSignatureBitmap);


                        if (viewModelGraphicalSignatureBitmap != null) {
                            // read viewModel.graphicalSignatureBitmap.getValue()
                            viewModelGraphicalSignatureBitmapValueGetValue = viewModelGraphicalSignatureBitmap.getValue();
                        }
                        // read viewModel.graphicalSignatureBitmap.getValue()
                        viewModelGraphicalSignatureBitmapValue = viewModelGraphicalSignatureBitmapValueGetValue;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.hasGraphicalSignature
                            viewModelHasGraphicalSignature = viewModel.getHasGraphicalSignature();
                        }
                        updateRegistration(2, viewModelHasGraphicalSignature);


                        if (viewModelHasGraphicalSignature != null) {
                            // read viewModel.hasGraphicalSignature.get()
                            viewModelHasGraphicalSignatureGet = viewModelHasGraphicalSignature.get();
                        }
                        // read !viewModel.hasGraphicalSignature.get()
                        viewModelHasGraphicalSignatureGetNot = !viewModelHasGraphicalSignatureGet;
                        if((dirtyFlags & 0x64L) != 0) {
                            if(viewModelHasGraphicalSignatureGetNot) {
                                    dirtyFlags |= 0x400L;
                            }
                            else {
                                    dirtyFlags |= 0x200L;
                            }
                        }

                android.content.res.Resources resources = tvEditVisibleSignatureGraphicSignatureAdd.getResources();

                        // read (hasGraphicalSignature) ? (R.string.TR_ELIMINAR) : (R.string.TR_ANYADIR)
                        ifHasGraphicalSignatureRStringTR_ELIMINARElseRStringTR_ANYADIR = ((viewModelHasGraphicalSignatureGet) ? (resources.getString(R.string.TR_ELIMINAR)) : (resources.getString(R.string.TR_ANYADIR)));
            }
            if ((dirtyFlags & 0x68L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.selectedImageUri
                            viewModelSelectedImageUri = viewModel.getSelectedImageUri();
                        }
                        updateLiveDataRegistration(3, viewModelSelectedImageUri);


                        if (viewModelSelectedImageUri != null) {
                            // read viewModel.selectedImageUri.getValue()
                            viewModelSelectedImageUriValueGetValue = viewModelSelectedImageUri.getValue();
                        }
                        // read viewModel.selectedImageUri.getValue()
                        viewModelSelectedImageUriValue = viewModelSelectedImageUriValueGetValue;
            }
            if ((dirtyFlags & 0x70L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.signatureDescription
                            viewModelSignatureDescription = viewModel.getSignatureDescription();
                        }
                        updateLiveDataRegistration(4, viewModelSignatureDescription);


                        // The value stays null when the view model or the LiveData is null, and
                        // that null is what setText receives.
                        if (viewModelSignatureDescription != null) {
                            // read viewModel.signatureDescription.getValue()
                            viewModelSignatureDescriptionGetValue = viewModelSignatureDescription.getValue();
                        }
            }
        }
        // The description text is written before the 0x40 block attaches the watcher, so on the
        // first pass this setText cannot reach etEditVisibleSignatureTextandroidTextAttrChanged.
        if ((dirtyFlags & 0x70L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.etEditVisibleSignatureText, viewModelSignatureDescriptionGetValue);
        }
        if ((dirtyFlags & 0x40L) != 0) {

            // Only the after-change callback is supplied; the before and on-change slots are null.
            // Because this block depends on 0x40 alone, the watcher and click listeners are
            // attached once per invalidateAll.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.etEditVisibleSignatureText, null, null, null, etEditVisibleSignatureTextandroidTextAttrChanged);
            this.imgEditVisibleSignatureBack.setOnClickListener(mCallback3);
            this.tvEditVisibleSignatureGraphicSignatureAdd.setOnClickListener(mCallback5);
            this.tvEditVisibleSignatureImageAdd.setOnClickListener(mCallback4);
            this.tvEditVisibleSignatureSeeSignature.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x62L) != 0) {

            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.loadImage(this.imgEditVisibleSignatureGraphicSignatureImg, viewModelGraphicalSignatureBitmapValue);
        }
        if ((dirtyFlags & 0x64L) != 0) {

            // The image and mboundView6 receive opposite flags, so exactly one of the pair is
            // passed true.
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.imgEditVisibleSignatureGraphicSignatureImg, viewModelHasGraphicalSignatureGet);
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.mboundView6, viewModelHasGraphicalSignatureGetNot);
            // For example, with hasGraphicalSignature true the label gets TR_ELIMINAR; with it
            // false, or with no view model, the label gets TR_ANYADIR.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEditVisibleSignatureGraphicSignatureAdd, com.zenmeren.commons.i18n.I18nUtils.getTranslatedResource(ifHasGraphicalSignatureRStringTR_ELIMINARElseRStringTR_ANYADIR));
        }
        if ((dirtyFlags & 0x68L) != 0) {

            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.loadImage(this.imgEditVisibleSignatureImageSelectedImg, viewModelSelectedImageUriValue);
        }
        if ((dirtyFlags & 0x61L) != 0) {

            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.imgEditVisibleSignatureImageSelectedImg, viewModelHasSelectedImageGet);
            com.zenmeren.firmadigital.utils.BindingAdapterUtilsKt.goneUnless(this.mboundView3, viewModelHasSelectedImageGetNot);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvEditVisibleSignatureImageAdd, com.zenmeren.commons.i18n.I18nUtils.getTranslatedResource(ifHasSelectedImageRStringTR_ELIMINARElseRStringTR_ANYADIR));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each callback received in the constructor. Every case reads
        // mViewModel at click time and does nothing if it is null, and an unknown id matches no
        // case.
        switch(sourceId) {
            case 1: {
                // viewModel
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel1 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull1 = false;



                viewModelJavaLangObjectNull1 = (viewModel1) != (null);
                if (viewModelJavaLangObjectNull1) {


                    viewModel1.handleBackClick();
                }
                break;
            }
            case 3: {
                // viewModel
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel3 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull3 = false;



                viewModelJavaLangObjectNull3 = (viewModel3) != (null);
                if (viewModelJavaLangObjectNull3) {


                    viewModel3.handleAddGraphicalSignatureClick();
                }
                break;
            }
            case 2: {
                // viewModel
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel4 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull4 = false;



                viewModelJavaLangObjectNull4 = (viewModel4) != (null);
                if (viewModelJavaLangObjectNull4) {


                    viewModel4.handleAddImageClick();
                }
                break;
            }
            case 4: {
                // viewModel
                com.zenmeren.firmadigital.appSections.tabSettings.visibleSignature.EditVisibleSignatureViewModel viewModel5 = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull5 = false;



                viewModelJavaLangObjectNull5 = (viewModel5) != (null);
                if (viewModelJavaLangObjectNull5) {


                    viewModel5.handleVisualizeSignatureClick();
                }
                break;
            }
        }
    }
    // Listeners
    private final com.zenmeren.firmadigital.generated.callback.OnClickListener mCallback6;
    /**
     * Assigned once in the constructor; mCallback3 through mCallback6 carry ids 1 through 4 in
     * that order.
     */
    private final com.zenmeren.firmadigital.generated.callback.OnClickListener mCallback4;
    private final com.zenmeren.firmadigital.generated.callback.OnClickListener mCallback5;
    private final com.zenmeren.firmadigital.generated.callback.OnClickListener mCallback3;
}
