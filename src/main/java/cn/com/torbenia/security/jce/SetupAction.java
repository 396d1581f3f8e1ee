/*
 * Runs the provider's setup inside a privileged action for the constructor's doPrivileged call,
 * returning null.
 */
package cn.com.torbenia.security.jce;

import java.security.PrivilegedAction;

class SetupAction implements PrivilegedAction {
    final TaGmJceProvider provider;

    SetupAction(TaGmJceProvider provider) {
        this.provider = provider;
    }

    @Override
    public Object run() {
        this.provider.setup();
        return null;
    }
}
