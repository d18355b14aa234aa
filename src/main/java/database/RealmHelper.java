package database;

import androidx.annotation.NonNull;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Opens the Realm of the search history (file search.realm, beside the memory Realm). Each
 * getRealm() must be paired with a close().
 */
public final class RealmHelper {

    private static final String REALM_NAME = "search.realm";
    private static final long SCHEMA_VERSION = 1L;

    private static volatile RealmHelper instance;

    private RealmHelper() {
    }

    @NonNull
    public static RealmHelper getInstance() {
        if (instance == null) {
            synchronized (RealmHelper.class) {
                if (instance == null) {
                    instance = new RealmHelper();
                }
            }
        }
        return instance;
    }

    @NonNull
    public static Realm getRealm() {
        RealmConfiguration configuration = new RealmConfiguration.Builder()
                .name(REALM_NAME)
                .schemaVersion(SCHEMA_VERSION)
                .allowWritesOnUiThread(true)
                .build();
        return Realm.getInstance(configuration);
    }
}
