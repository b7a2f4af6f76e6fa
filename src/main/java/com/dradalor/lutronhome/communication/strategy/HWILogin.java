package com.dradalor.lutronhome.communication.strategy;

/**
 * HWI processors log in like QS ones; their prompt is "LNET> ".
 */
public class HWILogin extends QSLogin {

    private HWILogin() {
    }

    public static HWILogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final HWILogin INSTANCE = new HWILogin();
    }
}
