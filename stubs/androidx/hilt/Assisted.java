// Stand-in for androidx.hilt 1.0.0-alpha's @Assisted (not served here): marks the view model
// constructor parameter (the SavedStateHandle) that the assisted factory passes in by hand
// instead of taking it from the graph.
package androidx.hilt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.CLASS)
public @interface Assisted {
}
