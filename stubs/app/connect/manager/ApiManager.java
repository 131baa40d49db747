package app.connect.manager;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for play-services-base's private API manager: the connections it manages, by key, and
 * the handler its work is posted to.
 */
public class ApiManager {
    public final Map<ApiKey<?>, ManagedConnection> connections = new ConcurrentHashMap<>();
    public final Handler handler;

    public ApiManager(Looper looper) {
        handler = new Handler(looper);
    }

    public static Map<ApiKey<?>, ManagedConnection> getConnections(ApiManager manager) {
        return manager.connections;
    }

    public static Handler getHandler(ApiManager manager) {
        return manager.handler;
    }
}
