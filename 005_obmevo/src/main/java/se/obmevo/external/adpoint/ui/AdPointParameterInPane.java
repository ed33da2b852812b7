/*
 * Holds a dynamic list of restriction rows and keeps each row's method id in step with its own.
 * The id stored by setMethodID is pushed to every existing row, and insertRow passes it to each
 * row added later. Each row then refills its tag choices for that method. The constructor's class
 * bound guarantees that rows are AAdPointInParameterRestriction instances, which the casts rely
 * on.
 */
package se.obmevo.external.adpoint.ui;

import se.obmevo.ui.LDynamicPane;

/**
 * Dynamic pane of parameter restrictions for a method.
 */
public class AdPointParameterInPane extends
        LDynamicPane {

    // ------------------------------------------------------------------------
    // Attribute
    // ========================================================================
    private static final long serialVersionUID = 1L;

    /** Method in effect */
    private String mstrMethodID;

    // ------------------------------------------------------------------------
    // Constructor
    // ========================================================================
    /**
     * @param cls The row component class
     */
    public AdPointParameterInPane(Class<? extends AAdPointInParameterRestriction> cls) {
        super(cls);
    }

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @return The method id
     */
    public String getMethodID() {
        // Null until setMethodID is first called, so rows inserted before that receive a null
        // method id.
        return mstrMethodID;
    }

    // ------------------------------------------------------------------------
    // Method: implement LDynamicPane
    // ========================================================================
    /**
     * {@inheritDoc}
     * 
     * @see se.obmevo.ui.LDynamicPane#insertRow(int)
     */
    @Override
    public DynamicRow insertRow(int iIndex) {
        // The base class builds the row first; only then can its component be given the current
        // method, which refills its tags.
        DynamicRow row = super.insertRow(iIndex);

        ((AAdPointInParameterRestriction)row.getRowComponent())
                .setMethodID(getMethodID());

        return row;
    }

    // ------------------------------------------------------------------------
    // Method
    // ========================================================================
    /**
     * @param strMethodID The current method
     */
    public void setMethodID(String strMethodID) {
        int iM;

        mstrMethodID = strMethodID;
        // Only rows present now are updated here; rows added afterwards get the stored id through
        // insertRow.
        iM = getRowCount();
        for (int i = 0; i < iM; i++) {
            ((AAdPointInParameterRestriction)getRow(i).getRowComponent())
                    .setMethodID(strMethodID);
        }

    }
}
