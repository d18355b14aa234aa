/*
 * Reports whether the device has an active network. On API 23 and later it checks the active
 * network's transports; on older releases it uses the deprecated NetworkInfo connected flag.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

public abstract class NetworkUtils {
    // network connected
    public static boolean isNetworkConnected(@NonNull Context context) {
        Boolean connected;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                connected = false;
            } else {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                // Counts as connected when the active network uses Wi-Fi, cellular, Bluetooth or
                // Ethernet. It does not check whether that network reaches the internet, and a
                // network with none of these transports reads as disconnected.
                connected = networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
        } else {
            @SuppressWarnings("deprecation") NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network means false; otherwise the platform's connected state decides.
            connected = networkInfo != null && networkInfo.isConnected();
        }
        return connected;
    }
}
