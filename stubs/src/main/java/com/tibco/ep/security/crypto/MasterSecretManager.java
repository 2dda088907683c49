// Stand-in for the host runtime's type, written from this project's calls. Its encryption is
// only Base64 inside ENC(...): a stand-in that keeps nothing secret.
package com.tibco.ep.security.crypto;

import com.tibco.ep.security.SecurityRuntimeException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public final class MasterSecretManager {
    private static final MasterSecretManager INSTANCE = new MasterSecretManager();

    private MasterSecretManager() {
    }

    public static MasterSecretManager getInstance() {
        return INSTANCE;
    }

    /**
     * A plain value comes back as it is; an encrypted one decoded.
     */
    public String decryptIfNeeded(String value) {
        if (!SDCrypto.isEncrypted(value)) {
            return value;
        }
        try {
            return new String(Base64.getDecoder().decode(value.substring(4, value.length() - 1)),
                    StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new SecurityRuntimeException("Cannot decrypt value", e);
        }
    }
}
