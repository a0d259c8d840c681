package app.init;

import android.app.Application;

// One start-up step; ModuleInitializer runs them in list order from Application.onCreate.
public interface Initializer {
    void initialize(Application app);
}
