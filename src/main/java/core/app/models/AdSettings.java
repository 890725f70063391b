package core.app.models;

/**
 * Type of AppConfig.adSettings.
 */
public class AdSettings {
}
