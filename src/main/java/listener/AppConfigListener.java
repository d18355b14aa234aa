package listener;

import com.talmelix.flashcard.common.appconfig.config.AppConfig;

/**
 * Told when a config fetch ends. Both methods default to doing nothing.
 */
public interface AppConfigListener {

    default void onSuccess(AppConfig config) {
    }

    default void onFailure(Exception exception) {
    }
}
