package com.tencent.bugly.beta;

import java.io.File;

/** Stand-in for Bugly's upgrade settings (see com.tencent.bugly.Bugly): the fields the app sets. */
public class Beta {

    public static boolean autoCheckUpgrade = true;

    public static boolean autoCheckAppUpgrade = true;

    public static File storageDir;
}
