/*
 * Holds Android permission names as string constants, so code can refer to them by field.
 */
package org.galdalin.ringtonesen;

public final class Manifest {
    public static final class permission {
        public static final String RECORD_AUDIO = "android.permission.RECORD_AUDIO";
        public static final String JPUSH_MESSAGE="com.wudizhuge.xiaoyaohh.shangxinba.permission.JPUSH_MESSAGE";
    }
}
