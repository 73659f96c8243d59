/*
 * Data-binding adapters: android:src uses the overload matching the bound type (Drawable, Bitmap
 * or Uri), and goneUnless sets visibility.
 */
package com.zenmeren.firmadigital.utils

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView

import androidx.databinding.BindingAdapter

@BindingAdapter("android:src")
fun loadImage(imageView: ImageView, src: Drawable?){
    imageView.setImageDrawable(src)
}

@BindingAdapter("android:src")
fun loadImage(imageView: ImageView, src: Bitmap?){
    imageView.setImageBitmap(src)
}

@BindingAdapter("android:src")
fun loadImage(imageView: ImageView, src: Uri?){
    imageView.setImageURI(src)
}

@BindingAdapter("goneUnless")
fun goneUnless(view: View, visible: Boolean){
    // GONE rather than INVISIBLE, so the hidden view takes no layout space.
    view.visibility = if (visible) View.VISIBLE else View.GONE
}
