package androidx.databinding;

/**
 * Has no getters: every binding adapter of the app (utils/BindingAdapterUtils.kt) is a top-level,
 * static function, and only instance adapters need a getter here.
 */
public interface DataBindingComponent {
}
