package minomex.tentatavendita;

/**
 * NuovaTrasmissione
 *
 * Trasmissione aperta dalla lista clienti (identificativi.sistemamovimenti): e' la trasmissione
 * di TrasmissioneLocale. Le funzioni di allineamento dei campi a lunghezza fissa sono quelle
 * di RapportoGiornaliero.
 */
public class NuovaTrasmissione extends TrasmissioneLocale {

    // allinea a destra riempiendo di spazi
    public static String padLeft(String s, int n) {
        return RapportoGiornaliero.padLeft(s, n);
    }

    // allinea a sinistra riempiendo di spazi
    public static String padRight(String s, int n) {
        return RapportoGiornaliero.padRight(s, n);
    }

    // allinea a destra riempiendo di zeri
    public static String IntpadLeft(String s, int n) {
        return RapportoGiornaliero.IntpadLeft(s, n);
    }

    // allinea a sinistra riempiendo di zeri
    public static String IntpadRight(String s, int n) {
        return RapportoGiornaliero.IntpadRight(s, n);
    }
}
