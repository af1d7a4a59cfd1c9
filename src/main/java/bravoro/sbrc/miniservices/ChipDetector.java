/*
 * Reads one chip system property through reflection and reports true only when it holds a
 * non-empty value; any reflection failure leaves the answer false.
 */
package bravoro.sbrc.miniservices;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Detects a YunOS device by its chip system property.
 *
 */
public final class ChipDetector {

    public static boolean isYunosDevice() {
        boolean result = false;
        try {
            Class<?> androidClass = Class.forName("android.os.SystemProperties");
            Method get = androidClass.getMethod("get", String.class);
            // The method is static, so reflection ignores the receiver argument.
            Object val = get.invoke(androidClass, "ro.yunos.product.chip");
            if (val != null && !"".equals(val)) {
                result = true;
            }
        } catch (ClassNotFoundException e) {
        } catch (InvocationTargetException e) {
        } catch (NoSuchMethodException e) {
        } catch (IllegalAccessException e) {
        }
        return result;
    }
}
