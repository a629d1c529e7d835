package com.bririra.mob.loader;

import dalvik.system.DexClassLoader;

/**
 * Loads a block. The SDK's own classes (the interfaces host and block share) come from the host's
 * loader, so the host's instanceof checks hold for what the block hands out.
 */
public class PluginClassLoader extends DexClassLoader {

    public PluginClassLoader(String dexPath, String optimizedDirectory, String librarySearchPath, ClassLoader parent) {
        super(dexPath, optimizedDirectory, librarySearchPath, parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (name.startsWith("com.bririra.mob.")) {
            try {
                return PluginClassLoader.class.getClassLoader().loadClass(name);
            } catch (ClassNotFoundException e) {
                // not a host class: the block's own
            }
        }
        return super.loadClass(name, resolve);
    }
}
