package com;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Loads the game's com and elems classes afresh and hands them their resources as a phone does
 * from the packed MIDlet archive: a read brings at most a few bytes, available() tells only those,
 * and a text file ends without its last newline. Its classes are reached by reflection.
 */
final class PackedArchive extends ClassLoader {

    PackedArchive() {
        super(PackedArchive.class.getClassLoader());
    }

    @Override
    protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!name.startsWith("com.") && !name.startsWith("elems.")) {
            return super.loadClass(name, resolve);
        }
        Class<?> loaded = findLoadedClass(name);
        if (loaded == null) {
            byte[] code = bytes(getParent().getResourceAsStream(name.replace('.', '/') + ".class"));
            loaded = defineClass(name, code, 0, code.length);
        }
        return loaded;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        InputStream file = getParent().getResourceAsStream(name);
        if (file == null) {
            return null;
        }
        final byte[] data = bytes(file);
        final int length = data.length > 0 && data[data.length - 1] == '\n' ? data.length - 1 : data.length;
        return new InputStream() {
            int at;

            @Override
            public int read() {
                return at < length ? data[at++] & 0xff : -1;
            }

            @Override
            public int read(byte[] into, int offset, int count) {
                if (at == length) {
                    return -1;
                }
                int n = Math.min(Math.min(count, 3), length - at);
                System.arraycopy(data, at, into, offset, n);
                at += n;
                return n;
            }

            @Override
            public int available() {
                return Math.min(3, length - at);
            }
        };
    }

    /** A new object of the class as this archive loads it, made with the constructor of that many arguments. */
    Object make(String className, Object... args) throws Exception {
        for (Constructor<?> c : loadClass(className).getConstructors()) {
            if (c.getParameterCount() == args.length) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(className);
    }

    /** Calls the public method of that name and number of arguments (on a Class: a static one). */
    static Object call(Object target, String name, Object... args) throws Exception {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        for (Method m : type.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    static Object field(Object target, String name) throws Exception {
        return target.getClass().getField(name).get(target);
    }

    /** A Vector3 of either loader as "x y z". */
    static String xyz(Object vector) throws Exception {
        return field(vector, "x") + " " + field(vector, "y") + " " + field(vector, "z");
    }

    private static byte[] bytes(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) {
                out.write(b);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
