package com.dradalor.lutronhome.communication.strategy;

/**
 * CCT processors log in like QS ones.
 */
public class CCTLogin extends QSLogin {

    private CCTLogin() {
    }

    public static CCTLogin getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final CCTLogin INSTANCE = new CCTLogin();
    }
}
