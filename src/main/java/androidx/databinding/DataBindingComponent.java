package androidx.databinding;

/**
 * Written as data binding's compiler would generate it (the compiler is part of the Android Gradle
 * plugin, which isn't used here): the app declares no binding adapters.
 */
public interface DataBindingComponent {
}
