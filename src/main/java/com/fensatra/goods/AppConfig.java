package com.fensatra.goods;

/**
 * Global app config
 */
public final class AppConfig {
    /**
     * When false, AboutMe hides the authorization line and AddModelActivity drops several modules.
     */
    public final static Boolean demoMode = false;
}
