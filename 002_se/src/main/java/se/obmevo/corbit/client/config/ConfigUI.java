package se.obmevo.corbit.client.config;

/**
 * Interface för att koppla CorbonitConfigValue till UI komponent
 * 
 */
public interface ConfigUI {
	/**
	 * Each config value creates its own pane for the settings UI.
	 */
	public abstract ACorbitConfigPane createConfigValueComponent();
}
