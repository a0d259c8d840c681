/*
 * Starts the app's startup modules in a fixed order, and only in the main process. init records
 * the application context first, then builds the module list and calls initialize on each module
 * in turn.
 */
package app.session;

import app.init.ActivityTrackerInitializer;
import app.init.DebugInitializer;
import app.init.EventRouterInitializer;
import app.init.Initializer;
import app.init.ServiceInitializer;
import init.ProviderInitializer;
import app.init.ConfigPoller;
import app.init.Base64BridgeInitializer;
import app.init.CrashHandlerInitializer;

import analytics2.AnalyticsInitializer;

import android.app.Application;

import app.util.AppUtils;
import app.util.AppContextHolder;

import java.util.LinkedList;
import java.util.List;

public class ModuleInitializer {

    private List<Initializer> createModules() {
        List<Initializer> modules = new LinkedList<Initializer>();
        // The event router and the Base64 bridge are given this same poller instance, and it is
        // added ahead of them so that it initializes first.
        ConfigPoller fetcher = new ConfigPoller();
        modules.add(new CrashHandlerInitializer());
        modules.add(new ServiceInitializer());
        modules.add(new ProviderInitializer());
        modules.add(new AnalyticsInitializer());
        modules.add(new ActivityTrackerInitializer());
        modules.add(fetcher);
        modules.add(new EventRouterInitializer(fetcher));
        modules.add(new Base64BridgeInitializer(fetcher));
        modules.add(new DebugInitializer());
        return modules;
    }

    public void init(Application application) {
        // The context is attached before the process check, so secondary processes still get it.
        AppContextHolder.getInstance().attach(application);
        if (!AppUtils.isMainProcess(application)) {
            return;
        }
        createModules();
        startModules(application);
    }

    private void startModules(Application application) {
        List<Initializer> modules = createModules();
        if (modules != null && modules.size() > 0) {
            for (Initializer module : modules) {
                module.initialize(application);
            }
        }
    }
}
