package com.zenmeren.firmadigital;

/**
 * Property ids of the app's bindings. 0 means every property; viewModel is the only variable, the
 * id 1 that the binding classes pass to setVariable and notifyPropertyChanged.
 */
public class BR {
  public static final int _all = 0;

  public static final int viewModel = 1;
}
