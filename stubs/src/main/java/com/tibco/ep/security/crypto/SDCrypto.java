// Stand-in for the host runtime's type, written from this project's calls. In this stand-in an
// encrypted value is written ENC(...), its text Base64-encoded inside.
package com.tibco.ep.security.crypto;

public final class SDCrypto {
    private SDCrypto() {
    }

    public static boolean isEncrypted(String value) {
        return value != null && value.startsWith("ENC(") && value.endsWith(")");
    }
}
