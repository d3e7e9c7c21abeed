/*
 * Creates each of three service objects by loading a named class through the context's class
 * loader and calling its no-argument constructor, caching the result in a static field. A failed
 * load prints a stack trace and returns null; null is not cached, so the next getter call tries
 * again. There is no locking around the caching.
 */
package com.galtelin.sokoban;

import android.content.Context;

/**
 * Lazily instantiates service implementations by class name via reflection.
 */
public final class ServiceRegistry {

    private static DefaultLevelOptions levelOptions = null;
    private static ShareInfo shareInfo = null;
    private static DataSource dataSource = null;

    /**
     * Returns null when the class is missing, cannot be instantiated or has an inaccessible
     * constructor; exceptions thrown by the constructor itself propagate.
     */
    private static final Object loadService(Context context, String className) {
        Object svc = null;
        try {
            Class<?> cls = context.getClassLoader().loadClass(className);
            svc = cls.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return svc;
    }

    public static final DefaultLevelOptions getLevelOptions(Context ctx) {
        if (levelOptions == null) {
            // The cast throws ClassCastException if the loaded class does not implement the
            // expected type.
            levelOptions = (DefaultLevelOptions)
                    loadService(ctx, "com.galtelin.sokoban.lBEvZW");
        }
        return levelOptions;
    }

    public static final ShareInfo getShareInfo(Context ctx) {
        if (shareInfo == null) {
            shareInfo = (ShareInfo)
                    loadService(ctx, "com.galtelin.sokoban.X3K096");
        }
        return shareInfo;
    }

    public static final DataSource getDataSource(Context ctx) {
        if (dataSource == null) {
            dataSource = (DataSource)
                    loadService(ctx, "com.galtelin.sokoban.RimBMg");
        }
        return dataSource;
    }
}
