/*
 * Each SunX509 instance owns one JDK factory, obtained when it is constructed, and all three
 * engine methods forward to that factory unchanged.
 */
package stubs;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.KeyManagerFactorySpi;
import javax.net.ssl.ManagerFactoryParameters;

/**
 * STAND-IN, not the real thing: test.main asks the maker's separate JSSE provider, "TassJSSE",
 * for a SunX509 key manager factory. That product can't be had, so this provider under its name
 * hands everything on to the JDK's own SunX509 factory (provider SunJSSE). It is installed by
 * stubs/java.security, not by project code.
 */
public class StandInJsseProvider extends Provider {
    public StandInJsseProvider() {
        super("TassJSSE", 1.0, "stand-in: SunX509 key managers of SunJSSE");
        put("KeyManagerFactory.SunX509", SunX509.class.getName());
    }

    public static class SunX509 extends KeyManagerFactorySpi {
        private final KeyManagerFactory factory;

        public SunX509() throws NoSuchAlgorithmException, NoSuchProviderException {
            this.factory = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        }

        @Override
        protected void engineInit(KeyStore keyStore, char[] password)
                throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
            this.factory.init(keyStore, password);
        }

        @Override
        protected void engineInit(ManagerFactoryParameters parameters) throws InvalidAlgorithmParameterException {
            this.factory.init(parameters);
        }

        @Override
        protected KeyManager[] engineGetKeyManagers() {
            return this.factory.getKeyManagers();
        }
    }
}
