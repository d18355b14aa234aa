/*
 * Stand-in for Realm (io.realm): where a Realm lives (its file name under the app's files
 * directory, which keys the in-memory store) and the options the code sets. A store kept in
 * memory has no old file to migrate: the schema version, migration and delete-if-needed options
 * are taken and have nothing to act on.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    private final File directory;
    private final String fileName;
    private final boolean allowWritesOnUiThread;
    /** The model classes the modules name, or null for every model class. */
    private final Set<Class<?>> schema;

    private RealmConfiguration(Builder b) {
        directory = b.directory;
        fileName = b.fileName;
        allowWritesOnUiThread = b.allowWritesOnUiThread;
        schema = b.schema;
    }

    public String getPath() {
        return new File(directory, fileName).getAbsolutePath();
    }

    public boolean isAllowWritesOnUiThread() {
        return allowWritesOnUiThread;
    }

    boolean hasClass(Class<?> clazz) {
        return schema == null || schema.contains(clazz);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RealmConfiguration && ((RealmConfiguration) o).getPath().equals(getPath());
    }

    @Override
    public int hashCode() {
        return getPath().hashCode();
    }

    public static class Builder {
        private File directory;
        private String fileName = "default.realm";
        private boolean allowWritesOnUiThread;
        private Set<Class<?>> schema;

        public Builder() {
            Context context = Realm.getApplicationContext();
            if (context == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = context.getFilesDir();
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            fileName = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            allowWritesOnUiThread = allow;
            return this;
        }

        /** The schema is the classes the modules' @RealmModule names (all when one says allClasses). */
        public Builder modules(Object baseModule, Object... additionalModules) {
            Set<Class<?>> classes = new HashSet<>();
            for (Object module : concat(baseModule, additionalModules)) {
                RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
                if (annotation == null) {
                    throw new IllegalArgumentException(module.getClass().getCanonicalName()
                            + " is not a RealmModule. Add @RealmModule to the class definition.");
                }
                if (annotation.allClasses() || annotation.classes().length == 0) {
                    schema = null;
                    return this;
                }
                classes.addAll(Arrays.asList(annotation.classes()));
            }
            schema = classes;
            return this;
        }

        private static Object[] concat(Object first, Object[] rest) {
            Object[] all = new Object[1 + (rest == null ? 0 : rest.length)];
            all[0] = first;
            if (rest != null) {
                System.arraycopy(rest, 0, all, 1, rest.length);
            }
            return all;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
