/*
 * Acts as the system for the app under Robolectric. install replaces the media session manager's
 * service with a proxy that makes a Session for each session the app creates, then binds
 * ArchiveService. run delivers queued start and stop intents, destroys services that stopped
 * themselves, and idles the background loopers and the main looper until two rounds find no work.
 * runUntil repeats run until a condition holds. Session answers the session and controller binder
 * calls itself, keeping flags, metadata, state and queue and pushing each change to registered
 * controller callbacks.
 */
package com.velvivio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionControllerCallback;
import android.media.session.ISessionManager;
import android.content.pm.ParceledListSlice;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.ParcelableListBinder;
import android.media.session.PlaybackState;
import android.os.Binder;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.os.RemoteException;
import android.os.ResultReceiver;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.view.KeyEvent;

import com.velvivio.service.ArchiveService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the system's part for the app under Robolectric, which records started and bound services
 * but runs none: started service intents go to the real service classes, ArchiveService's media
 * browser is bound to a real ArchiveService, and media controllers reach their session through the
 * session manager's binder interfaces as the system's media session service passes them on.
 */
public final class Host {

    /** Lets every MediaController call through to the real class, and so to the session binders below. */
    @Implements(MediaController.class)
    public static class RealMediaController {
    }

    /** Lets a ResultReceiver deliver on its handler's thread, as the real class does. */
    @Implements(ResultReceiver.class)
    public static class RealResultReceiver {
    }

    /**
     * Every service created here, in creation order; service() searches it, and destroy removes
     * from it.
     */
    private static final List<ServiceController<? extends Service>> running = new ArrayList<>();
    private static Application app;
    /**
     * Incremented for each start command, so every onStartCommand gets a new id.
     */
    private static int startId;

    /** Call before the app starts. */
    public static void install() {
        app = RuntimeEnvironment.getApplication();
        // Cleared so a service left from a previous test is not found.
        running.clear();
        // Frames run as the clock moves, so an animation (the loading dialog's) can't keep idle() busy.
        ShadowChoreographer.setPaused(true);
        MediaSessionManager manager = app.getSystemService(MediaSessionManager.class);
        // Every ISessionManager call returns null or a zero except createSession, whose second
        // argument is the app's session callback; the Session built from it is reachable only
        // through the binders it hands out.
        ReflectionHelpers.setField(manager, "mService", proxy(ISessionManager.class, (name, args) ->
                name.equals("createSession") ? new Session((ISessionCallback) args[1]).session : null));
        // Bound at install so the app's media browser connects to a real service from the start.
        bindArchiveService();
    }

    private static void bindArchiveService() {
        // Created but not started; start() finds and reuses this instance for ArchiveService start
        // intents.
        ServiceController<ArchiveService> archive = Robolectric.buildService(ArchiveService.class).create();
        running.add(archive);
        ComponentName name = new ComponentName(app, ArchiveService.class);
        // Registered so bindService for this component receives the binder onBind returns for the
        // media browser interface.
        shadowOf(app).setComponentNameAndServiceForBindService(name, archive.get().onBind(
                new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(name)));
    }

    /**
     * Runs started and stopped services and every looper until two rounds in a row find nothing to
     * do: what one round's frames and messages set off may only show in the next.
     */
    public static void run() {
        // quiet counts idle rounds in a row; a busy round sets it to -1, which the loop's
        // increment turns back into 0.
        for (int quiet = 0; quiet < 2; quiet++) {
            boolean busy = false;
            // The loop's update marks the round busy after each intent handled.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; busy = true) {
                start(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; busy = true) {
                // Iterates a copy because destroy removes from running.
                for (ServiceController<? extends Service> service : new ArrayList<>(running)) {
                    // Matched by class name, so one stop intent destroys every running instance of
                    // that class.
                    if (service.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                        destroy(service);
                    }
                }
            }
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                // Loopers whose threads have ended are skipped.
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // Advances the main looper by 20 ms each round, so delayed messages and frames move
            // forward one step per round.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // A service that stopped itself is destroyed, but ArchiveService stays while its browser is bound.
            for (ServiceController<? extends Service> service : new ArrayList<>(running)) {
                if (shadowOf(service.get()).isStoppedBySelf() && !(service.get() instanceof ArchiveService)) {
                    destroy(service);
                    busy = true;
                }
            }
            quiet = busy ? -1 : quiet;
        }
    }

    /** Runs as run() does until the condition holds: work may come from the app's own threads. */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // Measured in real time, not looper time: 15 seconds in all, with 50 ms sleeps between
        // runs so the app's own threads can make progress.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("waited too long");
            }
            run();
        }
    }

    /** The running instance of a service class, or null. */
    public static <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> service : running) {
            if (type.isInstance(service.get())) {
                return type.cast(service.get());
            }
        }
        return null;
    }

    private static void start(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            // Every intent for an IntentService gets a fresh instance, while other services reuse
            // the running one when it exists.
            Service service = IntentService.class.isAssignableFrom(type) ? null : service(type);
            if (service == null) {
                ServiceController<? extends Service> created = Robolectric.buildService(type, intent).create();
                running.add(created);
                service = created.get();
            }
            // Flags are always 0, and the id comes from the shared counter.
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void destroy(ServiceController<? extends Service> service) {
        running.remove(service);
        service.destroy();
        // ArchiveService is rebound at once, so the app's media browser can connect again after it
        // has been destroyed.
        if (service.get() instanceof ArchiveService) {
            bindArchiveService();
        }
    }

    private interface Calls {
        Object call(String name, Object[] args) throws Exception;
    }

    /**
     * Builds a binder interface proxy: asBinder and the Object methods are answered here, and
     * every other call goes to calls.
     */
    private static <T> T proxy(Class<T> type, Calls calls) {
        // One Binder per proxy, so asBinder returns the same object on every call.
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "asBinder": return binder;
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == args[0];
                case "toString": return type.getSimpleName();
            }
            Object result = calls.call(method.getName(), args == null ? new Object[0] : args);
            Class<?> returns = method.getReturnType();
            // Returning null from a proxy for a primitive return type would throw, so only that
            // case falls through to a default value.
            if (result != null || !returns.isPrimitive() || returns == void.class) {
                return result;
            }
            // A boolean gets false, a long 0L and any other primitive an Integer 0.
            return returns == boolean.class ? (Object) false : returns == long.class ? (Object) 0L : (Object) 0;
        }));
    }

    /** One media session as the system keeps it: its state, and the controllers' callbacks. */
    private static final class Session {
        /**
         * The app's session callback; controller commands become calls on it.
         */
        final ISessionCallback callback;
        /**
         * Controller callbacks in registration order; each metadata, state, queue or destroy event
         * goes to all of them.
         */
        final List<ISessionControllerCallback> controllers = new ArrayList<>();
        final ISessionController controller = proxy(ISessionController.class, this::control);
        final ISession session = proxy(ISession.class, this::session);
        long flags;
        MediaMetadata metadata;
        PlaybackState state;
        ParceledListSlice<MediaSession.QueueItem> queue;

        Session(ISessionCallback callback) {
            this.callback = callback;
        }

        private Object session(String name, Object[] args) throws Exception {
            switch (name) {
                case "getController": return controller;
                case "setFlags": flags = (Integer) args[0]; break;
                case "setMetadata": metadata = (MediaMetadata) args[0]; break;
                case "setPlaybackState": state = (PlaybackState) args[0]; break;
                case "getBinderForSetQueue":
                    // The queue arrives through its own binder: once the items are received, the
                    // slice is stored and every controller is told.
                    return new ParcelableListBinder<>(MediaSession.QueueItem.class, items -> {
                        queue = new ParceledListSlice<>(items);
                        // Iterates a copy, since a callback may register or unregister while being
                        // notified.
                        for (ISessionControllerCallback controllerCallback : new ArrayList<>(controllers)) {
                            try {
                                controllerCallback.onQueueChanged(queue);
                            } catch (RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    });
                default: break;
            }
            // After a setter has stored its value, the change goes to every controller;
            // destroySession only notifies.
            for (ISessionControllerCallback controllerCallback : new ArrayList<>(controllers)) {
                if (name.equals("setMetadata")) {
                    controllerCallback.onMetadataChanged(metadata);
                } else if (name.equals("setPlaybackState")) {
                    controllerCallback.onPlaybackStateChanged(state);
                } else if (name.equals("destroySession")) {
                    controllerCallback.onSessionDestroyed();
                }
            }
            return null;
        }

        /** A controller's call(packageName, args...) reaches the session as onCall(packageName, pid, uid, args...). */
        private Object control(String name, Object[] args) throws Exception {
            switch (name) {
                // The callback is the second argument here but the first in unregisterCallback.
                case "registerCallback": controllers.add((ISessionControllerCallback) args[1]); return null;
                case "unregisterCallback": controllers.remove(args[0]); return null;
                // The getters answer from whatever the session last set.
                case "getFlags": return flags;
                case "getMetadata": return metadata;
                case "getPlaybackState": return state;
                case "getQueue": return queue;
                case "getPackageName": return app.getPackageName();
                case "getTag": return ArchiveService.class.getSimpleName();
                case "sendCommand":
                    // This process's pid and uid are inserted after the package name.
                    callback.onCommand((String) args[0], Process.myPid(), Process.myUid(), (String) args[1],
                            (Bundle) args[2], (ResultReceiver) args[3]);
                    return null;
                case "sendMediaButton":
                    callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                            new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                    return true;
                default: break;
            }
            // Any other call is mapped by name, for example seekTo(packageName, pos) becomes
            // onSeekTo(packageName, pid, uid, pos).
            String on = "on" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method method : ISessionCallback.class.getMethods()) {
                // Matched by name and by exactly two extra parameters; a call with no such method
                // reaches the session as nothing.
                if (method.getName().equals(on) && method.getParameterCount() == args.length + 2) {
                    Object[] callArgs = new Object[args.length + 2];
                    callArgs[0] = args[0];
                    callArgs[1] = Process.myPid();
                    callArgs[2] = Process.myUid();
                    // Copies every argument after the package name to position 3 onward.
                    System.arraycopy(args, 1, callArgs, 3, args.length - 1);
                    method.invoke(callback, callArgs);
                }
            }
            return null;
        }
    }
}
