package com.zenmeren.firmadigital.generated.callback;

/**
 * Click listener the binding classes set on their views. It forwards the click with its source
 * id, so one _internalCallbackOnClick switch in the binding serves every clickable view.
 */
public final class OnClickListener implements android.view.View.OnClickListener {
  final Listener mListener;
  final int mSourceId;

  public OnClickListener(Listener listener, int sourceId) {
    mListener = listener;
    mSourceId = sourceId;
  }

  @Override
  public void onClick(android.view.View callbackArg_0) {
    mListener._internalCallbackOnClick(mSourceId , callbackArg_0);
  }

  public interface Listener {
    void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
  }
}
