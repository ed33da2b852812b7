package se.obmevo.corbit.client;

import com.pelbera.IVersionModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Abstract definition of a class used to hold a list of data models that
 * reflect the data models available on the server.
 */
public abstract class AClientModelManager<T extends IVersionModel>
{
    /**
     * Created on first access in getDataModels, so code inside this class should go through that
     * getter.
     */
    private ObservableList<T>                   mlstData;                           // List of data models

    public AClientModelManager()
    {
        // Initiate list listeners
        getDataModels().addListener(new ListChangeListener<T>()
        {
            public void onChanged(ListChangeListener.Change<? extends T> c)
            {
                // A single change can carry several sub-changes, so every one must be visited or
                // later additions and removals are missed.
                while (c.next())
                {
                    // A replacement reports both added and removed items, so both callbacks may
                    // fire for the same change.
                    if (!c.getAddedSubList().isEmpty())
                        itemsAdded(c.getAddedSubList());
                    if (!c.getRemoved().isEmpty())
                        itemsRemoved(c.getRemoved());
                }
            }
        });
    }

    /**
     * Add a data model to the repository list.
     * 
     * @param data Data model to add
     */
    private void add(T data)
    {
        synchronized (getDataModels())
        {
            getDataModels().add(data);
        }
    }

    /**
     * Change a data model in the repository list. If the data model does not
     * exist yet it will be added to the list.
     * 
     * @param data Data model to change or add
     */
    public void change(T data)
    {
        boolean fAdded = false;
        // Lookup and add share one lock on the list, so two calls with the same VCID cannot both
        // miss and add a duplicate.
        synchronized (getDataModels())
        {
            int iM = getDataModels().size();
            for (int i = 0; i < iM; i++)
            {
                // Matching is by VCID, not by equals, so a new instance with a known VCID updates
                // the existing model in place.
                if (getDataModels().get(i).getVCID().equals(data.getVCID()))
                {
                    // The existing instance is kept and only its properties change, so the list
                    // fires no add or remove for it.
                    updateDataModel(getDataModels().get(i), data);
                    fAdded = true;
                    break;
                }
            }
            if (!fAdded)
                add(data);
        }
    }

    /**
     * Returns the list of data models.
     * 
     * @return List of data models.
     */
    public ObservableList<T> getDataModels()
    {
        if (mlstData == null)
            mlstData = FXCollections.observableArrayList();
        return mlstData;
    }

    /**
     * Items has been added to the data model list.
     * 
     * @param lstData List of added data models
     */
    protected void itemsAdded(List<? extends T> lstData)
    {
        // Override in subclasses
    }

    /**
     * Items has been removed from the data model list.
     * 
     * @param lstData List of removed data models
     */
    protected void itemsRemoved(List<? extends T> lstData)
    {
        // Override in subclasses
    }

    /**
     * Log message.
     * 
     * @param level Log level
     * @param strMessage Message to log
     */
    protected void log(Level level,
            String strMessage)
    {
        log(level, strMessage, null);
    }

    /**
     * Log message.
     * 
     * @param level Log level
     * @param strMessage Message to log
     * @param e Exception
     */
    protected void log(Level level,
            String strMessage,
            Throwable e)
    {
        // Writes to standard output; the level only prefixes the text and filters nothing.
        System.out.println(level + "\t" + strMessage);
        if (e != null)
        {
            e.printStackTrace();
        }
    }

    /**
     * Remove a data model from the repository list.
     * 
     * @param data Data model to remove
     */
    public void remove(T data)
    {
        synchronized (getDataModels())
        {
            getDataModels().remove(data);
        }
    }

    /**
     * Copy all model properties of the new data model into the source data model.
     * 
     * @param modSource Data model to update
     * @param modNew Data model with the new properties
     */
    protected void updateDataModel(T modSource,
            T modNew)
    {
        // Every key is copied into a new map, so modSource sees a snapshot of modNew's current
        // values.
        Map<String, String> mapProperty = new HashMap<>();
        for (String strKey : modNew.getModelProperties().keySet())
        {
            mapProperty.put(strKey, modNew.getModelProperty(strKey, null));
        }
        // The true flag is passed to the model and its meaning is defined there.
        modSource.setModelProperties(mapProperty, true);
        
        mapProperty = null;
    }
}
