package minomex.tentatavendita;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Only networks typed WIFI or MOBILE count. Any other type is ignored even when it is connected.
 */
public class InternetConnection {
    /*internetConnection fa un controllo se il device è connesso ad internet */

	   public static boolean haveNetworkConnection(Context context) {
		   //funzione che ritorna vero/falso a seconda che ci sia la connessione o meno
		    boolean have_WIFI= false;
		    boolean have_MOBILE= false;
		       
		    ConnectivityManager cmg = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo []net= cmg.getAllNetworkInfo();
		    // One connected network of either type is enough to return true.
		    for(NetworkInfo net1 : net) {
		        if(net1.getTypeName().equalsIgnoreCase("WIFI"))
		        	//se WIFI
		            if(net1.isConnected())
		                have_WIFI = true;
		        if(net1.getTypeName().equalsIgnoreCase("MOBILE"))
		        	//se MOBILE
		            if(net1.isConnected())
		                have_MOBILE = true;
		    }
		    //a seconda che gestisca la prima o la seconda restituisce vero/falso
		    return have_WIFI||have_MOBILE;
		}


}
