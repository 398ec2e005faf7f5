package com.allalin.twixlreader.shared.kits;

import com.allalin.twixlreader.shared.core.TWXLogger;

import java.lang.reflect.InvocationTargetException;

public final class TWXClassKit {

    private TWXClassKit() {
    }

    /**
     * Calls the public no-argument method of that name on target; nothing happens when the
     * target has no such method.
     */
    public static void callMethod(Object target, String methodName) {
        if (target == null) {
            return;
        }
        try {
            target.getClass().getMethod(methodName).invoke(target);
        } catch (NoSuchMethodException e) {
            // not every activity offers every action
        } catch (InvocationTargetException e) {
            TWXLogger.error("Failed to call " + methodName, e.getCause());
        } catch (Exception e) {
            TWXLogger.error("Failed to call " + methodName, e);
        }
    }
}
