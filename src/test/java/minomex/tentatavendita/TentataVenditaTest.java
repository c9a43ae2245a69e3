/*
 * Robolectric tests of the licence gate. With no stored code the main screen starts
 * InserisciLicenza, and with a refused code it starts licenzascaduta. The screens behind the gate
 * either save the code in the Preferenze shared preferences or show the device identity and lead
 * back to TentataVendita. Each test reads and writes those same preferences through preferenze().
 */
package minomex.tentatavendita;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TentataVenditaTest {

    /**
     * Opens the preferences file named Preferenze, the one the assertions read back after
     * InserisciLicenza saves and the one the gate test fills before starting TentataVendita.
     */
    private SharedPreferences preferenze() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Preferenze", Context.MODE_PRIVATE);
    }

    @Test
    public void senzaLicenzaApreInserisciLicenza() {
        TentataVendita tv = Robolectric.buildActivity(TentataVendita.class).setup().get();
        // getNextStartedActivity takes the first intent the activity started during setup, so this
        // is the gate's redirect.
        Intent next = shadowOf(tv).getNextStartedActivity();
        assertEquals(InserisciLicenza.class.getName(), next.getComponent().getClassName());
        // the menu stays closed behind the gate
        ((Button) tv.findViewById(R.id.ButtonMagazzino)).performClick();
        // The redirect was already taken above, so null here means the button click started
        // nothing.
        assertNull(shadowOf(tv).getNextStartedActivity());
    }

    @Test
    public void licenzaRifiutataApreLicenzaScaduta() {
        // A stored code takes the gate past InserisciLicenza; this one is refused, so the redirect
        // goes to licenzascaduta instead.
        preferenze().edit().putString("codLicenza", "ab12cd34").commit();
        TentataVendita tv = Robolectric.buildActivity(TentataVendita.class).setup().get();
        Intent next = shadowOf(tv).getNextStartedActivity();
        assertEquals(licenzascaduta.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void inserisciLicenzaSalvaLeDueParti() {
        InserisciLicenza il = Robolectric.buildActivity(InserisciLicenza.class).setup().get();
        ((EditText) il.findViewById(R.id.inserisci_licenza_1)).setText("AB12");
        ((EditText) il.findViewById(R.id.inserisci_licenza_2)).setText("Cd34");
        ((Button) il.findViewById(R.id.salva)).performClick();
        // The two fields are joined and lowercased: AB12 followed by Cd34 is saved as ab12cd34.
        assertEquals("ab12cd34", preferenze().getString("codLicenza", null));
        assertTrue(il.isFinishing());
    }

    @Test
    public void licenzaVuotaNonVieneSalvata() {
        InserisciLicenza il = Robolectric.buildActivity(InserisciLicenza.class).setup().get();
        ((Button) il.findViewById(R.id.salva)).performClick();
        // With both fields left empty the click writes no key at all, not even an empty string.
        assertFalse(preferenze().contains("codLicenza"));
    }

    @Test
    public void licenzaScadutaMostraIdentitaETornaIndietro() {
        // Fixes ANDROID_ID so the screen's identity field can be compared with a known value.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4");
        licenzascaduta ls = Robolectric.buildActivity(licenzascaduta.class).setup().get();
        assertEquals("a1b2c3d4", ((EditText) ls.findViewById(R.id.EditTextANDROID_ID)).getText().toString());
        assertFalse(((EditText) ls.findViewById(R.id.device)).getText().toString().isEmpty());
        ((Button) ls.findViewById(R.id.indietro)).performClick();
        Intent next = shadowOf(ls).getNextStartedActivity();
        assertEquals(TentataVendita.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP returns to an existing TentataVendita and drops the screens above it rather
        // than stacking a new one.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
