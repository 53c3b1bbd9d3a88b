package com.obrazo.host;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the map of Google Play services, which the host lacks (SupportMapFragment then never hands a map to
 * getMapAsync's callback): a GoogleMap whose map object keeps the markers added, finishes camera animations at once
 * and taps a marker through the click listener the app set. The marker icon and camera update factories that Play
 * services install are installed here too; each just wraps its arguments (defaultMarker(hue) wraps the hue). Play
 * services installs them once a process, so uninstall() drops them when the test's process ends.
 */
public class StandInMap {
    private static final Class<?>[] FACTORIES = {BitmapDescriptorFactory.class, CameraUpdateFactory.class};

    public final GoogleMap map;
    public final List<MarkerOptions> markers = new ArrayList<>();
    private final List<Object> markerObjects = new ArrayList<>();
    private Object clickListener;
    private Class<?> clickListenerType;

    public StandInMap() {
        for (Class<?> factoryClass : FACTORIES) {
            install(factoryClass);
        }
        map = new GoogleMap(proxy(IGoogleMapDelegate.class, this::onMapCall));
    }

    /** Taps the marker as the map would: its click listener gets it; returns what the listener answered. */
    public boolean tap(int index) throws Exception {
        for (Method method : clickListenerType.getMethods()) {
            if (method.getReturnType() == boolean.class && method.getParameterCount() == 1) {
                return (Boolean) method.invoke(clickListener, markerObjects.get(index));
            }
        }
        throw new IllegalStateException("no marker click method");
    }

    /** The hue of the marker's icon, as given to BitmapDescriptorFactory.defaultMarker(hue). */
    public static float hue(MarkerOptions marker) throws Exception {
        for (Method method : marker.getIcon().getClass().getMethods()) {
            if (method.getReturnType() == IObjectWrapper.class) {
                return ObjectWrapper.<Float>unwrap((IObjectWrapper) method.invoke(marker.getIcon()));
            }
        }
        throw new IllegalStateException("no icon wrapper");
    }

    private Object onMapCall(Method method, Object[] args) throws Exception {
        switch (method.getName()) {
            case "addMarker":
                MarkerOptions options = (MarkerOptions) args[0];
                markers.add(options);
                Object marker = proxy(method.getReturnType(), (m, a) -> onMarkerCall(options, m, a));
                markerObjects.add(marker);
                return marker;
            case "setOnMarkerClickListener":
                clickListener = args[0];
                clickListenerType = method.getParameterTypes()[0];
                return null;
            case "getUiSettings":
                return proxy(method.getReturnType(), (m, a) -> defaultValue(m));
            case "getCameraPosition":
                return CameraPosition.fromLatLngZoom(new LatLng(0, 0), 10);
            default:
                // An animation with a callback ends at once.
                for (int i = 0; args != null && i < args.length; i++) {
                    if (args[i] != null && method.getName().startsWith("animateCamera")) {
                        for (Method callback : method.getParameterTypes()[i].getMethods()) {
                            if (callback.getName().equals("onFinish")) {
                                callback.invoke(args[i]);
                            }
                        }
                    }
                }
                return defaultValue(method);
        }
    }

    /** A marker's remote calls; like a marker of Play services, it equals itself alone (equalsRemote, hashCodeRemote). */
    private Object onMarkerCall(MarkerOptions options, Method method, Object[] args) {
        if (method.getParameterCount() == 1 && method.getParameterTypes()[0] == method.getDeclaringClass()) {
            return markerObjects.indexOf(args[0]) == markers.indexOf(options);
        }
        if (method.getParameterCount() == 0 && method.getReturnType() == int.class) {
            return markers.indexOf(options);
        }
        switch (method.getName()) {
            case "getPosition":
                return options.getPosition();
            case "getTitle":
                return options.getTitle();
            case "getId":
                return "m" + markers.indexOf(options);
            default:
                return defaultValue(method);
        }
    }

    /** Drops the installed factories (the static fields of the installers' types), as a new process has none. */
    public static void uninstall() throws ReflectiveOperationException {
        for (Class<?> factoryClass : FACTORIES) {
            Class<?> type = installer(factoryClass).getParameterTypes()[0];
            for (Field field : factoryClass.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** Installs a factory of wrapped arguments in the class's static installer; a second install keeps the first. */
    private static void install(Class<?> factoryClass) {
        Method method = installer(factoryClass);
        try {
            method.invoke(null, proxy(method.getParameterTypes()[0], (m, a) -> m.getReturnType() == IObjectWrapper.class
                    ? ObjectWrapper.wrap(a == null ? null : a.length == 1 ? a[0] : Arrays.asList(a))
                    : defaultValue(m)));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The class's static installer of its factory: static, void, one interface parameter. */
    private static Method installer(Class<?> factoryClass) {
        for (Method method : factoryClass.getMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == void.class
                    && parameters.length == 1 && parameters[0].isInterface()) {
                return method;
            }
        }
        throw new IllegalStateException("no factory installer in " + factoryClass);
    }

    interface Handler {
        Object call(Method method, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        InvocationHandler invocation = (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            return handler.call(method, args);
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, invocation);
    }

    private static Object defaultValue(Method method) {
        Class<?> type = method.getReturnType();
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == float.class) {
            return 0f;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == double.class) {
            return 0d;
        }
        return null;
    }
}
