/*
 * Keeps one shared collection of key/value/default-value models for client-side server
 * configuration, and exposes it only through static methods that reach a lazily created single
 * instance. Every lookup and update locks that collection, walks it comparing keys, and adds a new
 * model when no key matches, so asking for an unknown key creates an entry for it. Property
 * accessors return JavaFX string properties held by the stored models, and the two setters write
 * into those same models.
 */
package se.obmevo.corbit.client.manager;

import java.util.Iterator;

import javafx.beans.property.StringProperty;

import se.obmevo.corbit.client.AClientModelManager;
import se.obmevo.corbit.common.KeyValueDefaultValueModel;

public class ClientServerConfigurationManager extends AClientModelManager<KeyValueDefaultValueModel> {

    /**
     * Created on first call to getInstance and reused afterwards.
     */
    private static ClientServerConfigurationManager minstance = null;
     

    /**
     * Matches the first model whose key equals strKey; when none matches, a new model holding only
     * the key is added, so later calls for that key return the same property.
     */
    public static StringProperty defaultValueProperty(final String strKey) {
    	
    	// The lock covers both the search and the add, so another caller holding the same lock
    	// cannot add a second model for the key in between.
    	synchronized (ClientServerConfigurationManager.getInstance().getDataModels()) {
    		for (final KeyValueDefaultValueModel mod : ClientServerConfigurationManager.getInstance().getDataModels()) {
        		if (mod.getKey().equals(strKey)) {
        			return mod.getModelRealProperty("defaultValue");
        		}
    		}
    		KeyValueDefaultValueModel newMod = new KeyValueDefaultValueModel();
    		newMod.setKey(strKey);
    		ClientServerConfigurationManager.getInstance().getDataModels().add(newMod);
    		return newMod.getModelRealProperty("defaultValue");
    	}
        
    }
    
    private static ClientServerConfigurationManager getInstance() {
        if (ClientServerConfigurationManager.minstance == null) {
            ClientServerConfigurationManager.minstance = new ClientServerConfigurationManager();
        }

        return ClientServerConfigurationManager.minstance;
    }

    /**
     * Goes through valueProperty, so asking for a key that is not stored yet adds an entry for it
     * before reading.
     */
    public static String getValue(final String strID) {
        return ClientServerConfigurationManager.valueProperty(strID).get();
    }

    /**
     * The loop does not stop at the first match, so every stored model with this key gets the new
     * value; the old value is not read.
     */
    public static void infoSet(final String strKey, final String strOldValue, final String strNewValue) {

        synchronized (ClientServerConfigurationManager.getInstance().getDataModels()) {
            boolean fSet = false;

            for (final KeyValueDefaultValueModel mod : ClientServerConfigurationManager.getInstance().getDataModels()) {
                if (mod.getKey().equals(strKey)) {
                    fSet = true;
                    mod.setValue(strNewValue);
                }
            }

            // A new model is only added when nothing matched, leaving its default value untouched.
            if (!fSet) {
                final KeyValueDefaultValueModel mod = new KeyValueDefaultValueModel();
                mod.setKey(strKey);
                mod.setValue(strNewValue);
                
                ClientServerConfigurationManager.getInstance().getDataModels().add(mod);
            }
        }

    }

    /**
     * Like infoSet, but also writes the default value, both into existing matches and into a newly
     * added model.
     */
    public static void propertySet(final String strKey, final String strOldValue, final String strNewValue, final String strDefaultValue) {

        synchronized (ClientServerConfigurationManager.getInstance().getDataModels()) {
            boolean fSet = false;

            for (final KeyValueDefaultValueModel mod : ClientServerConfigurationManager.getInstance().getDataModels()) {
                if (mod.getKey().equals(strKey)) {
                    fSet = true;
                    mod.setValue(strNewValue);
                    mod.setDefaultValue(strDefaultValue);
                }
            }

            if (!fSet) {
                final KeyValueDefaultValueModel mod = new KeyValueDefaultValueModel();
                mod.setKey(strKey);
                mod.setValue(strNewValue);
                mod.setDefaultValue(strDefaultValue);

                ClientServerConfigurationManager.getInstance().getDataModels().add(mod);
            }
        }


    }
    
    /**
     * Same lookup-or-create rule as defaultValueProperty, but returns the model's "value"
     * property.
     */
    public static StringProperty valueProperty(final String strKey) {
    	synchronized (ClientServerConfigurationManager.getInstance().getDataModels()) {
    		for (final KeyValueDefaultValueModel mod : ClientServerConfigurationManager.getInstance().getDataModels()) {
        		if (mod.getKey().equals(strKey)) {
        			return mod.getModelRealProperty("value");
        		}
    		}
    		KeyValueDefaultValueModel newMod = new KeyValueDefaultValueModel();
    		newMod.setKey(strKey);
    		ClientServerConfigurationManager.getInstance().getDataModels().add(newMod);
    		return newMod.getModelRealProperty("value");
    	}

    }
}
