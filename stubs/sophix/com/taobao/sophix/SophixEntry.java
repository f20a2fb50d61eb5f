// Stand-in for the Aliyun Sophix hot-fix SDK (com.taobao.sophix): the annotation that names the
// app's real Application class. SophixApplication looks for it on a nested class of its subclass
// and hands the application lifecycle on to the class it names.
package com.taobao.sophix;

import android.app.Application;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SophixEntry {
    Class<? extends Application> value();
}
