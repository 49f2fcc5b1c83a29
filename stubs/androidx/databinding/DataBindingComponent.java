/*
 * Stand-in for androidx.databinding.DataBindingComponent of the data binding runtime (not served on
 * Maven Central). The app declares no binding adapters that need instances, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
