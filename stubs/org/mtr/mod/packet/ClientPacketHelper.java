// Stand-in for MTR's ClientPacketHelper: only what this mod calls (openTicketMachineScreen), with the mod's HEAD mixins applied.
package org.mtr.mod.packet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * MTR's client packet helper. {@link #openTicketMachineScreen(int)} first runs the HEAD injectors
 * that the mod's mixin config ({@value #MIXIN_CONFIG}, arrays {@code mixins} and {@code client}:
 * this is the client side of single player) declares for this class, in config order; the first
 * one that cancels its {@link CallbackInfo} ends the call. Otherwise MTR's own ticket machine
 * screen would open, which is recorded in {@link #defaultScreenOpens} and {@link #lastOpenedDefault}.
 */
public final class ClientPacketHelper {
    public static final String MIXIN_CONFIG = "mc-banking.mixins.json";

    /** How many times MTR's own ticket machine screen opened (no mixin cancelled). */
    public static volatile int defaultScreenOpens = 0;
    /** Balance passed on the last opening of MTR's own screen, or -1 if it never opened. */
    public static volatile int lastOpenedDefault = -1;

    private static final String MIXIN_DESC = "Lorg/spongepowered/asm/mixin/Mixin;";
    private static volatile List<Method> headInjectors;

    private ClientPacketHelper() {}

    public static void openTicketMachineScreen(int balance) {
        if (runHeadInjectors("openTicketMachineScreen", "(I)V", balance)) return;
        lastOpenedDefault = balance;
        defaultScreenOpens++;
    }

    /** Forgets what was recorded about MTR's own screen. */
    public static void resetRecorded() {
        defaultScreenOpens = 0;
        lastOpenedDefault = -1;
    }

    /** Runs the HEAD injectors for {@code name}; true when one of them cancelled the call. */
    private static boolean runHeadInjectors(String name, String descriptor, Object... args) {
        for (Method handler : injectors()) {
            if (!targets(handler.getAnnotation(Inject.class), name, descriptor)) continue;
            Class<?>[] params = handler.getParameterTypes();
            if (params.length != args.length + 1 || !params[args.length].isAssignableFrom(CallbackInfo.class)) {
                throw new IllegalStateException("Injector " + handler + " does not take the arguments of " + name + descriptor + " plus CallbackInfo");
            }
            // Every CallbackInfo here is cancellable. In Mixin it is cancellable only when the
            // @Inject sets cancellable = true; otherwise cancel() throws.
            CallbackInfo ci = new CallbackInfo(name, true);
            Object[] callArgs = new Object[args.length + 1];
            System.arraycopy(args, 0, callArgs, 0, args.length);
            callArgs[args.length] = ci;
            Object instance = null;
            // Mixin rejects a non-static handler injected into a static method. This stub calls it
            // on a fresh instance of the mixin class instead.
            if (!Modifier.isStatic(handler.getModifiers())) {
                // A static target has no instance to inject into: only a concrete mixin class can be made.
                Class<?> owner = handler.getDeclaringClass();
                if (Modifier.isAbstract(owner.getModifiers())) {
                    throw new IllegalStateException("Non-static injector " + handler + " into static method " + name);
                }
                try {
                    java.lang.reflect.Constructor<?> ctor = owner.getDeclaredConstructor();
                    ctor.setAccessible(true);
                    instance = ctor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create mixin " + owner.getName(), e);
                }
            }
            try {
                handler.invoke(instance, callArgs);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            if (ci.isCancelled()) return true;
        }
        return false;
    }

    /** Whether an {@code @Inject} names the method (plain, with descriptor, or with owner) at HEAD. */
    private static boolean targets(Inject inject, String name, String descriptor) {
        boolean atHead = false;
        for (At at : inject.at()) {
            if ("HEAD".equals(at.value())) atHead = true;
        }
        if (!atHead) return false;
        // Only plain names, an optional owner and an optional descriptor match here. Mixin also
        // accepts wildcard and regex selectors, which this stub never matches.
        for (String selector : inject.method()) {
            String s = selector.trim();
            int semi = s.indexOf(';');
            if (s.startsWith("L") && semi > 0) s = s.substring(semi + 1);
            int paren = s.indexOf('(');
            String methodName = paren >= 0 ? s.substring(0, paren) : s;
            String desc = paren >= 0 ? s.substring(paren) : null;
            if (methodName.equals(name) && (desc == null || desc.equals(descriptor))) return true;
        }
        return false;
    }

    private static List<Method> injectors() {
        List<Method> list = headInjectors;
        if (list == null) {
            synchronized (ClientPacketHelper.class) {
                list = headInjectors;
                if (list == null) {
                    list = loadInjectors();
                    headInjectors = list;
                }
            }
        }
        return list;
    }

    /** Reads the mixin config(s) from the classpath and keeps the @Inject methods of mixins targeting this class. */
    private static List<Method> loadInjectors() {
        List<Method> result = new ArrayList<>();
        ClassLoader loader = loader();
        try {
            Enumeration<URL> configs = loader.getResources(MIXIN_CONFIG);
            while (configs.hasMoreElements()) {
                JsonObject config;
                try (InputStream in = configs.nextElement().openStream()) {
                    config = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                String pkg = config.has("package") ? config.get("package").getAsString() : "";
                for (String array : new String[] {"mixins", "client"}) {
                    if (!config.has(array) || !config.get(array).isJsonArray()) continue;
                    JsonArray names = config.getAsJsonArray(array);
                    for (JsonElement element : names) {
                        String className = pkg.isEmpty() ? element.getAsString() : pkg + "." + element.getAsString();
                        if (!targetsThisClass(loader, className)) continue;
                        Class<?> mixin = Class.forName(className, true, loader);
                        for (Method m : mixin.getDeclaredMethods()) {
                            if (m.isAnnotationPresent(Inject.class)) {
                                m.setAccessible(true);
                                result.add(m);
                            }
                        }
                    }
                }
            }
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot read mixin config " + MIXIN_CONFIG, e);
        }
        return result;
    }

    /** @Mixin is kept only in the class file (CLASS retention), so its targets are read with ASM. */
    private static boolean targetsThisClass(ClassLoader loader, String className) throws IOException {
        String resource = className.replace('.', '/') + ".class";
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) throw new IOException("Mixin class not found: " + className);
            ClassNode node = new ClassNode();
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            List<AnnotationNode> annotations = new ArrayList<>();
            if (node.invisibleAnnotations != null) annotations.addAll(node.invisibleAnnotations);
            if (node.visibleAnnotations != null) annotations.addAll(node.visibleAnnotations);
            String self = ClientPacketHelper.class.getName();
            for (AnnotationNode annotation : annotations) {
                if (!MIXIN_DESC.equals(annotation.desc) || annotation.values == null) continue;
                for (int i = 0; i + 1 < annotation.values.size(); i += 2) {
                    String key = (String) annotation.values.get(i);
                    Object value = annotation.values.get(i + 1);
                    if (!(value instanceof List)) continue;
                    for (Object target : (List<?>) value) {
                        if ("value".equals(key) && target instanceof Type && self.equals(((Type) target).getClassName())) return true;
                        if ("targets".equals(key) && target instanceof String && self.equals(((String) target).replace('/', '.'))) return true;
                    }
                }
            }
            return false;
        }
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ClientPacketHelper.class.getClassLoader();
    }
}
