// Stand-in for the licence verification. The rule that decides whether a licence key is valid
// is not part of this source (the first commit only stores the key, see InserisciLicenza), so
// this stand-in refuses every key: nothing passes the launcher's licence gate.
package minomex.tentatavendita;

import android.content.Context;

public final class VerificaLicenza {

    private VerificaLicenza() {
    }

    /** Always false: no key is accepted here. */
    public static boolean verifica(Context context, String codLicenza) {
        return false;
    }
}
